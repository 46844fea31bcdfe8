/*
 * Shows mean, deviation, maximum and minimum as four labels in one titled grid, with four rows
 * when vertical and four columns otherwise; it starts with zeros.
 */
package fenvenia.Node.Stats;

import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Mean, deviation, maximum and minimum of the selected series, in a row or in a column.
 */
public class StatisticsPanel extends JPanel {

    private JLabel avg = new JLabel(), dev = new JLabel(), max = new JLabel(), min = new JLabel();

    public StatisticsPanel(boolean vertical) {
        setLayout(vertical ? new GridLayout(4, 1) : new GridLayout(1, 4));
        setBorder(BorderFactory.createTitledBorder("Statistics"));
        add(avg);
        add(dev);
        add(max);
        add(min);
        setNewValues(0, 0, 0, 0);
    }

    public void setNewValues(double average, double deviation, double maximum, double minimum) {
        // At most four decimals and no trailing zeros: 3.14159 shows as "3.1416" and 2.0 as "2".
        DecimalFormat f = new DecimalFormat("0.####");
        avg.setText("Mean: " + f.format(average));
        dev.setText("Deviation: " + f.format(deviation));
        max.setText("Max: " + f.format(maximum));
        min.setText("Min: " + f.format(minimum));
    }
}
