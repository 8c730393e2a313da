package app.search.list;

import android.widget.CompoundButton;

// Reports a row's check state change to the adapter's check listener.
public final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SearchAdapter.SearchRowHolder $row;
    public final n.j.b.f $item;
    public final SearchAdapter this$0;

    public ItemCheckListener(SearchAdapter adapter, SearchAdapter.SearchRowHolder holder, n.j.b.f ref) {
        this.this$0 = adapter;
        this.$row = holder;
        this.$item = ref;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        this.this$0.checkListener.onItemChecked(this.this$0.items.get(this.$row.e()), this.$item.m, z);
    }
}
