/*
 * Lays out the histogram's controls in one left-aligned row: bin count, automatic interval or min
 * and max, relative, accumulate, clear, and read-only mean and deviation labels. The fields are
 * package-private for the histogram code to read and set; this panel adds no listeners of its own.
 */
package fenvenia.Node.Stats;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The histogram's options: bins, automatic interval or min/max, relative or counts, accumulate
 * and clear, and the mean and deviation of the data.
 */
public class HistoPanelOptions extends JPanel {

    JTextField nofBins = new JTextField(3);
    JCheckBox autointervalButton = new JCheckBox("Auto", true);
    JTextField minValue = new JTextField(5);
    JTextField maxValue = new JTextField(5);
    JCheckBox relativeButton = new JCheckBox("Relative", true);
    JCheckBox acumulateButton = new JCheckBox("Accumulate", false);
    /**
     * Clear starts disabled and is enabled by other code.
     */
    JButton clearDataButton = new JButton("Clear");
    /**
     * The mean and deviation labels show "-" until a value is written to them.
     */
    JLabel meanTxt = new JLabel("-");
    JLabel desvTxt = new JLabel("-");

    public HistoPanelOptions() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
        add(new JLabel("Bins:"));
        add(nofBins);
        add(autointervalButton);
        add(new JLabel("Min:"));
        add(minValue);
        add(new JLabel("Max:"));
        add(maxValue);
        add(relativeButton);
        add(acumulateButton);
        add(clearDataButton);
        clearDataButton.setEnabled(false);
        add(new JLabel("Mean:"));
        add(meanTxt);
        add(new JLabel("Dev:"));
        add(desvTxt);
    }
}
