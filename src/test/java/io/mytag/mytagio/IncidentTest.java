/*
 * Robolectric tests drive the incident report screen against the test server. Each test signs in
 * through Host, stores swipes straight into TagDatabase with swiped(), and opens
 * IncidentReportActivity from home or by intent. It then types a note and presses upload through
 * report(), and checks what reached /call, the screen text and the rows read back by incidents().
 * The helpers share state only through the app database and Host's server, online flag and capture
 * switch, so a swipe is stored before the screen opens for its header to show the tag. The tests
 * cover online and offline reports, note checks, photo and video capture and upload, refused
 * uploads, and entry from the log, schedule rows and survey questions.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import app.survey.model2.Incident;
import app.survey.model2.TagRecord;
import database.TagDatabase;
import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.activity.MediaActivity;
import io.mytag.mytagio.activity.SwipeLogsListActivity;
import io.mytag.mytagio.activity.VideoActivity;
import io.mytag.mytagio.dev.R;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Issue 6: report an incident with a note, a photo or a video, online or offline, from home, the
 * swipe log, schedule rows and questions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class IncidentTest {
    /**
     * Home screen reached by signing in; tests compare Host's top activity against it to confirm
     * the report screen closed back to home.
     */
    private Activity home;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so each one starts signed in with code 123456 and its own home
        // activity.
        home = Host.signIn("123456");
    }

    /**
     * A tag swiped at home as the dashboard keeps it: the swipes row with the /call reply's tag note,
     * mytagid and property (SYNCED once posted).
     */
    private static void swiped(String tagId, String tagNote, TagRecord.SyncState state, long time) {
        // The tag URL is built from the tag id, so tests can check that exactly this URL ends up
        // as the incident's tag_url and title; the time is passed as a string.
        TagRecord swipe = new TagRecord(tagId, "", 0, 0, "https://tag.sampleco.example.io/t?tagID=" + tagId,
                String.valueOf(time), state, tagNote, tagId, "", "Riverside Tower", "START", "SWIPE", "", "SWIPE");
        // The note holds the swipe kind, which the log's tabs filter on.
        swipe.note = "SWIPE";
        // Written straight into the app database, so the report screen finds the swipe without a
        // real tag read.
        new TagDatabase(RuntimeEnvironment.getApplication()).saveSwipe(true, swipe);
    }

    private static List<Incident> incidents() {
        // Reads every stored incident ordered by incident_id, so get(0) is the first report made
        // in a test and the last index is the newest.
        return new TagDatabase(RuntimeEnvironment.getApplication()).queryIncidents("SELECT * FROM incidents ORDER BY incident_id", null, true);
    }

    private Activity openReport() {
        // Fails unless the screen that settles on top after tapping the home entry is the report
        // activity.
        click(home, "Report an incident");
        Activity report = Host.settle();
        assertTrue(report instanceof IncidentReportActivity);
        return report;
    }

    private static void report(Activity report, String note) {
        ((TextView) report.findViewById(R.id.edittext_incident_note)).setText(note);
        report.findViewById(R.id.button_upload).performClick();
    }

    /** Taps the view that shows this text (or its nearest clickable parent). */
    private static void click(Activity activity, String text) {
        View view = Host.withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // Climbs from the matched text view to the first ancestor with a click listener, since
        // labels inside tiles and rows are not always clickable themselves.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void noteIsPostedOnlineAndKeptForTheQueueOffline() {
        // A synced swipe at time 1000 makes RV-1001 the tag that the report screen picks up from
        // home.
        swiped("RV-1001", "Main entrance", TagRecord.SyncState.SYNCED, 1000);
        Activity report = openReport();
        // The header joins the tag note and the tag id as "note, [T]id".
        assertTrue(Host.texts(report).contains("Main entrance, [T]RV-1001"));
        report(report, "Door left open");
        // Waits, with a 30000 limit, until exactly one /call request has reached the test server.
        assertTrue(Host.waitFor(() -> Host.server().received("/call").size() == 1, 30000));
        JsonObject sent = Host.server().received("/call").get(0);
        assertEquals("Door left open", sent.get("incident_log").getAsString());
        assertEquals("https://tag.sampleco.example.io/t?tagID=RV-1001", sent.get("tag_url").getAsString());
        assertTrue(Host.waitFor(() -> Host.texts(report).contains("Report submitted"), 30000));
        // After a one-second pass the report screen has closed and home is back on top.
        assertEquals(home, Host.pass(Duration.ofSeconds(1)));
        // A posted report is stored as well, already marked SYNCED.
        assertEquals(Incident.IncidentStatus.SYNCED, incidents().get(0).status);

        // Offline, the second report must not reach /call: the count stays at 1, and the incident
        // is stored as SWIPED with the note as description and the tag URL as title.
        Host.setOnline(false);
        report(openReport(), "Gate not locked");
        assertEquals(home, Host.pass(Duration.ofSeconds(1)));
        assertEquals(1, Host.server().received("/call").size());
        Incident kept = incidents().get(1);
        assertEquals("Gate not locked", kept.description);
        assertEquals("https://tag.sampleco.example.io/t?tagID=RV-1001", kept.title);
        assertEquals(Incident.IncidentStatus.SWIPED, kept.status);
    }

    @Test
    public void emptyOrTooLongNoteIsRefusedOnTheScreen() {
        swiped("RV-1001", "Main entrance", TagRecord.SyncState.SYNCED, 1000);
        Activity report = openReport();
        // An empty note brings up the description prompt.
        report(report, "");
        assertTrue(Host.texts(Host.settle()).contains("Please add a description."));
        // 201 characters is one past the 200 limit named in the message.
        report(report, "x".repeat(201));
        assertTrue(Host.texts(Host.pass(Duration.ofSeconds(1))).contains("The description can have at most 200 characters."));
        // Both refusals leave the form on top with upload enabled, send nothing and store no
        // incident.
        assertEquals(report, Host.top());
        assertTrue(report.findViewById(R.id.button_upload).isEnabled());
        assertTrue(Host.server().received("/call").isEmpty());
        assertTrue(incidents().isEmpty());
    }

    @Test
    public void photoIsTakenShownUploadedAndSentWithTheIncident() {
        swiped("RV-1001", "Main entrance", TagRecord.SyncState.SYNCED, 1000);
        Activity report = openReport();
        // With capture not cancelled, the photo button runs MediaActivity and comes back to the
        // report screen with the picture shown in imageView.
        report.findViewById(R.id.button_take_photo).performClick();
        assertEquals(report, Host.settle());
        assertTrue(Host.started.stream().anyMatch(a -> a instanceof MediaActivity));
        ImageView photo = report.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());

        report(report, "Broken window");
        assertTrue(Host.waitFor(() -> Host.server().received("/call").size() == 1, 30000));
        String image = Host.server().received("/call").get(0).get("image").getAsString();
        // The image URL sent in /call must sit on the server host under /uploadedimages and be
        // named PIC_, digits, an underscore and the tag id, ending in .jpg.
        assertTrue(image, image.matches(Host.server().host() + "/uploadedimages/PIC_\\d+_RV-1001\\.jpg"));
        // The same path, with the host cut off and /sample-uploads-store put in front, must exist
        // as a stored object, which shows that the file itself was uploaded and not only named.
        assertNotNull(Host.server().object("/sample-uploads-store" + image.substring(Host.server().host().length())));
        assertTrue(Host.waitFor(() -> incidents().size() == 1 && incidents().get(0).status == Incident.IncidentStatus.SYNCED, 30000));
        Incident stored = incidents().get(0);
        // The stored incident keeps the uploaded image URL in its signature field.
        assertEquals(image, stored.signature);
    }

    @Test
    public void videoIsRecordedUploadedAndSentAndACancelLeavesTheScreen() {
        swiped("RV-1001", "Main entrance", TagRecord.SyncState.SYNCED, 1000);
        Activity report = openReport();
        // With Host.cancelCapture set, the capture activity comes back cancelled, and the screen
        // stays on the report with upload still enabled.
        Host.cancelCapture = true;
        report.findViewById(R.id.button_take_video).performClick();
        assertEquals(report, Host.settle());
        assertTrue(Host.started.stream().anyMatch(a -> a instanceof VideoActivity));
        assertTrue(report.findViewById(R.id.button_upload).isEnabled());

        // The second attempt records a video, and videoView becomes visible.
        Host.cancelCapture = false;
        report.findViewById(R.id.button_take_video).performClick();
        assertEquals(report, Host.settle());
        assertEquals(View.VISIBLE, report.findViewById(R.id.videoView).getVisibility());
        report(report, "Fire door propped open");
        assertTrue(Host.waitFor(() -> Host.server().received("/call").size() == 1, 30000));
        String video = Host.server().received("/call").get(0).get("video").getAsString();
        // Video URLs follow the photo pattern but use VID_ and .mp4.
        assertTrue(video, video.matches(Host.server().host() + "/uploadedimages/VID_\\d+_RV-1001\\.mp4"));
        assertNotNull(Host.server().object("/sample-uploads-store" + video.substring(Host.server().host().length())));
    }

    @Test
    public void refusedUploadLeavesTheFormThenTheIncidentIsKept() {
        swiped("RV-1001", "Main entrance", TagRecord.SyncState.SYNCED, 1000);
        Activity report = openReport();
        report.findViewById(R.id.button_take_photo).performClick();
        Host.settle();
        // A failing upload store stops the report before /call; the error is shown and upload
        // stays enabled, so the user can press it again.
        Host.server().failing.add("/sample-uploads-store");
        report(report, "Broken window");
        assertTrue(Host.waitFor(() -> Host.texts(report).contains("The incident could not be reported."), 30000));
        assertTrue(report.findViewById(R.id.button_upload).isEnabled());
        assertTrue(Host.server().received("/call").isEmpty());

        // Now the store accepts the file but /call fails: the screen shows "Invalid tag link" and
        // returns home, and the incident is kept as MEDIA_UPLOADED with the image URL in its
        // signature.
        Host.server().failing.clear();
        Host.server().failing.add("/call");
        report.findViewById(R.id.button_upload).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(report).contains("Invalid tag link"), 30000));
        assertEquals(home, Host.pass(Duration.ofSeconds(1)));
        Incident kept = incidents().get(0);
        assertEquals("Broken window", kept.description);
        assertEquals(Incident.IncidentStatus.MEDIA_UPLOADED, kept.status);
        assertTrue(kept.signature.startsWith(Host.server().host() + "/uploadedimages/PIC_"));
    }

    @Test
    public void logRowsAndQuestionsPassTheirTagAndGetTheirResult() {
        // Two unsynced swipes, with RV-1001 older (1000 against 2000).
        swiped("RV-1001", "Main entrance", TagRecord.SyncState.SWIPED, 1000);
        swiped("RV-1002", "Loading bay", TagRecord.SyncState.SWIPED, 2000);
        // The swipe log: an older unsynced swipe.
        click(home, "Swipe logs");
        SwipeLogsListActivity log = (SwipeLogsListActivity) Host.settle();
        ExpandableListView list = log.findViewById(R.id.expandableListSwipesIncidents);
        View row = Host.withText(list, "RV-1001");
        // Walks up from the text to the list's direct child, so that getPositionForView is given a
        // row of the list.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // performItemClick with the row's position and id fires the list's click handler as a tap
        // would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Activity report = Host.settle();
        assertTrue(Host.texts(report).contains("Main entrance, [T]RV-1001"));
        report(report, "Seen from the log");
        // Opened from the log for a result, the report finishes back to the log with RESULT_OK and
        // stores the incident under RV-1001's URL.
        assertEquals(log, Host.pass(Duration.ofSeconds(1)));
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertEquals("https://tag.sampleco.example.io/t?tagID=RV-1001", incidents().get(0).title);
        log.onBackPressed();
        Host.settle();

        // POC, POP and POL rows start the screen (no result) with their own extras.
        for (String type : new String[]{"poc", "pop", "pol"}) {
            // Each row type reads extras prefixed with its lowercase name, such as poctagid or
            // poptagurl, plus an identifier built from the uppercase name; for pop that is
            // POP_INCIDENT_IDENTIFIER.
            Intent row2 = new Intent(home, IncidentReportActivity.class)
                    .putExtra("INCIDENT_TYPE_IDENTIFIER", type.toUpperCase() + "_INCIDENT_IDENTIFIER")
                    .putExtra(type + "tagid", "RV-1003").putExtra(type + "tagnote", "Plant room")
                    .putExtra(type + "tagurl", "https://tag.sampleco.example.io/t?tagID=RV-1003")
                    .putExtra(type + "address", "Riverside Tower");
            home.startActivity(row2);
            report = Host.settle();
            assertTrue(type, Host.texts(report).contains("Plant room, [T]RV-1003"));
            report(report, "From a " + type + " row");
            assertEquals(home, Host.pass(Duration.ofSeconds(1)));
            // The last incident in incident_id order is the one just reported.
            Incident kept = incidents().get(incidents().size() - 1);
            assertEquals("https://tag.sampleco.example.io/t?tagID=RV-1003", kept.title);
            assertEquals("From a " + type + " row", kept.description);
        }

        // A survey question (IncidentReportClickListener) asks for result 10005.
        Intent question = new Intent(home, IncidentReportActivity.class)
                .putExtra("INCIDENT_TYPE_IDENTIFIER", "SURVEY_INCIDENT_IDENTIFIER")
                .putExtra("QUESTION_SET_IDENTIFIER", 7).putExtra("tagid", "RV-1002").putExtra("tagnote", "Loading bay")
                .putExtra("tagurl", "https://tag.sampleco.example.io/t?tagID=RV-1002").putExtra("address", "");
        // Started for result 10005 with question set 7 and unprefixed extras; the stored
        // incident's mediaCode must then carry the 7.
        home.startActivityForResult(question, 10005);
        report = Host.settle();
        assertTrue(Host.texts(report).contains("Loading bay, [T]RV-1002"));
        report(report, "Answer needs a look");
        assertEquals(home, Host.pass(Duration.ofSeconds(1)));
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        assertTrue(shadowOf(report).getResultIntent().getBooleanExtra("incidentUpload", false));
        // videoUpload is read with a default of true, so this passes only when the screen
        // explicitly put false.
        assertFalse(shadowOf(report).getResultIntent().getBooleanExtra("videoUpload", true));
        assertEquals(7, incidents().get(incidents().size() - 1).mediaCode);
    }
}
