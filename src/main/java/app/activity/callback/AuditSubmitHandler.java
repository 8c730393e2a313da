/*
 * Finishes an audit submission once the server replies. On success the answer is marked SYNCED,
 * saved and passed to deleteAuditAnswers by tag id, then a message is shown: for the "en_GB"
 * locale a custom snackbar carrying the last sync time, otherwise a translated "audit_submit"
 * text. On failure a failure snackbar is shown and the activity is given result 10021 with a
 * "tagID" extra and finished. In both cases the score dialog is then shown, closed after 3 s, and
 * at 4 s the activity sets the same result and finishes, after loading "home" translations when
 * the locale is not "en_GB".
 */
package app.activity.callback;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import database.TagDatabase;
import app.media.AppHelper;
import app.survey.model.LanguageHolder;
import app.survey.model2.AuditAnswer;
import app.translation.TranslationCallback;
import app.translation.Translator;
import io.mytag.mytagio.activity.SurveyAuditActivity;
import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public class AuditSubmitHandler implements ResultCallback {
    public final SurveyAuditActivity activity;
    public final AuditAnswer tag;

    public AuditSubmitHandler(SurveyAuditActivity activity, AuditAnswer tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {

        // The loader is dismissed before branching, so it is already gone whichever path runs.
        activity.getLoader().dismiss();

        // A success flag with null data counts as failure and takes the else branch.
        if (isSuccess && data != null) {
            tag.syncState = AuditAnswer.AuditSyncState.SYNCED;
            TagDatabase  mDatabase = new TagDatabase(activity);
            mDatabase.saveAuditAnswer(false, tag, true);
            mDatabase.deleteAuditAnswers(tag.tagId);

            if (PrefsStore.getLocale(activity).equals("en_GB")) {
                String syncTime;
                if (PrefsStore.getCountryCode(activity.ctx).contains("en_US")) {
                     // The stored sync timestamp must be a decimal epoch-seconds string, because
                     // Long.parseLong throws NumberFormatException otherwise; a country code
                     // containing "en_US" picks the month-first 12-hour pattern with AM/PM.
                     syncTime = AppHelper.formatEpochSeconds(Long.parseLong(PrefsStore.getSyncQualityTimestamp(activity.ctx)), "MM/dd/yyyy hh:mm:ss a");
                } else {
                     // Any other country code gets the day-first 24-hour pattern.
                     syncTime = AppHelper.formatEpochSeconds(Long.parseLong(PrefsStore.getSyncQualityTimestamp(activity.ctx)), "dd/MM/yyyy HH:mm:ss");
                }
                // The sync time sits between two resource strings, with a space before it and a
                // full stop after it.
                String message = activity.getResources().getString(R.string.audit_sync_time_warning) + " "+syncTime+". "+ activity.getResources().getString(R.string.audit_sync_time_warning_continue);

                // Custom snackbar with centered text, coloured for the current theme
                Snackbar snackbar = Snackbar.make((CoordinatorLayout) activity.findViewById(R.id.coordinatorLayout), "", 0);
                // Inflated with no parent; it is attached to the snackbar's own layout further
                // down.
                View snackbarView = activity.getLayoutInflater().inflate(R.layout.custom_snackbar_quality, null);
                // The snackbar's root view is a SnackbarLayout, which is a FrameLayout, so it can
                // host the inflated view.
                FrameLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.textView1);
                textView.setText(message);
                // The background is colorPrimary2 when darkTheme is true and backgroundColorBlack
                // otherwise.
                snackbarLayout.setBackgroundColor(activity.darkTheme
                        ? ContextCompat.getColor(activity.getApplicationContext(), R.color.colorPrimary2)
                        : ContextCompat.getColor(activity.getApplicationContext(), R.color.backgroundColorBlack));
                // lightTheme holds the darkTheme value, so the text is backgroundColorBlack when
                // darkTheme is true and textColorWhite when it is false.
                boolean lightTheme = activity.darkTheme;
                textView.setTextColor(ContextCompat.getColor(activity.getApplicationContext(),
                        !lightTheme ? R.color.textColorWhite : R.color.backgroundColorBlack));
                textView.setTextSize(12.0F);
                // From API 23 centring uses text alignment; older devices fall back to horizontal
                // gravity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else {
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                }
                // Removing the padding lets the custom view fill the bar edge to edge.
                snackbarLayout.setPadding(0, 0, 0, 0);
                // Index 0 puts the custom view ahead of the snackbar's built-in children.
                snackbarLayout.addView(snackbarView, 0);
                snackbar.show();

                // Only when sourceType equals 1 is the tag URL handed to processScannedCode.
                if (activity.sourceType == 1) {
                    activity.processScannedCode(activity.tagUrl, "Captured in App");
                }
            } else {

                // The message is built inside the callback, so the translated text is read only
                // after the "audit" table has loaded.
                Translator.getInstance().load("audit", activity, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> languages) {

                        String message = Translator.getInstance().translate("audit_submit", activity.getApplicationContext());
                        activity.showSyncSnackbar(message);
                    }
                });

            }
        } else {

            // Execution continues after finish(), so the score dialog and both delayed tasks below
            // still run on this path.
            activity.getLoader().dismiss();

            String message = activity.getResources().getString(R.string.qn_failed);
            activity.showSyncSnackbar(activity.getResources().getString(R.string.qn_failed));
            Intent intent = new Intent();
            intent.putExtra("tagID", tag.tagId);
            String tagId = tag.tagId;
            activity.setResult(10021, intent);
            if (activity.scoreDialog != null) {
                activity.scoreDialog.dismiss();
            }
            activity.finish();

        }

        // Reached on both success and failure.
        activity.showScoreDialog();

        // new Handler() binds to the calling thread's Looper, so onResult must run on a Looper
        // thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.scoreDialog != null) {
                    activity.scoreDialog.dismiss();
                }
            }
        }, 3000);


        // Runs 1 s after the dialog is dismissed at 3000 ms, so the dialog is normally gone before
        // the activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (PrefsStore.getLocale(activity).equals("en_GB")) {
                    // The cached language map is cleared before finishing.
                    LanguageHolder.getInstance().languages.clear();

                    Intent intent = new Intent();
                    intent.putExtra("tagID", tag.tagId);
                    String id = tag.tagId;
                    activity.setResult(10021, intent);
                    if (activity.scoreDialog != null) {
                        activity.scoreDialog.dismiss();
                    }
                    activity.finish();
                } else {

                    // For other locales, finishing waits until the "home" translations have
                    // loaded.
                    Translator.getInstance().load("home", activity, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> languages) {
                            LanguageHolder.getInstance().languages.clear();

                            Intent intent = new Intent();
                            intent.putExtra("tagID", tag.tagId);
                            String id = tag.tagId;

                            activity.setResult(10021, intent);
                            if (activity.scoreDialog != null) {
                                activity.scoreDialog.dismiss();
                            }
                            activity.finish();
                        }
                    });

                }
            }
        }, 4000);
    }
}
