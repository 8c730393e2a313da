package app.activity.callback;

import app.api.PrefsStore;
import app.config.AppConfig;
import io.mytag.mytagio.activity.SplashScreenActivity;
import l.d.a.b.k.d;
import l.d.a.b.k.i;

public class TokenTaskListener implements d<String> {

    public final SplashScreenActivity activity;

    public TokenTaskListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(i<String> task) {
        // On this branch the method returns early and nothing is written, so PrefsStore keeps any
        // earlier FCM token.
        if (!task.m()) {
            String message = task.h().getLocalizedMessage();
            boolean isDebug = AppConfig.DEBUG;
            return;
        }

        String token = task.i();
        boolean isDebug = AppConfig.DEBUG;
        PrefsStore.setFcmToken(activity, token);
    }
}
