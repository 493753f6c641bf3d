/*
 * Adds a static setContent entry that only passes its data on to setPlayData.
 */
package kr.ixtevio.lib.zoneplayer.gui.video;

import kr.ixtevio.lib.zoneplayer.data.PlayData;

/**
 * The full-screen player of player mode 0.
 */
public class MediaPlayer2Activity extends MediaPlayerActivity {
    public static void setContent(PlayData data) {
        setPlayData(data);
    }
}
