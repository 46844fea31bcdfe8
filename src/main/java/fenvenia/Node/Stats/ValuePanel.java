/*
 * Shows a read-only text field of the current value; disabling the panel also disables the field.
 */
package fenvenia.Node.Stats;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The current value of the selected series.
 */
public class ValuePanel extends JPanel {

    private JTextField value = new JTextField(12);

    public ValuePanel() {
        setLayout(new BorderLayout());
        add(new JLabel("Value:  "), BorderLayout.WEST);
        value.setEditable(false);
        add(value, BorderLayout.CENTER);
    }

    public void setCurrentValue(String text) {
        value.setText(text);
    }

    public String getCurrentValue() {
        return value.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // JPanel.setEnabled does not reach its children, so the field is disabled explicitly.
        value.setEnabled(enabled);
    }
}
