/*
 * Puts a waveform in the tree under repository/waveforms/<name>.app, with a parameters child for
 * that file and, while the waveform is loaded on the platform, a node per object holding a
 * StatNode per stat of that object. getWaveform, which returns null when not connected or not
 * loaded, decides which popup items are enabled, whether Refresh builds object nodes, and whether
 * ViewGraph reads the platform or parses the file. ViewInfo reuses one info view and refreshes it,
 * while ViewGraph replaces its graph tab each time.
 */
package fenvenia.Node.Waveform;

import java.io.File;

import braneLix.PlatformControl;
import braneLix.WaveformControl;
import braneLix.commandManager.ItfInfo;
import braneLix.commandManager.ObjectInfo;
import braneLix.commandManager.StatInfo;
import braneLix.commandManager.commandManager;

import fenvenia.Control.MainControl;
import fenvenia.Node.NodeObject;
import fenvenia.Node.Parameters.WaveformParameters;
import fenvenia.Node.Stats.StatNode;
import fenvenia.Tree.TreeMenuItem;
import fenvenia.Tree.TreePopup;
import fenvenia.Utils.Vertex.VGraphPanel;

/**
 * A waveform in the tree: its file node, and while it is loaded its objects and their stats.
 */
public class WaveformEntry extends NodeObject {

    private MainControl main;
    private String name;
    private File file;
    private NodeObject parameters;
    private WaveformInfoView info;
    private VGraphPanel graph;

    public WaveformEntry(MainControl main, String name)
    {
        super(name, null);
        this.main = main;
        this.name = name;
        file = new File(new File(main.getRepository(), "waveforms"), name + ".app");
        try {
            // If building the parameters node throws, parameters stays null and the entry has no
            // file child.
            parameters = new WaveformParameters(main, name + ".app", file);
            add(parameters);
        } catch (Exception ex) {
            main.Log("Error with the file of waveform " + name + ": " + ex.getMessage());
        }
        setPopup(new TreePopup(new TreeMenuItem[]{
            new TreeMenuItem("View info") {public void action() {ViewInfo();} public boolean actionEnabled() {return getWaveform() != null;}},
            new TreeMenuItem("View graph") {public void action() {ViewGraph();} public boolean actionEnabled() {return getWaveform() != null || file.exists();}}
        }));
    }

    /** The loaded waveform, or null when it is not loaded or the platform is not connected. */
    public WaveformControl getWaveform()
    {
        try {
            // Both a missing connection and a waveform not loaded on the platform give null here.
            return main.getPlatform().getWaveform(name);
        } catch (MainControl.PlatformNotConnected ex) {
            return null;
        } catch (PlatformControl.WaveformNotFoundException ex) {
            return null;
        }
    }

    /** Rebuilds the object and stat nodes from the platform. */
    @Override
    public void Refresh()
    {
        // Children are removed from the end so that the indexes still to be visited stay valid.
        // Every child except parameters is removed, and all of them when parameters is null.
        for (int i = getChildCount() - 1; i >= 0; i--)
            if (getChildAt(i) != parameters)
                remove(i);
        WaveformControl w = getWaveform();
        if (w != null) {
            try {
                w.refresh();
            } catch (commandManager.ErrorInCommandException ex) {
                main.Log("Error refreshing waveform " + name + ": " + ex.getMessage());
            }
            ObjectInfo[] execs = w.getExecInfo();
            StatInfo[] stats = w.getStatsInfo();
            for (int i = 0; i < execs.length; i++) {
                NodeObject object = new NodeObject(execs[i].name, null);
                // Stats are matched to objects by exact, case-sensitive name; an object with no
                // stats still gets an empty node.
                for (int j = 0; j < stats.length; j++)
                    if (stats[j].object.equals(execs[i].name))
                        object.add(new StatNode(main, stats[j]));
                add(object);
            }
        }
        main.nodeChanged(this);
    }

    public WaveformInfoView ViewInfo()
    {
        // The first call builds the view with the waveform as it is now, possibly null; later
        // calls refresh the same view.
        if (info == null)
            info = new WaveformInfoView(name, getWaveform());
        else
            info.Refresh();
        if (!main.getTabPane().hasComponent(info))
            main.getTabPane().addTab("Info " + name, info, this);
        main.getTabPane().setSelectedComponent(info);
        main.Log("Info of waveform " + name + " opened");
        return info;
    }

    /** The objects and links of the waveform: from the platform when loaded, else from its file. */
    public VGraphPanel ViewGraph()
    {
        // Each call replaces the previous graph tab with a new panel.
        if (graph != null)
            main.getTabPane().closeTab(graph);
        VGraphPanel.PanelInterface objects = new VGraphPanel.PanelInterface() {
            public VGraphPanel.VNode[] getObjects() {
                // The check runs on each call, so the panel shows live objects while loaded and
                // the parsed file once unloaded.
                WaveformControl w = getWaveform();
                if (w != null)
                    return w.getExecInfo();
                return new WaveformParser(file).parse();
            }

            public void reloadObjects() {
                try {
                    // Only a loaded waveform causes a platform refresh; for a file-only waveform
                    // this does nothing.
                    if (getWaveform() != null)
                        main.getPlatform().refresh();
                } catch (Exception ex) {
                    main.Log("Error refreshing waveform " + name + ": " + ex.getMessage());
                }
            }

            public VGraphPanel.VGraphPanelView[] getObjectViews() {
                return ObjectInfo.ViewInfo.values();
            }

            public VGraphPanel.VGraphPanelView[] getItfViews() {
                return ItfInfo.ViewInfo.values();
            }
        };
        // the links between live objects are set by the platform's refresh
        objects.reloadObjects();
        graph = new VGraphPanel(objects);
        // no stored layout: the nodes are laid out in rows
        graph.ReadConfig(new java.util.Properties(), name);
        main.getTabPane().addTab("Graph " + name, graph, this);
        main.getTabPane().setSelectedComponent(graph);
        main.Log("Graph of waveform " + name + (getWaveform() != null ? " from the platform" : " from file " + file) + " opened");
        return graph;
    }
}
