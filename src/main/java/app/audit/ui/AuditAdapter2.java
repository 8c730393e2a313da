/*
 * Shows audit items in a RecyclerView, one row per item, where a button opens SurveyAuditActivity
 * to continue or start an audit and an icon opens IncidentReportActivity for that tag. The full
 * list lives in items and the rows shown come from displayItems. The constructor points both
 * fields at the same list, and AuditFilter later swaps displayItems for a filtered list and
 * refreshes. Row text comes from string resources when the locale is en_GB; otherwise Translator
 * callbacks set it after the "audit" translations load. For scheduled items, bindData also
 * compares the next run time with the current time to fill a countdown label and pick its
 * background.
 */
package app.audit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PrefsStore;
import database.TagDatabase;
import app.media.AppHelper;
import app.media.MediaUtils;
import app.survey.model2.AuditItem;
import app.translation.Translator;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;

import io.mytag.mytagio.activity.IncidentReportActivity;
import io.mytag.mytagio.activity.SurveyAuditActivity;
import io.mytag.mytagio.dev.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.analytics.Analytics;

/**
 * Filterable is met by getFilter. The TranslationHost methods showLoading, onTranslationsReady and
 * onError have empty bodies here.
 */
public class AuditAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, TranslationHost {

    /**
     * getItemViewType returns this for every non-null entry, and onCreateViewHolder then inflates
     * a full audit row.
     */
    public static final int TYPE_ITEM = 0;

    /**
     * bindData writes startDate and endDate for each row it binds, so after a scroll they hold the
     * values of whichever row was bound last.
     */
    public Date startDate;
    public Date endDate;
    public Context context;
    /**
     * The unfiltered list that AuditFilter searches. The constructor stores the caller's list here
     * without copying it.
     */
    public ArrayList<AuditItem> items = new ArrayList<>();
    /**
     * The list the adapter counts and binds from. AuditFilter replaces it with its results, so it
     * can be the same object as items or a separate filtered list.
     */
    public ArrayList<AuditItem> displayItems = new ArrayList<>();
    /**
     * Stays unset until AuditFilter.publishResults finds the activity's R.id.linear view to anchor
     * its "not found" snackbar.
     */
    public ConstraintLayout layout;
    /**
     * Used for null entries in displayItems, which onCreateViewHolder shows as the item_loading
     * spinner row.
     */
    private static final int TYPE_LOADING = 1;
    /**
     * daysText keeps the countdown text last built by bindData. WarningText has no initial value
     * and stays null until bindData sets it; a translated value only arrives when the Translator
     * callback runs.
     */
    public String daysText = "", WarningText;

    /**
     * Holds the views of one audit row, looked up once in the constructor; bindData fills them for
     * one position.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label_tagnote, label_tagid, label_Auditaddress, label_nexdate, label_days, staticMytagId, schedule;
        public ImageView liveEventView;
        public Button buttonStart;
        public LinearLayout linearLayout1, linearLayout2;
        public TextView noteText, checknextRunDate;

        public ItemViewHolder(View itemView) {
            super(itemView);
            label_tagnote = itemView.findViewById(R.id.label_tagnote);
            label_tagid = itemView.findViewById(R.id.label_poc_tag_id);

            label_Auditaddress = itemView.findViewById(R.id.label_audit_address);

            label_nexdate = itemView.findViewById(R.id.label_next_run_date);

            label_days = itemView.findViewById(R.id.label_days_remaining);

            liveEventView = itemView.findViewById(R.id.live_event);

            noteText = itemView.findViewById(R.id.note);
            checknextRunDate = itemView.findViewById(R.id.checked);

            buttonStart = itemView.findViewById(R.id.button_start);

            staticMytagId = itemView.findViewById(R.id.mytagid);
            schedule = itemView.findViewById(R.id.schedule);

            linearLayout1 = itemView.findViewById(R.id.linearlayout1);
            linearLayout2 = itemView.findViewById(R.id.linearlayout2);

            // The font is loaded from assets again for every holder created. noteText,
            // checknextRunDate and the images keep the layout's own font.
            Typeface mtypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "font/Montserrat-SemiBold.ttf");
            label_tagid.setTypeface(mtypeface);
            label_tagnote.setTypeface(mtypeface);

            label_Auditaddress.setTypeface(mtypeface);
            label_nexdate.setTypeface(mtypeface);
            label_days.setTypeface(mtypeface);
            staticMytagId.setTypeface(mtypeface);
            buttonStart.setTypeface(mtypeface);
            schedule.setTypeface(mtypeface);

        }

        /**
         * Reads the item at position from displayItems and fills the row in stages: visibility for
         * unscheduled items, the warning and button text, the two click listeners, the tag labels,
         * and then, for scheduled items only, the next run date and countdown. A
         * NullPointerException anywhere in these stages is caught by the outer try, so the row
         * keeps whatever was set before the failure.
         */
        public void bindData(final int position) {
            try {
                // A null list binds nothing. The outer catch also covers null strings from the
                // item's getters.
                if (displayItems == null) {
                    return;
                }

                final String mytagnote;
                final String mytagid;
                final int sourceType;

                mytagnote = displayItems.get(position).getTagNote();
                mytagid = displayItems.get(position).getTagId();
                sourceType = displayItems.get(position).getQualityType();
                Analytics.logEvent("qualitytype", String.valueOf(sourceType));


                // Scheduled is a string flag compared with "false". For unscheduled rows the
                // schedule label shows and both date and countdown blocks are hidden; no code path
                // here sets them visible again.
                if (displayItems.get(position).getScheduled().equals("false")) {
                    schedule.setVisibility(View.VISIBLE);
                    linearLayout1.setVisibility(View.GONE);
                    linearLayout2.setVisibility(View.GONE);

                }


                // In an en_GB locale the warning comes straight from resources. Any other locale
                // fills WarningText only when the "audit" translations call back, so a click
                // before that shows a null toast text.
                if (PrefsStore.getLocale(context).equals("en_GB")) {
                    WarningText = context.getResources().getString(R.string.audit_question_set_warning);
                } else {
                    Translator.getInstance().load("audit", context, new TranslationCallback() {
                        @Override
                        public void onLoaded(HashMap<String, String> translations) {
                            WarningText = Translator.getInstance().translate("audit_question_set_warning", context);
                        }
                    });
                }


                // The button label follows the inProgress string. "true" gives the continue label.
                // "false" gives scan for quality type 0 and start for type 1 in en_GB, and the
                // translated start label for every type elsewhere. Any other value leaves the
                // layout's text.
                if (displayItems.get(position).getInProgress().equals("true")) {
                    Analytics.logEvent("flag", String.valueOf(displayItems.get(position).getInProgress()));
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        buttonStart.setText(R.string.audit_continue);
                    } else {
                        Translator.getInstance().load("audit", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> translations) {
                                buttonStart.setText(Translator.getInstance().translate("audit_continue", context));

                            }
                        });

                    }
                } else if (displayItems.get(position).getInProgress().equals("false")) {
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        if (sourceType == 0) {
                            buttonStart.setText(R.string.audit_scan);
                        } else if (sourceType == 1) {
                            buttonStart.setText(R.string.audit_start);
                        }
                    } else {
                        Translator.getInstance().load("audit", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> translations) {
                                buttonStart.setText(Translator.getInstance().translate("audit_start", context));
                            }
                        });
                    }

                }


                // Sends the tag's id, note, url and address to IncidentReportActivity as a POC
                // incident. The item is read at the position captured when the row was bound.
                liveEventView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent selectneedhelp = new Intent(context, IncidentReportActivity.class);
                        // FLAG_ACTIVITY_SINGLE_TOP stops a second copy of the incident screen from
                        // stacking when it is already on top.
                        selectneedhelp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        selectneedhelp.putExtra("INCIDENT_TYPE_IDENTIFIER", "POC_INCIDENT_IDENTIFIER");
                        selectneedhelp.putExtra("poctagid", displayItems.get(position).tagId);
                        selectneedhelp.putExtra("poctagnote", displayItems.get(position).tagNote);
                        selectneedhelp.putExtra("poctagurl", displayItems.get(position).tagUrl);
                        selectneedhelp.putExtra("pocaddress", displayItems.get(position).address);
                        context.startActivity(selectneedhelp);

                    }
                });

                // The click handler branches on the item's flag field, which is separate from the
                // inProgress value that chose the label. flag is read at the bind position, while
                // the extras are read at getAdapterPosition(). A flag of "true" continues the
                // audit with request code 10021. A flag of "false" starts one with code 10022, but
                // only for quality type 1 and only if the tag is in the local pool.
                buttonStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A holder no longer attached to the adapter reports NO_POSITION, and
                        // reading displayItems with it would fail, so the click is dropped.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (displayItems.get(position).flag.equals("true")) {
                            // The cast requires the adapter to have been built with an Activity
                            // context, because startActivityForResult is needed to get the result
                            // back.
                            final Activity host = (Activity) context;
                            String tagid = displayItems.get(getAdapterPosition()).tagId;
                            String tagnote = displayItems.get(getAdapterPosition()).tagNote;
                            String address = displayItems.get(getAdapterPosition()).address;
                            String tagURL = displayItems.get(getAdapterPosition()).tagUrl;
                            int sourceType = displayItems.get(getAdapterPosition()).auditSource;
                            Intent auditing = new Intent(context, SurveyAuditActivity.class);
                            auditing.putExtra("tagId", tagid);
                            auditing.putExtra("status", "continue");
                            auditing.putExtra("tagnote", tagnote);
                            auditing.putExtra("address", address);
                            auditing.putExtra("tagurl", tagURL);
                            auditing.putExtra("type", "normal");
                            auditing.putExtra("sourceType", sourceType);
                            host.startActivityForResult(auditing, 10021);

                        } else if (displayItems.get(position).flag.equals("false")) {
                            // This sourceType is the qualityType read at bind. The one declared
                            // inside is the item's auditSource field and only goes into the extras.
                            if (sourceType == 1) {
                                String tagid = displayItems.get(getAdapterPosition()).tagId;
                                String tagnote = displayItems.get(getAdapterPosition()).tagNote;
                                String address = displayItems.get(getAdapterPosition()).address;
                                String tagURL = displayItems.get(getAdapterPosition()).tagUrl;
                                int sourceType = displayItems.get(getAdapterPosition()).auditSource;
                                String redirectUrl = displayItems.get(getAdapterPosition()).redirectUrl;
                                // A new TagDatabase is opened on each click. hasPoolTag decides
                                // between launching the audit and showing WarningText.
                                TagDatabase TagDBInstance = new TagDatabase(context);
                                boolean hasAuditTag;
                                hasAuditTag = TagDBInstance.hasPoolTag(tagid);
                                if (hasAuditTag) {
                                    final Activity host = (Activity) context;
                                    Intent auditing = new Intent(context, SurveyAuditActivity.class);
                                    auditing.putExtra("tagId", tagid);
                                    auditing.putExtra("status", "start");
                                    auditing.putExtra("tagnote", tagnote);
                                    auditing.putExtra("address", address);
                                    auditing.putExtra("tagurl", tagURL);
                                    auditing.putExtra("type", "normal");
                                    auditing.putExtra("sourceType", sourceType);
                                    auditing.putExtra("redirectUrl", redirectUrl);

                                    host.startActivityForResult(auditing, 10022);
                                } else {
                                    Toast.makeText(context, WarningText, Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }
                });

                // The tag id goes into both label_tagid and staticMytagId.
                label_tagnote.setText(mytagnote);
                label_tagid.setText(mytagid);
                staticMytagId.setText(mytagid);
                String address = displayItems.get(position).getAddress();
                label_Auditaddress.setText(address);

                // Unscheduled rows stop here, so their date and countdown views are never filled.
                if (displayItems.get(position).getScheduled().equals("false")) {
                    return;
                }


                Analytics.log("poctagid" + displayItems.get(position).getTagId());
                Analytics.log("poctagnote" + displayItems.get(position).getTagNote());
                Analytics.log("poctagurl" + displayItems.get(position).getTagUrl());
                Analytics.log("tolerance" + displayItems.get(position).getTolerance());

                long currentdate;

                // Epoch seconds; every later comparison multiplies by 1000 to build a Date.
                currentdate = AppHelper.currentEpochSeconds();

                // The current time is formatted and then parsed back with a UTC formatter to
                // produce startDate.
                String currentDate = AppHelper.formatEpochSeconds(currentdate, "dd/MM/yyyy HH:mm:ss");
                AppHelper.formatEpochSeconds(currentdate, "dd/MM/yyyy");

                // The stored office time zone id, used to show the next run date in office-local
                // time.
                final String timeZoneId = PrefsStore.getOfficeTimestamp(context);

                SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    Date startDate1 = outputFormat.parse(currentDate);
                    startDate = startDate1;
                    System.out.println(outputFormat.format(startDate));
                    System.out.println(currentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                String newDateString;

                // An empty next run date leaves newDateString empty instead of calling
                // Long.parseLong(""), which would throw.
                if (!displayItems.get(position).getNextRunDate().equals("")) {
                    AppHelper.formatEpochSecondsInZone(Long.parseLong(displayItems.get(position).getNextRunDate()), "dd/MM/yyyy", timeZoneId);
                    newDateString = AppHelper.formatEpochSecondsInZone(Long.parseLong(displayItems.get(position).getNextRunDate()), "dd/MM/yyyy HH:mm:ss", timeZoneId);
                } else {
                    newDateString = "";
                }

                SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                String datetime = "";
                // On API 26 and up with a next run date, datetime holds that time in UTC as
                // "dd/MM/yyyy HH:mm:ss". Otherwise it stays empty, input.parse("") throws
                // ParseException, the catch prints it, and endDate keeps its previous value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !displayItems.get(position).getNextRunDate().equals("")) {
                    Instant instant = Instant.ofEpochSecond(Long.parseLong(displayItems.get(position).getNextRunDate()));
                    LocalDateTime dateTime = LocalDateTime.ofInstant(instant, ZoneId.of("UTC"));
                    String formattedDate = dateTime.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
                    datetime = formattedDate;
                    Analytics.log("formattedDate:" + formattedDate);

                }

                try {
                    Date endDate1 = input.parse(datetime);
                    endDate = endDate1;
                    System.out.println(outputFormat.format(endDate));
                    System.out.println(newDateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // numOfDays only feeds the log lines below; the countdown is computed from
                // timeDifferenceDays.
                int numOfDays = AppHelper.daysBetween(datetime, currentDate);

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    // Each stored value is in epoch seconds. Multiplying by 1000 and
                    // round-tripping through the same UTC pattern keeps the whole-second instant.
                    // An empty next run or expiry string throws NumberFormatException here, which
                    // the catch below swallows, leaving label_nexdate and label_days unset.
                    Date current_date = sdf.parse(sdf.format(new Date(currentdate * 1000)));
                    Date nextRunDate2 = sdf.parse(sdf.format(new Date(Long.parseLong(displayItems.get(position).getNextRunDate()) * 1000)));
                    Date expiryDate = sdf.parse(sdf.format(new Date(Long.parseLong(displayItems.get(position).getExpiryDate()) * 1000)));
                    Long.parseLong(displayItems.get(position).getExpiryDate());

                    // The difference can be negative when the run is overdue. toHours and toDays
                    // truncate toward zero. For example, 36 hours ahead is 129,600,000 ms, giving
                    // 36 hours and 1 day, while 20 hours overdue gives -20 hours and 0 days.
                    long timeDifferenceMilliseconds = nextRunDate2.getTime() - current_date.getTime();

                    TimeUnit.MILLISECONDS.toSeconds(timeDifferenceMilliseconds);

                    // Convert milliseconds to hours
                    long timeDifferenceHours = TimeUnit.MILLISECONDS.toHours(timeDifferenceMilliseconds);
                    long timeDifferenceDays = TimeUnit.MILLISECONDS.toDays(timeDifferenceMilliseconds);

                    Analytics.log("timeDifferenceHours()" + timeDifferenceHours);
                    Analytics.log("timeDifferenceDays()" + timeDifferenceDays);

                    Log.d("MainActivity", "Time difference in hours: " + timeDifferenceHours);
                    Analytics.log("currentdate()" + currentdate);
                    Analytics.log("getNextRunDate()" + displayItems.get(position).getNextRunDate());

                    Analytics.log("check:-" + displayItems.get(position).getTagId() + ":" + "numOfDays:" + numOfDays);
                    System.out.println("numOfDays:-" + displayItems.get(position).getTagId() + ":" + "check:" + numOfDays);
                    // The country code decides the date layout. A code containing "en_US" gets
                    // month-first 12-hour time such as 03/14/2024 02:30 PM; any other code gets
                    // day-first 24-hour time. Both are shown in the office time zone.
                    if (PrefsStore.getCountryCode(context).contains("en_US")) {
                        label_nexdate.setText(AppHelper.formatEpochSecondsInZone(Long.parseLong(displayItems.get(position).getNextRunDate()), "MM/dd/yyyy hh:mm a", timeZoneId));

                    } else {
                        label_nexdate.setText(AppHelper.formatEpochSecondsInZone(Long.parseLong(displayItems.get(position).getNextRunDate()), "dd/MM/yyyy HH:mm", timeZoneId));
                    }
                    // The en_GB path sets only noteText. The translated path also sets the
                    // checknextRunDate label.
                    if (PrefsStore.getLocale(context).equals("en_GB")) {
                        noteText.setText(R.string.audit_minutes_hours_day_left);
                    } else {
                        Translator.getInstance().load("audit", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> translations) {
                                noteText.setText(Translator.getInstance().translate("audit_minutes_hours_day_left", context));
                                checknextRunDate.setText(Translator.getInstance().translate("audit_next_rundate", context));
                            }
                        });
                    }
                    long targetDate = Long.parseLong(displayItems.get(position).getNextRunDate());

                    // A zero day count means the run is less than 24 hours away or less than 24
                    // hours overdue. seconds_remaining is recomputed against the current epoch
                    // seconds. For example, 5400 seconds gives 1 hour and (5400 - 3600) / 60 = 30
                    // minutes, while -72000 gives -20 hours and 0 minutes.
                    if (timeDifferenceDays == 0) {
                        int seconds_remaining = (int) (targetDate - AppHelper.getEpochSecondsBoxed());
                        int hours_remaining = seconds_remaining / 3600;
                        int minutes_remaining = (seconds_remaining - (hours_remaining * 3600)) / 60;
                        // MediaUtils chooses the badge background from the current, next run and
                        // expiry dates, the raw target seconds and the day count.
                        label_days.setBackgroundResource(MediaUtils.INSTANCE.statusDrawableId(context, current_date, nextRunDate2, expiryDate, targetDate, timeDifferenceDays));
                        label_days.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                        String mainText = MediaUtils.INSTANCE.formatDuration(context, minutes_remaining, hours_remaining);
                        label_days.setText(mainText);

                    } else {
                        // For overdue runs the badge is red and shows the negative count followed
                        // by the audit_days text. A run 3 days 5 hours late truncates to -3.
                        if (timeDifferenceDays < 0) {
                            label_days.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                            label_days.setBackgroundResource(R.drawable.red_bg);
                            if (PrefsStore.getLocale(context).equals("en_GB")) {
                                daysText = timeDifferenceDays + " " + context.getString(R.string.audit_days);
                                label_days.setText(daysText);
                            } else {
                                Translator.getInstance().load("audit", context, new TranslationCallback() {
                                    @Override
                                    public void onLoaded(HashMap<String, String> translations) {
                                        daysText = timeDifferenceDays + " " + Translator.getInstance().translate("audit_days", context);
                                        label_days.setText(daysText);


                                    }
                                });
                            }
                        } else if (timeDifferenceDays > 0) {
                            // Future runs of at least one full day use the MediaUtils background,
                            // like the same-day case, and show the whole-day count.
                            label_days.setBackgroundResource(MediaUtils.INSTANCE.statusDrawableId(context, current_date, nextRunDate2, expiryDate, targetDate, timeDifferenceDays));
                            label_days.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                            if (PrefsStore.getLocale(context).equals("en_GB")) {
                                daysText = timeDifferenceDays + " " + context.getString(R.string.audit_days);
                                label_days.setText(daysText);
                            } else {
                                Translator.getInstance().load("audit", context, new TranslationCallback() {
                                    @Override
                                    public void onLoaded(HashMap<String, String> translations) {
                                        daysText = timeDifferenceDays + " " + Translator.getInstance().translate("audit_days", context);
                                        label_days.setText(daysText);

                                    }
                                });
                            }
                        } else {
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * items and displayItems start as the same list object, so rows appear in the caller's order
     * until a filter runs. For non-en_GB locales the translations are loaded up front, and the
     * callback calls showLoading, whose body is empty.
     */
    public AuditAdapter2(Context context, ArrayList<AuditItem> services) {
        this.context = context;
        this.items = services;

        this.displayItems = services;
        if (!PrefsStore.getLocale(context).equals("en_GB")) {
            Translator.getInstance().load("audit", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    showLoading();
                    Translator.getInstance();
                }
            });
        }
    }

    /**
     * TYPE_ITEM inflates the audit row layout. Any other view type gets the loading spinner row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.quality_audit_list, parent, false);
            return new ItemViewHolder(v);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * Each item holder is marked non-recyclable after binding, so it is never rebound for another
     * row. The listeners it holds therefore keep pointing at the position captured in bindData.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindData(position);
            holder.setIsRecyclable(false);
        } else if (holder instanceof LoadingViewHolder) {
            // the loading row has nothing to bind
        }
    }

    /**
     * Counts the filtered list, so after a search the row count follows the results rather than
     * items.
     */
    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public void showLoading() {
    }

    /**
     * Returns a fresh AuditFilter on each call. The filter shares this adapter's items and
     * displayItems.
     */
    @Override
    public Filter getFilter() {
        return new AuditFilter();
    }

    /**
     * The search QualityAuditActivity runs as adapter.new AuditFilter(); the top-level
     * app.audit.ui.AuditFilter does the work over this adapter.
     */
    public class AuditFilter extends app.audit.ui.AuditFilter {
        public AuditFilter() {
            super(AuditAdapter2.this);
        }
    }

    /**
     * A null entry in displayItems is shown as a loading row. Any non-null entry is a normal audit
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        return (displayItems.get(position) == null) ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    @Override
    public void onError(String message) {
    }

    /**
     * The progress bar is looked up but not stored. The loading row only shows the inflated
     * item_loading layout and binds no data.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
