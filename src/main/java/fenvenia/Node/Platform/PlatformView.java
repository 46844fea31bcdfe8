/*
 * A resizable drag-and-drop panel that shows one platform either as a vertex graph of its
 * processors or as the PlatformDiagram schedule, switched by a combo box. Both views sit in the
 * same grid cell, and the selector makes one of them visible and hides the other. getTransferData
 * gives two strings that the String[] constructor turns back into an equal view. toString and
 * WriteConfig depend on which view is selected, and the graph layout is stored under
 * "platformview.<name>" in the application config.
 */
package fenvenia.Node.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.border.BevelBorder;

import braneLix.commandManager.ProcInfo;
import braneLix.commandManager.XitfInfo;
import braneLix.commandManager.commandManager;

import fenvenia.Control.MainControl;
import fenvenia.FenveniaApp;
import fenvenia.Utils.DnD.TransfResizePanel;
import fenvenia.Utils.Vertex.VGraphPanel;

public class PlatformView extends TransfResizePanel {


    private String platformName;
    private MainControl main;
    private VGraphPanel plt_view;
    private Properties config;
    private JComboBox viewSelector;
    private PlatformDiagram plt_diagram;

    public PlatformView(String platformName) throws MainControl.PlatformNotConnected {

        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        this.setLayout(new java.awt.GridBagLayout());

        this.platformName = platformName;

        main = FenveniaApp.getApplication().getMainControl();

        config = FenveniaApp.getApplication().getConfig();

        // The schedule needs the platform: with none connected, the view is not built and the
        // caller learns why.
        plt_diagram = new PlatformDiagram(main.getPlatform(), platformName);

        // the processors as they are now, not as the last refresh left them
        panelCfg cfg = new panelCfg();
        cfg.reloadObjects();
        plt_view = new VGraphPanel(cfg);


        // Restores the graph layout saved by WriteConfig under the same key.
        plt_view.ReadConfig(config, "platformview." + platformName);


        viewSelector = new JComboBox();
        viewSelector.addItem("Graph");
        viewSelector.addItem("Schedule");

        viewSelector.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Index 0 is the graph and index 1 the schedule, matching the order in which the
                // items were added.
                switch (viewSelector.getSelectedIndex()) {
                    case 0:
                        plt_view.setVisible(true);
                        plt_diagram.setVisible(false);
                        break;
                    case 1:
                        plt_diagram.setVisible(true);
                        plt_view.setVisible(false);
                        break;
                }
            }
        });

        // The selector sits alone on row 0 and neither stretches nor fills.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;

        add(viewSelector, gridBagConstraints);

        /* -------- Main graph view ---------*/

        gridBagConstraints.gridx = 0;
        // The graph and the diagram share this cell; only the visibility set by the selector
        // decides which one is seen.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;

        add(plt_view, gridBagConstraints);
        plt_view.setVisible(true);

        /* -------- Diagram view -------- */

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;

        add(plt_diagram, gridBagConstraints);
        plt_diagram.setVisible(false);

        /* -------- End diagram -------- */

        viewSelector.setSelectedIndex(0);
    }

    /**
     * setGraph false switches to the schedule after the base constructor has selected the graph.
     */
    public PlatformView(String platformName, boolean setGraph) throws MainControl.PlatformNotConnected {
        this(platformName);
        if (!setGraph) {
            viewSelector.setSelectedIndex(1);
        }
    }


    /**
     * Gives names such as "name.graph" or "name.diagram".
     */
    public String toString() {
        String s = platformName;

        if (viewSelector.getSelectedIndex() == 0) {
            s += ".graph";
        } else {
            s += ".diagram";
        }

        return s;
    }

    public PlatformView(String[] info) throws MainControl.PlatformNotConnected {
        // Reverses getTransferData: "g" gives the graph, and any other tag gives the schedule.
        this(info[0], info[1].equals("g"));
    }

    public String[] getTransferData() {
        String[] x = new String[2];
        x[0] = platformName;
        x[1] = (viewSelector.getSelectedIndex() == 0) ? "g" : "d";
        return x;
    }

    public void Close() {
        // ends the schedule's Auto-Refresh, which would go on querying the platform, and its
        // polling thread: a closed view is not shown again
        if (plt_diagram.refreshing)
            plt_diagram.refreshButton.doClick(0);
        plt_diagram.pt.finish();
    }

    public void refreshPanel() {
        // nothing to do
    }

    /**
     * Saves into the application-wide config.
     */
    public void WriteConfig() {
        WriteConfig(config);
    }

    /**
     * Only the graph has a layout to save, so while the schedule is selected nothing is written.
     */
    public void WriteConfig(Properties config) {
        if (viewSelector.getSelectedIndex() == 0) {	// g
            // platform graph view
            plt_view.WriteConfig(config, "platformview." + platformName);
        }
    }


    /**
     * Gives the graph panel its view choices and the current platform's processors as nodes.
     */
    class panelCfg implements VGraphPanel.PanelInterface {

        public VGraphPanel.VGraphPanelView[] getObjectViews() {
            return ProcInfo.ViewInfo.values();
        }

        public VGraphPanel.VGraphPanelView[] getItfViews() {
            return XitfInfo.ViewInfo.values();
        }

        /**
         * Returns null if the platform is not connected or the command fails.
         */
        public VGraphPanel.VNode[] getObjects() {
            try {
                return main.getPlatform().getProcessors();
            } catch (commandManager.ErrorInCommandException e) {
                e.printStackTrace();
            } catch (MainControl.PlatformNotConnected e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Errors are printed and not thrown, so building the view goes on with whatever the
         * platform last held.
         */
        public void reloadObjects() {
            try {
                main.getPlatform().refresh();
            } catch (commandManager.ErrorInCommandException e) {
                e.printStackTrace();
            } catch (MainControl.PlatformNotConnected e) {
                e.printStackTrace();
            }
        }
    }

}
