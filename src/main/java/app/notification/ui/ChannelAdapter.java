/*
 * Shows a list of NotificationChannel entries in a RecyclerView, one inflated channel_layout row
 * per channel with its name and notification count. onCreateViewHolder inflates a row and caches
 * its three views in ChannelViewHolder. onBindViewHolder fills those views for a position and
 * attaches a ChannelClickListener that opens the detail screen for that channel.
 */
package app.notification.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.notification.model.NotificationChannel;

import io.mytag.mytagio.dev.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied. getItemCount and onBindViewHolder read it directly, and the
     * constructor rejects null.
     */
    public List<NotificationChannel> channels;

    /**
     * Looks up the name text, the count text and the clickable container once per inflated row.
     * Each lookup must find its view, or the null check throws.
     */
    public static final class ChannelViewHolder extends RecyclerView.ViewHolder {
        public final TextView countView;
        public final LinearLayout container;
        public final TextView nameView;

        public ChannelViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "ItemView");
            View nameItem = view.findViewById(R.id.channel_name);
            Intrinsics.checkNotNullExpressionValue(nameItem, "itemView.findViewById(R.id.channel_name)");
            this.nameView = (TextView) nameItem;
            View countItem = view.findViewById(R.id.textCount);
            Intrinsics.checkNotNullExpressionValue(countItem, "itemView.findViewById(R.id.textCount)");
            this.countView = (TextView) countItem;
            View containerItem = view.findViewById(R.id.linearLayout);
            Intrinsics.checkNotNullExpressionValue(containerItem, "itemView.findViewById(R.id.linearLayout)");
            this.container = (LinearLayout) containerItem;
        }
    }

    /**
     * Position i indexes channels directly, so it must be below channels.size().
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(channelViewHolder, "holder");
        NotificationChannel notificationChannel = this.channels.get(i);
        Intrinsics.checkNotNullParameter(notificationChannel, "itemsViewModel");
        channelViewHolder.nameView.setText(notificationChannel.getChannelName());
        // The count is shown as plain digits, so 3 becomes "3" and 0 becomes "0".
        channelViewHolder.countView.setText(String.valueOf(notificationChannel.getNotificationCount()));
        // A positive count gets the count_circle background, and zero or below gets
        // count_circle_white. Both branches set a background because a recycled holder still
        // carries the previous row's one.
        if (notificationChannel.getNotificationCount() > 0) {
            channelViewHolder.countView.setBackgroundResource(R.drawable.count_circle);
        } else {
            channelViewHolder.countView.setBackgroundResource(R.drawable.count_circle_white);
        }
        // Each bind sets a new listener in place of the one from the holder's earlier row, so a
        // tap opens the channel that is bound now.
        channelViewHolder.container.setOnClickListener(new ChannelClickListener(channelViewHolder, notificationChannel));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself. The parent
        // is still passed so its layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_layout, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new ChannelViewHolder(view);
    }

    @Override
    public int getItemCount() {
        this.channels.size();
        return this.channels.size();
    }

    public ChannelAdapter(List<NotificationChannel> list) {
        Intrinsics.checkNotNullParameter(list, "mList");
        this.channels = list;
    }
}
