/*
 * Dialog that asks the user to sync now or stay offline, counting how often they stay offline.
 * onCreate gives the two buttons their own listeners and applies fonts. Outside en_GB, it also
 * relabels four texts from the home translations. Sync resets the stored swipe number to 0 and
 * starts a SyncQueue sync. Staying offline adds one to the count passed in, stores it and closes
 * the dialog. The TranslationHost methods are empty.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.api.PrefsStore;
import app.api.SyncQueue;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public class OfflineDialog extends Dialog implements
        View.OnClickListener, TranslationHost{
    public Activity activity;
    public Button cancelButton;
    public Button saveButton;
    public TextView syncServerText;
    /**
     * Count handed in by the caller. It must be non-null, because staying offline unboxes it to
     * add one.
     */
    public Integer swipeCount;
    public TextView syncText;

    public OfflineDialog(Activity activity,Integer swipe) {
        super(activity);
        this.activity = activity;
        this.swipeCount = swipe;

    }

    @Override
    public void onError(String err) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onTranslationsReady(HashMap<String, String> dict) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_remain_offline);
        saveButton = findViewById(R.id.button_save);
        cancelButton = findViewById(R.id.button_cancel);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; this handler only resets the count and starts
                // the sync.
                PrefsStore.setSwipeNumber(activity, String.valueOf(0));
                new SyncQueue(activity).startSync();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: opened with 3, one tap stores the string 4. Further taps in the same
                // showing keep counting, because the field itself is updated.
                swipeCount = swipeCount + 1;
                Log.e("swipeNumber", "new2 "+swipeCount);
                PrefsStore.setSwipeNumber(activity, String.valueOf(swipeCount));
                OfflineDialog.this.dismiss();
            }
        });

        Typeface mediumTypeFace = Typeface.createFromAsset(activity.getAssets(), "font/Montserrat-Medium.ttf");
        Typeface boldTypeFace = Typeface.createFromAsset(activity.getAssets(), "font/Montserrat-SemiBold.ttf");

        syncServerText = findViewById(R.id.sync_server);
        syncText = findViewById(R.id.text_sync);

        syncServerText.setTypeface(boldTypeFace);
        syncText.setTypeface(mediumTypeFace);

        // en_GB keeps the layout text; other locales take four strings from the home set once it
        // loads.
        String Locale_Language = PrefsStore.getLocale(getContext());
        if (Locale_Language.equals("en_GB")) {
        } else {
            Translator.getInstance().load("home", activity, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> dict) {

                    Translator l10n = Translator.getInstance();
                    syncServerText.setText(l10n.translate("text_sync_server", getContext()));
                    cancelButton.setText(l10n.translate("btn_offline", getContext()));
                    saveButton.setText(l10n.translate("btn_sync", getContext()));
                    syncText.setText(l10n.translate("text_warning", getContext()));

                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // The two buttons use the listeners set in onCreate, and this switch takes no action for
        // any id.
        int id = v.getId();
        switch (id) {
            case R.id.button_save:
            case R.id.button_cancel:
            default:
                break;
        }
    }
}
