/*
 * Links the main window's widgets to the platform connection. The constructor builds the tree: a
 * root holding the platform node and the Panels folder, which reads its children from the config
 * before the model is attached. Connect creates the PlatformControl when none exists, connects,
 * logs and refreshes the platform node. Any failure leaves the control null, so getPlatform then
 * throws PlatformNotConnected. Log and StatusShow can be called from any thread, and they re-post
 * themselves to the Swing event thread.
 */
package fenvenia.Control;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import braneLix.PlatformControl;
import braneLix.commandManager.commandManager;

import fenvenia.Node.MultiPanel.PanelsNode;
import fenvenia.Node.NodeObject;
import fenvenia.Node.Platform.PlatformNode;
import fenvenia.Utils.JTabbedPaneWithIcon;

/**
 * Joins the main window's parts: the platform connection, the tree, the tabs, the log and the
 * status line.
 */
public class MainControl {

    private JFrame frame;
    private JTree tree;
    private DefaultTreeModel model;
    private NodeObject root;
    private JTabbedPaneWithIcon tabPane;
    private JTextArea log;
    private JLabel status;
    private Properties config;
    private PlatformControl platform;
    private PlatformNode platformNode;
    private StatusPanel statusPanel;

    public MainControl(JFrame frame, JTree tree, JTabbedPaneWithIcon tabPane, JTextArea log, JLabel status, Properties config)
    {
        this.frame = frame;
        this.tree = tree;
        this.tabPane = tabPane;
        this.log = log;
        this.status = status;
        this.config = config;

        root = new NodeObject("Fenvenia", null);
        platformNode = new PlatformNode(this, config.getProperty("platform.name", "Platform"));
        root.add(platformNode);
        NodeObject panels = new PanelsNode(this);
        // Read before the model is built, so the saved panels are already in place when the tree
        // first shows.
        panels.ReadConfig(config);
        root.add(panels);
        model = new DefaultTreeModel(root);
        tree.setModel(model);
    }

    public void setStatusPanel(StatusPanel statusPanel)
    {
        this.statusPanel = statusPanel;
    }

    public StatusPanel getStatusPanel()
    {
        return statusPanel;
    }

    public PlatformControl getPlatform() throws PlatformNotConnected
    {
        // A missing control and a disconnected one both give PlatformNotConnected, with the
        // platform name in the message.
        if (platform == null || !platform.isConnected())
            throw new PlatformNotConnected("Platform " + platformNode + " not connected.");
        return platform;
    }

    /** Connects to the platform named in the config and fills the tree with its waveforms. */
    public boolean Connect()
    {
        String addr = config.getProperty("platform.address");
        Log("Connecting to platform " + platformNode + " at " + addr + "...");
        try {
            // A missing address goes to the same catch as a failed connection, so it is logged
            // instead of thrown.
            if (addr == null)
                throw new commandManager.ErrorConnectingException("No platform.address in the configuration");
            // Reuses an existing control. A new one is built only on the first call or after a
            // failed attempt.
            if (platform == null)
                platform = new PlatformControl(platformNode.toString(), addr, PlatformControl.Type.REMOTE);
            platform.Connect();
            Log("Connected to platform " + platformNode + ": " + platform.getProcessors().length + " processors");
        } catch (Exception ex) {
            // Any exception, including one from getProcessors in the log line above, drops the
            // control so the next Connect starts fresh.
            platform = null;
            Log("Error connecting to platform " + platformNode + ": " + ex.getMessage());
        }
        // Refreshed in both outcomes so the node reflects the current connection state.
        platformNode.Refresh();
        return platform != null;
    }

    public void Disconnect()
    {
        // The control is kept after disconnecting. A later Connect reuses it, and getPlatform
        // fails through isConnected until then.
        if (platform != null)
            platform.Disconnect();
        // Logged even when no platform was ever connected.
        Log("Disconnected from platform " + platformNode);
        platformNode.Refresh();
    }

    /** The repository folder of the config, relative to the working directory. */
    public File getRepository()
    {
        // A relative path resolves against the working directory; the default folder name is
        // "repository".
        return new File(config.getProperty("repository", "repository"));
    }

    public JTabbedPaneWithIcon getTabPane()
    {
        return tabPane;
    }

    public JFrame getFrame()
    {
        return frame;
    }

    public void nodeChanged(NodeObject node)
    {
        model.nodeStructureChanged(node);
        // Expands the changed node so its new or renamed children are visible.
        tree.expandPath(new TreePath(node.getPath()));
    }

    public void removeNode(NodeObject node)
    {
        // Nodes without a parent, such as the root or a node already removed, are skipped because
        // removeNodeFromParent rejects them.
        if (node.getParent() != null)
            model.removeNodeFromParent(node);
    }

    /** Lets every node of the tree write its keys, before the config is saved. */
    public void WriteConfig(Properties config)
    {
        // Depth-first order, so each node's children write their keys before the node itself.
        Enumeration e = root.depthFirstEnumeration();
        while (e.hasMoreElements())
            ((NodeObject) e.nextElement()).WriteConfig(config);
    }

    public void Log(final String text)
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Re-posts the same call to the event thread, so the text area is only touched there.
            // The text is final so the Runnable can capture it.
            SwingUtilities.invokeLater(new Runnable() { public void run() { Log(text); } });
            return;
        }
        log.append(text + "\n");
        // Moving the caret to the end scrolls the log to its newest line.
        log.setCaretPosition(log.getDocument().getLength());
    }

    public void StatusShow(final String text)
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() { public void run() { StatusShow(text); } });
            return;
        }
        status.setText(text);
    }

    public void StatusReset()
    {
        StatusShow("Ready");
    }

    public static class PlatformNotConnected extends Exception {

        public PlatformNotConnected(String desc)
        {
            super(desc);
        }
    }
}
