/*
 * Builds the main window in its constructor, and creates MainControl with the tree, tabs, log,
 * status label and config. It also creates the StatusPanel with the tool bar buttons and the
 * Q-value field. Tree events are passed on: selecting a waveform entry updates the status panel,
 * and double clicks and popup triggers go to the clicked node. Dragging a stat or platform node
 * produces a TransfObject. The File menu saves the waveform file in the selected tab or exits
 * through the application, which runs shutdown and saves the config.
 */
package fenvenia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import java.awt.datatransfer.Transferable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;

import fenvenia.Control.MainControl;
import fenvenia.Control.StatusPanel;
import fenvenia.Node.NodeObject;
import fenvenia.Node.Parameters.WaveformParameters;
import fenvenia.Node.Platform.PlatformNode;
import fenvenia.Node.Stats.StatNode;
import fenvenia.Utils.DnD.TransfObject;
import fenvenia.Node.Waveform.WaveformEntry;
import fenvenia.Utils.JTabbedPaneWithIcon;

/**
 * The main window: the tree on the left, the tabs on the right above the log, the waveform
 * buttons and Q-value in the tool bar, and the status line.
 */
public class FenveniaView extends FrameView {

    /**
     * The fields are initialized before the constructor body runs, so MainControl and StatusPanel
     * receive ready-made widgets.
     */
    final JTree tree = new JTree();
    final JTabbedPaneWithIcon tabPane = new JTabbedPaneWithIcon();
    final JTextArea log = new JTextArea(8, 60);
    final JLabel status = new JLabel("Ready");
    final JButton jLoadButton = new JButton("Load");
    final JButton jInitButton = new JButton("Init");
    final JButton jRunButton = new JButton("Run");
    final JButton jPauseButton = new JButton("Pause");
    final JButton jStopButton = new JButton("Stop");
    final JTextField jQvalue = new JTextField(4);
    private MainControl main;

    public FenveniaView(FenveniaApp app) {
        super(app);
        getFrame().setTitle("Fenvenia");
        log.setEditable(false);

        // Uses the config that initialize has already loaded. The Panels folder reads it here
        // while the tree is built.
        main = new MainControl(getFrame(), tree, tabPane, log, status, app.getConfig());
        // Set right after MainControl so getStatusPanel is never null when the selection listener
        // fires.
        main.setStatusPanel(new StatusPanel(main, jLoadButton, jInitButton, jRunButton, jPauseButton, jStopButton, jQvalue));

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                Object node = tree.getLastSelectedPathComponent();
                // Selecting any other kind of node leaves the status panel's waveform as it was.
                if (node instanceof WaveformEntry)
                    main.getStatusPanel().selectWaveform((WaveformEntry) node);
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because platforms differ in which event is
                // the popup trigger.
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                // Only double clicks on a row reach the node; a click on empty space gives a null
                // path.
                if (path != null && e.getClickCount() == 2)
                    ((NodeObject) path.getLastPathComponent()).DoubleClick(e);
            }
        });

        // stat and platform nodes are dragged into panels and onto graphs
        tree.setDragEnabled(true);
        tree.setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                // Copy only, so a drop never removes the node from the tree.
                return COPY;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                Object node = tree.getLastSelectedPathComponent();
                // A stat node supplies its own transfer data, and a platform node sends its name
                // together with "g".
                if (node instanceof StatNode)
                    return new TransfObject(TransfObject.TransfType.STATVIEW, ((StatNode) node).getTransferData());
                if (node instanceof PlatformNode)
                    return new TransfObject(TransfObject.TransfType.PLATFORMVIEW, new String[]{node.toString(), "g"});
                // Returning null means no drag starts for other nodes.
                return null;
            }
        });

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(jLoadButton);
        toolBar.add(new JLabel(" Q-value: "));
        // Caps the width so the tool bar layout does not stretch the field.
        jQvalue.setMaximumSize(new Dimension(60, 30));
        toolBar.add(jQvalue);
        toolBar.add(jInitButton);
        toolBar.add(jRunButton);
        toolBar.add(jPauseButton);
        toolBar.add(jStopButton);
        // Only Pause gets an icon, taken from the resource map key jPauseButton.icon.
        jPauseButton.setIcon(getResources().getIcon("jPauseButton.icon"));
        setToolBar(toolBar);

        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabPane, new JScrollPane(log));
        // On resize, the tabs take 80% of the extra height and the log 20%.
        right.setResizeWeight(0.8);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), right);
        // The tree starts 220 pixels wide.
        split.setDividerLocation(220);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(split, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(1100, 750));
        setComponent(panel);

        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.add(status, BorderLayout.WEST);
        setStatusBar(statusBar);

        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("File");
        JMenuItem save = new JMenuItem("Save waveform file");
        save.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                saveSelectedTab();
            }
        });
        file.add(save);
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Exits through the application, so shutdown runs and the configuration is
                // written.
                getApplication().exit();
            }
        });
        file.add(exit);
        menuBar.add(file);
        setMenuBar(menuBar);
    }

    private void popup(MouseEvent e) {
        // Ignores events that are not the popup trigger on this platform.
        if (!e.isPopupTrigger()) return;
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) return;
        // Selects the row first, so the tree's selection matches the node the menu is shown for.
        tree.setSelectionPath(path);
        NodeObject node = (NodeObject) path.getLastPathComponent();
        // Nodes without a popup show nothing.
        if (node.getPopup() != null)
            node.getPopup().show(tree, e.getX(), e.getY());
    }

    /** Saves the waveform file whose editor is the selected tab. */
    void saveSelectedTab() {
        NodeObject node = tabPane.getSelectedNode();
        // Only a WaveformParameters tab is saved; any other tab, or none, logs an error.
        if (node instanceof WaveformParameters) {
            ((WaveformParameters) node).Save();
            main.Log("Saved waveform file " + node);
        } else
            main.Log("Error saving: the selected tab is not a waveform file");
    }

    public ResourceMap getResources() {
        return getResourceMap();
    }

    public MainControl getMainControl() {
        return main;
    }
}
