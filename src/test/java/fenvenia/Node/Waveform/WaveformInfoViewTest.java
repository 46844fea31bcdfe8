/*
 * Checks the info view of the running "receiver" waveform. The waveform is loaded with Q-value
 * "0", taken through INIT to RUN, and left running for a while before the view is opened on the
 * event thread. The test then checks the totals labels, the table filled by Refresh, the empty
 * table after Clear, and a fault total that starts again after Clear Faults Counter.
 */
package fenvenia.Node.Waveform;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.JLabel;

import org.junit.Before;
import org.junit.Test;

import braneLix.WaveformControl;
import fenvenia.Gui;

public class WaveformInfoViewTest {

    @Before
    public void start() throws Exception {
        Gui.reset();
    }

    @Test
    public void infoTableRefreshClearAndClearFaults() throws Exception {
        // with Q-value 0 receiver crowds pe0, so its objects count real-time faults
        Gui.main.getPlatform().loadWaveform("receiver", "0").setStatus(WaveformControl.Status.INIT);
        Gui.main.getPlatform().getWaveform("receiver").setStatus(WaveformControl.Status.RUN);
        WaveformEntry entry = (WaveformEntry) Gui.node(Gui.node(Gui.root(), "Platform"), "receiver");
        // The pause lets the running waveform collect enough faults that the total read below is
        // above 5.
        Thread.sleep(1500);
        WaveformInfoView info = Gui.edt(() -> entry.ViewInfo());
        // the totals show at open
        String labels = Gui.edt(() -> { String s = ""; for (Component c : info.getComponents()) if (c instanceof JLabel) s += ((JLabel) c).getText() + "\n"; return s; });
        // The joined label texts serve as the failure message, so a failing run prints every label
        // shown.
        assertTrue(labels, labels.contains("Total CPU: ") && !labels.contains("N/A"));
        Gui.click(info, "Refresh");
        // Refresh fills one row for each of the three objects of receiver.
        assertEquals(3, (int) Gui.edt(() -> info.model.getRowCount()));
        assertEquals("demod", Gui.edt(() -> info.model.getValueAt(1, 1)));
        // The fault total is kept so that it can be compared after the counter is reset.
        int faults = Gui.edt(() -> info.totalfaults);
        assertTrue(faults > 5);

        Gui.click(info, "Clear");
        assertEquals(0, (int) Gui.edt(() -> info.model.getRowCount()));

        Gui.click(info, "Clear Faults Counter");
        // Clear Faults Counter fills the three rows again as well as resetting the counter.
        assertEquals(3, (int) Gui.edt(() -> info.model.getRowCount()));
        // The counter starts again from zero, so the new total must be under half the old one,
        // using integer division (15 faults gives a limit of 7).
        assertTrue(Gui.edt(() -> info.totalfaults) < faults / 2);
        // The waveform is stopped so that it is not left loaded for the next test.
        Gui.main.getPlatform().stopWaveform("receiver");
    }
}
