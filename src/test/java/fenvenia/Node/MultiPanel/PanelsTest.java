/*
 * Drives the panel tree through the shared GUI helper, starting each test from a reset GUI with
 * the receiver waveform loaded. The first test adds a stat view and a platform view to a new
 * panel, moves and resizes one with synthetic mouse events, and writes the layout to a Properties
 * config. It then builds a fresh PanelsNode from that config, renames the rebuilt panel and
 * removes its views one at a time, and finally removes the first panel. The second test writes a
 * config by hand to check which saved components are skipped on restore and which are written back
 * as they were.
 */
package fenvenia.Node.MultiPanel;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

import braneLix.WaveformControl;
import fenvenia.Gui;
import fenvenia.Node.NodeObject;
import fenvenia.Node.Platform.PlatformView;
import fenvenia.Node.Stats.StatNode;
import fenvenia.Node.Stats.StatView;
import fenvenia.Tree.TreeMenuItem;
import fenvenia.Utils.DnD.TransfObject;
import fenvenia.Utils.DnD.TransfResizePanel;

public class PanelsTest {

    /**
     * Set by start before each test: the receiver waveform's tree node, and the Panels node under
     * the root.
     */
    NodeObject receiver;
    PanelsNode panels;

    /**
     * Resets the GUI and loads the receiver waveform, moving it to INIT. It then looks up the
     * waveform's node and refreshes it on the event thread, so that dragged can reach its object
     * and stat children.
     */
    @Before
    public void start() throws Exception {
        Gui.reset();
        WaveformControl w = Gui.main.getPlatform().loadWaveform("receiver", "0.5");
        w.setStatus(WaveformControl.Status.INIT);
        receiver = Gui.node(Gui.node(Gui.root(), "Platform"), "receiver");
        Gui.edt(() -> receiver.Refresh());
        panels = (PanelsNode) Gui.node(Gui.root(), "Panels");
    }

    /** What the tree hands on when a stat node is dragged. */
    TransfObject dragged(String object, String stat) {
        // The cast fails if the named child is not a StatNode, and newObject on the returned
        // transfer is what builds the view.
        return new TransfObject(TransfObject.TransfType.STATVIEW, ((StatNode) Gui.node(Gui.node(receiver, object), stat)).getTransferData());
    }

    /**
     * Sends a press, a drag and a release straight to the panel, with screen coordinates worked
     * out from its on-screen location, so the panel must be showing when this is called. Where the
     * press lands decides whether the panel is moved or resized.
     */
    static void drag(TransfResizePanel p, int fromX, int fromY, int dx, int dy) {
        java.awt.Point s = p.getLocationOnScreen();
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, fromX, fromY, s.x + fromX, s.y + fromY, 1, false, MouseEvent.BUTTON1));
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, fromX + dx, fromY + dy, s.x + fromX + dx, s.y + fromY + dy, 1, false, MouseEvent.BUTTON1));
        // The release carries no modifier mask, since no button is held any more.
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, fromX + dx, fromY + dy, s.x + fromX + dx, s.y + fromY + dy, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void panelLayoutIsSavedAndRestoredAndComponentsRemoved() throws Exception {
        MultiPanelNode panel = Gui.edt(() -> panels.NewPanel("Main"));
        Gui.edt(() -> panel.Edit());
        Gui.edt(() -> {
            // The stat view is placed at 10,10 with a size of 300 by 200, and the platform view
            // sits to its right at 320,10.
            panel.panel_editor.addPanel((TransfResizePanel) dragged("demod", "gain").newObject(TransfResizePanel.PANEL), new Rectangle(10, 10, 300, 200));
            panel.panel_editor.addPanel((TransfResizePanel) new TransfObject(TransfObject.TransfType.PLATFORMVIEW, new String[]{"Platform", "g"}).newObject(TransfResizePanel.PANEL), new Rectangle(320, 10, 400, 300));
        });
        TransfResizePanel stat = panel.panel_editor.getPanels()[0];
        // moved by dragging inside it, resized by dragging its corner
        Gui.edt(() -> drag(stat, 3, 3, 50, 40));
        // Pressing at 3,3 and dragging by 50,40 moves the origin from 10,10 to 60,50 and keeps the
        // size.
        assertEquals(new Rectangle(60, 50, 300, 200), stat.getBounds());
        // Pressing at 295,195, near the bottom-right corner of a 300 by 200 panel, and dragging by
        // 20,10 grows it to 320 by 210 without moving it.
        Gui.edt(() -> drag(stat, 295, 195, 20, 10));
        assertEquals(new Rectangle(60, 50, 320, 210), stat.getBounds());

        Properties config = new Properties();
        Gui.edt(() -> Gui.main.WriteConfig(config));
        assertEquals("Main", config.getProperty("panel.nodes"));
        // Components are listed comma-separated, in the order they were added.
        assertEquals("gain,Platform.graph", config.getProperty("panel.Main.components"));
        // the next start rebuilds the panel from the config
        PanelsNode next = Gui.edt(() -> new PanelsNode(Gui.main));
        Gui.edt(() -> next.ReadConfig(config));
        // The rebuilt panel is looked up by its position as the first child, not by its name.
        MultiPanelNode again = (MultiPanelNode) next.getChildAt(0);
        // renamed before it is opened, it opens with its views
        Gui.answerDialog("Second", "OK");
        Gui.menu(again, "Rename");
        assertEquals("Second", again.toString());
        Gui.edt(() -> again.Edit());
        TransfResizePanel[] restored = again.panel_editor.getPanels();
        assertEquals(2, restored.length);
        assertTrue(restored[0] instanceof StatView);
        // The moved and resized bounds survive the round trip through the config.
        assertEquals(new Rectangle(60, 50, 320, 210), restored[0].getBounds());
        assertTrue(restored[1] instanceof PlatformView);

        // Clicking the first entry of the remove menu drops the stat view, so only the platform
        // view is saved afterwards.
        Gui.edt(() -> ((TreeMenuItem) again.removeComponentsMenu.getMenuComponent(0)).doClick());
        assertEquals(1, again.panel_editor.getPanels().length);
        // Both nodes are written: the Panels node gives panel.nodes, now under the new name, and
        // the panel node gives its own component list.
        Gui.edt(() -> next.WriteConfig(config));
        Gui.edt(() -> again.WriteConfig(config));
        assertEquals("Second", config.getProperty("panel.nodes"));
        assertEquals("Platform.graph", config.getProperty("panel.Second.components"));
        // emptied by the user, it comes back empty
        Gui.edt(() -> ((TreeMenuItem) again.removeComponentsMenu.getMenuComponent(0)).doClick());
        Gui.edt(() -> again.WriteConfig(config));
        // With no views left, the key is absent rather than empty.
        assertNull(config.getProperty("panel.Second.components"));

        // Removing the first panel detaches it from the tree and takes its editor out of the tab
        // pane.
        Gui.edt(() -> panel.Remove());
        assertNull(panel.getParent());
        assertFalse(Gui.main.getTabPane().hasComponent(panel.panel_editor));
    }

    @Test
    public void unknownTypesAndGoneStatsAreSkippedOnRestore() throws Exception {
        Properties config = new Properties();
        // Builds a hand-written config for one panel, Old, with four components, and the loop
        // gives each of them a type, six params and bounds of 100.
        config.setProperty("panel.nodes", "Old");
        config.setProperty("panel.Old.components", "x,gone,gain,signal");
        // x has a type the restore does not know, gone names a stat missing from demod, gain is an
        // existing stat, and signal belongs to a waveform that is not loaded.
        String[][] parts = {{"x", "XYZ"}, {"gone", "STATVIEW"}, {"gain", "STATVIEW"}, {"signal", "STATVIEW"}};
        for (String[] p : parts) {
            String k = "panel.component.Old." + p[0] + ".";
            config.setProperty(k + "type", p[1]);
            config.setProperty(k + "nofParams", "6");
            String[] info = {"receiver", "demod", p[0].equals("gone") ? "nosuch" : "gain", Gui.standIn.repository.getPath(), "", ""};
            // a histogram of a waveform that is not loaded
            if (p[0].equals("signal")) info = new String[]{"transmitter", "mod", "signal", Gui.standIn.repository.getPath(), "", "HISTOGRAM"};
            for (int j = 0; j < 6; j++) config.setProperty(k + "param" + j, info[j]);
            for (String f : new String[]{"x", "y", "width", "height"}) config.setProperty(k + f, "100");
        }
        PanelsNode next = Gui.edt(() -> new PanelsNode(Gui.main));
        Gui.edt(() -> next.ReadConfig(config));
        MultiPanelNode old = (MultiPanelNode) next.getChildAt(0);
        Gui.edt(() -> old.Edit());
        // Only two of the four components become panels, and the missing stat is logged with its
        // type and dotted path.
        assertEquals(2, old.panel_editor.getPanels().length);
        assertTrue(Gui.log().contains("Error opening STATVIEW receiver.demod.nosuch"));
        // the stat not found yet is kept as it was saved
        Gui.edt(() -> old.WriteConfig(config));
        // The params are written back unchanged even though the transmitter waveform was never
        // loaded.
        assertEquals("transmitter", config.getProperty("panel.component.Old.signal.param0"));
        assertEquals("HISTOGRAM", config.getProperty("panel.component.Old.signal.param5"));
    }
}
