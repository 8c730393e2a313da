/*
 * Decides what happens to an incident report once its photo or video upload returns, using the
 * activity's incidentData as shared state. A usable success response points the incident at the
 * uploaded file and hands it to submitWithoutMedia. Every other success path saves the incident
 * and finishes the screen. A failure hides the loader, shows either the bundled or the translated
 * message, and re-enables the form.
 */
package app.activity.callback;

import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.dev.R;

import app.media.AppHelper;
import app.survey.model2.Incident;
import app.audit.ui.ResultCallback;

import remote.storage.Analytics;

import java.net.URL;
import java.util.HashMap;

/**
 * Handles an incident media upload result. A usable server path clears the local file, records the
 * path and submits the incident. Any other success result saves the incident locally and finishes;
 * a failure leaves the form to be sent again.
 */
public class MediaUploadCallback implements ResultCallback {
    public final IncidentReportActivity activity;
    /**
     * Chooses which local file is deleted and which incident field receives the server path.
     */
    public final Incident.AttachmentType incidentType;

    public MediaUploadCallback(IncidentReportActivity activity, Incident.AttachmentType incidentType) {
        this.activity = activity;
        this.incidentType = incidentType;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (success) {

            if (result != null) {
                // The result must be a string-to-string map; any other type throws
                // ClassCastException here.
                HashMap<String, String> response = (HashMap<String, String>) result;
                // The response needs a "success" key, because equals is called on its value; any
                // value other than "1" falls through to the local save.
                if (response.get("success").equals("1")) {
                    String serverPath = response.get("server_path");
                    // A server path that fails AppHelper.hasMinLength with 5 is treated as
                    // unusable and falls through to the local save below.
                    if (AppHelper.hasMinLength(serverPath, 5)) {
                        // Photo types store the server path in signature and video types store it
                        // in notes, each after deleting the matching local file. Any other
                        // attachment type changes neither field but is still submitted.
                        if (incidentType == Incident.AttachmentType.PHOTO_ONLY || incidentType == Incident.AttachmentType.PHOTO_AND_DESC) {
                            AppHelper.deleteFile(activity.incidentData.photoPath);
                            activity.incidentData.signature = serverPath;
                        } else if (incidentType == Incident.AttachmentType.VIDEO_ONLY || incidentType == Incident.AttachmentType.VIDEO_AND_DESC) {
                            AppHelper.deleteFile(activity.incidentData.videoPath);
                            activity.incidentData.notes = serverPath;
                            // The video upload flag is set only for the two video attachment
                            // types.
                            activity.videoUploadFlag = "1";
                        }

                        // The lookup's callback reads the URL's path but stores nothing, so the
                        // submission below does not depend on it.
                        Analytics.fetchMediaUrl(activity, serverPath, new ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object result) {
                                if (success && result != null) {
                                    URL httpUrl = (URL) result;
                                    httpUrl.getPath();
                                }
                            }
                        });
                        // The status is set before submitting so that the submitted incident
                        // carries MEDIA_UPLOADED.
                        activity.incidentData.status = Incident.IncidentStatus.MEDIA_UPLOADED;
                        IncidentReportActivity.submitWithoutMedia(activity);
                        // Returning here skips the local save and finish below.
                        return;
                    }
                }
            }
            // Reached for a null result, a "success" value other than "1", or a server path that
            // is too short.
            activity.saveIncident(activity.incidentData);
            activity.finishAfterSave(true);

        } else {
            // Upload refused or failed (possibly reported more than once): the incident stays on
            // the screen, with its file, to be sent again.
            activity.getLoader().hide();
            // The bundled message is stored on the activity even when the translated text is the
            // one shown.
            activity.incidentFailedMessage = activity.getResources().getString(R.string.incident_failed);
            activity.showSnackbar(activity.useLocalizedStrings ? activity.incidentFailedMessage
                    : activity.translator.translate("incident_failed", activity.getApplicationContext()));
            // Runs after the loader is hidden, so the user gets back an editable form.
            IncidentReportActivity.setFormEnabled(activity, true);
        }
    }
}
