/*
 * Robolectric tests of the settings screen, which each test opens from home after a fresh sign-in
 * with the GPS provider on. The Host.Tasks shadow records the tasks that are moved to the front.
 * enter drives a settings dialog: it opens the dialog with its button, types into one field,
 * presses save and returns the dialog so its errors can be read. shows waits up to 30 seconds for
 * a text to appear on the top screen. The results are checked in PrefsStore, in local tables, in
 * the requests the server received and in the intents collected in Host.outside.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.PrefsStore;
import app.survey.model2.JsonLog;
import database.TagDatabase;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.SettingsViewActivity;
import io.mytag.mytagio.dev.R;

/** Issue 13: the settings screen, opened from home, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Tasks.class)
public class SettingsTest {
    /**
     * The application context, used for preferences, the database and system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        // The device's location is on, so settings opens without the location prompt.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity home = Host.signIn("123456");
        // Every test begins on the settings screen; open asserts that the screen it reached is
        // settings.
        settings = open(home);
    }

    private Activity open(Activity from) {
        from.findViewById(R.id.dashboard_settings).performClick();
        Activity top = Host.settle();
        assertTrue(top instanceof SettingsViewActivity);
        return top;
    }

    private boolean shows(String text) {
        // The top activity is re-read on each poll, so the text may appear on a screen other than
        // the first.
        return Host.waitFor(() -> Host.texts(Host.top()).contains(text), 30000);
    }

    /** Opens a settings dialog with its button, types into its field and presses save. */
    private Dialog enter(int button, int field, String text) {
        settings.findViewById(button).performClick();
        // The newest dialog is the one the button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.button_save).performClick();
        Host.settle();
        return dialog;
    }

    @Test
    public void updateCheckDownloadsTheNewerVersionForTheInstallerAndSaysWhenCurrent() throws Exception {
        // Media access, which the user grants on Android 13 and later (the banner asks for it).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        settings.findViewById(R.id.settings_update_check).performClick();
        assertTrue(shows("Latest version: 22.0.59"));
        // Host.download is called once before the tap and once after it, so the second call is
        // expected to count exactly the download the update button starts.
        Host.download();
        settings.findViewById(R.id.update).performClick();
        Host.settle();
        assertEquals(1, Host.download());
        // The newest outside intent is expected to be the package installer.
        Intent install = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "v3/mytag-22.0.59.apk");
        // The installer gets a content URI for the APK from the app's FileProvider authority
        // instead of a file path.
        assertEquals(FileProvider.getUriForFile(app, "io.mytag.mytagio.dev.provider", apk), install.getData());
        // The downloaded file's bytes match what the server serves for that version.
        assertArrayEquals(Host.server().object("/downloads/dev/v3/mytag-22.0.59.apk"), Files.readAllBytes(apk.toPath()));

        // Once version_code is set to 157, the same check reports the app as current.
        Host.server().data.getAsJsonObject("app_update").getAsJsonObject("dev").addProperty("version_code", 157);
        settings.findViewById(R.id.settings_update_check).performClick();
        assertTrue(shows("Your app is up to date."));
    }

    @Test
    public void uploadLogsZipsTheLogsOfTheSwipesOnHomeUploadsThemAndDeletesThem() throws Exception {
        // Two tags swiped on home a second apart, each posted to /call and logged.
        settings.finish();
        for (String tag : new String[]{"RV-1005", "RV-1006"}) {
            // Screens that a swipe opens are finished until home is back on top.
            while (!(Host.settle() instanceof HomeDashboardView)) {
                Host.top().finish();
            }
            // The pending log count before the swipe, so the wait below sees the new log.
            int logged = new TagDatabase(app).getPendingLogs().size();
            Host.nfc("https://tag.sampleco.example.io/t?tagID=" + tag);
            assertTrue(Host.waitFor(() -> new TagDatabase(app).getPendingLogs().size() > logged, 30000));
            // Log files are named by the second.
            Host.waitFor(() -> false, 1100);
        }
        while (!(Host.settle() instanceof HomeDashboardView)) {
            Host.top().finish();
        }
        settings = open(Host.top());
        List<String> names = new ArrayList<>();
        List<File> logs = new ArrayList<>();
        for (JsonLog log : new TagDatabase(app).getPendingLogs()) {
            logs.add(new File(log.filename));
            names.add(new File(log.filename).getName());
        }
        // One pending log for each of the two swipes.
        assertEquals(2, names.size());
        settings.findViewById(R.id.settings_log_upload).performClick();
        assertTrue(shows("Logs uploaded"));

        // Objects are listed by the key prefix, and exactly one ZIP is expected.
        List<String> zips = Host.server().objects("/sample-uploads-store/uploadedimages/ZIP_");
        assertEquals(1, zips.size());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Host.server().object(zips.get(0))))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        // The ZIP entries must match the log file names in the order the pending logs were listed.
        assertEquals(names, entries);
        // After the upload, the pending records and their files are both gone.
        assertEquals(0, new TagDatabase(app).getPendingLogs().size());
        for (File log : logs) {
            assertFalse(log.exists());
        }
    }

    @Test
    public void sosNumberOfTenToSixteenValidCharactersIsStored() {
        // "+44 7700 900123" is 15 characters, counting the plus sign and the spaces.
        enter(R.id.settings_sos_number, R.id.editText_sos_number, "+44 7700 900123");
        assertEquals("+44 7700 900123", PrefsStore.getSosNumber(app));
    }

    @Test
    public void sosNumberOfWrongLengthOrCharactersIsRefused() {
        // Five characters are refused, and the error is shown on the field.
        Dialog dialog = enter(R.id.settings_sos_number, R.id.editText_sos_number, "12345");
        assertEquals("Please enter a valid SOS number", ((TextView) dialog.findViewById(R.id.editText_sos_number)).getError().toString());
        dialog.findViewById(R.id.button_cancel).performClick();
        // Letters and hyphens are refused too; the number stays unset, so the preference reads as
        // empty.
        enter(R.id.settings_sos_number, R.id.editText_sos_number, "call-me-now");
        assertEquals("", PrefsStore.getSosNumber(app));
    }

    @Test
    public void passcodeLocksAndUnlocksThroughTheServerAndWrongLengthIsRefused() {
        // A five-digit passcode is refused locally and never sent.
        Dialog dialog = enter(R.id.settings_passcode, R.id.editText_passcode, "12345");
        assertEquals("Invalid passcode", ((TextView) dialog.findViewById(R.id.editText_passcode)).getError().toString());
        assertEquals(0, Host.server().received("/lockDown").size());

        // Closing the dialog leaves settings on top, and it is used again.
        dialog.findViewById(R.id.img_close).performClick();
        settings = Host.settle();
        enter(R.id.settings_passcode, R.id.editText_passcode, "246802");
        // After the first passcode, the preference reads false and the server gets lockstatus 1.
        assertTrue(Host.waitFor(() -> !PrefsStore.getAppLockdownPreference(app), 30000));
        assertEquals("1", Host.server().received("/lockDown").get(0).get("lockstatus").getAsString());

        enter(R.id.settings_passcode, R.id.editText_passcode, "246802");
        // Entering the same passcode again turns the preference true and sends lockstatus 0 with
        // the passcode.
        assertTrue(Host.waitFor(() -> PrefsStore.getAppLockdownPreference(app), 30000));
        JsonObject unlock = Host.server().received("/lockDown").get(1);
        assertEquals("0", unlock.get("lockstatus").getAsString());
        assertEquals("246802", unlock.get("passcode").getAsString());
    }

    @Test
    public void clearSentLogsDeletesSyncedRecordsAndKeepsUnsynced() {
        SQLiteDatabase db = new TagDatabase(app).dbHelper.getWritableDatabase();
        // Each entry is a table, its status column, and the value that marks a sent record.
        String[][] tables = {{"swipes", "status", "3"}, {"incidents", "status", "3"},
                {"survey_answers", "sync_status", "1"}, {"sign_off_survey_answers", "sync_status", "1"}};
        for (String[] t : tables) {
            // Each table gets one sent row and one row with status 0.
            for (String status : new String[]{t[2], "0"}) {
                ContentValues row = new ContentValues();
                row.put("tag_id", "T-" + status);
                row.put(t[1], status);
                db.insert(t[0], null, row);
            }
        }
        // The clear dialog acts on the typed word DELETE.
        enter(R.id.settings_clear_swipes, R.id.editText_clear_swipe, "DELETE");
        assertEquals("Swipes cleared", ShadowToast.getTextOfLatestToast());
        // The app's own queries close the shared database now and then: it is opened again.
        db = new TagDatabase(app).dbHelper.getReadableDatabase();
        for (String[] t : tables) {
            // Exactly one row is left in each table, and it is the one with status 0.
            assertEquals(t[0], 1, DatabaseUtils.queryNumEntries(db, t[0]));
            assertEquals(t[0], 1, DatabaseUtils.queryNumEntries(db, t[0], t[1] + "=0"));
        }
    }

    @Test
    public void locationPromptOpensTheSystemLocationSettings() {
        // Settings is opened again with GPS off, so the location prompt shows this time.
        settings.finish();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        settings = open(Host.settle());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Could not get your location", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The prompt's positive button sends the system location-settings intent.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.outside.get(Host.outside.size() - 1).getAction());
    }

    @Test
    public void lockdownBringsTheAppBackWhenLeftAndSwallowsVolumeKeys() {
        // Locking the app, as in the passcode test.
        enter(R.id.settings_passcode, R.id.editText_passcode, "135790");
        assertTrue(Host.waitFor(() -> !PrefsStore.getAppLockdownPreference(app), 30000));
        // Pressing home while locked leaves settings on top and moves its task to the front.
        assertEquals(settings, Host.pressHome());
        assertEquals(List.of(settings.getTaskId()), Host.Tasks.movedToFront);
        // dispatchKeyEvent returns true for both volume keys, meaning they were consumed.
        assertTrue(settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Home, too, brings the app back.
        settings.finish();
        Activity home = Host.settle();
        // The record is cleared so that only home's task counts for the second press.
        Host.Tasks.movedToFront.clear();
        Host.pressHome();
        assertEquals(List.of(home.getTaskId()), Host.Tasks.movedToFront);
    }
}
