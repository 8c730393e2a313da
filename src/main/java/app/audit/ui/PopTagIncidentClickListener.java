/*
 * On click, starts IncidentReportActivity as a POP incident, passing the tag id, tag note, tag URL
 * and address of one item. The item is read from visibleItems at the position captured when the
 * row was bound, looked up at click time. If a filter run changes the list in between, the index
 * may point at a different item.
 */
package app.audit.ui;

import android.content.Intent;
import android.view.View;

import io.mytag.mytagio.activity.IncidentReportActivity;

public class PopTagIncidentClickListener implements View.OnClickListener {
    public final PopTagAdapter.PopTagViewHolder holder;
    public final int position;

    public PopTagIncidentClickListener(PopTagAdapter.PopTagViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.holder.adapter.context, IncidentReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "POP_INCIDENT_IDENTIFIER");
        intent.putExtra("poptagid", this.holder.adapter.visibleItems.get(this.position).tagId);
        intent.putExtra("poptagnote", this.holder.adapter.visibleItems.get(this.position).tagNote);
        intent.putExtra("poptagurl", this.holder.adapter.visibleItems.get(this.position).tagUrl);
        intent.putExtra("popaddress", this.holder.adapter.visibleItems.get(this.position).address);
        this.holder.adapter.context.startActivity(intent);
    }
}
