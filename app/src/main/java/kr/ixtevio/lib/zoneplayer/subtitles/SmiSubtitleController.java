/*
 * Parses SMI subtitles into one or more tracks of cues and pushes the cue for the current playback
 * position and track to a SubtitleController view. loadFile and loadFileFromUri make the single
 * cues list the only track, while loadTracks builds one track per RecordInfo and reports them
 * through showTrackList. onProgress, onTrackChanged and onSeek post lookups carrying the track
 * index in arg1, and CueHandler runs them through findCue, which shifts the position by timeOffset
 * plus SHOW_DELAY_MS and binary-searches that track. seekToTrack instead reshows the cue at the
 * remembered cueIndex in the chosen track.
 */
package kr.ixtevio.lib.zoneplayer.subtitles;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import kr.ixtevio.lib.zoneplayer.data.RecordInfo;
import kr.ixtevio.lib.zoneplayer.util.Logger;
import kr.ixtevio.lib.zoneplayer.util.StringUtils;
import kr.ixtevio.lib.zoneplayer.util.WeakHandler;

public class SmiSubtitleController implements SubtitleController.Listener {
	private static final int MSG_SHOW_DELAYED = 1001;
	private static final int MSG_SHOW_NOW = 1002;
	/**
	 * Shows the cue at cueIndex in the current track without a time lookup; only seekToTrack posts
	 * it.
	 */
	private static final int MSG_SHOW_INDEX = 1003;

	private static final String KEY_INDEX = "index";
	private static final String KEY_TIME = "time";

	public static final long SHOW_DELAY_MS = 500;

	/**
	 * Reflects the last file checked; in loadTracks that is the last record, whatever the earlier
	 * ones gave.
	 */
	private boolean loaded = false;

	private SubtitleController view;

	/**
	 * Filled by loadFile and loadFileFromUri, which then make it the only list in tracks.
	 */
	private ArrayList<Cue> cues = new ArrayList<>();
	/**
	 * One cue list per RecordInfo given to loadTracks, in the same order, so a track's position
	 * here equals its RecordInfo.timestamp.
	 */
	private ArrayList<ArrayList<Cue>> tracks = new ArrayList<>();

	private CueHandler handler = new CueHandler(this);

	/**
	 * Index of the cue last returned by findCueIndex, shared by all tracks; a match equal to it
	 * yields -1, and seekToTrack reuses it in the new track.
	 */
	private int cueIndex = -1;
	/**
	 * Track used for new lookups; set by onTrackChanged, seekToTrack and the single-file loads,
	 * and 0 by default.
	 */
	private int trackIndex;

	/** Used to indicate whether updating is underway. */
	private boolean refreshPending = false;

	/** User offset in milliseconds added to the playback position. */
	private int timeOffset = 0;

	private static class CueHandler extends WeakHandler<SmiSubtitleController> {

		public CueHandler(SmiSubtitleController controller) {
			super(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			SmiSubtitleController cueController = getReferent();

			switch (msg.what) {
				case MSG_SHOW_DELAYED:
					if (cueController.view != null) {
						// arg1 is the track captured when the message was posted, so a later track
						// change does not redirect this lookup.
						Cue cue = cueController.findCue(msg.arg1, msg.getData().getLong(KEY_TIME));

						if (cue != null) {
							cueController.view.showSubtitle(cue);
						}
					}
					// Clearing the flag lets the next onProgress or onTrackChanged post a delayed
					// lookup.
					cueController.refreshPending = false;
					break;
				case MSG_SHOW_NOW:
					if (cueController.view != null) {
						Cue cue = cueController.findCue(msg.arg1, msg.getData().getLong(KEY_TIME));

						if (cue != null) {
							cueController.view.showSubtitle(cue);
						}
					}
					break;
				case MSG_SHOW_INDEX:
					// Looks the cue up directly by index; a cueIndex of -1 or one past the track's
					// end gives no cue.
					final ArrayList<Cue> track = cueController.tracks.get(cueController.trackIndex);
					final Cue cue = (cueController.cueIndex >= 0 && cueController.cueIndex < track.size()) ? track.get(cueController.cueIndex) : null;

					if (cueController.view != null) {
						if (cue != null) {
							cueController.view.showSubtitle(cue);
						}
					}
					// Ends the hold that seekToTrack set, so onProgress can schedule again.
					cueController.refreshPending = false;
					break;

				default:
			}
		}
	}

	/**
	 * Returns the cue for the position in the given track, or null when findCueIndex reports no
	 * cue or no change. Example: timeOffset -500 and position 4000 search at 4000.
	 */
	private Cue findCue(int trackIndex, long currentPositionMs) {
		// Look ahead by the user offset plus the display delay.
		int index = findCueIndex(trackIndex, currentPositionMs + (timeOffset + SHOW_DELAY_MS));
		if (index > -1) {
			return tracks.get(trackIndex).get(index);
		} else {
			return null;
		}
	}

	/**
	 * Same binary search as the single-file controller, run on one track: it looks for the cue
	 * whose start is at or before the position while the next cue starts after it, and takes the
	 * last cue whenever the search reaches it. Example with starts 5000, 8000, 12000: 9000 returns
	 * 1, 13000 returns 2. An empty track returns -1.
	 */
	private int findCueIndex(int trackIndex, long currentPositionMs) {
		int start = 0;
		int end = tracks.get(trackIndex).size() - 1;

		while (start <= end) {
			int middle = (start + end) / 2;
			if (middle < tracks.get(trackIndex).size() - 1) {
				if ((tracks.get(trackIndex).get(middle).getStartTime() <= currentPositionMs) && (currentPositionMs < tracks.get(trackIndex).get(middle + 1).getStartTime())) {
					if (this.cueIndex == middle) {
						return -1;
					} else {
						this.cueIndex = middle;
						return middle;
					}
				}

				// Special case first subtitle. It should show a bit before its time.
				if ((tracks.get(trackIndex).get(0).getStartTime() < 1000L) && (currentPositionMs < 1000L)) {
					return 0;
				}

				// Compares against the next cue's start: a position at or past it lies in the
				// upper half.
				if (currentPositionMs >= tracks.get(trackIndex).get(middle + 1).getStartTime()) {
					start = middle + 1;
				} else {
					end = middle - 1;
				}

			} else {
				if (this.cueIndex == middle) {
					return -1;
				} else {
					this.cueIndex = middle;
					return middle;
				}
			}
		}

		// Special case first subtitle. It should show long before its time.
		if (!tracks.get(trackIndex).isEmpty() && currentPositionMs > (tracks.get(trackIndex).get(0).getStartTime() - 3000L)) {
			return 0;
		}

		return -1;
	}

	public SmiSubtitleController() { }

	@Override
	public void onDetach() {
		if (handler != null) {
			// Only the time-based lookups are removed; a queued MSG_SHOW_INDEX still runs but
			// shows nothing once view is null.
			handler.removeMessages(MSG_SHOW_DELAYED);
			handler.removeMessages(MSG_SHOW_NOW);
			refreshPending = false;
		}
		if (view != null) {
			view = null;
		}
	}

	@Override
	public void onTrackChanged(int trackIndex, long currentPositionMs) {
		// trackIndex is stored even when no lookup is posted, so the next onProgress uses the new
		// track.
		this.trackIndex = trackIndex;

		// If a delayed lookup is already pending, nothing is posted, and that message keeps the
		// previous track in arg1.
		if (refreshPending == false) {
			handler.removeMessages(MSG_SHOW_DELAYED);
			Message delayed = handler.obtainMessage(MSG_SHOW_DELAYED);
			delayed.arg1 = trackIndex;
			Bundle args = new Bundle();
			args.putLong(KEY_TIME, currentPositionMs);
			delayed.setData(args);

			handler.sendMessageDelayed(delayed, SHOW_DELAY_MS);
			refreshPending = true;
		}
	}

	@Override
	public void onSeek(long currentPositionMs) {
		// Replaces any pending seek lookup with an immediate one for the current track.
		handler.removeMessages(MSG_SHOW_NOW);
		Message now = handler.obtainMessage(MSG_SHOW_NOW);
		now.arg1 = trackIndex;
		Bundle args = new Bundle();
		args.putLong(KEY_TIME, currentPositionMs);
		now.setData(args);
		handler.sendMessage(now);
	}

	/**
	 * Reads the SMI cues from the file at {@code lang}; {@code filePath} only has to be non-null.
	 */
	@Override
	public void loadFile(String filePath, String lang, String encoding) {
		if (filePath == null) {
			return;
		}
		File file;
		file = new File(lang);
		BufferedReader reader = null;

		// An unreadable file reports INDEX_UNSET, when a view is attached, before returning.
		if ((file != null) && (file.isFile()) && (file.canRead())) {
			loaded = true;
		} else {
			loaded = false;
			if (view != null) {
				view.notifyLoadResult(SubtitleController.INDEX_UNSET);
			}
			return;
		}

		try {
			// An explicit encoding wins; otherwise detection is tried with UTF-8 for a blank
			// result, and a rejected charset name falls back to UTF-8.
			if (StringUtils.hasText(encoding)) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), encoding));
			} else {
				String detected_encoding = Logger.detectEncoding(file);
				String fallback = "UTF-8";
				detected_encoding = StringUtils.isBlank(detected_encoding) ? fallback : detected_encoding;
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), detected_encoding));
			}
		} catch (UnsupportedEncodingException fe) {
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), "UTF-8"));
			} catch (FileNotFoundException | UnsupportedEncodingException e) {
				return;
			}
		} catch (FileNotFoundException fne) {
			return;
		}

		String line = null;
		String str = null;

		boolean body = false;
		long startTime = -1L;

		try {
			while ((line = reader.readLine()) != null) {
				if (line.contains("Name:")) {
					// Track name lines are skipped here.
				} else if (line.contains("<SYNC")) {
					if (startTime != -1L) {
						cues.add(new Cue(startTime, str));
					}

					// Example: '<SYNC Start=1500><P Class=ENCC>Hello' gives 1500, and the two cuts
					// below leave 'Hello'. A non-numeric value ends the load with no view call.
					startTime = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));

					str = line.substring(line.indexOf(">") + 1, line.length());
					str = str.substring(str.indexOf(">") + 1, str.length());

					body = true;
				} else if (line.contains("</BODY>")) {
					if (startTime != -1L) {
						cues.add(new Cue(startTime, str));
					}

					break;
				} else {
					if (body) {
						// Continuation lines are joined with no separator.
						str += line;
					}
				}
			}

			reader.close();
			reader = null;

		} catch (NumberFormatException nfe) {
			return;
		} catch (IOException e) {
			return;
		}

		// The cues list itself becomes the only track, so tracks from loadTracks are discarded and
		// later appends to cues also show up in this track.
		tracks.clear();
		tracks.add(cues);
		trackIndex = 0;

		if (view != null) {
			view.notifyLoadResult(SubtitleController.DEFAULT_INDEX);
		}
	}

	/**
	 * Reads the SMI file that sits next to the given media path, with the extension replaced by ".smi".
	 */
	@Override
	public void loadFileFromUri(String filePath, String encoding) {
		if (filePath == null) {
			return;
		} else {
			if (filePath.startsWith("file://")) {
				filePath = filePath.substring(7, filePath.length());
			}
		}

		String lang = null;
		String decodePath = null;

		try {
			decodePath = URLDecoder.decode(filePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (decodePath != null && decodePath.lastIndexOf(".") >= 0) {
			lang = decodePath.substring(0, decodePath.lastIndexOf(".")) + ".smi";
		}

		File file = null;

		if (lang != null) {
			file = new File(lang);
		}

		BufferedReader reader = null;

		if ((file != null) && (file.isFile()) && (file.canRead())) {
			loaded = true;
		} else {
			loaded = false;
			if (view != null) {
				view.notifyLoadResult(SubtitleController.INDEX_UNSET);
			}
			return;
		}

		try {
			// Same choice as loadFile, except that a blank detection and a rejected charset both
			// fall back to EUC-KR.
			if (StringUtils.hasText(encoding)) {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), encoding));
			} else {
				String detected_encoding = Logger.detectEncoding(file);
				String fallback = "EUC-KR";
				detected_encoding = StringUtils.isBlank(detected_encoding) ? fallback : detected_encoding;
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), detected_encoding));
			}
		} catch (UnsupportedEncodingException fe) {
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), "EUC-KR"));
			} catch (FileNotFoundException | UnsupportedEncodingException e) {
				return;
			}
		} catch (FileNotFoundException fne) {
			return;
		}

		String line = null;
		String str = null;

		boolean body = false;
		long startTime = -1L;

		try {
			while ((line = reader.readLine()) != null) {
				// Unlike loadFile, 'Name:' lines are not skipped here, so after the first SYNC
				// they are joined into the cue text.
				if (line.contains("<SYNC")) {
					if (startTime != -1L) {
						cues.add(new Cue(startTime, str));
					}

					startTime = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));

					str = line.substring(line.indexOf(">") + 1, line.length());
					str = str.substring(str.indexOf(">") + 1, str.length());

					body = true;
				} else if (line.contains("</BODY>")) {
					if (startTime != -1L) {
						cues.add(new Cue(startTime, str));
					}

					break;
				} else {
					if (body) {
						str += line;
					}
				}
			}

			reader.close();
			reader = null;

		} catch (NumberFormatException nfe) {
			return;
		} catch (IOException e) {
			return;
		}

		// Makes the cues list the only track, as loadFile does.
		tracks.clear();
		tracks.add(cues);
		trackIndex = 0;

		if (view != null) {
			view.notifyLoadResult(SubtitleController.DEFAULT_INDEX);
		}
	}

	/**
	 * Schedules a delayed cue lookup unless one is already pending.
	 * @param currentPositionMs
	 */
	@Override
	public void onProgress(long currentPositionMs) {
		if (refreshPending == false) {
			handler.removeMessages(MSG_SHOW_DELAYED);
			Message delayed = handler.obtainMessage(MSG_SHOW_DELAYED);
			delayed.arg1 = trackIndex;
			Bundle args = new Bundle();
			args.putLong(KEY_TIME, currentPositionMs);
			delayed.setData(args);

			handler.sendMessageDelayed(delayed, SHOW_DELAY_MS);
			refreshPending = true;
		}
	}

	/**
	 * Rebuilds tracks from recordList. Each record's file at info.path is parsed with info.summary
	 * as its charset (UTF-8 when blank or rejected), a 'Name:' line sets info.name, and
	 * info.timestamp gets the track's position. A failed open or parse returns early with tracks
	 * partly built and no showTrackList call.
	 */
	@Override
	public void loadTracks(ArrayList<RecordInfo> recordList) {
		File file;

		this.tracks.clear();
		int i = 0;
		ArrayList<RecordInfo> subtitleTrackList = new ArrayList<>();

		for (RecordInfo info : recordList) {
			// This local list shadows the cues field, so the single-file cue list is not touched.
			ArrayList<Cue> cues = new ArrayList<>();

			file = new File(info.path);
			BufferedReader reader = null;

			if ((file != null) && (file.isFile()) && (file.canRead())) {
				loaded = true;
			} else {
				loaded = false;
				// An unreadable file still gets an empty track and a list entry, so track
				// positions stay equal to record positions.
				this.tracks.add(cues);
				info.timestamp = i;
				subtitleTrackList.add(info);
				i++;
				continue;
			}

			try {
				if (StringUtils.hasText(info.summary)) {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), info.summary));
				} else {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), "UTF-8"));
				}
			} catch (UnsupportedEncodingException fe) {
				try {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file.toString())), "UTF-8"));
				} catch (FileNotFoundException | UnsupportedEncodingException e) {
					return;
				}
			} catch (FileNotFoundException fne) {
				return;
			}

			String line = null;
			String str = null;

			boolean body = false;
			long startTime = -1L;

			try {
				while ((line = reader.readLine()) != null) {
					if (line.contains("Name:")) {
						// Takes the text between "Name:" and the next ';', or the line end. Example:
						// "Name:KR;" gives KR.
						int nameStart = line.indexOf("Name:") + "Name:".length();
						int nameEnd = line.indexOf(";", nameStart);
						info.name = line.substring(nameStart, nameEnd < 0 ? line.length() : nameEnd);
					} else if (line.contains("<SYNC")) {
						if (startTime != -1L) {
							cues.add(new Cue(startTime, str));
						}

						startTime = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));

						str = line.substring(line.indexOf(">") + 1, line.length());
						str = str.substring(str.indexOf(">") + 1, str.length());

						body = true;
					} else if (line.contains("</BODY>")) {
						if (startTime != -1L) {
							cues.add(new Cue(startTime, str));
						}

						break;
					} else {
						if (body) {
							str += line;
						}
					}
				}

				reader.close();
				reader = null;

			} catch (NumberFormatException nfe) {
				return;
			} catch (IOException e) {
				return;
			}

			this.tracks.add(cues);
			info.timestamp = i;
			subtitleTrackList.add(info);
			i++;
		}

		if (view != null) {
			// Reaching here means every record was added, so INDEX_UNSET is sent only for an empty
			// recordList.
			if (subtitleTrackList.size() > 0) {
				view.showTrackList(SubtitleController.DEFAULT_INDEX, subtitleTrackList);
			} else {
				view.showTrackList(SubtitleController.INDEX_UNSET, subtitleTrackList);
			}
		}
	}

	/**
	 * @param timeMs milliseconds + or -
	 */
	public void addOffset(int timeMs) {
		// Positive values move the lookup position later, so cues appear earlier; the running
		// total is an int.
		timeOffset += timeMs;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Switches to the given track and shows its cue at the current cue index.
	 * @param index track index
	 */
	public void seekToTrack(int index) {
		// cueIndex carries over from the previous track; a new track with fewer than cueIndex + 1
		// cues shows nothing. Setting refreshPending holds off delayed lookups until MSG_SHOW_INDEX
		// has run.
		this.trackIndex = index;
		handler.removeMessages(MSG_SHOW_INDEX);
		handler.sendEmptyMessage(MSG_SHOW_INDEX);
		refreshPending = true;
	}

	public void resetOffset() {
		timeOffset = 0;
	}

	/**
	 * @param timeMs offset in milliseconds
	 */
	public void setOffset(int timeMs) {
		timeOffset = timeMs;
	}

	/**
	 * Does nothing for the view already attached; otherwise it unregisters from the old view and
	 * assigns this.view before calling view.attachSource, so a load started from that call can
	 * report to the new view.
	 */
	public void attachSource(SubtitleController view, String filePath, String lang, String encoding) {
		if (this.view == view) {
			return;
		}
		if (this.view != null) {
			this.view.removeListener(this);
		}
		this.view = view;
		if (view != null) {
			view.attachSource(this, filePath, lang, encoding);
		}
	}

	/**
	 * Same switch as attachSource, but it hands the record list to view.setListenerWithTracks
	 * instead of a file path.
	 */
	public void attachWithTracks(SubtitleController view, ArrayList<RecordInfo> recordList) {
		if (this.view == view) {
			return;
		}
		if (this.view != null) {
			this.view.removeListener(this);
		}
		this.view = view;
		if (view != null) {
			view.setListenerWithTracks(this, recordList);
		}
	}

	/**
	 * @param timeMs milliseconds to subtract from the offset
	 */
	public void subtractOffset(int timeMs) {
		timeOffset -= timeMs;
	}
}
