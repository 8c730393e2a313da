/*
 * Holds one translated text, identified by scope and locale, and writes lists of them to the
 * multilingual_strings table. saveMultilingualStrings inserts a batch in one transaction.
 * refreshStringStatuses looks up each item's scope and passes the item to
 * TagDatabase.saveMultilingualString with a flag from that lookup. Both open a TagDatabase from
 * the given Context and report through ResultCallback.
 */
package app.survey.model2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.audit.ui.ResultCallback;
import app.config.AppConfig;

import database.TagDatabase;

import java.util.ArrayList;

public class MultilingualString{

    /**
     * saveMultilingualStrings does not write local_id. Only scope, locale and content become
     * columns.
     */
    public int local_id;
    public String scope,locale,content;
    public MultilingualString(){
    }

    public MultilingualString(int local_id, String scope, String locale, String content) {
        this.local_id = local_id;
        this.scope = scope;
        this.locale = locale;
        this.content = content;
    }

    public MultilingualString(String scope, String locale, String content) {
        this.scope = scope;
        this.locale = locale;
        this.content = content;
    }

    public boolean saveMultilingualStrings(ArrayList<MultilingualString> multilingualStrings, Context mContext, ResultCallback updateStatus) {

        TagDatabase dbHelper = new TagDatabase(mContext);
        if (multilingualStrings.size() > 0) {
            if (AppConfig.offlineMode)
                multilingualStrings.size();
            // All-or-nothing batch: it commits only when every insert returned a positive row id.
            // A non-empty list returns false; it reports complete only when the batch committed.
            boolean committed = false;
            // The loop's inserts join this transaction, and endTransaction below rolls all of them
            // back unless setTransactionSuccessful ran.
            dbHelper.database.beginTransaction();
            try {
                long countMultilingualStrings = 0;
                for (int i = 0; i < multilingualStrings.size(); i++) {
                    try {
                        MultilingualString multilingualString = multilingualStrings.get(i);

                        ContentValues values = new ContentValues();

                        values.put("scope", multilingualString.scope);
                        values.put("locale", multilingualString.locale);
                        values.put("content", multilingualString.content);

                        long multilingualStringCount = dbHelper.database.insert("multilingual_strings", null, values);

                        if (multilingualStringCount > 0) {
                            countMultilingualStrings = countMultilingualStrings + 1;
                        }

                    } catch (Exception e) {
                        e.getLocalizedMessage();
                        // Breaking out on an exception leaves the count short of the list size,
                        // which blocks the commit.
                        break;
                    }
                }
                // Example: with four strings and one failed insert, the count is 3, so nothing
                // commits. The callback gets (false, "incomplete"), and the method still returns
                // false.
                if ((countMultilingualStrings == multilingualStrings.size()) & (multilingualStrings.size() > 0)) {
                    dbHelper.database.setTransactionSuccessful();
                    committed = true;
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                dbHelper.database.endTransaction();
            }
            updateStatus.onResult(committed, committed ? "complete" : "incomplete");
            return false;
        } else {
            updateStatus.onResult(false, "incomplete");
            return true;
        }
    }

    public boolean refreshStringStatuses(ArrayList<MultilingualString> multilingualStrings, Context mContext, ResultCallback updateStatus) {

        TagDatabase dbHelper = new TagDatabase(mContext);
        if (multilingualStrings.size() > 0){
            if (AppConfig.offlineMode)
                multilingualStrings.size();
            for (int i = 0; i < multilingualStrings.size(); i++) {
                String SCOPE_SELECT_QUERY = "SELECT * FROM multilingual_strings  WHERE scope=? ";
                Cursor queryMultilingualStringsCursor = dbHelper.database.rawQuery(SCOPE_SELECT_QUERY, new String[]{multilingualStrings.get(i).scope}, null);
                // True when the count is 0, that is, when no row has this scope yet.
                boolean existScope = queryMultilingualStringsCursor.getCount() <= 0;
                // Closed before the save call, so each iteration releases its own cursor.
                queryMultilingualStringsCursor.close();

                // The first argument is true only when the lookup found no row with this scope.
                if (existScope) {
                    dbHelper.saveMultilingualString(true, multilingualStrings.get(i), false);
                } else {
                    dbHelper.saveMultilingualString(false, multilingualStrings.get(i), false);
                }
            }
            // Reports complete without checking any save result. An exception from the query is
            // not caught, so it leaves the method before this call.
            updateStatus.onResult(true, "complete");
            return false;
        }else{
            updateStatus.onResult(false, "incomplete");
            return true;
        }
    }
}
