// Stand-in for androidx.viewbinding (not served on Maven Central): the type every generated binding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}
