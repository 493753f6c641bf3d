/*
 * Forwards each of its calls to a builder method under another name; the setters return this so
 * the calls chain, and check runs the request.
 */
package permission;

import com.zalvedor.permission.MCorePermission;
import com.zalvedor.permission.PermissionListener;

/**
 * The permission request under the names IntroActivity calls: MCorePermission's builder.
 */
public class PermissionRequest extends MCorePermission.Builder {

    /**
     * Each call makes a new builder, so one request's permissions and listener never reach another
     * request.
     */
    public static PermissionRequest create() {
        return new PermissionRequest();
    }

    public PermissionRequest setPermissions(String... permissions) {
        setPermissions2(permissions);
        return this;
    }

    public PermissionRequest setPermissionListener(PermissionListener listener) {
        setPermissionListener2(listener);
        return this;
    }

    public void check() {
        request();
    }
}
