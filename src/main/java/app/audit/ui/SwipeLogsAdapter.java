/*
 * Renders grouped log entries in an expandable list: each group header shows its title, note, time
 * and status, and may show an empty-list message. Each child row is drawn from one of three record
 * kinds: incidents, sync summaries and tag records. Headers and rows are looked up through the
 * shared groups list and the childItems map, which is keyed by each header's key. All three child
 * kinds inflate the same row layout and then show or hide views to suit the kind. For non-English
 * locales, labels come from the shared Translator: a translation set is loaded, and the text is
 * written inside the TranslationCallback once onLoaded runs. The constructor fixes the theme and
 * the englishLocale flag, while dateFormat can be switched to a US pattern during any child bind.
 */
package app.audit.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.Analytics;
import app.api.PrefsStore;
import app.media.AppHelper;
import app.survey.model2.GroupHeader;
import app.survey.model2.Incident;
import app.survey.model2.SortableItem;
import app.survey.model2.SyncSummary;
import app.survey.model2.TagRecord;
import app.translation.Translator;
import app.translation.TranslationCallback;
import app.translation.TranslationHost;
import database.TagDatabase;
import io.mytag.mytagio.activity.SwipeLogsListActivity;
import io.mytag.mytagio.dev.R;

import java.util.HashMap;
import java.util.List;

/**
 * Backed by the ordered groups list and the childItems map; every group's key must be present in
 * the map, because getChild and getChildrenCount call methods on the map lookup directly and a
 * missing key gives a null list and a NullPointerException.
 */
public class SwipeLogsAdapter extends BaseExpandableListAdapter implements Filterable, TranslationHost
{

	/**
	 * Caches the views of one inflated child row so a recycled row skips the findViewById calls;
	 * the same holder type serves all three child kinds because they share one layout.
	 */
	public static class ChildViewHolder
	{
		/**
		 * syncedAlt, questionSetAlt, noteAlt and checkedAlt are bound to the same view ids as
		 * synced, questionSet, note and checked, so translated labels written through them land on
		 * those same views.
		 */
		public TextView tagId, tagNote, syncTitle, syncedAlt, questionSetAlt, noteAlt, checkedAlt, tagNot, pot, survey, labelNew, tagTime, syncTime, note, checked, synced, mediaLabel, propertyName;
		public ImageView liveEvent, noteImage, tagSymbol, tickImage;
		public LinearLayout linearLayout;
		public TextView questionSetText, questionSet;
	}

	/**
	 * Caches the header views of one inflated group row, stored in the row's tag.
	 */
	public static class GroupViewHolder
	{
		public TextView title, headerNote, headerTime, headerStatus, emptyLabel;
		public LinearLayout emptyLayout;
	}

	/**
	 * Used for inflation, resources, preferences, assets, the tag database and every translation
	 * call.
	 */
	public Context context;
	/**
	 * Starts as a day-first 24-hour pattern; each child bind replaces it with the month-first
	 * 12-hour pattern when the country code contains en_US, and nothing in this class sets it
	 * back.
	 */
	public String dateFormat = "dd/MM/yyyy HH:mm:ss";
	/**
	 * Read once from preferences in the constructor; picks the dark or light tick drawable for
	 * synced rows.
	 */
	public boolean darkTheme = false;
    /**
     * Not assigned in this class; getGroupView compares it with the SwipeTab values, and when it
     * is null or matches none of them the generic item-list message is used.
     */
    public SwipeLogsListActivity.SwipeTab listMode;
    public List<GroupHeader> groups;
    /**
     * Maps a group header's key to that group's children, which are Incident, SyncSummary or
     * TagRecord objects as far as getChildView is concerned.
     */
    public HashMap<String, List<SortableItem>> childItems;
    /**
     * True unless the constructor finds a locale other than en_GB; child rows use it to choose
     * between resource strings and Translator text.
     */
    public Boolean englishLocale = true;
    /**
     * Overwritten on every TagRecord bind with that record's note and thumb URL, so between binds
     * they hold the values of the last tag record drawn.
     */
    public String logType,action;
    /**
     * Singleton shared by every callback in this adapter; the callbacks read translations through
     * it after load has finished.
     */
    public Translator translator = Translator.getInstance();

    // Shows the text with the failure part coloured; hides the view when size is zero
	public final void setHighlightedText(TextView tv, String textToHighlight, String textHighlightReverse, int color , int size, int failureCount)
	{
		// Sets the text as SPANNABLE so that getText returns a Spannable that can take a span,
		// then colours only the first occurrence of the reverse text. For example, "Report 3/5
		// success, 2/5 failure" with reverse text "2/5 failure" gets a span from that substring's
		// index to index plus its length. With failureCount 0 no span is added, and with size 0
		// the view is hidden. Any exception thrown by setSpan, such as the one caused by an index
		// of -1 when the substring is absent, is caught, and the text stays shown without colour.
		try {
			tv.setText(textToHighlight, TextView.BufferType.SPANNABLE);
			Spannable str = (Spannable) tv.getText();
			if(size > 0) {
				if(failureCount > 0) {
					String highlightedText = textHighlightReverse;
					int i = textToHighlight.indexOf(highlightedText);
					str.setSpan(new ForegroundColorSpan(color), i, i + highlightedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				tv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Resolves the header at the group position, then indexes that header's list in childItems;
	 * the result feeds getChildView's type checks.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		GroupHeader header = groups.get(groupPosition);
		return childItems.get(header.key).get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from the same map lookup as getChild, so both agree on a group's size.
		GroupHeader header = groups.get(groupPosition);
		return childItems.get(header.key).size();
	}

	/**
	 * Reuses convertView when the list supplies one, binds the four header texts, and then decides
	 * whether the empty-state message is shown.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupHeader header = groups.get(groupPosition);
		GroupViewHolder holder;

		// The row is inflated without a parent, and its holder is stored as the view's tag so the
		// recycled path below can get it back with getTag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_group, null);
			holder = new GroupViewHolder();
			holder.title = convertView.findViewById(R.id.labelHeaderTitle);
			holder.headerNote = convertView.findViewById(R.id.labelHeaderNote);
			holder.headerTime = convertView.findViewById(R.id.labelHeaderTime);
			holder.headerStatus = convertView.findViewById(R.id.labelHeaderStatus);
			holder.emptyLabel = convertView.findViewById(R.id.labelEmptyList);
			holder.emptyLayout = convertView.findViewById(R.id.lineartextNothing);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.title.setText(header.title);
		holder.headerNote.setText(header.note);
		holder.headerTime.setText(header.time);
		holder.headerStatus.setText(header.status);

		// The emptiness test looks at the first group's list, not the current one, and needs
		// childItems to hold at least one entry. With two groups where the first has 0 items and
		// the second has 4, both headers show the message; with groups empty, groups.get(0)
		// throws.
		if ((childItems.size()> 0) && (childItems.get(groups.get(0).key).size() == 0)) {
			holder.emptyLabel.setVisibility(View.VISIBLE);
			holder.emptyLayout.setVisibility(View.VISIBLE);

			// The message depends on the tab: SWIPE, INCIDENT, ALL and QR each have their own
			// message, while SYNC and any other value share the item-list message. Unlike child
			// rows, this method reads the locale from PrefsStore on every call rather than using
			// englishLocale.
			if(listMode == SwipeLogsListActivity.SwipeTab.SWIPE) {
				if (PrefsStore.getLocale(context).equals("en_GB")) {
					holder.emptyLabel.setText(context.getResources().getText(R.string.message_empty_swipe_list));
				} else {
					// For non-en_GB locales the "swipe" set is loaded and the label text is
					// written only when onLoaded runs.
					Translator loader = Translator.getInstance();
					// The anonymous callback can capture only effectively final locals, and holder
					// is assigned in two branches, so it is copied to a final variable first.
					final GroupViewHolder finalHolder = holder;
					loader.load("swipe", context, new TranslationCallback()
					{
						@Override
						public void onLoaded(HashMap<String, String> translations)
						{
							Translator translator = Translator.getInstance();
							finalHolder.emptyLabel.setText(translator.translate("message_empty_swipe_list", context));
						}
					});
				}
			} else if(listMode == SwipeLogsListActivity.SwipeTab.INCIDENT)
			{
				if(PrefsStore.getLocale(context).equals("en_GB")){
					holder.emptyLabel.setText(context.getResources().getText(R.string.message_empty_incident_list));
				} else {
					Translator loader = Translator.getInstance();
					final GroupViewHolder finalHolder = holder;
					loader.load("swipe", context, new TranslationCallback()
					{
						@Override
						public void onLoaded(HashMap<String, String> translations)
						{
							Translator translator = Translator.getInstance();
							finalHolder.emptyLabel.setText(translator.translate("message_empty_incident_list", context));
						}
					});
				}
			} else if (listMode == SwipeLogsListActivity.SwipeTab.ALL) {
				if(PrefsStore.getLocale(context).equals("en_GB")) {
					holder.emptyLabel.setText(context.getResources().getText(R.string.message_empty_incident_swipe_list));
				} else {
					Translator loader = Translator.getInstance();
					final GroupViewHolder finalHolder = holder;
					loader.load("swipe", context, new TranslationCallback()
					{
						@Override
						public void onLoaded(HashMap<String, String> translations)
						{
							Translator translator = Translator.getInstance();
							finalHolder.emptyLabel.setText(translator.translate("message_empty_incident_swipe_list", context));
						}
					});
				}
			} else if (listMode == SwipeLogsListActivity.SwipeTab.QR) {
				if(PrefsStore.getLocale(context).equals("en_GB")){
					holder.emptyLabel.setText(context.getResources().getText(R.string.message_empty_qr_list));
				} else {
					Translator loader = Translator.getInstance();
					final GroupViewHolder finalHolder = holder;
					loader.load("swipe", context, new TranslationCallback()
					{
						@Override
						public void onLoaded(HashMap<String, String> translations)
						{
							Translator translator = Translator.getInstance();
							finalHolder.emptyLabel.setText(translator.translate("message_empty_qr_list", context));
						}
					});
				}
			} else if (listMode == SwipeLogsListActivity.SwipeTab.SYNC) {
				if(PrefsStore.getLocale(context).equals("en_GB")) {
					holder.emptyLabel.setText(context.getResources().getText(R.string.message_empty_item_list));
				} else {
					Translator loader = Translator.getInstance();
					final GroupViewHolder finalHolder = holder;
					loader.load("swipe", context, new TranslationCallback()
					{
						@Override
						public void onLoaded(HashMap<String, String> translations)
						{
							Translator translator = Translator.getInstance();
							finalHolder.emptyLabel.setText(translator.translate("message_empty_item_list", context));
						}
					});
				}
			} else {
				if (PrefsStore.getLocale(context).equals("en_GB")) {
					holder.emptyLabel.setText(context.getResources().getText(R.string.message_empty_item_list));
				} else {
					Translator loader = Translator.getInstance();
					final GroupViewHolder finalHolder = holder;
					loader.load("swipe", context, new TranslationCallback()
					{
						@Override
						public void onLoaded(HashMap<String, String> translations)
						{
							Translator translator = Translator.getInstance();
							finalHolder.emptyLabel.setText(translator.translate("message_empty_item_list", context));
						}
					});
				}
			}
		} else {
			// A recycled header may have been made visible for an earlier empty list, so both
			// views are hidden explicitly here.
			holder.emptyLayout.setVisibility(View.GONE);
			holder.emptyLabel.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Left empty; translations in this adapter arrive through the TranslationCallback passed to
	 * each load call instead.
	 */
	@Override
	public void onTranslationsReady(HashMap<String, String> translations) {

	}

	/**
	 * Left empty, so load errors reported through this host have no effect on the list.
	 */
	@Override
	public void onError(String error) {

	}

	/**
	 * The child position doubles as its id; with hasStableIds false the list does not expect ids
	 * to survive data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Dispatches on the child's runtime type: Incident, then SyncSummary, and anything else is
	 * cast to TagRecord, which throws ClassCastException for another type. Since a recycled row
	 * may have been drawn as a different kind, each branch sets the visibility of the views it
	 * relies on instead of trusting the previous state.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		final Object child = getChild(groupPosition, childPosition);
		ChildViewHolder holder;

		if (child instanceof Incident) {
            Incident item = (Incident) child;

            // The holder and, for non-English locales, the translated question set, note and
            // checked labels are set up only when a new row is inflated; a recycled row keeps the
            // labels it got then.
            if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_child_incident_new, null);
				holder = new ChildViewHolder();
				holder.syncTitle = convertView.findViewById(R.id.label_item_sync_title);
				holder.tagId = convertView.findViewById(R.id.labelItemTagId);
				holder.tagId = convertView.findViewById(R.id.labelItemTagId);
				holder.tagNote = convertView.findViewById(R.id.labelItemTagNote);
				holder.tagNot = convertView.findViewById(R.id.labelItemTagNot);
				holder.survey = convertView.findViewById(R.id.labelSurvey);
				holder.labelNew = convertView.findViewById(R.id.labelnew);
				holder.pot = convertView.findViewById(R.id.labelPot);
				holder.tagTime = convertView.findViewById(R.id.labelItemTagTime);
				holder.syncTime = convertView.findViewById(R.id.labelItemSyncTime);
				holder.note = convertView.findViewById(R.id.note);
				holder.checked = convertView.findViewById(R.id.checked);
				holder.synced = convertView.findViewById(R.id.synced);
				holder.tagSymbol = convertView.findViewById(R.id.imageItemTagSymbol);
				holder.mediaLabel = convertView.findViewById(R.id.labelmedia);
				holder.questionSetText = convertView.findViewById(R.id.questionsettext);
				holder.questionSet = convertView.findViewById(R.id.questionset);
				holder.liveEvent = convertView.findViewById(R.id.live_event);
				holder.noteImage = convertView.findViewById(R.id.noteimage);
				holder.tickImage = convertView.findViewById(R.id.tickimage);
				holder.linearLayout = convertView.findViewById(R.id.linear);
				holder.propertyName = convertView.findViewById(R.id.label_property_name);
                holder.syncedAlt = convertView.findViewById(R.id.synced);
                holder.questionSetAlt = convertView.findViewById(R.id.questionset);
                holder.noteAlt = convertView.findViewById(R.id.note);
                holder.checkedAlt = convertView.findViewById(R.id.checked);
                if(!englishLocale) {
                    final ChildViewHolder finalHolder = holder;
                    translator.load("swipe", context, new TranslationCallback()
                    {
                        @Override
                        public void onLoaded(HashMap<String, String> translations)
                        {
                            finalHolder.questionSetAlt.setText(translator.translate("question_set", context));
                            finalHolder.noteAlt.setText(translator.translate("note", context));
                            finalHolder.checkedAlt.setText(translator.translate("checked", context));
                        }
                    });
                }
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// The typeface is created from the asset on every bind and applied to the row's text
			// views.
			Typeface fontSFBoldTwo = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-SemiBold.ttf");
			holder.tagId.setTypeface(fontSFBoldTwo);
			holder.tagNot.setTypeface(fontSFBoldTwo);
			holder.note.setTypeface(fontSFBoldTwo);
			holder.checked.setTypeface(fontSFBoldTwo);
			holder.synced.setTypeface(fontSFBoldTwo);
			holder.tagNote.setTypeface(fontSFBoldTwo);
			holder.tagTime.setTypeface(fontSFBoldTwo);
			holder.mediaLabel.setTypeface(fontSFBoldTwo);
			holder.questionSetText.setTypeface(fontSFBoldTwo);
			holder.questionSet.setTypeface(fontSFBoldTwo);
			holder.propertyName.setTypeface(fontSFBoldTwo);

			// Hides the sync-summary views (title, survey, labelNew, pot, synced, sync time, tick
			// and linear layout) and shows the incident fields.
			holder.syncTitle.setVisibility(View.GONE);
			holder.tagId.setVisibility(View.VISIBLE);
			holder.tagNot.setVisibility(View.VISIBLE);
			holder.liveEvent.setVisibility(View.VISIBLE);
			holder.survey.setVisibility(View.GONE);
			holder.labelNew.setVisibility(View.GONE);
			holder.pot.setVisibility(View.GONE);
			holder.synced.setVisibility(View.GONE);
			holder.mediaLabel.setVisibility(View.VISIBLE);
			holder.questionSetText.setVisibility(View.VISIBLE);
			holder.questionSet.setVisibility(View.VISIBLE);
			holder.note.setVisibility(View.VISIBLE);
			holder.noteImage.setVisibility(View.VISIBLE);
			holder.survey.setVisibility(View.GONE);
			holder.checked.setVisibility(View.VISIBLE);
			holder.propertyName.setVisibility(View.VISIBLE);
			holder.tagTime.setVisibility(View.VISIBLE);
			holder.tagNote.setVisibility(View.VISIBLE);
			holder.syncTime.setVisibility(View.GONE);
			holder.tickImage.setVisibility(View.GONE);
			holder.linearLayout.setVisibility(View.GONE);
			holder.tagSymbol.setVisibility(View.VISIBLE);

			// A tag known to the database as associated or pool shows the incident's label; any
			// other tag shows "N/A". The questionSet and questionSetText views are visible either
			// way.
			TagDatabase db = new TagDatabase(context);

			if (db.hasAssociatedTag(item.getTagId()) || db.hasPoolTag(item.getTagId())) {
				holder.questionSet.setVisibility(View.VISIBLE);
				holder.questionSetText.setVisibility(View.VISIBLE);
				holder.questionSetText.setText(item.getLabel());
			} else {
				holder.questionSet.setVisibility(View.VISIBLE);
				holder.questionSetText.setVisibility(View.VISIBLE);
				holder.questionSetText.setText("N/A");
			}

			// Sends the photo flag to analytics as a string on every bind.
			Analytics.log(String.valueOf(item.hasPhoto()));
			// A photo takes priority over a video. With a photo, the "image added" text is set
			// only when a photo path or image URL exists; a video sets the "video added" text;
			// with neither, the media label is hidden.
			if (item.hasPhoto()) {
				if (item.getPhotoPath() != null || item.getImageUrl() != null) {
					holder.mediaLabel.setVisibility(View.VISIBLE);
					// Non-English rows load the "incident" set and write the translated text in
					// the callback; English rows use the resource string directly.
					if(!englishLocale) {
                        final ChildViewHolder finalHolder = holder;
                        translator.load("incident", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> translations) {
                                finalHolder.mediaLabel.setText(translator.translate("msg_image_added", context));
                            }
                        });
					} else {
						holder.mediaLabel.setText(R.string.msg_image_added);
					}
				}
			} else if (item.hasVideo()) {
				if (item.getVideoPath() != null || item.getNotes() != null || item.hasVideo()) {
					if(!englishLocale) {
						final ChildViewHolder finalHolder = holder;
						translator.load("incident", context, new TranslationCallback() {
                            @Override
                            public void onLoaded(HashMap<String, String> translations) {
                                finalHolder.mediaLabel.setText(translator.translate("msg_video_added", context));
                            }
                        });
					} else {
                        holder.mediaLabel.setText(R.string.msg_video_added);
                    }
				}
			} else {
                holder.mediaLabel.setVisibility(View.GONE);
            }

			// The tag id, question set and image URL go to tagId, tagNot and propertyName; the
			// three analytics events log the note, question set and image URL under one event
			// name.
			holder.tagId.setText(item.getTagId());
			holder.tagNot.setText(item.getQuestionSet());
			holder.propertyName.setText(item.getImageUrl());
			Analytics.logEvent("TagnoteIn", item.getNote());
			Analytics.logEvent("TagnoteIn", item.getQuestionSet());
			Analytics.logEvent("TagnoteIn", item.getImageUrl());

			// An empty description falls back to the invalid-incident string; otherwise the
			// description is passed through AppHelper.capitalize.
			if (item.getDescription().length() == 0) {
				holder.tagNote.setText(R.string.invalid_incident);
			} else {
				holder.tagNote.setText(AppHelper.capitalize(item.getDescription()));
			}

			// The check uses contains on the country code, so any code containing the substring
			// en_US switches the shared dateFormat field.
			if (PrefsStore.getCountryCode(context).contains("en_US")) {
				dateFormat = "MM/dd/yyyy hh:mm:ss a";
			}

			// The creation time is held in epoch seconds and formatted with the current
			// dateFormat.
			holder.tagTime.setText(AppHelper.formatEpochSecondsDefault(item.getCreatedAtSeconds(), dateFormat));

			// Only SYNCED incidents get a tick, in the dark or light variant; other rows clear the
			// image so a recycled row does not keep an earlier tick.
			if (item.getStatus() == Incident.IncidentStatus.SYNCED) {
                if(darkTheme) {
                    holder.tagSymbol.setImageResource(R.drawable.tickimage);
                } else {
                    holder.tagSymbol.setImageResource(R.drawable.tickimage_light);
                }
			} else {
				holder.tagSymbol.setImageBitmap(null);
			}

		} else if(child instanceof SyncSummary){
			// The same layout is reused to show five count lines: tagId for reports, tagNot for
			// swipes, survey for Q&A, labelNew for audits and pot for pot, along with the sync
			// time.
			SyncSummary item = (SyncSummary) child;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_child_incident_new, null);
				holder = new ChildViewHolder();
				holder.syncTitle = convertView.findViewById(R.id.label_item_sync_title);
				holder.tagId = convertView.findViewById(R.id.labelItemTagId);
				holder.tagNote = convertView.findViewById(R.id.labelItemTagNote);
				holder.tagNot = convertView.findViewById(R.id.labelItemTagNot);
				holder.survey = convertView.findViewById(R.id.labelSurvey);
				holder.labelNew = convertView.findViewById(R.id.labelnew);
				holder.pot = convertView.findViewById(R.id.labelPot);
				holder.tagTime = convertView.findViewById(R.id.labelItemTagTime);
				holder.syncTime = convertView.findViewById(R.id.labelItemSyncTime);
				holder.note = convertView.findViewById(R.id.note);
				holder.checked = convertView.findViewById(R.id.checked);
				holder.synced = convertView.findViewById(R.id.synced);
				holder.tagSymbol = convertView.findViewById(R.id.imageItemTagSymbol);
				holder.mediaLabel = convertView.findViewById(R.id.labelmedia);
				holder.questionSetText = convertView.findViewById(R.id.questionsettext);
				holder.questionSet = convertView.findViewById(R.id.questionset);
				holder.liveEvent = convertView.findViewById(R.id.live_event);
				holder.noteImage = convertView.findViewById(R.id.noteimage);
				holder.tickImage = convertView.findViewById(R.id.tickimage);
				holder.linearLayout = convertView.findViewById(R.id.linear);
				holder.propertyName = convertView.findViewById(R.id.label_property_name);
                holder.syncedAlt = convertView.findViewById(R.id.synced);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			Typeface fontSFBoldTwo = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-SemiBold.ttf");
			holder.tagId.setTypeface(fontSFBoldTwo);
			holder.tagNot.setTypeface(fontSFBoldTwo);
			holder.survey.setTypeface(fontSFBoldTwo);
			holder.labelNew.setTypeface(fontSFBoldTwo);
			holder.pot.setTypeface(fontSFBoldTwo);
			holder.note.setTypeface(fontSFBoldTwo);
			holder.checked.setTypeface(fontSFBoldTwo);
			holder.synced.setTypeface(fontSFBoldTwo);
			holder.tagNote.setTypeface(fontSFBoldTwo);
			holder.syncTime.setTypeface(fontSFBoldTwo);
			holder.tagTime.setTypeface(fontSFBoldTwo);
			holder.mediaLabel.setTypeface(fontSFBoldTwo);
			holder.questionSetText.setTypeface(fontSFBoldTwo);
			holder.questionSet.setTypeface(fontSFBoldTwo);
			holder.propertyName.setTypeface(fontSFBoldTwo);

			// Hides the incident fields and shows the summary lines, sync time, synced label, tick
			// image and linear layout.
			holder.liveEvent.setVisibility(View.GONE);
			holder.tagId.setVisibility(View.VISIBLE);
			holder.tagNot.setVisibility(View.VISIBLE);
			holder.mediaLabel.setVisibility(View.GONE);
			holder.questionSetText.setVisibility(View.GONE);
			holder.questionSet.setVisibility(View.GONE);
			holder.note.setVisibility(View.GONE);
			holder.noteImage.setVisibility(View.GONE);
			holder.survey.setVisibility(View.VISIBLE);
			holder.labelNew.setVisibility(View.VISIBLE);
			holder.pot.setVisibility(View.VISIBLE);
			holder.checked.setVisibility(View.GONE);
			holder.tagTime.setVisibility(View.GONE);
			holder.tagNote.setVisibility(View.GONE);
			holder.syncTime.setVisibility(View.VISIBLE);
			holder.tagSymbol.setVisibility(View.GONE);
			holder.synced.setVisibility(View.VISIBLE);
			holder.linearLayout.setVisibility(View.VISIBLE);
			holder.tickImage.setVisibility(View.VISIBLE);
			holder.propertyName.setVisibility(View.GONE);
			// No other branch sets a text size, so a recycled row of another kind keeps this
			// larger size on tagId.
			holder.tagId.setTextSize(20);

			// The sync title uses the same typeface and a fixed highlight colour; its text is set
			// only when there are failures.
			holder.syncTitle.setTypeface(fontSFBoldTwo);
			holder.syncTitle.setTextColor(Color.parseColor("#FF0000"));

			// Each category has three counts taken from the summary's getters. For example,
			// countIncida comes from getIncidentCount, countIncidat from getIncidentSuccess and
			// countIncidaf from getIncidentFailure, and the swipe, survey, audit and pot names
			// follow the same order.
			int countIncida = AppHelper.parseIntOrZero(item.getIncidentCount());
			int countIncidat = AppHelper.parseIntOrZero(item.getIncidentSuccess());
			int countIncidaf = AppHelper.parseIntOrZero(item.getIncidentFailure());
			int countSwipea = AppHelper.parseIntOrZero(item.getSwipeCount());
			int countSwipet = AppHelper.parseIntOrZero(item.getSwipeSuccess());
			int countSwipef = AppHelper.parseIntOrZero(item.getSwipeFailure());
			int countSurveya = AppHelper.parseIntOrZero(item.getSurveyCount());
			int countSurveyt = AppHelper.parseIntOrZero(item.getSurveySuccess());
			int countSurveyf = AppHelper.parseIntOrZero(item.getSurveyFailure());
			int countAuditya = AppHelper.parseIntOrZero(item.getAuditCount());
			int countAuditt = AppHelper.parseIntOrZero(item.getAuditSuccess());
			int countAuditf = AppHelper.parseIntOrZero(item.getAuditFailure());
			int countPota = AppHelper.parseIntOrZero(item.getPotCount());
			int countPott = AppHelper.parseIntOrZero(item.getPotSuccess());
			int countPotf = AppHelper.parseIntOrZero(item.getPotFailure());

			// The English parts use the category total as the denominator for both success and
			// failure. For example, with a total of 5, 3 successes and 2 failures, they read "3/5
			// <success>" and "2/5 <failure>".
			String tagIncid = convertView.getResources().getString(R.string.text_syncsummary_report) + " ";
			String tagIncidat2 = countIncidat + "/" + countIncida + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_success);
			String tagIncidaf2 = countIncidaf + "/" + countIncida + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_failure);
			StringBuilder textInci = new StringBuilder("");

			String tagSwip = convertView.getResources().getString(R.string.text_syncsummary_swipe) + " ";
			String tagSwipt2 = countSwipet + "/" + countSwipea + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_success);
			String tagSwipf2 = countSwipef + "/" + countSwipea + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_failure);
			StringBuilder textSwip = new StringBuilder("");

			String tagSurv = convertView.getResources().getString(R.string.text_syncsummary_qna) + " ";
			String tagSurvt2 = countSurveyt + "/" + countSurveya + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_success);
			String tagSurvf2 = countSurveyf + "/" + countSurveya + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_failure);
			StringBuilder textSurv = new StringBuilder("");

			String tagAud = convertView.getResources().getString(R.string.text_syncsummary_audit) + " ";
			String tagAudt2 = countAuditt + "/" + countAuditya + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_success);
			String tagAudf2 = countAuditf + "/" + countAuditya + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_failure);
			StringBuilder textAud = new StringBuilder("");

			String tagPO = convertView.getResources().getString(R.string.text_syncsummary_pot) + " ";
			String tagPOt2 = countPott + "/" + countPota + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_success);
			String tagPOf2 = countPotf + "/" + countPota + " "
									+ convertView.getResources().getString(R.string.text_syncsummary_failure);
			StringBuilder textPO = new StringBuilder("");

			// The translated parts are built on every bind, even in English, and their labels end
			// in "(s):" where the English labels end in a single space.
			String tagIncida3 = translator.translate("syncsummary_report", context) + "(s):  ";
			String textIncidat3 = countIncidat + "/" + countIncida + " "
										+ translator.translate("syncsummary_success", context);
			String textIncidaf3 = countIncidaf + "/" + countIncida + " "
										+ translator.translate("syncsummary_failure", context);
			StringBuilder textIncid3 = new StringBuilder("");

			String tagSwipati3 = translator.translate("syncsummary_swipe", context) + "(s): ";
			String textSwipet3 = countSwipet + "/" + countSwipea + " "
										+ translator.translate("syncsummary_success", context);
			String textSwipef3 = countSwipef + "/" + countSwipea + " "
										+ translator.translate("syncsummary_failure", context);
			StringBuilder textSwip3 = new StringBuilder("");

			String tagSurvy3 = translator.translate("syncsummary_qna", context) + "(s):  ";
			String textSurvyt3 = countSurveyt + "/" + countSurveya + " "
										+ translator.translate("syncsummary_success", context);
			String textSurvyf3 = countSurveyf + "/" + countSurveya + " "
										+ translator.translate("syncsummary_failure", context);
			StringBuilder textSurvy3 = new StringBuilder("");

			String tagAudit3 = translator.translate("text_syncsummary_audit", context) + "(s):  ";
			String textAuditt3 = countAuditt + "/" + countAuditya + " "
										+ translator.translate("syncsummary_success", context);
			String textAuditf3 = countAuditf + "/" + countAuditya + " "
										+ translator.translate("syncsummary_failure", context);
			StringBuilder textAudit3 = new StringBuilder("");

			String tagPOt3 = translator.translate("text_syncsummary_pot", context) + "(s):  ";
			String textPott3 = countPott + "/" + countPota + " "
										+ translator.translate("syncsummary_success", context);
			String textPotf3 = countPotf + "/" + countPota + " "
										+ translator.translate("syncsummary_failure", context);
			StringBuilder textPOT3 = new StringBuilder("");

			// The five failure counts are added up. For example, 2 + 0 + 1 + 0 + 0 gives 3, and
			// the title reads "<title>, 3 <failure>". The title is hidden first so a recycled row
			// shows it only when the sum is positive.
			int failureCount = countIncidaf + countSwipef + countSurveyf + countAuditf + countPotf;
			holder.syncTitle.setVisibility(View.GONE);
			if (englishLocale) {
				if(failureCount > 0) {
					holder.syncTitle.setVisibility(View.VISIBLE);
					holder.syncTitle.setText(convertView.getResources().getString(R.string.text_sync_log_title) + ", " + failureCount + " " + convertView.getResources().getString(R.string.text_syncsummary_failure));
				}
				// Each line is built as the label, then the success part if there are successes,
				// then ", " only when both parts appear, then the failure part. With no failures,
				// the highlight string is set to "" and setHighlightedText adds no colour. With a
				// zero total, the line is hidden. For example, a total of 4 with 4 successes gives
				// "<label> 4/4 <success>", and a total of 4 with 4 failures gives "<label> 4/4
				// <failure>", with the whole fraction coloured.
				if(countIncida > 0) {
					textInci.append(tagIncid);
					if(countIncidat > 0) {
						textInci.append(tagIncidat2);
					}
					if(countIncidaf > 0 ) {
						if(countIncidat > 0) {
							textInci.append(", ");
						}
						textInci.append(tagIncidaf2);
					} else {
						tagIncidaf2 = "";
					}
					setHighlightedText(holder.tagId, textInci.toString(), tagIncidaf2, Color.parseColor("#FF0000"), countIncida, countIncidaf);
				} else {
					holder.tagId.setVisibility(View.GONE);
				}
				// Same pattern for swipes, written to tagNot.
				if(countSwipea > 0) {
					textSwip.append(tagSwip);
					if(countSwipet > 0) {
						textSwip.append(tagSwipt2);
					}
					if(countSwipef > 0 ) {
						if(countSwipet > 0) {
							textSwip.append(", ");
						}
						textSwip.append(tagSwipf2);
					} else {
						tagSwipf2 = "";
					}
					setHighlightedText(holder.tagNot, textSwip.toString(), tagSwipf2, Color.parseColor("#FF0000"), countSwipea, countSwipef);
				} else {
					holder.tagNot.setVisibility(View.GONE);
				}
				// Same pattern for Q&A counts, written to survey.
				if(countSurveya > 0) {
					textSurv.append(tagSurv);
					if(countSurveyt > 0) {
						textSurv.append(tagSurvt2);
					}
					if(countSurveyf > 0) {
						if(countSurveyt > 0) {
							textSurv.append(", ");
						}
						textSurv.append(tagSurvf2);
					} else {
						tagSurvf2 = "";
					}
					setHighlightedText(holder.survey, textSurv.toString(), tagSurvf2, Color.parseColor("#FF0000"), countSurveya, countSurveyf);
				} else {
					holder.survey.setVisibility(View.GONE);
				}
				// Same pattern for audits, written to labelNew.
				if(countAuditya > 0) {
					textAud.append(tagAud);
					if(countAuditt > 0) {
						textAud.append(tagAudt2);
					}
					if(countAuditf > 0 ) {
						if(countAuditt > 0) {
							textAud.append(", ");
						}
						textAud.append(tagAudf2);
					} else {
						tagAudf2 = "";
					}
					setHighlightedText(holder.labelNew, textAud.toString(), tagAudf2, Color.parseColor("#FF0000"), countAuditya, countAuditf);
				} else {
					holder.labelNew.setVisibility(View.GONE);
				}
				// Same pattern for pot counts, written to pot.
				if(countPota > 0) {
					textPO.append(tagPO);
					if(countPott > 0) {
						textPO.append(tagPOt2);
					}
					if(countPotf > 0 ) {
						if(countPott > 0) {
							textPO.append(", ");
						}
						textPO.append(tagPOf2);
					} else {
						tagPOf2 = "";
					}
					setHighlightedText(holder.pot, textPO.toString(), tagPOf2, Color.parseColor("#FF0000"), countPota, countPotf);
				} else {
					holder.pot.setVisibility(View.GONE);
				}
			} else {
				// Mirrors the English path above, using the translated labels and the translated
				// failure word in the title.
				if(failureCount > 0) {
					holder.syncTitle.setVisibility(View.VISIBLE);
					holder.syncTitle.setText(translator.translate("text_sync_log_title", context) + ", " + failureCount + " " + translator.translate("syncsummary_failure", context));
				}
				if(countIncida > 0) {
					textIncid3.append(tagIncida3);
					if(countIncidat > 0) {
						textIncid3.append(textIncidat3);
					}
					if(countIncidaf > 0 ) {
						if(countIncidat > 0) {
							textIncid3.append(", ");
						}
						textIncid3.append(textIncidaf3);
					} else {
						textIncidaf3 = "";
					}
					setHighlightedText(holder.tagId, textIncid3.toString(), textIncidaf3, Color.parseColor("#FF0000"), countIncida, countIncidaf);
				} else {
					holder.tagId.setVisibility(View.GONE);
				}
				if(countSwipea > 0) {
					textSwip3.append(tagSwipati3);
					if(countSwipet > 0) {
						textSwip3.append(textSwipet3);
					}
					if(countSwipef > 0) {
						if(countSwipet > 0) {
							textSwip3.append(", ");
						}
						textSwip3.append(textSwipef3);
					} else {
						textSwipef3 = "";
					}
					setHighlightedText(holder.tagNot, textSwip3.toString(), textSwipef3, Color.parseColor("#FF0000"), countSwipea, countSwipef);
				} else {
					holder.tagNot.setVisibility(View.GONE);
				}
				if(countSurveya > 0) {
					textSurvy3.append(tagSurvy3);
					if(countSurveyt > 0) {
						textSurvy3.append(textSurvyt3);
					}
					if(countSurveyf > 0) {
						if(countSurveyt > 0) {
							textSurvy3.append(", ");
						}
						textSurvy3.append(textSurvyf3);
					} else {
						textSurvyf3 = "";
					}
					setHighlightedText(holder.survey, textSurvy3.toString(), textSurvyf3, Color.parseColor("#FF0000"), countSurveya, countSurveyf);
				} else {
					holder.survey.setVisibility(View.GONE);
				}
				if(countAuditya > 0) {
					textAudit3.append(tagAudit3);
					if(countAuditt > 0) {
						textAudit3.append(textAuditt3);
					}
					if(countAuditf > 0) {
						if(countAuditt > 0) {
							textAudit3.append(", ");
						}
						textAudit3.append(textAuditf3);
					} else {
						textAuditf3 = "";
					}
					setHighlightedText(holder.labelNew, textAudit3.toString(), textAuditf3, Color.parseColor("#FF0000"), countAuditya, countAuditf);
				} else {
					holder.labelNew.setVisibility(View.GONE);
				}
				if(countPota > 0) {
					textPOT3.append(tagPOt3);
					if(countPott > 0) {
						textPOT3.append(textPott3);
					}
					if(countPotf > 0) {
						if(countPott > 0) {
							textPOT3.append(", ");
						}
						textPOT3.append(textPotf3);
					} else {
						textPotf3 = "";
					}
					setHighlightedText(holder.pot, textPOT3.toString(), textPotf3, Color.parseColor("#FF0000"), countPota, countPotf);
				} else {
					holder.pot.setVisibility(View.GONE);
				}
			}

			// The summary row applies the same en_US switch to the shared date format before
			// formatting its timestamp.
			if (PrefsStore.getCountryCode(context).contains("en_US")) {
				dateFormat = "MM/dd/yyyy hh:mm:ss a";
			}

			// The summary's timestamp is in epoch seconds; tagNote is cleared even though it is
			// hidden, so the recycled row carries no stale text.
			holder.syncTime.setText(AppHelper.formatEpochSecondsDefault(item.getTimeStampSeconds(), dateFormat));
			holder.tagNote.setText("");
			// Unlike the other branches, this load runs on every bind and in every locale,
			// overwriting the synced label with its translation when onLoaded runs.
			final ChildViewHolder finalHolder = holder;
			translator.load("swipe", context, new TranslationCallback()
			{
				@Override
				public void onLoaded(HashMap<String, String> translations)
				{
					finalHolder.syncedAlt.setText(translator.translate("synced", context));
				}
			});
		} else {
			// Reached for any child that is neither an Incident nor a SyncSummary.
			TagRecord item = (TagRecord) child;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_item_child_incident_new, null);
				holder = new ChildViewHolder();
				holder.syncTitle = convertView.findViewById(R.id.label_item_sync_title);
				holder.tagId = convertView.findViewById(R.id.labelItemTagId);
				holder.tagNote = convertView.findViewById(R.id.labelItemTagNote);
				holder.tagNot = convertView.findViewById(R.id.labelItemTagNot);
				holder.survey = convertView.findViewById(R.id.labelSurvey);
				holder.labelNew = convertView.findViewById(R.id.labelnew);
				holder.pot = convertView.findViewById(R.id.labelPot);
				holder.tagTime = convertView.findViewById(R.id.labelItemTagTime);
				holder.syncTime = convertView.findViewById(R.id.labelItemSyncTime);
				holder.tagSymbol = convertView.findViewById(R.id.imageItemTagSymbol);
				holder.note = convertView.findViewById(R.id.note);
				holder.checked = convertView.findViewById(R.id.checked);
				holder.synced = convertView.findViewById(R.id.synced);
				holder.mediaLabel = convertView.findViewById(R.id.labelmedia);
				holder.questionSetText = convertView.findViewById(R.id.questionsettext);
				holder.questionSet = convertView.findViewById(R.id.questionset);
				holder.liveEvent = convertView.findViewById(R.id.live_event);
                holder.noteImage = convertView.findViewById(R.id.noteimage);
                holder.tickImage = convertView.findViewById(R.id.tickimage);
                holder.linearLayout = convertView.findViewById(R.id.linear);
                holder.propertyName = convertView.findViewById(R.id.label_property_name);
                holder.syncedAlt = convertView.findViewById(R.id.synced);
                holder.questionSetAlt = convertView.findViewById(R.id.questionset);
                holder.noteAlt = convertView.findViewById(R.id.note);
                holder.checkedAlt = convertView.findViewById(R.id.checked);

				// Translated labels are set only on inflation, as in the incident branch.
				if(!englishLocale) {
					final ChildViewHolder finalHolder = holder;
					translator.load("swipe", context, new TranslationCallback()
					{
						@Override
						public void onLoaded(HashMap<String, String> translations)
						{
                            finalHolder.questionSetAlt.setText(translator.translate("question_set", context));
                            finalHolder.noteAlt.setText(translator.translate("note", context));
                            finalHolder.checkedAlt.setText(translator.translate("checked", context));
						}
					});
				}
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			// Only SYNCED records get a tick, chosen by theme; others clear the image so recycled
			// rows drop it.
			if (item.getState() == TagRecord.SyncState.SYNCED) {
                if(darkTheme) {
                    holder.tagSymbol.setImageResource(R.drawable.tickimage);
                } else {
                    holder.tagSymbol.setImageResource(R.drawable.tickimage_light);
                }
			} else {
				holder.tagSymbol.setImageBitmap(null);
			}

			// Stored in the shared fields: logType chooses the source label below, and action
			// feeds the "Action:" line.
			logType = item.getNote();
            action = item.getThumbUrl();
			// Tag records never show the media label or the live-event image.
			holder.mediaLabel.setVisibility(View.GONE);
            holder.liveEvent.setVisibility(View.GONE);

			Typeface fontSFBoldTwo = Typeface.createFromAsset(context.getAssets(), "font/Montserrat-SemiBold.ttf");
			holder.tagId.setTypeface(fontSFBoldTwo);
			holder.note.setTypeface(fontSFBoldTwo);
			holder.checked.setTypeface(fontSFBoldTwo);
			holder.synced.setTypeface(fontSFBoldTwo);
			holder.tagNote.setTypeface(fontSFBoldTwo);
			holder.tagTime.setTypeface(fontSFBoldTwo);
			holder.tagNot.setTypeface(fontSFBoldTwo);
			holder.questionSetText.setTypeface(fontSFBoldTwo);
			holder.questionSet.setTypeface(fontSFBoldTwo);
			holder.propertyName.setTypeface(fontSFBoldTwo);

			holder.syncTitle.setVisibility(View.GONE);
			holder.tagId.setVisibility(View.VISIBLE);
			holder.tagNot.setVisibility(View.VISIBLE);
			holder.survey.setVisibility(View.GONE);
			holder.labelNew.setVisibility(View.GONE);
			holder.pot.setVisibility(View.GONE);
			holder.synced.setVisibility(View.GONE);
			holder.questionSetText.setVisibility(View.VISIBLE);
			holder.questionSet.setVisibility(View.VISIBLE);
			holder.note.setVisibility(View.VISIBLE);
			holder.noteImage.setVisibility(View.VISIBLE);
			holder.survey.setVisibility(View.GONE);
			holder.propertyName.setVisibility(View.VISIBLE);
			holder.checked.setVisibility(View.VISIBLE);
			holder.tagTime.setVisibility(View.VISIBLE);
			holder.tagNote.setVisibility(View.VISIBLE);
			holder.syncTime.setVisibility(View.GONE);
			holder.tickImage.setVisibility(View.GONE);
			holder.linearLayout.setVisibility(View.GONE);
			// Shows the tag-record fields and hides the sync-summary views, much as the incident
			// branch does.
			holder.tagSymbol.setVisibility(View.VISIBLE);

            // The database check has three outcomes. An associated or pool tag shows the record's
            // label. If isPolTagAbsent returns false, the question set view reads "Action: " and
            // the text maps "INITIAL" to "CHECK IN", keeps any other non-empty action, and shows
            // "N/A" for null or empty. Otherwise the text is "N/A". Only the middle outcome writes
            // the questionSet view's own text.
            TagDatabase db = new TagDatabase(context);

            if (db.hasAssociatedTag(item.getTagId()) || db.hasPoolTag(item.getTagId())) {
                holder.questionSet.setVisibility(View.VISIBLE);
                holder.questionSetText.setVisibility(View.VISIBLE);
                holder.questionSetText.setText(item.getLabel());
            } else { if (!db.isPolTagAbsent(item.getTagId())) {
                holder.questionSet.setVisibility(View.VISIBLE);
                holder.questionSetText.setVisibility(View.VISIBLE);
                holder.questionSet.setText("Action: ");
                if("INITIAL".equals(action)){
                    holder.questionSetText.setText("CHECK IN");
                } else if (action != null && !action.equals("")) {
                    holder.questionSetText.setText(action);
                } else {
                    holder.questionSetText.setText("N/A");
                }
            } else {
                holder.questionSet.setVisibility(View.VISIBLE);
                holder.questionSetText.setVisibility(View.VISIBLE);
                holder.questionSetText.setText("N/A");
            }
            }

			// The note picks the source label: "SWIPE" and "SURVEY_SWIPE" give "Swipe", "Captured
			// in App" gives "CAPTURED IN APP", "TYPE_AUDIT_SWIPE" gives "NFC", and anything else
			// gives "QR". The note must be non-null because equals is called on it. In every case
			// tagId shows the address when it is non-empty, or the tag id otherwise.
			if (logType.equals("SWIPE")) {
				holder.tagNote.setText("Swipe");
				if (!item.getAddress().equals("")) {
					holder.tagId.setText(item.getAddress());
				} else {
					holder.tagId.setText(item.getTagId());
				}
                holder.tagNot.setText(item.getQuestionSet());
                holder.propertyName.setText(item.getImageUrl());
			} else if (logType.equals("SURVEY_SWIPE")) {
                holder.tagNote.setText("Swipe");
                if (!item.getAddress().equals("")) {
                    holder.tagId.setText(item.getAddress());
                } else {
                    holder.tagId.setText(item.getTagId());
                }
                holder.tagNot.setText(item.getQuestionSet());
                holder.propertyName.setText(item.getImageUrl());
            } else if (logType.equals("Captured in App")) {
				holder.tagNote.setText("CAPTURED IN APP");
				if (!item.getAddress().equals("")) {
					holder.tagId.setText(item.getAddress());
				} else {
					holder.tagId.setText(item.getTagId());
				}
                holder.tagNot.setText(item.getQuestionSet());
                holder.propertyName.setText(item.getImageUrl());
			} else if (logType.equals("TYPE_AUDIT_SWIPE")) {
				holder.tagNote.setText("NFC");
				if (!item.getAddress().equals("")) {
					holder.tagId.setText(item.getAddress());
				} else {
					holder.tagId.setText(item.getTagId());
				}
				holder.tagNot.setText(item.getQuestionSet());
                holder.propertyName.setText(item.getImageUrl());
			} else {
				holder.tagNote.setText("QR");
				if (!item.getAddress().equals("")) {
					holder.tagId.setText(item.getAddress());
				} else {
					holder.tagId.setText(item.getTagId());
				}
				holder.tagNot.setText(item.getQuestionSet());
                holder.propertyName.setText(item.getImageUrl());
				// Only the QR fallback logs the question set and image URL to analytics.
				Analytics.logEvent("TagnoteQR", item.getQuestionSet());
				Analytics.logEvent("Tagnoteproperty", item.getImageUrl());
			}

			if (PrefsStore.getCountryCode(context).contains("en_US")) {
				dateFormat = "MM/dd/yyyy hh:mm:ss a";
			}

			// The creation time is formatted like the incident's, using whatever dateFormat now
			// holds.
			holder.tagTime.setText(AppHelper.formatEpochSecondsDefault(item.getCreatedAtSeconds(), dateFormat));
		}

		return convertView;
	}

	/**
	 * Stores the shared data references and reads the theme and locale once; englishLocale becomes
	 * false for any locale other than en_GB and is not re-read afterwards.
	 */
	public SwipeLogsAdapter(Context context, List<GroupHeader> groups, HashMap<String, List<SortableItem>> childItems) {
		this.context = context;
		this.groups = groups;
		this.childItems = childItems;
		this.darkTheme = PrefsStore.getThemeStatus(context);
		if(!PrefsStore.getLocale(context).equals("en_GB")) {
			englishLocale = false;
		}
	}

	/**
	 * Left empty; this adapter shows no loading state.
	 */
	@Override
	public void showLoading(){
	}

	/**
	 * A new Filter is created on each call. Under the Android Filter contract, performFiltering
	 * runs off the UI thread and publishResults runs on it.
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults res = new FilterResults();
				// A null or empty constraint returns a FilterResults that carries no values and a
				// count of zero.
				if (constraint == null || constraint.length() <= 0) return res;

				HashMap<String, List<SortableItem>> filtered = new HashMap<>();

				if (constraint.length() == 0) {
					res.count = childItems.size();
					res.values = childItems;
				} else if (childItems.size() > 0) {
					throw new NullPointerException();
				}

				res.count = filtered.size();
                res.values = filtered;
                return res;
            }

            @Override
            public void publishResults(CharSequence contraint, FilterResults results) {
                // The results are not applied to groups or childItems; the list is only told to
                // redraw from the adapter's current data.
                notifyDataSetChanged();
            }
        };
    }

	/**
	 * Returns the header object at that position, as stored in groups.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * Group ids are positions, consistent with hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are derived from positions, so they shift whenever groups or children are added or
	 * removed.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Every child row reports itself as selectable, so taps reach the list's child click handling.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
