package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.PrefsStore;
import app.audit.ui.GuardNameDialog;
import app.survey.model2.TagRecord;
import database.TagDatabase;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.IdInformationActivity;
import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.activity.PocScheduleActivity;
import io.mytag.mytagio.activity.PopPropertyList;
import io.mytag.mytagio.activity.QRReaderActivity;
import io.mytag.mytagio.activity.QualityAuditPropertyActivity;
import io.mytag.mytagio.activity.SettingsViewActivity;
import io.mytag.mytagio.activity.SurveyActivity;
import io.mytag.mytagio.activity.SurveyAuditActivity;
import io.mytag.mytagio.activity.SwipeLogsListActivity;
import io.mytag.mytagio.activity.WebViewActivity;
import io.mytag.mytagio.broadCastService.view.AvailableChannelActivity;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.polModule.POLActivity;
import io.mytag.mytagio.potModule.view.POTPropertyActivity;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * In the tests below, swiping PLAIN opens the tag's web page and swiping SURVEY opens
     * SurveyActivity.
     */
    private static final String PLAIN = "https://tag.sampleco.example.io/t?tagID=RV-1006";
    private static final String SURVEY = "https://tag.sampleco.example.io/t?tagID=RV-1002";

    /**
     * Stays null until signIn runs; every helper below reads it.
     */
    private HomeDashboardView home;

    private void signIn(String code) throws Exception {
        // Host.signIn returns the top activity only after it has become a HomeDashboardView, so
        // this cast holds once the call returns.
        home = (HomeDashboardView) Host.signIn(code);
    }

    /** Waits for the start-up syncs to end; the question-set syncs show their message last. */
    private void startUpDone() {
        // Both keys read "0" until they are stored, so this waits until both question-set syncs
        // have written something. It fails the test if that does not happen within 30 s.
        assertTrue(Host.waitFor(() -> !home.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_QUESTION_STATUS", "0").equals("0")
                && !home.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).getString("INIT_QUALITYQUESTION_TIMESTAMP", "0").equals("0"), 30000));
    }

    private RecyclerView tiles() {
        return home.findViewById(R.id.dashboard_tiles);
    }

    /** The tiles as the user sees them, scrolling down the grid. */
    private List<String> tileLabels() {
        List<String> labels = new ArrayList<>();
        // The grid binds only the rows near the scroll position, so each position is scrolled to
        // and settled before its holder is asked for. Otherwise findViewHolderForAdapterPosition
        // could return null.
        for (int i = 0; i < tiles().getAdapter().getItemCount(); i++) {
            tiles().scrollToPosition(i);
            Host.settle();
            RecyclerView.ViewHolder tile = tiles().findViewHolderForAdapterPosition(i);
            // Every tile must show an icon as well as a label.
            assertNotNull(((ImageView) tile.itemView.findViewById(R.id.itemImage)).getDrawable());
            labels.add(((TextView) tile.itemView.findViewById(R.id.itemText)).getText().toString());
        }
        return labels;
    }

    /**
     * Returns whatever is on top after up to 30 s. If the tap opens nothing, that is home itself,
     * and the caller's class check then fails.
     */
    private Activity tapTile(int position) {
        tiles().scrollToPosition(position);
        Host.settle();
        tiles().findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.waitFor(() -> Host.top() != home, 30000);
        return Host.top();
    }

    private void backHome() {
        // Each settle closes the finished screen and resumes the one below it, so this finishes
        // one screen per round until home is on top again.
        while (Host.top() != home) {
            Host.top().finish();
            Host.settle();
        }
    }

    private GuardNameDialog guardDialog() {
        // The dialog is looked up afresh on every call, so a dialog that has since been dismissed
        // is never returned; with none showing the result is null.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof GuardNameDialog && dialog.isShowing()) {
                return (GuardNameDialog) dialog;
            }
        }
        return null;
    }

    private void enterGuardName(String name) {
        guardDialog().nameInput.setText(name);
        guardDialog().saveButton.performClick();
        // Settling runs the save click's effects, which include any activity the dialog starts.
        Host.settle();
    }

    private List<TagRecord> swipes() {
        // Ordered by swipe_id, so get(0) is the first swipe recorded.
        return new TagDatabase(home).querySwipes("SELECT * FROM swipes ORDER BY swipe_id", null, true);
    }

    private int rows(String table) {
        // The table name is joined into the SQL as it stands; the tests pass only fixed table
        // names. The cursor is closed by the try block.
        try (Cursor c = new TagDatabase(home).dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT(*) always yields exactly one row, so moving to the first row always succeeds.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Whether the message shows, letting the messages shown before it go by. */
    private boolean shows(String text) {
        // Checks before each step and runs at most 20 steps of 500 ms of main-thread time, so it
        // allows up to 10 s. The last check decides the result.
        for (int i = 0; i < 20 && !Host.texts(home).contains(text); i++) {
            Host.pass(Duration.ofMillis(500));
        }
        return Host.texts(home).contains(text);
    }

    private List<JsonObject> calls() {
        return Host.server().received("/call");
    }

    @Test
    public void eachEnabledServiceHasATileThatOpensItsScreen() throws Exception {
        signIn("123456");
        // Eight tiles for this account. The first seven open the screens listed below in the same
        // order; the eighth places a call.
        assertEquals(Arrays.asList("Scan a QR code", "Report an incident", "Swipe logs", "Schedule", "Patrol",
                "Quality audit", "POT", "SOS call number"), tileLabels());
        List<Class<?>> screens = Arrays.asList(QRReaderActivity.class, IncidentReportActivity.class, SwipeLogsListActivity.class,
                PocScheduleActivity.class, PopPropertyList.class, QualityAuditPropertyActivity.class, POTPropertyActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            assertEquals(screens.get(i), tapTile(i).getClass());
            backHome();
        }
        tiles().scrollToPosition(7);
        Host.settle();
        tiles().findViewHolderForAdapterPosition(7).itemView.performClick();
        // The call intent is read with peek before the next settle, because settle takes it off
        // the started list and files it under Host.outside.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        Host.settle();
        // The settings and broadcast buttons sit outside the tile grid.
        home.findViewById(R.id.dashboard_settings).performClick();
        assertEquals(SettingsViewActivity.class, Host.settle().getClass());
        backHome();
        home.findViewById(R.id.dashboard_broadcast).performClick();
        assertEquals(AvailableChannelActivity.class, Host.settle().getClass());
    }

    @Test
    public void serviceThatIsOffHasNoTile() throws Exception {
        signIn("654321");
        // The second account gets only the first four of the eight tiles.
        assertEquals(Arrays.asList("Scan a QR code", "Report an incident", "Swipe logs", "Schedule"), tileLabels());
    }

    @Test
    public void startUpSyncStoresTheSchedulesAuditsQuestionSetsAndTasks() throws Exception {
        signIn("123456");
        assertTrue(Host.waitFor(() -> rows("quality_audits") == 5 && rows("pop_full_schedule") == 3
                && rows("poc_full_schedule_new") == 2 && rows("pot_table") == 4
                && rows("survey_questions") > 0 && rows("associated_tags") > 0 && rows("audit_questions") > 0 && rows("audit_tags") > 0, 30000));
        assertEquals("Boiler 1", new TagDatabase(home).getPocSchedule().get(1).assetName);
        assertEquals("stoptag", new TagDatabase(home).queryPopSchedules(
                "SELECT * FROM pop_full_schedule WHERE tagId=?", new String[]{"RV-1003"}, true).get(0).tagType);
        assertEquals(1, new TagDatabase(home).getAuditSource("RV-1005"));
        // Loading again (the Schedule tile) updates the stored rows instead of adding to them.
        assertEquals(PocScheduleActivity.class, tapTile(3).getClass());
        // Opening Schedule fetches the schedule again, yet the table still holds 2 rows.
        assertEquals(2, rows("poc_full_schedule_new"));
    }

    @Test
    public void swipedTagIsRecordedPostedAndItsPageOpens() throws Exception {
        signIn("123456");
        // The name is entered first because each swipe post carries it as guardName.
        enterGuardName("Jo Smith");
        // The settled top may still be home, because the page opens after the post returns, so the
        // top is read again after waiting.
        Activity page = Host.nfc(PLAIN);
        assertTrue(Host.waitFor(() -> Host.top() instanceof WebViewActivity, 30000));
        page = Host.top();
        assertTrue(page.getIntent().getStringExtra("webViewUrl").endsWith("/tag/RV-1006"));
        assertEquals(PLAIN, calls().get(0).get("tag_url").getAsString());
        assertEquals("Jo Smith", calls().get(0).get("guardName").getAsString());
        TagRecord swipe = swipes().get(0);
        assertEquals(TagRecord.SyncState.SYNCED, swipe.state);
        assertEquals("Car park", swipe.questionSet);
        assertEquals("SWIPE", swipe.note);
    }

    @Test
    public void eachKindOfTagOpensItsScreen() throws Exception {
        signIn("123456");
        enterGuardName("Jo Smith");
        // A scanned tag link with a survey: posted, then the survey opens.
        tapTile(0);
        Host.scanQr(SURVEY);
        assertTrue(Host.waitFor(() -> Host.top() instanceof SurveyActivity, 30000));
        assertEquals("RV-1002", Host.top().getIntent().getStringExtra("tagId"));
        // The survey swipe is recorded with note "SURVEY_SWIPE", whereas a plain swipe gets
        // "SWIPE".
        assertEquals("SURVEY_SWIPE", swipes().get(0).note);
        backHome();
        // A tag with a quality audit opens the audit.
        Host.nfc("https://tag.sampleco.example.io/t?tagID=RV-1005");
        assertTrue(Host.waitFor(() -> Host.top() instanceof SurveyAuditActivity, 30000));
        backHome();
        // A POL tag opens the shift screen, which records its own swipe.
        assertTrue(Host.waitFor(() -> rows("pol_tags") > 0, 30000));
        Host.nfc("https://tag.sampleco.example.io/t?tagID=RV-1004");
        assertEquals(POLActivity.class, Host.top().getClass());
        // By this point, after three tag swipes, the server holds exactly two posts.
        assertEquals(2, calls().size());
        backHome();
        // A scanned code that is no tag link is checked as an ID.
        tapTile(0);
        // This text is not a tag link, so it is handed to IdInformationActivity as
        // "encryptedString".
        Host.scanQr("QR-7F3A91");
        assertEquals(IdInformationActivity.class, Host.top().getClass());
        assertEquals("QR-7F3A91", Host.top().getIntent().getStringExtra("encryptedString"));
    }

    @Test
    public void swipeOfALinkNotAllowedIsRefused() throws Exception {
        signIn("123456");
        // The start-up syncs end first, so their messages have already shown before the refused
        // swipe's message.
        startUpDone();
        // The host differs from the tag links', while the tag ID is the same one PLAIN uses.
        Host.nfc("https://evil.example.io/t?tagID=RV-1006");
        assertSame(home, Host.top());
        assertTrue(shows("Invalid tag"));
        // A refused link is neither posted nor stored.
        assertTrue(calls().isEmpty());
        assertTrue(swipes().isEmpty());
    }

    @Test
    public void swipeOfflineWaitsInTheUploadQueue() throws Exception {
        signIn("123456");
        startUpDone();
        // Offline means there is no active network at all.
        Host.setOnline(false);
        Host.nfc(PLAIN);
        assertTrue(shows("Tag swiped"));
        assertTrue(calls().isEmpty());
        assertEquals(TagRecord.SyncState.SWIPED, swipes().get(0).state);
        // The swipe is stored as SWIPED and stays in the unsynced list until it is uploaded.
        assertEquals(1, new TagDatabase(home).getUnsyncedRecords(true).size());
    }

    @Test
    public void guardNameIsAskedCheckedAndStored() throws Exception {
        signIn("123456");
        GuardNameDialog dialog = guardDialog();
        // Two spaces count as empty, "J" is too short, and "Jo.Smith" is refused for its dot. The
        // dialog stays open after each.
        enterGuardName("  ");
        assertEquals("Please enter your name", dialog.nameInput.getError().toString());
        enterGuardName("J");
        assertEquals("The name must have at least two characters", dialog.nameInput.getError().toString());
        enterGuardName("Jo.Smith");
        assertEquals("The name must not contain symbols", dialog.nameInput.getError().toString());
        enterGuardName("Jo Smith");
        // Only a valid name closes the dialog; it is then kept both in the preferences and in the
        // guard_names table.
        assertTrue(!dialog.isShowing());
        assertEquals("Jo Smith", PrefsStore.getGuardName(home));
        try (Cursor c = new TagDatabase(home).dbHelper.getReadableDatabase().rawQuery("SELECT name FROM guard_names", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Jo Smith", c.getString(0));
        }
        // Home, started again by the dialog, is the same screen (singleTop).
        assertSame(home, Host.top());
    }

    @Test
    public void newerAppVersionShowsTheUpdateBanner() throws Exception {
        signIn("123456");
        // The banner appears only after the version check answers, so its first line is awaited
        // and the other two are then checked at once.
        assertTrue(Host.waitFor(() -> Host.texts(home).contains("Latest version: 22.0.59"), 30000));
        assertTrue(Host.texts(home).contains("A new version of the app is available."));
        assertTrue(Host.texts(home).contains("Current version: 22.0.58"));
    }

    @Test
    public void tagSwipedOnAnotherScreenComesBackToHome() throws Exception {
        signIn("123456");
        enterGuardName("Jo Smith");
        // On the tag's web page (105).
        Host.nfc(PLAIN);
        assertTrue(Host.waitFor(() -> Host.top() instanceof WebViewActivity, 30000));
        // A second swipe while the web page is open is posted as the second call and then opens
        // that tag's survey.
        Host.nfc(SURVEY);
        assertTrue(Host.waitFor(() -> Host.top() instanceof SurveyActivity, 30000));
        assertEquals(SURVEY, calls().get(1).get("tag_url").getAsString());
        backHome();
        // While the QR reader is open (105).
        tapTile(0);
        Host.nfc(PLAIN);
        // With the QR reader open, the swipe is still posted as the third call.
        assertTrue(Host.waitFor(() -> calls().size() == 3, 30000));
        assertEquals(PLAIN, calls().get(2).get("tag_url").getAsString());
    }

    @Test
    public void patrolPointSwipedOnThePopScheduleIsRecordedWithItsPatrol() throws Exception {
        // This account's data gives the patrol schedule five rows.
        signIn("246810");
        enterGuardName("Sam Guard");
        assertTrue(Host.waitFor(() -> rows("pop_full_schedule") == 5, 30000));
        ScheduleTest.click(home.getWindow().getDecorView(), "Patrol");
        assertTrue(Host.waitFor(() -> Host.top() instanceof PopPropertyList, 30000));
        ScheduleTest.click(Host.top().getWindow().getDecorView(), "Riverside Tower");
        Host.settle();
        // The start tag (it also has a survey): the patrol starts and the swipe comes back as 107.
        Activity start = Host.nfc("https://tag.sampleco.example.io/t?tagID=RV-1001");
        start.findViewById(R.id.button_save).performClick();
        // Saving returns straight to home.
        assertSame(home, Host.settle());
        assertTrue(Host.waitFor(() -> !swipes().isEmpty(), 30000));
        String patrol = new TagDatabase(home).getSwipedPatrolIds("RV-1001").get(0);
        // The post carries the same patrol ID that was stored with the start tag's swipe.
        assertEquals(patrol, calls().get(0).get("patrol_id").getAsString());
        assertSame(home, Host.top());
    }

    @Test
    public void lastLocationFixGoesWithTheSwipe() throws Exception {
        signIn("123456");
        // A GPS fix updates HomeDashboardView's static latitude once the main thread settles.
        Host.location(51.5074, -0.1278);
        Host.settle();
        assertEquals(51.5074, HomeDashboardView.latitude, 0.0);
        Host.nfc(PLAIN);
        assertTrue(Host.waitFor(() -> !swipes().isEmpty(), 30000));
        // The post sends the position as "latitude,longitude", and the stored swipe keeps the
        // latitude too.
        assertEquals("51.5074,-0.1278", calls().get(0).get("latlng").getAsString());
        assertEquals(51.5074, swipes().get(0).latitude, 0.0);
    }
}
