/*
 * Runs lone-worker shift tests under Robolectric against the shared Host fake server and the app's
 * TagDatabase and shared preferences. Each test signs in and waits for the pol reference tables to
 * fill. It then returns to home and swipes the tag through Host.nfc, filling the start form and
 * picking a manager in a searchable dialog where a test needs it. Tests check the synced tables
 * after the server data changes and the app relaunches, the START post and the kept check-back
 * time, validation that blocks posting, and the END post from the end screen.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import app.media.AppHelper;
import app.survey.model2.TagRecord;
import app.sync.model.LocationRecord;
import app.sync.model.ManagerRecord;
import database.TagDatabase;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.polModule.POLActivity;
import io.mytag.mytagio.polModule.POLEndActivity;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 10: lone-worker (POL) shifts. The reference data is synced into the pol tables; a POL tag
 * with no shift running opens the start form, which is checked, posted with START and keeps the
 * check-back time; with the shift running the end screen shows it and ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PolTest {
    /**
     * The one POL tag every swipe uses; the fake server's data gives it the property "Mill Lane
     * Depot" and the location "Gatehouse", as the assertions below show.
     */
    private static final String TAG = "RV-1004";

    @Before
    public void signIn() throws Exception {
        Host.signIn("123456");
        // Sign-in does not fill the pol tables at once, so each test polls for up to 30 s until
        // the list is non-empty; without this a test could read empty tables.
        assertTrue(Host.waitFor(() -> !db().getPolList().isEmpty(), 30000));
    }

    private static TagDatabase db() {
        // A new TagDatabase on each call, so reads made after a resync go through a fresh
        // instance.
        return new TagDatabase(RuntimeEnvironment.getApplication());
    }

    /** Back on home, the POL tag is swiped: home opens the screen that the tag's shift status calls for. */
    private static Activity swipe(Class<? extends Activity> screen) {
        // Home must be on top to handle the swipe, so screens are finished one at a time; settle
        // after each lets the next top screen be seen, or the loop would test the same activity
        // again.
        while (!(Host.top() instanceof HomeDashboardView)) {
            Host.top().finish();
            Host.settle();
        }
        Activity opened = Host.nfc("https://tag.sampleco.example.io/t?tagID=" + TAG);
        // Exact class match: the tag's shift status decides the screen, INITIAL or END giving
        // POLActivity and START giving POLEndActivity in these tests.
        assertEquals(screen, opened.getClass());
        return opened;
    }

    /** The check-back time the app keeps for the running shift. */
    private static String checkBackDate() {
        // Gives "" when no check-back time is kept, which the end test asserts against.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_POL_CHECK_DATE", "");
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The manager picker's rows, laid out as the dialog shows them. */
    private static RecyclerView rows(AlertDialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // The dialog's list gets no layout pass by itself here, so it is measured and laid out at
        // a fixed 600 by 800; row views exist only after layout, and getChildCount reads them.
        list.measure(0, 0);
        list.layout(0, 0, 600, 800);
        return list;
    }

    /** Fills the start form: every field but the name and the manager. */
    private static void fill(Activity form) {
        type(form, R.id.editText_email, "jo@example.com");
        type(form, R.id.editText_number, "7700900123");
        type(form, R.id.editText_company, "Acme Security");
        type(form, R.id.acT1, "Gatehouse");
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(1, false);
    }

    /** Picks a manager from the searchable list: searched for, ticked, Done. */
    private static void pickManager(Activity form, String search) {
        // The manager button opens the picker, which is then taken as the latest dialog shown.
        form.findViewById(R.id.button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SearchView) dialog.findViewById(R.id.searchView)).setQuery(search, false);
        // Filtering is polled until exactly one row is left, so the following click can only hit
        // the wanted manager, e.g. "sam" leaves Sam Patel.
        assertTrue(Host.waitFor(() -> rows(dialog).getChildCount() == 1, 30000));
        rows(dialog).getChildAt(0).performClick();
        // Ticking a row alone does not pick it; the positive button confirms, and settle lets the
        // form update its button text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** Starts a shift at the tag through the start form; returns the form. */
    private static Activity startShift() {
        Activity form = swipe(POLActivity.class);
        fill(form);
        type(form, R.id.editText_name, "Jo Bloggs");
        pickManager(form, "sam");
        form.findViewById(R.id.start_shift).performClick();
        // "Details saved" is the form's sign that the post went through; waiting for it orders the
        // server checks after it.
        assertTrue(Host.waitFor(() -> Host.texts(form).contains("Details saved"), 30000));
        return form;
    }

    @Test
    public void referenceDataIsSyncedIntoThePolTablesAndKeptCurrent() throws Exception {
        TagDatabase db = db();
        assertEquals("Mill Lane Depot", db.getPolTag(TAG).propertyName);
        assertEquals("Gatehouse", db.getPolTag("S-RV-1004").tagNote);
        assertEquals("INITIAL", db.getShiftStatus(TAG));
        assertTrue("another office's tag", db.isPolTagAbsent("HB-2003"));
        assertEquals("true", db.getPolList().get(0).isSmsEnabled);
        assertEquals("[\"15\",\"30\",\"60\"]", db.getPolList().get(0).minutes);
        assertEquals(List.of("Sam Patel", "Alex Reed"), managers(db));
        assertEquals(List.of("Gatehouse", "Yard office"), locations(db));

        // Office 11's reference data on the fake server is edited in place so that the next sync
        // after relaunch brings the changes.
        JsonObject office = Host.server().data.getAsJsonObject("pol").getAsJsonObject("offices").getAsJsonObject("11");
        JsonObject manager = new JsonObject();
        manager.addProperty("manager_id", 10);
        manager.addProperty("manager_name", "Chris Lee");
        office.getAsJsonArray("manager").add(manager);
        office.getAsJsonArray("location").get(1).getAsJsonObject().addProperty("location_name", "Yard office 2");
        office.addProperty("is_sms_enabled", "false");
        Host.server().data.getAsJsonObject("pol").getAsJsonArray("tags").get(0).getAsJsonObject().addProperty("shift_status", "END");
        for (int i = 1; i <= 60; i++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag_id", "PL-" + i);
            tag.addProperty("office", "11");
            Host.server().data.getAsJsonArray("tags").add(tag);
            // deepCopy keeps the tags array and the pol tags array from holding one shared
            // JsonObject, so a later edit to one leaves the other as it was.
            Host.server().data.getAsJsonObject("pol").getAsJsonArray("tags").add(tag.deepCopy());
        }
        Host.top().onBackPressed();
        Host.settle();
        // Backing out of home and relaunching starts a new sync; the 3 s pass lets it begin.
        Host.launch(null);
        Host.pass(Duration.ofSeconds(3));
        // PL-60 is the last of the 60 added tags, so its presence is the point polled for before
        // the other tables are checked.
        assertTrue(Host.waitFor(() -> !db().isPolTagAbsent("PL-60"), 30000));

        db = db();
        assertEquals(List.of("Sam Patel", "Alex Reed", "Chris Lee"), managers(db));
        assertEquals(List.of("Gatehouse", "Yard office 2"), locations(db));
        assertEquals("false", db.getPolList().get(0).isSmsEnabled);
        assertEquals("END", db.getShiftStatus(TAG));
        assertEquals("INITIAL", db.getShiftStatus("PL-1"));
        // Index 1 is the second details request, the one made after the relaunch, and it must
        // carry the device id.
        assertEquals("a1b2c3d4e5f60718", Host.server().received("/getPOLDetails").get(1).get("deviceid").getAsString());
    }

    private static List<String> managers(TagDatabase db) {
        List<String> names = new ArrayList<>();
        for (ManagerRecord m : db.getPolManagers()) {
            names.add(m.managerName);
        }
        return names;
    }

    private static List<String> locations(TagDatabase db) {
        List<String> names = new ArrayList<>();
        for (LocationRecord l : db.getPolLocations()) {
            names.add(l.locationName);
        }
        return names;
    }

    @Test
    public void startFormIsPostedWithStartAndKeepsTheCheckBackTime() {
        // Taken before the swipe, so it is a lower bound for the posted swipe_time.
        long swipedAt = AppHelper.getEpochSecondsBoxed();
        Activity form = startShift();
        assertTrue(Host.texts(form).contains("RV-1004 , Gatehouse"));
        // The manager button shows the picked name followed by a newline.
        assertEquals("Sam Patel\n", ((TextView) form.findViewById(R.id.button)).getText().toString());

        JsonObject shift = Host.server().received("/savePOLDetails").get(0).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(TAG, shift.get("tag_id").getAsString());
        assertEquals("Mill Lane Depot", shift.get("property_name").getAsString());
        assertEquals("Jo Bloggs", shift.get("name").getAsString());
        assertEquals("jo@example.com", shift.get("email").getAsString());
        // The typed number is posted with a "+" and leading country-code digits, so only the
        // pattern is checked.
        assertTrue(shift.get("phone_number").getAsString().matches("\\+\\d+7700900123"));
        assertEquals("Acme Security", shift.get("company").getAsString());
        assertEquals("Gatehouse", shift.get("location").getAsString());
        // Managers are posted as a JSON array of ids; 7 is the id the fake data gives Sam Patel.
        assertEquals("[7]", shift.get("manager").toString());
        assertEquals("30", shift.get("minutes").getAsString());
        assertEquals("START", shift.get("shift_status").getAsString());
        // The shift starts at this swipe's time.
        assertTrue(shift.get("swipe_time").getAsLong() >= swipedAt);
        JsonObject swipe = Host.server().received("/call").get(0);
        assertEquals("START", swipe.get("shift_status").getAsString());
        assertEquals("https://tag.sampleco.example.io/t?tagID=RV-1004", swipe.get("tag_url").getAsString());

        // A second after saving, the form closes back to home.
        assertEquals(HomeDashboardView.class, Host.pass(Duration.ofSeconds(1)).getClass());
        TagRecord saved = db().getLatestSwipe();
        assertEquals(TagRecord.SyncState.SYNCED, saved.state);
        assertEquals("START", saved.thumbUrl);
        // The saved swipe keeps the shift status in thumbUrl and the swipe kind in extraX.
        assertEquals("TYPE_POL_SWIPE", saved.extraX);
        assertEquals("START", db().getShiftStatus(TAG));
        JsonObject running = Host.server().data.getAsJsonArray("pol_shifts").get(0).getAsJsonObject();
        // The fake server keeps the shift's times in seconds: 30 minutes picked gives check_back −
        // started = 1800.
        assertEquals(30 * 60, running.get("check_back").getAsLong() - running.get("started").getAsLong());
        String checkBack = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Europe/London"))
                .format(Instant.ofEpochSecond(running.get("check_back").getAsLong()));
        // Formatted in Europe/London to the minute; startsWith lets the kept text carry more after
        // the minutes.
        assertTrue(checkBackDate().startsWith(checkBack));
    }

    @Test
    public void startFormWithARequiredFieldEmptyIsNotPosted() {
        Activity form = swipe(POLActivity.class);
        fill(form);
        pickManager(form, "alex");
        form.findViewById(R.id.start_shift).performClick();
        // The name is left empty with a manager picked: the name field shows the error.
        assertEquals("Please enter your name", ((TextView) form.findViewById(R.id.editText_name)).getError().toString());

        Activity again = swipe(POLActivity.class);
        fill(again);
        type(again, R.id.editText_name, "Jo Bloggs");
        again.findViewById(R.id.start_shift).performClick();
        // Now the name is set and no manager is picked: a toast names the missing manager.
        assertEquals("Please select a manager", ShadowToast.getTextOfLatestToast());

        Host.pass(Duration.ofSeconds(2));
        // After 2 s the second form is still on top, and neither request was sent.
        assertEquals(again, Host.top());
        assertTrue(Host.server().received("/savePOLDetails").isEmpty());
        assertTrue(Host.server().received("/call").isEmpty());
    }

    @Test
    public void endScreenShowsTheShiftAndEndingPostsItAndSyncsAgain() throws Exception {
        startShift();
        // drain and the pass let the start's queued work finish, so the check-back time is kept
        // before the end screen reads it.
        Host.drain();
        Host.pass(Duration.ofSeconds(1));
        String checkBack = checkBackDate();
        assertFalse(checkBack.isEmpty());

        Activity end = swipe(POLEndActivity.class);
        List<String> texts = Host.texts(end);
        assertTrue(texts.toString(), texts.contains("RV-1004 , Gatehouse"));
        // The label has two spaces before the time, and the time must be the one kept at start.
        assertTrue(texts.toString(), texts.contains("Check back in by:  " + checkBack));
        end.findViewById(R.id.end_shift).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(end).contains("Details saved"), 30000));

        JsonObject ended = Host.server().received("/endPOLShift").get(0);
        assertEquals(TAG, ended.get("tag_id").getAsString());
        assertEquals("Mill Lane Depot", ended.get("property_name").getAsString());
        assertEquals("END", ended.get("shift_status").getAsString());
        // /call index 0 is the start swipe and index 1 the end swipe.
        assertEquals("END", Host.server().received("/call").get(1).get("shift_status").getAsString());
        assertEquals("END", db().getShiftStatus(TAG));
        assertEquals(HomeDashboardView.class, Host.pass(Duration.ofSeconds(1)).getClass());
        // The end swipe is saved with END as its status.
        assertEquals("END", db().getLatestSwipe().thumbUrl);
    }
}
