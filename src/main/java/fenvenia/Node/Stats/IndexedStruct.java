package fenvenia.Node.Stats;

/**
 * The id of a stat and the index of one of its values.
 */
public class IndexedStruct {

    public int id;
    public int index;

    public IndexedStruct(int id, int index) {
        this.id = id;
        this.index = index;
    }

    @Override
    public String toString() {
        // Written as id[index], e.g. "7[2]".
        return id + "[" + index + "]";
    }
}
