/*
 * Search-list entry with display text, a code and a mutable selected flag. Equality and hash use
 * text and code only, so two entries that differ only in selected are equal.
 */
package app.search.list;

import kotlin.jvm.internal.Intrinsics;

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
                if (Intrinsics.areEqual(this.text, searchableItem.text) && Intrinsics.areEqual(this.code, searchableItem.code)) {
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
        // Computes 31 * hash(text) + hash(code), with null counting as 0; text null and code "A"
        // give 0 + 65 = 65.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.code;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode + i;
    }


    @Override
    public String toString() {
        // Prints text and code only, for example SearchableItem(text=Apple, code=A).
        StringBuilder builder = new StringBuilder().append("SearchableItem(text=");
        builder.append(this.text);
        builder.append(", code=");
        return builder.append(this.code).append(")").toString();
    }
}
