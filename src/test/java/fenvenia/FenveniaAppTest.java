/*
 * Checks the launched program's tree, its connection menu entries and its shutdown, on the shared
 * instance, starting from a reset platform.
 */
package fenvenia;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import fenvenia.Control.MainControl;
import fenvenia.Node.NodeObject;

public class FenveniaAppTest {

    @BeforeClass
    public static void start() throws Exception {
        Gui.reset();
    }

    @Test
    public void startConnectsAndPlatformNodeDisconnectsAndConnects() throws Exception {
        MainControl main = Gui.main;
        NodeObject platform = Gui.node(Gui.root(), "Platform");
        assertNotNull(Gui.node(platform, "receiver"));
        assertNotNull(Gui.node(platform, "transmitter"));
        assertNotNull(Gui.node(platform, "loopback"));
        // getPlatform returns only while connected; otherwise it throws PlatformNotConnected.
        assertNotNull(main.getPlatform());

        // The menu item must be enabled, since Gui.menu throws otherwise.
        Gui.menu(platform, "Disconnect");
        try {
            main.getPlatform();
            fail("still connected");
        } catch (MainControl.PlatformNotConnected e) {
        }
        assertTrue(Gui.log().contains("Disconnected from platform Platform"));
        Gui.menu(platform, "Connect");
        assertTrue(main.getPlatform().isConnected());
        // The log ends with the connect message, which reports the processor count.
        assertTrue(Gui.log().endsWith("Connected to platform Platform: 2 processors\n"));
    }

    @Test
    public void exitWritesEveryNodesKeysToTheConfigFile() throws Exception {
        NodeObject platform = Gui.node(Gui.root(), "Platform");
        // An open graph view adds its own keys to the saved configuration, such as a processor's
        // position.
        Gui.menu(platform, "View graph");
        Gui.edt(() -> FenveniaApp.getApplication().shutdown());
        Properties written = new Properties();
        try (FileInputStream in = new FileInputStream(Gui.configFile)) {
            written.load(in);
        }
        // shutdown writes to the same file the tests launched the program with.
        assertEquals(Gui.standIn.address(), written.getProperty("platform.address"));
        assertNotNull(written.getProperty("platformview.Platform.pe1.x"));
    }
}
