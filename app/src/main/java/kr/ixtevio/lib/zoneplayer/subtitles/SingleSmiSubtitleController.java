/*
 * Parses a single SMI subtitle file into a list of cues and pushes the cue matching the playback
 * position to a SubtitleController view. Either load method reads the file, appends cues and then
 * calls view.notifyLoadResult, so attachSource must have set view before a load finishes.
 * onProgress posts throttled delayed lookups and onSeek posts immediate ones, and CueHandler runs
 * both through findCue. findCue shifts the position by timeOffset plus SHOW_DELAY_MS and
 * binary-searches the cues, while cueIndex remembers the last returned cue so the same cue is not
 * pushed twice in a row.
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

public class SingleSmiSubtitleController implements SubtitleController.Listener {
	private static final int MSG_SHOW_DELAYED = 1001;
	private static final int MSG_SHOW_NOW = 1002;

	private static final String KEY_TIME = "time";

	public static final long SHOW_DELAY_MS = 500;

	/**
	 * True once the last load attempt found a readable file; it is set before parsing, so it stays
	 * true even if parsing then fails.
	 */
	private boolean loaded = false;

	private SubtitleController view;
	/**
	 * Cues in file order; the binary search in findCueIndex relies on ascending start times. Loads
	 * only append, so a second load keeps the first file's cues in front.
	 */
	private ArrayList<Cue> cues = new ArrayList<>();

	private CueHandler handler = new CueHandler(this);
	/**
	 * Index of the cue last returned by findCueIndex, or -1 before any; a match equal to it yields
	 * -1 so the same cue is not pushed again. The first-cue special cases neither check nor update
	 * it.
	 */
	private int cueIndex = -1;

	/** Used to indicate whether updating is underway. */
	private boolean refreshPending = false;

	/** User offset in milliseconds added to the playback position. */
	private int timeOffset = 0;

	/**
	 * Runs the cue lookups posted by onProgress and onSeek; the message data carries the playback
	 * position under KEY_TIME.
	 */
	private static class CueHandler extends WeakHandler<SingleSmiSubtitleController> {

		public CueHandler(SingleSmiSubtitleController controller) {
			super(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			SingleSmiSubtitleController cueController = getReferent();

			Cue cue = null;

			switch (msg.what) {
				case MSG_SHOW_DELAYED:
					if (cueController.view != null) {
						cue = cueController.findCue(msg.getData().getLong(KEY_TIME));

						if (cue != null) {
							cueController.view.showSubtitle(cue);
						}
					}
					// Clearing the flag lets the next onProgress post a new delayed lookup; it is
					// cleared even when no view is attached or no cue changed.
					cueController.refreshPending = false;
					break;
				// Seek lookups leave refreshPending alone, so a delayed lookup that is already
				// pending still runs afterwards.
				case MSG_SHOW_NOW:
					if (cueController.view != null) {
						cue = cueController.findCue(msg.getData().getLong(KEY_TIME));

						if (cue != null) {
							cueController.view.showSubtitle(cue);
						}
					}
					break;

				default:
			}
		}
	}

	/**
	 * Returns the cue for the position, or null when findCueIndex reports no cue or no change.
	 * Example: timeOffset 1000 and position 4000 search at 5500.
	 */
	private Cue findCue(long currentPositionMs) {
		// Look ahead by the user offset plus the display delay.
		int index = findCueIndex(currentPositionMs + (timeOffset + SHOW_DELAY_MS));
		if (index > -1) {
			return cues.get(index);
		} else {
			return null;
		}
	}

	/**
	 * Binary search for the index whose cue starts at or before the position while the next cue
	 * starts after it; the last cue is taken as soon as the search reaches it, without comparing
	 * its start. Example with starts 5000, 8000, 12000: position 9000 matches index 1 on the first
	 * probe, 13000 moves right and returns 2, and 2500 narrows to nothing and falls through to the
	 * first-cue check. An empty list skips the loop and returns -1.
	 */
	private int findCueIndex(long currentPositionMs) {
		int start = 0;
		int end = cues.size() - 1;

		while (start <= end) {
			int middle = (start + end) / 2;
			if (middle < cues.size() - 1) {
				if ((cues.get(middle).getStartTime() <= currentPositionMs) && (currentPositionMs < cues.get(middle + 1).getStartTime())) {
					if (this.cueIndex == middle) {
						return -1;
					} else {
						this.cueIndex = middle;
						return middle;
					}
				}

				// Special case first subtitle. It should show a bit before its time.
				if ((cues.get(0).getStartTime() < 1000L) && (currentPositionMs < 1000L)) {
					// Returns 0 on every call in this window without updating cueIndex, so the
					// first cue is pushed again on each lookup.
					return 0;
				}

				// Compares against the next cue's start: a position at or past it lies in the
				// upper half.
				if (currentPositionMs >= cues.get(middle + 1).getStartTime()) {
					// Example: starts 5000, 8000, 12000 and position 13000; at middle 1, 13000 >=
					// 12000, so start becomes 2.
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
		if (!cues.isEmpty() && currentPositionMs > (cues.get(0).getStartTime() - 3000L)) {
			return 0;
		}

		return -1;
	}

	public SingleSmiSubtitleController() { }

	@Override
	public void onDetach() {
		if (handler != null) {
			handler.removeMessages(MSG_SHOW_DELAYED);
			handler.removeMessages(MSG_SHOW_NOW);
			refreshPending = false;
		}
		if (view != null) {
			view = null;
		}
	}

	/**
	 * Has no effect: this controller keeps only one cue list.
	 */
	@Override
	public void onTrackChanged(int trackIndex, long currentPositionMs) {

	}

	@Override
	public void onSeek(long currentPositionMs) {
		// Replaces any pending seek lookup with one for the new position, sent without delay.
		handler.removeMessages(MSG_SHOW_NOW);
		Message now = handler.obtainMessage(MSG_SHOW_NOW);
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

		// On an unreadable file, loaded becomes false and the method returns without calling the
		// view.
		if ((file != null) && (file.isFile()) && (file.canRead())) {
			loaded = true;
		} else {
			loaded = false;
			return;
		}

		try {
			// An explicit encoding wins; otherwise Logger.detectEncoding is tried with UTF-8 for a
			// blank result, and a charset name that InputStreamReader rejects falls back to UTF-8.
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
				// Each SYNC line closes the previous cue and opens a new one, so a cue's text runs
				// up to the next SYNC or </BODY>.
				if (line.contains("<SYNC")) {
					if (startTime != -1L) {
						cues.add(new Cue(startTime, str));
					}

					// Takes the text between the first '=' and the first '>'. Example: '<SYNC
					// Start=1500><P Class=ENCC>Hello' gives 1500, and the two cuts below leave
					// 'Hello'.
					startTime = Integer.parseInt(line.substring(line.indexOf("=") + 1, line.indexOf(">")));

					str = line.substring(line.indexOf(">") + 1, line.length());
					// The second cut drops everything up to the next '>', removing one more tag
					// such as the paragraph tag; later tags stay in the text.
					str = str.substring(str.indexOf(">") + 1, str.length());

					body = true;
				} else if (line.contains("</BODY>")) {
					if (startTime != -1L) {
						cues.add(new Cue(startTime, str));
					}

					break;
				} else {
					if (body) {
						// Continuation lines are joined with no separator, so the file's line
						// breaks are lost.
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

		// Reports success with DEFAULT_INDEX; view must be attached by now.
		view.notifyLoadResult(SubtitleController.DEFAULT_INDEX);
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
			// Decodes percent escapes, e.g. 'My%20Movie' becomes 'My Movie'; if this throws
			// UnsupportedEncodingException, decodePath stays null and the load stops at the
			// readability check.
			decodePath = URLDecoder.decode(filePath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Replaces the text after the last '.' with the .smi extension: '/sdcard/My Movie.mp4'
		// gives '/sdcard/My Movie.smi'. A path with no '.' leaves lang null, and the load stops.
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

		view.notifyLoadResult(SubtitleController.DEFAULT_INDEX);
	}

	/**
	 * Schedules a delayed cue lookup unless one is already pending.
	 * @param currentPositionMs
	 */
	@Override
	public void onProgress(long currentPositionMs) {
		// While a delayed lookup is pending, calls are dropped, so lookups run roughly once per
		// SHOW_DELAY_MS using the position from the first call in each window.
		if (refreshPending == false) {
			handler.removeMessages(MSG_SHOW_DELAYED);
			Message delayed = handler.obtainMessage(MSG_SHOW_DELAYED);
			Bundle args = new Bundle();
			args.putLong(KEY_TIME, currentPositionMs);
			delayed.setData(args);

			handler.sendMessageDelayed(delayed, SHOW_DELAY_MS);
			refreshPending = true;
		}
	}

	/**
	 * Has no effect: this controller reads one file only.
	 */
	@Override
	public void loadTracks(ArrayList<RecordInfo> recordList) {
	}

	/**
	 * @param timeMs milliseconds + or -
	 */
	public void addOffset(int timeMs) {
		// Positive values move the lookup position later, so cues appear earlier; the running
		// total is an int and can overflow under repeated calls.
		timeOffset += timeMs;
	}

	public boolean isLoaded() {
		return loaded;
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
	 * report to the new view. Passing null only detaches.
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
	 * @param timeMs milliseconds to subtract from the offset
	 */
	public void subtractOffset(int timeMs) {
		timeOffset -= timeMs;
	}
}
