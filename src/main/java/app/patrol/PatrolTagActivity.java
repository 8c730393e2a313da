/*
 * Turns a scanned tag URL into the next patrol step. It rebuilds the URL with AppHelper, reads the
 * tag's schedule row, property, question title and notes through TagDatabase, and then branches on
 * that row's tagType. A "starttag" scan either shows the running patrol's progress dialog or
 * begins a new patrol with a fresh id. A "stoptag" scan ends the patrol whose start tag is swiped,
 * and any other tag records a swipe for that patrol. Dialogs are started for result with request
 * code 3 on the caller screen, and the paths that only continue end that screen through
 * finishWithUrl with result 107.
 */
package app.patrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.api.PrefsStore;
import app.audit.ui.ResultCallback;
import database.TagDatabase;
import app.media.AppHelper;
import app.survey.model2.PatrolSwipe;
import app.survey.model2.PopSchedule;

import io.mytag.mytagio.others.EndMissedPatrolDialog;
import io.mytag.mytagio.others.EndPatrolDialog;
import io.mytag.mytagio.others.PatrolProgressDialog;
import io.mytag.mytagio.others.StartPatrolDialog;
import io.mytag.mytagio.surveyModels.AssociatedTags;

import java.util.ArrayList;
import java.util.List;

public class PatrolTagActivity extends Activity    {
    /**
     * Stays "N/A" unless the scanned tag has an associated question set, in which case
     * handleTagScan overwrites it with that set's title before it goes into the dialog extras.
     */
    public String questionTitle = "N/A";
    /**
     * The screen that passed the scan in. This helper is created with new and never started, so
     * its results are set on that screen.
     */
    public Activity callerActivity;

    /**
     * Each lookup reads element 0 of its list (aa is 0). A tag with no rows in any queried table
     * therefore throws IndexOutOfBoundsException rather than being skipped.
     */
    public void handleTagScan(Context context, Activity activity, String url){
        callerActivity = activity;

        String[] tag_data = url.split("\\?");
        // For "x?id=5", tag_data is {"x", "id=5"}, so only the part before "?" is rebuilt and the
        // query is appended back. A URL without "?" has no tag_data[1] and throws.
        String httpsUrl = AppHelper.buildHttpsUrl(tag_data[0]) + "?" + tag_data[1];

        TagDatabase tagdatabase = new TagDatabase(context);
        int aa = 0;

        String scannedId = AppHelper.extractTagId(httpsUrl);

        // tagid, the schedule id for the scanned tag, keys every later lookup; stagid is only
        // forwarded into dialog extras and the swipe record.
        List<String> get_nfc_tagid = tagdatabase.getScheduleTagIds(scannedId);
        String tagid = get_nfc_tagid.get(aa);

        get_nfc_tagid = tagdatabase.getSecureTagIds(scannedId);
        String stagid =  get_nfc_tagid.get(aa);

        tagdatabase = new TagDatabase(context);
        List<PopSchedule> list_pop_by_propertyId = tagdatabase.getPopSchedulesForTag(tagid);
        // propertyID from the first schedule row selects all schedule rows of the same property
        // below, and their count is the base of each missed-point figure.
        String propertyID =list_pop_by_propertyId.get(aa).propertyId;


        TagDatabase tgdb = new TagDatabase(context);
        List<PopSchedule>resultlist = new ArrayList<>();
        // If the query fails, the scan is not handled, so no count is derived from an incomplete
        // list.
        try {
            resultlist.addAll(tgdb.queryPopSchedules("SELECT * FROM pop_full_schedule WHERE propertyId=? ",
                    new String[]{String.valueOf(propertyID)}, false));
        } catch (Exception e) {
            e.getMessage();
            return;
        }

        String patrolid = list_pop_by_propertyId.get(aa).propertyId;
        int size = resultlist.size();

        TagDatabase tdb = new TagDatabase(context);
        if (tdb.hasAssociatedTag(tagid))
        {
            AssociatedTags associatedTags = tdb.getAssociatedTag(tagid);
            questionTitle = tdb
                    .getSurveyQuestion(associatedTags.getQsId(), associatedTags.getOfficeId()).questionSetTitle;
        }

        // note, from the scanned tag's first note row, is what the swipe record in the last branch
        // carries; the dialogs get their tagNote extras from the note lists directly.
        List<String> arry = tdb.getTagNotes(tagid);
        String note = arry.get(aa);

        String propertyId = propertyID;
        String pointsLeftInSchedule = String.valueOf(resultlist.size());


        // Exact, case-sensitive matches on "starttag" and "stoptag"; any other tagType is handled
        // as an ordinary patrol point in the last branch.
        if (list_pop_by_propertyId.get(aa).tagType.equals("starttag")) {

            List<String> swipe_isswipe = tagdatabase.getSwipeStates(tagid);
            // A first swipe state of "true" on the start tag shows the progress dialog for the
            // patrol already running. Any other value, or no rows at all, starts a new patrol in
            // the branches below.
            if (swipe_isswipe.size()>0) {
                if (swipe_isswipe.get(aa).equals("true")) {

                    List<String>isswipe = tagdatabase.getPatrolIds(tagid);
                    String strrandomid = isswipe.get(aa);


                    TagDatabase tagdb = new TagDatabase(context);
                    List<String>atgis = tagdb.getPatrolSwipeTagIds(isswipe.get(aa), "true");
                    // Example: 10 schedule rows for the property and 4 tag ids swiped "true" under
                    // this patrol id give missedpoints 6.
                    int missedpoints=resultlist.size()-atgis.size();

                    Intent intent= new Intent(context, PatrolProgressDialog.class);
                    intent.putExtra("url",url);
                    intent.putExtra("tagid",tagid);
                    intent.putExtra("stagid",stagid);
                    intent.putExtra("patrolid",isswipe.get(aa));
                    intent.putExtra("missedpoints",missedpoints);
                    intent.putExtra("propertyId",list_pop_by_propertyId.get(aa).propertyId);
                    intent.putExtra("questionTitle",questionTitle);
                    intent.putExtra("tagNote",arry.get(aa));

                    activity.startActivityForResult(intent,3);

                }
                else {
                    //start patrol and schedule swipe
                    TagDatabase tagDatabase = new TagDatabase(context);
                    // Starting a patrol first clears the property's stored swipes. It then stores
                    // a new 12-character id both in PrefsStore and on the start tag's schedule
                    // row; stop and point scans read the start tag's patrol id back through
                    // getPatrolIds.
                    tagDatabase.clearPatrolSwipes(propertyId);

                    String randomId = AppHelper.randomAlphanumeric(12, AppHelper.getEpochSecondsText());
                    PrefsStore.setPatrolId(context, randomId);
                    tagdatabase.updateSchedulePatrolId(tagid, randomId);
                    // Schedule status is written as upper-case "TRUE" here and reset to "FALSE" on
                    // stop. The swipe-state checks instead compare the lower-case "true" values
                    // returned by getSwipeStates.
                    tagdatabase.updateScheduleStatus(tagid, "TRUE");

                    Intent intent= new Intent(context, StartPatrolDialog.class);
                    intent.putExtra("url",url);
                    intent.putExtra("tagid",tagid);
                    intent.putExtra("stagid",stagid);
                    activity.startActivityForResult(intent,3);


                }
            }
            else {
                //start patrol and schedule swipe
                TagDatabase tagDatabase = new TagDatabase(context);
                // Same start sequence as above, taken when the start tag has no swipe-state rows.
                tagDatabase.clearPatrolSwipes(propertyId);

                String randomId = AppHelper.randomAlphanumeric(12, AppHelper.getEpochSecondsText());
                PrefsStore.setPatrolId(context, randomId);
                tagdatabase.updateSchedulePatrolId(tagid, randomId);
                tagdatabase.updateScheduleStatus(tagid, "TRUE");

                Intent intent= new Intent(context, StartPatrolDialog.class);
                intent.putExtra("url",url);
                intent.putExtra("tagid",tagid);
                intent.putExtra("stagid",stagid);
                activity.startActivityForResult(intent,3);

            }

        }

        else if (list_pop_by_propertyId.get(aa).tagType.equals("stoptag")) {

            // Get patrol id for start point
            TagDatabase tgrdb = new TagDatabase(context);
            // A stop scan is judged by the property's first start tag, not by the stop tag itself.
            // The patrol ends only when that start tag's swipe state is "true"; otherwise the scan
            // just continues.
            List<String> startpoint_ids = tgrdb.getStartTagIds(list_pop_by_propertyId.get(aa).propertyId);
            tdb  = new TagDatabase(context);


            List<String> atgstp = tdb.getSwipeStates(startpoint_ids.get(aa));
            if (atgstp.size()>0) {
                if (atgstp.get(aa).equals("true")) {

                    //get is swipe for start tag
                    String isswipe = atgstp.get(aa);
                    //update tag id to stop point and complete task for patrol
                    List<String>gtg = tdb.getPatrolIds(startpoint_ids.get(aa));
                    String pid = gtg.get(aa);
                    // Stores the running patrol id on the stop tag's schedule row before the
                    // swiped tag ids for that patrol are read.
                    tgrdb.updateSchedulePatrolId(tagid, gtg.get(aa));



                    //end patrol and clear patrol SWIPe from schedule table when patrol is ended.
                    TagDatabase pgdb = new TagDatabase(context);

                    List<String>tagids = pgdb.getPatrolSwipeTagIds(gtg.get(aa),"true");


                    TagDatabase notesdb = new TagDatabase(context);
                    if (notesdb.hasAssociatedTag(tagid)) {
                        AssociatedTags associatedTags = notesdb.getAssociatedTag(tagid);
                        questionTitle = notesdb
                                .getSurveyQuestion(associatedTags.getQsId(), associatedTags.getOfficeId()).questionSetTitle;
                    }

                    List<String> stopNotes = notesdb.getTagNotes(tagid);
                    String stopNote = stopNotes.get(aa);


                    int swipedCount = tagids.size();
                    pointsLeftInSchedule = String.valueOf(tagids.size());
                    // The count also subtracts 1. Example: 10 schedule rows and 6 swiped tag ids
                    // give 10 - 6 - 1 = 3 missed points, while 0 or less chooses EndPatrolDialog.
                    int missedpoints=resultlist.size()-tagids.size() - 1;
                    pointsLeftInSchedule = String.valueOf(missedpoints);

                    //reset status of start tag
                    pgdb.updateScheduleStatus(startpoint_ids.get(aa), "FALSE");
                    //complete task and clear patrol tags table when patrol is cleanly ended.
                    pgdb.updatePatrolSwipeState(startpoint_ids.get(aa), "false");
                    // The start tag's status and swipe state are reset just above, before either
                    // dialog opens. A positive count picks the dialog that also receives
                    // missedpoints.
                    if (missedpoints>0) {
                        Intent intent= new Intent(context, EndMissedPatrolDialog.class);
                        intent.putExtra("url",url);
                        intent.putExtra("tagid",tagid);
                        intent.putExtra("stagid",stagid);
                        intent.putExtra("startTag",startpoint_ids.get(aa));
                        intent.putExtra("patrolid",gtg.get(aa));
                        intent.putExtra("missedpoints",missedpoints);
                        intent.putExtra("propertyId",list_pop_by_propertyId.get(aa).propertyId);
                        intent.putExtra("questionTitle",questionTitle);
                        intent.putExtra("tagNote",stopNotes.get(aa));
                        activity.startActivityForResult(intent,3);
                    }
                    else {
                        // Clean end, with the same extras as the missed-point dialog except
                        // missedpoints.
                        Intent intent= new Intent(context, EndPatrolDialog.class);
                        intent.putExtra("url",url);
                        intent.putExtra("patrolid",gtg.get(aa));
                        intent.putExtra("startTag",startpoint_ids.get(aa));
                        intent.putExtra("propertyId",list_pop_by_propertyId.get(aa).propertyId);
                        intent.putExtra("stagid",stagid);
                        intent.putExtra("tagid",tagid);
                        intent.putExtra("questionTitle",questionTitle);
                        intent.putExtra("tagNote",stopNotes.get(aa));


                        activity.startActivityForResult(intent,3);
                    }

                }
                else {
                    //continue patrol
                    finishWithUrl(url);
                }

            }
            else {
                //continue patrol
                finishWithUrl(url);
            }

        }

        else {
            //swiping new random point
            // Get patrol id for start point
            TagDatabase tgrdb = new TagDatabase(context);
            // As with a stop scan, a point swipe counts only while the property's first start tag
            // has swipe state "true". In that case the point takes that patrol id and a
            // PatrolSwipe is built and synced.
            List<String> startpoint_ids = tgrdb.getStartTagIds(list_pop_by_propertyId.get(aa).propertyId);
            tdb  = new TagDatabase(context);


            List<String> atgstp = tdb.getSwipeStates(startpoint_ids.get(aa));
            if (atgstp.size()>0) {
                if (atgstp.get(aa).equals("true")) {

                    //update tag with the patrol id of the start point
                    List<String>gtg = tdb.getPatrolIds(startpoint_ids.get(aa));
                    String pid = gtg.get(aa);
                    // patrolid is replaced by the start tag's patrol id, so the swipe record
                    // carries the running patrol rather than the property id it was first set to.
                    patrolid = gtg.get(aa);
                    tgrdb.updateSchedulePatrolId(tagid, gtg.get(aa));


                    TagDatabase pgdb = new TagDatabase(context);
                    List<String>tagids = pgdb.getTagTypes(tagid);
                    String tagType = tagids.get(aa);


                    TagDatabase notesdb = new TagDatabase(context);

                    List<String> swipeNotes = notesdb.getTagNotes(tagid);
                    String swipeNote = swipeNotes.get(aa);




                    ArrayList<PatrolSwipe> patrolSwipeList = new ArrayList<>();
                    // The record carries the string "true" as its swipe state, the scanned tag's
                    // first note, and the current epoch seconds as its time.
                    patrolSwipeList.add(new PatrolSwipe(tagid,stagid,patrolid,"true", tagType,note,propertyId, AppHelper.getEpochSecondsText()));

                    PatrolSwipe ps = new PatrolSwipe();

                    // finishWithUrl runs in the callback whatever success reports, so the caller
                    // screen is ended only when syncPatrolSwipes calls back.
                    ps.syncPatrolSwipes(patrolSwipeList, context,new ResultCallback() {

                        @Override
                        public void onResult(boolean success, Object result) {

                            {
                                //continue patrol
                                finishWithUrl(url);
                            }
                        }
                    });


                }

                else {
                    //continue patrol
                    finishWithUrl(url);
                }

            }

            else {
                //continue patrol
                finishWithUrl(url);
            }




        }



    }

    /**
     * Callers recognise this result by code 107. isSwipe is sent as the string "true", not a
     * boolean. The result is set on, and ends, the screen that passed the scan in.
     */
    public final void finishWithUrl(String url) {
        // callerActivity is null until handleTagScan sets it, so calling this first throws
        // NullPointerException.
        Intent data = new Intent();
        data.putExtra("url", url);
        data.putExtra("popIdentifier", true);
        data.putExtra("isSwipe", "true");
        callerActivity.setResult(107, data);
        callerActivity.finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        // Passes a 107 result with non-null data on as this object's own result and finishes;
        // other codes, or a null data Intent, are ignored.
        if(resultCode == 107){
            if(data != null){
                setResult(resultCode, data);
                finish();
            }
        }

    }
}
