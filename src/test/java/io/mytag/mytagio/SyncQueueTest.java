/*
 * Drives the app through Robolectric, starting from a signed-in home screen with offline mode on.
 * Each test keeps records of one or more kinds (swipes, incidents, survey, audit and sign-off
 * answers, patrols), runs the Sync dialog, and then checks three things: the bodies ApiServer
 * received, what it stored in server.data, and how the local rows changed. The user-step helpers
 * act through real views, while records that would need a camera or a survey screen are written
 * straight through TagDatabase. syncNow turns offline mode off itself, so a test must still be
 * offline when it calls it, which setUp arranges.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.api.PrefsStore;
import app.audit.ui.OfflineDialog;
import app.media.AppHelper;
import app.pot.model.PotSyncTask;
import app.survey.model2.AuditAnswer;
import app.survey.model2.Incident;
import app.survey.model2.MediaSyncRecord;
import app.survey.model2.PatrolDetail;
import database.DatabaseHelper;
import database.TagDatabase;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.dev.R;
import stubs.ApiServer;

/**
 * Offline mode and "sync now": records kept while offline wait on the device, and the upload
 * queue (SyncQueue, started from home's dialogs) sends each kind to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncQueueTest {
    /** Main entrance, Riverside Tower (office 11, the signed-in device's office). */
    static final String GATE = "https://tag.sampleco.example.io/t?tagID=RV-1001";
    /** Plant room, Riverside Tower: a POT task with a survey. */
    static final String PLANT = "https://tag.sampleco.example.io/t?tagID=RV-1003";
    /** Quay gate: a tag of office 12, which the server refuses for this device. */
    static final String QUAY = "https://tag.sampleco.example.io/t?tagID=HB-2001";

    /**
     * The home activity the helpers act on; reopenHome replaces it with the new instance, so later
     * tile and count calls use the reopened screen.
     */
    HomeDashboardView home;
    /**
     * Keeps each request body by route (received) and the stored records (data); the tests compare
     * both with the local rows.
     */
    ApiServer server;

    @Before
    public void signInThenTurnOfflineModeOn() throws Exception {
        // Accounts.register answers "Invalid code" unless the seeded devices hold this code, so
        // every test depends on that seed.
        home = (HomeDashboardView) Host.signIn("123456");
        server = Host.server();
        // The start-up syncs (with nothing to upload) finish and their messages go.
        Host.pass(Duration.ofSeconds(5));
        // Every test starts here, so swipes and incidents are kept locally; offlineMode asserts
        // the switch was off before turning it on.
        offlineMode(true);
    }

    @Test
    public void stayingOfflineKeepsTheRecordsAndHomeAsksAgainUntilSynced() {
        swipe(GATE);
        reportIncident("Door forced open");
        // A swipe and an incident are now kept, yet nothing has reached /call while offline mode
        // is on.
        assertEquals(0, server.received("/call").size());
        // The lists that need the server are not loaded.
        tile("Quality audit").performClick();
        // Opening the audit tile while offline shows the offline notice instead of a list.
        assertTrue(Host.waitFor(() -> Host.texts(home).contains("Offline mode is on"), 30000));
        offlineMode(false);
        // Online with records waiting: the new one waits behind them and is counted.
        reportIncident("Window cracked");
        // One swipe and two incidents are waiting, 1 + 2 = 3 rows at status 1, including the
        // incident added after offline mode was turned off.
        assertEquals(3, count("SELECT * FROM swipes WHERE status=1") + count("SELECT * FROM incidents WHERE status=1"));
        // The swipe number in PrefsStore reads "1" here; it must read "2" after the user chooses
        // to stay offline and "0" once everything is synced.
        assertEquals("1", PrefsStore.getSwipeNumber(home));

        // Relaunching while online with rows waiting is what brings up home's offline dialog.
        Dialog offline = reopenHome();
        assertTrue(Host.collect(offline.getWindow().getDecorView()).contains("You are offline. Sync now or stay offline?"));
        // Cancel keeps the records: the dialog closes, no post is made, and both incidents stay at
        // status 1.
        offline.findViewById(R.id.button_cancel).performClick();
        Host.settle();
        assertFalse(offline.isShowing());
        assertEquals("2", PrefsStore.getSwipeNumber(home));
        assertEquals(0, server.received("/call").size());
        assertEquals(2, count("SELECT * FROM incidents WHERE status=1"));

        offline = reopenHome();
        // Save starts the sync; the wait passes only once both incidents and the swipe reach
        // status 3.
        offline.findViewById(R.id.button_save).performClick();
        assertTrue(Host.waitFor(() -> count("SELECT * FROM incidents WHERE status=3") == 2
                && count("SELECT * FROM swipes WHERE status=3") == 1, 30000));
        assertEquals("0", PrefsStore.getSwipeNumber(home));
        // Three posts to /call: one for the swipe and one for each incident.
        assertEquals(3, server.received("/call").size());
    }

    @Test
    public void swipeIsSentToCallAndMarkedSynced() {
        swipe(GATE);
        syncNow("Synced");
        // only fails unless exactly one body reached /call, so a repeated upload of the swipe
        // would fail here too.
        JsonObject sent = only("/call");
        assertEquals(GATE, sent.get("tag_url").getAsString());
        assertEquals("SWIPE", sent.get("swipe_type").getAsString());
        // The synced row must carry the gate tag's note and property name as well as status 3.
        assertEquals(1, count("SELECT * FROM swipes WHERE status=3 AND tag_note='Main entrance' AND propertyname='Riverside Tower'"));
        // The server's stored swipe carries RV-1001, the tagID in GATE's URL.
        assertEquals("RV-1001", server.data.getAsJsonArray("swipes").get(0).getAsJsonObject().get("tag_id").getAsString());
    }

    @Test
    public void sentSwipeIsWrittenToAJsonSwipeLogFile() throws Exception {
        swipe(GATE);
        syncNow("Synced");
        // Each sent swipe leaves one json_logs row of type SWIPE at status 0, whose filename names
        // the written log file.
        List<String> files = column("SELECT filename FROM json_logs WHERE type='SWIPE' AND status=0");
        assertEquals(1, files.size());
        JsonObject logged = JsonParser.parseString(Files.readString(new File(files.get(0)).toPath())).getAsJsonObject();
        JsonObject sent = only("/call");
        // The log file must hold the same tag_url and timestamp as the posted body.
        assertEquals(sent.get("tag_url"), logged.get("tag_url"));
        assertEquals(sent.get("timestamp"), logged.get("timestamp"));
    }

    @Test
    public void incidentWithoutMediaIsSentToCall() {
        swipe(GATE);
        reportIncident("Door forced open");
        // The note is kept at status 1 against the latest swipe until the sync runs.
        assertEquals(1, count("SELECT * FROM incidents WHERE status=1 AND note='Door forced open'"));
        syncNow("Synced");
        // The swipe's post comes first and the incident's second, so index 1 is the incident body.
        assertEquals(2, server.received("/call").size());
        JsonObject sent = server.received("/call").get(1);
        assertEquals("Door forced open", sent.get("incident_log").getAsString());
        assertEquals(GATE, sent.get("tag_url").getAsString());
        assertEquals(1, count("SELECT * FROM incidents WHERE status=3 AND tag_note='Main entrance'"));
        assertEquals(1, server.data.getAsJsonArray("incidents").size());
    }

    @Test
    public void incidentPhotoGoesToS3FirstAndItsPathWithTheIncident() throws Exception {
        // What the incident screen stores offline for a photo incident (the camera is not needed
        // to check the queue).
        File photo = file("door.jpg", "photo of the door");
        // The photo path goes in the photo slot, with an empty video path and the PHOTO_AND_DESC
        // type, so the sync must upload the file before posting the incident.
        Incident incident = new Incident("RV-1001", "Main entrance", 0, 0, GATE, AppHelper.getEpochSecondsText(),
                "Broken lock", photo.getPath(), "", Incident.AttachmentType.PHOTO_AND_DESC, Incident.IncidentStatus.SWIPED,
                Incident.IncidentCategory.NORMAL_INCIDENT, 0, 0, "Main entrance", "", "Riverside Tower");
        // saveIncidentForSwipe must report true; the record is stored with null in place of a
        // swipe object.
        assertTrue(new TagDatabase(home).saveIncidentForSwipe(null, incident));
        syncNow("Synced");

        // The file's bytes land in the upload store under uploadedimages, keeping their own file
        // name.
        assertArrayEquals("photo of the door".getBytes(StandardCharsets.UTF_8),
                server.object("/sample-uploads-store/uploadedimages/door.jpg"));
        // The row's photo_server_path is the value posted as image, and fetching that address
        // gives back the photo's bytes.
        String path = column("SELECT photo_server_path FROM incidents WHERE status=3").get(0);
        assertEquals(path, only("/call").get("image").getAsString());
        assertArrayEquals("photo of the door".getBytes(StandardCharsets.UTF_8), fetch(path));
        // The local photo file is removed once the incident is sent.
        assertFalse(photo.exists());
    }

    @Test
    public void incidentVideoGoesToS3AndIsDeletedOnceSent() throws Exception {
        File video = file("door.mp4", "video of the door");
        // For VIDEO_ONLY the photo path is empty and the video path is set.
        Incident incident = new Incident("RV-1001", "Main entrance", 0, 0, GATE, AppHelper.getEpochSecondsText(),
                "", "", video.getPath(), Incident.AttachmentType.VIDEO_ONLY, Incident.IncidentStatus.SWIPED,
                Incident.IncidentCategory.NORMAL_INCIDENT, 0, 0, "Main entrance", "", "Riverside Tower");
        assertTrue(new TagDatabase(home).saveIncidentForSwipe(null, incident));
        syncNow("Synced");

        assertArrayEquals("video of the door".getBytes(StandardCharsets.UTF_8),
                server.object("/sample-uploads-store/uploadedimages/door.mp4"));
        assertEquals(1, count("SELECT * FROM incidents WHERE status=3"));
        // As with photos, the local video file is gone once the incident is sent.
        assertFalse(video.exists());
    }

    @Test
    public void surveyAnswerMediaThenAnswersAreSent() throws Exception {
        File photo = file("answer.jpg", "photo for question 1011");
        // SyncStatus.NONE with a media list that names the photo, so the sync must upload that
        // photo as well as post the answers.
        new TagDatabase(home).saveSurveyAnswer(true, new MediaSyncRecord("RV-1001", "S-RV-1001", "101",
                "[{\"id\":1011,\"value\":\"yes\",\"comment\":\"\",\"fieldType\":\"radio\"}]",
                "[{\"path\":\"" + photo.getPath() + "\"}]", MediaSyncRecord.SyncStatus.NONE,
                MediaSyncRecord.CompletionStatus.COMPLETED, AppHelper.getEpochSecondsBoxed(), AppHelper.getEpochSecondsBoxed(),
                "Main entrance"), false);
        syncNow("Synced");

        // The photo sits in the upload store under its own file name.
        assertArrayEquals("photo for question 1011".getBytes(StandardCharsets.UTF_8),
                server.object("/sample-uploads-store/uploadedimages/answer.jpg"));
        // Exactly one /saveSurveyAnswers post, carrying question set 101 and the answer "yes".
        JsonObject sent = only("/saveSurveyAnswers");
        assertEquals("101", sent.get("question_set_id").getAsString());
        assertEquals("yes", sent.getAsJsonArray("survey_response").get(0).getAsJsonObject().get("value").getAsString());
        // After the post the row's sync_status must read 1.
        assertEquals(1, count("SELECT * FROM survey_answers WHERE sync_status=1"));
        assertEquals(1, server.data.getAsJsonArray("survey_answers").size());
    }

    @Test
    public void auditAnswerIsSent() {
        // An audit answer with an empty media list, so only the answer post is expected.
        new TagDatabase(home).saveAuditAnswer(true, new AuditAnswer("RV-1001", "S-RV-1001", "201",
                "[{\"id\":2011,\"value\":\"yes\"}]", "[]", AuditAnswer.AuditSyncState.NONE,
                AuditAnswer.CompletionStatus.COMPLETED, AppHelper.getEpochSecondsBoxed(), AppHelper.getEpochSecondsBoxed(),
                "Main entrance"), false);
        syncNow("Synced");

        JsonObject sent = only("/saveAuditAnswers");
        assertEquals("201", sent.get("question_set_id").getAsString());
        assertEquals("RV-1001", sent.get("tag_id").getAsString());
        assertEquals(1, count("SELECT * FROM audit_answers WHERE sync_status=1"));
        assertEquals(1, server.data.getAsJsonArray("audit_answers").size());
    }

    @Test
    public void answersLeftWithTheirMediaUploadedAreSentOnTheNextSync() {
        // A failed answer post leaves the record MEDIA_UPLOADED: its media is on the server, its
        // answers are not.
        new TagDatabase(home).saveSurveyAnswer(true, new MediaSyncRecord("RV-1001", "S-RV-1001", "101",
                "[{\"id\":1011,\"value\":\"yes\",\"comment\":\"\",\"fieldType\":\"radio\"}]", "[]",
                MediaSyncRecord.SyncStatus.MEDIA_UPLOADED, MediaSyncRecord.CompletionStatus.COMPLETED,
                AppHelper.getEpochSecondsBoxed(), AppHelper.getEpochSecondsBoxed(), "Main entrance"), false);
        // Both records are already MEDIA_UPLOADED with empty media lists, and the sync must still
        // post their answers.
        new TagDatabase(home).saveAuditAnswer(true, new AuditAnswer("RV-1001", "S-RV-1001", "201",
                "[{\"id\":2011,\"value\":\"yes\"}]", "[]", AuditAnswer.AuditSyncState.MEDIA_UPLOADED,
                AuditAnswer.CompletionStatus.COMPLETED, AppHelper.getEpochSecondsBoxed(), AppHelper.getEpochSecondsBoxed(),
                "Main entrance"), false);
        syncNow("Synced");

        // Each answer route gets exactly one post, so a record left at MEDIA_UPLOADED is sent
        // once.
        assertEquals("101", only("/saveSurveyAnswers").get("question_set_id").getAsString());
        assertEquals("201", only("/saveAuditAnswers").get("question_set_id").getAsString());
        assertEquals(1, server.data.getAsJsonArray("survey_answers").size());
        assertEquals(1, server.data.getAsJsonArray("audit_answers").size());
    }

    @Test
    public void potSignOffsWithAndWithoutADocumentAreSent() throws Exception {
        File doc = file("signoff.pdf", "signed sheet");
        // A plant-room sign-off with a document file, then a gate sign-off with none, each stored
        // as a completed task by signOff.
        signOff(PLANT, "102", "Documents Optional", "All checked", doc.getPath());
        signOff(GATE, "101", "No Documents Required", "Lamp replaced", "");
        syncNow("Synced");

        List<JsonObject> sent = server.received("/signOffSurveySubmission");
        // Bodies arrive in the order the sign-offs were kept, so index 0 carries the document.
        assertEquals(2, sent.size());
        String docPath = sent.get(0).get("sign_off_doc").getAsString();
        // The first sign_off_doc is the address the document was uploaded to; fetching it returns
        // the file's bytes.
        assertArrayEquals("signed sheet".getBytes(StandardCharsets.UTF_8), fetch(docPath));
        // A sign-off without a document posts an empty sign_off_doc rather than leaving the field
        // out.
        assertEquals("", sent.get(1).get("sign_off_doc").getAsString());
        assertEquals("Lamp replaced", sent.get(1).get("sign_off_comment").getAsString());
        assertEquals(2, count("SELECT * FROM sign_off_survey_answers WHERE sync_status=1"));
        assertEquals(2, server.data.getAsJsonArray("sign_offs").size());
    }

    @Test
    public void patrolDetailIsSent() {
        // The patrol is kept with status "NONE"; after the sync its save_patrol row reads
        // 'SYNCED', a text status unlike the numeric ones elsewhere.
        new TagDatabase(home).savePatrol(true, new PatrolDetail("P-77", "501", " ",
                "[{\"mytagid\":\"RV-1001\",\"tagnotes\":\"\"}]", "[{\"mytagid\":\"RV-1003\",\"tagnotes\":\"Plant room\"}]",
                "NONE", "", AppHelper.getEpochSecondsText()), false);
        syncNow("Synced");

        JsonObject sent = only("/savePatrolDetails");
        assertEquals("P-77", sent.get("patrol_id").getAsString());
        assertEquals("501", sent.get("property_id").getAsString());
        assertEquals(1, count("SELECT * FROM save_patrol WHERE status='SYNCED'"));
        assertEquals(1, server.data.getAsJsonArray("patrols").size());
    }

    @Test
    public void recordTheServerRefusesIsDroppedAndTheRestStillSent() {
        // QUAY is swiped first, so the good swipe comes after the refused one.
        swipe(QUAY);
        swipe(GATE);
        // A refusal turns home's message to "Sync failed", yet the sync goes on.
        syncNow("Sync failed");

        // Both swipes were posted; the refusal did not stop the second.
        assertEquals(2, server.received("/call").size());
        // The refused swipe is deleted locally rather than kept for another try.
        assertEquals(0, count("SELECT * FROM swipes WHERE tag_id='HB-2001'"));
        assertEquals(1, count("SELECT * FROM swipes WHERE tag_id='RV-1001' AND status=3"));
    }

    // ---- the user's steps ----

    /** Settings from home, its offline mode switch turned on or off, and back on home. */
    void offlineMode(boolean on) {
        // Opens settings from home; Host.settle returns the activity now on top.
        home.findViewById(R.id.dashboard_settings).performClick();
        Activity settings = Host.settle();
        CompoundButton offline = settings.findViewById(R.id.settings_offline_mode);
        // The switch must be in the other state first, so calling with the current state fails the
        // test.
        assertEquals(!on, offline.isChecked());
        offline.performClick();
        settings.onBackPressed();
        // Back must return to the same home instance, not a new one.
        assertEquals(home, Host.settle());
    }

    /** A tag swiped on home (in offline mode it is kept in swipes as SWIPED); back on home from its survey. */
    void swipe(String url) {
        // Host.nfc delivers the tag URL as a scan, which may open screens such as a survey above
        // home.
        Host.nfc(url);
        // At most two Back presses; a deeper stack fails the assertion below.
        for (int i = 0; i < 2 && Host.top() != home; i++) {
            Host.top().onBackPressed();
            Host.settle();
        }
        assertEquals(home, Host.top());
    }

    View tile(String label) {
        // Only the tiles currently laid out in the RecyclerView are searched, each by any text
        // inside it.
        RecyclerView tiles = home.findViewById(R.id.dashboard_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (Host.collect(tiles.getChildAt(i)).contains(label)) {
                return tiles.getChildAt(i);
            }
        }
        // No tile with that label fails the test and names the label.
        throw new AssertionError("no tile " + label);
    }

    /** Home's incident tile, a note for the latest swipe, Upload; back on home. */
    void reportIncident(String note) {
        tile("Report an incident").performClick();
        Activity screen = Host.settle();
        // The incident tile must open the incident screen.
        assertTrue(screen instanceof IncidentReportActivity);
        ((EditText) screen.findViewById(R.id.edittext_incident_note)).setText(note);
        screen.findViewById(R.id.button_upload).performClick();
        // After two seconds have passed, Upload must have returned to home.
        assertEquals(home, Host.pass(Duration.ofSeconds(2)));
    }

    /** A sign-off kept for a POT task, as the POT survey stores it offline. */
    void signOff(String url, String questionSetId, String documents, String comment, String document) {
        // The tag id taken from the URL gives both ids, the second with "S-" in front.
        String tagId = AppHelper.extractTagId(url);
        // Stored as SyncState.NONE and COMPLETED, with the document path as the last argument; an
        // empty path means no document.
        new TagDatabase(home).saveSignOffAnswer(true, new PotSyncTask(tagId, "S-" + tagId, url, documents, questionSetId,
                "[]", "[]", PotSyncTask.SyncState.NONE, PotSyncTask.CompletionState.COMPLETED,
                AppHelper.getEpochSecondsBoxed(), AppHelper.getEpochSecondsBoxed(), "", comment, document), false);
    }

    /** Offline mode off, home's Sync button and the dialog's Sync; waits for home's message. */
    void syncNow(String message) {
        // Offline mode must still be on here, since offlineMode asserts the switch state.
        offlineMode(false);
        home.findViewById(R.id.dashboard_sync).performClick();
        Host.settle();
        // The Sync button's dialog is the latest dialog, and its save button starts the sync.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_save).performClick();
        // The expected message is also the failure text, so a timeout names it.
        assertTrue(message, Host.waitFor(() -> Host.texts(home).contains(message), 30000));
    }

    /** The app opened again from the launcher, online: home comes up with its offline dialog. */
    Dialog reopenHome() {
        // Launching with no intent stands for opening the app from the launcher.
        Host.launch(null);
        Host.pass(Duration.ofSeconds(3));
        // The wait needs a new home instance, not the old one, with the offline dialog showing.
        assertTrue(Host.waitFor(() -> Host.top() instanceof HomeDashboardView && Host.top() != home
                && ShadowDialog.getLatestDialog() instanceof OfflineDialog && ShadowDialog.getLatestDialog().isShowing(), 30000));
        // Later helpers must act on the reopened home.
        home = (HomeDashboardView) Host.top();
        return ShadowDialog.getLatestDialog();
    }

    // ---- reading what was kept and sent ----

    JsonObject only(String route) {
        List<JsonObject> bodies = server.received(route);
        // The route is the assertion message, so a failure names which route got the wrong number
        // of posts.
        assertEquals(route, 1, bodies.size());
        return bodies.get(0);
    }

    int count(String sql) {
        // With SELECT *, getCount is the number of matching rows; the cursor closes when the
        // method returns.
        try (Cursor c = DatabaseHelper.getInstance(home).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance(home).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // Only the first column is read, as a string.
                values.add(c.getString(0));
            }
        }
        return values;
    }

    File file(String name, String content) throws Exception {
        // Media goes in the app's external files directory, where the tests later check that the
        // sync deletes sent files.
        File f = new File(home.getExternalFilesDir(null), name);
        Files.writeString(f.toPath(), content);
        return f;
    }

    static byte[] fetch(String url) throws Exception {
        // Reads whatever address a posted body gave, so uploaded files must be reachable by that
        // URL.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
