/*
 * Binds a list of QuickAction entries into dashboard tiles in a RecyclerView. Each row inflates
 * dashboard_view and shows the entry's label in a semi-bold asset font. It shows the entry's order
 * value as an image resource. Taps go through DashboardClickListener to the entry's own click
 * listener. The list and context are public fields so that listener can look up the tapped entry
 * by its position.
 */
package app.audit.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.survey.model2.QuickAction;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;

public final class DashboardAdapter extends RecyclerView.Adapter {
    /**
     * Read at bind time and again at tap time by DashboardClickListener, so the listener that runs
     * belongs to whatever entry sits at the index when the tap happens.
     */
    public final ArrayList<QuickAction> items;
    public final Context context;

    public DashboardAdapter(ArrayList<QuickAction> dashboardList, Context context) {
        super();
        this.items = dashboardList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_view,
                parent, false);
        return new DashboardAdapter.DashboardViewHolder(view);
    }

    @Override
     public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DashboardAdapter.DashboardViewHolder viewHolder = (DashboardAdapter.DashboardViewHolder) holder;
        // The font is created from assets again on every bind.
        Typeface face = Typeface.createFromAsset(this.context.getAssets(), "font/Montserrat-SemiBold.ttf");
        viewHolder.itemText.setText(this.items.get(position).label);
        viewHolder.itemText.setTypeface(face);
        // The entry's order value is passed as a drawable resource id.
        viewHolder.itemImage.setImageResource(this.items.get(position).order);
        // A new listener holds the bind-time position. It resolves the entry only when tapped.
        viewHolder.layout.setOnClickListener(new DashboardClickListener(this, position));
    }

    /**
     * Looks up the row's three views once when the holder is made. The casts expect itemText,
     * itemImage and layout_dashBoard in dashboard_view to be a TextView, an ImageView and a
     * LinearLayout.
     */
    public static final class DashboardViewHolder extends RecyclerView.ViewHolder {
        public final TextView itemText;
        public final ImageView itemImage;
        public final LinearLayout layout;

        public DashboardViewHolder(View itemView) {
            super(itemView);
            View foundView = itemView.findViewById(R.id.itemText);
            this.itemText = (TextView) foundView;
            foundView = itemView.findViewById(R.id.itemImage);
            this.itemImage = (ImageView) foundView;
            foundView = itemView.findViewById(R.id.layout_dashBoard);
            this.layout = (LinearLayout) foundView;
        }
    }
}
