/*
 * Single-method interface whose only member returns a float from getDragScale.
 */
package kr.ixtevio.lib.zoneplayer.itemtouchhelper;

public interface DragScaleProvider {
    float getDragScale();
}
