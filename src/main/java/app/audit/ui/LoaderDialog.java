/*
 * Non-cancellable loading dialog that shows a capitalized title and message over a spinner. It
 * counts nested show calls so that one caller's hide does not close it while others still need it.
 */
package app.audit.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.media.AppHelper;

import io.mytag.mytagio.dev.R;

public class LoaderDialog {
    public AlertDialog.Builder builder;
    public TextView titleView;
    public TextView messageView;
    public ProgressBar progressBar;
    public AlertDialog dialog;
    /**
     * Number of show calls not yet matched by hide. For example, show, show, hide leaves 1 and the
     * dialog stays up; a second hide reaches 0 and dismisses it.
     */
    public int openCount = 0;


    public LoaderDialog(Context context, String title, String message) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress_bar, null);
        builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        titleView = layout.findViewById(R.id.label_loader_title);
        titleView.setText(AppHelper.capitalize(title));
        messageView = layout.findViewById(R.id.label_loader_message);
        messageView.setText(AppHelper.capitalize(message));
        progressBar = layout.findViewById(R.id.progress_loader);
        progressBar.setVisibility(View.VISIBLE);
        dialog = builder.create();
        dialog.setCancelable(false);
    }


    public void hide() {
        try {
            if (dialog.isShowing()) {
                // Decrements only while the dialog is showing, so hide calls after a dismiss do
                // not drive the count below zero; any exception is swallowed.
                openCount--;

                if (openCount == 0) dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the dialog whatever the count and resets the count.
     */
    public void dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            openCount = 0;
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public void show() {
        try {
            if (dialog.isShowing()) {
                // Every call counts, but only the call made while the dialog is hidden actually
                // shows it.
                openCount = openCount + 1;

            } else {
                openCount = openCount + 1;

                dialog.show();
            }

        } catch (Exception e) {
        }
    }
}
