package app.collage.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.collage.R;

/**
 * One app-wide loading dialog: a spinner that the user cannot cancel, shown while a background
 * task runs and hidden when it ends.
 */
public class CDialog {

    private static ProgressDialog progressDialog;

    /**
     * Shows the loading dialog over the given screen. A dialog still showing from an earlier call
     * is dismissed first, and nothing is shown over a screen that is finishing.
     */
    public static void showLoading(Context context) {
        // Hiding first means a dialog from an earlier call is never left showing with no reference
        // to dismiss it.
        hideLoading();
        // A window shown for a finishing Activity can fail with BadTokenException.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.cdialog_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Dismisses the loading dialog if one is showing. Its screen may already be gone, in which case
     * the dialog is only forgotten.
     */
    public static void hideLoading() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Forgotten in every case, so the next showLoading starts fresh.
            progressDialog = null;
        }
    }
}
