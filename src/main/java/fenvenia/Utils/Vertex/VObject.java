/*
 * Pairs a node with its JGraph cell and pushes bounds and line color to that cell through the
 * adapter; getBounds re-reads the cell, so it returns wherever the user has dragged the vertex.
 */
package fenvenia.Utils.Vertex;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgrapht.ext.JGraphModelAdapter;

class VObject {
    VGraphPanel.VNode obj;
    Rectangle bounds;
    JGraphModelAdapter m_jgAdapter;

    /**
     * The node must already be in the graph, because its cell is looked up through the adapter.
     */
    public VObject(JGraphModelAdapter m_jgAdapter, VGraphPanel.VNode obj, Rectangle bounds) {
	this.obj = obj;
	this.bounds = bounds;
	this.m_jgAdapter = m_jgAdapter;
	positionVertexAt(obj, bounds);

	DefaultGraphCell cell = m_jgAdapter.getVertexCell(obj);
	Map attr = cell.getAttributes();
	GraphConstants.setLineColor(attr, Color.black);
	Map cellAttr = new HashMap ();
	cellAttr.put(cell, attr);
	m_jgAdapter.edit(cellAttr, null, null, null);
    }

    /**
     * Only the cell changes here; the bounds field catches up on the next getBounds.
     */
    public void setBounds(Rectangle bounds) {
	positionVertexAt(obj, bounds);
    }
    
    public Rectangle getBounds() {
	refreshBounds();
	return bounds;
    }

    private void refreshBounds() {
	DefaultGraphCell cell = m_jgAdapter.getVertexCell(obj);
	Map attr = cell.getAttributes();
	bounds = GraphConstants.getBounds(attr).getBounds();
    }

    /**
     * Compares the wrapped node with the argument, so a VObject counts as equal to its own node.
     */
    @Override
    public boolean equals(Object x) {
	return obj.equals(x);
    }


    private void  positionVertexAt(Object vertex, Rectangle bounds) {
	DefaultGraphCell cell = m_jgAdapter.getVertexCell(vertex);
	Map attr = cell.getAttributes();
	GraphConstants.setBounds(attr, bounds);

	Map cellAttr = new HashMap ();
	cellAttr.put(cell, attr);
	m_jgAdapter.edit(cellAttr, null, null, null);
    }

}
