/*
 * Holds a graph's series, each a flat list of time and value pairs found by module and variable
 * without regard to case, and the settings toSave writes and the BufferedReader constructor reads
 * back. Every constructor attaches a drop target to the owning StatisticsGraphic, so stats dragged
 * from the tree are added through addGraphicInterface. nextValue appends a point, upDateGraphic
 * replaces all of a series' points, and both cut the oldest pairs when the visible-point limit is
 * on. The methods that change series are synchronized on the panel.
 */
package fenvenia.Node.Stats;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Vector;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JPanel;

import fenvenia.FenveniaApp;
import fenvenia.Utils.DnD.DropablePanel;
import fenvenia.Utils.DnD.TransfResizePanel;

import fenvenia.Utils.Arrows.Trace;

/**
 * The series of a StatisticsGraphic and how their values are processed: type 0 as received,
 * 1 the difference with the last raw value, 2 accumulated; scale 0 linear, 1 log10. It holds
 * the data the graph's views and "Save graph" use and is never shown itself.
 */
public class GraphicPanel extends JPanel {

    /** Something a stat view can be added to a graph through. */
    public interface addGraphicInterface {
        void addtoGraphic(GraphicInterface gi);
    }

    /** One series: its name "module - variable" and its points, time then value. */
    public static class Series {
        /**
         * Matching in is() ignores case, so "Rx - Gain" and "rx - gain" are one series.
         */
        String module, variable;
        /**
         * Even positions hold times and odd positions hold values; trim removes whole pairs to
         * keep that order.
         */
        Vector<Double> points = new Vector<Double>();

        Series(String module, String variable) {
            this.module = module;
            this.variable = variable;
        }

        boolean is(String module, String variable) {
            return this.module.equalsIgnoreCase(module) && this.variable.equalsIgnoreCase(variable);
        }

        @Override
        public String toString() {
            return module + " - " + variable;
        }
    }

    /** The bottom axis, fixed by hand or ranging over the data. */
    public static class Axis {
        /**
         * Only stored here; setManualRange just records the flag.
         */
        boolean manual;

        public void setManualRange(boolean manual) {
            this.manual = manual;
        }
    }

    public int type = 0;
    public int scale = 0;
    public double unitDivision = 1.0;
    private boolean onlyVisiblePoints = false;
    private int maxVisiblePoints = 1000;
    private Vector<Series> dataArray = new Vector<Series>();
    private Axis xAxisBottom = new Axis();
    private StatisticsGraphic graph;

    /**
     * graph is assigned before enableDrop because the drop target is attached to it, not to this
     * panel.
     */
    public GraphicPanel(StatisticsGraphic graph, String module, String variable) {
        this.graph = graph;
        enableDrop();
        addNewData(module, variable);
    }

    /** A copy of another graph's series and settings. */
    public GraphicPanel(StatisticsGraphic graph, GraphicPanel other) {
        this.graph = graph;
        enableDrop();
        type = other.type;
        scale = other.scale;
        unitDivision = other.unitDivision;
        onlyVisiblePoints = other.onlyVisiblePoints;
        maxVisiblePoints = other.maxVisiblePoints;
        // Each series gets its own point Vector, so later changes to one graph do not show in the
        // other; the bottom axis is not copied.
        for (Series s : other.dataArray) {
            Series c = new Series(s.module, s.variable);
            c.points.addAll(s.points);
            dataArray.add(c);
        }
    }

    /** Reads back the settings toSave wrote. */
    public GraphicPanel(StatisticsGraphic graph, BufferedReader br) {
        this.graph = graph;
        enableDrop();
        try {
            // The five lines are read in the fixed order toSave writes them, and the key before
            // '=' is ignored. At end of input readLine gives null, the resulting exception is
            // caught below, and loadFailed is set.
            type = Integer.parseInt(value(br.readLine()));
            scale = Integer.parseInt(value(br.readLine()));
            unitDivision = Double.parseDouble(value(br.readLine()));
            onlyVisiblePoints = Boolean.parseBoolean(value(br.readLine()));
            maxVisiblePoints = Integer.parseInt(value(br.readLine()));
        } catch (IOException | RuntimeException ex) {
            Trace.print("Error loading graphic settings: " + ex, Trace.ERRORS, "GraphicPanel", 0);
            graph.loadFailed = true;
        }
    }

    /** A stat dragged from the tree onto the graph is added to it. */
    private void enableDrop() {
        new DropTarget(graph, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent dtde) {
                // built rejects the drop and returns null when the stat flavor is missing, and
                // then dropComplete(false) follows.
                Object object = DropablePanel.built(dtde, TransfResizePanel.OBJECT);
                try {
                    if (object instanceof addGraphicInterface) {
                        ((addGraphicInterface) object).addtoGraphic(graph);
                        FenveniaApp.getApplication().getMainControl().Log("Stat " + object + " added to graph " + graph);
                    }
                    dtde.dropComplete(object instanceof addGraphicInterface);
                    FenveniaApp.getApplication().getMainControl().StatusReset();
                } catch (RuntimeException ex) {
                    FenveniaApp.getApplication().getMainControl().Log("Error adding stat to graph " + graph + ": " + ex);
                    dtde.dropComplete(false);
                }
            }
        });
    }

    private static String value(String line) {
        // The text after the first '=', trimmed: "unitDivision=1000.0" gives "1000.0". A line with
        // no '=' is returned whole.
        return line.substring(line.indexOf('=') + 1).trim();
    }

    public String toSave() {
        return "type=" + type + "\nscale=" + scale + "\nunitDivision=" + unitDivision
                + "\nonlyVisiblePoints=" + onlyVisiblePoints + "\nmaxVisiblePoints=" + maxVisiblePoints + "\n";
    }

    private Series find(String module, String variable) {
        for (Series s : dataArray)
            if (s.is(module, variable)) return s;
        return null;
    }

    public synchronized void addNewData(String module, String variable) {
        // A series that is already present, ignoring case, is not added twice.
        if (find(module, variable) == null) dataArray.add(new Series(module, variable));
    }

    public synchronized void deleteData(String module, String variable) {
        // An unknown series makes find return null, and removing null leaves the list unchanged.
        dataArray.remove(find(module, variable));
    }

    public synchronized void nextValue(double milisec, double value, String module, String variable, boolean draw) {
        Series s = find(module, variable);
        // Values for a series not on this graph are dropped.
        if (s == null) return;
        // The time is divided by unitDivision; with 1000, 2500 ms is stored as 2.5.
        s.points.add(milisec / unitDivision);
        s.points.add(value);
        trim(s);
        if (draw) drawGraphic();
    }

    /** Replaces a series' points, given as time, value, time, value... */
    public synchronized void upDateGraphic(double[] points, String module, String variable) {
        Series s = find(module, variable);
        if (s == null) return;
        s.points.clear();
        // Points are stored as given, without the unitDivision scaling nextValue applies.
        for (double p : points) s.points.add(p);
        trim(s);
    }

    private void trim(Series s) {
        // With the limit on and maxVisiblePoints 1000, a series holding 2002 numbers loses its
        // first pair and keeps 2000. Turning the limit on does not cut anything until the next
        // add, update or setMaxVisiblePoints.
        if (onlyVisiblePoints)
            while (s.points.size() > 2 * maxVisiblePoints) {
                s.points.remove(0);
                s.points.remove(0);
            }
    }

    public synchronized void resetAll(String module, String variable) {
        Series s = find(module, variable);
        if (s != null) s.points.clear();
    }

    public synchronized void resetAll() {
        for (Series s : dataArray) s.points.clear();
    }

    /** The series, their toString being "module - variable". */
    public Vector getDataArray() {
        // This is the live Vector, not a copy, so a caller sees later additions and removals.
        return dataArray;
    }

    public void setOnlyVisiblePoints(boolean onlyVisiblePoints) {
        this.onlyVisiblePoints = onlyVisiblePoints;
    }

    public boolean isOnlyVisiblePoints() {
        return onlyVisiblePoints;
    }

    public synchronized void setMaxVisiblePoints(int maxVisiblePoints) {
        // The limit is at least one pair, and existing series are cut to it at once when the limit
        // is on.
        this.maxVisiblePoints = Math.max(1, maxVisiblePoints);
        for (Series s : dataArray) trim(s);
    }

    public void drawGraphic() {
        repaint();
    }

    public void disablePopup() {
        setEnabled(false);
    }

    public Axis getXAxisBottom() {
        return xAxisBottom;
    }
}
