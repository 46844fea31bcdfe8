package fenvenia.Utils.DnD;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import fenvenia.FenveniaApp;
import fenvenia.Node.Platform.PlatformView;
import fenvenia.Node.Stats.StatView;

/**
 * What is dragged from the tree, or saved for a panel: the kind of view and the strings it is
 * built from. newObject builds the view for the flavor the drop asks for.
 */
public class TransfObject implements Transferable {

    public enum TransfType {
        STATVIEW, PLATFORMVIEW;

        /**
         * The type of a panel, null for a panel of any other class.
         */
        public static TransfType valueOf(TransfResizePanel panel) {
            if (panel instanceof StatView) return STATVIEW;
            if (panel instanceof PlatformView) return PLATFORMVIEW;
            return null;
        }

        /** The type of this name, null when there is none. */
        public static TransfType valueOfStr(String name) {
            for (TransfType t : values())
                if (t.name().equals(name)) return t;
            return null;
        }
    }

    private TransfType type;
    private String[] info;

    public TransfObject(TransfType type, String[] info) {
        this.type = type;
        this.info = info;
    }

    /** The view, or null (and why in the log) when it cannot be built. */
    public Object newObject(DataFlavor flavor) {
        try {
            // A null type throws here and is logged like a view that failed to build.
            switch (type) {
                case STATVIEW:
                    return new StatView(info, flavor);
                case PLATFORMVIEW:
                    return new PlatformView(info);
            }
        } catch (Exception ex) {
            FenveniaApp.getApplication().getMainControl().Log("Error opening " + type + " " + String.join(".", info) + ": " + ex.getMessage());
        } finally {
            // The status is reset whether or not the view was built.
            FenveniaApp.getApplication().getMainControl().StatusReset();
        }
        return null;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{TransfResizePanel.PANEL, TransfResizePanel.OBJECT};
    }

    /**
     * Only PANEL counts as supported, although getTransferDataFlavors also lists OBJECT.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(TransfResizePanel.PANEL);
    }

    /**
     * Every flavor gets this object, and newObject builds the view from it.
     */
    public Object getTransferData(DataFlavor flavor) {
        return this;
    }
}
