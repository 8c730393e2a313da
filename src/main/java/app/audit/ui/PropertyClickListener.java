/*
 * Click listener that keeps no reference to its holder and does nothing when clicked.
 */
package app.audit.ui;

import android.view.View;

public class PropertyClickListener implements View.OnClickListener
{



    public PropertyClickListener(PropertyListAdapter2.PropertyViewHolder holder)
    {

    }

    @Override
    public void onClick(View view)
    {

    }
}
