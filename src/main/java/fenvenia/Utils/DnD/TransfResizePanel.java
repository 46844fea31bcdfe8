package fenvenia.Utils.DnD;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A view that can be dropped into a panel, where the mouse moves it (drag) and resizes it (drag
 * from the bottom right corner). getTransferData gives the strings TransfObject rebuilds it from.
 */
public abstract class TransfResizePanel extends JPanel {

    /** The view itself, to be placed in a panel (the data is a TransfObject). */
    public static DataFlavor PANEL = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object", "Panel");
    /** The object the view shows, to be added to another view. */
    public static DataFlavor OBJECT = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.lang.Object", "Object");

    /**
     * Side in pixels of the bottom right square that resizes. Four of them (48) is the smallest
     * width and height.
     */
    static final int CORNER = 12;
    /**
     * A 6 pixel frame added around the view's own border once it is in a panel.
     */
    static final Border FRAME = BorderFactory.createLineBorder(Color.LIGHT_GRAY, 6);

    private JPanel panel;
    private Point start;
    private Rectangle startBounds;
    private boolean resizing;

    public TransfResizePanel() {
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Before setPanel the view ignores the mouse, so it is neither moved nor resized.
                if (panel == null) return;
                // Screen coordinates keep the offset right while the view moves under the mouse.
                start = e.getLocationOnScreen();
                startBounds = getBounds();
                // The choice holds for the whole drag, so leaving the corner mid-drag does not
                // switch to moving.
                resizing = e.getX() >= getWidth() - CORNER && e.getY() >= getHeight() - CORNER;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // start is null after a release, or when the press came before setPanel.
                if (panel == null || start == null) return;
                int dx = e.getXOnScreen() - start.x, dy = e.getYOnScreen() - start.y;
                if (resizing)
                    setBounds(startBounds.x, startBounds.y, Math.max(CORNER * 4, startBounds.width + dx), Math.max(CORNER * 4, startBounds.height + dy));
                else
                    setLocation(Math.max(0, startBounds.x + dx), Math.max(0, startBounds.y + dy));
                revalidate();
                // Repainting the panel clears what the view covered at its old bounds.
                panel.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                start = null;
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                boolean corner = panel != null && e.getX() >= getWidth() - CORNER && e.getY() >= getHeight() - CORNER;
                setCursor(Cursor.getPredefinedCursor(panel == null ? Cursor.DEFAULT_CURSOR : corner ? Cursor.SE_RESIZE_CURSOR : Cursor.MOVE_CURSOR));
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    /** The panel this view was placed in; from then on the mouse moves and resizes it. */
    public void setPanel(JPanel panel) {
        this.panel = panel;
        // Reapplies the current border so it gains the frame. Each further call wraps one more
        // frame around it.
        setBorder(getBorder());
    }

    /** Inside a panel, a frame around the border is where the mouse takes the view. */
    @Override
    public void setBorder(Border border) {
        // Before setPanel the border is set as given.
        super.setBorder(panel == null ? border : BorderFactory.createCompoundBorder(FRAME, border));
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{PANEL};
    }

    public abstract String[] getTransferData();

    public abstract void WriteConfig(Properties config);

    public abstract void refreshPanel();

    public abstract void Close();
}
