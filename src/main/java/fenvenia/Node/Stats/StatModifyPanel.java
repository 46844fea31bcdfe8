/*
 * Sets a stat's value on the platform: setStatControl loads the stat's first value into the field,
 * and Set sends the field's text through StatControl.setValue. The listener is told only after a
 * successful set; after a failure the field is reloaded from the stat. Results and errors go to
 * the MainControl log when one exists.
 */
package fenvenia.Node.Stats;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import braneLix.StatControl;

import fenvenia.FenveniaApp;

/**
 * Sets the value of a stat on the platform: a text field holding the stat's value and a Set
 * button that sends it and then tells the listener.
 */
public class StatModifyPanel extends JPanel {

    public interface SetListener {
        void SetButtonAction(String data);
    }

    private JTextField value = new JTextField(12);
    private JButton set = new JButton("Set");
    private StatControl statControl;
    private SetListener listener;

    public StatModifyPanel() {
        setLayout(new BorderLayout());
        add(new JLabel("New value:  "), BorderLayout.WEST);
        add(value, BorderLayout.CENTER);
        add(set, BorderLayout.EAST);
        set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setValue();
            }
        });
    }

    /** The stat to set, or null; the field then shows the stat's current value. */
    public void setStatControl(StatControl statControl) {
        this.statControl = statControl;
        // The field is cleared first, so it stays empty for a null stat or a failed read.
        value.setText("");
        if (statControl == null) return;
        try {
            // Only the first element of the stat's value array is shown.
            value.setText(statControl.getValue()[0].getValue());
        } catch (Exception ex) {
            Log("Error reading stat " + statControl + ": " + ex.getMessage());
        }
    }

    public void setSetListener(SetListener listener) {
        this.listener = listener;
    }

    public String getValue() {
        return value.getText();
    }

    void setValue() {
        // With no stat chosen, Set does nothing.
        if (statControl == null) return;
        try {
            statControl.setValue(value.getText());
            Log("Stat " + statControl.getObjectName() + "." + statControl + " set to " + value.getText());
            // The listener gets the text that was sent, and only when setValue did not throw.
            if (listener != null) listener.SetButtonAction(value.getText());
        } catch (Exception ex) {
            Log("Error setting stat " + statControl.getObjectName() + "." + statControl + ": " + ex.getMessage());
            // After a failure the field goes back to the stat's current value, replacing the
            // rejected text.
            setStatControl(statControl);
        }
    }

    private void Log(String text) {
        // MainControl may be null, and then the message is dropped.
        if (FenveniaApp.getApplication().getMainControl() != null)
            FenveniaApp.getApplication().getMainControl().Log(text);
    }
}
