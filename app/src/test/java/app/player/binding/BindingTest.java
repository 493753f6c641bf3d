/*
 * Checks the generated bindings: inflating with a parent attaches the root and wires each field to
 * the view with its id, while binding a root that lacks a required id fails.
 */
package app.player.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import kr.ixtevio.lib.zoneplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    @Test
    public void inflatesItsLayoutAndBindsEachViewOrNamesTheFirstMissing() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // With attachToParent true, the root becomes the parent's only child, at index 0.
        PlayerControlsBinding binding = PlayerControlsBinding.inflateWithGroup(inflater, parent, true);
        assertSame(binding.getRoot(), parent.getChildAt(0));
        assertSame(binding.getRoot().findViewById(R.id.e5), binding.seekBar);
        assertSame(binding.getRoot().findViewById(R.id.H6), binding.surfaceView);
        assertEquals(R.id.K2, binding.firstFrameLayout.getId());

        // a root without the binding's views: the first id looked up is named
        try {
            // The image frame's root has none of the icon pair's views, so bind throws a
            // NullPointerException whose message ends in the first missing id's resource name.
            IconPairBinding.bind(ImageFrameBinding.inflate(inflater).getRoot());
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/icon_pair_left"));
        }
    }
}
