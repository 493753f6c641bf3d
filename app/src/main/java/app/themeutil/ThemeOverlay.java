/*
 * Builds a themed Context for a view from its XML attributes. wrapWithOverlay first reads the
 * themeOverlay attribute through resolveStyleResId; if one is set and the context is not already a
 * ContextThemeWrapper on that style, it wraps the context and then applies the view's theme
 * attribute, found by resolveThemeResId, on top. Otherwise the original context is returned
 * unchanged.
 */
package app.themeutil;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

public class ThemeOverlay {

    private ThemeOverlay() {
    }

    /**
     * Position 0 is the platform theme attribute and 1 the app's; resolveThemeResId reads them by
     * these indexes, so the order must stay.
     */
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, com.renvevex.ssamplusapp.R.attr.theme};
    private static final int[] styleAttrs = new int[]{com.renvevex.ssamplusapp.R.attr.themeOverlay};

    /**
     * Returns the platform theme when it is set, otherwise the app-level one, and 0 when neither
     * is set, because getResourceId falls back to its second argument; the TypedArray must not be
     * read after recycle.
     */
    @StyleRes
    private static int resolveThemeResId(@NonNull Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = a.getResourceId(0, 0);
        int appCompatThemeId = a.getResourceId(1, 0);
        a.recycle();
        return themeId != 0 ? themeId : appCompatThemeId;
    }

    /**
     * Returns the themeOverlay style found in attrs, defStyleAttr or defStyleRes, or 0 when none
     * of them sets it.
     */
    @StyleRes
    private static int resolveStyleResId(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int themeOverlayId = a.getResourceId(0, 0);
        a.recycle();
        return themeOverlayId;
    }

    // Wraps the context in the overlay theme unless it already carries that overlay.
    @NonNull
    public static Context wrapWithOverlay(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int themeOverlayId = resolveStyleResId(context, attrs, defStyleAttr, defStyleRes);
        boolean hasOverlay = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
        // An overlay id of 0 means no wrapping, and the identity check stops an already wrapped
        // context from getting a second wrapper.
        if (themeOverlayId != 0 && !hasOverlay) {
            Context result = new ContextThemeWrapper(context, themeOverlayId);
            // The theme is read from the original context and attrs, then applied with force true
            // so it replaces overlay values for attributes both set.
            int themeId = resolveThemeResId(context, attrs);
            if (themeId != 0) {
                result.getTheme().applyStyle(themeId, true);
            }
            return result;
        }
        return context;
    }
}
