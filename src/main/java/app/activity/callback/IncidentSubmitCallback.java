/*
 * Handles the result of uploading an incident report from IncidentReportActivity. The loader is
 * hidden first. A success with a JSON reply marks the activity's incident as synced with the
 * current note and address and saves it. It then shows a saved or submitted message chosen by
 * incidentType, re-enables the upload button, clears the note and finishes the activity one second
 * later. A success without a reply, or any exception on the success path, saves and closes through
 * finishAfterSave. A failure shows the invalid-tag-URL message and closes through
 * finishAfterSave(false).
 */
package app.activity.callback;

import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.dev.R;

import java.util.HashMap;

import org.json.JSONObject;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import app.survey.model2.Incident;
import app.translation.Translator;
import app.translation.TranslationCallback;

public class IncidentSubmitCallback implements ResultCallback {
    public final IncidentReportActivity activity;

    public IncidentSubmitCallback(IncidentReportActivity incidentReportActivity) {
        this.activity = incidentReportActivity;
    }


    @Override
    public void onResult(boolean z, Object obj) {
        // Hidden before any branch, so the loader is gone whatever the outcome.
        activity.getLoader().hide();
        if (z) {
            try {
                // A reply that is not a JSONObject throws ClassCastException here, which lands in
                // the catch below and ends with finishAfterSave(false).
                if (((JSONObject) obj) != null) {
                    IncidentReportActivity incidentReportActivity = this.activity;
                    Incident incident = incidentReportActivity.incidentData;
                    // Status, note and address are set on the same Incident object before
                    // saveIncident stores it.
                    incident.status = Incident.IncidentStatus.SYNCED;
                    incident.note = incidentReportActivity.tagNote;
                    incident.address = incidentReportActivity.tagAddress;
                    incidentReportActivity.saveIncident(incident);
                    ((InputMethodManager) this.activity.getSystemService("input_method"))
                            .hideSoftInputFromWindow(this.activity.noteEditText.getWindowToken(), 0);
                    Button button;
                    // NON_CONFORMITY_IDENTIFIER reports get the saved text; every other type gets
                    // the submit text.
                    if (this.activity.incidentType.equals("NON_CONFORMITY_IDENTIFIER")) {
                        // The en_GB locale shows the bundled string at once. Other locales first
                        // load the incident translations, so their snackbar appears only when
                        // onLoaded runs.
                        if (PrefsStore.getLocale(this.activity).equals("en_GB")) {
                            this.activity.nonConformitySavedText = this.activity.getResources().getString(R.string.non_confirmity_saved);
                            IncidentReportActivity incidentReportActivity3 = this.activity;
                            incidentReportActivity3.showSnackbar(incidentReportActivity3.nonConformitySavedText);
                        } else {
                            Translator.getInstance().load("incident", this.activity, new TranslationCallback() {
                                @Override
                                public void onLoaded(HashMap<String, String> hashMap) {
                                    Translator instance = Translator.getInstance();
                                    IncidentReportActivity incidentReportActivity = IncidentSubmitCallback.this.activity;
                                    // The translated text is also kept in the activity field
                                    // before being shown.
                                    incidentReportActivity.nonConformitySavedText = instance.translate("non_confirmity_saved", incidentReportActivity.getApplicationContext());
                                    IncidentReportActivity incidentReportActivity2 = IncidentSubmitCallback.this.activity;
                                    incidentReportActivity2.showSnackbar(incidentReportActivity2.nonConformitySavedText);
                                }
                            });
                        }
                        button = this.activity.uploadButton;
                    } else {
                        if (PrefsStore.getLocale(this.activity).equals("en_GB")) {
                            this.activity.nonConformitySubmitText = this.activity.getResources().getString(R.string.non_confirmity_submit);
                            IncidentReportActivity incidentReportActivity2 = this.activity;
                            incidentReportActivity2.showSnackbar(incidentReportActivity2.nonConformitySubmitText);
                        } else {
                            Translator.getInstance().load("incident", this.activity, new TranslationCallback() {
                                @Override
                                public void onLoaded(HashMap<String, String> hashMap) {
                                    Translator instance = Translator.getInstance();
                                    IncidentReportActivity incidentReportActivity = IncidentSubmitCallback.this.activity;
                                    incidentReportActivity.nonConformitySubmitText = instance.translate("non_confirmity_submit", incidentReportActivity.getApplicationContext());
                                    IncidentReportActivity incidentReportActivity2 = IncidentSubmitCallback.this.activity;
                                    incidentReportActivity2.showSnackbar(incidentReportActivity2.nonConformitySubmitText);
                                }
                            });
                        }
                        button = this.activity.uploadButton;
                    }
                    // Both branches chose the same upload button, which is re-enabled here.
                    button.setEnabled(true);
                    this.activity.noteEditText.getText().clear();
                    // finishWithResult(true) is posted to run 1000 ms later on this thread's
                    // Looper, after the message has been shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IncidentSubmitCallback.this.activity.finishWithResult(true);
                        }
                    }, 1000L);
                } else {
                    // A success without a reply body saves the incident data as it stands, without
                    // marking it synced, and still finishes with true.
                    IncidentReportActivity incidentReportActivity4 = this.activity;
                    incidentReportActivity4.saveIncident(incidentReportActivity4.incidentData);
                    this.activity.uploadButton.setEnabled(true);
                    this.activity.finishAfterSave(true);
                }
            } catch (Exception e) {
                String str = e.getMessage();
                this.activity.uploadButton.setEnabled(true);
                this.activity.finishAfterSave(false);
            }
        } else {
            IncidentReportActivity incidentReportActivity5 = this.activity;
            // The bundled text is stored first; useLocalizedStrings decides whether it or the
            // translator's version is shown.
            incidentReportActivity5.invalidUrlMessage = incidentReportActivity5.getString(R.string.message_invalid_tag_url);
            if (this.activity.useLocalizedStrings) {
                IncidentReportActivity incidentReportActivity6 = this.activity;
                incidentReportActivity6.showSnackbar(incidentReportActivity6.invalidUrlMessage);
            } else {
                IncidentReportActivity incidentReportActivity7 = this.activity;
                incidentReportActivity7.showSnackbar(incidentReportActivity7.translator.translate("message_invalid_tag_url", incidentReportActivity7.getApplicationContext()));
            }
            this.activity.uploadButton.setEnabled(true);
            // Refused: kept on the device, unsynced, so that the upload queue sends it later.
            this.activity.saveIncident(this.activity.incidentData);
            this.activity.finishAfterSave(false);
        }
    }
}
