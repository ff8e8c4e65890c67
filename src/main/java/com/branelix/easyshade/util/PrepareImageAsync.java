/*
 * Runs DataWriter.save off the UI thread while a non-cancelable, indeterminate progress dialog is
 * shown. When save finishes, the dialog is dismissed and the writer is handed to the activity for
 * sharing. The writer is null on a failure.
 */
package com.branelix.easyshade.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.branelix.easyshade.R;
import com.branelix.easyshade.activities.DatatransferActivity;
import com.branelix.easyshade.writer.DataWriter;

import java.io.IOException;

public class PrepareImageAsync extends AsyncTask<DataWriter, Void,DataWriter> {

    private DatatransferActivity parentActivity;
    private ProgressDialog progressDialog;

    public PrepareImageAsync(DatatransferActivity parentActivity) {
        if(parentActivity == null) {
            throw new IllegalArgumentException("parentActivity can not be null.");
        }
        this.parentActivity = parentActivity;

        // Because setCancelable is false, the user cannot dismiss the dialog; only onPostExecute
        // closes it.
        progressDialog = new ProgressDialog(this.parentActivity, R.style.WaitDialogTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    protected void onPreExecute() { super.onPreExecute(); progressDialog.show();}

    @Override
    protected void onPostExecute(DataWriter result) {
        super.onPostExecute(result);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The result is passed on even when it is null, so startShareDataIntent receives both
        // success and failure.
        parentActivity.startShareDataIntent(result);
    }

    @Override
    protected DataWriter doInBackground(DataWriter... params) {

        DataWriter writer = null;
        // Exactly one writer is expected; any other count yields null without saving.
        if (params.length != 1) {
            writer = null;
        } else {

            writer = params[0];
            try {
                writer.save();
            } catch (IOException ex) {
                // An IOException is turned into a null result, so the error itself is not
                // reported.
                writer = null;
            }
        }

        return writer;
    }

}
