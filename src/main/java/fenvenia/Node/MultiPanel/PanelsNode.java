/*
 * Folder node that holds MultiPanelNode children. Panels are added from the popup menu or by a
 * call with a name. WriteConfig stores the child names, joined by commas, under panel.nodes.
 * ReadConfig splits that list at startup, builds each panel and lets it read its own keys.
 */
package fenvenia.Node.MultiPanel;

import java.util.Properties;

import javax.swing.JOptionPane;

import fenvenia.Control.MainControl;
import fenvenia.Node.NodeObject;
import fenvenia.Tree.TreeMenuItem;
import fenvenia.Tree.TreePopup;

/**
 * The "Panels" folder: makes new panel nodes, lists them in the config (panel.nodes) and
 * rebuilds them at the next start.
 */
public class PanelsNode extends NodeObject {

    private MainControl main;

    public PanelsNode(MainControl main)
    {
        super("Panels", null);
        this.main = main;
        setPopup(new TreePopup(new TreeMenuItem[]{
            new TreeMenuItem("New panel") {public void action() {NewPanel(null);} public boolean actionEnabled() {return true;}}
        }));
    }

    /** Adds a panel node; with no name given, asks for one. */
    public MultiPanelNode NewPanel(String name)
    {
        // The suggested name counts the existing children, so with 2 panels it offers "Panel 3".
        if (name == null)
            name = JOptionPane.showInputDialog(main.getFrame(), "Name of the new panel:", "Panel " + (getChildCount() + 1));
        // Cancel or a blank name returns null and adds nothing.
        if (name == null || name.trim().length() == 0) return null;
        MultiPanelNode panel = new MultiPanelNode(main, name.trim());
        add(panel);
        // Tells the model about the new child so the tree shows it.
        main.nodeChanged(this);
        main.Log("Panel " + panel + " created");
        return panel;
    }

    @Override
    public boolean WriteConfig(Properties config)
    {
        String names = "";
        for (int i = 0; i < getChildCount(); i++)
            names += (i > 0 ? "," : "") + getChildAt(i);
        config.setProperty("panel.nodes", names);
        return true;
    }

    @Override
    public boolean ReadConfig(Properties config)
    {
        String names = config.getProperty("panel.nodes", "");
        // An empty value splits into one empty string, which the length check skips, so no panel
        // is made.
        for (String name : names.split(","))
            if (name.length() > 0) {
                // Names are used as read, without trimming.
                MultiPanelNode panel = new MultiPanelNode(main, name);
                panel.ReadConfig(config);
                // No nodeChanged here, since this runs from the MainControl constructor before the
                // tree model exists.
                add(panel);
            }
        return true;
    }
}
