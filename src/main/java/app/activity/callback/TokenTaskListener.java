/*
 * Saves the push-messaging token from a completed Google Play services task to PrefsStore; an
 * unsuccessful task returns early and nothing is stored.
 */
package app.activity.callback;

import app.api.PrefsStore;
import io.mytag.mytagio.activity.SplashScreenActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class TokenTaskListener implements OnCompleteListener<String> {

    public final SplashScreenActivity activity;

    public TokenTaskListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        // The result is read only after the success check, so a failed task never overwrites the
        // stored token.
        if (!task.isSuccessful()) {
            String message = task.getException().getLocalizedMessage();
            return;
        }

        String token = task.getResult();
        PrefsStore.setFcmToken(activity, token);
    }
}
