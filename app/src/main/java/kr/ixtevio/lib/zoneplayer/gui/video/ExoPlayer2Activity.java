package kr.ixtevio.lib.zoneplayer.gui.video;

/**
 * The full-screen player of the other player modes.
 */
public class ExoPlayer2Activity extends MediaPlayerActivity {
}
