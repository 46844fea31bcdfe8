package fenvenia.Node.Stats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stands in a StatView while its stat cannot be had (waveform not loaded, platform not
 * connected); Retry looks it up again.
 */
public class StatNotCon extends JPanel {

    public StatNotCon(final StatView view) {
        add(new JLabel("Statistic not available: is its waveform loaded?"));
        JButton retry = new JButton("Retry");
        retry.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // refreshPanel looks the stat up again. revalidate then lays out the view for
                // whatever content it now has.
                view.refreshPanel();
                view.revalidate();
            }
        });
        add(retry);
    }
}
