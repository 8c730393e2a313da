/*
 * Shows AssetRenewal entries in a RecyclerView, each row giving asset name, type, address, the
 * next-run date formatted with the office zone value and a badge with the time left before that
 * run. Rows come from visibleItems, which starts as the same list object as allItems and is
 * replaced by AssetRenewalFilter through getFilter; a null entry there draws a loading row.
 * onBindViewHolder reads locale and country code from PrefsStore on every bind. For locales other
 * than en_GB, its label text arrives later from Translator callbacks that write into the holder.
 * showSnackbar needs the context to be an Activity whose layout holds a ConstraintLayout with id
 * linear.
 */
package app.audit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.mytag.mytagio.dev.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.analytics.Analytics;
import app.api.PrefsStore;
import app.media.AppHelper;
import app.media.MediaUtils;
import app.survey.model2.AssetRenewal;
import app.translation.Translator;

public class AuditAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The full list the filter searches; the constructor replaces this empty default with the
     * caller's list.
     */
    public ArrayList<AssetRenewal> allItems = new ArrayList<>();
    public Context context;
    public ConstraintLayout cntLayout;
    /**
     * The last badge text built by an en_GB bind; one field shared by all rows and overwritten by
     * each such bind.
     */
    public String daysText = "";
    /**
     * Fixed at construction and read only for the filter's no-match message; onBindViewHolder
     * re-reads the locale on every bind, so the two can disagree after a locale change.
     */
    public Boolean isEnLocale;
    /**
     * Each bind overwrites this, so it holds the value from the last row bound.
     */
    public Date lastRunDate;
    public Translator translations;
    /**
     * The rows actually shown and counted; the filter assigns its result list here.
     */
    public ArrayList<AssetRenewal> visibleItems;

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    public class PocViewHolder extends RecyclerView.ViewHolder {
        /**
         * The outer adapter, kept so callbacks that hold only the holder can reach its context and
         * lists.
         */
        public final AuditAdapter3 adapter;
        public TextView addressLabel;
        public TextView assetLabel;
        public TextView checkedLabel;
        public TextView daysRemainingLabel;
        public ImageView liveEventIcon;
        public TextView nextRunLabel;
        public TextView noteLabel;
        public TextView tagIdLabel;

        public PocViewHolder(View view) {
            super(view);
            this.adapter = AuditAdapter3.this;
            this.assetLabel = (TextView) view.findViewById(R.id.label_poc_asset);
            this.tagIdLabel = (TextView) view.findViewById(R.id.label_poc_tag_id);
            this.addressLabel = (TextView) view.findViewById(R.id.label_poc_address);
            this.nextRunLabel = (TextView) view.findViewById(R.id.label_next_run_date);
            this.daysRemainingLabel = (TextView) view.findViewById(R.id.label_days_remaining);
            this.liveEventIcon = (ImageView) view.findViewById(R.id.live_event);
            this.noteLabel = (TextView) view.findViewById(R.id.note);
            this.checkedLabel = (TextView) view.findViewById(R.id.checked);
            // Loaded from assets for each new holder and applied to five labels; noteLabel and
            // checkedLabel keep the layout's font.
            Typeface createFromAsset = Typeface.createFromAsset(view.getContext().getAssets(), "font/Montserrat-SemiBold.ttf");
            this.tagIdLabel.setTypeface(createFromAsset);
            this.assetLabel.setTypeface(createFromAsset);
            this.addressLabel.setTypeface(createFromAsset);
            this.nextRunLabel.setTypeface(createFromAsset);
            this.daysRemainingLabel.setTypeface(createFromAsset);
        }
    }

    public AuditAdapter3(Context context, ArrayList<AssetRenewal> arrayList) {
        this.visibleItems = new ArrayList<>();
        this.isEnLocale = Boolean.TRUE;
        this.translations = Translator.getInstance();
        this.context = context;
        this.allItems = arrayList;
        // This is the same list object as allItems, not a copy, until a filter replaces
        // visibleItems, so changes to the caller's list show in both.
        this.visibleItems = arrayList;
        // Exact match on en_GB: any other stored locale, en_US included, counts as non-English
        // here and goes through the Translator.
        this.isEnLocale = PrefsStore.getLocale(context).equals("en_GB");
    }

    /**
     * Returns its date argument unchanged; the only check is that the adapter is not null.
     */
    public static Date checkDate(AuditAdapter3 auditAdapter3, Date date) {
        Objects.requireNonNull(auditAdapter3);
        return date;
    }

    public static Date getLastRunDate(AuditAdapter3 auditAdapter3) {
        return auditAdapter3.lastRunDate;
    }

    /**
     * Returns the stored date so the call can be used as a value.
     */
    public static Date setLastRunDate(AuditAdapter3 auditAdapter3, Date date) {
        auditAdapter3.lastRunDate = date;
        return date;
    }

    /**
     * Logs the message at error level, then shows it over the activity's linear layout. Casting
     * context to Activity throws ClassCastException for any other kind of context. The layout is
     * looked up again on each call and kept in cntLayout.
     */
    public static void showSnackbar(AuditAdapter3 auditAdapter3, String str) {
        Objects.requireNonNull(auditAdapter3);
        Log.e("sync ", str);
        Context context = auditAdapter3.context;
        auditAdapter3.cntLayout = (ConstraintLayout) ((Activity) context).findViewById(R.id.linear);
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(auditAdapter3.cntLayout, str, 0);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary2));
        TextView textView2 = (TextView) view.findViewById(R.id.snackbar_text);
        textView2.setTextColor(ContextCompat.getColor(context, R.color.backgroundColorBlack));
        textView2.setTextSize(12.0f);
        // Both branches center the text horizontally: 4 is View.TEXT_ALIGNMENT_CENTER and 1 is
        // Gravity.CENTER_HORIZONTAL.
        if (Build.VERSION.SDK_INT >= 23) {
            textView2.setTextAlignment(4);
        } else {
            textView2.setGravity(1);
        }
        snackbar.show();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // Null loading entries count as rows too.
        return this.visibleItems.size();
    }

    // A null entry stands for the loading row (view type 1)
    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        return this.visibleItems.get(position) == null ? 1 : 0;
    }

    @Override // android.widget.Filterable
    public Filter getFilter() {
        // Returns a new filter object on each call, and each one runs over this adapter's
        // allItems.
        return new AuditFilter();
    }

    /**
     * The search PocScheduleActivity runs as adapter.new AuditFilter(); AssetRenewalFilter does
     * the work over this adapter.
     */
    public class AuditFilter extends AssetRenewalFilter {
        public AuditFilter() {
            super(AuditAdapter3.this);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder loadingViewHolder;
        // Only type 0 gets an item row; every other type, in practice 1 from getItemViewType, gets
        // the loading layout.
        if (viewType == 0) {
            loadingViewHolder = new PocViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poc_list_item, viewGroup, false));
        } else {
            loadingViewHolder = new LoadingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false));
        }
        return loadingViewHolder;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PocViewHolder) {
            PocViewHolder pocViewHolder = (PocViewHolder) holder;
            Objects.requireNonNull(pocViewHolder);
            try {
                // With no list there is nothing to bind, and the holder is still kept out of
                // recycling, as on the normal path.
                if (pocViewHolder.adapter.visibleItems == null) {
                    pocViewHolder.setIsRecyclable(false);
                    return;
                }
                // A PocViewHolder bound to a null entry fails here with NullPointerException,
                // which the outer handler records.
                String assetName = pocViewHolder.adapter.visibleItems.get(position).getAssetName();
                String assetType = pocViewHolder.adapter.visibleItems.get(position).getAssetType();
                // In en_GB only noteLabel gets text now, and checkedLabel keeps its layout text.
                // Otherwise AuditCallback sets both once the audit strings have loaded, after this
                // method has returned.
                if (PrefsStore.getLocale(pocViewHolder.adapter.context).equals("en_GB")) {
                    pocViewHolder.noteLabel.setText(R.string.audit_minutes_hours_day_left);
                } else {
                    Translator.getInstance().load("audit", pocViewHolder.adapter.context, new AuditCallback(pocViewHolder));
                }
                Objects.requireNonNull(pocViewHolder.adapter);
                // PocTagClickListener gets the holder and the position captured at bind time.
                pocViewHolder.liveEventIcon.setOnClickListener(new PocTagClickListener(pocViewHolder, position));
                pocViewHolder.assetLabel.setText(assetName);
                pocViewHolder.tagIdLabel.setText(assetType);
                pocViewHolder.addressLabel.setText(pocViewHolder.adapter.visibleItems.get(position).getAddress());
                Analytics.log("poctagid" + pocViewHolder.adapter.visibleItems.get(position).getAssetType());
                Analytics.log("poctagnote" + pocViewHolder.adapter.visibleItems.get(position).getAssetName());
                Analytics.log("poctagurl" + pocViewHolder.adapter.visibleItems.get(position).getSerialNumber());
                Analytics.log("tolerance" + pocViewHolder.adapter.visibleItems.get(position).getPriority());
                Long currentEpochSeconds = AppHelper.currentEpochSeconds();
                String formatEpochSeconds = AppHelper.formatEpochSeconds(currentEpochSeconds, "dd/MM/yyyy HH:mm:ss");
                AppHelper.formatEpochSeconds(currentEpochSeconds, "dd/MM/yyyy");
                // Passed as the zone argument to every formatEpochSecondsInZone call below.
                String officeTimestamp = PrefsStore.getOfficeTimestamp(pocViewHolder.adapter.context);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    checkDate(pocViewHolder.adapter, simpleDateFormat.parse(formatEpochSeconds));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // getNextRunDate holds epoch seconds as text. A null or non-numeric value throws
                // NumberFormatException here, which the handler below catches along with
                // NullPointerException.
                String formatEpochSecondsInZone = AppHelper.formatEpochSecondsInZone(Long.parseLong(pocViewHolder.adapter.visibleItems.get(position).getNextRunDate()), "dd/MM/yyyy", officeTimestamp);
                String formatEpochSecondsInZone2 = AppHelper.formatEpochSecondsInZone(Long.parseLong(pocViewHolder.adapter.visibleItems.get(position).getNextRunDate()), "dd/MM/yyyy HH:mm:ss", officeTimestamp);
                Analytics.logEvent("timeZone", officeTimestamp);
                Analytics.logEvent("nextRun", formatEpochSecondsInZone);
                Analytics.logEvent("timeZone nextRun1", formatEpochSecondsInZone2);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    // The office-zone text is read back with a UTC parser; a ParseException is
                    // only printed and leaves lastRunDate as it was.
                    setLastRunDate(pocViewHolder.adapter, simpleDateFormat2.parse(formatEpochSecondsInZone2));
                    System.out.println(simpleDateFormat.format(getLastRunDate(pocViewHolder.adapter)));
                    System.out.println(formatEpochSecondsInZone2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Analytics.log("getTolerance()" + pocViewHolder.adapter.visibleItems.get(position).getPriority());
                SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                simpleDateFormat3.setTimeZone(TimeZone.getTimeZone("UTC"));
                // From here to the end, every exception, including NumberFormatException from
                // getOwner or getNextRunDate, is caught by the generic handler below and only
                // printed, so Crashlytics does not see it.
                try {
                    // Formatting and reparsing in UTC leaves whole-second instants unchanged.
                    // parse is now, parse2 is the next run and parse3 is the owner value, which
                    // must also hold epoch seconds as text.
                    Date parse = simpleDateFormat3.parse(simpleDateFormat3.format(new Date(currentEpochSeconds.longValue() * 1000)));
                    Date parse2 = simpleDateFormat3.parse(simpleDateFormat3.format(new Date(Long.parseLong(pocViewHolder.adapter.visibleItems.get(position).getNextRunDate()) * 1000)));
                    Date parse3 = simpleDateFormat3.parse(simpleDateFormat3.format(new Date(Long.parseLong(pocViewHolder.adapter.visibleItems.get(position).getOwner()) * 1000)));
                    // Milliseconds until the next run, negative once it has passed. toDays
                    // truncates toward zero: 30 hours ahead gives days 1, while 5 hours overdue
                    // (-18,000,000 ms) gives days 0, so anything within a day on either side takes
                    // the hours-and-minutes branch.
                    long time = parse2.getTime() - parse.getTime();
                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    timeUnit.toSeconds(time);
                    long hours = timeUnit.toHours(time);
                    long days = timeUnit.toDays(time);
                    Analytics.log("timeDifferenceHours()" + String.valueOf(hours));
                    Analytics.log("timeDifferenceDays()" + String.valueOf(days));
                    Log.d("MainActivity", "Time difference in hours: " + String.valueOf(hours));
                    Analytics.log("currentdate()" + String.valueOf(currentEpochSeconds));
                    Analytics.log("getNextRunDate()" + pocViewHolder.adapter.visibleItems.get(position).getNextRunDate());
                    // This uses contains, not equals: a country code containing en_US gets the
                    // 12-hour month-first format, and every other value gets day-first 24-hour.
                    if (PrefsStore.getCountryCode(pocViewHolder.adapter.context).contains("en_US")) {
                        pocViewHolder.nextRunLabel.setText(AppHelper.formatEpochSecondsInZone(Long.parseLong(pocViewHolder.adapter.visibleItems.get(position).getNextRunDate()), "MM/dd/yyyy hh:mm a", officeTimestamp));
                    } else {
                        pocViewHolder.nextRunLabel.setText(AppHelper.formatEpochSecondsInZone(Long.parseLong(pocViewHolder.adapter.visibleItems.get(position).getNextRunDate()), "dd/MM/yyyy HH:mm", officeTimestamp));
                    }
                    long parseLong = Long.parseLong(pocViewHolder.adapter.visibleItems.get(position).getNextRunDate());
                    if (days == 0) {
                        // Less than a day left: show hours and minutes
                        int epochSecondsBoxed = (int) (parseLong - AppHelper.getEpochSecondsBoxed());
                        // Uses a fresh clock read rather than currentEpochSeconds. With 9000 s
                        // left, hoursLeft is 2 and minutesLeft is (9000 - 7200) / 60 = 30. At 5400
                        // s overdue they are -1 and -30, because integer division truncates toward
                        // zero.
                        int hoursLeft = epochSecondsBoxed / 3600;
                        int minutesLeft = (epochSecondsBoxed - (hoursLeft * 3600)) / 60;
                        // statusDrawableId gets now, the next run and the owner dates plus the raw
                        // seconds and days, and its result becomes the badge background.
                        pocViewHolder.daysRemainingLabel.setBackgroundResource(MediaUtils.INSTANCE.statusDrawableId(pocViewHolder.adapter.context, parse, parse2, parse3, parseLong, days));
                        pocViewHolder.daysRemainingLabel.setTextColor(ContextCompat.getColor(pocViewHolder.adapter.context, R.color.colorWhite));
                        pocViewHolder.daysRemainingLabel.setText(MediaUtils.formatDuration(pocViewHolder.adapter.context, minutesLeft, hoursLeft));
                    } else {
                        // Overdue by at least a whole day: the badge is always red and keeps the
                        // sign, so three days late reads as -3 followed by the audit_days text.
                        if (days < 0) {
                            pocViewHolder.daysRemainingLabel.setTextColor(ContextCompat.getColor(pocViewHolder.adapter.context, R.color.colorWhite));
                            pocViewHolder.daysRemainingLabel.setBackgroundResource(R.drawable.red_bg);
                            if (PrefsStore.getLocale(pocViewHolder.adapter.context).equals("en_GB")) {
                                pocViewHolder.adapter.daysText = String.valueOf(days) + " " + pocViewHolder.adapter.context.getString(R.string.audit_days);
                                pocViewHolder.daysRemainingLabel.setText(pocViewHolder.adapter.daysText);
                            } else {
                                // AuditDaysCallback gets the holder and the days count and sets
                                // the badge text once the audit strings load.
                                Translator.getInstance().load("audit", pocViewHolder.adapter.context, new AuditDaysCallback(pocViewHolder, days));
                            }
                        } else if (days > 0) {
                            // Uses the same background lookup as the same-day case; only the text
                            // path differs.
                            pocViewHolder.daysRemainingLabel.setBackgroundResource(MediaUtils.INSTANCE.statusDrawableId(pocViewHolder.adapter.context, parse, parse2, parse3, parseLong, days));
                            pocViewHolder.daysRemainingLabel.setTextColor(ContextCompat.getColor(pocViewHolder.adapter.context, R.color.colorWhite));
                            if (PrefsStore.getLocale(pocViewHolder.adapter.context).equals("en_GB")) {
                                pocViewHolder.adapter.daysText = String.valueOf(days) + " " + pocViewHolder.adapter.context.getString(R.string.audit_days);
                                pocViewHolder.daysRemainingLabel.setText(pocViewHolder.adapter.daysText);
                            } else {
                                // AuditDaysTextCallback gets the holder and the days count in the
                                // same way, for the days-ahead text.
                                Translator.getInstance().load("audit", pocViewHolder.adapter.context, new AuditDaysTextCallback(pocViewHolder, days));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NullPointerException | NumberFormatException e) {
                // Reached only for null or non-numeric data before the inner date block, such as a
                // null entry or a bad getNextRunDate at the zone formatting step.
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            // Every bound item holder is kept out of recycling, so a translation callback that
            // finishes later still writes into the row it was started for.
            pocViewHolder.setIsRecyclable(false);
        } else if (holder instanceof LoadingViewHolder) {
            // Loading rows need no binding; they show their layout as inflated.
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
        }
    }
}
