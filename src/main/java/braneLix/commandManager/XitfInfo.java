/*
 * Describes one link between processors and serves as an edge of the processor graph. Its label is
 * whatever selectView last computed for the chosen ViewInfo. The label is stored in view, so
 * toString keeps showing the old text after BW, totalBW or delay change, until selectView is
 * called again.
 */
package braneLix.commandManager;

import java.text.DecimalFormat;

import fenvenia.Utils.Vertex.VGraphPanel;

/**
 * A link between two processors. The platform lists the outgoing ones; PlatformControl adds the
 * incoming side on the remote processor.
 */
public class XitfInfo implements VGraphPanel.VEdge {

    public enum Mode {
        IN(1), OUT(2), INOUT(3);

        /**
         * The number compared against the mode field. INOUT is 3, which is IN (1) and OUT (2)
         * together.
         */
        public int num;

        private Mode(int num) {
            this.num = num;
        }
    }

    public enum ViewInfo implements VGraphPanel.VGraphPanelView {
        NOT(0, "Nothing"),
        BW(1, "Free BW"),
        TOTALBW(2, "Total BW"),
        USAGEBW(3, "% BW"),
        DELAY(4, "Delay");

        private int id;
        private String desc;

        private ViewInfo(int id, String desc) {
            this.id = id;
            this.desc = desc;
        }

        @Override
        public String toString() {
            return desc;
        }

        public String toStringId() {
            return String.valueOf(id);
        }
    }

    // Integer, so that an incoming side (which has no remote_pe) matches no processor id
    public Integer remote_id;
    public Integer remote_pe;
    public Integer id;
    public int mode;
    public Integer delay;
    public Double BW;
    public Double totalBW;
    public XitfInfo remoteItf;
    public ProcInfo remoteProc;

    /**
     * Null until selectView is first called, so toString returns null before that.
     */
    private String view;

    public boolean isWriteOnly() {
        // Only an exact OUT (2) counts. INOUT (3) is not write-only.
        return mode == Mode.OUT.num;
    }

    public void selectView(Object selectedItem) {
        DecimalFormat format = new DecimalFormat("##.#");
        // Any argument other than a ViewInfo throws ClassCastException, and null throws
        // NullPointerException at the switch.
        switch ((ViewInfo) selectedItem) {
            case BW:
                view = String.valueOf(BW);
                break;
            case TOTALBW:
                view = String.valueOf(totalBW);
                break;
            case USAGEBW:
                // Shows the used share of the total. With BW 25 and totalBW 100 this gives 100 *
                // (1 - 0.25) = 75, shown as "75 %". A null value or a total of zero or less gives
                // "N/A".
                view = (BW != null && totalBW != null && totalBW > 0) ? format.format(100 * (1 - BW / totalBW)) + " %" : "N/A";
                break;
            case DELAY:
                // A null delay gives "null us".
                view = delay + " us";
                break;
            default:
                view = "";
                break;
        }
    }

    @Override
    public String toString() {
        return view;
    }
}
