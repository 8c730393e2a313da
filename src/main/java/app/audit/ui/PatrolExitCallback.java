/*
 * Result callback for a patrol save request that always moves the patrol comment screen on. While
 * the tag is in progress it returns to the start-patrol dialog; otherwise it finishes with result
 * code 107.
 */
package app.audit.ui;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import io.mytag.mytagio.others.PatrolCommentDialog;

public class PatrolExitCallback implements ResultCallback {
    public final PatrolCommentDialog patrolDialog;

    public PatrolExitCallback(PatrolCommentDialog patrolDialog) {
        this.patrolDialog = patrolDialog;
    }

    @Override
    public void onResult(boolean success, @Nullable Object result) {
        // A failed save only shows a toast; the navigation below runs either way.
        if (!success) {
            Toast.makeText(patrolDialog, "Failed to save the patrol.Data mismatch", Toast.LENGTH_LONG).show();
        }
        if (patrolDialog.tagStatus != null && patrolDialog.tagStatus.equals("progress")) {
            patrolDialog.openStartPatrolDialog(patrolDialog.url);
        } else {
            Intent intent = new Intent();
            intent.putExtra("url", patrolDialog.url);
            intent.putExtra("popIdentifier", true);
            // Within this branch tagStatus is never "progress", so isSwipe is always the string
            // "true".
            intent.putExtra("isSwipe", patrolDialog.tagStatus != null && patrolDialog.tagStatus.equals("progress") ? "false" : "true");
            patrolDialog.setResult(107, intent);
            patrolDialog.finish();
        }
    }
}
