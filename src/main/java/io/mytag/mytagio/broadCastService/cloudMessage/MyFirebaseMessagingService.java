package io.mytag.mytagio.broadCastService.cloudMessage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import app.api.MediaUploader;
import app.api.PrefsStore;
import app.config.AppConfig;
import app.network.PayloadBuilder;
import app.prefs.PreferenceStore;
import app.push.sync.DecrementCountTask;
import app.push.sync.PatrolUpdateTask;
import app.push.sync.RefreshBroadcastTask;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.mytag.mytagio.broadCastService.view.NotificationDetailActivity;
import io.mytag.mytagio.dev.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the app's push messages. A message with "patrol_id" is a patrol change
 * (PatrolUpdateTask). A message with "channel_id" is a broadcast channel message: the open
 * channel screens reload through the local "refresh-action" broadcast (RefreshBroadcastTask), and
 * its notification part is shown, a tap opening that channel ("channel_id", "channel_name") in
 * NotificationDetailActivity, as the click_action of the notification does when the system shows
 * it. Any other message only lowers the stored count (DecrementCountTask). A new token is stored
 * under INIT_FCM_TOKEN and, once signed in, sent to the server.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    // Same action as the click_action of the server's notifications (manifest intent filter).
    private static final String ACTION_NOTIFICATION = "io.mytag.mytagio_notification";

    /**
     * The push tasks post their preference, database and Toast work on this main-thread handler,
     * since onMessageReceived runs on a background thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PreferenceStore prefs = new PreferenceStore();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> data = remoteMessage.getData();
        if (data.get("patrol_id") != null) {
            new PatrolUpdateTask(this, data.get("patrol_id")).run();
        } else if (data.get("channel_id") != null) {
            new RefreshBroadcastTask(this).run();
        } else {
            new DecrementCountTask(this).run();
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            showNotification(notification.getTitle(), notification.getBody(), data);
        }
    }

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        PrefsStore.setFcmToken(this, token);
        // A registered device (signed in) sends its new token to the server.
        if (PrefsStore.getUserAuthorizationToken(this) != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PayloadBuilder keys = new PayloadBuilder();
                    JSONObject body = new JSONObject();
                    try {
                        body.put(keys.deviceId, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                        body.put(keys.pushToken, token);
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    new MediaUploader(getApplicationContext()).sendJsonRequest(1, AppConfig.Endpoints.updatePushTokenEndpoint, body, null);
                }
            });
        }
    }

    /**
     * Posts the message on the default channel (created here on API 26+). One notification is kept
     * per broadcast channel; NotificationDetailActivity clears them all when it opens.
     */
    private void showNotification(String title, String body, Map<String, String> data) {
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // NotificationDetailActivity reads the action and a String channel_id, as for a
        // notification tapped while the app was in the background.
        String broadcastChannelId = data.get("channel_id");
        Intent intent = new Intent(this, NotificationDetailActivity.class);
        intent.setAction(ACTION_NOTIFICATION);
        intent.putExtra("click_action", ACTION_NOTIFICATION);
        intent.putExtra("channel_id", broadcastChannelId);
        intent.putExtra("channel_name", data.get("channel_name"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationId = broadcastChannelId != null ? broadcastChannelId.hashCode() : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_notifications_active_black_24dp)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }
}
