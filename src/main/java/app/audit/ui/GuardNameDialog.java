/*
 * Dialog that asks for a guard name, suggests earlier names as autocomplete entries and, on save,
 * stores the name and opens the home dashboard. onCreate builds the views and relabels them from
 * the "home" translations when the locale is not en_GB. It also fills the input with the stored
 * guard name and loads every row of the guard_names table into the suggestion list. onClick
 * validates the input, writes it to shared preferences and, if it is new, to guard_names, then
 * dismisses and starts HomeDashboardView. Typing, focus loss and cancel move the shared
 * PrefsStore.clickReset value between "1" and "0" through GuardNameTextWatcher and the listeners
 * here.
 */
package app.audit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import app.api.PrefsStore;
import database.TagDatabase;
import app.media.AppHelper;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.activity.HomeDashboardView;
import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The TranslationHost callbacks are left empty; relabelling runs through the TranslationCallback
 * passed to Translator.load in onCreate instead.
 */
public class GuardNameDialog extends Dialog implements View.OnClickListener, TranslationHost {
    public Activity activity;
    public TextView guardLabel;
    public AutoCompleteTextView nameInput;
    public Button cancelButton;
    public Button saveButton;
    /**
     * Opened in onCreate to read guard_names; saving a new name opens a separate TagDatabase
     * instance.
     */
    public TagDatabase db_tags;
    /**
     * Names read from guard_names in onCreate; onClick checks this list before inserting, so a
     * save needs onCreate to have run first.
     */
    public List<String> data;
    public ArrayAdapter<String> adapter;
    /**
     * True when the locale is en_GB, which makes the validation errors come from string resources
     * rather than Translator lookups; it stays true until onCreate sets it.
     */
    public Boolean isEnglishvalue=true;

    public GuardNameDialog(Activity activity) {
        super(activity);
        Translator.getInstance();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel dismisses and resets clickReset (the else branch). Save runs the checks below in
        // order, stops at the first one that fails and shows its message as the field error.
        if (id != R.id.button_cancel) {

            if (id == R.id.button_save) {
                // Character class of punctuation and symbols; the doubled escape matches a literal
                // backslash and the trailing hyphen is literal. find() rejects a name that holds
                // any one of them anywhere, e.g. "J.Smith" fails on '.', while "Mary Jones" passes
                // because space is not listed.
                String regex = "[$&+,:;=\\\\?@#|/'<>.^*()%!-]";
                Pattern p = Pattern.compile(regex);

                if (this.nameInput.getText().toString().trim().equals("")) {
                    if (!isEnglishvalue) {
                        this.nameInput.setError(Translator.getInstance().translate("guardname_invalid", getContext()));
                    } else {
                        this.nameInput.setError(getContext().getResources().getString(R.string.guardname_invalid));
                    }
                } else if (this.nameInput.getText().toString().length() < 2) {
                    if (!isEnglishvalue) {
                        this.nameInput.setError(Translator.getInstance().translate("guardname_warning", getContext()));
                    } else {
                        this.nameInput.setError(getContext().getResources().getString(R.string.guardname_warning));
                    }
                } else if (p.matcher(this.nameInput.getText().toString()).find()) {
                    if (!isEnglishvalue) {
                        this.nameInput.setError(Translator.getInstance().translate("guardname_msg", getContext()));
                    } else {
                        this.nameInput.setError(getContext().getResources().getString(R.string.guardname_msg));
                    }
                } else {
                    // Stored and compared trimmed, so "  Ann " is saved as "Ann".
                    String txt_name = this.nameInput.getText().toString().trim();
                    this.saveButton.setClickable(true);
                    if (AppHelper.isNotBlank(txt_name)) {
                        // commit writes the preference synchronously before the dialog closes.
                        SharedPreferences.Editor editor = this.activity.getSharedPreferences("SHARED_PREFERENCE_IO_TAG", 0).edit();
                        editor.putString("GUARD_NAME", txt_name);
                        editor.commit();
                    }
                    // Only names missing from the suggestions loaded in onCreate are inserted. A
                    // failed insert is swallowed and the flow still goes on to the dashboard.
                    if (!data.contains(txt_name)) {
                        String guardName = String.valueOf(txt_name);
                        if (guardName != "") {
                            ContentValues values = new ContentValues();
                            values.put("name", guardName);
                            values.put("name", guardName);
                            try {
                                new TagDatabase(getContext()).database.insert("guard_names", null, values);
                            } catch (Exception e) {
                                e.getMessage();
                            } catch (Throwable t) {
                                // a failed insert is ignored
                            }
                        }
                    }
                    // Reached on every save that passes validation, whether or not the database
                    // insert succeeded.
                    dismiss();
                    Intent i = new Intent(this.activity, HomeDashboardView.class);
                    this.activity.startActivity(i);
                }
            }
        } else {
            dismiss();
            // Cancel clears the typing flag value that GuardNameTextWatcher sets to "1".
            PrefsStore.clickReset = "0";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window refuses feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_box_guard_name);
        this.nameInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_guard_name);
        this.cancelButton = (Button) findViewById(R.id.button_cancel);
        this.saveButton = (Button) findViewById(R.id.button_save);
        this.cancelButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.guardLabel = findViewById(R.id.text_guard);
        // Non-en_GB locales load the "home" translations asynchronously; the labels keep their
        // layout text until onLoaded replaces them.
        isEnglishvalue = PrefsStore.getLocale(getContext()).equals("en_GB");
        if (!PrefsStore.getLocale(getContext()).equals("en_GB")) {
            Translator.getInstance().load("home", this.activity, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    Translator translator = Translator.getInstance();
                    GuardNameDialog.this.guardLabel.setText(translator.translate("guard_name_dialog_box_text", GuardNameDialog.this.getContext()));
                    GuardNameDialog.this.cancelButton.setText(translator.translate("btn_guard_cancel", GuardNameDialog.this.getContext()));
                    GuardNameDialog.this.saveButton.setText(translator.translate("btn_guard_save", GuardNameDialog.this.getContext()));
                }
            });
        } else {
        }

        Typeface Monserrat_Medium = Typeface.createFromAsset(this.activity.getAssets(), "font/Montserrat-Medium.ttf");
        this.guardLabel.setTypeface(Monserrat_Medium);
        // Prefills the field with the stored guard name, so reopening the dialog shows the last
        // saved value.
        this.nameInput.setText(PrefsStore.getGuardName(getContext()));
        this.nameInput.setTypeface(Monserrat_Medium);
        this.db_tags = new TagDatabase(getContext());
        List<String> guards = new ArrayList<>();
        guards.clear();
        List<String> names = new ArrayList<>();
        // Reads every row; a row whose name cannot be read becomes "" and is skipped rather than
        // added.
        Cursor cursor = this.db_tags.database.rawQuery("SELECT * FROM guard_names;", null);
        if (cursor.moveToFirst()) {
            do {
                String name;
                try {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                } catch (Exception e) {
                    e.getMessage();
                    name = "";
                } catch (Throwable t) {
                    name = "";
                }
                if (name != "") {
                    try {
                        names.add(name);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        guards.addAll(names);
        this.data = guards;
        // The adapter is backed by data, the same list onClick checks for duplicates.
        this.adapter = new ArrayAdapter<>(getContext(), R.layout.guard_name_dropdown_layout, this.data);
        this.nameInput = findViewById(R.id.autoCompleteTextView_guard_name);
        this.nameInput.setAdapter(this.adapter);
        this.nameInput.requestFocus();
        // Mode 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens when the field takes
        // focus.
        if (this.nameInput.requestFocus()) {
            getWindow().setSoftInputMode(5);
        }
        // Losing focus resets clickReset to "0", and any focus change sets mode 4,
        // SOFT_INPUT_STATE_VISIBLE.
        this.nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    PrefsStore.clickReset = "0";
                }
                GuardNameDialog.this.getWindow().setSoftInputMode(4);
            }
        });
        this.nameInput.setTypeface(Monserrat_Medium);

          // Each edit goes through GuardNameTextWatcher, which sets clickReset to "1" and resets
          // it after five quiet seconds.
          this.nameInput.addTextChangedListener(new GuardNameTextWatcher(this));
        // Mode 16 is SOFT_INPUT_ADJUST_RESIZE, so the dialog resizes around the keyboard;
        // setSoftInputMode replaces the whole mode value set earlier.
        getWindow().setSoftInputMode(16);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    @Override
    public void onError(String error) {
    }
}
