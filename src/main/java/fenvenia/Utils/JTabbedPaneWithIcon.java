/*
 * Keeps the tree node each tab was opened for, so that tabs can be closed one by one or all at
 * once for a node, and so that the selected tab's node can be looked up. addTab builds a tab
 * header showing the node's icon and a close button. closeTab removes the tab, forgets its node
 * and calls Close on a TransfResizePanel.
 */
package fenvenia.Utils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import fenvenia.Node.NodeObject;
import fenvenia.Utils.DnD.TransfResizePanel;

/**
 * Tabs that show the icon of the tree node they belong to, each with a button that closes it.
 */
public class JTabbedPaneWithIcon extends JTabbedPane {

    /**
     * Keyed by the tab's content component. closeTabsOf matches the node by identity, not by
     * equals.
     */
    private HashMap<Component, NodeObject> nodes = new HashMap<Component, NodeObject>();

    public void addTab(String title, final Component component, NodeObject node) {
        addTab(title, component);
        nodes.put(component, node);
        JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        tab.setOpaque(false);
        // A null node gives a label without an icon.
        JLabel label = new JLabel(title, node != null ? node.getIcon() : null, JLabel.LEFT);
        tab.add(label);
        JButton close = new JButton("x");
        close.setName("close");
        close.setMargin(new Insets(0, 2, 0, 2));
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        close.setToolTipText("Close tab");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The tab is closed by its component, not by its index, since indexes shift as
                // other tabs close.
                closeTab(component);
            }
        });
        tab.add(close);
        // The header can only be set here, because the tab's index exists only after addTab.
        setTabComponentAt(indexOfComponent(component), tab);
    }

    public void closeTab(Component component) {
        int i = indexOfComponent(component);
        if (i != -1) remove(i);
        nodes.remove(component);
        // a closed view stops what it captures
        if (component instanceof TransfResizePanel) ((TransfResizePanel) component).Close();
    }

    public void closeTabsOf(NodeObject node) {
        // The keys are copied first because closeTab removes entries from the map during the loop.
        for (Component c : nodes.keySet().toArray(new Component[0]))
            if (nodes.get(c) == node) closeTab(c);
    }

    /** The tree node of the selected tab. */
    public NodeObject getSelectedNode() {
        return nodes.get(getSelectedComponent());
    }

    public boolean hasComponent(Component component) {
        return indexOfComponent(component) != -1;
    }
}
