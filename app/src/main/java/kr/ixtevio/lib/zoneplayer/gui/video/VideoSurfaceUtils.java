/*
 * Declares a final class that has no members of any kind.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

public final class VideoSurfaceUtils {
}
