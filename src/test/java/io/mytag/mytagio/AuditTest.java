/*
 * Drives the quality audit screens under Robolectric against the server reached through Host,
 * checking both what the screens show and what ends up in the app's SQLite tables and in the
 * requests the server recorded. Each test signs in through Host, and most reach the property list
 * through openProperties. From there they walk the screens with open, click and search, which find
 * text through row, so a RecyclerView is scrolled until the text is on screen. State is read back
 * with rows, which opens TagDatabase anew and joins each result row into one space-separated
 * string, so expected tables compare as plain lists of strings. START is taken when the class
 * loads and supplies the day that the last-sync message must name.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import database.TagDatabase;
import io.mytag.mytagio.activity.QualityAuditPropertyActivity;
import io.mytag.mytagio.activity.SurveyAuditActivity;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.others.DraftWarningPopUp;
import io.mytag.mytagio.others.ScoreShowingDialog;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Quality audits: the audit question sync, the property and audit lists, carrying out and
 * submitting an audit, drafts. The quality_audits list is the one that home downloads at start.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditTest {
    /**
     * Read once when the class loads; the submit test formats it as dd/MM/yyyy to build the sync
     * date it expects on screen.
     */
    private static final long START = System.currentTimeMillis();

    @Test
    public void auditQuestionSetsSyncPerOfficeAndFollowServerChanges() throws Exception {
        Host.signIn("246810");
        // Both offices' chains end by storing the time of this sync.
        assertTrue(Host.waitFor(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0)
                .getString("INIT_QUALITYQUESTION_TIMESTAMP", "0").equals("0") && Host.server().received("/Audit/fetch/Updates").size() == 2, 30000));
        // Each string is question_set_id, office_id and title as rows joins them: set 201 belongs
        // to office 11 and set 211 to office 12, so each office got its own set.
        assertEquals(List.of("201 11 Site quality audit", "211 12 Lager-Audit"),
                rows("SELECT question_set_id, office_id, question_set_title FROM audit_questions ORDER BY question_set_id"));
        // DISTINCT collapses repeated rows for the same tag. Five RV tags sit in set 201 of office
        // 11 and HB-2002 in set 211 of office 12, each with its secure id carried alongside.
        assertEquals(List.of("HB-2002 S-HB-2002 211 12", "RV-1001 S-RV-1001 201 11", "RV-1002 S-RV-1002 201 11",
                        "RV-1003 S-RV-1003 201 11", "RV-1004 S-RV-1004 201 11", "RV-1005 S-RV-1005 201 11"),
                rows("SELECT DISTINCT tag_id, secure_tag_id, question_set_id, office_id FROM audit_tags ORDER BY tag_id"));

        // On the server a tag leaves its set, another joins one, a set is reworded; the app
        // syncs what changed since its last sync when home opens again.
        Host.server().unlinkTag("audit", "RV-1005");
        // HB-2001 joins set 211, so after the resync it must appear in audit_tags.
        Host.server().linkTag("audit", "HB-2001", 211);
        // The Gson deepCopy is edited, so the server's stored set changes only when
        // changeQuestionSet is called with it.
        JsonObject set = Host.server().data.getAsJsonObject("audit").getAsJsonArray("question_sets").get(0).getAsJsonObject().deepCopy();
        set.addProperty("question_set_title", "Site quality audit v2");
        Host.server().changeQuestionSet("audit", set);
        // Launching home again is what starts the second sync.
        Host.launch(null);
        Host.pass(Duration.ofSeconds(3));
        assertTrue(Host.waitFor(() -> rows("SELECT tag_id FROM audit_tags WHERE tag_id='RV-1005'").isEmpty()
                && !rows("SELECT tag_id FROM audit_tags WHERE tag_id='HB-2001'").isEmpty()
                && rows("SELECT question_set_title FROM audit_questions WHERE question_set_id=201").equals(List.of("Site quality audit v2")), 30000));
        // The first sync sent two update requests, one per office, so index 2 is the first request
        // of the resync. Its last_synced_time must carry the stored timestamp rather than the
        // initial "0".
        assertFalse(Host.server().received("/Audit/fetch/Updates").get(2).get("last_synced_time").getAsString().equals("0"));
    }

    @Test
    public void propertiesListTheirAuditsDueOrInProgressAndBothSearch() throws Exception {
        Activity properties = openProperties();
        assertTrue(shows(properties, "Mill Lane Depot") && shows(properties, "Riverside Tower"));
        // The lower-case query still matches "Mill Lane Depot", so the filter ignores case and
        // matches part of a name.
        search(properties, "mill");
        assertTrue(shows(properties, "Mill Lane Depot"));
        assertFalse(shows(properties, "Riverside Tower"));
        // An empty query brings back the full list before a property is opened.
        search(properties, "");

        Activity audits = open(properties, "Riverside Tower");
        // row narrows to the list row holding "Main entrance", and collect gathers that row's
        // texts. A due audit shows its tag, property, next run date, time left and a Scan action.
        List<String> due = Host.collect(row(audits, "Main entrance"));
        assertTrue(due.toString(), due.containsAll(List.of("RV-1001", "Riverside Tower", "Next run date", "Time left", "2 days", "Scan")));
        // Loading bay offers Start instead of Scan.
        assertTrue(Host.collect(row(audits, "Loading bay")).contains("Start"));
        assertTrue(shows(audits, "Plant room"));
        // Yard is Mill Lane Depot's audit, so Riverside Tower's list leaves it out.
        assertFalse(shows(audits, "Yard"));
        search(audits, "plant");
        assertTrue(shows(audits, "Plant room"));
        assertFalse(shows(audits, "Loading bay"));
        search(audits, "harbour");
        // A query matching no audit shows a placeholder row instead of an empty list.
        assertTrue(shows(audits, "No results found"));
    }

    @Test
    public void anAuditIsAnsweredScoredSubmittedAndPostedWithItsTagIds() throws Exception {
        Activity audits = open(openProperties(), "Mill Lane Depot");
        // The three-argument open taps "Start" inside Yard's row, not the row itself.
        Activity audit = open(audits, "Yard", "Start");
        assertEquals(SurveyAuditActivity.class, audit.getClass());
        // Each click finds the option's text and taps its nearest clickable ancestor.
        click(audit, "Fair");
        click(audit, "Yes");
        // "Enter a number" is a hint rather than text; tapping it opens an input dialog.
        click(audit, "Enter a number");
        // The latest dialog is the number input just opened; saving "5" fills the answer.
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.et_answer)).setText("5");
        input.findViewById(R.id.custom_dialog_save).performClick();
        Host.settle();
        // Two options, the second unscored: it adds nothing and keeps the first one's score.
        click(audit, "Please select");
        // The multiple-choice question opens an AlertDialog list; items 0 and 1 are both ticked
        // before OK is pressed.
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, 0, 0);
        choices.getListView().performItemClick(null, 1, 1);
        choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The confirmation dialog then comes up asynchronously, so the next step polls for it.
        click(audit, "Submit");

        // Posted, then the score is shown against the office's thresholds.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ScoreShowingDialog, 30000));
        // Exactly one post, so submitting sends the answers once.
        assertEquals(1, Host.server().received("/saveAuditAnswers").size());
        JsonObject sent = Host.server().received("/saveAuditAnswers").get(0);
        assertEquals("RV-1005", sent.get("tag_id").getAsString());
        assertEquals("S-RV-1005", sent.get("stag_id").getAsString());
        assertEquals("201", sent.get("question_set_id").getAsString());
        // Each answer carries its id, value, fieldType and score, and the number answer repeats
        // its value as comment. The multiple-select value is itself a JSON string of the picked
        // items, so its quotes are escaped twice.
        assertEquals("[{\"id\":2011,\"value\":\"fair\",\"fieldType\":\"radio\",\"score\":\"50\"},"
                + "{\"id\":2012,\"value\":\"yes\",\"fieldType\":\"yesnoradio\",\"score\":\"100\"},"
                + "{\"id\":2013,\"value\":\"5\",\"comment\":\"5\",\"fieldType\":\"number\",\"score\":\"100\"},"
                + "{\"id\":2014,\"value\":\"{\\\"arrays\\\":[{\\\"value\\\":\\\"up\\\",\\\"description\\\":\\\"\\\",\\\"path\\\":\\\"\\\",\\\"score\\\":\\\"100\\\"},{\\\"value\\\":\\\"na\\\",\\\"description\\\":\\\"\\\",\\\"path\\\":\\\"\\\",\\\"score\\\":\\\"\\\"}]}\",\"fieldType\":\"multipleselect\",\"score\":\"100\"}]",
                sent.get("audit_response").toString());
        // The total is sent as a string; the score dialog below must show the same 70.
        assertEquals("70", sent.get("total_score").getAsString());
        // The server stored the post as one answer record.
        assertEquals(1, Host.server().data.getAsJsonArray("audit_answers").size());
        // The sync message names the day of this run, taken from START.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date(START));
        assertTrue(Host.texts(audit).toString(), Host.texts(audit).stream().anyMatch(t -> t.startsWith("Audit data was last synced on " + today)));

        // 70 % against the office's thresholds (80 and 50) is amber.
        Dialog score = ShadowDialog.getLatestDialog();
        assertTrue(score.isShowing());
        TextView scoreText = score.findViewById(R.id.text_score);
        assertEquals("70 %", scoreText.getText().toString());
        // The colour is compared as the int that Color.parseColor gives for #FFBF00.
        assertEquals(Color.parseColor("#FFBF00"), scoreText.getCurrentTextColor());

        // Columns are tag, secure tag, set, status and sync_status. The submitted and posted
        // answer has status 1 and sync_status 1, while drafts in another test have status 2.
        assertEquals(List.of("RV-1005 S-RV-1005 201 1 1"), rows("SELECT tag_id, secure_tag_id, question_set_id, status, sync_status FROM audit_answers"));
        // Submitting also posts a /call record of the capture, marked "Captured in App".
        assertTrue(Host.waitFor(() -> Host.server().received("/call").size() == 1, 30000));
        assertEquals("Captured in App", Host.server().received("/call").get(0).get("swipe_type").getAsString());
        // After four seconds of simulated time the audit screen has closed, leaving the audit list
        // on top.
        Host.pass(Duration.ofSeconds(4));
        assertEquals(audits, Host.top());
    }

    @Test
    public void submittingWithoutARequiredAnswerSavesAndSendsNothing() throws Exception {
        Activity audit = open(open(openProperties(), "Mill Lane Depot"), "Yard", "Start");
        // Only the first question is answered, so "Fire exits clear?" is still open.
        click(audit, "Good");
        click(audit, "Submit");
        // A condition that never holds turns the wait into a one-second pause, giving any submit
        // work time to run.
        Host.waitFor(() -> false, 1000);
        assertEquals(audit, Host.top());
        // The message is matched exactly, including the two spaces after the question mark.
        assertTrue(Host.texts(audit).toString(), Host.texts(audit).contains("Please answer the question Fire exits clear?  before submitting."));
        // A refused submit writes no answer row and posts nothing.
        assertEquals(List.of(), rows("SELECT id FROM audit_answers"));
        assertEquals(0, Host.server().received("/saveAuditAnswers").size());
    }

    @Test
    public void aDraftIsContinuedLaterAndTheFourthDraftIsRefused() throws Exception {
        Activity properties = openProperties();
        Activity riverside = open(properties, "Riverside Tower");
        // Each saveDraft closes the audit, so open returns to the property's list afterwards.
        saveDraft(open(riverside, "Loading bay", "Start"));
        saveDraft(open(riverside, "Plant room", "Start"));
        // Back leaves Riverside Tower for the property list so Mill Lane Depot can be opened.
        riverside.onBackPressed();
        Host.settle();
        Activity mill = open(properties, "Mill Lane Depot");
        Activity gatehouse = open(mill, "Gatehouse", "Start");
        click(gatehouse, "Good");
        saveDraft(gatehouse);
        // Status 2 marks a draft: Loading bay, Plant room and Gatehouse are RV-1002, RV-1003 and
        // RV-1004.
        assertEquals(List.of("RV-1002", "RV-1003", "RV-1004"), rows("SELECT tag_id FROM audit_answers WHERE status=2 ORDER BY tag_id"));
        // The same three tags carry flag 'true', stored as text, in the downloaded audit list.
        assertEquals(List.of("RV-1002", "RV-1003", "RV-1004"), rows("SELECT mytagid FROM quality_audits WHERE flag='true' ORDER BY mytagid"));

        // A fourth tag cannot be kept as a draft.
        Activity yard = open(mill, "Yard", "Start");
        // With three drafts already kept, saving a fourth brings up the warning instead.
        click(yard, "Save draft");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof DraftWarningPopUp && warning.isShowing());
        assertTrue(Host.collect(warning.getWindow().getDecorView()).contains(yard.getString(R.string.draft_warning_text)));
        assertEquals(yard, Host.top());
        // The refused draft wrote no row for Yard's tag.
        assertEquals(List.of(), rows("SELECT tag_id FROM audit_answers WHERE tag_id='RV-1005'"));
        // The warning's button and two back presses take the user from Yard back to Mill Lane
        // Depot's list.
        warning.findViewById(R.id.button_save).performClick();
        yard.onBackPressed();
        yard.onBackPressed();
        Host.settle();

        // The draft comes back with its answer and is finished from the list.
        Activity resumed = open(mill, "Gatehouse", "Continue");
        // The restored screen must have Good's radio button checked again.
        assertTrue(((RadioButton) Host.withText(row(resumed, "Good"), "Good")).isChecked());
        click(resumed, "Yes");
        click(resumed, "Submit");
        // Submitting the resumed draft removes RV-1004 from the drafts, leaving two.
        assertTrue(Host.waitFor(() -> rows("SELECT tag_id FROM audit_answers WHERE status=2 ORDER BY tag_id").equals(List.of("RV-1002", "RV-1003")), 30000));
        // Index 0 is this test's only post, and it must carry the answer kept in the draft.
        assertEquals("RV-1004", Host.server().received("/saveAuditAnswers").get(0).get("tag_id").getAsString());
        assertTrue(Host.server().received("/saveAuditAnswers").get(0).get("audit_response").toString().contains("\"value\":\"good\""));
    }

    // ---- The user's steps ----

    /** Signs in, waits for the audit question sync and the audit list, and taps the tile. */
    private static Activity openProperties() throws Exception {
        Host.signIn("123456");
        // Both the question sets and all five quality_audits rows must arrive before the tile is
        // tapped.
        assertTrue(Host.waitFor(() -> !rows("SELECT id FROM audit_questions").isEmpty(), 30000));
        assertTrue(Host.waitFor(() -> rows("SELECT mytagid FROM quality_audits").size() == 5, 30000));
        // Quality audit is a tile on the home screen, which is on top after sign-in.
        click(Host.top(), "Quality audit");
        assertTrue(Host.waitFor(() -> Host.top() instanceof QualityAuditPropertyActivity, 30000));
        return Host.top();
    }

    private static void saveDraft(Activity audit) {
        click(audit, "Save draft");
        // Saving a draft closes the audit screen.
        assertTrue(audit.isFinishing() || audit.isDestroyed());
    }

    /** Taps the view showing the text (in the row showing rowText) and returns the screen that opens. */
    private static Activity open(Activity from, String rowText, String text) {
        click(row(from, rowText), text);
        // A different top screen proves the tap opened something.
        assertTrue(Host.top() != from);
        return Host.top();
    }

    private static Activity open(Activity from, String text) {
        // For rows whose own text is what the user taps.
        return open(from, text, text);
    }

    private static void search(Activity screen, String query) {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(query, false);
        // The pause gives the list half a second to filter before the caller reads it.
        Host.waitFor(() -> false, 500);
    }

    private static void click(Activity screen, String text) {
        // Searching first for the list row holding the text makes row scroll it into view; the tap
        // is then looked up within that row.
        click(row(screen, text), text);
    }

    /** Taps the view showing the text (or hint) under root. */
    private static void click(View root, String text) {
        View view = Host.withText(root, text);
        // The text view is often not clickable itself, so the tap goes to the nearest clickable
        // ancestor, such as the row or its layout.
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        // The error lists every text under root, showing what was on screen.
        if (view == null) {
            throw new AssertionError("no " + text + " in " + Host.collect(root));
        }
        view.performClick();
        Host.settle();
    }

    /** Whether the screen shows the text, scrolling its list as the user does. */
    private static boolean shows(Activity screen, String text) {
        // When the text is nowhere, row returns the whole window and withText searches it again,
        // so null means absent even after scrolling.
        return Host.withText(row(screen, text), text) != null;
    }

    /**
     * The list row showing the text, scrolled into view as the user does; the whole window when
     * the text is outside the list or nowhere.
     */
    private static View row(Activity screen, String text) {
        View window = screen.getWindow().getDecorView();
        RecyclerView list = findList(window);
        View view = Host.withText(window, text);
        // At most 20 tries, stopping once the text appears. The first ten scroll down 200 px each
        // (2000 px in all), and the next ten scroll up 400 px each (4000 px), so rows above the
        // starting position are reached too.
        for (int i = 0; view == null && list != null && i < 20; i++) {
            list.scrollBy(0, i < 10 ? 200 : -400);
            Host.settle();
            view = Host.withText(window, text);
        }
        // Climbing until the parent is the list leaves the list's direct child, the whole row.
        // Text outside the list climbs past the root, whose parent is not a View, so view becomes
        // null and the window is returned.
        while (view != null && view.getParent() != list) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null ? view : window;
    }

    /**
     * A depth-first search in child order; only the first RecyclerView found is ever used.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Each row of the query as its columns joined by spaces. */
    static List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        // The database is opened anew on each call, and try-with-resources closes the cursor even
        // if reading throws.
        try (Cursor c = new TagDatabase(RuntimeEnvironment.getApplication()).database.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // A NULL column comes back from getString as null and is appended as the text
                    // "null".
                    row.append(i == 0 ? "" : " ").append(c.getString(i));
                }
                out.add(row.toString());
            }
        }
        return out;
    }
}
