package fenvenia.Node.Stats;

import braneLix.StatControl;

/**
 * A graph that more stats can be added to.
 */
public interface GraphicInterface {

    /**
     * Called with a stat that is dropped onto the graph.
     */
    void addStat(StatControl statControl);
}
