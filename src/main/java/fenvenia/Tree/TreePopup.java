/*
 * Builds a tree node's popup from TreeMenuItems, each registered as its own action listener. Just
 * before the popup shows, every item's actionEnabled() sets whether it can be chosen, recursing
 * into submenus added with addMenu. A submenu is enabled whenever it has items, even if all of
 * them are disabled.
 */
package fenvenia.Tree;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The popup of a tree node. Its items, and those of its submenus, are enabled by their
 * actionEnabled() each time it shows.
 */
public class TreePopup extends JPopupMenu {

    public TreePopup(TreeMenuItem[] items) {
        for (int i = 0; i < items.length; i++) {
            add(items[i]);
            // Without this, choosing an item would not call its action().
            items[i].addActionListener(items[i]);
        }
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                updateEnabled();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    public JMenu addMenu(String text) {
        JMenu menu = new JMenu(text);
        add(menu);
        return menu;
    }

    public void updateEnabled() {
        // The components are read each time, so items added to a submenu after construction are
        // updated too.
        update(getComponents());
    }

    private void update(Component[] items) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof TreeMenuItem) {
                items[i].setEnabled(((TreeMenuItem) items[i]).actionEnabled());
            } else if (items[i] instanceof JMenu) {
                JMenu menu = (JMenu) items[i];
                update(menu.getMenuComponents());
                // getItemCount counts all items, enabled or not, so only an empty submenu is
                // disabled.
                menu.setEnabled(menu.getItemCount() > 0);
            }
        }
    }
}
