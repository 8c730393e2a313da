/*
 * Robolectric tests of the POC schedule and POP patrol screens opened from the home tiles. Each
 * test signs in itself and seeds its data: POC rows are added through TagDatabase.savePocSchedule,
 * and POP swipes through the server's swipes array. The tests then check the texts shown, adapter
 * counts, paged loading, search and an incident report. The static helpers hold no state: click
 * climbs to a clickable ancestor, and search types into the search field and waits for the adapter
 * to reach an expected count, because the filter publishes later.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.survey.model2.AssetRenewal;
import com.google.gson.JsonObject;
import database.TagDatabase;
import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.activity.PocScheduleActivity;
import io.mytag.mytagio.activity.PopPropertyList;
import io.mytag.mytagio.activity.PopScheduleActivitynew;
import io.mytag.mytagio.dev.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * POC and POP schedules from the home tiles. The schedule downloads that fill poc_full_schedule_new
 * and pop_full_schedule belong to home (issue 4); the POP points come from the stand-in, and the many
 * POC rows are added with the app's own TagDatabase save method, on a tag that the stand-in has no
 * POC item for (the download keeps one row per tag), beside the two that it serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * One day in seconds. now() is in seconds as well.
     */
    static final long DAY = 86400;
    static final String URL = "https://tag.sampleco.example.io/t?tagID=";

    /** Clicks the view that shows text (or its nearest clickable parent), as the user taps it. */
    static void click(View root, String text) {
        // If no view shows the text, the error lists every text that is on screen.
        View v = Host.withText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text + " in " + Host.collect(root));
        }
        // The climb continues until a view with a click listener is reached.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Types into the screen's search box and lets the filter publish. */
    static void search(Activity screen, RecyclerView list, String query, int rows) {
        ((TextView) screen.findViewById(R.id.search_src_text)).setText(query);
        // The query is the failure message, and the wait ends as soon as the adapter holds the
        // expected number of rows.
        assertTrue(query, Host.waitFor(() -> list.getAdapter().getItemCount() == rows, 30000));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void pocScheduleShowsTimeLeftLoadsMoreSearchesAndReportsAnIncident() throws Exception {
        Activity home = Host.signIn("123456");
        TagDatabase db = new TagDatabase(home);
        for (int i = 0; i < 130; i++) {
            // Boiler i falls due 20 + i days and one hour from now, so Boiler 0 shows "20 days"
            // and Boiler 125 shows "145 days".
            long next = now() + (20 + i) * DAY + 3600;
            db.savePocSchedule(true, new AssetRenewal("Boiler " + i, "Riverside Tower", String.valueOf(next), 20 + i,
                    (int) (now() - 300 * DAY), "RV-1001", URL + "RV-1001", 7, String.valueOf(next + 7 * DAY), 4), false);
        }
        click(home.getWindow().getDecorView(), home.getString(R.string.label_poc_schedule));
        assertTrue(Host.waitFor(() -> Host.top() instanceof PocScheduleActivity, 30000));
        Activity poc = Host.top();
        // The stand-in's two rows come first (overdue, then nearer); the added ones follow.
        ((RecyclerView) poc.findViewById(R.id.poc_schedule_rcl)).scrollToPosition(2);
        Host.settle();
        List<String> texts = Host.texts(poc);
        // The time-left text sits six texts after the asset name in the row's text order.
        assertEquals("20 days", texts.get(texts.indexOf("Boiler 0") + 6));
        RecyclerView list = poc.findViewById(R.id.poc_schedule_rcl);
        // 2 served rows plus 130 added make 132, but only 121 are shown at first.
        assertEquals(121, list.getAdapter().getItemCount());

        list.scrollToPosition(120);
        // Scrolling to the last shown row loads the rest: all 132.
        Host.pass(Duration.ofSeconds(3));
        assertEquals(132, list.getAdapter().getItemCount());

        // The lower-case query still matches "Boiler 125", leaving one row.
        search(poc, list, "boiler 125", 1);
        texts = Host.texts(poc);
        assertTrue(texts.toString(), texts.contains("Boiler 125") && texts.contains("145 days") && !texts.contains("Boiler 0"));

        // Position 0 is that only match; its live_event button opens the incident report.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.live_event).performClick();
        Activity report = Host.settle();
        assertTrue(report instanceof IncidentReportActivity);
        assertTrue(Host.texts(report).contains("Boiler 125, [T]RV-1001"));
        ((TextView) report.findViewById(R.id.edittext_incident_note)).setText("Boiler leaking");
        report.findViewById(R.id.button_upload).performClick();
        // The incident goes out as a request to /call, carrying the note and the tag parameters.
        assertTrue(Host.waitFor(() -> !Host.server().received("/call").isEmpty(), 30000));
        JsonObject sent = Host.server().received("/call").get(0);
        assertEquals("Boiler leaking", sent.get("incident_log").getAsString());
        assertEquals("RV-1001", sent.getAsJsonObject("tag_params").get("tagID").getAsString());
    }

    @Test
    public void popPointsOfTheChosenPropertyShowTimeSinceLastSwipeAndSearch() throws Exception {
        Activity home = Host.signIn("246810");
        // A swipe two hours and one minute ago, shown below as "2 hours".
        long swiped = now() - 2 * 3600 - 60;
        JsonObject swipe = new JsonObject();
        swipe.addProperty("tag_id", "RV-1001");
        swipe.addProperty("timestamp", String.valueOf(swiped));
        swipe.addProperty("received", swiped);
        Host.server().data.getAsJsonArray("swipes").add(swipe);

        click(home.getWindow().getDecorView(), home.getString(R.string.pop_heading_patrol));
        assertTrue(Host.waitFor(() -> Host.top() instanceof PopPropertyList, 30000));
        Activity properties = Host.top();
        RecyclerView propertyList = properties.findViewById(R.id.pop_schedule_rcl);
        // The patrol lists two properties. "harb" keeps only one of them, and it is not Riverside
        // Tower.
        assertEquals(2, propertyList.getAdapter().getItemCount());
        search(properties, propertyList, "harb", 1);
        assertFalse(Host.texts(properties).contains("Riverside Tower"));
        search(properties, propertyList, "", 2);
        click(properties.getWindow().getDecorView(), "Riverside Tower");

        Activity points = Host.settle();
        assertTrue(points instanceof PopScheduleActivitynew);
        List<String> texts = Host.texts(points);
        // RV-1002 has never been swiped, and one point is marked as the end tag.
        assertTrue(texts.toString(), texts.contains("RV-1002") && texts.contains("No swipe history") && texts.contains("END TAG"));
        assertFalse(texts.contains("Warehouse 3"));
        RecyclerView list = points.findViewById(R.id.pop_schedule_rcl);
        // Only Riverside Tower's three points appear; Warehouse 3 belongs to the other property.
        assertEquals(3, list.getAdapter().getItemCount());
        search(points, list, "main", 1);
        texts = Host.texts(points);
        // RV-1001, the swiped point, is the start tag.
        assertEquals("START TAG", texts.get(texts.indexOf("RV-1001") + 1));
        assertEquals("2 hours", texts.get(texts.indexOf("Main entrance") + 2));
        // The tick shows that the point has a swipe.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tick).getVisibility());
        search(points, list, "zzz", 0);
        // With no match, the screen shows the not-found text.
        assertTrue(Host.texts(points).contains(home.getString(R.string.not_found)));
    }
}
