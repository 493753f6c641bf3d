/*
 * Checks ThemeOverlay.wrapWithOverlay with attribute sets built in code: a themeOverlay attribute
 * yields a ContextThemeWrapper on that style, and no attribute yields the context unchanged.
 */
package app.themeutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.renvevex.ssamplusapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an attribute set that holds only themeOverlay, with the style given as a reference
     * string.
     */
    private AttributeSet overlay(String style) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.themeOverlay, style).build();
    }

    @Test
    public void wrapsInTheOverlayThatTheAttributesName() {
        Context wrapped = ThemeOverlay.wrapWithOverlay(context, overlay("@style/ThemeOverlay.AppCompat.Dark"), 0, 0);
        // The style reference resolves to the same id as R.style.ThemeOverlay_AppCompat_Dark,
        // which the wrapper reports as its theme.
        assertEquals(R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        // a context that already carries that overlay is not wrapped again
        assertSame(wrapped, ThemeOverlay.wrapWithOverlay(wrapped, overlay("@style/ThemeOverlay.AppCompat.Dark"), 0, 0));
    }

    @Test
    public void leavesTheContextAloneWithoutAnOverlay() {
        // With no attributes at all, the same instance comes back rather than a wrapper.
        assertSame(context, ThemeOverlay.wrapWithOverlay(context, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
