/*
 * Result callback for uploading a patrol incident: the incident is saved locally in both cases,
 * marked SYNCED first only when the upload succeeded, so a failed one keeps its previous status.
 */
package app.audit.ui;

import androidx.annotation.Nullable;

import io.mytag.mytagio.others.PatrolCommentDialog;

import app.survey.model2.Incident;

public class PatrolSaveCallback implements ResultCallback {
    public final PatrolCommentDialog patrolDialog;
    public final Incident patrolRecord;

    public PatrolSaveCallback(PatrolCommentDialog patrolDialog, Incident patrolRecord) {
        this.patrolDialog = patrolDialog;
        this.patrolRecord = patrolRecord;
    }

    @Override
    public void onResult(boolean success, @Nullable Object result) {
        if (success) {
            patrolRecord.status = Incident.IncidentStatus.SYNCED;
            patrolDialog.saveLocalIncident(patrolRecord);
        } else {
            patrolDialog.saveLocalIncident(patrolRecord);
        }
    }
}
