/*
 * Wraps a native DRM library: the constructor loads it once per process, records the app's files
 * directory and pushes the debug flag, and the other methods forward to native code, passing that
 * directory where needed. Certificate loads copy the native values into a TimestampFormatter only
 * after a zero result, and return null otherwise. A local HTTP server is started and stopped
 * through static flags, so all instances share its state.
 */
package kr.co.ixtevio.lib.zonedrm;

import android.content.Context;

import app.timestamp.TimestampFormatter;

public class LibZoneDRM {
	private static final String TAG = "PLAYER/DRM";
	private static final String CERT_URL_FORMAT = "service/certificate/%s";
	private static final String CLIENT_ID = "android-player";
	/**
	 * Static, so every constructor call overwrites it for all instances; the calls that pass a
	 * base path read it when they run.
	 */
	private static String filesDir;
	
	public static boolean debugEnabled = true;
	public static boolean libraryLoaded = false;
	private static boolean httpdRunning = false;
	/**
	 * Stays -1 until a start is tried; after that it holds the last native start result.
	 */
	private static int httpdStatus = -1;

	public LibZoneDRM(Context context) {
		// The library loads once per process; any load failure ends the process with status 1
		// instead of leaving the native methods unbound.
		if (!libraryLoaded) {
			try {
				System.loadLibrary("zonedrm");
				libraryLoaded = true;
			} catch (UnsatisfiedLinkError e) {
				System.exit(1);
			} catch (SecurityException e) {
				System.exit(1);
			} catch (Exception e) {
				System.exit(1);
			}
		}

		filesDir = context.getFilesDir().toString();
		// Applies the static debugEnabled value to the native side on each construction.
		setDebug(debugEnabled);
	}

	public TimestampFormatter loadGlobalCertificate(String file){
		TimestampFormatter timestampFormatter = new TimestampFormatter();
		int result = nativeLoadGlobalCertificate(file);
		// Any nonzero native result means failure: the getters below are not called and null is
		// returned.
		if(result != 0) return null;
		timestampFormatter.startTime = nativeGetCreateDate();
		timestampFormatter.firstNumber = nativeGetAccessWay1();
		timestampFormatter.secondNumber = nativeGetAccessWay2();
		timestampFormatter.thirdNumber = nativeGetAccessWay3();
		timestampFormatter.fourthNumber = nativeGetAccessWay4();
		timestampFormatter.endTime = nativeGetStartDate();
		timestampFormatter.updateTime = nativeGetEndDate();
		timestampFormatter.firstExtra = nativeGetMaxPlayCount();
		timestampFormatter.secondExtra = nativeGetCurPlayCount();
		return timestampFormatter;
	}

	public TimestampFormatter loadCertificate(String file) {
		TimestampFormatter timestampFormatter = new TimestampFormatter();
		int result = nativeLoadCertificate(file, filesDir);
		if (result != 0) return null;
		timestampFormatter.startTime = nativeGetCreateDate();
		timestampFormatter.firstNumber = nativeGetAccessWay1();
		timestampFormatter.secondNumber = nativeGetAccessWay2();
		timestampFormatter.thirdNumber = nativeGetAccessWay3();
		timestampFormatter.fourthNumber = nativeGetAccessWay4();
		timestampFormatter.endTime = nativeGetStartDate();
		timestampFormatter.updateTime = nativeGetEndDate();
		timestampFormatter.firstExtra = nativeGetMaxPlayCount();
		timestampFormatter.secondExtra = nativeGetCurPlayCount();
		return timestampFormatter;
	}

	public int getPort() {
		return nativeGetPort();
	}

	public String getLastErrorMessage() {
		return nativeLastErrorMessage();
	}
	
	public int saveCertificate(String playKey, String userIv, String subscriberKey, String contentsKey, String superKey,
							   String certFile, String projectAlias,String encDataIndex){
		// A set system property replaces the default base address; the certificate path format is
		// appended with its %s placeholder left unformatted.
		return nativeSaveCertificate(System.getProperty("ssamplus.site", "http://api.drm.example:80/") + CERT_URL_FORMAT,playKey,userIv,subscriberKey, contentsKey,
				superKey,certFile,CLIENT_ID,projectAlias,filesDir,encDataIndex);
	}

	public void setGlobalCertificateFile(String file){
		nativeSetCertificateGlobalFile(file);
	}
	
	public void setCertificateRoot(String path) {
		nativeSetCertificateRoot(path);
	}
	
	public void setDebug(boolean debug) {
		if (debug) {
			nativeSetDebug(1);
		} else {
			nativeSetDebug(0);
		}
	}
	
	public int startHttpd(String path) {
		if (!httpdRunning) {
			httpdStatus = nativeStartHttpd(path, filesDir);
			// Only a zero status marks the server running, so a failed start is retried on the
			// next call, while after a success the stored status is returned without starting
			// again.
			httpdRunning = httpdStatus == 0;
			return httpdStatus;
		}
		return httpdStatus;
	}
	
	public int stopHttpd() {
		if (httpdRunning) {
			// The flag clears before the native stop, so the next start call tries again whatever
			// the stop returns.
			httpdRunning = false;
			return nativeStopHttpd();
		}
		return 0;
	}
	
	private native int nativeLoadGlobalCertificate(String file);
	
	private native int nativeLoadCertificate(String file, String basePath);

	private native void nativeSetCertificateGlobalFile(String file);

	private native void nativeSetCertificateRoot(String path);

	private native void nativeSetDebug(int debug);

	private native int nativeSaveCertificate(String certFormat, String playKey,
											 String customData, String udid, String requestKey,
											 String privateKey, String certFile,
											 String clientName, String m_guid, String m_path,
											 String encDataIndex);

	private native int nativeStartHttpd(String path, String basePath);

	private native int nativeStopHttpd();

	private native String nativeLastErrorMessage();

	private native int nativeGetPort();

	private native int nativeGetAccessWay1();

	private native int nativeGetAccessWay2();

	private native int nativeGetAccessWay3();

	private native int nativeGetAccessWay4();

	private native long nativeGetCreateDate();

	private native long nativeGetEndDate();

	private native long nativeGetStartDate();

	private native long nativeGetMaxPlayCount();

	private native long nativeGetCurPlayCount();

}
