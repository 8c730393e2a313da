package app.audit.ui;

import android.content.Intent;
import android.view.View;

import io.mytag.mytagio.activity.IncidentReportActivity;

public class PocTagClickListener implements View.OnClickListener {

    public final int position;
    public final AuditAdapter3.PocViewHolder owner;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.adapter.context, IncidentReportActivity.class);
        // SINGLE_TOP keeps Android from stacking a second IncidentReportActivity when one is
        // already on top of the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INCIDENT_TYPE_IDENTIFIER", "POC_INCIDENT_IDENTIFIER");

        // Items are read from visibleItems at click time, so the extras follow whatever sits at
        // the stored position then. AssetRenewal keeps the tag id, note and url as assetType,
        // assetName and serialNumber.
        intent.putExtra("poctagid", owner.adapter.visibleItems.get(this.position).assetType);
        intent.putExtra("poctagnote", owner.adapter.visibleItems.get(this.position).assetName);
        intent.putExtra("poctagurl", owner.adapter.visibleItems.get(this.position).serialNumber);
        intent.putExtra("pocaddress", owner.adapter.visibleItems.get(this.position).address);


        owner.adapter.context.startActivity(intent);
    }

    public PocTagClickListener(AuditAdapter3.PocViewHolder viewHolder, int dataPos) {
        this.owner = viewHolder;
        this.position = dataPos;
    }
}
