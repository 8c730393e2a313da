package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import app.survey.model2.PopSchedule;
import app.survey.model2.TagRecord;
import com.google.gson.JsonObject;
import database.TagDatabase;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.PopPropertyList;
import io.mytag.mytagio.activity.PopScheduleActivitynew;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.others.EndMissedPatrolDialog;
import io.mytag.mytagio.others.EndPatrolDialog;
import io.mytag.mytagio.others.PatrolCommentDialog;
import io.mytag.mytagio.others.PatrolProgressDialog;
import io.mytag.mytagio.others.StartPatrolDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Patrols on the Riverside Tower points (start RV-1001, RV-1002, stop RV-1003), swiped on the POP
 * schedule screen. Each swipe's result goes back to home (issue 4), which records and posts it; the
 * POP download (also home's) stores the points; here they are also updated with the app's
 * TagDatabase.savePopSchedule to carry the property's running patrol, as the download brings it
 * from home's swipes (their patrol_id); one synced swipe stands for those home records.
 */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest {
    static final String URL = "https://tag.sampleco.example.io/t?tagID=";

    Activity home;

    @Before
    public void signIn() throws Exception {
        home = Host.signIn("246810");
        home.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE).edit().putString("GUARD_NAME", "Sam Guard").commit();
        // Home's start-up download stores the points.
        assertTrue(Host.waitFor(() -> column("SELECT tagId FROM pop_full_schedule").size() == 5, 30000));
        TagRecord swipe = new TagRecord("RV-1001", "S-RV-1001", 0, 0, URL + "RV-1001", String.valueOf(System.currentTimeMillis() / 1000),
                "", "Main entrance", "Riverside Tower", "");
        swipe.state = TagRecord.SyncState.SYNCED;
        new TagDatabase(home).saveSwipe(true, swipe);
    }

    void download(boolean insert, String patrolId) {
        TagDatabase db = new TagDatabase(home);
        point(db, insert, "RV-1001", "Main entrance", "starttag", patrolId);
        point(db, insert, "RV-1002", "Loading bay", "", patrolId);
        point(db, insert, "RV-1003", "Plant room", "stoptag", patrolId);
    }

    static void point(TagDatabase db, boolean insert, String id, String note, String type, String patrolId) {
        db.savePopSchedule(insert, new PopSchedule(0, id, "S-" + id, note, "Riverside Tower", "", note, "ACTIVE",
                URL + id, type, "PATROL", patrolId, "501", ""), false);
    }

    /** Home → Patrol tile → Riverside Tower, then the tag swiped there; returns the top screen. */
    Activity swipe(String tagId) {
        assertTrue(Host.waitFor(() -> Host.top() instanceof HomeDashboardView, 30000));
        download(false, patrolId());
        ScheduleTest.click(Host.top().getWindow().getDecorView(), home.getString(R.string.pop_heading_patrol));
        assertTrue(Host.waitFor(() -> Host.top() instanceof PopPropertyList, 30000));
        ScheduleTest.click(Host.top().getWindow().getDecorView(), "Riverside Tower");
        Activity schedule = Host.settle();
        assertTrue(schedule instanceof PopScheduleActivitynew);
        assertSame(schedule, shadowOf(NfcAdapter.getDefaultAdapter(schedule)).getEnabledActivity());
        return Host.nfc(URL + tagId);
    }

    /** The patrol id that the start tag's swipe holds on the device ("" before the first patrol). */
    String patrolId() {
        List<String> ids = column("SELECT patrolId FROM patrol_swipe WHERE tagId='RV-1001'");
        return ids.isEmpty() ? "" : ids.get(0);
    }

    List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        Cursor cursor = new TagDatabase(home).database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /** Starts a patrol at the start tag; returns its id. */
    String start() {
        Activity dialog = swipe("RV-1001");
        assertTrue(dialog instanceof StartPatrolDialog);
        assertTrue(Host.texts(dialog).contains(home.getString(R.string.start_text)));
        dialog.findViewById(R.id.button_save).performClick();
        assertTrue(Host.settle() instanceof HomeDashboardView);
        return patrolId();
    }

    Activity endWithReason(String reason) {
        Activity comment = Host.top();
        assertTrue(comment instanceof PatrolCommentDialog);
        ((TextView) comment.findViewById(R.id.edittext_patrolCommentNote)).setText(reason);
        comment.findViewById(R.id.button_save).performClick();
        return comment;
    }

    @Test
    public void patrolStartsAtStartTagRecordsPointsAndEndsAtStopTag() throws Exception {
        String patrol = start();
        assertEquals(List.of("true"), column("SELECT isSwipe FROM patrol_swipe WHERE tagId='RV-1001'"));
        assertTrue(swipe("RV-1002") instanceof HomeDashboardView);
        assertEquals(List.of(patrol), column("SELECT patrolId FROM patrol_swipe WHERE tagId='RV-1002' AND isSwipe='true'"));
        Activity end = swipe("RV-1003");
        assertTrue(end instanceof EndPatrolDialog);
        Host.pass(Duration.ofSeconds(3));
        assertTrue(Host.waitFor(() -> Host.top() instanceof HomeDashboardView, 30000));
        JsonObject saved = Host.server().received("/savePatrolDetails").get(0);
        assertEquals(patrol, saved.get("patrol_id").getAsString());
        assertEquals("501", saved.get("property_id").getAsString());
        assertTrue(saved.get("swiped_points").getAsString().contains("RV-1002"));
        assertEquals("[]", saved.get("missed_points").getAsString());

        // Offline, a patrol with a missed point: the reason is asked and the patrol waits for the queue.
        Host.setOnline(false);
        // Offline, the POP list cannot be downloaded again.
        Host.server().failing.add("/popPoints");
        String second = start();
        Activity missed = swipe("RV-1003");
        assertTrue(missed instanceof EndMissedPatrolDialog);
        assertTrue(Host.texts(missed).toString().contains("missed  1 tag(s)"));
        missed.findViewById(R.id.button_save).performClick();
        Host.settle();
        endWithReason("Loading bay locked");
        assertTrue(Host.waitFor(() -> Host.top() instanceof HomeDashboardView, 30000));
        assertEquals(1, Host.server().received("/savePatrolDetails").size());
        assertEquals(List.of(second + " Loading bay locked NONE [{\"mytagid\":\"RV-1002\",\"tagnotes\":\"Loading bay\"}]"),
                column("SELECT patrol_id || ' ' || comment || ' ' || status || ' ' || missed_points FROM save_patrol"));
        assertEquals(List.of("You have 1 missed points.\nReason: Loading bay locked"), column("SELECT note FROM incidents"));
    }

    @Test
    public void endingWithMissedPointsAndNoReason() throws Exception {
        String patrol = start();
        Activity missed = swipe("RV-1003");
        missed.findViewById(R.id.button_save).performClick();
        Host.settle();
        // No reason: the comment is cancelled, the end question stays.
        Host.top().findViewById(R.id.button_cancel).performClick();
        assertSame(missed, Host.settle());
        assertTrue(Host.server().received("/savePatrolDetails").isEmpty());
        // Saved with the reason left empty: the patrol still ends, with its missed point.
        missed.findViewById(R.id.button_save).performClick();
        Host.settle();
        endWithReason("");
        assertTrue(Host.waitFor(() -> Host.top() instanceof HomeDashboardView, 30000));
        JsonObject saved = Host.server().received("/savePatrolDetails").get(0);
        assertEquals(patrol, saved.get("patrol_id").getAsString());
        assertEquals("", saved.get("comments").getAsString());
        assertTrue(saved.get("missed_points").getAsString().contains("RV-1002"));
        // Home records the patrol's swipes through /call too; the incident is the one with a log.
        assertTrue(Host.waitFor(() -> Host.server().received("/call").stream().anyMatch(c -> c.has("incident_log")), 30000));
        assertEquals("You have 1 missed points.\nReason: ", Host.server().received("/call").stream()
                .filter(c -> c.has("incident_log")).findFirst().get().get("incident_log").getAsString());
    }

    @Test
    public void swipingTheStartTagOfARunningPatrolAbandonsItAndStartsAnother() throws Exception {
        String first = start();
        Activity progress = swipe("RV-1001");
        assertTrue(progress instanceof PatrolProgressDialog);
        assertTrue(Host.texts(progress).contains(home.getString(R.string.patrol_progress_head)));
        progress.findViewById(R.id.button_save).performClick();
        Host.settle();
        endWithReason("Called away");
        assertTrue(Host.waitFor(() -> Host.top() instanceof StartPatrolDialog, 30000));
        JsonObject saved = Host.server().received("/savePatrolDetails").get(0);
        assertEquals(first, saved.get("patrol_id").getAsString());
        assertEquals("end", saved.get("patrol_status").getAsString());
        assertEquals("Called away", saved.get("comments").getAsString());
        Host.top().findViewById(R.id.button_save).performClick();
        assertTrue(Host.settle() instanceof HomeDashboardView);
        assertNotEquals(first, patrolId());
        assertEquals(List.of("true"), column("SELECT isSwipe FROM patrol_swipe WHERE tagId='RV-1001'"));
    }
}
