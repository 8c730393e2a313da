/*
 * Shows a searchable list of every distinct address found in the quality_audits table, so the user
 * can pick a property. The addresses are read once in onCreate with a raw query, after which the
 * database is closed and the strings go to PropertyListAdapter, which filters them as the search
 * text changes. When a screen opened from here returns result code 107 with data, that intent is
 * passed unchanged to this screen's caller and the screen closes; other result codes leave it
 * open. Back waits for the "home" translations on non-default locales before closing.
 */
package io.mytag.mytagio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PrefsStore;
import app.audit.ui.PropertyListAdapter;
import database.TagDatabase;
import app.survey.model2.AuditItem;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QualityAuditPropertyActivity extends AppCompatActivity implements TranslationHost {

    public final static int DEFAULT_VALUE = 0;

    public RecyclerView propertyList;
    public PropertyListAdapter propertyAdapter;
    public SearchView searchView;
    public ImageView settingsButton, logoImage;
    public boolean isDarkTheme = false;

    ArrayList<AuditItem> subcontractors = new ArrayList<>();
    ArrayList<Object> statusButtons = new ArrayList<>();

    public TextView titleView;

    public Handler handler = new Handler();

    /**
     * Puts the translated "text_select_property" string into the header view, the same test_button
     * view held as titleView, and the translated "search_hint" into the search field; called from
     * the "popproperty" translation callback.
     */
    public final void updateTexts() {
        Translator translator = Translator.getInstance();

        TextView headerText = findViewById(R.id.test_button);

        translator.translate("text_select_property", getApplicationContext());
        headerText.setText(translator.translate("text_select_property", getApplicationContext()));

        searchView = findViewById(R.id.searchView);
        translator.translate("search_hint", getApplicationContext());
        searchView.setQueryHint(translator.translate("search_hint", getApplicationContext()));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        // The theme has to be set before setContentView so the layout inflates with it.
        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
            isDarkTheme = true;
        } else {
            setTheme(R.style.LightTheme);
            isDarkTheme = false;
        }
        setContentView(R.layout.activity_quality_audit_property);

        // An empty stored locale becomes en_GB, which the later checks treat as needing no
        // translation load.
        if (PrefsStore.getLocale(this).equals("")) {
            PrefsStore.setLocale(this, "en_GB");
        }

        propertyList = findViewById(R.id.pop_schedule_rcl);
        searchView = findViewById(R.id.searchView);
        titleView = findViewById(R.id.test_button);

        Typeface light = Typeface.createFromAsset(getAssets(), "font/Montserrat-Medium.ttf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");

        // Only the title gets the semibold face.
        titleView.setTypeface(bold);

        // Both themes share the hint; the light theme also turns the search field's hint and typed
        // text black.
        if (isDarkTheme) {
            searchView.setBackgroundResource(R.drawable.round_shape);
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
        } else {
            searchView.setBackgroundResource(R.drawable.round_shape_light);
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            TextView textView = searchView.findViewById(R.id.search_src_text);
            textView.setHintTextColor(Color.BLACK);
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(Color.BLACK);

        }

        logoImage = findViewById(R.id.mytaglogo);

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeActivity = new Intent(QualityAuditPropertyActivity.this, HomeDashboardView.class);
                // The dashboard is opened with request code 102, but onActivityResult reacts only
                // to result code 107.
                startActivityForResult(homeActivity, 102);
            }
        });

        TagDatabase tagDatabase = new TagDatabase(this);

        ArrayList<String> properties = new ArrayList<>();
        Cursor cursor = null;
        try {

            // One row per address in sorted order: stored rows A, B, A give the list A, B.
            String query = "SELECT DISTINCT address FROM " + "quality_audits" + " ORDER BY address";

            // Runs directly on the helper's database handle with no selection arguments, since the
            // query has no placeholders.
            cursor = tagDatabase.database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                properties.add(cursor.getString(0));
            }
        } catch (Exception e) {
            // If reading fails midway, the addresses read so far stay in the list and are still
            // shown.
            Log.e("ContentValues", "Erro in geting friends " + e.toString());
        } finally {
            // The cursor and then the database are closed in finally whether or not the query
            // succeeded, so nothing below touches the database.
            if (cursor != null) {
                cursor.close();
            }
            tagDatabase.closeDatabase();
        }

        // The adapter receives plain address strings, already sorted by the query.
        propertyAdapter = new PropertyListAdapter(this, properties);
        propertyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        propertyList.setAdapter(propertyAdapter);

        // Non-default locales load the "popproperty" translations and rerun updateTexts when they
        // arrive.
        if (!PrefsStore.getLocale(QualityAuditPropertyActivity.this).equals("en_GB")) {
            Translator.getInstance().load("popproperty", QualityAuditPropertyActivity.this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    updateTexts();
                }
            });
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setIconified(false);
            }
        });

        settingsButton = findViewById(R.id.imageview_header_settings);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QualityAuditPropertyActivity.this, SettingsViewActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        // Filtering happens on every text change; submit returns false and filters nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke refilters the adapter and reattaches it to the list.
                propertyAdapter.getFilter().filter(query);
                propertyList.setAdapter(propertyAdapter);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards only code 107 and only with non-null data, so a choice made on a later screen
        // reaches this screen's caller; the request code is not checked.
        if (resultCode == 107) {
            if (data != null) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back sets no result; for non-en_GB locales finish runs only inside the "home"
        // translation callback, so the screen stays until that load reports back.
        if (!PrefsStore.getLocale(QualityAuditPropertyActivity.this).equals("en_GB")) {
            Translator.getInstance().load("home", QualityAuditPropertyActivity.this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(null);
    }

    @Override
    public void onResume() {
        super.onResume();


    }
}
