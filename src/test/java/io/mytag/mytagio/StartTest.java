/*
 * Robolectric tests of the first start. One test checks that the launcher opens the splash and,
 * three seconds later, the login screen with its first code field and confirm button. The other
 * checks that backing out of the splash leaves nothing open, both right away and once the splash's
 * three seconds have passed.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import io.mytag.mytagio.activity.SplashScreenActivity;
import io.mytag.mytagio.activity.UserOtpActivityNew;
import io.mytag.mytagio.dev.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void startShowsSplashThenLoginWithCodeField() throws Exception {
        Host.boot();
        Activity splash = Host.launch(null);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        Activity login = Host.pass(Duration.ofSeconds(3));
        assertEquals(UserOtpActivityNew.class, login.getClass());
        assertNotNull(login.findViewById(R.id.editText1));
        assertNotNull(login.findViewById(R.id.button_otp_confirm));
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingAfterIt() throws Exception {
        Host.boot();
        // Back is pressed on the splash returned by launch, before its delay has run.
        Host.launch(null).onBackPressed();
        assertNull(Host.settle());
        // Three seconds later no login screen has opened, so the splash's pending step does not
        // run after it is closed.
        assertNull(Host.pass(Duration.ofSeconds(3)));
    }
}
