/*
 * Shows a searchable list of pop schedule rows for one schedule page and hands a tag result back
 * to the screen that started it. onCreate applies the saved theme and wires the search box,
 * settings and test buttons. It then starts ScheduleLoadTask, which reads the page off the main
 * thread and refills the shared items list that PopTagAdapter displays. The loader dialog is shown
 * before the load and hidden when the callback runs, whatever the outcome. A new intent either
 * shows a snackbar, when no guard name is stored, or ends the screen with result code 107 and a
 * popIdentifier flag.
 */
package io.mytag.mytagio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import app.activity.callback.PopScheduleScrollListener;
import app.api.PrefsStore;
import app.audit.ui.LoaderDialog;
import app.audit.ui.PopTagAdapter;
import app.audit.ui.ResultCallback2;
import database.TagDatabase;
import app.survey.model2.PopSchedule;
import app.translation.TranslationHost;

import com.google.android.material.snackbar.Snackbar;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopScheduleActivity extends AppCompatActivity implements TranslationHost {
    /**
     * Backing list given to the adapter at creation; the load callback clears and refills this
     * same list in place and then notifies the adapter.
     */
    public ArrayList<PopSchedule> items = new ArrayList<>();
    public PopTagAdapter adapter;
    public RecyclerView scheduleList;
    public Handler handler = new Handler();
    public static final int DEFAULT_INDEX = 0;
    public boolean darkTheme = false;

    public SearchView searchView;
    private ArrayList<String> searchResults = new ArrayList<>();
    /**
     * Read by ScheduleLoadTask inside doInBackground, so the page requested is the value held when
     * the background thread runs, not when the task was built.
     */
    public String scheduleId = "0";
    public ImageView settingsButton;
    public Button testButton;


    /**
     * Created lazily by getLoader and then reused, so show and hide always act on the same dialog.
     */
    public LoaderDialog loader;
    public boolean loaded = false;

    /**
     * Reads the schedule page for scheduleId off the main thread. Any exception is logged and
     * reported as success false with the list built so far, so the callback never receives a null
     * list.
     */
    public class ScheduleLoadTask extends AsyncTask<Void, Void, ArrayList<PopSchedule>> {
        /**
         * Written on the background thread and read in onPostExecute; AsyncTask runs these two in
         * order, so the callback sees the final value.
         */
        public boolean success = false;
        public Context context;
        public ResultCallback2 callback;

        public ScheduleLoadTask(Context context, ResultCallback2 callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public ArrayList<PopSchedule> doInBackground(Void... voids) {
            ArrayList<PopSchedule> items = new ArrayList<>();
            try {
                TagDatabase database = new TagDatabase(this.context);
                // Empty strings are passed for the two other filters, so only the page key narrows
                // this read.
                items.addAll(database.getPopSchedulePage(scheduleId,"",""));
                success = true;
            } catch (Exception ex) {
                Log.e("PopScheduleActivity", "Failed to read schedule page", ex);
                success = false;
            }
            return items;
        }

        @Override
        public void onPostExecute(ArrayList<PopSchedule> items) {
            // With a null callback the list is still built but nothing receives it.
            if (callback!=null) {
                callback.onResult(success, items);
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // The theme choice is kept in darkTheme so later code, such as the snackbar colors in
        // onNewIntent, can match it without reading preferences again.
        if(PrefsStore.getThemeStatus(this)){
            setTheme(R.style.DarkTheme);
            darkTheme = true;
        }else{
            setTheme(R.style.LightTheme);
            darkTheme = false;
        }
        setContentView(R.layout.activity_pop_schedule);
        // An empty stored locale is replaced by en_GB before any view is set up.
        if(PrefsStore.getLocale(this).equals("")){
            PrefsStore.setLocale(this,"en_GB");
        }
        scheduleList = findViewById(R.id.pop_schedule_rcl);
        searchView = findViewById(R.id.searchView);
        testButton = findViewById(R.id.test_button);

        if(darkTheme){
            searchView.setBackgroundResource(R.drawable.round_shape);
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
        }else{
            searchView.setBackgroundResource(R.drawable.round_shape_light);
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            // Only the light theme recolors the inner search text view; both lookups fetch the
            // same view, once as a TextView for the hint and once as an EditText for typed text.
            TextView tv = searchView.findViewById(R.id.search_src_text);
            tv.setHintTextColor(Color.BLACK);
            EditText et = searchView.findViewById(R.id.search_src_text);
            et.setTextColor(Color.BLACK);
        }

        PrefsStore.getUserOfflinePreference(this);
        // The loader is shown before the task starts; the callback hides it whether or not the
        // read succeeded, so a failed read still closes it.
        getLoader().show();
       // The callback runs on the main thread only after onCreate returns, so the adapter created
       // further down is already set when notifyDataSetChanged is called, even though the task
       // starts first.
       new ScheduleLoadTask(this, new ResultCallback2() {
           @Override
           public void onResult(boolean success, Object result) {
               if (success) {
                   // On success the returned list replaces the current items; on failure the list
                   // keeps whatever it held before.
                   ArrayList<PopSchedule> arrayList = (ArrayList<PopSchedule>) result;
                   if (arrayList != null) {
                       items.clear();
                       items.addAll(arrayList);
                       adapter.notifyDataSetChanged();
                   }
               }
               getLoader().hide();
           }
       }).execute();

        adapter = new PopTagAdapter(this,items);
        scheduleList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        scheduleList.setAdapter(adapter);
        // The scroll listener is given this activity, whose items, adapter and scheduleId fields
        // are public.
        scheduleList.addOnScrollListener(new PopScheduleScrollListener(this));

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the collapsed search view expands it, not only a tap on the
                // icon.
                searchView.setIconified(false);
            }
        });

        settingsButton = (ImageView) findViewById(R.id.imageview_header_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(PopScheduleActivity.this, SettingsViewActivity.class);
                startActivityForResult(intent, 102);
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hands a fixed test tag back to the caller
                Intent intent = new Intent();
                intent.putExtra("url", "https://dev-test.example?tagID=TAG3933");
                intent.putExtra("popIdentifier", true);
                // Same result code 107 and popIdentifier flag as a scan in onNewIntent, but with a
                // url extra added.
                setResult(107, intent);
                finish();
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The full current query text is passed to the adapter's filter on every change,
                // then the adapter is set on the list again.
                adapter.getFilter().filter(newText);
                scheduleList.setAdapter(adapter);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // has already happened as the text changed.
                return false;
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An empty guard name is treated as not logged in: the scan is not used, the screen stays
        // open and only the message is shown.
        String guardName = PrefsStore.getGuardName(PopScheduleActivity.this);
        if(guardName.equals("")){
            String loginFirst = getResources().getString(R.string.swipe_confirmation);
            Log.e("sync ",loginFirst);
            CoordinatorLayout coordinatorLayout =  findViewById(R.id.coordinatorLayout);
            Snackbar snackbar = Snackbar.make(coordinatorLayout,loginFirst,Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            // Background and text colors are picked as a pair for each theme so the message stays
            // readable on the snackbar.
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
            intent.getDataString();
            Intent tagIntent = new Intent();
            tagIntent.putExtra("popIdentifier", true);
            // Ends the screen with code 107 and popIdentifier; unlike the test button, no url
            // extra is set.
            setResult(107 , tagIntent);
            finish();

        }
    }

    public final LoaderDialog getLoader() {
        if (loader == null) {
            // Built on the first call with the loader title and message strings, then the same
            // instance is returned on every later call.
            loader = new LoaderDialog(this, getResources().getString(R.string.loader), getResources().getString(R.string.loader_message));
        }
        return loader;
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller gets the default canceled result.
        finish();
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
