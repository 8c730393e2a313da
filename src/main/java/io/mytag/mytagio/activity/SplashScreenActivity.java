/*
 * Launch screen: it applies the stored dark or light theme, starts fetching the Firebase messaging
 * token, and after a fixed delay opens UserOtpActivityNew and finishes itself. The delayed
 * runnable is posted on the shared handler, and onDestroy clears that handler so a splash that has
 * already closed cannot still launch the next screen.
 */
package io.mytag.mytagio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import app.activity.callback.TokenTaskListener;
import app.api.PrefsStore;
import app.config.AppConfig;

import com.google.firebase.messaging.FirebaseMessaging;

import io.mytag.mytagio.dev.R;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {
    // Splash screen timer
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks up its styles.
        setTheme(PrefsStore.getThemeStatus(this)
                ? R.style.DarkTheme
                : R.style.LightTheme);

        setContentView(R.layout.activity_splash_screen);
        getSupportActionBar().hide();

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenTaskListener(this));
        String deeplinkUrl = getIntent().getDataString();

        int SPLASH_TIME_OUT = 3000;
        if (AppConfig.offlineMode) {
            SPLASH_TIME_OUT = 3000;
        }

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreenActivity.this, UserOtpActivityNew.class);
                // Forwarding the data URI keeps a deep link that opened the app available to the
                // next screen.
                intent.setData(getIntent().getData());
                startActivity(intent);
                SplashScreenActivity.this.finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String token = intent.getDataString();
    }
}
