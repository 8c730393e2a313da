package io.mytag.mytagio;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the app under Robolectric the way Android does, against the
 * stand-in server. It launches the launcher activity, then each activity that the app starts; for each
 * screen it prints the activity's class and texts and saves target/screens/NN-Class.png. Then it reads
 * the user's actions from standard input, one a line, until the input ends:
 *   type ID TEXT | click ID | click TEXT | nfc URL | scan TEXT | back | open [URL] | pick [FILE] | wait SECONDS
 *   | show | quit | boot (the phone restarts) | alarm RECEIVER (its alarm goes off, e.g. BackupService, MyReceiver)
 * (ID is a view id name of the screen or of its open dialog, e.g. editText1, button_otp_confirm;
 * TEXT is a text or hint shown there, e.g. a home tile, a list row or a survey answer, found by
 * scrolling lists down to it; type into a search field also presses its search key; scan: the open
 * QR scanner's camera sees a QR code with this text; open: the app opened again from its launcher
 * icon, or from a link URL; pick: the file the user chooses in the next file picker, none to back
 * out; push KEY=VALUE; ...: a push message, title and body its notification part, the rest its data,
 * e.g. push channel_id=31; channel_name=Site alerts; title=Gate; body=Closed; token TOKEN: a new push
 * token; tap: the newest notification tapped; offline | online: the phone's network cut and restored,
 * as airplane mode does). The camera answers the app's requests for a picture or a
 * video. Downloads the app asks for complete after each action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int shown;
    private Object last;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host.boot();
        System.out.println("Stand-in server at " + Host.server().host() + " (stubs/data.json); device codes: "
                + Host.server().data.getAsJsonObject("devices").keySet());
        show(Host.launch(null), true);
        show(Host.pass(Duration.ofSeconds(3)), false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] cmd = line.trim().split("\\s+", 3);
            Activity top = Host.top();
            if (cmd[0].isEmpty() || (top == null && !cmd[0].equals("open"))) {
                continue;
            }
            switch (cmd[0]) {
                case "type":
                    View field = find(top, cmd[1]);
                    if (field instanceof SearchView) {
                        ((SearchView) field).setQuery(cmd.length > 2 ? cmd[2] : "", true);
                    } else {
                        ((TextView) field).setText(cmd.length > 2 ? cmd[2] : "");
                    }
                    break;
                case "click":
                    if (top.getResources().getIdentifier(cmd[1], "id", top.getPackageName()) != 0) {
                        find(top, cmd[1]).performClick();
                    } else {
                        clickText(top, line.trim().substring("click".length()).trim());
                    }
                    break;
                case "nfc":
                    Host.nfc(cmd[1]);
                    break;
                case "pick":
                    Host.pick = cmd.length > 1 ? new java.io.File(cmd[1]) : null;
                    continue;
                case "scan":
                    Host.scanQr(line.trim().substring("scan".length()).trim());
                    break;
                case "open":
                    Host.launch(cmd.length > 1 ? Uri.parse(cmd[1]) : null);
                    break;
                case "back":
                    top.onBackPressed();
                    break;
                case "wait":
                    Host.pass(Duration.ofSeconds(Long.parseLong(cmd[1])));
                    break;
                case "boot":
                    Host.reboot();
                    break;
                case "alarm":
                    System.out.println(Host.fireAlarm(Class.forName("io.mytag.mytagio.manager." + cmd[1])
                            .asSubclass(BroadcastReceiver.class)) ? "alarm fired" : "no alarm set for " + cmd[1]);
                    break;
                case "push":
                    Map<String, String> data = new HashMap<>();
                    for (String pair : line.trim().substring(4).split(";")) {
                        String[] kv = pair.trim().split("=", 2);
                        if (kv.length == 2) {
                            data.put(kv[0].trim(), kv[1].trim());
                        }
                    }
                    String title = data.remove("title");
                    String body = data.remove("body");
                    Host.push(data, title, body);
                    break;
                case "offline":
                case "online":
                    Host.setOnline(cmd[0].equals("online"));
                    break;
                case "token":
                    Host.newToken(cmd[1]);
                    break;
                case "tap":
                    Notification newest = Host.notifications().stream().max(Comparator.comparingLong(n -> n.when)).orElse(null);
                    if (newest == null) {
                        System.out.println("no notification to tap");
                        continue;
                    }
                    Host.tap(newest);
                    break;
                case "show":
                    show(top, true);
                    continue;
                case "quit":
                    return;
                default:
                    System.out.println("? " + line);
                    continue;
            }
            // network replies come back on the main thread
            Host.waitFor(() -> false, 1500);
            Host.download();
            show(Host.top(), false);
        }
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = openDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /**
     * The newest dialog that is still showing on the top screen, if any (a dialog that a closed
     * screen left behind is gone with it on a phone).
     */
    private static Dialog openDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == Host.top())) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Clicks the view that shows this text or hint on the open dialog or the screen (or the
     * clickable view around it; an item of a list as the list does), scrolling the screen's lists
     * down to it.
     */
    private static void clickText(Activity activity, String text) {
        Dialog dialog = openDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = Host.withText(root, text);
        List<RecyclerView> lists = new ArrayList<>();
        collectLists(root, lists);
        for (RecyclerView list : lists) {
            for (int i = 0; view == null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                Host.settle();
                view = Host.withText(root, text);
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("no view shows " + text + " on " + activity.getClass().getSimpleName());
        }
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static void collectLists(View view, List<RecyclerView> lists) {
        if (view instanceof RecyclerView) {
            lists.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** Prints and saves the screen when it is new (or always, when asked). */
    private void show(Activity activity, boolean always) throws Exception {
        Dialog dialog = openDialog();
        Object now = dialog != null && dialog.isShowing() ? dialog : activity;
        if (activity == null || (!always && now == last)) {
            return;
        }
        last = now;
        shown++;
        String name = String.format("%02d-%s", shown, activity.getClass().getSimpleName());
        System.out.println("== " + activity.getClass().getName() + (now == dialog ? " (dialog open)" : ""));
        for (String text : Host.texts(activity)) {
            System.out.println("   " + text);
        }
        if (now == dialog) {
            System.out.println("   -- dialog --");
            Host.collect(dialog.getWindow().getDecorView()).forEach(t -> System.out.println("   " + t));
        }
        System.out.println("   screen: " + Host.saveScreen(activity, name));
    }
}
