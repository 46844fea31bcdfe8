/*
 * Checks the graph views built from waveform and platform info. The first test graphs receiver
 * from its file, then again after loading it on the platform. It then graphs a one-object "heavy"
 * waveform that it writes into the repository. The second test graphs the platform while
 * transmitter runs and uses the Names, Restore and Refresh buttons. Each test stops every waveform
 * it loads, so that state does not carry into the next test.
 */
package fenvenia.Utils.Vertex;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.JComboBox;

import org.junit.Before;
import org.junit.Test;

import braneLix.WaveformControl;
import braneLix.commandManager.ItfInfo;
import braneLix.commandManager.ObjectInfo;
import braneLix.commandManager.ProcInfo;
import fenvenia.Gui;
import fenvenia.Node.NodeObject;
import fenvenia.Node.Platform.PlatformNode;
import fenvenia.Node.Platform.PlatformView;
import fenvenia.Node.Waveform.WaveformEntry;
import fenvenia.Utils.ReadWriteTextFile;

public class GraphViewsTest {

    NodeObject platform;

    @Before
    public void start() throws Exception {
        Gui.reset();
        platform = Gui.node(Gui.root(), "Platform");
    }

    @Test
    public void waveformGraphFromFileThenFromThePlatform() throws Exception {
        WaveformEntry entry = (WaveformEntry) Gui.node(platform, "receiver");
        // receiver is not loaded yet, so the graph comes from its file, as the log line confirms.
        VGraphPanel fromFile = Gui.edt(() -> entry.ViewGraph());
        assertEquals(3, fromFile.objects.size());
        assertEquals(2, fromFile.edges.size());
        assertTrue(Gui.log().contains("Graph of waveform receiver from file"));
        // the views of measured figures show 0 on a graph from the file
        JComboBox views = Gui.find(fromFile, JComboBox.class, null);
        Gui.edt(() -> views.setSelectedItem(ObjectInfo.ViewInfo.USECMAX));
        // Each label starts with the figure of the chosen view, and a graph built from the file
        // has no measurements, so the figure is 0.
        assertEquals("(0 us) adc", fromFile.objects.get(0).obj.toString());
        Gui.edt(() -> views.setSelectedItem(ObjectInfo.ViewInfo.MAPPING));
        assertEquals("(0:0) adc", fromFile.objects.get(0).obj.toString());
        // The link-label combo box is the other combo box under the same parent as the object-view
        // box.
        JComboBox links = (JComboBox) Gui.edt(() -> { for (Component c : views.getParent().getComponents()) if (c instanceof JComboBox && c != views) return c; return null; });
        Gui.edt(() -> links.setSelectedItem(ItfInfo.ViewInfo.FIFO));
        assertEquals("0 KB", fromFile.edges.get(0).toString());

        // Once receiver is loaded, ViewGraph builds the graph from the live platform instead of
        // the file.
        Gui.main.getPlatform().loadWaveform("receiver", "0.5");
        VGraphPanel live = Gui.edt(() -> entry.ViewGraph());
        assertEquals(3, live.objects.size());
        assertEquals(2, live.edges.size());
        // The vertex holds the very ExecInfo that the platform returns for adc, not an equal
        // object.
        assertSame(Gui.main.getPlatform().getWaveform("receiver").getExecInfo("adc"), live.objects.get(0).obj);
        Gui.main.getPlatform().stopWaveform("receiver");

        // an object whose slot may overrun is drawn as fully used
        File heavyFile = new File(Gui.standIn.repository, "waveforms/heavy.app");
        // A single object with proc=1400 makes a waveform whose slot may overrun.
        ReadWriteTextFile.setContents(heavyFile, "obj_name=fft\nexe_name=fft\nproc=1400\n");
        Gui.main.getPlatform().loadWaveform("heavy", "0.5");
        // The tree is refreshed so that the node for the newly loaded heavy waveform exists.
        Gui.edt(() -> platform.Refresh());
        VGraphPanel heavy = Gui.edt(() -> ((WaveformEntry) Gui.node(platform, "heavy")).ViewGraph());
        JComboBox labels = Gui.find(heavy, JComboBox.class, null);
        Gui.edt(() -> labels.setSelectedItem(ObjectInfo.ViewInfo.USECMAX));
        // A usage above 1 is drawn fully red, so the red channel is 255.
        assertTrue(heavy.objects.get(0).obj.getUsage() > 1);
        assertEquals(255, heavy.objects.get(0).obj.getColor().getRed());
        Gui.main.getPlatform().stopWaveform("heavy");
        // The file is removed so that the repository is the same for later tests.
        heavyFile.delete();
    }

    @Test
    public void platformGraphViewsNamesRestoreAndRefresh() throws Exception {
        WaveformControl w = Gui.main.getPlatform().loadWaveform("transmitter", "1.0");
        w.setStatus(WaveformControl.Status.INIT);
        w.setStatus(WaveformControl.Status.RUN);
        // the graph shows the platform as it is when it opens
        PlatformView view = Gui.edt(() -> ((PlatformNode) platform).View(true));
        VGraphPanel graph = Gui.find(view, VGraphPanel.class, null);
        // There is one vertex for each of the two processors.
        assertEquals(2, graph.objects.size());
        // a link each way, and each processor's internal link
        assertEquals(4, graph.edges.size());
        // transmitter is running, so the second processor shows some usage.
        assertTrue(((ProcInfo) graph.objects.get(1).obj).getUsage() > 0);

        JComboBox views = Gui.find(graph, JComboBox.class, null);
        Gui.edt(() -> views.setSelectedItem(ProcInfo.ViewInfo.USAGEREALMEANMOPTS));
        // The pattern gives at most one decimal: a usage of 0.123 is shown as "(12.3 %) " followed
        // by a line break and the name.
        DecimalFormat format = new DecimalFormat("##.#");
        for (VObject o : graph.objects) {
            ProcInfo p = (ProcInfo) o.obj;
            assertEquals("(" + format.format(100 * p.getUsage()) + " %) \n" + p.name, p.toString());
        }
        Gui.click(graph, "Names");
        // After Names is clicked, the first processor's label no longer holds its name pe0.
        assertFalse(((ProcInfo) graph.objects.get(0).obj).toString().contains("pe0"));

        Gui.edt(() -> graph.objects.get(1).setBounds(new Rectangle(400, 300, 130, 30)));
        Gui.click(graph, "Restore");
        // Restore returns the moved vertex to its starting bounds of 210,50 with size 130x30.
        assertEquals(new Rectangle(210, 50, 130, 30), Gui.edt(() -> graph.getBoundsArray()[1]));

        Object before = graph.objects.get(0).obj;
        Gui.click(graph, "Refresh");
        // Refresh replaces the info objects later, so waitFor polls until new ones are in place.
        assertTrue(Gui.waitFor(() -> graph.objects.size() == 2 && graph.objects.get(0).obj != before));
        Gui.main.getPlatform().stopWaveform("transmitter");
        Gui.edt(() -> Gui.main.getTabPane().closeTab(view));
        // Reopening the view after closing it builds the graph anew, and with transmitter stopped
        // the second processor shows no usage.
        VGraphPanel reopened = Gui.find(Gui.edt(() -> ((PlatformNode) platform).View(true)), VGraphPanel.class, null);
        assertEquals(0.0, ((ProcInfo) reopened.objects.get(1).obj).getUsage(), 0);
    }
}
