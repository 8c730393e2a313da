/*
 * Shows a searchable list of PopSchedule tag rows in a RecyclerView, with a loading row for each
 * null entry. The constructor picks the elapsed-time unit words: from Android string resources
 * when the locale is en_GB, otherwise from the "pop" translations, refreshing the list once they
 * arrive. onBindViewHolder fills each row and turns the last swipe's epoch-second timestamp into
 * text such as "3 hours" or "2 weeks". It builds that text in the shared patrolTimeText field and
 * then copies it into the item's note. Searching runs through PopTagFilter, which replaces
 * visibleItems and shows a snackbar when nothing matches.
 */
package app.audit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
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

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.PrefsStore;
import app.survey.model2.PopSchedule;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import app.translation.Translator;
import app.media.AppHelper;

public class PopTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable, TranslationHost {
    /**
     * The full list the filter searches. The constructor assigns the passed list to both allItems
     * and visibleItems, so they are one object until a filter publishes a narrower result.
     */
    public ArrayList<PopSchedule> allItems = new ArrayList<>();
    /**
     * Rows actually shown: getItemCount, getItemViewType, binding and the incident listener all
     * index into this list, and the filter swaps it out.
     */
    public ArrayList<PopSchedule> visibleItems = new ArrayList<>();
    public Context context;
    /**
     * Collects each item once it has been bound; nothing in this class removes entries.
     */
    public ArrayList<PopSchedule> swipedItems = new ArrayList<>();
    /**
     * Overwritten on every tag-row bind, so it holds the fields of whichever row was bound last.
     */
    public PopSchedule tempItem = new PopSchedule();
    /**
     * Set in the constructor from whether the locale is en_GB; the filter uses it to choose
     * between the string resource and the translated "not_found" text.
     */
    public Boolean isEnglish = Boolean.TRUE;
    /**
     * Translator singleton; the filter calls it for the translated not-found message.
     */
    public Translator resources = Translator.getInstance();
    /**
     * The unit words start null. They are filled at once from resources for en_GB, or later by the
     * translation callback for other locales.
     */
    public String minSingular;
    public String minPlural;
    public String hourSingular;
    public String hoursPlural;
    public String daySingular;
    public String daysPlural;
    public String weekSingular;
    public String weeksPlural;
    public String monthSingular;
    public String monthsPlural;
    public String yearSingular;
    public String yearsPlural;
    public String noSwipeHistory;
    /**
     * Shared by all rows. It holds the note text of whichever row was bound last, and the filter
     * matches against it ("" until a swiped row is bound).
     */
    public String patrolTimeText = "";
    /**
     * Set by showSnackbar each time it runs, to the activity view with id linear.
     */
    public ConstraintLayout rootLayout;

    /**
     * Holds one tag row's views. Its adapter field points back to this adapter, so listeners and
     * callbacks built from the holder reach its context, item lists and unit words.
     */
    public class PopTagViewHolder extends RecyclerView.ViewHolder {
        final PopTagAdapter adapter = PopTagAdapter.this;
        public TextView assetLabel;
        public TextView addressLabel;
        public TextView tagNoteLabel;
        public TextView noteLabel;
        public TextView noteText;
        public TextView swipeCountLabel;
        public ImageView tickIcon;
        public TextView swipeCount1Label;
        public TextView typeLabel;
        public ImageView liveEventIcon;

        public PopTagViewHolder(View view) {
            super(view);
            this.assetLabel = view.findViewById(R.id.label_poc_asset);
            this.addressLabel = view.findViewById(R.id.label_poc_address);
            this.tagNoteLabel = view.findViewById(R.id.label_tagnote);
            this.noteLabel = view.findViewById(R.id.note1);
            this.noteText = view.findViewById(R.id.note);
            this.swipeCountLabel = view.findViewById(R.id.swipecount);
            this.tickIcon = view.findViewById(R.id.tick);
            this.swipeCount1Label = view.findViewById(R.id.swipecount1);
            this.typeLabel = view.findViewById(R.id.label_type);
            this.liveEventIcon = view.findViewById(R.id.live_event);

            // The font is loaded from assets for every new holder. It is applied to the row's text
            // labels except noteLabel and swipeCountLabel, which PopTagSwipeCallback fills with
            // translated captions.
            Typeface font = Typeface.createFromAsset(
                    view.getContext().getAssets(),
                    "font/Montserrat-SemiBold.ttf"
            );
            this.typeLabel.setTypeface(font);
            this.assetLabel.setTypeface(font);
            this.addressLabel.setTypeface(font);
            this.noteText.setTypeface(font);
            this.tagNoteLabel.setTypeface(font);
            this.swipeCount1Label.setTypeface(font);
        }
    }

    /**
     * Row shown for a null entry in visibleItems, inflated from item_loading; binding does nothing
     * more with it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * For en_GB, every unit word is read from string resources before the first bind. For other
     * locales the words stay null until the "pop" translations load. The callback then fills all
     * thirteen and calls notifyDataSetChanged, so rows bound before that are rebound with the real
     * words.
     */
    public PopTagAdapter(Context context, ArrayList<PopSchedule> items) {
        this.context = context;
        this.allItems = items;
        this.visibleItems = items;
        this.isEnglish = PrefsStore.getLocale(context).equals("en_GB");
        if (PrefsStore.getLocale(context).equals("en_GB")) {
            this.minSingular = context.getResources().getString(R.string.patrol_min);
            this.minPlural = context.getResources().getString(R.string.patrol_mins);
            this.hourSingular = context.getResources().getString(R.string.patrol_hour);
            this.hoursPlural = context.getResources().getString(R.string.patrol_hours);
            this.daySingular = context.getResources().getString(R.string.patrol_day);
            this.daysPlural = context.getResources().getString(R.string.patrol_days);
            this.weekSingular = context.getResources().getString(R.string.patrol_week);
            this.weeksPlural = context.getResources().getString(R.string.patrol_weeks);
            this.monthSingular = context.getResources().getString(R.string.patrol_month);
            this.monthsPlural = context.getResources().getString(R.string.patrol_months);
            this.yearSingular = context.getResources().getString(R.string.patrol_year);
            this.yearsPlural = context.getResources().getString(R.string.patrol_years);
            this.noSwipeHistory = context.getResources().getString(R.string.patrol_no_swipe_history);
        } else {
            Translator.getInstance().load("pop", context, new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    Translator translator = Translator.getInstance();
                    PopTagAdapter.this.minSingular = translator.translate("patrol_min", context);
                    PopTagAdapter.this.minPlural = translator.translate("patrol_mins", context);
                    PopTagAdapter.this.hourSingular = translator.translate("patrol_hour", context);
                    PopTagAdapter.this.hoursPlural = translator.translate("patrol_hours", context);
                    PopTagAdapter.this.daySingular = translator.translate("patrol_day", context);
                    PopTagAdapter.this.daysPlural = translator.translate("patrol_days", context);
                    PopTagAdapter.this.weekSingular = translator.translate("patrol_week", context);
                    PopTagAdapter.this.weeksPlural = translator.translate("patrol_weeks", context);
                    PopTagAdapter.this.monthSingular = translator.translate("patrol_month", context);
                    PopTagAdapter.this.monthsPlural = translator.translate("patrol_months", context);
                    PopTagAdapter.this.yearSingular = translator.translate("patrol_year", context);
                    PopTagAdapter.this.yearsPlural = translator.translate("patrol_years", context);
                    PopTagAdapter.this.noSwipeHistory = translator.translate("patrol_no_swipe_history", context);
                    PopTagAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 is a tag row. Any other type, which getItemViewType gives for null entries, is a loading row.
        if (viewType == 0) {
            viewHolder = new PopTagViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.pop_list_item, parent, false
                    )
            );
        } else {
            viewHolder = new LoadingViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_loading, parent, false
                    )
            );
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        long swipeTime;
        String day;
        String time;
        if (holder instanceof PopTagViewHolder) {
            PopTagViewHolder vh = (PopTagViewHolder) holder;
            try {
                // For non-en_GB locales every bind starts a "pop" load. Its PopTagSwipeCallback
                // sets this row's last-swipe and swipe-count captions.
                if (!PrefsStore.getLocale(vh.adapter.context).equals("en_GB")) {
                    Translator.getInstance().load("pop", vh.adapter.context, new PopTagSwipeCallback(vh));
                }

                ArrayList<PopSchedule> items = vh.adapter.visibleItems;
                if (items != null) {
                    String tagId = items.get(position).tagId;
                    vh.assetLabel.setText(tagId);
                    vh.addressLabel.setText(items.get(position).address);
                    vh.tagNoteLabel.setText(items.get(position).tagNote);
                    vh.swipeCount1Label.setText(items.get(position).swipeCount);

                    String swipeCountText = String.valueOf(vh.swipeCount1Label);

                    String afterSaveUrlType = items.get(position).propertyType;
                    String swipeCountText2 = String.valueOf(vh.swipeCount1Label);
                    // Only PATROL and ROUTES rows show a type: "START TAG" for starttag, "END TAG"
                    // for stoptag. Any other tag type, or any other property type, hides
                    // typeLabel.
                    if (items.get(position).propertyType.equals("PATROL")
                            || items.get(position).propertyType.equals("ROUTES")) {
                        if (items.get(position).tagType.equals("starttag")) {
                            vh.typeLabel.setText("START TAG");
                        } else if (items.get(position).tagType.equals("stoptag")) {
                            vh.typeLabel.setText("END TAG");
                        } else {
                            vh.typeLabel.setVisibility(View.GONE);
                        }
                    } else {
                        vh.typeLabel.setVisibility(View.GONE);
                    }

                    // The position is captured now; the listener reads visibleItems at that index
                    // when the icon is tapped.
                    vh.liveEventIcon.setOnClickListener(new PopTagIncidentClickListener(vh, position));

                    // An empty timeStamp means no recorded swipe, so the note shows noSwipeHistory
                    // and the tick is hidden. Otherwise timeStamp is read as epoch seconds and
                    // compared with the current epoch.
                    if (items.get(position).timeStamp.equals("")) {
                        vh.noteText.setText(vh.adapter.noSwipeHistory);
                        vh.tickIcon.setVisibility(View.GONE);
                    } else {
                        // The branch is chosen by comparing formatted year, month and day strings,
                        // then elapsed seconds pick the words. So a swipe one hour ago across
                        // midnight takes the previous-day path, not the same-day one.
                        long currentEpoch = AppHelper.getEpochSecondsBoxed();
                        swipeTime = Long.parseLong(items.get(position).timeStamp);
                        String currentYear = AppHelper.formatEpochSeconds(currentEpoch, "yyyy");
                        String swipeYear = AppHelper.formatEpochSeconds(swipeTime, "yyyy");

                        if (currentYear.equals(swipeYear)) {
                            String currentMonth = AppHelper.formatEpochSeconds(currentEpoch, "MM");
                            String swipeMonth = AppHelper.formatEpochSeconds(swipeTime, "MM");

                            if (currentMonth.equals(swipeMonth)) {
                                String currentDay = AppHelper.formatEpochSeconds(currentEpoch, "dd");
                                day = AppHelper.formatEpochSeconds(swipeTime, "dd");

                                if (currentDay.equals(day)) {
                                    // Splits elapsed seconds into hours, minutes and seconds by
                                    // integer division. For example, 9000 seconds gives 2 hours,
                                    // 30 minutes and 0 seconds, stored first as "2: 30: 0".
                                    long diff = currentEpoch - swipeTime;
                                    int intValue = (int) diff;
                                    int intValue2 = intValue / 3600;
                                    int intValue3 = (intValue - (intValue2 * 3600)) / 60;
                                    int intValue4 = intValue - (intValue2 * 3600) - (intValue3 * 60);
                                    vh.adapter.patrolTimeText = intValue2 + ": " + intValue3 + ": " + intValue4;

                                    // 24 hours or more keeps the raw "h: m: s" text and the tick as it is
                                    if (intValue2 < 24) {
                                        if (intValue2 > 0) {
                                            if (intValue2 == 1) {
                                                // Exactly one hour uses the singular word; 2 to 23
                                                // hours use the plural, so 9000 seconds ends as "2 "
                                                // with hoursPlural and the tick shown.
                                                time = intValue2 + " " + vh.adapter.hourSingular;
                                            } else {
                                                time = intValue2 + " " + vh.adapter.hoursPlural;
                                            }
                                        } else {
                                            // Under an hour only whole minutes count. 90 seconds
                                            // gives 1 with the singular minute word, and 59
                                            // seconds gives 0 with the plural.
                                            time = intValue3 == 1 ? intValue3 + " " + vh.adapter.minSingular : intValue3 + " " + vh.adapter.minPlural;
                                        }
                                        vh.adapter.patrolTimeText = time;
                                        vh.tickIcon.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // parseInt is the gap between the two day-of-month numbers,
                                    // not elapsed days: a swipe on the 3rd seen on the 10th gives
                                    // 7.
                                    int parseInt = Integer.parseInt(currentDay);
                                    parseInt -= Integer.parseInt(day);

                                    if (parseInt == 1) {
                                        // Previous day: 24 hours or more gives 1 with the day word
                                        // and no tick, while 1 to 23 hours gives the plural hour
                                        // word with the tick. Under an hour only minutes show, so
                                        // 23:30 to 00:10 gives 40 with the plural minute word.
                                        long diff = currentEpoch - swipeTime;
                                        int intValue = (int) diff;
                                        int intValue2 = intValue / 3600;
                                        int intValue3 = (intValue - (intValue2 * 3600)) / 60;
                                        vh.adapter.patrolTimeText = intValue2 + ": " + intValue3 + ": " + (intValue - (intValue2 * 3600) - (intValue3 * 60));

                                        if (intValue2 > 0) {
                                            if (intValue2 >= 24) {
                                                vh.adapter.patrolTimeText = parseInt + " " + vh.adapter.daySingular;
                                                vh.tickIcon.setVisibility(View.GONE);
                                            } else {
                                                vh.adapter.patrolTimeText = intValue2 + " " + vh.adapter.hoursPlural;
                                                vh.tickIcon.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            vh.adapter.patrolTimeText = formatHoursOrMinutes(intValue);
                                            vh.tickIcon.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Two to six days show the plural day word. From seven
                                        // days on, days round up to whole weeks, so 13 days gives
                                        // 2 weeks, and more than four weeks gives 1 month.
                                        if (parseInt < 7) {
                                            vh.adapter.patrolTimeText = parseInt + " " + vh.adapter.daysPlural;
                                            vh.tickIcon.setVisibility(View.GONE);
                                        } else {
                                            // Days round up to weeks. 7 gives 1, which shows "1 "
                                            // with weekSingular, and 8 gives 2 with weeksPlural.
                                            // 29 gives 5, which is over four, so it shows "1 "
                                            // with monthSingular.
                                            parseInt = (int) Math.ceil(parseInt / 7.0);
                                            if (parseInt == 1) {
                                                vh.adapter.patrolTimeText = "1 " + vh.adapter.weekSingular;
                                                vh.tickIcon.setVisibility(View.GONE);
                                            } else if (parseInt <= 4) {
                                                vh.adapter.patrolTimeText = parseInt + " " + vh.adapter.weeksPlural;
                                                vh.tickIcon.setVisibility(View.GONE);
                                            } else {
                                                vh.adapter.patrolTimeText = "1 " + vh.adapter.monthSingular;
                                                vh.tickIcon.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Different month in the same year. intValue is the gap between
                                // month numbers, while the words below come from elapsed seconds.
                                int intValue = Integer.parseInt(currentMonth)
                                        - Integer.parseInt(swipeMonth);
                                long diff = currentEpoch - swipeTime;

                                if (intValue == 1) {
                                    int intValue2 = (int) diff;
                                    // Whole elapsed days by truncation: 100000 seconds is 27
                                    // hours, which gives 1 day.
                                    int days = intValue2 / 3600 / 24;
                                    int weeks = days / 7;
                                    String.valueOf(days);
                                    String.valueOf(weeks);

                                    // In the adjacent month, under a day shows hours or minutes.
                                    // Up to 7 days shows 1 week, so 3 days also shows "1 week".
                                    // Each further seven days adds a week up to 4, and more than
                                    // 28 days shows 1 month.
                                    if (days < 1) {
                                        vh.adapter.patrolTimeText = formatHoursOrMinutes(intValue2);
                                    } else if (days <= 7) {
                                        vh.adapter.patrolTimeText = "1 " + vh.adapter.weekSingular;
                                    } else if (days <= 14) {
                                        vh.adapter.patrolTimeText = "2 " + vh.adapter.weeksPlural;
                                    } else if (days <= 21) {
                                        vh.adapter.patrolTimeText = "3 " + vh.adapter.weeksPlural;
                                    } else if (days <= 28) {
                                        vh.adapter.patrolTimeText = "4 " + vh.adapter.weeksPlural;
                                    } else {
                                        vh.adapter.patrolTimeText = "1 " + vh.adapter.monthSingular;
                                    }
                                } else {
                                    int intValue3 = (int) diff;
                                    // Two or more months apart: days are split into 30-day months,
                                    // and a remainder over 15 rounds up. 75 days gives 2 with the
                                    // plural month word, and 76 gives 3.
                                    int days = intValue3 / 3600 / 24;
                                    int months = days / 30;
                                    int remainder = days % 30;
                                    String.valueOf(months);
                                    String.valueOf(days);
                                    String.valueOf(remainder);

                                    if (remainder > 15) {
                                        vh.adapter.patrolTimeText = (months + 1) + " " + vh.adapter.monthsPlural;
                                    } else {
                                        vh.adapter.patrolTimeText = months + " " + vh.adapter.monthsPlural;
                                    }
                                }
                                // Every result in the different-month path hides the tick.
                                vh.tickIcon.setVisibility(View.GONE);
                            }
                        } else {
                            // Under a year of elapsed time shows hours, days, weeks or months;
                            // otherwise calendar years are compared.
                            int diffYear = Integer.parseInt(currentYear)
                                    - Integer.parseInt(swipeYear);
                            long diff = currentEpoch - swipeTime;
                            // Elapsed days decide the words, with weeks rounded up. For example, a
                            // swipe 20 days ago across the new year gives ceil(20 / 7.0) = 3, so
                            // "3 " with weeksPlural.
                            int days = (int) (diff / 3600 / 24);
                            if (days < 1) {
                                vh.adapter.patrolTimeText = formatHoursOrMinutes((int) diff);
                            } else if (days < 7) {
                                vh.adapter.patrolTimeText = days + " " + (days == 1 ? vh.adapter.daySingular : vh.adapter.daysPlural);
                            } else if (days <= 28) {
                                int weeks = (int) Math.ceil(days / 7.0);
                                vh.adapter.patrolTimeText = weeks + " " + (weeks == 1 ? vh.adapter.weekSingular : vh.adapter.weeksPlural);
                            } else if (days < 365) {
                                // Months round to nearest on a 30-day basis. 45 days gives 1 with
                                // monthSingular, 46 gives 2, and 364 gives 12 with the plural
                                // word.
                                int months = days / 30 + (days % 30 > 15 ? 1 : 0);
                                vh.adapter.patrolTimeText = months + " " + (months == 1 ? vh.adapter.monthSingular : vh.adapter.monthsPlural);
                            } else if (diffYear == 1) {
                                vh.adapter.patrolTimeText = diffYear + " " + vh.adapter.yearSingular;
                            } else {
                                vh.adapter.patrolTimeText = diffYear + " " + vh.adapter.yearsPlural;
                            }
                            vh.tickIcon.setVisibility(View.GONE);
                        }
                        // Every timestamped path ends here, so the row shows whatever
                        // patrolTimeText holds at this point.
                        vh.noteText.setText(vh.adapter.patrolTimeText);
                    }

                    // Writes the displayed text back to the item, so its note becomes
                    // noSwipeHistory or the elapsed-time text.
                    vh.adapter.visibleItems.get(position).note = vh.noteText.getText().toString();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // These reads index visibleItems again outside the try, so the note copied is the one
            // written back above, or the older value if that write was skipped.
            tempItem.note = this.visibleItems.get(position).note;
            tempItem.tagId = vh.assetLabel.getText().toString();
            tempItem.address = vh.addressLabel.getText().toString();
            tempItem.swipeCount = this.visibleItems.get(position).swipeCount;
            tempItem.timeStamp = this.visibleItems.get(position).timeStamp;
            // Relies on PopSchedule equality, so an item equal to one already in swipedItems is
            // not added again.
            if (!this.swipedItems.contains(this.visibleItems.get(position))) {
                this.swipedItems.add(this.visibleItems.get(position));
            }
            // A non-recyclable holder is not reused for another position, so views hidden above,
            // such as typeLabel, stay as set for this row.
            vh.setIsRecyclable(false);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder wh = (LoadingViewHolder) holder;
        }
    }

    /**
     * Truncates to whole hours when there is at least one, otherwise to whole minutes. 5400 gives
     * 1 with hourSingular, 3599 gives 59 with minPlural, and 30 gives 0 with minPlural.
     */
    private String formatHoursOrMinutes(int seconds) {
        int hours = seconds / 3600;
        if (hours > 0) {
            return hours + " " + (hours == 1 ? this.hourSingular : this.hoursPlural);
        }
        int minutes = seconds / 60;
        return minutes + " " + (minutes == 1 ? this.minSingular : this.minPlural);
    }

    /**
     * The TranslationHost hooks do nothing here; the unit words arrive through the callback set up
     * in the constructor.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {
    }

    @Override
    public void onError(String message) {
    }

    /**
     * Each call returns a new filter bound to this adapter, so no filter state is kept between
     * searches.
     */
    @Override
    public Filter getFilter() {
        return new PopTagFilter();
    }

    /**
     * The search PopScheduleActivity and PopScheduleActivitynew run as adapter.new PopTagFilter();
     * the top-level app.audit.ui.PopTagFilter does the work over this adapter.
     */
    public class PopTagFilter extends app.audit.ui.PopTagFilter {
        public PopTagFilter() {
            super(PopTagAdapter.this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry yields view type 1, which onCreateViewHolder turns into a loading row.
        return this.visibleItems.get(position) == null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        ArrayList<PopSchedule> items = this.visibleItems;
        // A null visibleItems counts as zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * The adapter's context must be an Activity whose layout holds a ConstraintLayout with id
     * linear, or the casts fail. The message is logged and shown with duration 0, which is
     * Snackbar.LENGTH_LONG, as 12sp black text on colorPrimary2.
     */
    public static void showSnackbar(PopTagAdapter adapter, String message) {
        Log.e("sync ", message);
        adapter.rootLayout = (ConstraintLayout) ((Activity) adapter.context).findViewById(R.id.linear);
        Snackbar snackbar = Snackbar.make(adapter.rootLayout, message, 0);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(adapter.context, R.color.colorPrimary2));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(adapter.context, R.color.backgroundColorBlack));
        textView.setTextSize(12.0f);
        // API 23 and above center the text by text alignment; older versions use horizontal
        // gravity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        snackbar.show();
    }
}
