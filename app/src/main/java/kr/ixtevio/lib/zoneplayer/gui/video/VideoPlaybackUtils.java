/*
 * Final class with no members: no fields, constructors or methods.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

public final class VideoPlaybackUtils {
}
