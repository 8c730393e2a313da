package app.search.list;

public final class SearchableItem {

    public boolean selected;
    public String text;
    public String code;

    public SearchableItem(String str, String str2) {
        this.text = str;
        this.code = str2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SearchableItem) {
                SearchableItem searchableItem = (SearchableItem) obj;
                if (n.j.b.d.a(this.text, searchableItem.text) && n.j.b.d.a(this.code, searchableItem.code)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }


    @Override
    public int hashCode() {
        String str = this.text;
        int i = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.code;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode + i;
    }


    @Override
    public String toString() {
        StringBuilder builder = l.a.a.a.a.u("SearchableItem(text=");
        builder.append(this.text);
        builder.append(", code=");
        return l.a.a.a.a.q(builder, this.code, ")");
    }
}
