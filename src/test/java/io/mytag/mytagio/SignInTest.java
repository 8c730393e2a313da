/*
 * Robolectric tests of device sign-in. Each test boots the app through Host and signs in with a
 * six-digit code, either through Host.signIn, by typing it on the login screen, or from a link. It
 * then checks what followed: the request bodies that Host.server() received, the app's shared
 * preferences, the TagDatabase tables, scheduled alarms, the theme and the top activity. The
 * helpers share one flow: loginScreen gets the login screen, confirm types a code and waits for a
 * message, and sent reads the newest body a route received. homeTexts and isLight read what home
 * and the login screen show.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.TextView;

import app.audit.ui.GuardNameDialog;
import app.survey.model2.QnaOffice;
import database.TagDatabase;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.UserOtpActivityNew;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.manager.BackupService;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Issue 3: signing in with the device code against the stand-in server, and landing on home. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Field ids in digit order: character i of a code goes into DIGITS[i], so a code longer than
     * six throws ArrayIndexOutOfBoundsException, and a shorter one such as "12345" leaves
     * editText6 empty.
     */
    private static final int[] DIGITS = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; the name must match the file the app writes, or every
        // read returns its default.
        return app().getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0);
    }

    /** A fresh device: the app from its launcher, past the splash, on the login screen. */
    private static Activity loginScreen() throws Exception {
        Host.boot();
        // A null URI is a start from the launcher icon rather than from a link.
        Host.launch(null);
        // Three seconds carry the app past the splash; StartTest asserts that the activity
        // returned here is UserOtpActivityNew.
        return Host.pass(Duration.ofSeconds(3));
    }

    /** Types the code's digits into the fields, confirms, and waits for the screen to say message. */
    private static void confirm(Activity login, String code, int message) {
        for (int i = 0; i < code.length(); i++) {
            ((TextView) login.findViewById(DIGITS[i])).setText(code.substring(i, i + 1));
        }
        login.findViewById(R.id.button_otp_confirm).performClick();
        // The message is resolved from the activity's resources, so the check follows whichever
        // string resources the screen uses.
        String text = login.getString(message);
        // Time passes, so that an earlier message's bar makes way for this one.
        assertTrue(text, Host.waitFor(() -> Host.texts(Host.pass(Duration.ofMillis(200))).contains(text), 30000));
    }

    /**
     * Returns a field of the newest body received on route; it throws when nothing was received or
     * the field is absent.
     */
    private static String sent(String route, String field) {
        List<JsonObject> bodies = Host.server().received(route);
        return bodies.get(bodies.size() - 1).get(field).getAsString();
    }

    private static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        // The last argument resolves theme references so the attribute's final value lands in
        // value.data.
        activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
        // A boolean attribute resolves to non-zero for true; an unresolved attribute leaves data
        // at 0 and reads as dark.
        return value.data != 0;
    }

    /**
     * Returns the first activity Host recorded as started that is an instance of type, subclasses
     * included, or null when there is none.
     */
    private static Activity started(Class<? extends Activity> type) {
        for (Activity a : Host.started) {
            if (type.isInstance(a)) {
                return a;
            }
        }
        return null;
    }

    /** The texts of the guard-name dialog that home opens, and those of home once its update banner shows. */
    private static List<String> homeTexts(Activity home, String bannerText) {
        // Waiting for the banner first gives the guard-name dialog time to open before the shown
        // dialogs are scanned.
        assertTrue(Host.waitFor(() -> Host.texts(home).contains(bannerText), 30000));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GuardNameDialog && d.isShowing()) {
                List<String> texts = Host.collect(d.getWindow().getDecorView());
                // Dialog texts come first and home's follow, so the list holds both screens' texts
                // for the contains checks.
                texts.addAll(Host.texts(home));
                return texts;
            }
        }
        // Reached when no shown dialog is a GuardNameDialog that is still showing.
        throw new AssertionError("no guard name dialog on home");
    }

    @Test
    public void typedCodeRegistersStoresTranslationsAndOfficesSetsBackupAndOpensHome() throws Exception {
        // Code "123456" is the device the expected name, office and en_GB locale below come from.
        Activity home = Host.signIn("123456");

        assertEquals(HomeDashboardView.class, home.getClass());
        assertEquals("123456", sent("/registerdevice", "mytagcode"));
        assertEquals("Gate phone 1", prefs().getString("INIT_DEVICE_NAME", null));
        assertEquals("Riverside Office", prefs().getString("INIT_OFFICE_NAME", null));
        assertEquals("en_GB", prefs().getString("INIT_LOCALE", null));
        assertTrue(prefs().getBoolean("INIT_POC_STATUS", false));
        assertFalse(prefs().getString("INIT_USER_AUTHORIZATION_TOKEN", "").isEmpty());
        assertEquals("en_GB", sent("/getTranslateStrings", "locale"));
        // Translations for the "common" group are stored locally, not only requested.
        assertFalse(new TagDatabase(app()).getMultilingualString("common").isEmpty());
        List<QnaOffice> offices = new TagDatabase(app()).getQnaOffices();
        assertEquals(1, offices.size());
        assertEquals(11, offices.get(0).getOfficeId());
        assertEquals("Riverside Office", offices.get(0).getOfficeName());

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        boolean backup = false;
        // Every scheduled alarm is checked, and |= keeps a match once found, so alarm order does
        // not matter. An alarm counts only with a pending intent, a daily interval and
        // BackupService as the target.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            backup |= alarm.operation != null && alarm.interval == AlarmManager.INTERVAL_DAY
                    && BackupService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue("daily backup alarm", backup);
    }

    @Test
    public void codeTheServerDoesNotHoldIsRefused() throws Exception {
        Activity login = loginScreen();
        // "999999" is a code the server does not hold, so registration fails.
        confirm(login, "999999", R.string.message_otp_verification_failed);

        assertEquals("999999", sent("/registerdevice", "mytagcode"));
        assertEquals(UserOtpActivityNew.class, Host.top().getClass());
        // A null default proves no token was ever written, as opposed to an empty one.
        assertNull(prefs().getString("INIT_USER_AUTHORIZATION_TOKEN", null));
    }

    @Test
    public void shortCodeAndOfflineShowTheScreensMessagesAndSendNothing() throws Exception {
        Activity login = loginScreen();
        // Five digits are refused on the screen before any request.
        confirm(login, "12345", R.string.invalid_otp);

        Host.setOnline(false);
        confirm(login, "123456", R.string.message_internet_connection_failed);

        // Neither the short code nor the offline attempt reached /registerdevice.
        assertTrue(Host.server().received("/registerdevice").isEmpty());
        assertEquals(UserOtpActivityNew.class, Host.top().getClass());
    }

    @Test
    public void linkCarryingTheCodeFillsAndSubmitsItAndOpensHome() throws Exception {
        Host.boot();
        // NO_WRAP leaves out the line break that Base64 otherwise appends, which would break the
        // query of the parsed URI.
        String data = Base64.encodeToString("tag=654321".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        Host.launch(Uri.parse("https://secure.sampleco.example/login?" + data));
        Host.pass(Duration.ofSeconds(3));

        assertTrue(Host.waitFor(() -> Host.top() instanceof HomeDashboardView, 30000));
        assertEquals("654321", sent("/registerdevice", "mytagcode"));
        // The first field holding "6", the first character of "654321", shows that the link filled
        // the login screen's fields instead of skipping that screen.
        assertEquals("6", ((TextView) started(UserOtpActivityNew.class).findViewById(R.id.editText1)).getText().toString());
        assertEquals("Harbour phone", prefs().getString("INIT_DEVICE_NAME", null));
    }

    @Test
    public void reopeningWhileRegisteredGoesStraightToHome() throws Exception {
        Host.signIn("123456");
        Host.top().onBackPressed();
        // A null from settle means no activity is left once home is closed.
        assertNull("Back from home closes the app", Host.settle());

        Host.launch(null);
        Activity reopened = Host.pass(Duration.ofSeconds(3));

        assertEquals(HomeDashboardView.class, reopened.getClass());
        // One registration in all: the second start went to home without registering again.
        assertEquals(1, Host.server().received("/registerdevice").size());
    }

    @Test
    public void nonEnglishLocaleShowsTheServersTranslationsInTheDarkThemeByDefault() throws Exception {
        // Code "654321" belongs to a device whose translations are German, as the expected texts
        // below show.
        Activity home = Host.signIn("654321");

        assertFalse(new TagDatabase(app()).getMultilingualString("home").isEmpty());
        List<String> texts = homeTexts(home, "Eine neue Version der App ist verfügbar");
        assertTrue(texts.toString(), texts.contains("Bitte geben Sie Ihren Namen ein"));
        assertTrue(texts.toString(), texts.contains("Speichern"));
        // Neither screen was given a stored theme, so both are checked for dark.
        assertFalse(isLight(started(UserOtpActivityNew.class)));
        assertFalse(isLight(home));
    }

    @Test
    public void englishKeepsTheStringResourcesAndTheStoredLightTheme() throws Exception {
        // commit writes synchronously, so the light-theme choice is stored before sign-in reads
        // it.
        prefs().edit().putBoolean("INIT_THEME_STATUS", false).commit();
        Activity home = Host.signIn("123456");

        List<String> texts = homeTexts(home, home.getString(R.string.banner_text));
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.guard_name_dialog_box_text)));
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.btn_guard_save)));
        assertTrue(isLight(started(UserOtpActivityNew.class)));
        assertTrue(isLight(home));
    }

    /**
     * The splash asks Firebase for a push token; Google's servers (and Play services) can't be had
     * here, so the request fails, the token stored earlier is kept and sent, and sign-in goes on.
     */
    @Test
    public void pushTokenRequestFailsHereAndSignInGoesOnWithTheStoredToken() throws Exception {
        prefs().edit().putString("INIT_FCM_TOKEN", "token-of-an-earlier-start").commit();
        Activity home = Host.signIn("123456");
        // A new getToken call; the test waits for it to finish so its failure can be asserted.
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        assertTrue(Host.waitFor(token::isComplete, 30000));

        assertFalse(token.isSuccessful());
        assertEquals(HomeDashboardView.class, Host.top().getClass());
        // The earlier token was still sent as fcmregid, and preferences keep it unchanged.
        assertEquals("token-of-an-earlier-start", sent("/registerdevice", "fcmregid"));
        assertEquals("token-of-an-earlier-start", prefs().getString("INIT_FCM_TOKEN", null));
    }
}
