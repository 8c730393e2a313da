package io.mytag.mytagio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import database.DatabaseHelper;
import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.broadCastService.cloudMessage.MyFirebaseMessagingService;
import io.mytag.mytagio.dev.R;

import stubs.ApiServer;

/**
 * The device's part around the app, for the tests and the start command: it starts the stand-in
 * server, installs the manifest's content providers and grants the permissions the user would,
 * launches the launcher activity, starts each activity that the app asks for, hands results back,
 * finishes what the app finishes, and delivers tags. Nothing here does the app's own work.
 */
public final class Host {
    private static ApiServer server;
    /** The running activities, top first. */
    private static final Deque<Screen> stack = new ArrayDeque<>();
    /** Every activity started so far, in order. */
    public static final List<Activity> started = new ArrayList<>();
    /** Whether the user backs out of the camera app or the video recorder instead of shooting. */
    public static boolean cancelCapture;
    /** Every intent the app sent to another app (system settings, package installer), in order. */
    public static final List<Intent> outside = new ArrayList<>();
    /** The file the user picks in the system's file picker (GET_CONTENT, also through a chooser); null backs out. */
    public static File pick;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private Host() {
    }

    /** The stand-in server, started once per JVM; the app reaches it through "mytag.host". */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer(Path.of("stubs/data.json"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("mytag.host", server.host());
        }
        return server;
    }

    /** A fresh device: server data reset, providers installed, permissions granted, no activity. */
    public static void boot() throws Exception {
        // The app of an earlier run may still have requests open: their answers reach it (and its
        // own database) first, and whatever it would start then is not this device's.
        for (long end = System.currentTimeMillis() + 10000; !server().quiet(300) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        while (ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult") != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        server().reset();
        stack.clear();
        started.clear();
        cancelCapture = false;
        outside.clear();
        Tasks.movedToFront.clear();
        // A fresh process: the app's database helper (a static singleton) opens this device's database anew.
        // It is made here, so that late replies to the last device's requests cannot bind it to that device's.
        DatabaseHelper last = DatabaseHelper.instance;
        DatabaseHelper.instance = new DatabaseHelper(RuntimeEnvironment.getApplication());
        if (last != null) {
            last.close();
        }
        // ... and FileProvider reads its roots (this device's folders) anew.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        pick = null;
        MediaStoreProvider.reset();
        // ... and the app's local broadcasts start with no receivers.
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        // The app's AsyncTasks run their background part at once, in turn with the main thread: the
        // app shares one database connection that its main thread closes after some queries.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // One shared storage, as on a phone: the apps' external files folders lie under its root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        }
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // The public folders (Download, Pictures, ...) sit in the shared storage's root, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // A back camera, which the QR scanner opens (its frames can't be had here: see scanQr).
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The speaker plays any sound the app asks for (the scanner's beep): a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        setOnline(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The device has been up for a while when the app starts (SystemClock counts from boot).
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
    }

    /** Starts the launcher activity from the manifest, as the home screen does. */
    public static Activity launch(Uri data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(data);
        }
        start(intent, -1);
        return settle();
    }

    private static void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // As the platform does: CLEAR_TASK is ignored unless NEW_TASK comes with it.
            int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            // A singleTop activity (manifest or flag) already on top gets the intent in onNewIntent.
            int launchMode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            if ((launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                    && (intent.getFlags() & clearTask) != clearTask
                    && !stack.isEmpty() && stack.peek().controller.get().getClass() == type && !stack.peek().controller.get().isFinishing()) {
                stack.peek().controller.newIntent(intent);
                return;
            }
            if ((intent.getFlags() & clearTask) == clearTask) {
                while (!stack.isEmpty()) {
                    close(stack.pop());
                }
            } else if (!stack.isEmpty()) {
                stack.peek().controller.pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.push(new Screen(controller, intent, requestCode));
            started.add(controller.get());
            controller.setup();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(Screen screen) {
        Activity a = screen.controller.get();
        if (!a.isDestroyed()) {
            screen.controller.pause().stop().destroy();
        }
    }

    /**
     * Runs the main thread until nothing more happens now: starts the activities the app asked
     * for, closes the finished ones and hands their results back. Returns the top activity.
     */
    public static Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Both lists of the instrumentation record every start; they are read in step.
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            ShadowActivity.IntentForResult next = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
            if (next != null) {
                shadowOf(app).getNextStartedActivity();
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next.intent, next.requestCode);
                } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())
                        || MediaStore.ACTION_VIDEO_CAPTURE.equals(next.intent.getAction())) {
                    capture(next.intent);
                } else if (Intent.ACTION_GET_CONTENT.equals(next.intent.getAction()) || (Intent.ACTION_CHOOSER.equals(next.intent.getAction())
                        && Intent.ACTION_GET_CONTENT.equals(((Intent) next.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction()))) {
                    Intent data = pick == null ? null : new Intent().setData(MediaStoreProvider.add(pick));
                    shadowOf(stack.peek().controller.get()).receiveResult(next.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                } else {
                    outside.add(next.intent);
                }
                continue;
            }
            Screen finished = null;
            for (Screen s : stack) {
                if (s.controller.get().isFinishing()) {
                    finished = s;
                    break;
                }
            }
            if (finished == null) {
                return top();
            }
            boolean wasTop = finished == stack.peek();
            stack.remove(finished);
            close(finished);
            Screen below = stack.peek();
            if (wasTop && below != null) {
                if (finished.requestCode >= 0) {
                    ShadowActivity child = shadowOf(finished.controller.get());
                    shadowOf(below.controller.get()).receiveResult(finished.intent, child.getResultCode(), child.getResultIntent());
                }
                below.controller.restart().resume();
            }
        }
        throw new IllegalStateException("the app keeps starting activities");
    }

    /**
     * The camera app and the video recorder: the camera writes a small picture to EXTRA_OUTPUT, the
     * recorder saves a small video in the shared Movies folder and returns its Uri; both answer
     * RESULT_OK, or RESULT_CANCELED when the user backs out (cancelCapture).
     */
    private static void capture(Intent request) {
        Intent data = null;
        if (!cancelCapture) {
            Application app = RuntimeEnvironment.getApplication();
            try {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
                    Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                    picture.eraseColor(Color.BLUE);
                    try (OutputStream out = app.getContentResolver().openOutputStream((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    data = new Intent();
                } else {
                    File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    movies.mkdirs();
                    File video = new File(movies, "VID_" + System.currentTimeMillis() + ".mp4");
                    Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
                    data = new Intent().setData(Uri.fromFile(video));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(stack.peek().controller.get()).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /**
     * Signs in as the user does: the app from its launcher, the code typed on the login screen and
     * confirmed, until home opens. Returns home.
     */
    public static Activity signIn(String code) throws Exception {
        boot();
        launch(null);
        Activity login = pass(Duration.ofSeconds(3));
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) login.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
        login.findViewById(R.id.button_otp_confirm).performClick();
        if (!waitFor(() -> top() instanceof HomeDashboardView, 30000)) {
            throw new AssertionError("home did not open after signing in with " + code);
        }
        // Home's start-up syncs run to their end.
        drain();
        return top();
    }

    /** Turns the device's network on or off (what AppHelper.isInternetAvailable reads). */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /**
     * The user presses the device's home button: the top screen pauses and stops; when the app
     * brings its task back to the front meanwhile, the system shows that screen again.
     */
    public static Activity pressHome() {
        int moved = Tasks.movedToFront.size();
        stack.peek().controller.pause().stop();
        if (Tasks.movedToFront.size() > moved) {
            stack.peek().controller.restart().resume();
        }
        return settle();
    }

    /** The phone restarts: the app's activities close with its process, then the system sends BOOT_COMPLETED. */
    public static Activity reboot() {
        while (!stack.isEmpty()) {
            close(stack.pop());
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        return settle();
    }

    /** The alarm that the app set for this receiver goes off, as when its time comes; false if none is set. */
    public static boolean fireAlarm(Class<? extends BroadcastReceiver> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                alarms.fireAlarm(alarm);
                settle();
                return true;
            }
        }
        return false;
    }

    /**
     * The system's download manager: fetches each download the app enqueued, writes it to its
     * destination and broadcasts ACTION_DOWNLOAD_COMPLETE (also when it failed). Returns how many
     * it completed.
     */
    public static int download() {
        Map<Long, DownloadManager.Request> requests = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        int done = 0;
        for (Map.Entry<Long, DownloadManager.Request> entry : new ArrayList<>(requests.entrySet())) {
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(entry.getValue());
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                File file = new File(request.getDestination().getPath());
                file.getParentFile().mkdirs();
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException | RuntimeException e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, entry.getKey()));
            done++;
        }
        settle();
        return done;
    }

    /**
     * Google's push server delivering a message to the app: the platform creates the app's messaging
     * service and calls onMessageReceived on a worker thread. data is the message's data part; title
     * and body, when title is not null, its notification part. Returns the top activity after.
     */
    public static Activity push(Map<String, String> data, String title, String body) {
        android.os.Bundle message = new android.os.Bundle();
        data.forEach(message::putString);
        if (title != null) {
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.title", title);
            message.putString("gcm.n.body", body);
        }
        messaging(service -> service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(message)));
        return settle();
    }

    /** The push server handing the app a new registration token (onNewToken, on a worker thread). */
    public static void newToken(String token) {
        messaging(service -> service.onNewToken(token));
        settle();
    }

    private static void messaging(java.util.function.Consumer<MyFirebaseMessagingService> call) {
        org.robolectric.android.controller.ServiceController<MyFirebaseMessagingService> controller =
                Robolectric.buildService(MyFirebaseMessagingService.class).create();
        RuntimeException[] failed = new RuntimeException[1];
        Thread worker = new Thread(() -> {
            try {
                call.accept(controller.get());
            } catch (RuntimeException e) {
                failed[0] = e;
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        controller.destroy();
        if (failed[0] != null) {
            throw failed[0];
        }
    }

    /** The notifications the app has posted and not cancelled, as the status bar shows them. */
    public static List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The user taps a notification: its content intent is sent. Returns the top activity after. */
    public static Activity tap(android.app.Notification notification) throws Exception {
        notification.contentIntent.send();
        return settle();
    }

    /**
     * The system's task list: records each task that an app brings to the front
     * (ActivityManager.moveTaskToFront). Tests that look at it add @Config(shadows = Host.Tasks.class).
     */
    @Implements(ActivityManager.class)
    public static class Tasks extends ShadowActivityManager {
        public static final List<Integer> movedToFront = new ArrayList<>();

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            movedToFront.add(taskId);
        }
    }

    public static Activity top() {
        Screen s = stack.peek();
        return s == null ? null : s.controller.get();
    }

    /** Runs the main thread, letting background work (network) finish, until cond holds or timeout. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            settle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        settle();
        return cond.getAsBoolean();
    }

    /** Runs the main thread until the app has had every answer for half a second (at most 20 s). */
    public static void drain() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            settle();
            Thread.sleep(50);
        } while (!server().quiet(500) && System.currentTimeMillis() < end);
    }

    /** Lets time pass on the main thread (delayed posts run), then settles. */
    public static Activity pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return settle();
    }

    /** A tag swiped over the phone: an NDEF intent with the tag's URL, delivered to the top activity. */
    public static Activity nfc(String url) {
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(url));
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[]{new NdefMessage(NdefRecord.createUri(url))});
        stack.peek().controller.newIntent(intent);
        return settle();
    }

    /**
     * The camera of the top activity's barcode view sees a QR code with this text: its decoder
     * reports the decoded result as it does from the camera preview.
     */
    public static Activity scanQr(String text) {
        BarcodeView view = find(top().getWindow().getDecorView(), BarcodeView.class);
        Handler decoder = ReflectionHelpers.getField(view, "resultHandler");
        decoder.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        return settle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device gets a GPS fix at this place. */
    public static void location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The shown view under view whose text or hint is this text, as the user finds it. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
                || (((TextView) view).getHint() != null && text.equals(((TextView) view).getHint().toString())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that the activity's window shows, in layout order. */
    public static List<String> texts(Activity activity) {
        return collect(activity.getWindow().getDecorView());
    }

    /** The texts under a view (a window's decor view, a dialog's), in layout order. */
    public static List<String> collect(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/<name>.png (needs native graphics). */
    public static Path saveScreen(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Path file = Path.of("target", "screens", name + ".png");
        Files.createDirectories(file.getParent());
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
