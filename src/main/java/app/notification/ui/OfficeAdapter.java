/*
 * Displays notification offices as rows, each showing the office name above a nested vertical list
 * of that office's channels. onCreateViewHolder inflates the broadcast_office_name layout into an
 * OfficeViewHolder. onBindViewHolder then fills the name and gives the nested RecyclerView its own
 * layout manager and ChannelAdapter. The adapter keeps the caller's list itself, not a copy.
 */
package app.notification.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notification.model.NotificationChannel;
import app.notification.model.NotificationOffice;

import io.mytag.mytagio.dev.R;

import java.util.ArrayList;
import java.util.List;

public final class OfficeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by position when binding and by size in getItemCount, so a null list makes both throw.
     */
    public List<NotificationOffice> items;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                               int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the XML layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.broadcast_office_name, parent, false);
        return new OfficeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        // The cast holds because onCreateViewHolder only ever creates OfficeViewHolder, whatever
        // the view type.
        OfficeViewHolder officeViewHolder = (OfficeViewHolder)holder;

        NotificationOffice notificationOffice = items.get(position);

        // sets the text to the textview from our itemHolder class

        officeViewHolder.officeName.setText(notificationOffice.getOfficeName());

        notificationOffice.getChannels().toString();
        View itemView = officeViewHolder.itemView;


        String contextText = "itemView.context"+itemView.getContext();


        RecyclerView channel =  officeViewHolder.channelList;
        View itemView1 = officeViewHolder.itemView;
        Context context = itemView1.getContext();
        // A new layout manager and ChannelAdapter are set on every bind, so a recycled row never
        // keeps the previous office's channels.
        channel.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<NotificationChannel> notificationChannel = notificationOffice.getChannels();
        ChannelAdapter adapter = new ChannelAdapter(notificationChannel);
        channel.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {

        return this.items.size();
    }


    public OfficeAdapter( List<NotificationOffice> mList) {
        super();

        this.items = mList;
    }


    /**
     * Looks up the row's views once so binding does not repeat findViewById; either field is null
     * if the inflated layout lacks that id.
     */
    public static final class OfficeViewHolder  extends RecyclerView.ViewHolder{

       public final TextView officeName;
       public final RecyclerView channelList;


        public OfficeViewHolder(@NonNull View ItemView) {
            super(ItemView);

           officeName  = ItemView.findViewById(R.id.office_name);
           ItemView.findViewById(R.id.linearLayout_office);
           channelList = ItemView.findViewById(R.id.recyclerview_channel_list);

        }



    }


}
