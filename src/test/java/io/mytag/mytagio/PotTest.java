/*
 * Robolectric tests of the timed-task (POT) screens, driven the way a user would drive them by
 * tapping views found by their text. The checks cover what the rows show, what the app's SQLite
 * tables hold and what the server recorded. Each test starts from a fresh sign-in, which sets home
 * and server; home then serves as the Context for every database query. Screens open in a fixed
 * order: home, then properties, then a property's task list, then a sign-off screen, and the
 * helpers reuse whatever screen is already on top. A test that needs extra tasks must call
 * addTasks before openProperties, because addTasks waits for the sign-in download and only then
 * grows the server data that the POT tile's download reads.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.api.PrefsStore;
import app.pot.model.PotTag;
import database.DatabaseHelper;
import database.TagDatabase;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;
import io.mytag.mytagio.potModule.view.POTListActivity;
import io.mytag.mytagio.potModule.view.POTPropertyActivity;
import io.mytag.mytagio.potModule.view.POTSigningOffActivity;
import io.mytag.mytagio.potModule.view.POTSurveyActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.ApiServer;

/**
 * Issue 11: timed tasks (POT): the task list downloaded page by page, a property's tasks with their
 * due badges, searched and filtered, and a task signed off through its survey or, without one, with
 * a comment and a document.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class PotTest {
    /**
     * One day in seconds. next_run values are epoch seconds, which is why now is taken as
     * milliseconds divided by 1000.
     */
    private static final long DAY = 86400;
    private Activity home;
    private ApiServer server;

    @Before
    public void signIn() throws Exception {
        home = Host.signIn("123456");
        server = Host.server();
    }

    @Test
    public void taskListIsDownloadedPageByPage() {
        // The 126 added tasks plus the 4 seeded at sign-in give the 130 rows counted below.
        addTasks(126);
        openProperties();
        // 130 tasks: pages of 50 from rows 0, 50 and 100 (after the one page of 4 at sign-in).
        assertTrue(Host.waitFor(() -> count("SELECT * FROM pot_table") == 130, 30000));
        // One request at sign-in plus one for each page at 0, 50 and 100 makes 4, so an extra page
        // request or a missing one fails here.
        assertEquals(1 + 3, server.received("/tagFullSchedule").size());
        // The first served task's next_run is compared with the stored next_run_date as text, so
        // the download must store the server's seconds value as it is.
        long next = server.data.getAsJsonObject("schedules").getAsJsonArray("pot").get(0).getAsJsonObject().get("next_run").getAsLong();
        assertEquals(1, count("SELECT * FROM pot_table WHERE mytagid='RV-1003' AND tagNote='Plant room' AND address='Riverside Tower'"
                + " AND next_run_date='" + next + "' AND task_type='Documents Required' AND tolerance=1 AND isSchedule='true'"));
        // PK-126 is the last task appended to the server's array, so finding it shows that the
        // final short page of 30 rows was stored.
        assertEquals(1, count("SELECT * FROM pot_table WHERE mytagid='PK-126' AND address='Paging Park'"));
        // A stored page is reported as finished.
        boolean[] told = {false};
        // Any two stored rows serve. The callback records the finished flag that updateSyncStatus
        // hands back.
        ArrayList<PotTag> stored = new ArrayList<>(new TagDatabase(home).queryPotTags("SELECT * FROM pot_table LIMIT 2", null, false));
        // Both the return value and the flag passed to the callback must be true.
        assertTrue(new PotTag().updateSyncStatus(stored, home, (finished, tags) -> told[0] = finished));
        assertTrue(told[0]);
    }

    @Test
    public void longListShowsItsTasks121AtATime() {
        addTasks(126);
        openProperties();
        assertTrue(Host.waitFor(() -> count("SELECT * FROM pot_table") == 130, 30000));
        POTListActivity list = openList("Paging Park");
        RecyclerView rows = list.findViewById(R.id.pot_list_rcl);
        // All 126 Paging Park tasks are stored, yet the adapter starts with 121 items.
        assertEquals(121, rows.getAdapter().getItemCount());
        // Scrolling to the last of the 121 rows, at index 120, asks for the next page.
        rows.scrollToPosition(120);
        Host.settle();
        // A search while the next page loads: the loading row matches nothing.
        SearchView search = list.findViewById(R.id.searchView);
        search.setQuery("Bay 12", false);
        // Any filtered count below 121 passes, because only the loaded bays whose text matches
        // remain.
        assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() < 121, 30000));
        search.setQuery("", false);
        // 122 is the 121 tasks plus the loading row, which is still showing once the query is
        // cleared.
        assertTrue(Host.waitFor(() -> rows.getAdapter().getItemCount() == 122, 30000));
        Host.pass(Duration.ofSeconds(3));
        // Once the wait is over, the remaining 5 tasks have replaced the loading row: 121 + 5 =
        // 126.
        assertEquals(126, rows.getAdapter().getItemCount());
        // Rows are only found among attached children, so the final row has to be scrolled in
        // before its text can be read.
        rows.scrollToPosition(125);
        Host.settle();
        assertTrue(Host.texts(list).contains("Bay 126"));
    }

    @Test
    public void propertyTasksShowTheirDueBadgeAndCanBeSearchedAndFiltered() {
        // The seeded tasks cover two properties: three tasks at Riverside Tower and one, Yard, at
        // Mill Lane Depot.
        Activity properties = openProperties();
        assertTrue(Host.texts(properties).containsAll(List.of("Mill Lane Depot", "Riverside Tower")));
        POTListActivity list = openList("Riverside Tower");
        // Overdue first, then due today (within its tolerance of a day); the unscheduled task has no dates.
        assertBadge(row(list, "Loading bay"), "-2 days", R.drawable.red_bg);
        // Inside the day of tolerance, the badge shows hours and minutes instead of days and uses
        // the amber background.
        assertBadge(row(list, "Plant room"), "23 Hours, 59 Minutes", R.drawable.amber_bg);
        List<String> unscheduled = Host.collect(row(list, "Main entrance"));
        assertTrue(unscheduled.containsAll(List.of("RV-1001", "Riverside Tower", "Unscheduled")));
        // An unscheduled task gets no Sign off button text in its row.
        assertFalse(unscheduled.contains("Sign off"));

        ((SearchView) list.findViewById(R.id.searchView)).setQuery("plant", false);
        // The lower-case "plant" still keeps "Plant room", so matching here does not depend on
        // case. The filter publishes later, which is why the test waits.
        assertTrue(Host.waitFor(() -> row(list, "Loading bay") == null, 30000));
        assertNotNull(row(list, "Plant room"));
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("", false);

        // Tapping the filter icon opens a PopupMenu. The test then calls the menu's item listener
        // through the Robolectric shadow instead of clicking a menu row.
        list.findViewById(R.id.imageFilterPoT).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_Out_of_Tolerance));
        Host.settle();
        // Out of Tolerance keeps the overdue Loading bay and drops Plant room, which is still
        // within its tolerance.
        assertNotNull(row(list, "Loading bay"));
        assertEquals(null, row(list, "Plant room"));
        // A search under the stored filter leaves the screen's own list of the property's tasks whole.
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("plant", false);
        assertTrue(Host.waitFor(() -> row(list, "Loading bay") == null, 30000));
        // 3 is every task Riverside Tower has, even though the adapter now shows none of them.
        assertEquals(3, list.items.size());

        // Another property: a task due in 10 days, beyond its tolerance of 2 (whole days left, rounded down).
        list.onBackPressed();
        // Back returns to the property screen, so openList taps the next property there without
        // going through home again.
        Host.settle();
        assertBadge(row(openList("Mill Lane Depot"), "Yard"), "9 days", R.drawable.green_bg);
    }

    @Test
    public void taskWithoutANextRunDateShowsNoDueTimeAndNoFilterKeepsIt() {
        openProperties();
        // next_run_date is blanked in the table after the download has stored it and before the
        // list screen reads it.
        DatabaseHelper.getInstance(home).getWritableDatabase().execSQL("UPDATE pot_table SET next_run_date='' WHERE mytagid='RV-1002'");
        POTListActivity list = openList("Riverside Tower");
        // With no date, the badge text is empty instead of a countdown.
        assertEquals("", ((TextView) row(list, "Loading bay").findViewById(R.id.label_days_remaining)).getText().toString());
        list.findViewById(R.id.imageFilterPoT).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_Out_of_Tolerance));
        Host.settle();
        // The Out of Tolerance filter drops a task that has no date.
        assertEquals(null, row(list, "Loading bay"));
    }

    @Test
    public void taskWithASurveyIsSignedOffWithAnswersCommentAndDocument() throws Exception {
        // A US office shows the next run month first with am/pm.
        PrefsStore.setCountryCode(home, "en_US");
        // Plant room is RV-1003, whose task has a survey, so Sign off opens the survey screen.
        Activity survey = signOff(openList("Riverside Tower"), "Plant room");
        assertTrue(survey instanceof POTSurveyActivity);
        // The pattern checks only the shape: two digits, two digits and four digits, then the time
        // and AM or PM.
        assertTrue(survey.getIntent().getStringExtra("nextRunDate").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
        // Tapping an answer's text selects that answer.
        click(survey, "Boiler pressure");
        View signOffRow = lastRow(survey);
        // The survey's final row carries the Description label of the sign-off comment box.
        assertTrue(Host.collect(signOffRow).contains("Description"));
        comment(survey, signOffRow, "Pressure 1.5 bar");
        // Host.pick is the file that the picker returns, so it is set before Upload file is
        // tapped.
        Host.pick = document("permit.pdf", "signed permit");
        click(signOffRow, "Upload file");
        Host.settle();
        // lastRow is called again because the row is rebound once the document is attached.
        assertTrue(Host.collect(lastRow(survey)).contains("permit.pdf"));

        survey.findViewById(R.id.questionnaire_submit_btn).performClick();
        assertTrue(Host.waitFor(() -> server.received("/signOffSurveySubmission").size() == 1, 30000));
        JsonObject sent = server.received("/signOffSurveySubmission").get(0);
        assertEquals("RV-1003", sent.get("tag_id").getAsString());
        // 102 is the question set of the survey this task opened.
        assertEquals("102", sent.get("question_set_id").getAsString());
        assertTrue(sent.get("survey_response").toString().contains("pressure"));
        assertEquals("Pressure 1.5 bar", sent.get("sign_off_comment").getAsString());
        // The document's URL ends with its uploaded path, and the next line checks that the bytes
        // stored under that key are the file's contents.
        assertTrue(sent.get("sign_off_doc").getAsString().endsWith("/uploadedimages/permit.pdf"));
        assertArrayEquals("signed permit".getBytes(StandardCharsets.UTF_8), server.object("/sample-uploads-store/uploadedimages/permit.pdf"));
        assertTrue(Host.waitFor(() -> Host.texts(survey).stream().anyMatch(t -> t.startsWith("Submitted successfully")), 30000));
        // sync_status 1 marks a sign-off the server accepted.
        assertEquals(1, count("SELECT * FROM sign_off_survey_answers WHERE tag_id='RV-1003' AND sync_status=1"));
        // One second after the success message, the app is back on home.
        assertTrue(Host.pass(Duration.ofSeconds(1)) instanceof HomeDashboardView);
    }

    @Test
    public void taskWithoutASurveyIsSignedOffWithCommentAndDocument() throws Exception {
        // Yard's task has no survey, so Sign off opens the plain sign-off screen.
        Activity signOff = signOff(openList("Mill Lane Depot"), "Yard");
        assertTrue(signOff instanceof POTSigningOffActivity);
        // The header joins the tag ID and the tag note with " , ".
        assertTrue(Host.texts(signOff).contains("RV-1005 , Yard"));
        ((EditText) signOff.findViewById(R.id.edittext_signoff_comment)).setText("Gate motor greased");
        attach(signOff, "yard.jpg", "yard photo");
        assertTrue(Host.texts(signOff).contains("yard.jpg"));

        signOff.findViewById(R.id.button_signoff_submit).performClick();
        assertTrue(Host.waitFor(() -> server.received("/signOffSurveySubmission").size() == 1, 30000));
        JsonObject sent = server.received("/signOffSurveySubmission").get(0);
        assertEquals("RV-1005", sent.get("tag_id").getAsString());
        // With no survey, survey_response is sent as an empty JSON array instead of being left
        // out.
        assertEquals(new JsonArray(), sent.get("survey_response"));
        assertEquals("Gate motor greased", sent.get("sign_off_comment").getAsString());
        assertTrue(sent.get("sign_off_doc").getAsString().endsWith("/uploadedimages/yard.jpg"));
        assertArrayEquals("yard photo".getBytes(StandardCharsets.UTF_8), server.object("/sample-uploads-store/uploadedimages/yard.jpg"));
        assertTrue(Host.waitFor(() -> Host.texts(signOff).stream().anyMatch(t -> t.startsWith("Submitted successfully")), 30000));
        assertEquals(1, count("SELECT * FROM sign_off_survey_answers WHERE tag_id='RV-1005' AND sync_status=1"));
        assertTrue(Host.pass(Duration.ofSeconds(1)) instanceof HomeDashboardView);
    }

    @Test
    public void signOffNeedsACommentAndTheRequiredDocument() {
        Activity signOff = signOff(openList("Mill Lane Depot"), "Yard");
        // Submitting with nothing entered stops at the first missing item, the comment.
        signOff.findViewById(R.id.button_signoff_submit).performClick();
        Host.settle();
        assertTrue(Host.texts(signOff).contains("Please add a comment."));

        ((EditText) signOff.findViewById(R.id.edittext_signoff_comment)).setText("Gate motor greased");
        signOff.findViewById(R.id.button_signoff_submit).performClick();
        // The first message's bar makes way for this one.
        Host.pass(Duration.ofSeconds(1));
        assertTrue(Host.texts(signOff).contains("Please attach a document."));
        // Two seconds later the screen is still on top, so the failed checks neither finished it
        // nor returned to home.
        assertEquals(signOff, Host.pass(Duration.ofSeconds(2)));
        // No local row and no request: both checks run before anything is saved or sent.
        assertEquals(0, count("SELECT * FROM sign_off_survey_answers"));
        assertEquals(0, server.received("/signOffSurveySubmission").size());
    }

    @Test
    public void signOffOfflineOrRefusedIsKeptForTheUploadQueue() throws Exception {
        POTListActivity list = openList("Riverside Tower");
        // The device is offline before the survey opens and when it is submitted.
        Host.setOnline(false);
        Activity survey = signOff(list, "Loading bay");
        click(survey, "Yes");
        comment(survey, lastRow(survey), "Shutter fixed");
        survey.findViewById(R.id.questionnaire_submit_btn).performClick();
        Host.settle();
        // The user sees the same success message offline, although the answer is only stored
        // locally.
        assertTrue(Host.texts(survey).stream().anyMatch(t -> t.startsWith("Submitted successfully")));
        assertTrue(Host.pass(Duration.ofSeconds(1)) instanceof HomeDashboardView);
        // sync_status 0 keeps the row waiting for a later upload.
        assertEquals(1, count("SELECT * FROM sign_off_survey_answers WHERE tag_id='RV-1002' AND sign_off_comment='Shutter fixed' AND sync_status=0"));

        Host.setOnline(true);
        // Requests to this path are recorded but refused, so the submission fails once online too.
        server.failing.add("/signOffSurveySubmission");
        Activity signOff = signOff(openList("Mill Lane Depot"), "Yard");
        ((EditText) signOff.findViewById(R.id.edittext_signoff_comment)).setText("Gate motor greased");
        attach(signOff, "yard.jpg", "yard photo");
        assertTrue(Host.texts(signOff).contains("yard.jpg"));
        signOff.findViewById(R.id.button_signoff_submit).performClick();
        assertTrue(Host.waitFor(() -> server.received("/signOffSurveySubmission").size() == 1, 30000));
        // The first argument prints the screen's texts if the failure message never shows.
        assertTrue(Host.texts(signOff).toString(), Host.waitFor(() -> Host.texts(signOff).contains("Submission failed"), 30000));
        assertEquals(1, count("SELECT * FROM sign_off_survey_answers WHERE tag_id='RV-1005' AND sync_status=0"));
        // The refused request added nothing to the server's sign_offs.
        assertEquals(0, server.data.getAsJsonArray("sign_offs").size());
    }

    // ---- the user's steps ----

    /** Home's POT tile: the task list is downloaded, then the property screen opens. */
    private static Activity openProperties() {
        // Only home has the POT tile, so any other screen on top fails here.
        assertTrue(Host.top() instanceof HomeDashboardView);
        click(Host.top(), "POT");
        assertTrue(Host.waitFor(() -> Host.top() instanceof POTPropertyActivity, 30000));
        return Host.top();
    }

    private static POTListActivity openList(String property) {
        // The property screen is reused if it is already on top. Otherwise it is opened from home,
        // which must then be on top.
        Activity properties = Host.top() instanceof POTPropertyActivity ? Host.top() : openProperties();
        click(properties, property);
        Activity list = Host.settle();
        assertTrue(list instanceof POTListActivity);
        return (POTListActivity) list;
    }

    /** The task row's Sign off button; returns the screen it opens. */
    private static Activity signOff(POTListActivity list, String tagNote) {
        row(list, tagNote).findViewById(R.id.button_signoff).performClick();
        return Host.settle();
    }

    /** The survey's last row (the sign-off row: comment and document), scrolled into view. */
    private static View lastRow(Activity survey) {
        RecyclerView rows = survey.findViewById(R.id.questionnaire_recycler_view);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        Host.settle();
        // After scrolling to the last position, the last attached child is that final item.
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /** Taps the row's comment box and types the comment in the dialog that opens. */
    private static void comment(Activity survey, View row, String text) {
        EditText box = null;
        // The last EditText found in tree order is the one kept; a row without one leaves box
        // null.
        for (View v : views(row)) {
            box = v instanceof EditText ? (EditText) v : box;
        }
        // Tapping the box opens a dialog fragment instead of letting the user type in place.
        box.performClick();
        Host.settle();
        // Every DialogFragment that is showing gets the text and is saved; the test expects only
        // the comment dialog.
        for (Fragment f : ((AppCompatActivity) survey).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((TextView) ((DialogFragment) f).getDialog().findViewById(R.id.et_answer)).setText(text);
                ((DialogFragment) f).getDialog().findViewById(R.id.custom_dialog_save).performClick();
            }
        }
        Host.settle();
    }

    /** The sign-off screen's attach button; the user picks this document in the file picker. */
    private static void attach(Activity signOff, String name, String content) throws Exception {
        // The picked file is set before the attach button is tapped, which is when the picker
        // reads it.
        Host.pick = document(name, content);
        signOff.findViewById(R.id.button_attach).performClick();
        Host.settle();
    }

    /** A file of the phone's shared Downloads folder, for the file picker. */
    private static File document(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // The Downloads folder may not exist yet under Robolectric's storage, so it is created
        // first.
        file.getParentFile().mkdirs();
        // Files.writeString writes UTF-8, which matches the UTF-8 bytes the tests compare against.
        Files.writeString(file.toPath(), content);
        return file;
    }

    /**
     * Once the sign-in's download (the 4 seeded tasks) is stored, the server gets tasks of a new
     * property, Paging Park, on tags PK-001 … due in 1, 2, … days.
     */
    private void addTasks(int n) {
        // Waiting first keeps the added tasks out of the sign-in download, so that download stays
        // at 4 rows and one request.
        assertTrue(Host.waitFor(() -> count("SELECT * FROM pot_table") == 4, 30000));
        // server.data is changed while holding the server's monitor, so the change does not
        // overlap other code that locks the same object.
        synchronized (server) {
            long now = System.currentTimeMillis() / 1000;
            for (int i = 1; i <= n; i++) {
                // %03d pads to three digits, giving PK-001 through PK-126.
                String id = String.format("PK-%03d", i);
                JsonObject tag = new JsonObject();
                tag.addProperty("tag_id", id);
                tag.addProperty("stag_id", "S-" + id);
                tag.addProperty("url", "https://tag.sampleco.example.io/t?tagID=" + id);
                tag.addProperty("tag_note", "Bay " + i);
                tag.addProperty("property_name", "Paging Park");
                tag.addProperty("property_id", "503");
                tag.addProperty("office", "11");
                server.data.getAsJsonArray("tags").add(tag);
                JsonObject task = new JsonObject();
                task.addProperty("tag_id", id);
                task.addProperty("type", "tag");
                task.addProperty("task_type", "Documents Optional");
                // Bay i falls due i days from now; Bay 1 is therefore due in one day.
                task.addProperty("next_run", now + i * DAY);
                task.addProperty("tolerance", 1);
                task.addProperty("isSchedule", "true");
                task.addProperty("close_outside_of_schedule", "1");
                server.data.getAsJsonObject("schedules").getAsJsonArray("pot").add(task);
            }
        }
    }

    // ---- what the user sees, and what was kept ----

    /** The list's row showing this tag note, or null. */
    private static View row(POTListActivity list, String tagNote) {
        // Only attached children are searched, so a row that is scrolled out of view returns null.
        RecyclerView rows = list.findViewById(R.id.pot_list_rcl);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Host.collect(rows.getChildAt(i)).contains(tagNote)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static void assertBadge(View row, String text, int drawable) {
        TextView badge = row.findViewById(R.id.label_days_remaining);
        assertEquals(text, badge.getText().toString());
        // The shadow reports the resource the background drawable was inflated from, which is
        // compared with the expected colour drawable.
        assertEquals(drawable, shadowOf(badge.getBackground()).getCreatedFromResId());
    }

    private int count(String sql) {
        // try-with-resources closes the cursor. The count is the number of rows the query returns.
        try (Cursor c = DatabaseHelper.getInstance(home).getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    /** Taps the view that shows this text (or its nearest clickable parent). */
    private static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    private static void click(View root, String text) {
        View view = null;
        for (View v : views(root)) {
            // The first TextView in tree order whose text equals the target wins. contentEquals
            // compares the characters of a CharSequence of any type.
            if (view == null && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                view = v;
            }
        }
        assertNotNull(text, view);
        // The tap goes up to the nearest ancestor with a click listener. A CompoundButton ends the
        // climb because it handles its own clicks without one.
        while (!view.hasOnClickListeners() && !(view instanceof CompoundButton)) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.settle();
    }

    private static List<View> views(View view) {
        // Pre-order: the view itself comes first, then each child's subtree in child order.
        List<View> out = new java.util.ArrayList<>(List.of(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
