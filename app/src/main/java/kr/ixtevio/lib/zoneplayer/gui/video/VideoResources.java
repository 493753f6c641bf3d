/*
 * Empty final class; it declares no fields, methods or constructors.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

public final class VideoResources {
}
