/*
 * Lists the quality audits for one property, whose address is read from the
 * SHARED_PREFERENCE_IO_TAG preferences under INIT_PROPERTY. The first page comes from TagDatabase
 * into the audits list, which AuditAdapter2 shows and filters as the search text changes. A child
 * screen reports an audit's outcome through result code 10022 or 10021, which sets that audit's
 * flag to "true" or "false" both in the list and in the database. Endless scrolling is attached
 * only when a separate count query finds more than 121 audits at the address.
 */
package io.mytag.mytagio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.callback.QualityAuditScrollListener;
import app.audit.ui.AuditAdapter2;
import app.api.PrefsStore;
import database.TagDatabase;
import app.survey.model2.AuditItem;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QualityAuditActivity extends AppCompatActivity implements TranslationHost{

    public final static int DEFAULT_VALUE = 0;

    public RecyclerView auditList;
    public AuditAdapter2 auditAdapter;
    public SearchView searchView;
    public TextView headingView;
    public ImageView settingsButton, logoImage;
    public boolean isDarkTheme = false;
    /**
     * Read in onCreate before initAuditList, which uses it as the address for both the page query
     * and the count query.
     */
    public String initProperty;
    /**
     * The same list object is handed to the adapter, so initAuditList refills it in place and flag
     * changes show after notifyDataSetChanged.
     */
    public ArrayList<AuditItem> audits = new ArrayList<>();

    public boolean isFiltering = false;
    public String filterAddress = "0";


    /**
     * Refreshes the search hint and the heading with the translated "search_hint" and
     * "quality_audit_heading" strings; called from the "audit" translation callback, after
     * onCreate has set headingView.
     */
    public final void updateSearchText() {
        Translator translator = Translator.getInstance();

        searchView = findViewById(R.id.searchView);
        translator.translate("search_hint", getApplicationContext());
        searchView.setQueryHint(translator.translate("search_hint", getApplicationContext()));

        headingView.setText(translator.translate("quality_audit_heading", getApplicationContext()));

    }

    /**
     * Linear search returning the first index whose tagId equals tagID, or -1. For items with ids
     * A, B, B, looking up B gives 1 and C gives -1; with non-null item ids a null tagID never
     * matches and gives -1.
     */
    public static int indexOfTag(ArrayList<AuditItem> tags, String tagID) {

        for (int idx = 0 ; idx < tags.size(); idx++ ) {
            if (tags.get(idx).tagId.equals(tagID)) {
                return idx;
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Outcomes are told apart by result code alone; the request code is not checked.
        if (resultCode == 10022) {
            data.getStringExtra("tagID");
            int index = indexOfTag(audits, data.getStringExtra("tagID"));
            String.valueOf(index);

            // An unknown tag changes neither the list nor the database.
            if (index != -1) {
                // Flags are the strings "true" and "false", the same values written to the
                // database below.
                audits.get(index).flag = "true";

                TagDatabase tagDatabase = new TagDatabase(QualityAuditActivity.this);
                tagDatabase.updateQualityAuditFlag(data.getStringExtra("tagID") , "true");

                auditAdapter.notifyDataSetChanged();
            }

        } else if (resultCode == 10021) {
            data.getStringExtra("tagID");
            String.valueOf(resultCode);
            int index = indexOfTag(audits, data.getStringExtra("tagID"));
            String.valueOf(index);

            if (index != -1) {
                audits.get(index).flag = "false";

                TagDatabase tagDatabase = new TagDatabase(QualityAuditActivity.this);
                tagDatabase.updateQualityAuditFlag(data.getStringExtra("tagID") , "false");
                auditAdapter.notifyDataSetChanged();
            }

        } else {
            // Every other result code, including replies from the settings and home screens opened
            // with request code 102, goes to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
            isDarkTheme = true;
        } else {
            setTheme(R.style.LightTheme);
            isDarkTheme = false;
        }
        setContentView(R.layout.activity_quality_audit);

        if (PrefsStore.getLocale(this).equals("")) {
            PrefsStore.setLocale(this, "en_GB");
        }

        auditList = findViewById(R.id.audit_rcl);
        searchView = findViewById(R.id.searchView);
        headingView = findViewById(R.id.quality_heading);

        // Only the heading gets the semibold face, loaded from the app's assets.
        Typeface bold = Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");
        headingView.setTypeface(bold);

        // Both themes get the same hint; the light theme also turns the search field's hint and
        // typed text black, and textView and searchEditText are that same inner view.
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


        SharedPreferences preferenceManager = getSharedPreferences("SHARED_PREFERENCE_IO_TAG", MODE_PRIVATE);
        // Defaults to an empty string when no property has been stored.
        initProperty = preferenceManager.getString("INIT_PROPERTY", "");

        settingsButton = findViewById(R.id.imageview_header_settings);
        logoImage = findViewById(R.id.mytaglogo);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QualityAuditActivity.this, SettingsViewActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeActivity = new Intent(QualityAuditActivity.this, HomeDashboardView.class);
                startActivityForResult(homeActivity, 102);
            }
        });

        initAuditList();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the collapsed search view expands it for typing.
                searchView.setIconified(false);
            }
        });

        // Filtering happens on every text change; submit returns false and filters nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String str) {
                // Each keystroke refilters the adapter and reattaches it to the list.
                auditAdapter.getFilter().filter(str);
                auditList.setAdapter(auditAdapter);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });

        // Non-default locales load the "audit" translations and replace the hint and heading once
        // they arrive.
        if (!PrefsStore.getLocale(QualityAuditActivity.this).equals("en_GB")) {
            Translator.getInstance().load("audit", QualityAuditActivity.this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    updateSearchText();
                }
            });
        }
    }

    /**
     * Loads page "0" for the property into audits and binds the adapter with a vertical layout,
     * then runs a second query over every audit at that address only to count them. With 130 rows
     * the QualityAuditScrollListener is attached; with 121 or fewer it is not, and since any
     * failure of that query is swallowed, a failed count also leaves the list without the
     * listener.
     */
    private void initAuditList() {
        TagDatabase tagDatabase = new TagDatabase(this);

        ArrayList<AuditItem> tempAudit = (ArrayList<AuditItem>) tagDatabase.getQualityAuditPage("0", initProperty);
        audits.clear();
        audits.addAll(tempAudit);

        auditAdapter = new AuditAdapter2(this, audits);

        auditList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        auditList.setAdapter(auditAdapter);

        String address = initProperty;

        ArrayList<AuditItem> newList1 = new ArrayList<>();

        // The address is bound through the ? placeholder rather than joined into the SQL text.
        String queryStringForJobsList = "SELECT * FROM " + "quality_audits"
                + " WHERE address=? "
                        + " ORDER BY days_remaining ";

        try {
            newList1.addAll(tagDatabase.queryPotAudits(queryStringForJobsList, new String[]{String.valueOf(address)}, false));
        } catch (Exception e) {
            e.getMessage();
        } catch (Throwable ignored) {
        }

        // Endless scrolling only when the property has more audits than one page
        if (newList1.size() > 121) {

            auditList.addOnScrollListener(new QualityAuditScrollListener(QualityAuditActivity.this));
        }
    }
}
