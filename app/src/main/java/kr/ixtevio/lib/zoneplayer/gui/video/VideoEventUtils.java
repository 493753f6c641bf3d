/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

public final class VideoEventUtils {
}
