/*
 * Completes a survey submission. The loader is dismissed, and on success with non-null data the
 * survey is marked SYNCED and saved, then "qn_submit" is shown from resources for "en_GB" or
 * translated after the "survey" table loads. Failure shows the "qn_failed" resource. Either way
 * the activity finishes 1 s later: "en_GB" clears the cached languages first, and other locales
 * finish once the "home" translations load.
 */
package app.activity.callback;

import android.os.Handler;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import database.TagDatabase;
import app.survey.model.LanguageHolder;
import app.survey.model2.MediaSyncRecord;
import app.translation.TranslationCallback;
import app.translation.Translator;
import io.mytag.mytagio.activity.SurveyActivity;
import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public class SurveySubmitHandler implements ResultCallback {
    public final SurveyActivity activity;
    public final MediaSyncRecord survey;

    public SurveySubmitHandler(SurveyActivity activity, MediaSyncRecord survey) {
        this.activity = activity;
        this.survey = survey;
    }

    @Override
    public void onResult(boolean isSuccess, Object data) {

        activity.getLoader().dismiss();

        // A success flag with null data is treated as a failure.
        if (isSuccess && data != null) {
            survey.syncStatus = MediaSyncRecord.SyncStatus.SYNCED;
            TagDatabase  mDatabase = new TagDatabase(activity);
            mDatabase.saveSurveyAnswer(false, survey, true);

            if (PrefsStore.getLocale(activity).equals("en_GB")) {
                activity.showSnackbar(activity.getResources().getString(R.string.qn_submit));
            } else {

                // The snackbar text is read inside the callback, after the "survey" translations
                // are available.
                Translator.getInstance().load("survey", activity, new TranslationCallback() {
                    @Override
                    public void onLoaded(HashMap<String, String> languages) {

                        String message = Translator.getInstance().translate("qn_submit", activity.getApplicationContext());
                        activity.showSnackbar(message);
                    }
                });

            }
        } else {

            activity.getLoader().dismiss();

            String message = activity.getResources().getString(R.string.qn_failed);
            activity.showSnackbar(activity.getResources().getString(R.string.qn_failed));
        }

        // new Handler() uses the current thread's Looper, so this callback has to arrive on a
        // Looper thread; the 1000 ms delay leaves the snackbar visible before finish().
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (PrefsStore.getLocale(activity).equals("en_GB")) {
                    LanguageHolder.getInstance().languages.clear();
                    activity.finish();
                } else {

                    Translator.getInstance().load("home", activity, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> languages) {

                            activity.finish();
                        }
                    });

                }
            }
        }, 1000);
    }
}
