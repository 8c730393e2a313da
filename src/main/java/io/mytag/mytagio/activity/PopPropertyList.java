/*
 * Lists each distinct property name from the local pop_full_schedule table, in name order, in a
 * searchable list backed by PropertyListAdapter2. onCreate applies the stored theme, styles the
 * search view and the label, and wires the logo and settings buttons to open their screens with
 * request code 102. A child result with code 107 and data, or any new intent delivered to this
 * activity, ends the screen with result 107, so that code travels back to whoever started it.
 * Outside en_GB the popproperty translations are loaded and then applied by applyTexts.
 */
package io.mytag.mytagio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PrefsStore;
import app.audit.ui.PropertyListAdapter2;
import app.config.AppConfig;
import database.TagDatabase;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopPropertyList
extends AppCompatActivity
implements TranslationHost {

  public boolean darkTheme = false;
  public Handler handler = new Handler();
  public RecyclerView recyclerView;
  public ImageView settingsButton;
  public PropertyListAdapter2 adapter;
  public SearchView searchView;
  public ImageView logoButton;
  /**
   * Shares the test_button view id that applyTexts writes the translated label into.
   */
  public TextView selectPropertyText;

  public PopPropertyList() {
    new ArrayList<>();
    new ArrayList<>();
  }

  /**
   * Sets the label and the search hint from the translated "text_select_property" and
   * "search_hint" keys; runs from the popproperty translation callback.
   */
  public final void applyTexts() {
    Translator translator = Translator.getInstance();
    TextView textView = (TextView)this.findViewById(R.id.test_button);
    translator.translate("text_select_property", this.getApplicationContext());
    if (AppConfig.offlineMode) {
      // empty if block
    }
    textView.setText(translator.translate("text_select_property", this.getApplicationContext()));
    this.searchView = (SearchView)this.findViewById(R.id.searchView);
    translator.translate("search_hint", this.getApplicationContext());
    this.searchView.setQueryHint(translator.translate("search_hint", this.getApplicationContext()));
  }

  /**
   * Any request code is accepted: only result code 107 with non-null data is forwarded unchanged
   * to this screen's caller, closing it; a result of 0 (RESULT_CANCELED), for example, leaves the
   * list open.
   */
  @Override
  public void onActivityResult(int n, int n2, Intent intent) {
    super.onActivityResult(n, n2, intent);
    if (n2 == 107 && intent != null) {
      this.setResult(n2, intent);
      this.finish();
    }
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
          PopPropertyList.this.finish();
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
    this.setContentView(R.layout.activity_pop_property_list);
    // An empty stored locale becomes en_GB, so the check below skips loading translations.
    if (PrefsStore.getLocale(this).equals("")) {
      PrefsStore.setLocale(this, "en_GB");
    }
    this.recyclerView = (RecyclerView)this.findViewById(R.id.pop_schedule_rcl);
    this.searchView = (SearchView)this.findViewById(R.id.searchView);
    this.selectPropertyText = (TextView)this.findViewById(R.id.test_button);
    if (AppConfig.offlineMode) {
      // empty if block
    }
    Typeface.createFromAsset(this.getAssets(), "font/Montserrat-Medium.ttf");
    // The label uses a semi-bold font loaded from the app's assets.
    Typeface typeface = Typeface.createFromAsset(this.getAssets(), "font/Montserrat-SemiBold.ttf");
    this.selectPropertyText.setTypeface(typeface);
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
    this.logoButton = (ImageView)this.findViewById(R.id.mytaglogo);
    this.logoButton.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        Intent intent = new Intent(PopPropertyList.this, HomeDashboardView.class);
        PopPropertyList.this.startActivityForResult(intent, 102);
      }
    });
    // The database is queried directly: DISTINCT keeps one row per propertyName, sorted by name.
    TagDatabase tagDatabase = new TagDatabase(this);
    ArrayList<String> propertyNames = new ArrayList<String>();
    try {
      String query = new StringBuilder().append("SELECT DISTINCT propertyName FROM ").append("pop_full_schedule")
          .append(" ORDER BY propertyName,timeStamp").toString();
      Cursor cursor = tagDatabase.database.rawQuery(query, null);
      try {
        while (cursor.moveToNext()) {
          propertyNames.add(cursor.getString(0));
        }
      } finally {
        cursor.close();
      }
    }
    catch (Exception exception) {
      StringBuilder stringBuilder = new StringBuilder().append("Erro in geting friends ");
      stringBuilder.append(exception.toString());
      Log.e("ContentValues", stringBuilder.toString());
    }
    this.adapter = new PropertyListAdapter2(this, propertyNames);
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
    this.recyclerView.setAdapter(this.adapter);
    // In en_GB nothing is loaded and the resource strings set above stay.
    if (PrefsStore.getLocale(this).equals("en_GB")) {
      if (AppConfig.offlineMode) {
        // empty if block
      }
    } else {
      Translator.getInstance().load("popproperty", this, new TranslationCallback(){

        @Override
        public void onLoaded(HashMap<String, String> hashMap) {
          if (AppConfig.offlineMode) {
            // empty if block
          }
          PopPropertyList.this.applyTexts();
        }
      });
    }
    // A click anywhere on the collapsed view opens it for typing.
    this.searchView.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        PopPropertyList.this.searchView.setIconified(false);
      }
    });
    this.settingsButton = (ImageView)this.findViewById(R.id.imageview_header_settings);
    this.settingsButton.setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View view) {
        Intent intent = new Intent(PopPropertyList.this, SettingsViewActivity.class);
        PopPropertyList.this.startActivityForResult(intent, 102);
      }
    });
    this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

      @Override
      public boolean onQueryTextChange(String string) {
        // Each change to the query, including clearing it, runs through the adapter's Filter and
        // then reattaches the same adapter.
        Filter propertyFilter = PopPropertyList.this.adapter.getFilter();
        propertyFilter.filter(string);
        PopPropertyList.this.recyclerView.setAdapter(PopPropertyList.this.adapter);
        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String string) {
        // Returning false leaves submit handling to SearchView's default action.
        return false;
      }
    });
  }

  /**
   * TranslationHost callbacks here take no action.
   */
  @Override
  public void onError(String string) {
    if (AppConfig.offlineMode) {
      // empty if block
    }
  }

  /**
   * Whatever intent arrives is replaced by a new one carrying popIdentifier=true, returned with
   * result 107, the same code onActivityResult relays, before the screen finishes.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    intent.getDataString();
    intent = new Intent();
    intent.putExtra("popIdentifier", true);
    this.setResult(107, intent);
    this.finish();
  }

  @Override
  public void onPause() {
    super.onPause();
    this.handler.removeCallbacks((Runnable)null);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onTranslationsReady(HashMap<String, String> hashMap) {
    if (AppConfig.offlineMode) {
      // empty if block
    }
  }

  @Override
  public void showLoading() {
    if (AppConfig.offlineMode) {
      // empty if block
    }
  }

}
