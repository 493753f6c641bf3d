/*
 * Defines the contract between a subtitle view and its cue controller: the view drives a Listener
 * with playback events and load requests, and the controller answers with showSubtitle,
 * showTrackList and notifyLoadResult.
 */
package kr.ixtevio.lib.zoneplayer.subtitles;

import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.RecordInfo;

public interface SubtitleController {
	long TIME_UNSET = -1;
	int DEFAULT_INDEX = 0;
	/**
	 * The SMI controllers send this with notifyLoadResult or showTrackList when nothing loaded,
	 * and DEFAULT_INDEX when something did.
	 */
	int INDEX_UNSET = -1;

	interface Listener {
		void onTrackChanged(int track, long time);
		void onSeek(long time);
		void loadFile(String filePath, String lang, String encoding);
		void loadFileFromUri(String filePath, String encoding);
		void onProgress(long time);
		void loadTracks(ArrayList<RecordInfo> recordList);
		void onDetach();
	}

	void attachSource(Listener listener, String filePath, String lang, String encoding);
	void startTiming(long durationMs, Listener listener);
	void setListenerWithTracks(Listener listener, ArrayList<RecordInfo> recordList);
	void removeListener(Listener listener);
	void showSubtitle(Cue cue);
	void showTrackList(int index, ArrayList<RecordInfo> recordList);
	long getPosition(boolean isStart, boolean shouldUpdate) throws IllegalStateException;
	void notifyLoadResult(int index);
}
