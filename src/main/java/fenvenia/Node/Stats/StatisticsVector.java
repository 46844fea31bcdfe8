package fenvenia.Node.Stats;

import java.util.Vector;

/**
 * The values shown of one series, with their mean, deviation, maximum and minimum, and the last
 * raw value and the sum of the raw values, which the difference and accumulate modes use.
 */
public class StatisticsVector extends Vector<Double> {

    private int id;
    private int index;
    private double linealLast;
    private double linealSum;

    public StatisticsVector(int id, int index) {
        this.id = id;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public boolean equals(int id, int index) {
        return this.id == id && this.index == index;
    }

    /** The id alone, or the id and index when the series is one value of the stat. */
    public Object getVariableId() {
        // An index of -1 stands for the whole stat: id 7 gives 7, id 7 with index 2 gives 7[2].
        return (index == -1) ? (Object) Integer.valueOf(id) : new IndexedStruct(id, index);
    }

    /**
     * The raw last value and sum are copied too, so the difference and accumulate modes go on from
     * the same state.
     */
    public void setData(StatisticsVector sv) {
        clear();
        addAll(sv);
        linealLast = sv.linealLast;
        linealSum = sv.linealSum;
    }

    public void addValue(double value) {
        add(value);
    }

    /** The raw value just received, added to the raw sum. */
    public void setLinealLast(double value) {
        linealLast = value;
        // The sum grows with every call until resetAll: 3 then 5 leaves last 5 and sum 8.
        linealSum += value;
    }

    public double getLinealLast() {
        return linealLast;
    }

    public double getLinealSum() {
        return linealSum;
    }

    public void resetAll() {
        clear();
        linealLast = 0;
        linealSum = 0;
    }

    public double getAverage() {
        // An empty series gives 0.
        if (isEmpty()) return 0;
        double s = 0;
        for (Double d : this) s += d;
        return s / size();
    }

    /** The standard deviation of the values (population). */
    public double getDesviation() {
        if (isEmpty()) return 0;
        double mean = getAverage(), s = 0;
        for (Double d : this) s += (d - mean) * (d - mean);
        // Divides by n, not n - 1: values 1 and 3 give mean 2 and deviation 1.
        return Math.sqrt(s / size());
    }

    public double getMaximum() {
        // An empty series gives 0 rather than an infinity; the same holds for the minimum.
        double m = isEmpty() ? 0 : Double.NEGATIVE_INFINITY;
        for (Double d : this) m = Math.max(m, d);
        return m;
    }

    public double getMinimum() {
        double m = isEmpty() ? 0 : Double.POSITIVE_INFINITY;
        for (Double d : this) m = Math.min(m, d);
        return m;
    }
}
