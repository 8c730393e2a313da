/*
 * Robolectric tests of surveys. openSurvey signs in, waits for home's "Sync complete", then feeds
 * an NFC tag link so that the tag's survey opens. The row, click and type helpers answer questions
 * by scrolling the survey's RecyclerView to a position and clicking text inside that row.
 * Assertions read the local tables through AuditTest.rows, which returns each row's columns joined
 * by spaces, and they read the answers and uploads that Host.server() stored or received.
 * Submitting online, offline and after an escalated answer are covered, as is a later sync that
 * picks up server changes.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.activity.SurveyActivity;
import io.mytag.mytagio.dev.R;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /** Signs in, lets home sync the question sets and swipes tag RV-1001, whose survey opens. */
    private static Activity openSurvey() throws Exception {
        Activity home = Host.signIn("123456");
        assertTrue(Host.waitFor(() -> Host.texts(home).contains("Sync complete"), 30000));
        Host.nfc("https://tag.sampleco.example.io/t?tagID=RV-1001");
        assertTrue(Host.waitFor(() -> Host.top() instanceof SurveyActivity, 30000));
        return Host.top();
    }

    /** The row at this position of the survey, scrolled into view. */
    private static View row(Activity survey, int position) {
        RecyclerView list = survey.findViewById(R.id.questionnaire_recycler_view);
        // A row outside the visible range has no view holder; scrolling and then settling lays it
        // out, or findViewHolderForAdapterPosition returns null and the call fails.
        list.scrollToPosition(position);
        Host.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
    private static void click(View root, String text) {
        View v = Host.withText(root, text);
        // The text is the assertion message, so a failure names what was not found.
        assertNotNull(text, v);
        v.performClick();
        // Settling lets whatever the click opens or changes take effect before the next step.
        Host.settle();
    }

    /** Types an answer into the text dialog that a text question opens, and saves it. */
    private static void type(Activity survey, int position, String hint, String answer) {
        click(row(survey, position), hint);
        // The click on the hint opened the text dialog, so it is the latest dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_answer)).setText(answer);
        dialog.findViewById(R.id.custom_dialog_save).performClick();
        Host.settle();
    }

    @Test
    public void questionSetsSyncPerOfficeAndLaterSyncAppliesUpdates() throws Exception {
        Activity home = Host.signIn("123456");
        assertTrue(Host.waitFor(() -> Host.texts(home).contains("Sync complete"), 30000));
        // Both question sets of office 11 are stored by the first sync.
        assertEquals(List.of("101 11 Entrance check", "102 11 Plant room sign-off"),
                AuditTest.rows("SELECT question_set_id, office_id, question_set_title FROM survey_questions ORDER BY question_set_id"));
        assertEquals(List.of("RV-1001 S-RV-1001 101", "RV-1002 S-RV-1002 101", "RV-1003 S-RV-1003 102"),
                AuditTest.rows("SELECT DISTINCT tag_id, secure_tag_id, question_set_id FROM associated_tags WHERE office_id=11 ORDER BY tag_id"));
        // The first sync brought the sets without any per-ID request to /getSurveyQuestionsByID.
        assertTrue(Host.server().received("/getSurveyQuestionsByID").isEmpty());

        // On the server: set 101 changes, tag RV-1002 loses its survey. The app is opened again.
        JsonObject changed = Host.server().data.getAsJsonObject("survey").getAsJsonArray("question_sets").get(0).getAsJsonObject().deepCopy();
        changed.addProperty("question_set_title", "Entrance check (new)");
        Host.server().changeQuestionSet("survey", changed);
        Host.server().unlinkTag("survey", "RV-1002");
        Host.launch(null);
        Activity again = Host.pass(Duration.ofSeconds(3));
        // The changed set is stored at the end of the sync (the first "Sync complete" may be the upload queue's).
        assertTrue(Host.waitFor(() -> Host.texts(again).contains("Sync complete") && List.of("Entrance check (new)")
                .equals(AuditTest.rows("SELECT question_set_title FROM survey_questions WHERE question_set_id=101")), 30000));
        // RV-1002 no longer appears in associated_tags after the unlink.
        assertEquals(List.of("RV-1001 101", "RV-1003 102"),
                AuditTest.rows("SELECT DISTINCT tag_id, question_set_id FROM associated_tags ORDER BY tag_id"));
        // The changed set was dropped by the updates and fetched again as a missing set.
        assertEquals("[\"101\"]", Host.server().received("/getSurveyQuestionsByID").get(0).get("question_id_list").toString());
        // Ordered by row id, 102 now comes before 101, so 101 was deleted and inserted again.
        assertEquals(List.of("102", "101"), AuditTest.rows("SELECT question_set_id FROM survey_questions ORDER BY id"));
    }

    @Test
    public void surveyForTagIsAnsweredAndSubmitted() throws Exception {
        Activity survey = openSurvey();
        assertTrue(Host.texts(survey).containsAll(List.of("Main entrance, RV-1001", "Entrance check")));

        // Row positions 1 to 7 hold the questions whose answers are sent with ids 1011 to 1017.
        click(row(survey, 1), "Yes");
        type(survey, 2, "Notes", "Side gate light out");
        type(survey, 3, "Name", "Sam");
        click(row(survey, 4), "Torch");
        click(row(survey, 5), "Please select");
        AlertDialog areas = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = areas.getListView();
        // Items 0 and 2 are checked in the multi-choice list; each item's id is passed as its
        // position.
        items.performItemClick(items.getChildAt(0), 0, 0);
        items.performItemClick(items.getChildAt(2), 2, 2);
        areas.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(row(survey, 6), "Pick a date");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 is stored as "01" in the dd-MM-yyyy
        // answer below.
        date.updateDate(2027, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(row(survey, 7), "Capture image");
        Host.settle();
        // The label changing to "Retake image" shows that the camera returned a picture for row 7.
        assertTrue(Host.collect(row(survey, 7)).contains("Retake image"));

        survey.findViewById(R.id.questionnaire_submit_btn).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(survey).contains("Submitted successfully"), 30000));
        JsonObject stored = Host.server().data.getAsJsonArray("survey_answers").get(0).getAsJsonObject();
        assertEquals("RV-1001", stored.get("tag_id").getAsString());
        assertEquals("101", stored.get("question_set_id").getAsString());
        List<String> answers = new ArrayList<>();
        for (JsonElement a : stored.getAsJsonArray("survey_response")) {
            answers.add(a.getAsJsonObject().get("id") + "=" + a.getAsJsonObject().get("value").getAsString());
        }
        // The file name is taken after the last '/' of the answer's URL, since the numeric part
        // varies per run.
        String photo = answers.get(6).substring(answers.get(6).lastIndexOf('/') + 1);
        // The name ends in the question id 1017, which ties the photo to its question.
        assertTrue(photo, photo.matches("PIC_\\d+_1017\\.jpg"));
        assertEquals(List.of("1011=yes", "1012=Side gate light out", "1013=Sam",
                "1014={\"arrays\":[{\"value\":\"torch\",\"description\":\"\",\"path\":\"\"}]}",
                "1015={\"arrays\":[{\"value\":\"car_park\",\"description\":\"\",\"path\":\"\"},"
                        + "{\"value\":\"roof\",\"description\":\"\",\"path\":\"\"}]}",
                "1016=15-01-2027", "1017=" + Host.server().host() + "/uploadedimages/" + photo), answers);
        assertNotNull(Host.server().object("/sample-uploads-store/uploadedimages/" + photo));
        // A sync_status of 1 marks the answer as sent; the offline test expects 0.
        assertEquals(List.of("RV-1001 101 1"), AuditTest.rows("SELECT tag_id, question_set_id, sync_status FROM survey_answers"));
        assertTrue(Host.pass(Duration.ofSeconds(1)) instanceof HomeDashboardView);
    }

    @Test
    public void requiredAnswerLeftEmptyIsRefusedAndOfflineAnswerWaitsForQueue() throws Exception {
        Activity survey = openSurvey();
        // Submitting with the required first question unanswered is refused, and nothing is
        // stored.
        survey.findViewById(R.id.questionnaire_submit_btn).performClick();
        Host.settle();
        assertTrue(Host.texts(survey).contains("Please answer the question Are all doors secure? before submitting."));
        assertTrue(AuditTest.rows("SELECT id FROM survey_answers").isEmpty());

        Host.setOnline(false);
        click(row(survey, 1), "Yes");
        // One second passes after answering, before submitting offline.
        Host.pass(Duration.ofSeconds(1));
        survey.findViewById(R.id.questionnaire_submit_btn).performClick();
        assertTrue(Host.waitFor(() -> Host.texts(survey).contains("Submitted"), 3000));
        // The answer is kept locally with sync_status 0 for the upload queue, and no request
        // reaches /saveSurveyAnswers.
        assertEquals(List.of("RV-1001 101 0"), AuditTest.rows("SELECT tag_id, question_set_id, sync_status FROM survey_answers"));
        assertTrue(Host.server().received("/saveSurveyAnswers").isEmpty());
    }

    @Test
    public void nonConformityFromEscalatedAnswer() throws Exception {
        Activity survey = openSurvey();
        // Answering "No" to the first question opens a non-conformity screen for it.
        click(row(survey, 1), "No");
        Activity nc = Host.top();
        assertTrue(Host.texts(nc).contains("Are all doors secure? / No"));
        ((TextView) nc.findViewById(R.id.edittext_incident_note)).setText("Back door lock broken");
        nc.findViewById(R.id.button_take_photo).performClick();
        Host.settle();
        Host.settle();
        nc.findViewById(R.id.button_upload).performClick();
        Host.settle();
        assertTrue(Host.texts(nc).contains("Report saved"));
        // Once the report is saved, the survey is on top again.
        assertEquals(survey, Host.pass(Duration.ofSeconds(1)));
        // The escalating "No" stays selected after returning from the report.
        assertTrue(((RadioButton) Host.withText(row(survey, 1), "No")).isChecked());

        survey.findViewById(R.id.questionnaire_submit_btn).performClick();
        assertTrue(Host.waitFor(() -> Host.server().data.getAsJsonArray("survey_answers").size() == 1, 30000));
        JsonObject answer = Host.server().data.getAsJsonArray("survey_answers").get(0).getAsJsonObject()
                .getAsJsonArray("survey_response").get(0).getAsJsonObject();
        // The escalated answer's value is itself a JSON string holding the answer value, the note
        // and the photo path.
        JsonObject escalated = JsonParser.parseString(answer.get("value").getAsString()).getAsJsonObject();
        assertEquals("no", escalated.get("value").getAsString());
        assertEquals("Back door lock broken", escalated.get("description").getAsString());
        String photo = escalated.get("path").getAsString().substring(escalated.get("path").getAsString().lastIndexOf('/') + 1);
        // Escalation photos are named with the tag id, not with a question id.
        assertTrue(photo, photo.matches("PIC_\\d+_RV-1001\\.jpg"));
        assertNotNull(Host.server().object("/sample-uploads-store/uploadedimages/" + photo));
    }
}
