/*
 * Holds an id, a name and a count; the constructor takes them in that order.
 */
package app.survey.model;

public class IndexedLabel {
    public int count;
    public int id;
    public String name;

    public IndexedLabel(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }
}
