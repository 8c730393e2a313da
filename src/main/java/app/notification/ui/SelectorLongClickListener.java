/*
 * On long press, makes a notification row's dropdown menu and selector icon visible and tints the
 * selector's background.
 */
package app.notification.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 *  Shows the selection controls of a notification item on long press
 */

public final class SelectorLongClickListener implements View.OnLongClickListener {

    public final NotificationDetailAdapter.NotificationDetailViewHolder holder;

    @Override
    public final boolean onLongClick(View it) {

        LinearLayout linearLayout = this.holder.dropdownMenuItems;
        linearLayout.setVisibility(View.VISIBLE);
        ImageView imageView = this.holder.selector;
        imageView.setVisibility(View.VISIBLE);

        this.holder.selector.setBackgroundColor(Color.parseColor("#88676767"));
        // Returning true consumes the long press, so the view's normal click does not also fire.
        return true;
    }

    /**
     * Keeps the holder so the views it changes are those of the row that was pressed.
     */
    public SelectorLongClickListener(NotificationDetailAdapter.NotificationDetailViewHolder holder) {

        this.holder = holder;
    }
}
