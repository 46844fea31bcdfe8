package fenvenia.Node.Stats;

import java.awt.event.MouseEvent;

import braneLix.commandManager.StatInfo;

import fenvenia.Control.MainControl;
import fenvenia.Node.NodeObject;

/**
 * A stat of an object in the tree; a double click opens its view in a tab.
 */
public class StatNode extends NodeObject {

    private MainControl main;
    private StatInfo stat;
    private StatView view;

    public StatNode(MainControl main, StatInfo stat)
    {
        super(stat.name, null);
        this.main = main;
        this.stat = stat;
    }

    /** What a StatView is built from: waveform, object, stat, repository, capture mode, view. */
    public String[] getTransferData()
    {
        // The order is the one the StatView constructor reads. The last two are empty: no capture
        // mode and no view chosen.
        return new String[]{stat.waveform, stat.object, stat.name, main.getRepository().getPath(), "", ""};
    }

    @Override
    public void DoubleClick(MouseEvent evt)
    {
        Open();
    }

    public StatView Open()
    {
        // A view is built when there is none or when its tab was closed; otherwise the open tab is
        // selected.
        if (view == null || !main.getTabPane().hasComponent(view)) {
            try {
                view = new StatView(main, getTransferData(), true);
            } catch (Exception ex) {
                main.Log("Error opening stat " + stat.object + "." + stat.name + ": " + ex.getMessage());
                return null;
            }
            main.getTabPane().addTab("Stat " + stat.object + "." + stat.name, view, this);
            main.Log("Stat " + stat.object + "." + stat.name + " of waveform " + stat.waveform + " opened");
        }
        main.getTabPane().setSelectedComponent(view);
        main.StatusReset();
        return view;
    }
}
