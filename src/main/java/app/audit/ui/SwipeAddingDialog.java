/*
 * Builds a titleless popup from swipe_adding_popup whose save button starts HomeDashboardView from
 * the owning activity. The message uses a medium-weight asset font. For any locale other than
 * en_GB, the message and button text are replaced once the incident translation set loads through
 * the Translator singleton. The translated texts are written into views found during onCreate, so
 * they only apply after the dialog has been created.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.api.PrefsStore;
import app.translation.TranslationCallback;
import app.translation.Translator;
import app.translation.TranslationHost;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public class SwipeAddingDialog extends Dialog implements View.OnClickListener, TranslationHost {
    public Button saveButton;
    /**
     * The activity passed to the constructor. It starts the dashboard and supplies the font
     * assets.
     */
    public Activity activity;
    public TextView swipeText;
    public SwipeAddingDialog(Activity a) {
        super(a);
        this.activity=a;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, since Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.swipe_adding_popup);
        saveButton = (Button) findViewById(R.id.button_save);
        // This anonymous listener handles the save button; the dialog's own onClick below is not
        // attached to it.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HomeDashboardView.class);
                activity.startActivity(intent);
            }
        });
        Typeface face = Typeface.createFromAsset(activity.getAssets(),
                "font/Montserrat-Medium.ttf");
        // swipeText is assigned before the translation load starts, because the load callback
        // writes into it.
        swipeText=findViewById(R.id.text_swipe);
        swipeText.setTypeface(face);
        String current = PrefsStore.getLocale(this.getContext());
        if (!current.equals("en_GB")) {
            // The callback reads texts through the Translator singleton rather than the map it
            // receives. It sets both the message and the button label.
            Translator.getInstance().load("incident", activity, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    Translator translator = Translator.getInstance();
                    swipeText.setText(translator.translate("swipe_adding_msg", getContext()));
                    saveButton.setText(translator.translate("swipe_adding_confirm", getContext()));
                }
            });
        }

    }


    @Override
    public void showLoading() {

    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
