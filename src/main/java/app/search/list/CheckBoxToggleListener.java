/*
 * Row click handler that flips the row's checkbox. setChecked then fires any change listener on
 * the box, so clicking the row reaches the same listener as ticking the box itself.
 */
package app.search.list;

import android.view.View;
import android.widget.CheckBox;

import kotlin.jvm.internal.Intrinsics;

public final class CheckBoxToggleListener implements View.OnClickListener {
    public final SearchAdapter.SearchRowHolder $holder;

    public CheckBoxToggleListener(SearchAdapter.SearchRowHolder searchRowHolder) {
        this.$holder = searchRowHolder;
    }

    @Override
    public final void onClick(View view) {
        CheckBox checkBox = this.$holder.checkBox;
        Intrinsics.checkNotNullExpressionValue(checkBox, "holder.checkBox");
        CheckBox checkBox2 = this.$holder.checkBox;
        Intrinsics.checkNotNullExpressionValue(checkBox2, "holder.checkBox");
        checkBox.setChecked(!checkBox2.isChecked());
    }
}
