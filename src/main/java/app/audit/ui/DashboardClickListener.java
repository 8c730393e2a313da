/*
 * Forwards a tile tap to the click listener stored on the QuickAction at a fixed position. The
 * entry is looked up in the adapter's list at tap time, not at bind time.
 */
package app.audit.ui;

import android.view.View;

public final class DashboardClickListener implements View.OnClickListener {
        public final DashboardAdapter adapter;
        public final int position;

    @Override
    public final void onClick(final View it) {
           this.adapter.items.get(this.position).clickListener.onClick(it);
    }

    public DashboardClickListener(DashboardAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
}
