/*
 * Robolectric tests cover the swipe log list, the QR reader, the ID screen a scanned code opens, a
 * tag's web page, and NFC tags read while a secondary screen is on top. The helpers work from
 * Host's top activity. tile() finds a home dashboard tile by its label and taps it, and
 * storeSwipe() writes swipes into TagDatabase with times counted back from now. rows() reads tag
 * ids out of group 0 of the log's expandable list, and tapRow() clicks a child of that group. A
 * tag read on a secondary screen goes back to home only once the guard name is set through
 * nameGuard(), so tests name the guard before expecting result 105.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PrefsStore;
import app.audit.ui.GuardNameDialog;
import app.survey.model2.Incident;
import app.survey.model2.TagRecord;
import database.TagDatabase;
import io.mytag.mytagio.activity.IdInformationActivity;
import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.activity.QRReaderActivity;
import io.mytag.mytagio.activity.SurveyActivity;
import io.mytag.mytagio.activity.WebViewActivity;
import io.mytag.mytagio.dev.R;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 12: the swipe logs, the QR reader, ID documents from a QR code, a tag's web page, tags swiped on secondary screens. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    /**
     * Prefix of every tag URL; appending a tag id gives the URL that is stored and read over NFC.
     */
    private static final String TAG_URL = "https://tag.sampleco.example.io/t?tagID=";

    /** Taps the home tile with this label; returns the screen it opens. */
    private static Activity tile(int label) {
        Activity home = Host.top();
        // Only children already laid out in the RecyclerView are searched; a label with no
        // matching tile fails the test.
        RecyclerView tiles = home.findViewById(R.id.dashboard_tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // Compares the tile's itemText with the resolved string resource, then taps the tile's
            // layout_dashBoard view.
            if (home.getString(label).equals(((TextView) tile.findViewById(R.id.itemText)).getText().toString())) {
                tile.findViewById(R.id.layout_dashBoard).performClick();
                return Host.settle();
            }
        }
        throw new AssertionError("no tile " + home.getString(label));
    }

    /** The guard types a name in home's guard-name dialog and saves it. */
    private static void nameGuard(String name) {
        // Looks through every dialog Robolectric has recorded for a GuardNameDialog that is still
        // showing; dismissed ones are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GuardNameDialog && d.isShowing()) {
                ((TextView) d.findViewById(R.id.autoCompleteTextView_guard_name)).setText(name);
                d.findViewById(R.id.button_save).performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no guard name dialog");
    }

    /** A swipe as home stores it: synced ones carry the reply's tag id, note and property. */
    private static void storeSwipe(Context context, String tagId, String type, boolean synced, long secondsAgo, String note) {
        // The timestamp is the current epoch second minus secondsAgo, so a smaller secondsAgo is
        // newer: 100 sorts above 400 in the log. Only synced swipes carry the tag id in the
        // reply's field.
        TagRecord swipe = new TagRecord(tagId, "", 0, 0, TAG_URL + tagId, String.valueOf(System.currentTimeMillis() / 1000 - secondsAgo),
                synced ? TagRecord.SyncState.SYNCED : TagRecord.SyncState.SWIPED, note, synced ? tagId : "", "", "", "", "", "", "");
        // The note is the swipe kind (SWIPE or QR), which the log tabs filter on.
        swipe.note = type;
        new TagDatabase(context).saveSwipe(true, swipe);
    }

    /** The tag ids of the rows the log list shows, top first. */
    private static List<String> rows(Activity logs) {
        ExpandableListView list = logs.findViewById(R.id.expandableListSwipesIncidents);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> tags = new ArrayList<>();
        // Only group 0's children are read, each view built fresh from the adapter, and any text
        // of the form RV-digits is kept, so each row is expected to show one tag id.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            for (String text : Host.collect(adapter.getChildView(0, i, false, null, list))) {
                if (text.matches("RV-\\d+")) {
                    tags.add(text);
                }
            }
        }
        return tags;
    }

    /** Taps the row at this position of the log list. */
    private static Activity tapRow(Activity logs, int child) {
        ExpandableListView list = logs.findViewById(R.id.expandableListSwipesIncidents);
        // Turns a child index in group 0 into the flat list position that performItemClick
        // expects; the child index is passed as the id.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, child, false, null, list), flat, child);
        return Host.settle();
    }

    /** The scanner from home's QR tile, shown a QR code; returns the screen that follows. */
    private static Activity scan(String text) {
        // Fails unless home's QR tile opens QRReaderActivity before Host feeds it the code.
        assertTrue(tile(R.string.message_qr_code_reader) instanceof QRReaderActivity);
        return Host.scanQr(text);
    }

    @Test
    public void logTabsListWhatTheAppStoredNewestFirstSearchByTagAndOpenAnIncidentForAnUnsyncedSwipe() throws Exception {
        Activity home = Host.signIn("123456");
        // Four entries, 400, 300, 200 and 100 seconds old: a synced SWIPE, a synced QR, a synced
        // incident and an unsynced SWIPE. Newest first, the log reads RV-1004, RV-1003, RV-1002,
        // RV-1001.
        storeSwipe(home, "RV-1001", "SWIPE", true, 400, "Main entrance");
        storeSwipe(home, "RV-1002", "QR", true, 300, "Loading bay");
        Incident incident = new Incident();
        incident.tagId = "RV-1003";
        incident.createdAt = String.valueOf(System.currentTimeMillis() / 1000 - 200);
        incident.description = "broken lock";
        incident.status = Incident.IncidentStatus.SYNCED;
        new TagDatabase(home).saveIncident(true, incident, false);
        storeSwipe(home, "RV-1004", "SWIPE", false, 100, "");

        Activity logs = tile(R.string.label_swipe_logs);
        assertEquals(List.of("RV-1004", "RV-1003", "RV-1002", "RV-1001"), rows(logs));
        // Each tab button pairs with its own SearchView. shown holds the rows expected per tab,
        // and search holds the query typed there, which must narrow the list to the single tag
        // RV-query. The SWIPE tab lists both SWIPE entries, synced or not.
        int[][] tabs = {{R.id.button_swipe_log_swipe, R.id.searchView2}, {R.id.button_swipe_log_qr, R.id.searchView3},
                {R.id.button_swipe_log_incident, R.id.searchView1}, {R.id.button_swipe_log_all, R.id.searchView}};
        String[][] shown = {{"RV-1004", "RV-1001"}, {"RV-1002"}, {"RV-1003"}, {"RV-1004", "RV-1003", "RV-1002", "RV-1001"}};
        String[] search = {"1001", "1002", "1003", "1003"};
        for (int t = 0; t < tabs.length; t++) {
            logs.findViewById(tabs[t][0]).performClick();
            assertEquals(List.of(shown[t]), rows(Host.settle()));
            ((SearchView) logs.findViewById(tabs[t][1])).setQuery(search[t], true);
            assertEquals(List.of("RV-" + search[t]), rows(Host.settle()));
        }

        logs.findViewById(R.id.button_swipe_log_all).performClick();
        Host.settle();
        // Tapping the synced swipe RV-1001 (row 3) opens nothing, while the unsynced RV-1004 (row
        // 0) opens the report screen with its tag_id extra.
        assertSame(logs, tapRow(logs, 3));
        Activity report = tapRow(logs, 0);
        assertTrue(report instanceof IncidentReportActivity);
        assertEquals("RV-1004", report.getIntent().getStringExtra("tag_id"));

        // The sync from home uploads the unsynced swipe; the SYNC tab shows the run.
        report.onBackPressed();
        Host.settle();
        logs.onBackPressed();
        Host.settle();
        // Home's sync button opens a dialog whose save button starts the sync; after one sync
        // summary row is written, exactly one /call has been received.
        Host.top().findViewById(R.id.dashboard_sync).performClick();
        Host.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_save).performClick();
        assertTrue(Host.waitFor(() -> new TagDatabase(home).getSyncSummary().size() == 1, 30000));
        assertEquals(1, Host.server().received("/call").size());
        logs = tile(R.string.label_swipe_logs);
        logs.findViewById(R.id.button_sync_log).performClick();
        // The SYNC tab reports the run as 1 of 1 swipes succeeded.
        assertTrue(Host.texts(Host.settle()).contains("Swipes: 1/1 succeeded"));
    }

    @Test
    public void scannedQrCodeGoesBackToHomeWhichChecksItAsAnIdAndATagSwipedOnTheScannerGoesBackAs105() throws Exception {
        Host.signIn("123456");
        Activity scanner = tile(R.string.message_qr_code_reader);
        Activity next = Host.scanQr("QR-2B8C44");
        // The scanner finishes with RESULT_OK and the code under zxing's RESULT extra, and home
        // passes it to IdInformationActivity as encryptedString.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("QR-2B8C44", shadowOf(scanner).getResultIntent().getStringExtra(Intents.Scan.RESULT));
        assertTrue(next instanceof IdInformationActivity);
        assertEquals("QR-2B8C44", next.getIntent().getStringExtra("encryptedString"));

        next.onBackPressed();
        Host.settle();
        // Once the guard is named, an NFC read while the scanner is on top destroys it with result
        // code 105 and the tag URL in the url extra.
        nameGuard("Jo Smith");
        scanner = tile(R.string.message_qr_code_reader);
        Host.nfc(TAG_URL + "RV-1002");
        assertTrue(scanner.isDestroyed());
        assertEquals(105, shadowOf(scanner).getResultCode());
        assertEquals(TAG_URL + "RV-1002", shadowOf(scanner).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void qrCodeOfAPersonShowsTheirPhotoAndDocumentsAndADocumentOpens() throws Exception {
        Host.signIn("123456");
        Activity id = scan("QR-7F3A91");
        ImageView photo = id.findViewById(R.id.image);
        // The photo loads after /validateQR, which got the scanned code as encryptedString; the
        // only text shown is the single document name.
        assertTrue(Host.waitFor(() -> photo.getDrawable() != null, 30000));
        assertEquals("QR-7F3A91", Host.server().received("/validateQR").get(0).get("encryptedString").getAsString());
        assertEquals(List.of("Site permit.png"), Host.texts(id));

        RecyclerView documents = id.findViewById(R.id.recycler);
        // Tapping the first document's image1 opens an AlertDialog with the document image loaded.
        View open = documents.getChildAt(0).findViewById(R.id.image1);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 30000));
        Dialog document = ShadowDialog.getLatestDialog();
        assertTrue(document.isShowing());
        assertTrue(((ImageView) document.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void unknownQrCodeShowsInvalidQr() throws Exception {
        Host.signIn("123456");
        // Under the passcode lock, leaving the scanner lets its camera go; coming back takes it again.
        PrefsStore.setAppLockdownPreference(RuntimeEnvironment.getApplication(), false);
        assertTrue(tile(R.string.message_qr_code_reader) instanceof QRReaderActivity);
        BarcodeView camera = ((QRReaderActivity) Host.top()).barcodeView.getBarcodeView();
        // Keeps the camera instance held now; after Host.pressHome the view must hold a different
        // one or none.
        CameraInstance held = camera.getCameraInstance();
        assertNotNull(held);
        Host.pressHome();
        assertNotSame(held, camera.getCameraInstance());
        // An unknown code yields the invalid_qr text, no photo and an empty document list.
        Activity id = Host.scanQr("QR-000000");
        assertTrue(Host.waitFor(() -> Host.texts(id).contains(id.getString(R.string.invalid_qr)), 30000));
        assertNull(((ImageView) id.findViewById(R.id.image)).getDrawable());
        assertEquals(0, ((RecyclerView) id.findViewById(R.id.recycler)).getChildCount());
    }

    @Test
    public void tagPageOpensFromTheSurveyItsDownloadsGoToTheDownloadManagerAndBackReturns() throws Exception {
        Activity home = Host.signIn("123456");
        // Home opens a swiped survey tag's questions with the /call reply's page.
        String page = Host.server().host() + "/tag/RV-1001";
        // redirectUrl is the page the web icon opens, and it is checked against the WebView's last
        // loaded URL.
        home.startActivity(new Intent(home, SurveyActivity.class).putExtra("tagId", "RV-1001").putExtra("status", "")
                .putExtra("tagurl", TAG_URL + "RV-1001").putExtra("redirectUrl", page));
        Activity survey = Host.settle();
        survey.findViewById(R.id.imageview_header_web_icon).performClick();
        Activity web = Host.settle();
        assertTrue(web instanceof WebViewActivity);
        WebView view = web.findViewById(R.id.webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        // A tapped link opens in the page; a file that the page serves goes to the download manager.
        String link = Host.server().host() + "/sample-uploads-store/qr/permit-7f3a91.png";
        // shouldOverrideUrlLoading returning false means the WebView loads the link itself.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        // A download start for the link must queue a DownloadManager request for that same URI;
        // the last request is the one checked.
        shadowOf(view).getDownloadListener().onDownloadStart(link, "", "", "image/png", 0);
        DownloadManager downloads = (DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE);
        int last = shadowOf(downloads).getRequestCount() - 1;
        assertEquals(link, shadowOf(shadowOf(downloads).getRequest(last)).getUri().toString());

        // Back closes the web screen with RESULT_OK and returns to the same survey activity.
        web.onBackPressed();
        assertSame(survey, Host.settle());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }

    @Test
    public void tagSwipedOnASecondaryScreenGoesToHomeAs105OrAsksForTheGuardName() throws Exception {
        Host.signIn("123456");
        // The swipe log and incident tiles are the secondary screens tried.
        int[] tiles = {R.string.label_swipe_logs, R.string.incident_text};
        for (int tile : tiles) {
            Activity screen = tile(tile);
            // Before a guard is named, a tag read leaves the screen on top and only shows the
            // swipe confirmation text.
            Host.nfc(TAG_URL + "RV-1001");
            assertSame(screen, Host.top());
            assertTrue(Host.texts(screen).contains(screen.getString(R.string.swipe_confirmation)));
            screen.onBackPressed();
            Host.settle();
        }
        nameGuard("Jo Smith");
        // After naming the guard, the same read finishes the screen with code 105 and the URL, and
        // home opens the tag's survey, which is closed before the next round.
        for (int tile : tiles) {
            Activity screen = tile(tile);
            Host.nfc(TAG_URL + "RV-1001");
            assertTrue(screen.isDestroyed());
            assertEquals(105, shadowOf(screen).getResultCode());
            assertEquals(TAG_URL + "RV-1001", shadowOf(screen).getResultIntent().getStringExtra("url"));
            // Home takes the swipe on and opens the tag's survey.
            assertTrue(Host.waitFor(() -> Host.top() instanceof SurveyActivity, 30000));
            Host.top().finish();
            Host.settle();
        }
    }
}
