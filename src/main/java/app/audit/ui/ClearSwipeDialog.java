/*
 * Confirmation dialog that removes already-synced local data once the user types DELETE. onCreate
 * inflates the layout and wires both buttons to this dialog's onClick. For any locale other than
 * en_GB, it also loads the settings translations to relabel the title and buttons. On a confirmed
 * clear, onClick deletes synced rows from several tables, shows a confirmation, opens
 * SettingsViewActivity and finishes the host activity. The TranslationHost methods are empty;
 * translations arrive through inline callbacks instead.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.api.PrefsStore;
import database.TagDatabase;
import app.media.AppHelper;
import app.pot.model.PotSyncTask;
import app.survey.model2.Incident;
import app.survey.model2.MediaSyncRecord;
import app.survey.model2.TagRecord;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import io.mytag.mytagio.activity.SettingsViewActivity;
import io.mytag.mytagio.dev.R;

import java.util.HashMap;
import java.util.List;

public class ClearSwipeDialog extends Dialog implements
        View.OnClickListener,TranslationHost {
    /**
     * Host activity; it supplies the font assets, starts the settings screen and is finished after
     * a clear.
     */
    public Activity activity;
    public Button cancelButton;
    public Button saveButton;
    public TextView titleText;
    public EditText swipeEditText;

    public ClearSwipeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }



    @Override
    public void onTranslationsReady(HashMap<String, String> dict) {

    }

    @Override
    public void onError(String err) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clear_swipe_popup);
        swipeEditText =  findViewById(R.id.editText_clear_swipe);
        cancelButton = findViewById(R.id.button_cancel);
        saveButton =  findViewById(R.id.button_save);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        titleText =  findViewById(R.id.textview_clear_swipe);
        Typeface mediumTypeFace = Typeface.createFromAsset(activity.getAssets(), "font/Montserrat-Medium.ttf");
        titleText.setTypeface(mediumTypeFace);
        swipeEditText.setTypeface(mediumTypeFace);

        String Locale_Language = PrefsStore.getLocale(getContext());
        // en_GB keeps the layout's own text; every other locale replaces it once the settings set
        // has loaded.
        if (Locale_Language.equals("en_GB")){
        } else {
            Translator.getInstance().load("settings", activity, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> dict) {

                    Translator l10n = Translator.getInstance();
                    titleText.setText(l10n.translate("text_clear_swipe", getContext()));
                    cancelButton.setText(l10n.translate("btn_cancel", getContext()));
                    saveButton.setText(l10n.translate("btn_clear", getContext()));

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_cancel:
                dismiss();
                break;
            case R.id.button_save:
                // Compared exactly, with no trimming and case-sensitive, so delete or DELETE with
                // a trailing space is rejected.
                String textraw = swipeEditText.getText().toString();
                List<String> tagParamNames = AppHelper.tagParamNames;
                if (textraw.equals("DELETE")) {
                    saveButton.setClickable(true);
                    // Each clear opens a fresh TagDatabase helper. The deletes below run one by
                    // one with no transaction, so rows removed before a failure stay removed.
                    SQLiteDatabase db = new TagDatabase(getContext()).dbHelper.getWritableDatabase();
                    try {
                        // Unsynced rows are kept; only rows whose status code matches the SYNCED
                        // state are removed.
                        db.delete("swipes",
                                "status=?",
                                new String[]{String.valueOf(
                                        TagRecord.stateToCode(TagRecord.SyncState.SYNCED))});

                        db.delete("incidents",
                                "status=?",
                                new String[]{String.valueOf(
                                        Incident.statusCode(Incident.IncidentStatus.SYNCED))});

                        db.delete("survey_answers",
                                "sync_status=?",
                                new String[]{
                                        String.valueOf(
                                                MediaSyncRecord.syncStatusCode(
                                                        MediaSyncRecord.SyncStatus.SYNCED))
                                });

                        // A null where clause removes every row of sync_summary, whatever its
                        // state.
                        db.delete("sync_summary", null, null);

                        // The state is fixed at SYNCED, so the chain below always yields 1;
                        // MEDIA_UPLOADED would give 2 and any other state 0.
                        PotSyncTask.SyncState signOffSurveyAnswerStatus = PotSyncTask.SyncState.SYNCED;
                        int signOffSurveyAnswerStatusCode = signOffSurveyAnswerStatus == PotSyncTask.SyncState.SYNCED ? 1 :
                                (signOffSurveyAnswerStatus == PotSyncTask.SyncState.MEDIA_UPLOADED ? 2 : 0);

                        db.delete("sign_off_survey_answers",
                                "sync_status=?",
                                new String[]{
                                        String.valueOf(
                                                signOffSurveyAnswerStatusCode)
                                });

                    } catch (Exception e) {
                        // A failure is only printed, so any deletes after it are skipped. The code
                        // below still shows the success message and leaves the screen.
                        e.printStackTrace();
                        e.getLocalizedMessage();
                    }
                    // The locale is read again here: en_GB uses the bundled clearswipe string
                    // resource, and other locales load the translated clearswipe text.
                    String Locale_Language = PrefsStore.getLocale(getContext());
                    if (Locale_Language.equals("en_GB")) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.clearswipe), Toast.LENGTH_SHORT).show();
                    } else {
                        Translator.getInstance().load("settings", activity, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> dict) {
                                Translator l10n = Translator.getInstance();
                                Toast.makeText(getContext(), l10n.translate("clearswipe", getContext()), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Settings opens as a new activity, then the dialog is dismissed and the host
                    // activity finished.
                    Intent intent = new Intent(activity, SettingsViewActivity.class);
                    activity.startActivity(intent);
                    dismiss();
                    activity.finish();
                } else {
                    // Wrong text: en_GB marks the field with an inline error, while other locales
                    // show a translated toast instead.
                    if (PrefsStore.getLocale(getContext()).equals("en_GB")) {
                        swipeEditText.setError(getContext().getResources().getString(R.string.cleartext));
                    } else {
                        Translator.getInstance().load("settings", activity, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> dict) {
                                Translator l10n = Translator.getInstance();
                                Toast.makeText(getContext(), l10n.translate("cleartext", getContext()), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Focus goes back to the field in both locale branches.
                    swipeEditText.requestFocus();
                }
                break;
            default:
                break;
        }
    }
}
