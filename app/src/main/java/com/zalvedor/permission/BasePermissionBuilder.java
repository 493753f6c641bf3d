/*
 * Collects the settings for a permission request through chained setters and hands them to
 * MCorePermissionActivity when start() runs. The type parameter T is the concrete builder, so each
 * setter casts this to T and subclasses keep their own type across a chain. The context comes from
 * MCorePermissionProvider.appContext, which must be non-null before a builder is constructed,
 * because the constructor reads two default strings from it. start() checks the listener and
 * permissions, may report success at once, and otherwise packs every field into Intent extras,
 * launches the activity and records the permissions as requested.
 */
package com.zalvedor.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;

import androidx.annotation.StringRes;

import com.zalvedor.permission.provider.MCorePermissionProvider;

import upns.client.push.library.R;

import util.CollectionUtils;

/**
 * Permission request builder
 */

public abstract class BasePermissionBuilder<T extends BasePermissionBuilder> {

    private static final String PREFS_NAME_KEY = "PREFS_NAME_PERMISSION";

    private static final String FIRST_REQUEST_KEY = "PREFS_IS_FIRST_REQUEST";

    /**
     * The application-wide context, used for resource lookups, the package name and launching the
     * activity.
     */
    private final Context context;
    /**
     * Stored by reference from setPermissions2; start() rejects a null or empty array.
     */
    private String[] permissions;
    private CharSequence rationaleTitle;
    private CharSequence rationaleMessage;
    private CharSequence denyTitle;
    private CharSequence denyMessage;
    private PermissionListener listener;

    /**
     * Stays null unless a setter is called, and is then sent as a null extra.
     */
    private CharSequence settingButtonText;
    private boolean showSettingButton = true;

    private CharSequence deniedDialogCloseText;

    private CharSequence rationaleConfirmText;

    /**
     * The default when setScreenOrientation is never called.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Fills in defaults for the close and confirm texts so they are non-null even when their
     * setters are never called.
     */
    public BasePermissionBuilder() {
        this.context = MCorePermissionProvider.appContext;
        this.deniedDialogCloseText = context.getString(R.string.denied_dialog_close);
        this.rationaleConfirmText = context.getString(R.string.rationale_confirm);
    }

    /**
     * Context.getText keeps any styling in the resource, unlike getString, so the int overloads
     * pass styled text on.
     */
    private CharSequence getText(@StringRes int stringId) {
        return context.getText(stringId);
    }

    /**
     * Returns true at the first permission that PermissionUtil reports as denied, so later entries
     * are not checked. An empty array gives false, but start() rules that case out before calling
     * this.
     */
    private boolean isAnyRequestedDenied() {
        for (String permission : permissions) {
            if (PermissionUtil.isDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listener check comes first, so if both the listener and the permissions are missing, the
     * message names the listener. Below API 33 the early exit never applies, so the screen opens
     * even when everything is already granted.
     */
    protected void start() {
        if (listener == null) {
            throw new IllegalArgumentException("You must setPermissionListener() on MCorePermission");
        }

        if (CollectionUtils.isEmpty(permissions)) {
            throw new IllegalArgumentException("You must setPermissions() on MCorePermission");
        }

        // API 33 and later: notification permission check
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionUtil.isDenied(Manifest.permission.POST_NOTIFICATIONS)
                && !isAnyRequestedDenied()) {
            // On API 33 and later, when POST_NOTIFICATIONS and every requested permission are not
            // denied, success is reported, opening no screen and marking nothing as
            // requested.
            listener.onGranted();
            return;
        }

        // The extra keys are the contract with MCorePermissionActivity; renaming one here without
        // changing the reader leaves that value unread there.
        Intent intent = new Intent(context, MCorePermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("rationale_title", rationaleTitle);
        intent.putExtra("rationale_message", rationaleMessage);
        intent.putExtra("deny_title", denyTitle);
        intent.putExtra("deny_message", denyMessage);
        intent.putExtra("package_name", context.getPackageName());
        intent.putExtra("setting_button", showSettingButton);
        intent.putExtra("denied_dialog_close_text", deniedDialogCloseText);
        intent.putExtra("rationale_confirm_text", rationaleConfirmText);
        intent.putExtra("setting_button_text", settingButtonText);
        intent.putExtra("screen_orientation", screenOrientation);
        // Needed because the context is the application context, not an activity, and Android
        // requires a new task when starting an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        MCorePermissionActivity.startPermissionActivity(context, intent, listener);

        // Runs only after a launch; the early success path above returns before it, so those
        // permissions are never marked.
        PermissionUtil.markRequested(permissions);
    }

    /**
     * Each int overload resolves the resource through getText and delegates to its CharSequence
     * overload.
     */
    public T setDeniedDialogCloseText(@StringRes int deniedDialogCloseTextId) {
        return setDeniedDialogCloseText(getText(deniedDialogCloseTextId));
    }

    public T setDeniedDialogCloseText(CharSequence deniedDialogCloseText) {
        this.deniedDialogCloseText = deniedDialogCloseText;
        return (T)this;
    }

    public T setDenyMessage(@StringRes int denyMessageId) {
        return setDenyMessage(getText(denyMessageId));
    }

    public T setDenyMessage(CharSequence denyMessage) {
        this.denyMessage = denyMessage;
        return (T)this;
    }

    public T setDenyTitle(@StringRes int denyTitleId) {
        return setDenyTitle(getText(denyTitleId));
    }

    public T setDenyTitle(CharSequence denyTitle) {
        this.denyTitle = denyTitle;
        return (T)this;
    }

    public T setShowSettingButton(boolean showSettingButton) {
        this.showSettingButton = showSettingButton;
        return (T)this;
    }

    public T setSettingButtonText(@StringRes int settingButtonTextId) {
        return setSettingButtonText(getText(settingButtonTextId));
    }

    public T setSettingButtonText(CharSequence settingButtonText) {
        this.settingButtonText = settingButtonText;
        return (T)this;
    }



    /**
     * Must be called before start(), which throws IllegalArgumentException while the listener is
     * null.
     */
    public  T setPermissionListener2(PermissionListener listener) {
        this.listener = listener;
        return (T)this;
    }


    public  T setPermissions2(String... permissions) {
        this.permissions = permissions;
        return (T)this;
    }

    public T setRationaleConfirmText(@StringRes int rationaleConfirmTextId) {
        return setRationaleConfirmText(getText(rationaleConfirmTextId));
    }

    public T setRationaleConfirmText(CharSequence rationaleConfirmText) {
        this.rationaleConfirmText = rationaleConfirmText;
        return (T)this;
    }

    public T setRationaleMessage(@StringRes int rationaleMessageId) {
        return setRationaleMessage(getText(rationaleMessageId));
    }

    public T setRationaleMessage(CharSequence rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return (T)this;
    }

    public T setRationaleTitle(@StringRes int rationaleTitleId) {
        return setRationaleTitle(getText(rationaleTitleId));
    }

    public T setRationaleTitle(CharSequence rationaleTitle) {
        this.rationaleTitle = rationaleTitle;
        return (T)this;
    }

    /**
     * Sent unchanged as the screen_orientation extra; the default is
     * SCREEN_ORIENTATION_UNSPECIFIED.
     */
    public T setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return (T)this;
    }
}
