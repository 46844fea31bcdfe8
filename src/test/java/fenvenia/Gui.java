/*
 * start() launches the program once per JVM with a properties file that names the platform address
 * and the repository. It then waits until the log shows a connection, and later calls return the
 * same MainControl. reset() stops every loaded waveform through a separate connection and
 * reconnects the program. The edt helpers run code on the event dispatch thread and hand back its
 * result or exception, and the other helpers find tree nodes, popup items, components and dialogs
 * to drive the interface as a user would.
 */
package fenvenia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Application;

import braneLix.PlatformControl;
import braneLix.StandInPlatform;
import fenvenia.Control.MainControl;
import fenvenia.Node.NodeObject;
import fenvenia.Tree.TreeMenuItem;

/**
 * Starts Fenvenia once for all GUI tests, against the stand-in platform, with its own
 * configuration file, and drives it on the event dispatch thread.
 */
public class Gui {

    public static StandInPlatform standIn;
    public static File configFile;
    public static MainControl main;

    public static synchronized MainControl start() throws Exception {
        // The method is synchronized and checks main here, so every test class shares one program
        // and one platform.
        if (main != null) return main;
        standIn = new StandInPlatform();
        configFile = new File(standIn.repository, "fenvenia.properties");
        Properties p = new Properties();
        p.setProperty("platform.name", "Platform");
        p.setProperty("platform.address", standIn.address());
        p.setProperty("repository", standIn.repository.getPath());
        try (FileOutputStream out = new FileOutputStream(configFile)) {
            p.store(out, null);
        }
        // The file is passed as the program's only argument.
        Application.launch(FenveniaApp.class, new String[]{configFile.getPath()});
        // launch starts the program on the event thread; asking for it earlier would create another
        edt(() -> { });
        // Up to 300 checks 100 ms apart, about 30 s in all, for the first connection.
        for (int i = 0; i < 300 && !log().contains("Connected to platform"); i++)
            Thread.sleep(100);
        main = FenveniaApp.getApplication().getMainControl();
        return main;
    }

    /** Stops every waveform loaded on the platform and makes sure the program is connected. */
    public static void reset() throws Exception {
        start();
        PlatformControl other = standIn.connect();
        // This issues one stop per object, so a waveform with several objects is stopped more than
        // once; the later tries fail and are ignored.
        for (Object o : other.getAllExecInfo())
            try { other.stopWaveform(((braneLix.commandManager.ObjectInfo) o).waveformName()); } catch (Exception e) { }
        other.Disconnect();
        // Disconnect then Connect runs on the event thread and leaves the program connected.
        edt(() -> { main.Disconnect(); main.Connect(); });
    }

    public static String log() {
        FenveniaApp app = FenveniaApp.getApplication();
        // The log is empty until the view exists, so it can be polled during start-up.
        return (app == null || app.getView() == null) ? "" : app.getView().log.getText();
    }

    public static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    public static <T> T edt(Callable<T> c) throws Exception {
        // One-element arrays carry the result and the error out of the lambda, which cannot assign
        // to locals.
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { result[0] = c.call(); } catch (Exception e) { error[0] = e; }
        });
        // The callable's exception is rethrown on the calling thread.
        if (error[0] != null) throw error[0];
        return (T) result[0];
    }

    public static boolean waitFor(Callable<Boolean> c) throws Exception {
        // Every check runs on the event thread, for up to about 5 s.
        return StandInPlatform.waitFor(() -> edt(c));
    }

    /** The root of the main window's tree. */
    public static NodeObject root() {
        return (NodeObject) FenveniaApp.getApplication().getView().tree.getModel().getRoot();
    }

    public static NodeObject node(NodeObject parent, String name) {
        // A child is matched by its text, and null comes back when no child has that text.
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i).toString().equals(name)) return (NodeObject) parent.getChildAt(i);
        return null;
    }

    public static void select(NodeObject node) throws Exception {
        edt(() -> FenveniaApp.getApplication().getView().tree.setSelectionPath(new TreePath(node.getPath())));
    }

    /** Chooses an entry of a node's popup, as enabled when the popup shows. */
    public static void menu(NodeObject node, String text) throws Exception {
        edt(() -> {
            // Enabled states are set as when the popup opens, and a disabled or missing item
            // throws instead of being clicked.
            node.getPopup().updateEnabled();
            for (Component c : node.getPopup().getComponents())
                if (c instanceof TreeMenuItem && ((TreeMenuItem) c).getText().equals(text)) {
                    if (!c.isEnabled()) throw new IllegalStateException(text + " disabled");
                    ((TreeMenuItem) c).doClick();
                    return;
                }
            throw new IllegalStateException("no menu item " + text);
        });
    }

    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            // The search is depth first. With text null, any component of the type matches;
            // otherwise only a button with that text does.
            if (type.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))))
                return (T) k;
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static void click(Container c, String text) throws Exception {
        // Throws NullPointerException when no such button exists, since find returns null.
        edt(() -> find(c, AbstractButton.class, text).doClick());
    }

    /** Answers the next dialog: types the text (if any) and presses the button. */
    public static void answerDialog(final String text, final String button) {
        // This runs on its own thread because a modal dialog blocks the caller that opens it, so
        // it must be called just before that.
        Thread t = new Thread(() -> {
            // Checks for a showing dialog every 50 ms, for about 5 s.
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing()) {
                        try {
                            edt(() -> {
                                JTextField f = find((JDialog) w, JTextField.class, null);
                                if (text != null && f != null) f.setText(text);
                                find((JDialog) w, AbstractButton.class, button).doClick();
                            });
                        } catch (Exception e) { }
                        // Only the first showing dialog is answered.
                        return;
                    }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        t.setDaemon(true);
        t.start();
    }
}
