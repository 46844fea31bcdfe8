/*
 * Shows the platform's executables as a horizontal stacked bar chart, one bar per processing
 * element, together with a count and rate of real-time faults. Every refresh path (the Refresh
 * button, the one-second polling thread while Auto-Refresh is on, the view selector and the fault
 * Reset button) calls updateDataset, then sends the plot a change event and sets the range axis to
 * 0..maxperiod. updateDataset queries the platform, clears and refills the one shared dataset, and
 * as side effects updates maxperiod, totalfaults and lastTS. createChart must run before any
 * handler, since it is what sets axis.
 */
package fenvenia.Node.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DatasetChangeEvent;

import braneLix.PlatformControl;
import braneLix.commandManager.ObjectInfo;
import braneLix.commandManager.commandManager;

import fenvenia.Utils.PollingThread;

public class PlatformDiagram extends JPanel {
    ValueAxis axis;
    /**
     * Largest executable period seen in the last update, used as the range axis upper bound; reset
     * to -9999 at each update so that any real period replaces it.
     */
    int maxperiod = -9999;
    JCheckBox showLegendCheckBox = new JCheckBox("Legend");
    JToggleButton refreshButton = new JToggleButton("Auto-Refresh");
    /**
     * The same instance is cleared and refilled on each update, so the chart only needs a change
     * event and never a new dataset.
     */
    final CategoryDataset dataset;
    boolean refreshing;
    boolean showLegend = false;
    PollingThread pt;
    LegendTitle legend;
    JLabel missedFrames = new JLabel();
    /**
     * Faults already counted before the last Reset, subtracted from the raw platform total.
     */
    int resetCounter;
    /**
     * lastTS at the last Reset, the start of the window for the faults-per-slot rate.
     */
    int resetTstamp;
    /**
     * Faults since the last Reset, recomputed by each updateDataset.
     */
    int totalfaults;
    /**
     * Timestamp of the first executable from the latest update.
     */
    int lastTS;
    JButton missedResetButton = new JButton("Reset");
    private JComboBox selectView;

    private PlatformControl platform;
    private String platformName;

    String units;

    JFreeChart chart;

    public PlatformDiagram(PlatformControl platform, String platformName) {

        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        setLayout(new java.awt.GridBagLayout());

        this.platform = platform;
        this.platformName = platformName;

        // Created before the dataset because updateDataset reads its selection; it holds no items
        // yet at that point.
        selectView = new JComboBox();

        // Runs before chart exists, so updateDataset skips setting the axis label on this first
        // call.
        dataset = createDataset();

        chart = createChart(dataset, "");

        ChartPanel chartPanel = new ChartPanel(chart);

        // Kept so that the legend can be added back after removeLegend.
        legend = chart.getLegend();


        //Periodically forces a refresh of the chart's whole data while auto-refresh is on
        pt = new PollingThread(1000);
        pt.addPollingThreadListener(new PollingThread.PollingThreadListener() {

            public void call() {
                updateDataset(dataset);

                chart.getPlot().datasetChanged(new DatasetChangeEvent(this, dataset));

                axis.setLowerBound(0);
                axis.setUpperBound(maxperiod);
            }
        });

        // The thread is started and then stopped polling straight away, so it stays idle until
        // Auto-Refresh is pressed; refreshing=false matches that state.
        pt.start();
        pt.stopPolling();
        refreshing = false;


        JButton refresh = new JButton("Refresh");
        refresh.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateDataset(dataset);

                chart.getPlot().datasetChanged(new DatasetChangeEvent(this, dataset));

                axis.setLowerBound(0);
                axis.setUpperBound(maxperiod);
            }
        });

        add(refresh, new java.awt.GridBagConstraints());
        add(refreshButton, new java.awt.GridBagConstraints());

        refreshButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {

                // refreshing mirrors whether the thread is polling, and each click flips both.
                if (!refreshing) {
                    pt.startPolling();
                    refreshing = true;
                } else {
                    refreshing = false;
                    pt.stopPolling();
                }

            }
        });

        // The items are added before the listener is attached, so filling the list does not
        // trigger an update.
        selectView.addItem(ObjectInfo.ViewInfo.USECMEAN);
        selectView.addItem(ObjectInfo.ViewInfo.USECMAX);
        selectView.addItem(ObjectInfo.ViewInfo.MACS);

        selectView.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateDataset(dataset);

                chart.getPlot().datasetChanged(new DatasetChangeEvent(this, dataset));

                axis.setLowerBound(0);
                axis.setUpperBound(maxperiod);

            }
        });

        add(selectView, new java.awt.GridBagConstraints());

        showLegendCheckBox.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {

                // Toggles from its own flag and not from the checkbox state; both start off, so
                // they stay in step.
                if (showLegend) {
                    showLegend = false;
                    chart.removeLegend();
                } else {
                    showLegend = true;
                    chart.addLegend(legend);
                }
            }
        });

        add(showLegendCheckBox, new java.awt.GridBagConstraints());

        // The chart is created with a legend, so with showLegend false it is removed here.
        if (showLegend) {
            chart.addLegend(legend);
        } else {
            chart.removeLegend();
        }

        add(missedFrames, new java.awt.GridBagConstraints());
        add(missedResetButton, new java.awt.GridBagConstraints());
        missedResetButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Worked example: with 30 faults and resetCounter 0, Reset makes resetCounter 30,
                // so the next update shows 0 until new faults arrive, and the rate window starts
                // at the current lastTS.
                resetCounter += totalfaults;
                resetTstamp = lastTS;

                updateDataset(dataset);

                chart.getPlot().datasetChanged(new DatasetChangeEvent(this, dataset));

                axis.setLowerBound(0);
                axis.setUpperBound(maxperiod);

            }
        });

        // The chart goes on row 1 and spans the six controls added on the row above, taking all
        // spare space.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;

        add(chartPanel, gridBagConstraints);

        axis.setLowerBound(0);
        axis.setUpperBound(maxperiod);

    }

    public String toString() {

        return "diagram:" + platformName;
    }

    private CategoryDataset createDataset() {

        DefaultCategoryDataset result = new DefaultCategoryDataset();

        updateDataset(result);

        return result;
    }

    /**
     * Fetches fresh data from the platform and turns each executable into one stacked segment. A
     * command error is logged and the rest of the update is skipped, so the label keeps its
     * previous text.
     */
    public void updateDataset(CategoryDataset result) {
        try {
            platform.refresh();
            totalfaults = 0;

            ObjectInfo[] execs = platform.getAllExecInfo();
            ((DefaultCategoryDataset) result).clear();

            maxperiod = -9999;

            // chart is still null during construction.
            if (chart != null) {
                if (selectView.getSelectedItem() != null && selectView.getSelectedItem().equals(ObjectInfo.ViewInfo.MACS)) {
                    chart.getCategoryPlot().getRangeAxis().setLabel("KOPTS");
                } else {
                    chart.getCategoryPlot().getRangeAxis().setLabel("Time (us)");
                }
            }

            // Row key is "waveform: name" and column key is the PE string, so executables on the
            // same processing element stack in one bar; a repeated row/column pair replaces the
            // earlier value.
            for (int i = 0; i < execs.length; i++) {
                execs[i].selectView((ObjectInfo.ViewInfo) selectView.getSelectedItem(), false);
                ((DefaultCategoryDataset) result).addValue(execs[i].getTotal(), execs[i].waveformName() + ": " + execs[i].toStringName(), execs[i].getPEString());
                if (execs[i].getPeriod() > maxperiod) {
                    maxperiod = execs[i].getPeriod();
                }
                totalfaults += execs[i].nof_rtfaults.intValue();
            }
            // Removes the faults that were counted before the last Reset.
            totalfaults -= resetCounter;

            // With no executables, lastTS keeps its previous value.
            if (execs.length > 0) {
                lastTS = execs[0].tstamp;
            }

            DecimalFormat df = new DecimalFormat("0.###E0");
            // Rate is faults per time slot since the last reset, e.g. 30 faults over the 60000
            // slots since it shows 5E-4; no slot since it shows 0 to avoid dividing by zero.
            missedFrames.setText("      " + totalfaults + " faults, " + df.format(lastTS != resetTstamp ? (double) totalfaults / (lastTS - resetTstamp) : 0) + " faults/Tslot    ");
        } catch (commandManager.ErrorInCommandException ex) {
            Logger.getLogger(PlatformDiagram.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private JFreeChart createChart(CategoryDataset dataset, String title) {

        // Horizontal orientation puts the processors on the vertical axis; legend and tooltips are
        // on and URLs are off.
        JFreeChart chart = ChartFactory.createStackedBarChart(title, "Processor", "Time (us)", dataset, PlotOrientation.HORIZONTAL, true, true, false);

        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        StackedBarRenderer renderer = (StackedBarRenderer) plot.getRenderer();

        // Captured here because the constructor and every handler set its bounds.
        axis = plot.getRangeAxis();

        return chart;
    }
}
