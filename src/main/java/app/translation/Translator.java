/*
 * Keeps one lazily created Translator whose in-memory map turns keys into display text. load reads
 * two Base64-encoded JSON arrays from TagDatabase, one for the given locale and one for the group
 * "common", decodes them, and merges the locale entries and then the group entries into the map
 * through parseEntries and the nested loader callbacks, so a group entry overwrites a locale entry
 * with the same name. translate then reads the map, falls back to an Android string resource of
 * the same name, and marks keys found in neither. load casts its Context to TranslationHost, so
 * that Context must implement it.
 */
package app.translation;

import android.content.Context;

import app.analytics.Analytics;
import app.media.AppHelper;

import database.TagDatabase;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Translator {
    /**
     * Created on the first getInstance call and reused after that, so every caller shares one
     * cache.
     */
    public static Translator instance = null;
    public HashMap<String,String> translations = new HashMap<>();
    /**
     * Name of the second set loaded after the locale; its entries win over locale entries with the
     * same name.
     */
    public String group = "common";//Translation group
    /**
     * Replaced by the Context of each load call, so results go to the most recent caller.
     */
    public TranslationHost callback = null;

    public static Translator getInstance(){
        if(instance == null){
            //create instance
            instance = new Translator();
        }
        return instance;
    }

    public String translate(String key, Context ctx){
        // An empty cache makes every key translate to "", even one with a matching string
        // resource, e.g. before any load has succeeded.
        if(translations.size() > 0){
            try {
              //if key not found look for key in string.xml file
              if(translations.get(key) == null || Objects.equals(translations.get(key), "")){
                  int resourceId = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
                  //no key found in string.xml file return it with default text
                  if (resourceId ==  0) {
                      key = "????"+ key+"##";
                  }else{
                      key = ctx.getResources().getString(resourceId);
                  }
              }else{
                  key = translations.get(key);
              }
            } catch (Exception defaultString) {
                Analytics.log("TranslationForKey defaultString" + defaultString);
                // Any failure while looking up yields "" rather than the raw key.
                key = "";
            }
        }else{
            key = "";
        }
        return key;
    }

    public void load(String loc, Context context, TranslationCallback onTranslationsReady) {
        callback = (TranslationHost)context;
        // showLoading runs before any database work, and it is not matched by a result call when
        // no locale entries exist.
        callback.showLoading();
        String localeEntries = "";
        String groupEntries = "";
        // A new TagDatabase is opened on each load.
        final TagDatabase translationDb = new TagDatabase(context);
        try {
            // Clearing first means a failure partway leaves only the entries merged before it, so
            // translate may return "" for keys that loaded earlier.
            translations.clear();// remove all old values from cache
            String encode = translationDb.getMultilingualString(loc);
            // An empty stored string skips decoding and leaves the entries empty.
            if(encode.length()>0){
                localeEntries = AppHelper.decodeBase64(encode);
            }

            encode = translationDb.getMultilingualString(group);
            if( encode.length() > 0){
                groupEntries = AppHelper.decodeBase64(encode);
            }

            // Without locale entries the group entries are never parsed and neither the host nor
            // onTranslationsReady hears back.
            if(localeEntries.length() > 0){
                this.parseEntries(localeEntries,new TranslationLoader(this,groupEntries,onTranslationsReady));
                // parseEntries and its callbacks run synchronously, so the map is already merged
                // here; the host is told even when the locale array was empty and
                // onTranslationsReady never ran.
                callback.onTranslationsReady(translations);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // parseEntries rethrows JSON errors unchecked, and this catch takes those too, so
            // malformed data reaches the host as onError.
            callback.onError(ex.getLocalizedMessage());
        }
    }

    /**
     * Parses an array of objects with "name" and "value" into a map and calls back once, after the
     * last element. An empty array never calls back; a JSON error is rethrown unchecked. A
     * repeated name keeps its last value.
     */
    public final void parseEntries(String entries,TranslationCallback onTranslationsReady) {
        try {
            HashMap<String, String> map = new HashMap<>();
            JSONArray jsonArr = new JSONArray(entries);
            if (jsonArr.length() > 0) {
                for (int i = 0; i < jsonArr.length(); i++) {
                    final JSONObject swipe = jsonArr.getJSONObject(i);
                    map.put(AppHelper.getStringOrEmpty(swipe,"name"),AppHelper.getStringOrEmpty(swipe,"value"));
                    if(i == (jsonArr.length()-1)){
                        onTranslationsReady.onLoaded(map);
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * First link of the chain: merges the locale map into the cache, then parses the group entries
     * through ChainedLoadCallback, or reports straight to the caller when there are none.
     */
    private class TranslationLoader implements TranslationCallback{
        private final Translator translator;
        /**
         * Decoded group JSON, held until the locale map has been merged so it can be parsed
         * second.
         */
        private String commonEntries ="";
        private final TranslationCallback callback;
        public TranslationLoader(Translator translator,String commonEntries, TranslationCallback callback) {
            this.translator = translator;
            this.commonEntries = commonEntries;
            this.callback = callback;
        }
        @Override
        public void onLoaded(HashMap<String, String> _translations) {
            // An empty locale map stops the chain without calling the caller's callback.
            if (_translations.size() > 0) {
                translator.translations.putAll(_translations);
                if(commonEntries.length() > 0){
                    translator.parseEntries(commonEntries,new ChainedLoadCallback(this));
                }else{
                    callback.onLoaded(translator.translations);
                }
            }
        }

        /**
         * Second link: merges group entries over the locale ones and passes the whole cache to the
         * caller; an empty group array never reaches it, so the caller is then not called back.
         */
        private class ChainedLoadCallback implements TranslationCallback{
            private final TranslationLoader loader;
            public ChainedLoadCallback(TranslationLoader loader) {
                this.loader = loader;
            }
            @Override
            public void onLoaded(HashMap<String,String> _translations) {
                loader.translator.translations.putAll(_translations);
                // Hands over the live cache, not a copy, so a later load's clear also empties the
                // map the caller holds.
                loader.callback.onLoaded(loader.translator.translations);
            }
        }
    }
}
