/*
 * Drives the broadcast channel screens and push-message handling under Robolectric, with Host
 * supplying sign-in, simulated time, downloads, pushes and the server whose received requests are
 * checked. openChannels runs before each test, signing in as device 123456 and opening the channel
 * list, which is kept in list. Helpers find a channel's row by scanning the office RecyclerView
 * and each office's inner channel list, then read its unread count, open it, or submit a join code
 * through the dialog. Database state is counted on a freshly opened TagDatabase. nextSecond makes
 * a message posted next fall after the app's last channel-list sync, whose timestamp is kept in
 * seconds.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.AppHelper;
import database.TagDatabase;
import io.mytag.mytagio.broadCastService.view.AvailableChannelActivity;
import io.mytag.mytagio.broadCastService.view.EnlargeImageActivity;
import io.mytag.mytagio.broadCastService.view.NotificationDetailActivity;
import io.mytag.mytagio.dev.R;

/**
 * Issue 14: broadcast channels (from home's Broadcast button) and push messages, against the
 * stand-in server: device 123456 is a member of channel 31 "Site alerts" (Riverside Office, two
 * messages, one with the picture drill-plan, and one deleted); channel 32 "Harbour notices"
 * (Harbour Office) has the code HARBOUR32.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    /**
     * The application context gives both the shared preferences and the app's database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set before each test to the channel list screen opened from home.
     */
    private Activity list;

    @Before
    public void openChannels() throws Exception {
        Activity home = Host.signIn("123456");
        home.findViewById(R.id.dashboard_broadcast).performClick();
        // Host.settle hands back the screen now on top.
        list = Host.settle();
        assertTrue(list instanceof AvailableChannelActivity);
        assertTrue(shows("Site alerts"));
    }

    /** Waits until the top screen shows text; time passes, so a channel scrolls to its newest message. */
    private static boolean shows(String text) {
        // Each poll lets 200 ms of simulated time pass and reads the top screen's texts, for up to
        // 30 seconds.
        return Host.waitFor(() -> Host.texts(Host.pass(Duration.ofMillis(200))).contains(text), 30000);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE);
    }

    /** Rows of the app's table matching where; opened anew each time, as the app closes its database after some writes. */
    private long rows(String table, String where, String... args) {
        // A null where counts every row of the table, as the two-argument calls do.
        return DatabaseUtils.queryNumEntries(new TagDatabase(app).dbHelper.getReadableDatabase(), table, where, args);
    }

    /** The channel row named name on the list screen: its name and unread count. */
    private static View channelRow(Activity list, String name) {
        // The outer list holds one item per office, and each item holds its own list of channels.
        // Only attached child views are scanned, so a channel scrolled off screen is not found.
        RecyclerView offices = list.findViewById(R.id.recyclerview);
        for (int i = 0; i < offices.getChildCount(); i++) {
            RecyclerView channels = offices.getChildAt(i).findViewById(R.id.recyclerview_channel_list);
            for (int j = 0; j < channels.getChildCount(); j++) {
                View row = channels.getChildAt(j);
                if (((TextView) row.findViewById(R.id.channel_name)).getText().toString().equals(name)) {
                    return row;
                }
            }
        }
        // The error lists the screen's texts to show which channels were there.
        throw new AssertionError("no channel " + name + " on " + Host.texts(list));
    }

    private static String count(Activity list, String name) {
        return ((TextView) channelRow(list, name).findViewById(R.id.textCount)).getText().toString();
    }

    private static Activity openChannel(Activity list, String name) {
        // The tap goes to the row's linearLayout, the view that opens the channel.
        channelRow(list, name).findViewById(R.id.linearLayout).performClick();
        Activity channel = Host.settle();
        assertTrue(channel instanceof NotificationDetailActivity);
        return channel;
    }

    /** Types the code into the join dialog and submits it; returns the dialog. */
    private Dialog join(String code) {
        // The join button opens a dialog, and the latest dialog is that one.
        list.findViewById(R.id.join_channel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edittext_join_code)).setText(code);
        dialog.findViewById(R.id.submit_button).performClick();
        return dialog;
    }

    /** Waits until the clock has left the second of the app's last channel-list sync. */
    private void nextSecond() {
        // The stored sync time is epoch seconds as a string; "0" when no sync was stored.
        long synced = Long.parseLong(prefs().getString("INIT_SYNCCHANNELLIST_TIMESTAMP", "0"));
        // Waits up to three seconds until the clock passes that second, so anything posted next is
        // stamped after the stored sync.
        assertTrue(Host.waitFor(() -> AppHelper.currentEpochSeconds() > synced, 3000));
    }

    @Test
    public void listShowsTheJoinedChannelsPerOfficeWithTheirNewMessageCounts() {
        // In screen order: header, section title, office, channel, its unread count of 2, and the
        // join button.
        assertEquals(List.of("Broadcast", "Channels", "Riverside Office", "Site alerts", "2", "Join channel"), Host.texts(list));
        // The channel request identifies the device by its device id.
        assertEquals("a1b2c3d4e5f60718", Host.server().received("/getChannelDetails").get(0).get("deviceid").getAsString());

        // Back on home and in again: the stored count stays and the server's new messages add to it.
        list.onBackPressed();
        // Without this wait a message posted now could share the sync's second.
        nextSecond();
        Host.server().postMessage(31, "Lift out of order", "Use the east stairs.");
        Host.top().findViewById(R.id.dashboard_broadcast).performClick();
        Activity again = Host.settle();
        // The stored count of 2 plus the one new message makes 3.
        assertTrue(Host.waitFor(() -> count(again, "Site alerts").equals("3"), 30000));
    }

    @Test
    public void joiningWithACodeAddsTheChannelUnderItsOffice() {
        join("HARBOUR32");
        assertTrue(shows("Harbour notices"));
        assertTrue(ShadowToast.showedToast("Channel joined"));
        // The joined channel appears under its own office with a count of 0, after the existing
        // office.
        assertEquals(List.of("Broadcast", "Channels", "Riverside Office", "Site alerts", "2", "Harbour Office", "Harbour notices", "0", "Join channel"),
                Host.texts(Host.top()));
        assertEquals("HARBOUR32", Host.server().received("/JoinNotificationChannel").get(0).get("notification_code").getAsString());
    }

    @Test
    public void aCodeTheServerDoesNotHoldIsRefused() {
        Dialog dialog = join("NOPE99");
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("Could not join the channel"), 30000));
        // The dialog closes on a refused code just as on a successful one.
        assertFalse(dialog.isShowing());
        assertEquals("NOPE99", Host.server().received("/JoinNotificationChannel").get(0).get("notification_code").getAsString());
        // The list stays on top, and no channel is added.
        assertTrue(Host.top() == list);
        assertFalse(Host.texts(list).contains("Harbour notices"));
    }

    @Test
    public void aChannelShowsItsMessagesAndDropsOneDeletedOnTheServer() {
        Activity channel = openChannel(list, "Site alerts");
        assertTrue(shows("Fire drill on Friday at 10:00. Plan attached."));
        List<String> texts = Host.texts(channel);
        assertTrue(texts.toString(), texts.containsAll(List.of("Site alerts", "The yard gate code changes at 18:00 today.", "drill-plan")));
        // The message deleted on the server is not shown.
        assertFalse(texts.contains("Sent in error."));

        // Back: the channel's count is read; the list opens again.
        channel.onBackPressed();
        Activity back = Host.settle();
        // Opening the channel marks its messages read, so its count drops to 0.
        assertTrue(Host.waitFor(() -> count(back, "Site alerts").equals("0"), 30000));

        // The sender deletes a message: on the next visit the channel fetches the deletions.
        Host.server().deleteMessage(31, "3101");
        Activity reopened = openChannel(back, "Site alerts");
        // The reopened channel removes message 3101 from its local table.
        assertTrue(Host.waitFor(() -> rows("notification_detail_table", "msg_id=?", "3101") == 0, 30000));
        reopened.onBackPressed();
        // The third visit shows the list without the deleted message.
        Activity third = openChannel(Host.settle(), "Site alerts");
        assertFalse(Host.texts(third).contains("The yard gate code changes at 18:00 today."));
        assertTrue(Host.texts(third).contains("Fire drill on Friday at 10:00. Plan attached."));
    }

    @Test
    public void anAttachmentOpensFullScreenAndIsDownloadedSavedSharedAndCopied() throws Exception {
        Activity channel = openChannel(list, "Site alerts");
        assertTrue(shows("drill-plan"));
        // The server's bytes for the picture, compared against each file the app saves.
        byte[] picture = Host.server().object("/sample-uploads-store/broadcast/drill-plan.png");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        RecyclerView rows = channel.findViewById(R.id.recycler);
        // The second attached row holds the drill-plan attachment.
        View row = rows.getChildAt(1);

        // Full screen: download to Pictures, share, and a swipe down closes it.
        row.findViewById(R.id.file).performClick();
        Activity full = Host.settle();
        assertTrue(full instanceof EnlargeImageActivity);
        // Tapping the full-screen download button starts a download; Host.download lets it
        // complete.
        full.findViewById(R.id.imageView).performClick();
        Host.download();
        assertTrue(ShadowToast.showedToast("Image downloaded"));
        // Exactly one matching file in Pictures shows a single saved copy.
        File[] saved = pictures.listFiles((dir, name) -> name.startsWith("drill-plan") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        full.findViewById(R.id.imageView2).performClick();
        // Host.outside holds the intents offered to other apps; its size before the share shows
        // whether anything is added.
        int offered = Host.outside.size();
        Host.pass(Duration.ofSeconds(5));
        // A slow download: nothing is offered until it has completed.
        assertEquals(offered, Host.outside.size());
        Host.download();
        // The newest intent offered is the share.
        Intent share = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The share points at the file saved in Pictures.
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Pictures/drill-plan.png"));
        // swipeDown drags the content down most of the screen, which closes the full-screen view.
        swipeDown(full.findViewById(R.id.swipe_layout));
        assertTrue(Host.waitFor(() -> Host.top() == channel, 30000));

        // On the message: download (to Downloads), save (to Pictures, then offered to other apps)
        // and copy (offered to other apps).
        ShadowToast.reset();
        row.findViewById(R.id.image).performClick();
        Host.download();
        assertTrue(ShadowToast.showedToast("File downloaded"));
        saved = downloads.listFiles((dir, name) -> name.startsWith("drill-plan") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertArrayEquals(picture, Files.readAllBytes(saved[0].toPath()));
        // The size of the offered list before save and copy, so exactly two new intents can be
        // counted.
        int shared = Host.outside.size();
        // image1 saves and image2 copies; each waits for its own download before offering the
        // picture.
        row.findViewById(R.id.image1).performClick();
        Host.download();
        Host.pass(Duration.ofSeconds(5));
        row.findViewById(R.id.image2).performClick();
        Host.download();
        Host.pass(Duration.ofSeconds(5));
        // Two more intents: one for the save and one for the copy.
        assertEquals(shared + 2, Host.outside.size());
        for (Intent sent : Host.outside.subList(shared, shared + 2)) {
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertTrue(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/Pictures/drill-plan.png"));
        }
        // The file in Pictures still holds exactly the server's bytes after the repeated saves.
        assertArrayEquals(picture, Files.readAllBytes(new File(pictures, "drill-plan.png").toPath()));
        // Each completed download's receiver is gone.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    /**
     * A finger drags the view's content down over most of its height and lets go; the screen then
     * draws its frames for a second while the content slides on.
     */
    private static void swipeDown(View view) {
        // Every event shares downTime t, and the moves follow at 16 ms steps.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Starting 10 px from the top, ten moves of 8% of the height add up to 80%, where
            // ACTION_UP lands at 200 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 10 + i * view.getHeight() * 0.08f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10 + view.getHeight() * 0.8f, 0));
        View window = view.getRootView();
        // An offscreen canvas the size of the root view lets the window draw its frames: 60 frames
        // of 16 ms is about a second.
        Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            Host.pass(Duration.ofMillis(16));
            window.draw(screen);
        }
    }

    @Test
    public void aPushMessageRefreshesTheOpenScreensAndPostsANotificationThatOpensTheChannel() throws Exception {
        // The push data names the channel by id and name.
        Map<String, String> siteAlerts = Map.of("channel_id", "31", "channel_name", "Site alerts");
        nextSecond();
        // The server holds the message before the push arrives, so the refresh the push starts can
        // fetch it.
        Host.server().postMessage(31, "Lift out of order", "Use the east stairs.");
        Host.push(siteAlerts, "Lift out of order", "Use the east stairs.");
        // The list's count goes from 2 to 3 while the list is open.
        assertTrue(Host.waitFor(() -> count(list, "Site alerts").equals("3"), 30000));

        List<Notification> shown = Host.notifications();
        assertEquals(1, shown.size());
        assertEquals("Lift out of order", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Use the east stairs.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens that channel.
        Activity channel = Host.tap(shown.get(0));
        assertTrue(channel instanceof NotificationDetailActivity);
        assertTrue(shows("Use the east stairs."));
        assertTrue(Host.texts(channel).contains("Site alerts"));
        // Opening the channel clears its notification.
        assertTrue(Host.notifications().isEmpty());

        // With the channel open, the next message shows as it comes.
        Host.server().postMessage(31, "Lift fixed", "The lift works again.");
        Host.push(siteAlerts, "Lift fixed", "The lift works again.");
        assertTrue(shows("The lift works again."));
    }

    @Test
    public void aPatrolChangeDropsThePatrolAndResyncsAndANewTokenIsStored() {
        // Three swipe rows: two for patrol P-7 and one for P-8.
        SQLiteDatabase db = new TagDatabase(app).dbHelper.getWritableDatabase();
        for (String[] swipe : new String[][]{{"T-1", "P-7"}, {"T-2", "P-7"}, {"T-3", "P-8"}}) {
            ContentValues row = new ContentValues();
            row.put("tagId", swipe[0]);
            row.put("patrolId", swipe[1]);
            row.put("isSwipe", "true");
            db.insert("patrol_swipe", null, row);
        }
        // The count of schedule syncs so far, so the resync shows up as an increase.
        int popSyncs = Host.server().received("/popPoints").size();

        // Offline the change is only flagged; online the patrol goes and the schedules come again.
        Host.setOnline(false);
        // The push carries only patrol_id, with no title or body.
        Host.push(Map.of("patrol_id", "P-7"), null, null);
        assertEquals("A changes has been detected, please sync your app when online", ShadowToast.getTextOfLatestToast());
        // Offline nothing is deleted; all three rows remain.
        assertEquals(3, rows("patrol_swipe", null));
        Host.setOnline(true);
        Host.push(Map.of("patrol_id", "P-7"), null, null);
        assertEquals("We have updated the patrol details and deleted the in progress patrol, if any", ShadowToast.getTextOfLatestToast());
        // Only P-7's two rows go, while P-8's row stays.
        assertEquals(0, rows("patrol_swipe", "patrolId=?", "P-7"));
        assertEquals(1, rows("patrol_swipe", null));
        assertTrue(Host.waitFor(() -> Host.server().received("/popPoints").size() > popSyncs, 30000));
        // The INIT_CALL_API flag is set to true.
        assertTrue(prefs().getBoolean("INIT_CALL_API", false));
        // A patrol-change push posts no notification.
        assertTrue(Host.notifications().isEmpty());

        Host.newToken("token-from-the-push-server");
        // The new token is stored in the shared preferences under INIT_FCM_TOKEN.
        assertEquals("token-from-the-push-server", prefs().getString("INIT_FCM_TOKEN", ""));
        // The signed-in device sends its new token to the server.
        assertTrue(Host.waitFor(() -> Host.server().received("/updatePushToken").size() == 1, 30000));
        assertEquals("token-from-the-push-server", Host.server().received("/updatePushToken").get(0).get("push_token").getAsString());
    }
}
