package app.search.list;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxToggleListener implements View.OnClickListener {
    public final SearchAdapter.SearchRowHolder $holder;

    public CheckBoxToggleListener(SearchAdapter.SearchRowHolder searchRowHolder) {
        this.$holder = searchRowHolder;
    }

    @Override
    public final void onClick(View view) {
        CheckBox checkBox = this.$holder.checkBox;
        n.j.b.d.c(checkBox, "holder.checkBox");
        CheckBox checkBox2 = this.$holder.checkBox;
        n.j.b.d.c(checkBox2, "holder.checkBox");
        checkBox.setChecked(!checkBox2.isChecked());
    }
}
