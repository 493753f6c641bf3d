/*
 * An empty final class with no members.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

public final class DownloadUtils {
}
