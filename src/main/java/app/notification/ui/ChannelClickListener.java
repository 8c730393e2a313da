/*
 * Opens NotificationDetailActivity for a tapped channel row and passes the channel name and id as
 * intent extras. ChannelAdapter builds one listener on each bind, from the row's holder and
 * channel.
 */
package app.notification.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.notification.model.NotificationChannel;

import io.mytag.mytagio.broadCastService.view.NotificationDetailActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelClickListener implements View.OnClickListener {
    public final NotificationChannel channel;
    public final ChannelAdapter.ChannelViewHolder holder;

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullExpressionValue(view, "it");
        Context context = view.getContext();
        Intent newIntent = new Intent(context, NotificationDetailActivity.class);
        // The name is read from the row's TextView at click time, so it is whatever the holder
        // shows then.
        newIntent.putExtra("channel_name", holder.nameView.getText().toString());
        newIntent.putExtra("channel_id", this.channel.getChannelId());
        view.getContext().startActivity(newIntent);
    }

    public ChannelClickListener(ChannelAdapter.ChannelViewHolder channelViewHolder, NotificationChannel notificationChannel) {
        this.holder = channelViewHolder;
        this.channel = notificationChannel;
    }
}
