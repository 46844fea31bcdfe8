/*
 * Drives the toolbar's waveform buttons and Q-value field in the running program, and checks the
 * results through a second connection to the platform. Before each test, every waveform is stopped
 * and the program reconnects. press() clicks a button, waits until one of the buttons is enabled
 * again, then waits for the platform to reach the expected status.
 */
package fenvenia.Control;

import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import braneLix.PlatformControl;
import braneLix.WaveformControl.Status;
import fenvenia.FenveniaApp;
import fenvenia.Gui;
import fenvenia.Node.NodeObject;

public class StatusPanelTest {

    JButton load, init, run, pause, stop;
    JTextField q;

    @Before
    public void start() throws Exception {
        Gui.reset();
        java.awt.Container bar = FenveniaApp.getApplication().getView().getToolBar();
        load = Gui.find(bar, JButton.class, "Load");
        init = Gui.find(bar, JButton.class, "Init");
        run = Gui.find(bar, JButton.class, "Run");
        pause = Gui.find(bar, JButton.class, "Pause");
        stop = Gui.find(bar, JButton.class, "Stop");
        // A null text takes the first text field found in the toolbar.
        q = Gui.find(bar, JTextField.class, null);
    }

    Status statusOnPlatform(String name) throws Exception {
        PlatformControl other = Gui.standIn.connect();
        try {
            // null stands for a waveform that is not loaded, as after Stop.
            return other.isWaveformLoaded(name) ? other.getWaveform(name).getStatus() : null;
        } finally {
            other.Disconnect();
        }
    }

    void press(JButton b, String name, Status expected) throws Exception {
        assertTrue(b.getText() + " disabled" + Gui.log(), Gui.edt(() -> b.isEnabled()));
        Gui.edt(() -> b.doClick());
        // This waits until the click is handled, which shows as one of these buttons becoming
        // enabled again.
        assertTrue(Gui.log(), Gui.waitFor(() -> b.isEnabled() || stop.isEnabled() || load.isEnabled()));
        assertTrue(braneLix.StandInPlatform.waitFor(() -> expected == statusOnPlatform(name)));
    }

    @Test
    public void buttonsDriveTheLifeCycleAndPauseTwiceSteps() throws Exception {
        NodeObject receiver = Gui.node(Gui.node(Gui.root(), "Platform"), "receiver");
        Gui.select(receiver);
        Gui.edt(() -> q.setText("abc"));
        press(load, "receiver", Status.LOADED);
        // A non-numeric Q value is replaced by 0.5 before loading.
        assertEquals("0.5", Gui.edt(() -> q.getText()));
        assertTrue(Gui.log().contains("Loading waveform receiver with Q-value 0.5..."));
        press(init, "receiver", Status.INIT);
        // Init refreshes the waveform's node with its objects
        assertTrue(Gui.waitFor(() -> Gui.node(receiver, "demod") != null));
        press(run, "receiver", Status.RUN);
        // Pause on a running waveform gives PAUSE, and pressing it again gives STEP.
        press(pause, "receiver", Status.PAUSE);
        press(pause, "receiver", Status.STEP);
        // After Stop the waveform is unloaded, so Load is enabled again and Init is not.
        press(stop, "receiver", null);
        assertTrue(Gui.edt(() -> load.isEnabled() && !init.isEnabled()));
    }

    @Test
    public void qValueIsCorrectedEvenWithNoWaveformSelected() throws Exception {
        // This panel has its own unused buttons but shares the toolbar's Q field, and nothing is
        // selected.
        StatusPanel panel = Gui.edt(() -> new StatusPanel(Gui.main, new JButton(), new JButton(), new JButton(), new JButton(), new JButton(), q));
        // Empty and non-numeric texts, and texts such as 1.2 and -0.1, all become 0.5, while 0.3
        // is kept.
        for (String text : new String[]{"", "abc", "1.2", "-0.1"}) {
            Gui.edt(() -> { q.setText(text); panel.Load(); });
            assertEquals("0.5", Gui.edt(() -> q.getText()));
        }
        Gui.edt(() -> { q.setText("0.3"); panel.Load(); });
        assertEquals("0.3", Gui.edt(() -> q.getText()));
        assertTrue(Gui.log().endsWith("Error loading waveform: Any waveform selected.\n"));
    }

    @Test
    public void loadWhileDisconnectedAndRefusedInitAreLogged() throws Exception {
        NodeObject loopback = Gui.node(Gui.node(Gui.root(), "Platform"), "loopback");
        Gui.select(loopback);
        Gui.edt(() -> Gui.main.Disconnect());
        Gui.edt(() -> load.doClick());
        assertTrue(Gui.waitFor(() -> Gui.log().contains("Error loading waveform loopback: Platform Platform not connected.")));

        Gui.edt(() -> Gui.main.Connect());
        // Selecting another node first makes selecting loopback a real change of selection.
        Gui.select(Gui.node(Gui.node(Gui.root(), "Platform"), "transmitter"));
        Gui.select(loopback);
        press(load, "loopback", Status.LOADED);
        // another console initialises it first, so this Init is refused
        PlatformControl other = Gui.standIn.connect();
        other.getWaveform("loopback").setStatus(Status.INIT);
        Gui.edt(() -> init.doClick());
        // The refused Init is logged together with the platform's answer.
        assertTrue(Gui.waitFor(() -> Gui.log().contains("Error setting status INIT for waveform loopback: Error setting waveform status: Bad answer")));
        // After the refusal, Load, Init and Stop all stay disabled.
        assertFalse(Gui.edt(() -> load.isEnabled() || init.isEnabled() || stop.isEnabled()));
        // The waveform is stopped through the other connection, since this console's Stop is
        // disabled.
        other.stopWaveform("loopback");
    }
}
