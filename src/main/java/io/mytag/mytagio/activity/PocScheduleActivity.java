/*
 * Shows the POC schedule items stored in the local TagDatabase as a searchable list. onCreate
 * applies the stored theme, styles the search view for it, wires the settings and logo buttons,
 * then loads page "0" into scheduleItems for an AuditAdapter3. A PocScheduleScrollListener given
 * this activity is attached only for large schedules. Typing filters through the adapter, and
 * outside en_GB the poc translations are loaded and then applied to the search hint.
 */
package io.mytag.mytagio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.callback.PocScheduleScrollListener;
import app.api.PrefsStore;
import app.audit.ui.AuditAdapter3;
import app.config.AppConfig;
import database.TagDatabase;
import app.survey.model2.AssetRenewal;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PocScheduleActivity
extends AppCompatActivity
implements TranslationHost {

  public boolean darkTheme = false;
  public boolean filterActive = false;
  /**
   * Starts at "0", the same page onCreate loads first.
   */
  public String currentPage = "0";
  /**
   * The list object built in the constructor is the one handed to AuditAdapter3; onCreate fills it
   * with clear and addAll rather than reassigning it.
   */
  public ArrayList<AssetRenewal> scheduleItems;
  public RecyclerView recyclerView;
  public ImageView settingsButton;
  public ImageView logoButton;
  public AuditAdapter3 adapter;
  public SearchView searchView;

  public PocScheduleActivity() {
    new ArrayList<>();
    new ArrayList<>();
    new ArrayList<>();
    new ArrayList<>();
    new ArrayList<>();
    this.scheduleItems = new ArrayList<>();
  }

  /**
   * Looks the search view up again and sets its hint to the translated "search_hint", replacing
   * the resource hint onCreate set; runs from the poc translation callback.
   */
  public final void applySearchHint() {
    Translator translator = Translator.getInstance();
    this.searchView = (SearchView)this.findViewById(R.id.searchView);
    translator.translate("search_hint", this.getApplicationContext());
    if (AppConfig.offlineMode) {
      // empty if block
    }
    this.searchView.setQueryHint(translator.translate("search_hint", this.getApplicationContext()));
  }

  @Override
  public void onBackPressed() {
    // Outside en_GB the screen closes only from the home translation callback; in en_GB it closes
    // at once.
    if (!PrefsStore.getLocale(this).equals("en_GB")) {
      Translator.getInstance().load("home", this, new TranslationCallback(){

        @Override
        public void onLoaded(HashMap<String, String> hashMap) {
          if (AppConfig.offlineMode) {
            // empty if block
          }
          PocScheduleActivity.this.finish();
        }
      });
      return;
    }
    this.finish();
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.getSupportActionBar().hide();
    if (PrefsStore.getThemeStatus(this)) {
      this.setTheme(R.style.DarkTheme);
      this.darkTheme = true;
    } else {
      this.setTheme(R.style.LightTheme);
      this.darkTheme = false;
    }
    this.setContentView(R.layout.activity_poc_schedule);
    // An empty stored locale becomes en_GB, so the locale check at the end of onCreate skips
    // loading translations.
    if (PrefsStore.getLocale(this).equals("")) {
      PrefsStore.setLocale(this, "en_GB");
    }
    this.recyclerView = (RecyclerView)this.findViewById(R.id.poc_schedule_rcl);
    this.searchView = (SearchView)this.findViewById(R.id.searchView);
    // Dark theme keeps the view's own text colours; light theme also sets fixed hint and query
    // text colours on the inner search text field.
    if (this.darkTheme) {
      this.searchView.setBackgroundResource(R.drawable.round_shape);
      this.searchView.setQueryHint(this.getResources().getString(R.string.search_hint));
    } else {
      this.searchView.setBackgroundResource(R.drawable.round_shape_light);
      this.searchView.setQueryHint(this.getResources().getString(R.string.search_hint));
      ((TextView)this.searchView.findViewById(R.id.search_src_text)).setHintTextColor(-16777216);
      ((EditText)this.searchView.findViewById(R.id.search_src_text)).setTextColor(-16777216);
    }
    this.settingsButton = (ImageView)this.findViewById(R.id.imageview_header_settings);
    this.logoButton = (ImageView)this.findViewById(R.id.mytaglogo);
    // Both header buttons start their screen for a result with request code 102.
    this.settingsButton.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        Intent intent = new Intent(PocScheduleActivity.this, SettingsViewActivity.class);
        PocScheduleActivity.this.startActivityForResult(intent, 102);
      }
    });
    this.logoButton.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        Intent intent = new Intent(PocScheduleActivity.this, HomeDashboardView.class);
        PocScheduleActivity.this.startActivityForResult(intent, 102);
      }
    });
    TagDatabase tagDatabase = new TagDatabase(this);
    // Only page "0" is read here; the rows come back as AssetRenewal items.
    ArrayList<AssetRenewal> list = (ArrayList<AssetRenewal>)tagDatabase.getPocSchedulePage("0");
    this.scheduleItems.clear();
    this.scheduleItems.addAll(list);
    this.adapter = new AuditAdapter3(this, this.scheduleItems);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
    this.recyclerView.setAdapter(this.adapter);
    // The scroll listener, given this activity, is attached only when the full schedule holds more
    // than 121 rows; with 121 or fewer no listener is added.
    if (tagDatabase.getPocSchedule().size() > 121) {
      this.recyclerView.addOnScrollListener(new PocScheduleScrollListener(this));
    }
    this.searchView.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        // A click anywhere on the collapsed view opens it for typing.
        PocScheduleActivity.this.searchView.setIconified(false);
      }
    });
    this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

      @Override
      public boolean onQueryTextChange(String string) {
        // Each change to the query, including clearing it, runs through the adapter's Filter and
        // then reattaches the same adapter.
        Filter auditFilter = PocScheduleActivity.this.adapter.getFilter();
        auditFilter.filter(string);
        PocScheduleActivity.this.recyclerView.setAdapter(PocScheduleActivity.this.adapter);
        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String string) {
        // Returning false leaves submit handling to SearchView's default action.
        return false;
      }
    });
    // Outside en_GB the poc translations are loaded and the hint is replaced once they arrive.
    if (!PrefsStore.getLocale(this).equals("en_GB")) {
      Translator.getInstance().load("poc", this, new TranslationCallback(){

        @Override
        public void onLoaded(HashMap<String, String> hashMap) {
          if (AppConfig.offlineMode) {
            // empty if block
          }
          PocScheduleActivity.this.applySearchHint();
        }
      });
    }
  }

  /**
   * TranslationHost callbacks; this screen does nothing in them.
   */
  @Override
  public void onError(String string) {
  }

  @Override
  public void onTranslationsReady(HashMap<String, String> hashMap) {
  }

  @Override
  public void showLoading() {
  }

}
