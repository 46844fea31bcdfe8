package fenvenia.Utils;

import java.util.Vector;

/**
 * A Vector whose elements keep the id they were given when added (0, 1, 2...), whatever is
 * removed before them.
 */
public class VectorId extends Vector {

    /**
     * ids[i] is the id of element i. add and remove keep both lists in step.
     */
    private Vector<Integer> ids = new Vector<Integer>();
    /**
     * Ids are never reused, even after a removal.
     */
    private int nextId = 0;

    @Override
    public synchronized boolean add(Object o) {
        ids.add(nextId++);
        return super.add(o);
    }

    @Override
    public synchronized boolean remove(Object o) {
        // Only the first equal element is removed, together with its id.
        int i = indexOf(o);
        if (i == -1) return false;
        ids.remove(i);
        super.remove(i);
        return true;
    }

    /** The id of an element, -1 when it is not here. */
    public synchronized int getId(Object o) {
        int i = indexOf(o);
        return (i == -1) ? -1 : ids.get(i);
    }

    public synchronized int getId(int index) {
        return ids.get(index);
    }

    /** The element with this id, null when there is none. */
    public synchronized Object getById(int id) {
        int i = ids.indexOf(id);
        return (i == -1) ? null : get(i);
    }
}
