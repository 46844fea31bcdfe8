/*
 * Drives the stat graph window through its popup menu, buttons and panels against a running
 * receiver waveform. Each test opens a stat view the way the tree does, then reads the plotted
 * series, the histogram dataset or a saved file. Together they check the capture modes, FFT,
 * histogram options, setting a stat's value, adding a second stat by drag, and saving or
 * rebuilding a graph. Small helpers find menu items and text fields by their text, searching
 * nested menus and containers, and Swing actions run on the event thread through the shared GUI
 * helper.
 */
package fenvenia.Node.Stats;

import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import braneLix.PlatformControl;
import braneLix.WaveformControl;
import fenvenia.Gui;
import fenvenia.Node.NodeObject;
import fenvenia.Utils.ReadWriteTextFile;
import fenvenia.Utils.DnD.TransfObject;
import fenvenia.Utils.DnD.TransfResizePanel;

public class StatViewTest {

    /**
     * The receiver waveform's node, set by start before each test.
     */
    NodeObject receiver;

    /**
     * Loads the receiver waveform and takes it through INIT to RUN, then refreshes its node so
     * that open can find the object and stat children.
     */
    @Before
    public void start() throws Exception {
        Gui.reset();
        WaveformControl w = Gui.main.getPlatform().loadWaveform("receiver", "0.5");
        w.setStatus(WaveformControl.Status.INIT);
        w.setStatus(WaveformControl.Status.RUN);
        receiver = Gui.node(Gui.node(Gui.root(), "Platform"), "receiver");
        Gui.edt(() -> receiver.Refresh());
    }

    /** Opens a stat as a double click on its node does, and gives its graph. */
    ViewStatisticsGraphic open(String object, String stat) throws Exception {
        StatNode node = (StatNode) Gui.node(Gui.node(receiver, object), stat);
        StatView view = Gui.edt(() -> node.Open());
        return Gui.find(view, ViewStatisticsGraphic.class, null);
    }

    /**
     * Clicks every item whose text matches, descending into submenus. If nothing matches, nothing
     * happens, so a wrong label only shows up at a later assertion.
     */
    static void choose(Component[] items, String text) {
        for (Component c : items) {
            if (c instanceof JMenu) choose(((JMenu) c).getMenuComponents(), text);
            else if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) ((JMenuItem) c).doClick();
        }
    }

    /**
     * Searches depth first for the first text field whose current text equals the given text, and
     * returns null if there is none. The result therefore depends on what the field shows at the
     * moment of the call.
     */
    static JTextField field(java.awt.Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTextField && ((JTextField) k).getText().equals(text)) return (JTextField) k;
            if (k instanceof java.awt.Container) {
                JTextField f = field((java.awt.Container) k, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Clicks a popup menu item by its text, on the event thread.
     */
    static void menu(ViewStatisticsGraphic g, String text) throws Exception {
        Gui.edt(() -> choose(g.popup.getComponents(), text));
    }

    @Test
    public void scopeOfAVectorStatInEveryCaptureModeWithFftHoldAndScale() throws Exception {
        ViewStatisticsGraphic g = open("demod", "signal");
        // A vector stat opens in the scope view.
        assertEquals(StatisticsGraphic.View.SCOPE, g.view);
        // Hold Samples and FFT work before the first data
        menu(g, "Hold Samples");
        menu(g, "FFT");
        // With samples held, a window of 4 gives 32 points, and a later window of 1 adds 8 more,
        // making the 40 that is awaited below.
        Gui.edt(() -> g.capturePanel.setWindowValue(4));
        Gui.click(g, "Get");
        assertTrue(Gui.waitFor(() -> g.sgdata.getItemCount(0) == 32));
        // the signal is a sine of 32 samples a period: its spectrum peaks at bin 1
        assertEquals(10 * Math.log(16), g.sgdata.getY(0, 1).doubleValue(), 0.01);
        assertTrue(g.sgdata.getY(0, 5).doubleValue() < 0);
        menu(g, "FFT");

        Gui.edt(() -> g.capturePanel.setWindowValue(1));
        Gui.click(g, "Get");
        assertTrue(Gui.waitFor(() -> g.sgdata.getItemCount(0) == 40));
        menu(g, "Hold Samples");
        menu(g, "Auto Scale");
        // After Auto Scale is clicked, the graph no longer autoscales.
        assertFalse(g.sgt.getAutoscale());

        // the interval chosen before polling starts is the one it polls at
        JTextField ms = field(g, "1000 ms");
        // The slider is taken from the interval field's parent, and setting it to 1 makes the
        // field read 100 ms.
        JSlider polling = (JSlider) Gui.edt(() -> { for (Component c : ms.getParent().getComponents()) if (c instanceof JSlider) return c; return null; });
        Gui.edt(() -> polling.setValue(1));
        assertEquals("100 ms", Gui.edt(() -> ms.getText()));
        menu(g, "Periodic Polling");
        assertEquals(ViewStatisticsGraphic.CaptureMode.POLLING, g.Mode);
        // Counts changes in the first sample's x over 1.2 s. At 100 ms at least 4 are required,
        // which a 1000 ms interval could not give.
        int polls = 0;
        double last = g.sgdata.getX(0, 0).doubleValue();
        for (int i = 0; i < 12; i++) {
            Thread.sleep(100);
            double x = g.sgdata.getX(0, 0).doubleValue();
            if (x != last) { polls++; last = x; }
        }
        assertTrue("polls in 1.2 s: " + polls, polls >= 4);

        menu(g, "File Report");
        assertTrue(g.getSelectedStatControl().isReporting());
        // A period of 5 followed by adjustValues changes the capture: once the first x moves, the
        // window holds 8 points and the first x is a multiple of 5.
        Gui.edt(() -> { g.capturePanel.setPeriodValue(5); g.capturePanel.adjustValues(); });
        Thread.sleep(300); // a poll still under way lands first
        Number polled = g.sgdata.getX(0, 0);
        assertTrue(Gui.waitFor(() -> g.sgdata.getX(0, 0).doubleValue() != polled.doubleValue()));
        assertEquals(8, g.sgdata.getItemCount(0));
        assertEquals(0, g.sgdata.getX(0, 0).doubleValue() % 5, 0);

        // Modify Stat stops the capture that ran
        menu(g, "Modify Stat");
        assertEquals(ViewStatisticsGraphic.CaptureMode.MANUAL, g.Mode);
        assertFalse(g.getSelectedStatControl().isReporting());
    }

    @Test
    public void histogramOptionsMeanAndDeviation() throws Exception {
        ViewStatisticsGraphic g = open("demod", "signal");
        menu(g, "Histogram");
        assertTrue(g.histoPanel.isVisible());
        HistoPanelOptions o = Gui.find(g.histoPanel, HistoPanelOptions.class, null);
        // Four bins over a window of 4, so one Get fills one series of four bins.
        Gui.edt(() -> { o.nofBins.setText("4"); g.capturePanel.setWindowValue(4); });
        Gui.click(g, "Get");
        assertTrue(Gui.waitFor(() -> g.histoPanel.dataset.getSeriesCount() == 1 && g.histoPanel.dataset.getItemCount(0) == 4));
        // a sine's values: mean 0, deviation 1/sqrt(2)
        assertEquals("0", Gui.edt(() -> o.meanTxt.getText()).replace("-", ""));
        assertEquals("0.7", Gui.edt(() -> o.desvTxt.getText()));
        double sum = 0;
        for (int i = 0; i < 4; i++) sum += g.histoPanel.dataset.getYValue(0, i);
        // Before Relative is clicked, the bars are fractions of the samples and add up to 1.
        assertEquals(1.0, sum, 1e-9);

        // After Relative and Auto are clicked, the interval is fixed to -2..2 and Accumulate is
        // clicked. The second Get then adds its 32 samples to the 32 already binned, so the bars
        // are counts adding up to 64.
        Gui.click(g.histoPanel, "Relative");
        Gui.click(g.histoPanel, "Auto");
        Gui.edt(() -> { o.minValue.setText("-2"); o.maxValue.setText("2"); });
        Gui.click(g.histoPanel, "Accumulate");
        Gui.click(g, "Get");
        assertTrue(Gui.waitFor(() -> g.histoPanel.dataset.getSeries(0).getMaxY() > 1));
        double count = 0;
        for (int i = 0; i < 4; i++) count += g.histoPanel.dataset.getYValue(0, i);
        assertEquals(64.0, count, 0);
        // Clear empties the bins, so the next Get counts only its own 32, and the fixed minimum
        // stays.
        Gui.click(g.histoPanel, "Clear");
        Gui.click(g, "Get");
        assertTrue(Gui.waitFor(() -> {
            double c = 0;
            for (int i = 0; i < 4; i++) c += g.histoPanel.dataset.getYValue(0, i);
            return c == 32.0;
        }));
        assertEquals("-2", Gui.edt(() -> o.minValue.getText()));
    }

    @Test
    public void modifySetsThePlatformValueAndTheScopeFollows() throws Exception {
        ViewStatisticsGraphic g = open("demod", "gain");
        menu(g, "Modify Stat");
        assertTrue(g.statModifyPanel.isVisible());
        // The gain stat reads 1.0 in both the modify panel and the value panel before any change.
        assertEquals("1.0", g.statModifyPanel.getValue());
        assertEquals("1.0", Gui.edt(() -> g.valuePanel.getCurrentValue()));
        Gui.edt(() -> Gui.find(g.statModifyPanel, JTextField.class, null).setText("2.5"));
        Gui.click(g.statModifyPanel, "Set");
        assertEquals("2.5", Gui.edt(() -> g.valuePanel.getCurrentValue()));
        // A second connection reads the value back from the platform itself, not from this window.
        PlatformControl other = Gui.standIn.connect();
        assertEquals("2.5", other.getWaveform("receiver").getStatControl("demod", "gain").getValue()[0].getValue());
        assertTrue(Gui.log().contains("Stat demod.gain set to 2.5"));
        // a refused value gives way to the stat's own, so Modify Stat opens again with it
        Gui.edt(() -> Gui.find(g.statModifyPanel, JTextField.class, null).setText("abc"));
        Gui.click(g.statModifyPanel, "Set");
        assertEquals("2.5", g.statModifyPanel.getValue());
        // Switching to Scope and back to Modify Stat shows the value that was kept.
        menu(g, "Scope");
        menu(g, "Modify Stat");
        assertEquals("2.5", Gui.edt(() -> g.valuePanel.getCurrentValue()));
        // only the shown view is ticked
        menu(g, "Scope");
        assertFalse(Gui.find(g.popup, JCheckBoxMenuItem.class, "Modify Stat").getState());
        // a field left empty does not keep Modify Stat from opening again
        Gui.edt(() -> Gui.find(g.statModifyPanel, JTextField.class, null).setText(""));
        menu(g, "Modify Stat");
        assertTrue(g.statModifyPanel.isVisible());
        // Opening Modify Stat leaves the capture mode at MANUAL.
        assertEquals(ViewStatisticsGraphic.CaptureMode.MANUAL, g.Mode);

        // The signal, read after gain was set to 2.5, now peaks above 1.5 and at most 2.5.
        ViewStatisticsGraphic signal = open("demod", "signal");
        Gui.click(signal, "Get");
        assertTrue(Gui.waitFor(() -> signal.sgdata.getItemCount(0) == 8));
        double max = 0;
        for (int i = 0; i < 8; i++) max = Math.max(max, Math.abs(signal.sgdata.getY(0, i).doubleValue()));
        assertTrue(max > 1.5 && max <= 2.5);
    }

    @Test
    public void statDroppedOnAGraphIsPlottedAndSelectable() throws Exception {
        ViewStatisticsGraphic g = open("demod", "signal");
        // what the tree hands on when adc.gain is dragged onto the graph
        TransfObject dragged = new TransfObject(TransfObject.TransfType.STATVIEW, ((StatNode) Gui.node(Gui.node(receiver, "adc"), "gain")).getTransferData());
        // OBJECT builds a StatView rather than a panel, and addtoGraphic adds its stat to the
        // given graph as a second variable.
        Gui.edt(() -> ((StatView) dragged.newObject(TransfResizePanel.OBJECT)).addtoGraphic(g));
        // With two variables in the combo box, the XY item becomes enabled.
        assertEquals(2, (int) Gui.edt(() -> g.variableComboBox.getItemCount()));
        assertTrue(Gui.find(g, JMenuItem.class, "XY").isEnabled());
        Gui.edt(() -> g.variableComboBox.setSelectedItem("adc - gain"));
        assertEquals("adc", g.getSelectedStatControl().getObjectName());
        assertEquals("gain", g.getSelectedStatControl().toString());
        menu(g, "Histogram");
        Gui.click(g, "Get");
        // The histogram then holds one series for each variable, two in all.
        assertTrue(Gui.waitFor(() -> g.histoPanel.dataset.getSeriesCount() == 2));

        // a view made from the stat itself looks it up again by its names
        braneLix.StatControl decoderGain = Gui.main.getPlatform().getWaveform("receiver").getStatControl("decoder", "gain");
        // This view is built from the StatControl rather than from tree names, and after refresh
        // its transfer data holds the object name decoder.
        StatView byStat = Gui.edt(() -> new StatView(Gui.main, decoderGain, Gui.standIn.repository.getPath(), true, null, null));
        assertEquals("gain", byStat.toString());
        Gui.edt(() -> { byStat.refresh(); return null; });
        assertEquals("decoder", byStat.getTransferData()[1]);
    }

    @Test
    public void saveGraphWritesTheReceivedValues() throws Exception {
        ViewStatisticsGraphic g = open("adc", "gain");
        // values captured in the Scope view and then in the Histogram view
        Gui.edt(() -> g.capturePanel.setWindowValue(3));
        Gui.click(g, "Get");
        assertTrue(Gui.waitFor(() -> g.sgdata.getItemCount(0) == 3));
        menu(g, "Histogram");
        Gui.click(g, "Get");
        assertTrue(Gui.waitFor(() -> g.histoPanel.dataset.getSeriesCount() == 1));
        File saved = new File(Gui.standIn.repository, "adc-gain");
        // The dialog gets the path without an extension, and the file is written with .graph
        // appended.
        Gui.answerDialog(saved.getPath(), "Save");
        menu(g, "Save graph");
        File graph = new File(Gui.standIn.repository, "adc-gain.graph");
        assertTrue(graph.exists());
        String text = ReadWriteTextFile.getContents(graph);
        assertTrue(text, text.startsWith("type=NUMERIC\nadc_gain\ntype=0\n"));
        assertTrue(text, text.contains("[data]\n[Variable]\nadc - gain\n"));
        // The file must hold six lines ending in " 1.0", from the values captured in the two
        // views.
        assertEquals(text, 6, text.split(" 1.0\n").length - 1);

        // a copy, and a graph read back from its settings, show the same series
        ViewStatisticsGraphic copy = Gui.edt(() -> new ViewStatisticsGraphic(g, null, null));
        assertEquals("adc - gain", copy.getSelectedVariable());
        // The settings text is laid out the way the reading constructor parses it, with the
        // graph's own toSave output in the middle and one variable, adc - gain.
        String settings = "x=1\nadc\ngain\n0 -1\ntrue 10\n" + g.graphic.toSave() + "1\nadc - gain\n0 -1\n1\n";
        ViewStatisticsGraphic read = Gui.edt(() -> new ViewStatisticsGraphic(new java.io.BufferedReader(new java.io.StringReader(settings)), null));
        assertFalse(read.loadFailed);
        assertEquals("adc - gain", read.getSelectedVariable());

        // cleared, one series or all, the graph keeps the values that come next
        Gui.edt(() -> g.resetAll("adc", "gain"));
        Gui.click(g, "Get");
        // getValues gives one line per value, so three lines means only the three samples of the
        // new Get.
        assertTrue(Gui.waitFor(() -> g.getValues("adc", "gain").split("\n").length == 3));
        Gui.edt(() -> g.resetAll());
        Gui.click(g, "Get");
        assertTrue(Gui.waitFor(() -> g.getValues("adc", "gain").split("\n").length == 3));
    }
}
