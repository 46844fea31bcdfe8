/*
 * Checks the platform's schedule chart end to end with the receiver waveform running. It opens the
 * platform view and refreshes the chart, then switches the value shown for each object and toggles
 * the legend. It also counts faults and their rate, and polls automatically until the tab is
 * closed. Finally it checks a stopped waveform and a disconnected platform.
 */
package fenvenia.Node.Platform;

import static org.junit.Assert.*;

import javax.swing.JComboBox;

import org.junit.Before;
import org.junit.Test;

import braneLix.WaveformControl;
import braneLix.commandManager.ObjectInfo;
import fenvenia.Gui;
import fenvenia.Utils.DnD.TransfObject;
import fenvenia.Utils.DnD.TransfResizePanel;

public class PlatformDiagramTest {

    @Before
    public void start() throws Exception {
        Gui.reset();
    }

    @Test
    public void scheduleRefreshViewsLegendFaultsAndAutoRefresh() throws Exception {
        // The waveform is moved through INIT to RUN, so it is running when the chart is refreshed.
        WaveformControl w = Gui.main.getPlatform().loadWaveform("receiver", "0");
        w.setStatus(WaveformControl.Status.INIT);
        w.setStatus(WaveformControl.Status.RUN);
        PlatformNode platform = (PlatformNode) Gui.node(Gui.root(), "Platform");
        PlatformView view = Gui.edt(() -> platform.View(false));
        PlatformDiagram diagram = Gui.find(view, PlatformDiagram.class, null);
        assertTrue(Gui.edt(() -> diagram.isVisible()));

        Gui.click(diagram, "Refresh");
        // one bar a processor, stacked by object
        assertEquals(2, (int) Gui.edt(() -> diagram.dataset.getColumnCount()));
        assertEquals(3, (int) Gui.edt(() -> diagram.dataset.getRowCount()));
        // Values are read by a row key of waveform and object and a column key for the processor.
        assertEquals(6000.0, Gui.edt(() -> diagram.dataset.getValue("receiver: demod", "0:0")).doubleValue(), 0);
        assertEquals(10000.0, diagram.axis.getUpperBound(), 0);

        JComboBox views = Gui.find(diagram, JComboBox.class, null);
        Gui.edt(() -> views.setSelectedItem(ObjectInfo.ViewInfo.MACS));
        // Choosing MACS relabels the range axis and changes demod's value from 6000 to 600.
        assertEquals("KOPTS", diagram.chart.getCategoryPlot().getRangeAxis().getLabel());
        assertEquals(600.0, Gui.edt(() -> diagram.dataset.getValue("receiver: demod", "0:0")).doubleValue(), 0);
        Gui.edt(() -> views.setSelectedItem(ObjectInfo.ViewInfo.USECMAX));
        // The USECMAX view shows the platform's own max_usec for demod, which is read here so the
        // assertion does not rest on a fixed number.
        int max = Gui.main.getPlatform().getWaveform("receiver").getExecInfo("demod").max_usec;
        assertEquals(max, Gui.edt(() -> diagram.dataset.getValue("receiver: demod", "0:0")).doubleValue(), 0);

        Gui.click(diagram, "Legend");
        assertNotNull(diagram.chart.getLegend());
        Gui.click(diagram, "Legend");
        assertNull(diagram.chart.getLegend());

        // The sleep lets the running waveform gather faults before the refresh, and Reset must
        // then bring the total under half of that count.
        Thread.sleep(1500);
        Gui.click(diagram, "Refresh");
        int faults = Gui.edt(() -> diagram.totalfaults);
        assertTrue(faults > 5);
        Gui.click(diagram, "Reset");
        assertTrue(Gui.edt(() -> diagram.totalfaults) < faults / 2);
        // the rate counts the slots since the reset
        Thread.sleep(500);
        Gui.click(diagram, "Refresh");
        // The expected rate uses the same 0.###E0 pattern that the label is checked against.
        String rate = new java.text.DecimalFormat("0.###E0").format((double) diagram.totalfaults / (diagram.lastTS - diagram.resetTstamp));
        assertTrue(Gui.edt(() -> diagram.missedFrames.getText()).contains(" faults, " + rate + " faults/Tslot"));

        int before = Gui.edt(() -> diagram.lastTS);
        Gui.click(diagram, "Auto-Refresh");
        // waitFor polls until the last slot stamp passes the one read before Auto-Refresh was
        // clicked.
        assertTrue(Gui.waitFor(() -> diagram.lastTS > before));
        // closing the tab ends the polling
        Gui.edt(() -> Gui.main.getTabPane().closeTab(view));
        assertFalse(diagram.refreshing);
        // a stopped waveform leaves the schedule
        Gui.main.getPlatform().stopWaveform("receiver");
        Gui.click(diagram, "Refresh");
        // After the waveform stops, the refreshed chart has no rows.
        assertEquals(0, (int) Gui.edt(() -> diagram.dataset.getRowCount()));

        // with no platform a schedule cannot be built, and the log says why
        Gui.edt(() -> Gui.main.Disconnect());
        // newObject gives null instead of a view when the platform is disconnected.
        assertNull(Gui.edt(() -> new TransfObject(TransfObject.TransfType.PLATFORMVIEW, new String[]{"Platform", "d"}).newObject(TransfResizePanel.PANEL)));
        assertTrue(Gui.log().contains("Error opening PLATFORMVIEW Platform.d: Platform Platform not connected."));
    }
}
