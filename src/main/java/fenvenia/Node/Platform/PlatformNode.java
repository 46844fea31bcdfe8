/*
 * Puts the platform into the tree with a popup whose Connect, Disconnect and view items are
 * enabled by whether MainControl currently yields a platform. One graph view and one schedule view
 * are cached, and a view is rebuilt only once its tab has been closed. Refresh merges the waveform
 * names found in the repository folder and, when connected, those on the platform into child
 * WaveformEntry nodes, then refreshes each child.
 */
package fenvenia.Node.Platform;

import java.io.File;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import braneLix.commandManager.ObjectInfo;

import fenvenia.Control.MainControl;
import fenvenia.Node.NodeObject;
import fenvenia.Node.Waveform.WaveformEntry;
import fenvenia.Tree.TreeMenuItem;
import fenvenia.Tree.TreePopup;

/**
 * The platform in the tree: connection, its views, and a WaveformEntry for every waveform that
 * is in the repository or loaded on it.
 */
public class PlatformNode extends NodeObject {

    private MainControl main;
    /**
     * Cached views. They stay null until first opened and again after Disconnect, and they are
     * kept after their tab closes so that View can tell a rebuild is due.
     */
    private PlatformView graph;
    private PlatformView schedule;

    public PlatformNode(MainControl main, String name)
    {
        super(name, null);
        this.main = main;
        setPopup(new TreePopup(new TreeMenuItem[]{
            new TreeMenuItem("Connect") {public void action() {Connect();} public boolean actionEnabled() {return !isConnected();}},
            new TreeMenuItem("Disconnect") {public void action() {Disconnect();} public boolean actionEnabled() {return isConnected();}},
            new TreeMenuItem("View graph") {public void action() {View(true);} public boolean actionEnabled() {return isConnected();}},
            new TreeMenuItem("View schedule") {public void action() {View(false);} public boolean actionEnabled() {return isConnected();}}
        }));
    }

    /**
     * Connected means getPlatform returns without throwing PlatformNotConnected; the platform it
     * returns is not used.
     */
    boolean isConnected()
    {
        try {
            main.getPlatform();
            return true;
        } catch (MainControl.PlatformNotConnected ex) {
            return false;
        }
    }

    public void Connect()
    {
        main.Connect();
    }

    public void Disconnect()
    {
        // This node's tabs are closed and both caches cleared before disconnecting, so the next
        // View builds fresh views from the next connection.
        main.getTabPane().closeTabsOf(this);
        graph = schedule = null;
        main.Disconnect();
    }

    /** Opens the platform graph or its schedule in a tab. */
    public PlatformView View(boolean setGraph)
    {
        PlatformView v = setGraph ? graph : schedule;
        // A cached view is reused only while its tab is open; after the graph tab is closed, the
        // next View(true) builds a new PlatformView.
        if (v == null || !main.getTabPane().hasComponent(v)) {
            // a closed view is built anew, from the platform as it is, with the graph's layout
            if (v != null) v.WriteConfig();
            try {
                v = new PlatformView(toString(), setGraph);
            } catch (MainControl.PlatformNotConnected ex) {
                main.Log("Error opening platform " + (setGraph ? "graph" : "schedule") + " of " + toString() + ": " + ex.getMessage());
                return null;
            }
            if (setGraph) graph = v; else schedule = v;
        }
        // A view just built has no tab yet; a reused one already has one, so it is only selected.
        if (!main.getTabPane().hasComponent(v))
            main.getTabPane().addTab((setGraph ? "Graph " : "Schedule ") + toString(), v, this);
        main.getTabPane().setSelectedComponent(v);
        main.Log("Platform " + (setGraph ? "graph" : "schedule") + " of " + toString() + " opened");
        return v;
    }

    /** Keeps an entry for every waveform file and every loaded waveform, and refreshes them. */
    @Override
    public void Refresh()
    {
        TreeSet<String> names = new TreeSet<String>();
        // listFiles gives null when the waveforms folder is missing or unreadable, and then only
        // the platform's waveforms are listed.
        File[] files = new File(main.getRepository(), "waveforms").listFiles();
        // The last four characters are cut, so "radio.app" becomes "radio"; the TreeSet sorts the
        // names and drops a waveform found both in a file and on the platform.
        if (files != null)
            for (File f : files)
                if (f.getName().endsWith(".app"))
                    names.add(f.getName().substring(0, f.getName().length() - 4));
        try {
            for (ObjectInfo o : main.getPlatform().getAllExecInfo())
                names.add(o.waveformName());
        } catch (MainControl.PlatformNotConnected ex) {
            // only the repository's waveforms
        }
        // Existing children are matched by their displayed name and none is removed here, so an
        // entry whose waveform has gone stays in the tree.
        Vector<String> present = new Vector<String>();
        for (int i = 0; i < getChildCount(); i++)
            present.add(getChildAt(i).toString());
        for (String n : names)
            if (!present.contains(n))
                add(new WaveformEntry(main, n));
        main.nodeChanged(this);
        for (int i = 0; i < getChildCount(); i++)
            ((NodeObject) getChildAt(i)).Refresh();
    }

    @Override
    public boolean WriteConfig(Properties config)
    {
        // Only the graph view's settings are written, and the result is always true.
        if (graph != null) graph.WriteConfig(config);
        return true;
    }
}
