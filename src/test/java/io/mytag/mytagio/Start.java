package io.mytag.mytagio;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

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
 *   type ID TEXT | click ID | tap TEXT | nfc URL | scan TEXT | back | open [URL] | wait SECONDS | show | quit
 * (open: the app opened again from its launcher icon, or from a link URL; scan: the open QR
 * scanner's camera sees a QR code with this text; tap: a tap on the shown text, e.g. a home tile
 * or a list row; type into a search field also presses its search key).
 * (ID is a view id name of the screen or of its open dialog, e.g. editText1, button_otp_confirm).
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
                case "tap":
                    tap(top, line.trim().substring("tap".length()).trim());
                    break;
                case "click":
                    find(top, cmd[1]).performClick();
                    break;
                case "nfc":
                    Host.nfc(cmd[1]);
                    break;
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
            show(Host.top(), false);
        }
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = activity.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Taps the shown text (in the open dialog, else the screen): its row in a list, else its first clickable view. */
    private static void tap(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? shown(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = shown(activity.getWindow().getDecorView(), text);
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("nothing to tap at " + text + " on " + activity.getClass().getSimpleName());
    }

    private static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints and saves the screen when it is new (or always, when asked). */
    private void show(Activity activity, boolean always) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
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
