/*
 * Dialog for entering and saving an emergency call number. onCreate wires both buttons to this
 * dialog's onClick and, outside en_GB, relabels the title and buttons through the Translator.
 * Saving checks the length, then AppHelper.isValid, then writes the number to shared preferences,
 * opens SettingsViewActivity and finishes the host. If any check fails, the dialog stays open with
 * an error on the field.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.api.PrefsStore;
import app.media.AppHelper;
import app.translation.Translator;
import io.mytag.mytagio.activity.SettingsViewActivity;
import io.mytag.mytagio.dev.R;

public class SosNumberDialog extends Dialog implements
        View.OnClickListener {
    /**
     * Host activity; it owns the shared preferences written on save and is finished after a save.
     */
    public Activity activity;
    public Button cancelButton;
    public Button saveButton;
    public TextView sosTitle;
    public EditText sosEditText;

    public SosNumberDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sos_call_popup);
        sosEditText =  findViewById(R.id.editText_sos_number);
        cancelButton = findViewById(R.id.button_cancel);
        saveButton =  findViewById(R.id.button_save);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        sosTitle =  findViewById(R.id.text_sos);
        Typeface mediumTypeFace = Typeface.createFromAsset(activity.getAssets(), "font/Montserrat-Medium.ttf");
        sosTitle.setTypeface(mediumTypeFace);
        sosEditText.setTypeface(mediumTypeFace);

        String Locale_Language = PrefsStore.getLocale(getContext());
        // en_GB keeps the layout text; other locales translate straight away, with no load call
        // first.
        if (Locale_Language.equals("en_GB")){

        } else {
            Translator l10n = Translator.getInstance();
            sosTitle.setText(l10n.translate("sos_call_number", getContext()));
            saveButton.setText(l10n.translate("btn_no_permission", getContext()));
            cancelButton.setText(l10n.translate("btn_no_cancel", getContext()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_save:
                // Trimmed text must be non-empty and the raw text 10 to 16 characters long.
                // Example: 0123456789 (10) passes on to isValid and 123456789 (9) fails. Ten
                // spaces pass the length test but fail the trim test.
                if (sosEditText.getText().toString().trim().length() != 0 &&
                        sosEditText.getText().toString().length() <= 16 &&
                        sosEditText.getText().toString().length() >= 10) {
                    saveButton.setClickable(true);
                    // The untrimmed text is what gets validated and saved.
                    String sosNumber = String.valueOf(sosEditText.getText());
                    // A number that fails AppHelper.isValid is not saved, and the dialog stays
                    // open with an error.
                    if (AppHelper.isValid(sosNumber)) {
                        // Stored under INIT_SOS_NUMBER in the SHARED_PREFERENCE_IO_TAG file;
                        // commit writes synchronously, before the screen changes.
                        SharedPreferences.Editor editor = activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE).edit();
                        editor.putString("INIT_SOS_NUMBER", sosNumber);
                        editor.commit();
                        // Settings opens as a new activity, then the dialog closes and the host
                        // activity finishes.
                        Intent intent = new Intent(activity, SettingsViewActivity.class);
                        activity.startActivity(intent);
                        dismiss();
                        activity.finish();
                    } else if (!PrefsStore.getLocale(getContext()).equals("en_GB")) {
                        sosEditText.setError(Translator.getInstance().translate("invalid_sos", getContext()));
                    } else {
                        sosEditText.setError(getContext().getResources().getString(R.string.invalid_sos));
                    }
                } else {
                    // A length failure shows the same invalid_sos message as a failed isValid
                    // check.
                    if (!PrefsStore.getLocale(getContext()).equals("en_GB")) {
                        Translator l10n = Translator.getInstance();
                        sosEditText.setError(l10n.translate("invalid_sos", getContext()));
                    } else {
                        sosEditText.setError(getContext().getResources().getString(R.string.invalid_sos));
                    }
                }
                break;
            case R.id.button_cancel:
                // Cancel closes the dialog without saving anything.
                dismiss();
                break;
            default:
                break;
        }
    }
}
