package fenvenia.Node;

import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import fenvenia.Control.MainControl;
import fenvenia.FenveniaApp;
import fenvenia.Tree.TreePopup;

/**
 * A node of the main tree: its label, icon and popup, and what the tree calls on every node.
 * A plain NodeObject is a folder.
 */
public class NodeObject extends DefaultMutableTreeNode {

    private String name;
    private ImageIcon icon;
    private TreePopup popup;

    public NodeObject(String name, ImageIcon icon) {
        this.name = name;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return name;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setPopup(TreePopup popup) {
        this.popup = popup;
    }

    public TreePopup getPopup() {
        return popup;
    }

    /**
     * Goes through the application, so it returns null until the main view has been built.
     */
    protected MainControl getMain() {
        return FenveniaApp.getApplication().getMainControl();
    }

    /** Closes the node and takes it out of the tree. */
    public void Remove() {
        // The result of Close is not checked. The tabs are closed and the removal is logged before
        // the node leaves the tree.
        Close();
        getMain().getTabPane().closeTabsOf(this);
        getMain().Log("Removed " + toString());
        getMain().removeNode(this);
    }

    /** Asks for a new name and relabels the node, when Renaming lets it. */
    public void Rename() {
        String n = JOptionPane.showInputDialog(getMain().getFrame(), "New name for " + toString() + ":", toString());
        // Cancel, a blank name, or a false from Renaming leaves the node unchanged.
        if (n == null || n.trim().length() == 0 || !Renaming(n.trim())) return;
        getMain().Log("Renamed " + toString() + " to " + n.trim());
        // The name is set after the log line, so the log shows both the old and the new name.
        name = n.trim();
        // Tells the model, so the tree redraws the new label.
        getMain().nodeChanged(this);
    }

    /** What a node does before it takes a new name; false keeps the old one. */
    protected boolean Renaming(String name) {
        return true;
    }

    /**
     * Hooks for subclasses. The defaults do nothing and report success.
     */
    public void DoubleClick(MouseEvent evt) {
    }

    public void Refresh() {
    }

    public boolean WriteConfig(Properties config) {
        return true;
    }

    public boolean ReadConfig(Properties config) {
        return true;
    }

    /**
     * Called after ReadConfig, for nodes that need other nodes read first.
     */
    public boolean ReadConfigAfter(Properties config) {
        return true;
    }

    public boolean Close() {
        return true;
    }
}
