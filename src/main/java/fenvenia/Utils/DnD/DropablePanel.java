package fenvenia.Utils.DnD;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JPanel;

/**
 * A panel that takes what is dragged from the tree: the view is built for its flavor and handed
 * to dropObject.
 */
public abstract class DropablePanel extends JPanel {

    public DropablePanel(final DataFlavor flavor) {
        new DropTarget(this, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent dtde) {
                Object object = built(dtde, flavor);
                if (object != null) dropObject(object, dtde);
                // The drop is reported complete only when a view was built and handed on.
                dtde.dropComplete(object != null);
            }
        });
    }

    /** The view a drop gives for a flavor, or null when it holds none. */
    public static Object built(DropTargetDropEvent dtde, DataFlavor flavor) {
        if (!dtde.isDataFlavorSupported(flavor)) {
            // A rejected drop must not be accepted again. Callers see null.
            dtde.rejectDrop();
            return null;
        }
        // The drop is accepted before the data is read. Data that is not a TransfObject still
        // gives null after accepting.
        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        try {
            Object data = dtde.getTransferable().getTransferData(flavor);
            if (data instanceof TransfObject) return ((TransfObject) data).newObject(flavor);
        } catch (Exception ex) {
            // Any failure to get or build the view is printed, and null is returned.
            ex.printStackTrace();
        }
        return null;
    }

    public abstract void dropObject(Object object, DropTargetDropEvent dtde);
}
