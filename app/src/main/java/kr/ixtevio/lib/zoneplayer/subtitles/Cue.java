/*
 * Holds one subtitle cue: its start time, compared with millisecond playback positions, and its
 * text.
 */
package kr.ixtevio.lib.zoneplayer.subtitles;

public class Cue {
	private long startTime;
	private String text;

	public Cue(long startTime, String text) {
		this.startTime = startTime;
		this.text = text;
	}

	public String getText() {
		return text;
	}


	public long getStartTime() {
		return startTime;
	}
}
