package fenvenia.Tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * A popup entry of a tree node: action() runs when it is chosen, and actionEnabled() decides,
 * each time the popup shows, whether it can be chosen. It is its own ActionListener.
 */
public abstract class TreeMenuItem extends JMenuItem implements ActionListener {

    public TreeMenuItem(String text) {
        super(text);
    }

    public abstract void action();

    /**
     * Asked each time the popup is about to show.
     */
    public abstract boolean actionEnabled();

    /**
     * TreePopup registers every item as its own listener, so choosing it runs action().
     */
    public void actionPerformed(ActionEvent e) {
        action();
    }
}
