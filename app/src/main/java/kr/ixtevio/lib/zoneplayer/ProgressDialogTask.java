/*
 * Base AsyncTask that shows an indeterminate, cancelable progress dialog while the subclass's
 * runInBackground runs off the main thread, and dismisses the dialog when it ends. The dialog
 * appears only if a context was passed in; the no-argument constructor runs the work with no
 * dialog.
 */
package kr.ixtevio.lib.zoneplayer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class ProgressDialogTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogTask() {}

    public ProgressDialogTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        runInBackground();
        return null;
    }

    public abstract void runInBackground();

    @Override
    protected void onPostExecute(Void aVoid) {
        // Clearing the dialog and context references here ends the task's hold on the caller's
        // context once the work is done.
        if(progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
        context = null;
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        if (context != null) {
            progressDialog = ProgressDialog.show(
                            context,
                            context.getApplicationContext().getString(R.string.progress_title) + "\u2026",
                            context.getApplicationContext().getString(R.string.progress_message),
                            true);
            progressDialog.setCancelable(true);
        }
        super.onPreExecute();
    }
}
