/*
 * Signs in and then fires device-side jobs in Robolectric: the backup alarm, a reboot, and the
 * sync reminder alarm. It checks their effects on stored files, the top activity and
 * notifications. Host.fireAlarm must return true for each alarm fired here. The reminder test
 * fires its alarm twice, before and after saving a waiting swipe.
 */
package io.mytag.mytagio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.survey.model2.TagRecord;
import database.TagDatabase;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.manager.BackupService;
import io.mytag.mytagio.manager.MyReceiver;

/** Issue 15: the daily backup, the restart after boot and the sync reminder, fired by the device. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {
    /**
     * Application context, used for file paths, the notification manager and the database outside
     * any activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void signIn() throws Exception {
        // Signing in also sets the daily backup alarm that the first test fires.
        home = Host.signIn("123456");
    }

    @Test
    public void dailyAlarmSetAtSignInCopiesTheDatabase() throws Exception {
        assertTrue(Host.fireAlarm(BackupService.class));
        // The backup must sit in the internal files directory, not on external storage, and its
        // bytes must equal the my_tag_io database file.
        File backup = new File(app.getFilesDir(), "MyTAG/my_tag_io_backup");
        assertFalse(new File(Environment.getExternalStorageDirectory(), "MyTAG/my_tag_io_backup").exists());
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("my_tag_io").toPath()), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void bootCompletedOpensHome() {
        // A reboot must bring up a new home instance, not the one from sign-in.
        Activity top = Host.reboot();
        assertTrue(top instanceof HomeDashboardView);
        assertNotSame(home, top);
    }

    @Test
    public void reminderShowsOnlyWhileRecordsWaitToSync() {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(Host.fireAlarm(MyReceiver.class));
        // With nothing waiting, there is no notification under id 200.
        assertNull(notifications.getNotification(200));

        TagRecord swipe = new TagRecord();
        swipe.tagId = "T-1";
        swipe.state = TagRecord.SyncState.SWIPED;
        // One swipe saved as SWIPED is enough for the reminder to show.
        new TagDatabase(app).saveSwipe(true, swipe);
        assertTrue(Host.fireAlarm(MyReceiver.class));
        Notification reminder = notifications.getNotification(200);
        assertEquals("You have items to sync in the Patrolbase app", reminder.extras.getString(Notification.EXTRA_TEXT));
    }
}
