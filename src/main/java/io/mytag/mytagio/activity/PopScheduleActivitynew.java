/*
 * Lists patrol schedule rows for the stored property and turns NFC tag swipes into a patrol swipe
 * upload, a PatrolTagActivity scan, or a result handed back to the calling screen. onCreate reads
 * the first page from TagDatabase, attaches PopTagAdapter, and adds PopScheduleScrollListener2
 * only when the property's full schedule holds over 100 rows. NFC foreground dispatch is turned on
 * in onResume and off in onPause, so tags arrive through onNewIntent only while the screen is in
 * front. onNewIntent checks for a guard name, then walks a chain of TagDatabase lookups keyed by
 * the scanned tag to choose the outcome. A 107 result from a child screen is passed straight up.
 */
package io.mytag.mytagio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.callback.PopResultCallback;
import app.activity.callback.PopScheduleScrollListener2;
import app.api.PrefsStore;
import app.audit.ui.PopTagAdapter;
import database.TagDatabase;
import app.media.AppHelper;
import app.patrol.PatrolTagActivity;
import app.survey.model2.PatrolSwipe;
import app.survey.model2.PopSchedule;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import com.google.android.material.snackbar.Snackbar;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopScheduleActivitynew extends AppCompatActivity implements TranslationHost {

    public ArrayList<PopSchedule> items = new ArrayList<>();
    public PopTagAdapter adapter;
    public RecyclerView scheduleList;
    public static final int DEFAULT_INDEX = 0;
    public boolean pending = false;
    public SearchView searchView;
    /**
     * Read from preferences in onCreate and used to filter both the first page and the
     * full-schedule count.
     */
    public String propertyName;
    public String scheduleId = "0";
    public ImageView settingsButton;
    public ImageView logoButton;
    public Button testButton;
    public boolean darkTheme = false;
    public NfcAdapter nfcAdapter;

    /**
     * Looks the SearchView up again rather than relying on the field, then sets the Translator's
     * text for the search_hint key as its query hint.
     */
    public final void applySearchHint() {
        Translator translator = Translator.getInstance();
        searchView = findViewById(R.id.searchView);
        translator.translate("search_hint", getApplicationContext());
        searchView.setQueryHint(translator.translate("search_hint", getApplicationContext()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        if(PrefsStore.getThemeStatus(this)){
            setTheme(R.style.DarkTheme);
            darkTheme = true;
        }else{
            setTheme(R.style.LightTheme);
            darkTheme = false;
        }
        setContentView(R.layout.activity_pop_schedule);
        if(PrefsStore.getLocale(this).equals("")){
            PrefsStore.setLocale(this,"en_GB");
        }
        scheduleList = findViewById(R.id.pop_schedule_rcl);
        // Patrol tags are swiped on this screen: onResume takes them in through foreground dispatch.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        testButton = findViewById(R.id.test_button);

        searchView = findViewById(R.id.searchView);

        if(darkTheme){
            searchView.setBackgroundResource(R.drawable.round_shape);
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
        }else{
            searchView.setBackgroundResource(R.drawable.round_shape_light);
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            TextView tv = searchView.findViewById(R.id.search_src_text);
            tv.setHintTextColor(Color.BLACK);
            EditText et = searchView.findViewById(R.id.search_src_text);
            et.setTextColor(Color.BLACK);
        }

        propertyName = PrefsStore.getProperty(this);
        propertyName = PrefsStore.getProperty(this);
        settingsButton = (ImageView) findViewById(R.id.imageview_header_settings);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopScheduleActivitynew.this, SettingsViewActivity.class);
                startActivityForResult(intent, 102);

            }
        });

        // The logo opens the home dashboard with request code 102, the same code as settings;
        // onActivityResult ignores the request code and acts only on result code 107.
        logoButton = (ImageView) findViewById(R.id.mytaglogo);

        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopScheduleActivitynew.this, HomeDashboardView.class);
                startActivityForResult(intent, 102);

            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the test button has no action on this screen
            }
        });

        // This read runs during onCreate itself, so the first page is already in items when the
        // adapter is built.
        TagDatabase tagDatabase = new TagDatabase(this);
        // Page "0" narrowed by the stored property name and the PATROL type.
        ArrayList<PopSchedule> arrayList = (ArrayList<PopSchedule>) tagDatabase.getPopSchedulePage("0",propertyName,"PATROL");

        items.clear();
        items.addAll(arrayList);

        adapter = new PopTagAdapter(this,items);
        scheduleList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        scheduleList.setAdapter(adapter);



        // Full schedule for the property, ordered by timeStamp; it is used here only to count
        // rows.
        ArrayList<PopSchedule> profile_data = new ArrayList<>();

        // The property name is bound through the ? placeholder, not joined into the SQL text.
        final String query = "SELECT * FROM " + "pop_full_schedule" + " WHERE propertyName=? " + " ORDER BY timeStamp ASC";
        try{
            profile_data.addAll(tagDatabase.queryPopSchedules(query,new String[]{String.valueOf(propertyName)},false));

        }catch (Exception e){
            // without the full schedule no scroll listener is added
        }finally {

        }

        // 100 rows or fewer adds no scroll listener; 101 rows or more attaches
        // PopScheduleScrollListener2.
        if(profile_data.size() > 100){
            scheduleList.addOnScrollListener(new PopScheduleScrollListener2(this));
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                scheduleList.setAdapter(adapter);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        if(PrefsStore.getLocale(this).equals("en_GB")){
            // the default locale needs no translations
        }else{
            // Loads the pop translation set; when it arrives, applySearchHint replaces the
            // resource hint set earlier with the translated one.
            Translator.getInstance().load("pop", this, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    applySearchHint();
                }
            });
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String guardName = PrefsStore.getGuardName(PopScheduleActivitynew.this);
        // Without a stored guard name the scan goes no further: only the snackbar is shown and no
        // result is set.
        if(guardName.equals("")){
            String loginFirst = getResources().getString(R.string.swipe_confirmation);
            Log.e("sync ",loginFirst);
            CoordinatorLayout coordinatorLayout =  findViewById(R.id.coordinatorLayout);
            Snackbar snackbar = Snackbar.make(coordinatorLayout,loginFirst,Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            if(darkTheme){
                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary2));
            }else{
                view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.backgroundColorBlack));
            }
            TextView snackBarTV = view.findViewById(R.id.snackbar_text);
            if(darkTheme){
                snackBarTV.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.backgroundColorBlack));
            }else{
                snackBarTV.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.textColorWhite));
            }
            snackBarTV.setTextSize(12);
            // setTextAlignment is used from API 23 upward; older versions center the text through
            // gravity instead.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
                snackBarTV.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }else{
                snackBarTV.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            snackbar.show();
        }else{
            // Each lookup below takes element 0. A tag with no schedule, secure or property row
            // is ignored before any result is set.
            String url = intent.getDataString();

            TagDatabase tagDatabase = new TagDatabase(this);
            // The tag id pulled from the scanned URL keys both the schedule and the secure
            // lookups.
            String tagId = AppHelper.extractTagId(url);
            List<String> scheduleTagIds = tagDatabase.getScheduleTagIds(tagId);
            List<String> secureTagIds = tagDatabase.getSecureTagIds(tagId);
            if (scheduleTagIds.isEmpty() || secureTagIds.isEmpty()) {
                return;
            }
            String scheduleTagId = scheduleTagIds.get(0);
            // notId is the first secure tag id and is later put into the PatrolSwipe.
            String notId = secureTagIds.get(0);
            List<String> propertyIds = tagDatabase.getPropertyIds(scheduleTagId);
            if (propertyIds.isEmpty()) {
                return;
            }
            String propertyId = propertyIds.get(0);
            Intent tagIntent = null;
            // Only PATROL and ROUTES property types take the swipe path; any other type falls to
            // the outer else and returns the URL at once.
            if (tagDatabase.getPropertyTypes(scheduleTagId).get(0).equals("PATROL") || tagDatabase.getPropertyTypes(scheduleTagId).get(0).equals("ROUTES")) {
                // secureEnabled is the first tag type of the schedule tag: empty selects the
                // patrol swipe upload, while "stoptag" and every other value go to the switch
                // below.
                String secureEnabled = new TagDatabase(PopScheduleActivitynew.this).getTagTypes(scheduleTagId).get(0);
                if (secureEnabled.equals("")) {
                    String secureType = "";
                    TagDatabase tagDb = new TagDatabase(PopScheduleActivitynew.this);
                    // Example: for a PATROL tag with an empty type, the first schedule row gives
                    // patrolId, the first patrol point of that patrol is checked, and only a swipe
                    // state of exactly "true" leads to an upload.
                    List<PopSchedule> tagSchedule = tagDb.getPopSchedulesForTag(scheduleTagId);
                    if (tagSchedule.isEmpty()) {
                        return;
                    }
                    String patrolId = tagSchedule.get(0).patrolId;
                    List<String> patrolPoints = new TagDatabase(PopScheduleActivitynew.this).getPatrolPoints(patrolId);
                    if (patrolPoints.isEmpty()) {
                        return;
                    }
                    TagDatabase tagDatabase1 = new TagDatabase(PopScheduleActivitynew.this);
                    List<String> patrolSwiped = tagDatabase1.getSwipeStates(patrolPoints.get(0));
                    // If the first point has no swipe row, or a state other than "true", nothing
                    // is sent and tagIntent stays null, so the screen stays open with no result.
                    if (patrolSwiped.size() > 0) {
                        if (patrolSwiped.get(0).equals("true")) {
                            secureType = "true";
                            List<String> patrolName = tagDatabase1.getSwipedPatrolIds(patrolPoints.get(0));
                            String patrolName1 = patrolName.get(0);
                            // Save patrol name
                            tagDb.updateSchedulePatrolId(scheduleTagId,patrolName.get(0));
                            // Get note
                            TagDatabase tagDb2 = new TagDatabase(PopScheduleActivitynew.this);
                            List<String> noteDetails = tagDb2.getTagNotes(scheduleTagId);
                            if (noteDetails.isEmpty()) {
                                return;
                            }
                            String noteDetail = noteDetails.get(0);
                            ArrayList<PatrolSwipe> swipeArrayList = new ArrayList<>();
                            String schedule = tagSchedule.get(0).patrolId;
                            // The swipe carries the schedule tag id, the secure id, the swiped
                            // patrol id, secureType "true", the empty tag type, the first note,
                            // the property id and the current epoch seconds as text.
                            PatrolSwipe patrolSwipe = new PatrolSwipe(scheduleTagId,notId,patrolName.get(0),secureType,secureEnabled,noteDetails.get(0),propertyId,AppHelper.getEpochSecondsText());
                            swipeArrayList.add(patrolSwipe);
                            // The one-item list is synced with a PopResultCallback built from this
                            // activity and the scanned URL; tagIntent stays null on this path.
                            new PatrolSwipe().syncPatrolSwipes(swipeArrayList,this, new PopResultCallback(PopScheduleActivitynew.this,url));
                        }
                    }
                } else {
                    // "stoptag": a first patrol point already swiped "true" goes to handleTagScan. No
                    // row, or any other flag, returns the URL marked isSwipe "true". Any other
                    // non-empty setting always goes to handleTagScan.
                    switch (secureEnabled) {
                        case "stoptag":
                            TagDatabase tagDb = new TagDatabase(PopScheduleActivitynew.this);
                            List<PopSchedule> tagSchedule = tagDb.getPopSchedulesForTag(scheduleTagId);
                            String patrolId = tagSchedule.get(0).patrolId;
                            List<String> patrolPoints = new TagDatabase(PopScheduleActivitynew.this).getPatrolPoints(patrolId);
                            TagDatabase tagDatabase1 = new TagDatabase(PopScheduleActivitynew.this);
                            List<String> patrolSwiped = tagDatabase1.getSwipeStates((String) patrolPoints.get(0));
                            if (patrolSwiped.size() > 0){
                                if (patrolSwiped.get(0).equals("true")) {
                                    // When handleTagScan is called, tagIntent stays null, so this
                                    // method sets no result itself.
                                    PatrolTagActivity nfcScan = new PatrolTagActivity();
                                    nfcScan.handleTagScan(PopScheduleActivitynew.this,this,url);
                                }else{
                                    tagIntent = new Intent();
                                }
                            }else {
                                tagIntent = new Intent();
                            }
                            if (tagIntent != null) {
                                tagIntent.putExtra("isSwipe", "true");
                            }
                            break;
                        default:
                            PatrolTagActivity nfcScan = new PatrolTagActivity();
                            nfcScan.handleTagScan(PopScheduleActivitynew.this, this, url);
                            break;
                    }
                }
            } else {
                // Property types other than PATROL and ROUTES get a plain intent with no isSwipe
                // extra.
                tagIntent = new Intent();
            }
            // Only a non-null tagIntent ends the screen. A null one means the submit callback or
            // handleTagScan took over.
            if (tagIntent != null) {
                // The caller receives the scanned URL, popIdentifier true and, in the stoptag
                // case, isSwipe "true", all under result code 107.
                tagIntent.putExtra("url", url);
                tagIntent.putExtra("popIdentifier", true);
                setResult(107 , tagIntent);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that ends with 107 and a data intent has that result passed on unchanged
        // and this screen closes; a null data intent is ignored.
        if (resultCode == 107) {
            if (data != null) {
                setResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The false argument is passed through to AppHelper; any exception is caught and
            // dropped, so resume carries on.
            AppHelper.enableNfcForeground(this, nfcAdapter, false);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Turns foreground dispatch off while the screen is hidden; failures are dropped the
            // same way as in onResume.
            AppHelper.disableNfcForeground(this, nfcAdapter);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves without calling setResult, so the caller gets the default canceled result.
        finish();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {

    }
}
