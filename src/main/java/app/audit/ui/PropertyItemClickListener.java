/*
 * Click listener whose taps do nothing; its holder argument is discarded.
 */
package app.audit.ui;

import android.view.View;

public class PropertyItemClickListener implements View.OnClickListener {
    public PropertyItemClickListener(PropertyListAdapter.PropertyViewHolder outer) {

    }

    @Override
    public void onClick(View v) {

    }
}
