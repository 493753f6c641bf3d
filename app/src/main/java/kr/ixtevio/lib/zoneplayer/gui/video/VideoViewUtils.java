/*
 * Final class declared with no fields, no methods, no constructors.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

public final class VideoViewUtils {
}
