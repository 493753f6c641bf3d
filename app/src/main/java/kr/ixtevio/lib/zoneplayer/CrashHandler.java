/*
 * Catches any uncaught exception and, before handing it on to the handler that was the default
 * when this object was built, writes the stack trace plus device details to a timestamped file and
 * dumps logcat to a second file. uncaughtException builds the report. writeLogFile and saveLogcat
 * write both files under the external storage root with the same "yyyyMMdd_kkmmss" suffix. Control
 * then passes to the handler captured in the constructor.
 */
package kr.ixtevio.lib.zoneplayer;

import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import kr.ixtevio.lib.zoneplayer.util.Logger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOG_TAG = "IMG/IMGCrashHandler";
    /**
     * Holds whatever default handler existed when this object was constructed, so this object must
     * be created before it is set as the default, or it would capture itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Three extra frames go after the real trace so the device model, OS release and build
        // fingerprint show up in the printed report. The line number -1 marks them as having no
        // source line.
        StackTraceElement[] elements = new StackTraceElement[3];
        StackTraceElement[] stackTrace = e.getStackTrace();
        StackTraceElement[] newTrace = new StackTraceElement[stackTrace.length + elements.length];
        System.arraycopy(stackTrace, 0, newTrace, 0, stackTrace.length);
        elements[0] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
        elements[1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
        elements[2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
        System.arraycopy(elements, 0, newTrace, stackTrace.length, elements.length);
        // Replaces the throwable's own trace, so the default handler called below also gets the
        // extended trace.
        e.setStackTrace(newTrace);
        e.printStackTrace(pw);

        String errorReport = sw.toString();
        pw.close();

        // Files are written only when external storage is mounted. Otherwise the crash goes
        // straight to the default handler.
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            String root = Environment.getExternalStorageDirectory().getPath();
            writeLogFile(errorReport, root + "/zoneplayer_crash");
            saveLogcat(root + "/zoneplayer_logcat");
        }
        defaultHandler.uncaughtException(t, e);
    }

    private void writeLogFile(String report, String prefix) {
        // 로그 파일 쓰기
        String fileName = prefix + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";

        FileOutputStream fos;
        try {
            // If the file cannot be opened, the report is not written and only the error is
            // printed.
            fos = new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        OutputStreamWriter out = new OutputStreamWriter(fos);
        BufferedWriter bw = new BufferedWriter(out);
        try {
            bw.write(report);
            bw.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bw.close();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveLogcat(String prefix) {
        // Uses the same suffix format as writeLogFile, so the crash file and logcat file from one
        // crash share a timestamp unless the clock crosses a second between the two calls.
        String fileName = prefix + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) + ".log";
        try {
            Logger.writeLogcat(fileName);
        } catch (IOException e) {
        }
    }
}
