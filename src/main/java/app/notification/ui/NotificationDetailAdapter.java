/*
 * Binds a list of NotificationDetail items into RecyclerView rows. Each row shows the message and
 * a formatted time and, when the item has a file URL, either a PDF block or a Glide-loaded image
 * with action buttons. Each bind creates new click listeners for the row, all sharing this
 * adapter, the item and one holder of MediaUtils.INSTANCE. The expiringSoon flag is one value for
 * all rows: binding sets it from the item's age, and the Download, Share, Copy and Save listeners
 * overwrite it with their own link check before reading it. getLoader creates the loading dialog
 * lazily, from resources for en_GB and through LoaderCallback otherwise.
 */
package app.notification.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.PrefsStore;
import app.audit.ui.LoaderDialog;
import app.media.AppHelper;
import app.media.MediaUtils;
import app.notification.model.NotificationDetail;
import app.translation.Translator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import io.mytag.mytagio.dev.R;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class NotificationDetailAdapter extends RecyclerView.Adapter {
    /**
     * The constructor requires it to be non-null. It is used for timestamp formatting and as the
     * Glide context.
     */
    public Context context;
    /**
     * Set to MediaUtils.INSTANCE by the constructor. It is used here for the file extension and by
     * the listeners for sharing and downloading.
     */
    public MediaUtils fileManager;
    /**
     * There is one flag for the whole adapter, not one per row. After several binds it holds the
     * last bound row's value until a click listener replaces it.
     */
    public boolean expiringSoon;
    public List<NotificationDetail> items;
    /**
     * Null until getLoader builds it for en_GB, or until LoaderCallback builds it after the
     * translations load. Once it is set, getLoader returns the same dialog each time.
     */
    public LoaderDialog loader;

    /**
     * Only the message, timestamp, include block and name views are checked on lookup; the others
     * are kept as found. A null one surfaces as an exception inside onBindViewHolder, which
     * catches it.
     */
    public static final class NotificationDetailViewHolder extends RecyclerView.ViewHolder {
        public final ImageButton downloadButton;
        public final ImageView fileImage;
        public final RelativeLayout relativeLayout;
        public final RelativeLayout imageLayout;
        public final LinearLayout dropdownMenuItems;
        public final LinearLayout linearInclude;
        public final TextView timestampView;
        public final TextView messageView;
        public final ImageView image;
        public final ImageView image1;
        public final ImageView image2;
        public final ImageButton shareButton;
        public final TextView senderName;
        public final ImageView selector;

        public NotificationDetailViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "ItemView");
            View messageItem = view.findViewById(R.id.textview_message);
            Intrinsics.checkNotNullExpressionValue(messageItem, "itemView.findViewById(R.id.textview_message)");
            this.messageView = (TextView) messageItem;
            View timestampItem = view.findViewById(R.id.timestamp_view);
            Intrinsics.checkNotNullExpressionValue(timestampItem, "itemView.findViewById(R.id.timestamp_view)");
            this.timestampView = (TextView) timestampItem;
            View includeItem = view.findViewById(R.id.linear_include);
            Intrinsics.checkNotNullExpressionValue(includeItem, "itemView.findViewById(R.id.linear_include)");
            this.linearInclude = (LinearLayout) includeItem;
            View nameItem = view.findViewById(R.id.tv_name);
            Intrinsics.checkNotNullExpressionValue(nameItem, "itemView.findViewById(R.id.tv_name)");
            this.senderName = (TextView) nameItem;
            this.image = (ImageView) view.findViewById(R.id.image);
            this.image1 = (ImageView) view.findViewById(R.id.image1);
            this.image2 = (ImageView) view.findViewById(R.id.image2);
            this.fileImage = (ImageView) view.findViewById(R.id.file);
            this.selector = (ImageView) view.findViewById(R.id.selector);
            this.dropdownMenuItems = (LinearLayout) view.findViewById(R.id.horizontal_dropdown_icon_menu_items);
            this.shareButton = (ImageButton) view.findViewById(R.id.share);
            this.downloadButton = (ImageButton) view.findViewById(R.id.download);
            this.relativeLayout = (RelativeLayout) view.findViewById(R.id.relative);
            this.imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NotificationDetailViewHolder notificationDetailViewHolder = (NotificationDetailViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(notificationDetailViewHolder, "holder");
        // Any exception while binding is caught and dropped. This covers a non-numeric timestamp,
        // a null file, or a missing view; a non-numeric Expires value is skipped. The row
        // is then left partly bound, still showing what the recycled holder held before.
        try {
            // Position i must be below items.size(). An index out of range is swallowed by the
            // catch like any other exception.
            NotificationDetail notificationDetail = this.items.get(i);
            notificationDetailViewHolder.messageView.setText(notificationDetail.getBody());
            // One holder per bind, shared by all six listeners created below for this row.
            Ref.ObjectRef<MediaUtils> modelHolder = new Ref.ObjectRef<>();
            modelHolder.element = MediaUtils.INSTANCE;
            TextView timestampView = notificationDetailViewHolder.timestampView;
            String timestampText;
            // A present timestamp must be all digits. Otherwise parseLong throws, and the catch
            // ends the bind after the message is set.
            if (notificationDetail.getTimestamp() != null) {
                MediaUtils mediaUtils = modelHolder.element;
                String timestamp = notificationDetail.getTimestamp();
                Intrinsics.checkNotNull(timestamp);
                long parseLong = Long.parseLong(timestamp);
                Context itemContext = this.context;
                Intrinsics.checkNotNull(itemContext);
                timestampText = mediaUtils.formatTimestamp(parseLong, itemContext);
            } else {
                timestampText = null;
            }
            // A null text clears the view for an item without a timestamp.
            timestampView.setText(timestampText);
            String queryParameter = Uri.parse(notificationDetail.getFile()).getQueryParameter("Expires");
            if (parseExpires(queryParameter) != null) {
                MediaUtils mediaUtils = modelHolder.element;
                Intrinsics.checkNotNullExpressionValue(queryParameter, "it");
                String.valueOf(mediaUtils.isDue(parseExpires(queryParameter)));
            }
            MediaUtils mediaUtils = modelHolder.element;
            // This second read allows a null timestamp. The row then does not count as
            // expiringSoon.
            String sentTimestamp = notificationDetail.getTimestamp();
            long sentAt = sentTimestamp != null ? Long.parseLong(sentTimestamp) : 0L;
            Objects.requireNonNull(mediaUtils);
            // whole days since the notification was sent
            int days = (int) (AppHelper.currentEpochSeconds() - sentAt) / 3600 / 24;
            String.valueOf(days);
            // A row 30 days old or less sets the flag true; at 31 days it is false.
            this.expiringSoon = sentTimestamp != null && days <= 30;
            // An empty file string hides the attachment block and the image. The comparison is
            // exact and case-sensitive.
            if (StringsKt.equals(notificationDetail.getFile(), "", false)) {
                // 8 is View.GONE and 0 is View.VISIBLE, so hidden parts take no space in the row.
                notificationDetailViewHolder.linearInclude.setVisibility(8);
                ImageView imageView = notificationDetailViewHolder.fileImage;
                Intrinsics.checkNotNullExpressionValue(imageView, "holder.fileImage");
                imageView.setVisibility(8);
            } else {
                notificationDetailViewHolder.linearInclude.setVisibility(0);
                notificationDetailViewHolder.senderName.setText(notificationDetail.getFilename());
                // The extension check is case-sensitive: "pdf" shows the PDF block, while "PDF" or
                // "jpg" takes the image branch.
                if (StringsKt.equals(this.fileManager.getFileExtension(notificationDetail.getFile()), "pdf", false)) {
                    RelativeLayout relativeLayout = notificationDetailViewHolder.relativeLayout;
                    Intrinsics.checkNotNullExpressionValue(relativeLayout, "holder.relative");
                    relativeLayout.setVisibility(0);
                    RelativeLayout imageLayout = notificationDetailViewHolder.imageLayout;
                    Intrinsics.checkNotNullExpressionValue(imageLayout, "holder.imageLayout");
                    imageLayout.setVisibility(8);
                    ImageView imageView = notificationDetailViewHolder.fileImage;
                    Intrinsics.checkNotNullExpressionValue(imageView, "holder.fileImage");
                    imageView.setVisibility(8);
                } else {
                    RelativeLayout relativeLayout = notificationDetailViewHolder.relativeLayout;
                    Intrinsics.checkNotNullExpressionValue(relativeLayout, "holder.relative");
                    relativeLayout.setVisibility(8);
                    RelativeLayout imageLayout = notificationDetailViewHolder.imageLayout;
                    Intrinsics.checkNotNullExpressionValue(imageLayout, "holder.imageLayout");
                    imageLayout.setVisibility(0);
                    ImageView imageView = notificationDetailViewHolder.fileImage;
                    Intrinsics.checkNotNullExpressionValue(imageView, "holder.fileImage");
                    imageView.setVisibility(0);
                    // Rounded corners of 5 pixels, and DiskCacheStrategy.ALL caches both the
                    // source and the transformed image.
                    BaseRequestOptions baseOptions = (RequestOptions) new RequestOptions().transform(new RoundedCorners(5));
                    DiskCacheStrategy cacheStrategy = DiskCacheStrategy.ALL;
                    BaseRequestOptions cachedOptions = (RequestOptions) baseOptions.diskCacheStrategy(cacheStrategy);
                    ImageView widthSource = notificationDetailViewHolder.fileImage;
                    Intrinsics.checkNotNullExpressionValue(widthSource, "holder.fileImage");
                    int width = widthSource.getWidth();
                    ImageView heightSource = notificationDetailViewHolder.fileImage;
                    Intrinsics.checkNotNullExpressionValue(heightSource, "holder.fileImage");
                    // The target size is the ImageView's laid-out width and height at the moment
                    // of binding.
                    BaseRequestOptions sizedOptions = cachedOptions.override(width, heightSource.getHeight());
                    Intrinsics.checkNotNullExpressionValue(sizedOptions, "RequestOptions\n         \u2026                        )");
                    RequestOptions requestOptions = (RequestOptions) sizedOptions;
                    Context glideContext = this.context;
                    Intrinsics.checkNotNull(glideContext);
                    RequestManager requestManager = Glide.with(glideContext);
                    // setDefaultRequestOptions changes the defaults for every request through this
                    // RequestManager, so the options above apply to the load below. The change is
                    // made while holding the manager's lock.
                    synchronized (requestManager) {
                        requestManager.setDefaultRequestOptions(requestOptions);
                    }
                    // thumbnail(0.25F) first shows a quarter-size version of the same image, and
                    // the full load then replaces it in fileImage.
                    Intrinsics.checkNotNullExpressionValue(((RequestBuilder) requestManager.load(notificationDetail.getFile()).thumbnail(0.25F).diskCacheStrategy(cacheStrategy)).into(notificationDetailViewHolder.fileImage),
                            "Glide.with(context!!)\n  \u2026  .into(holder.fileImage)");
                }
                // Each bind replaces the listeners so that a recycled row acts on its current
                // item. image enqueues a download, image1 downloads and copies, and image2 and
                // shareButton share the file.
                notificationDetailViewHolder.image.setOnClickListener(new DownloadClickListener(this, notificationDetail, modelHolder));
                notificationDetailViewHolder.image1.setOnClickListener(new ShareClickListener(this, notificationDetail, modelHolder));
                notificationDetailViewHolder.image2.setOnClickListener(new CopyClickListener(this, notificationDetail, modelHolder));
                notificationDetailViewHolder.shareButton.setOnClickListener(new SaveClickListener(this, notificationDetail, modelHolder));
                notificationDetailViewHolder.downloadButton.setOnClickListener(new SaveImageClickListener(this, notificationDetail, modelHolder));
                notificationDetailViewHolder.fileImage.setOnClickListener(new OpenImageClickListener(this, notificationDetail, modelHolder));
            }
            // The long press is attached only while expiringSoon is true and removed otherwise, so
            // a recycled row does not keep the previous item's handler.
            if (this.expiringSoon) {
                notificationDetailViewHolder.fileImage.setOnLongClickListener(new SelectorLongClickListener(notificationDetailViewHolder));
            } else {
                notificationDetailViewHolder.fileImage.setOnLongClickListener(null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list given to the constructor, which is not copied.
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_details, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new NotificationDetailViewHolder(view);
    }

    /**
     * Both arguments must be non-null. The list is kept by reference.
     */
    public NotificationDetailAdapter(List<NotificationDetail> list, Context context) {
        Intrinsics.checkNotNullParameter(list, "mList");
        Intrinsics.checkNotNullParameter(context, "context");
        this.items = list;
        this.context = context;
        this.fileManager = MediaUtils.INSTANCE;
    }

    /**
     * A static helper that takes the adapter as an argument, so the click listeners and their
     * delayed runnables reach the same cached dialog.
     */
    public static final LoaderDialog getLoader(NotificationDetailAdapter notificationDetailAdapter, Context context) {
        if (notificationDetailAdapter.loader == null) {
            // For en_GB the title and message come straight from R.string.loader and
            // R.string.loader_message, and the dialog exists before this call returns.
            if (PrefsStore.getLocale(context).equals("en_GB")) {
                Resources resources = context.getResources();
                Intrinsics.checkNotNull(resources);
                String title = resources.getString(R.string.loader);
                Resources messageResources = context.getResources();
                Intrinsics.checkNotNull(messageResources);
                String message = messageResources.getString(R.string.loader_message);
                notificationDetailAdapter.loader = new LoaderDialog(context, title, message);
            } else {
                // the loader is created once the "common" translations are loaded
                Translator.getInstance().load("common", context, new LoaderCallback(notificationDetailAdapter, context));
            }
        }
        // In other locales this returns null until LoaderCallback has run. Each call made while
        // the dialog is still null starts another translation load.
        return notificationDetailAdapter.loader;
    }

    /**
     * The Expires value of an attachment link as a number, or null when it is missing or not a
     * number; the row's actions treat null as an expired link.
     */
    static Long parseExpires(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Example: "123" gives 123, while "abc" throws NumberFormatException and gives null.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
