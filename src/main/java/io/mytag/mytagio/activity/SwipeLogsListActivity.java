/*
 * Shows the device's logged records in a single-group ExpandableListView, split across five tabs:
 * all records, NFC swipes, incidents, QR swipes and sync summaries. Each tab button sets
 * currentTab and calls showTab, which restyles the tab strip, clears and hides the other tabs'
 * search views, refills the shared swipeLogs list from one TagDatabase query and points the
 * adapter at it. swipeLogs, groups, childrenByGroup and the search views are public fields, shared
 * with the adapter and with listener objects built from this activity. onCreate must add the group
 * header and create the adapter before the first showTab, because showTab reads groups.get(0) and
 * the adapter. Returned NFC and settings data go back to the caller as a "url" extra with result
 * codes 105 or 102.
 */
package io.mytag.mytagio.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.PrefsStore;
import app.activity.callback.IncidentSearchListener;
import app.activity.callback.LogIdComparator;
import app.activity.callback.QrSearchListener;
import app.activity.callback.SwipeLogsFilterClickListener;
import app.activity.callback.SwipeLogsFilterOpenListener;
import app.activity.callback.SwipeLogsQueryListener;
import app.activity.callback.SwipeLogsSearchClickListener;
import app.activity.callback.SwipeLogsSearchOpenListener;
import app.activity.callback.SwipeLogsSearchOpenListener2;
import app.activity.callback.SwipeSearchListener;
import app.activity.callback.SyncSearchListener;
import database.TagDatabase;
import app.media.AppHelper;
import app.survey.model2.GroupHeader;
import app.survey.model2.Incident;
import app.survey.model2.SortableItem;
import app.survey.model2.SyncSummary;
import app.survey.model2.TagRecord;
import app.permission.PermissionsKt;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import app.audit.ui.LoaderDialog;
import app.audit.ui.SwipeLogsAdapter;

import com.google.android.material.snackbar.Snackbar;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SwipeLogsListActivity extends AppCompatActivity implements TranslationHost {
    /**
     * The one child list of the single group. showTab clears and refills this same object instead
     * of replacing it, so the reference stored in childrenByGroup and used by the child-click
     * handler stays the list the adapter shows.
     */
    public List<SortableItem> swipeLogs;
    public static final int DEFAULT_CODE = 0;
    public ExpandableListView logList;
    public SwipeLogsAdapter adapter;
    /**
     * onCreate adds exactly one header here. showTab always addresses it as groups.get(0), so this
     * list must not be empty when a tab is shown.
     */
    public List<GroupHeader> groups = new ArrayList<>();
    /**
     * Maps a group header's key to its child list. It is handed to the adapter, and showTab
     * re-puts swipeLogs under the first header's key after each reload.
     */
    public HashMap<String, List<SortableItem>> childrenByGroup = new HashMap<>();
    public ImageView settingsIcon;
    public Button permissionButton;
    public Button cancelButton;
    public NfcAdapter nfcAdapter;
    public ImageView logoImage;
    /**
     * URL forwarded to the caller when a child screen returns result code 102. It is only
     * overwritten when that result's intent has flags equal to 1, so otherwise the previous value,
     * possibly null, is passed on.
     */
    public String resultUrl;
    /**
     * Created on first use by getLoader and reused afterwards.
     */
    public LoaderDialog loader;

    public Button swipeTabButton;
    public Button incidentTabButton;
    public Button allTabButton;
    public Button qrTabButton;
    public Button syncTabButton;
    /**
     * Shown by onRequestPermissionsResult when a permission is missing, and hidden by the
     * permission button once CAMERA is granted.
     */
    public LinearLayout noPermissionLayout;
    /**
     * Coloured strips under the tab buttons. showTab paints the selected tab's strip in the accent
     * colour and the other four grey.
     */
    public View allPanel;
    public View nfcPanel;
    public View qrPanel;
    public View incidentPanel;
    public View syncPanel;

    // Key codes that are swallowed by dispatchKeyEvent
    public final List volumeKeyCodes = new ArrayList<>(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

    /**
     * The five list modes. showTab copies the chosen value into adapter.listMode so the adapter
     * knows which kind of row it is drawing.
     */
    public enum SwipeTab {
        ALL, SWIPE, INCIDENT, QR, SYNC
    }

    /**
     * Set once in onCreate from the stored theme preference and read by showTab and onNewIntent to
     * choose light or dark colours.
     */
    public boolean darkTheme = false;
    /**
     * Last tab the user picked. onResume and onActivityResult reload this tab, so it must be set
     * before showTab is called from a tab button.
     */
    public SwipeTab currentTab;

    /**
     * One search view per tab. showTab makes only the current tab's view visible and resets the
     * others.
     */
    public SearchView allSearchView;
    public SearchView incidentSearchView;
    public SearchView swipeSearchView;
    public SearchView qrSearchView;
    public SearchView syncSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme is applied before setContentView so the inflated layout picks up the dark or light
        // style.
        super.onCreate(savedInstanceState);

        if (PrefsStore.getThemeStatus(this)) {
            setTheme(R.style.DarkTheme);
            darkTheme = true;
        } else {
            setTheme(R.style.LightTheme);
            darkTheme = false;
        }

        setContentView(R.layout.activity_swipe_logs_list);

        // An empty stored locale becomes en_GB. Every later locale test compares against en_GB to
        // choose between string resources and the Translator.
        if (PrefsStore.getLocale(this).equals("")) {
            PrefsStore.setLocale(this, "en_GB");
        }

        getSupportActionBar().hide();

        // Checked again after getSupportActionBar().hide() so the code below sees en_GB whenever
        // the stored locale is empty at this point.
        if (PrefsStore.getLocale(this).equals("")) {
            PrefsStore.setLocale(this, "en_GB");
        }


        // Each search view gets the rounded background for the theme. In the light theme its hint
        // and typed text are turned black through the SearchView's inner search_src_text field,
        // while the dark theme keeps the style's colours.
        allSearchView = (SearchView) findViewById(R.id.searchView);
        if (darkTheme) {
            allSearchView.setBackgroundResource(R.drawable.round_shape);
            allSearchView.setQueryHint(getResources().getString(R.string.search_hint));


        } else {
            allSearchView.setBackgroundResource(R.drawable.round_shape_light);
            allSearchView.setQueryHint(getResources().getString(R.string.search_hint));

            TextView searchHintText = allSearchView.findViewById(R.id.search_src_text);
            searchHintText.setHintTextColor(Color.BLACK);
            ((EditText) allSearchView.findViewById(R.id.search_src_text)).setTextColor(Color.BLACK);
        }

        incidentSearchView = (SearchView) findViewById(R.id.searchView1);
        if (darkTheme) {
            incidentSearchView.setBackgroundResource(R.drawable.round_shape);
            incidentSearchView.setQueryHint(getResources().getString(R.string.search_hint));


        } else {
            incidentSearchView.setBackgroundResource(R.drawable.round_shape_light);
            incidentSearchView.setQueryHint(getResources().getString(R.string.search_hint));

            TextView searchHintText = incidentSearchView.findViewById(R.id.search_src_text);
            searchHintText.setHintTextColor(Color.BLACK);
            ((EditText) incidentSearchView.findViewById(R.id.search_src_text)).setTextColor(Color.BLACK);


        }

        swipeSearchView = (SearchView) findViewById(R.id.searchView2);
        if (darkTheme) {
            swipeSearchView.setBackgroundResource(R.drawable.round_shape);
            swipeSearchView.setQueryHint(getResources().getString(R.string.search_hint));


        } else {
            swipeSearchView.setBackgroundResource(R.drawable.round_shape_light);
            swipeSearchView.setQueryHint(getResources().getString(R.string.search_hint));

            TextView searchHintText = swipeSearchView.findViewById(R.id.search_src_text);
            searchHintText.setHintTextColor(Color.BLACK);
            EditText iconEditText = (EditText) swipeSearchView.findViewById(R.id.search_src_text);
            iconEditText.setTextColor(Color.BLACK);


        }

        qrSearchView = (SearchView) findViewById(R.id.searchView3);
        if (darkTheme) {
            qrSearchView.setBackgroundResource(R.drawable.round_shape);
            qrSearchView.setQueryHint(getResources().getString(R.string.search_hint));


        } else {
            qrSearchView.setBackgroundResource(R.drawable.round_shape_light);
            qrSearchView.setQueryHint(getResources().getString(R.string.search_hint));

            TextView searchHintText = qrSearchView.findViewById(R.id.search_src_text);
            searchHintText.setHintTextColor(Color.BLACK);
            EditText iconEditText = (EditText) qrSearchView.findViewById(R.id.search_src_text);
            iconEditText.setTextColor(Color.BLACK);


        }

        syncSearchView = (SearchView) findViewById(R.id.searchView4);
        if (darkTheme) {
            syncSearchView.setBackgroundResource(R.drawable.round_shape);
            syncSearchView.setQueryHint(getResources().getString(R.string.search_hint));


        } else {
            syncSearchView.setBackgroundResource(R.drawable.round_shape_light);
            syncSearchView.setQueryHint(getResources().getString(R.string.search_hint));

            TextView searchHintText = syncSearchView.findViewById(R.id.search_src_text);
            searchHintText.setHintTextColor(Color.BLACK);
            EditText iconEditText = (EditText) syncSearchView.findViewById(R.id.search_src_text);
            iconEditText.setTextColor(Color.BLACK);

        }

        // The permission result arrives in onRequestPermissionsResult, which reads this layout, so
        // it is looked up before the request is made.
        noPermissionLayout = findViewById(R.id.no_permission_layout);
        //checking permissions
        PermissionsKt.requestPermissions(this, 101);

        settingsIcon = findViewById(R.id.imageview_header_settings);
        logoImage = findViewById(R.id.imageview_header_logo);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SwipeLogsListActivity.this, HomeDashboardView.class);
                startActivity(intent);

            }
        });
        noPermissionLayout = findViewById(R.id.no_permission_layout);
        permissionButton = findViewById(R.id.no_permission_button);
        cancelButton = findViewById(R.id.cancel_button);
        // If CAMERA is now granted the overlay just hides. Otherwise the system app-details
        // settings page for this package opens so the user can grant it by hand; the overlay stays
        // until the next tap.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    noPermissionLayout.setVisibility(View.GONE);

                } else {

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });


        // Loaded from the app's assets and applied to all five tab buttons.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/Montserrat-SemiBold.ttf");

        swipeTabButton = findViewById(R.id.button_swipe_log_swipe);
        incidentTabButton = findViewById(R.id.button_swipe_log_incident);
        syncTabButton = findViewById(R.id.button_sync_log);
        allTabButton = findViewById(R.id.button_swipe_log_all);
        qrTabButton = findViewById(R.id.button_swipe_log_qr);

        swipeTabButton.setTypeface(typeface);
        incidentTabButton.setTypeface(typeface);
        syncTabButton.setTypeface(typeface);
        allTabButton.setTypeface(typeface);
        qrTabButton.setTypeface(typeface);

        allPanel = findViewById(R.id.allView);
        nfcPanel = findViewById(R.id.nfcView);
        qrPanel = findViewById(R.id.qrView);
        incidentPanel = findViewById(R.id.incidentView);
        syncPanel = findViewById(R.id.syncView);

        currentTab = SwipeTab.ALL; // Default to SwipeTab.ALL

        // Each tab listener stores the choice in currentTab before calling showTab, so returning
        // from another screen reloads the same tab.
        allTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = SwipeTab.ALL;
                showTab(currentTab);
            }
        });

        swipeTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = SwipeTab.SWIPE;
                showTab(currentTab);
            }
        });

        incidentTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = SwipeTab.INCIDENT;
                showTab(currentTab);
            }
        });

        qrTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = SwipeTab.QR;
                showTab(currentTab);
            }

        });
        syncTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = SwipeTab.SYNC;
                showTab(currentTab);
            }

        });

        // Settings opens with request code 102. onActivityResult reacts to a result code of 102
        // from any child screen by forwarding its URL and finishing.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SwipeLogsListActivity.this, SettingsViewActivity.class);
                startActivityForResult(intent, 102);

            }
        });


        // groups and childrenByGroup already have initialisers, but swipeLogs does not, so this is
        // where it gets its first list. The header's key links it to swipeLogs in the map before
        // the adapter is built.
        try {
            if (groups == null)
                groups = new ArrayList<>();
            if (childrenByGroup == null)
                childrenByGroup = new HashMap<>();
            if (swipeLogs == null)
                swipeLogs = new ArrayList<>();

            GroupHeader group = new GroupHeader("PARENT", "MyTag", "Note", "Checked at", "");
            groups.add(group);
            childrenByGroup.put(group.key, swipeLogs);

        } catch (Exception e) {
            e.getMessage();
            // On failure only a generic error toast is shown. Setup goes on, and the adapter is
            // created even if the header was not added.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_msg), Toast.LENGTH_LONG).show();


        }
        logList = findViewById(R.id.expandableListSwipesIncidents);


        // The adapter receives the header list and the key-to-children map. Removing the group
        // indicator drops the expand arrow, and every group is expanded so its rows are visible at
        // once.
        adapter = new SwipeLogsAdapter(this, groups, childrenByGroup);
        logList.setGroupIndicator(null);
        logList.setAdapter(adapter);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            logList.expandGroup(i);
        }

        logList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                GroupHeader groupHeader = groups.get(groupPosition);


                // The child is read straight from swipeLogs by position rather than through the
                // clicked group. That works only because the single header's children are
                // swipeLogs.
                Object child = swipeLogs.get(childPosition);

                // Only unsynced swipes open the incident report
                if (!(child instanceof Incident) && !(child instanceof SyncSummary)) {
                    // Any row that is neither an Incident nor a SyncSummary is treated as a
                    // TagRecord.
                    TagRecord log = (TagRecord) child;

                    if (log.state != TagRecord.SyncState.SYNCED) {

                        // The record's id, tag id, question set and image URL go to the incident
                        // report under request code 100. A RESULT_OK reply makes onActivityResult
                        // reload the current tab.
                        Intent intent = new Intent(SwipeLogsListActivity.this, IncidentReportActivity.class);
                        intent.putExtra("swipe_id", log.recordId);
                        intent.putExtra("tag_id", log.tagId);
                        intent.putExtra("tag_note", log.questionSet);
                        intent.putExtra("property", log.getImageUrl());
                        intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "NORMAL_INCIDENT_IDENTIFIER");
                        startActivityForResult(intent, 100);
                    }

                }


                // Returning false leaves the click reported as unhandled.
                return false;
            }
        });

        logList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
                // An expanded group consumes the click so it stays open
                return expandableListView.isGroupExpanded(groupPosition);
            }
        });

        // Loads the All tab once here. onResume calls showTab(currentTab), still ALL, again, so
        // the first launch reads the database twice.
        showTab(SwipeTab.ALL);

        // getDefaultAdapter returns null on a device without NFC. The warning text comes from
        // resources for en_GB and from the Translator for any other locale.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        String nfcWarningMsg;
        if (nfcAdapter == null) {
            if (PrefsStore.getLocale(this).equals("en_GB")) {
                nfcWarningMsg = getResources().getString(R.string.nfc_warning);
            } else {
                Translator translator = Translator.getInstance();
                nfcWarningMsg = translator.translate("nfc_warning", getApplicationContext());
            }
            Toast.makeText(getApplicationContext(), nfcWarningMsg, Toast.LENGTH_SHORT).show();
        }
        // For other locales the "swipe" translations load asynchronously, and localizeLabels
        // relabels the screen once they arrive.
        if (!PrefsStore.getLocale(this).equals("en_GB")) {
            Translator translator = Translator.getInstance();
            translator.load("swipe", this, new TranslationCallback() {
                @Override
                public void onLoaded(@NonNull HashMap<String, String> map) {
                    localizeLabels();
                }
            });

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // With no stored guard name, a centred snackbar asks for confirmation and the activity
        // stays open. Its colours are the reverse of the theme: a light background with dark text
        // in the dark theme, and the other way round in the light theme.
        if (PrefsStore.getGuardName(this).equals("")) {
            String msg = getResources().getString(R.string.swipe_confirmation);

            Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.coordinatorLayout), msg, Snackbar.LENGTH_LONG);

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(darkTheme ? ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary2) : ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack));

            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(darkTheme ? ContextCompat.getColor(getApplicationContext(), R.color.backgroundColorBlack) : ContextCompat.getColor(getApplicationContext(), R.color.textColorWhite));
            textView.setTextSize(12);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            snackbar.show();
            snackbar.setDuration(5000);

        } else {
            // With a guard name stored, the new intent's data string goes back to the caller as
            // "url" with result code 105, and the activity closes.
            String url = intent.getDataString();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("url", url);
            setResult(105, resultIntent);
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from enabling foreground NFC is dropped, so the tab reload below
            // always runs.
            AppHelper.enableNfcForeground(this, nfcAdapter, false);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // onActivityResult runs before onResume, so after returning from the incident report this
        // call keeps the last tapped tab, held in currentTab, displayed.
        showTab(currentTab);
    }


    /**
     * Every branch follows the same steps for its tab. It colours the strips and button texts,
     * hides the other four search views and empties their queries, clears swipeLogs and refills it
     * from TagDatabase, re-puts it under the first header's key, and sets adapter.listMode before
     * notifying. Last, it shows the tab's own search view with fresh listeners. For example,
     * tapping QR leaves only qrPanel in the accent colour and loads getQrSwipes into the list.
     * Queries run synchronously on the calling thread, which is the UI thread for clicks and
     * lifecycle callbacks.
     */
    public final void showTab(SwipeTab listMode) {

        if (listMode == SwipeTab.SWIPE) {

            // Only the swipe tab's strip depends on the theme: the accent colour in dark mode and
            // black in light mode. The other tabs use the accent colour in both themes.
            nfcPanel.setBackgroundColor(darkTheme ? getResources().getColor(R.color.colorPrimary2) : getResources().getColor(R.color.backgroundColorBlack));
            allPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            incidentPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            qrPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            syncPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));

            allTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            qrTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));

            incidentTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            swipeTabButton.setTextColor(darkTheme ? getResources().getColor(R.color.textColorWhite) : getResources().getColor(R.color.backgroundColorBlack));
            syncTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));

            // The empty query is set without submitting (false), so the next visit to that tab
            // starts unfiltered. setIconified(true) collapses the view back to its icon.
            allSearchView.setVisibility(View.GONE);
            allSearchView.setQuery("", false);
            allSearchView.clearFocus();
            allSearchView.setIconified(true);
            allSearchView.setIconified(true);

            incidentSearchView.setVisibility(View.GONE);
            incidentSearchView.setQuery("", false);
            incidentSearchView.clearFocus();
            incidentSearchView.setIconified(true);
            incidentSearchView.setIconified(true);

            qrSearchView.setVisibility(View.GONE);
            qrSearchView.setQuery("", false);
            qrSearchView.clearFocus();
            qrSearchView.setIconified(true);
            qrSearchView.setIconified(true);

            syncSearchView.setVisibility(View.GONE);
            syncSearchView.setQuery("", false);
            syncSearchView.clearFocus();
            syncSearchView.setIconified(true);
            syncSearchView.setIconified(true);

            // Cleared in place to keep the adapter's reference. On a query error the list stays
            // empty and the empty list is still bound below.
            if (swipeLogs == null)
                swipeLogs = new ArrayList<>();
            else
                swipeLogs.clear();
            // The loader wraps the query, and the finally block hides it even when the query
            // throws.
            getLoader().show();

            try {
                TagDatabase database = new TagDatabase(getBaseContext());
                swipeLogs.addAll(database.getTagSwipes());
            } catch (Exception e) {
                e.getMessage();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.swipe_error), Toast.LENGTH_LONG).show();
            } finally {
                getLoader().hide();
            }

            // Requires the header added in onCreate. Without it, groups.get(0) throws.
            childrenByGroup.put(groups.get(0).key, swipeLogs);
            adapter.listMode = SwipeTab.SWIPE;
            adapter.notifyDataSetChanged();

            swipeSearchView.setVisibility(View.VISIBLE);
            // The listeners receive this activity and work on its public fields, such as swipeLogs
            // and adapter.
            swipeSearchView.setOnClickListener(new SwipeLogsSearchOpenListener2(this));
            swipeSearchView.setOnQueryTextListener(new SwipeSearchListener(this));


        } else if (listMode == SwipeTab.INCIDENT) {

            nfcPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            incidentPanel.setBackgroundColor(getResources().getColor(R.color.colorPrimary2));
            qrPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            syncPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));

            allTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            qrTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));

            incidentTabButton.setTextColor(darkTheme ? getResources().getColor(R.color.textColorWhite) : getResources().getColor(R.color.backgroundColorBlack));
            swipeTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            syncTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));

            allSearchView.setVisibility(View.GONE);
            allSearchView.setQuery("", false);
            allSearchView.clearFocus();
            allSearchView.setIconified(true);
            allSearchView.setIconified(true);

            swipeSearchView.setVisibility(View.GONE);
            swipeSearchView.setQuery("", false);
            swipeSearchView.clearFocus();
            swipeSearchView.setIconified(true);
            swipeSearchView.setIconified(true);

            qrSearchView.setVisibility(View.GONE);
            qrSearchView.setQuery("", false);
            qrSearchView.clearFocus();
            qrSearchView.setIconified(true);
            qrSearchView.setIconified(true);

            syncSearchView.setVisibility(View.GONE);
            syncSearchView.setQuery("", false);
            syncSearchView.clearFocus();
            syncSearchView.setIconified(true);
            syncSearchView.setIconified(true);


            if (swipeLogs == null)
                swipeLogs = new ArrayList<>();
            else
                swipeLogs.clear();

            getLoader().show();

            try {
                TagDatabase database = new TagDatabase(getBaseContext());
                // Incidents here come only from getUnsourcedIncidents. A failure shows the
                // incident-specific error toast.
                swipeLogs.addAll(database.getUnsourcedIncidents());
            } catch (Exception e) {
                e.getMessage();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.incident_error), Toast.LENGTH_LONG).show();
            } finally {
                getLoader().hide();
            }

            childrenByGroup.put(groups.get(0).key, swipeLogs);
            adapter.listMode = SwipeTab.INCIDENT;
            adapter.notifyDataSetChanged();

            incidentSearchView.setVisibility(View.VISIBLE);
            incidentSearchView.setOnClickListener(new SwipeLogsFilterOpenListener(this));
            incidentSearchView.setOnQueryTextListener(new IncidentSearchListener(this));


        } else if (listMode == SwipeTab.SYNC) {

            nfcPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            incidentPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            qrPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            syncPanel.setBackgroundColor(getResources().getColor(R.color.colorPrimary2));
            allTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            qrTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));

            incidentTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            swipeTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            syncTabButton.setTextColor(darkTheme ? getResources().getColor(R.color.textColorWhite) : getResources().getColor(R.color.backgroundColorBlack));

            incidentSearchView.setVisibility(View.GONE);
            incidentSearchView.setQuery("", false);
            incidentSearchView.clearFocus();
            incidentSearchView.setIconified(true);
            incidentSearchView.setIconified(true);

            allSearchView.setVisibility(View.GONE);
            allSearchView.setQuery("", false);
            allSearchView.clearFocus();
            allSearchView.setIconified(true);
            allSearchView.setIconified(true);

            qrSearchView.setVisibility(View.GONE);
            qrSearchView.setQuery("", false);
            qrSearchView.clearFocus();
            qrSearchView.setIconified(true);
            qrSearchView.setIconified(true);

            swipeSearchView.setVisibility(View.GONE);
            swipeSearchView.setQuery("", false);
            swipeSearchView.clearFocus();
            swipeSearchView.setIconified(true);
            swipeSearchView.setIconified(true);

            if (swipeLogs == null)
                swipeLogs = new ArrayList<>();
            else
                swipeLogs.clear();

            getLoader().show();

            try {
                TagDatabase database = new TagDatabase(getBaseContext());
                // A failure here shows the swipe error text, not a sync-specific one.
                swipeLogs.addAll(database.getSyncSummary());
            } catch (Exception e) {
                e.getMessage();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.swipe_error), Toast.LENGTH_LONG).show();
            } finally {
                getLoader().hide();
            }

            childrenByGroup.put(groups.get(0).key, swipeLogs);
            adapter.listMode = SwipeTab.SYNC;
            adapter.notifyDataSetChanged();

            syncSearchView.setVisibility(View.VISIBLE);
            syncSearchView.setOnClickListener(new SwipeLogsSearchClickListener(this));
            syncSearchView.setOnQueryTextListener(new SyncSearchListener(this));

        } else if (listMode == SwipeTab.ALL) {

            nfcPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allPanel.setBackgroundColor(getResources().getColor(R.color.colorPrimary2));
            incidentPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            qrPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            syncPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));

            allTabButton.setTextColor(darkTheme ? getResources().getColor(R.color.textColorWhite) : getResources().getColor(R.color.backgroundColorBlack));
            qrTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));

            incidentTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            swipeTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            syncTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));


            incidentSearchView.setVisibility(View.GONE);
            incidentSearchView.setQuery("", false);
            incidentSearchView.clearFocus();
            incidentSearchView.setIconified(true);
            incidentSearchView.setIconified(true);

            swipeSearchView.setVisibility(View.GONE);
            swipeSearchView.setQuery("", false);
            swipeSearchView.clearFocus();
            swipeSearchView.setIconified(true);
            swipeSearchView.setIconified(true);

            qrSearchView.setVisibility(View.GONE);
            qrSearchView.setQuery("", false);
            qrSearchView.clearFocus();
            qrSearchView.setIconified(true);
            qrSearchView.setIconified(true);

            syncSearchView.setVisibility(View.GONE);
            syncSearchView.setQuery("", false);
            syncSearchView.clearFocus();
            syncSearchView.setIconified(true);
            syncSearchView.setIconified(true);

            // The All tab merges two queries into one list: every swipe, then unsourced incidents,
            // followed by a single sort. Each query fails on its own. For example, if the swipe
            // query throws and three incidents load, the tab shows just those three, after one
            // error toast.
            if (swipeLogs == null)
                swipeLogs = new ArrayList<>();
            else
                swipeLogs.clear();

            try {
                TagDatabase database = new TagDatabase(getBaseContext());
                // The raw SQL orders swipes by captured_timestamp, newest first. The sort below
                // replaces that order for the merged list.
                swipeLogs.addAll(database.querySwipes("SELECT * FROM swipes  ORDER BY captured_timestamp DESC", null, false));
                swipeLogs.size();
            } catch (Exception e) {
                e.getMessage();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.swipe_error), Toast.LENGTH_LONG).show();
            }

            // The loader is shown only around the incident query, not around the swipe query
            // above.
            getLoader().show();
            try {
                TagDatabase database = new TagDatabase(getBaseContext());
                swipeLogs.addAll(database.getUnsourcedIncidents());
            } catch (Exception e) {
                e.getMessage();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.incident_error), Toast.LENGTH_LONG).show();
            } finally {
                getLoader().hide();
            }

            // Collections.sort is stable, so items the comparator treats as equal keep their
            // merged order, with swipes ahead of incidents.
            Collections.sort(swipeLogs, LogIdComparator.INSTANCE);
            childrenByGroup.put(groups.get(0).key, swipeLogs);
            adapter.listMode = SwipeTab.ALL;
            adapter.notifyDataSetChanged();

            allSearchView.setVisibility(View.VISIBLE);
            allSearchView.setOnClickListener(new SwipeLogsSearchOpenListener(this));
            allSearchView.setOnQueryTextListener(new SwipeLogsQueryListener(this));


        } else if (listMode == SwipeTab.QR) {

            nfcPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            allPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            incidentPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));
            qrPanel.setBackgroundColor(getResources().getColor(R.color.colorPrimary2));
            syncPanel.setBackgroundColor(getResources().getColor(R.color.textColorGrey));

            allTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            qrTabButton.setTextColor(darkTheme ? getResources().getColor(R.color.textColorWhite) : getResources().getColor(R.color.backgroundColorBlack));

            incidentTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            swipeTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));
            syncTabButton.setTextColor(getResources().getColor(R.color.textColorGrey));

            allSearchView.setVisibility(View.GONE);
            allSearchView.setQuery("", false);
            allSearchView.clearFocus();
            allSearchView.setIconified(true);
            allSearchView.setIconified(true);

            incidentSearchView.setVisibility(View.GONE);
            incidentSearchView.setQuery("", false);
            incidentSearchView.clearFocus();
            incidentSearchView.setIconified(true);
            incidentSearchView.setIconified(true);

            swipeSearchView.setVisibility(View.GONE);
            swipeSearchView.setQuery("", false);
            swipeSearchView.clearFocus();
            swipeSearchView.setIconified(true);
            swipeSearchView.setIconified(true);

            syncSearchView.setVisibility(View.GONE);
            syncSearchView.setQuery("", false);
            syncSearchView.clearFocus();
            syncSearchView.setIconified(true);
            syncSearchView.setIconified(true);

            if (swipeLogs == null)
                swipeLogs = new ArrayList<>();
            else
                swipeLogs.clear();

            getLoader().show();

            try {
                TagDatabase database = new TagDatabase(getBaseContext());
                // Loads only QR swipes. Errors show the general swipe error toast and leave the
                // list empty.
                swipeLogs.addAll(database.getQrSwipes());
            } catch (Exception e) {
                e.getMessage();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.swipe_error), Toast.LENGTH_LONG).show();
            } finally {
                getLoader().hide();
            }

            childrenByGroup.put(groups.get(0).key, swipeLogs);
            adapter.listMode = SwipeTab.QR;
            adapter.notifyDataSetChanged();

            qrSearchView.setVisibility(View.VISIBLE);
            qrSearchView.setOnClickListener(new SwipeLogsFilterClickListener(this));
            qrSearchView.setOnQueryTextListener(new QrSearchListener(this));


        }
    }

    /**
     * Builds the dialog with the loader title and message the first time it is needed and returns
     * the same instance on every later call.
     */
    public final LoaderDialog getLoader() {
        if (loader == null)
            loader =
                    new LoaderDialog(this, getResources().getString(R.string.loader),
                            getResources().getString(R.string.loader_message));
        return loader;
    }


    // Swallows the volume keys
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes both the press and the release of a listed key, so neither
        // reaches the superclass or the system. The int key code is boxed to an Integer, and that
        // Integer's equals matches the boxed constants in the list.
        return volumeKeyCodes.contains(event.getKeyCode()) || super.dispatchKeyEvent(event);
    }

    /**
     * Part of TranslationHost. Translation progress here is handled through callbacks passed to
     * Translator.load, so this hook does nothing.
     */
    @Override
    public void showLoading() {

    }

    /**
     * TranslationHost hook with no behaviour. The loaded map is used by the load callbacks in
     * onCreate and onBackPressed.
     */
    @Override
    public void onTranslationsReady(@NonNull HashMap<String, String> map) {

    }

    /**
     * Called after the "swipe" translations load. It looks the five search views up again by their
     * ids and gives each the translated hint. Only the All, incident and sync tab buttons get
     * translated labels; the swipe and QR buttons keep their layout text.
     */
    public final void localizeLabels() {
        Translator translator = Translator.getInstance();

        translator.translate("search_hint", getApplicationContext());

        syncSearchView = (SearchView) findViewById(R.id.searchView4);
        qrSearchView = (SearchView) findViewById(R.id.searchView3);
        swipeSearchView = (SearchView) findViewById(R.id.searchView2);
        incidentSearchView = (SearchView) findViewById(R.id.searchView1);
        allSearchView = (SearchView) findViewById(R.id.searchView);

        syncSearchView.setQueryHint(translator.translate("search_hint", getApplicationContext()));
        swipeSearchView.setQueryHint(translator.translate("search_hint", getApplicationContext()));
        qrSearchView.setQueryHint(translator.translate("search_hint", getApplicationContext()));
        incidentSearchView.setQueryHint(translator.translate("search_hint", getApplicationContext()));
        allSearchView.setQueryHint(translator.translate("search_hint", getApplicationContext()));
        allTabButton.setText(translator.translate("swipe_label_all", getApplicationContext()));
        incidentTabButton.setText(translator.translate("swipe_label_incident", getApplicationContext()));
        syncTabButton.setText(translator.translate("sync_label", getApplicationContext()));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the incident report (request 100) reloads the tab the user was on, so new
        // or changed incidents appear.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                showTab(currentTab);
            }
        } else if (resultCode == 102) {
            if (data.getFlags() == 1)
                resultUrl = data.getStringExtra("url");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("url", resultUrl);
            setResult(102, resultIntent);
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is not called, so this method alone decides when to finish. RESULT_OK is
        // set first, with an empty intent.
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        // For other locales, finishing waits until the "home" translations have loaded. For en_GB
        // it happens at once.
        if (!PrefsStore.getLocale(this).equals("en_GB")) {
            Translator translator = Translator.getInstance();
            translator.load("home", this, new TranslationCallback() {
                @Override
                public void onLoaded(@NonNull HashMap<String, String> map) {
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
        // Brings this task back to the front when the preference is off
        if (!PrefsStore.getAppLockdownPreference(this)) {
            // Runs on every pause, including when this activity opens settings or the incident
            // report. moveTaskToFront needs the REORDER_TASKS permission.
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. The overlay is shown if any permission is still denied
        // or its rationale should be shown. This method never hides it; only the permission button
        // does that.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) ||
                    ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

                noPermissionLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Closes system dialogs when focus is lost
        if (!hasWindowFocus && Build.VERSION.SDK_INT < 31) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    @Override
    public void onError(@Nullable String message) {

    }

}
