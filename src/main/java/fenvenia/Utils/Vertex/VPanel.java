/*
 * Mirrors a listenable directed graph into a JGraph view through a model adapter, and keeps track
 * of the vertices and edges it adds so they can all be removed together. Vertices are kept in
 * insertion order, and the bounds arrays read and written here follow that order.
 */
package fenvenia.Utils.Vertex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgrapht.ListenableGraph;
import org.jgrapht.ext.JGraphModelAdapter;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.ListenableDirectedGraph;

public class VPanel extends JPanel {

    private JGraphModelAdapter m_jgAdapter;
    ListenableGraph<VGraphPanel.VNode, VGraphPanel.VEdge> g;

    public VPanel () {
	g = (ListenableGraph) new ListenableDirectedGraph(DefaultEdge.class); 
	m_jgAdapter = new JGraphModelAdapter(g);
	this.setLayout(new BorderLayout());
	
	JGraph jgraph = new JGraph(m_jgAdapter);
	this.add(jgraph);
	jgraph.setBackground(Color.LIGHT_GRAY);
	
    }

    Vector<VObject> objects = new Vector <VObject>();
    Vector<VGraphPanel.VEdge> edges = new Vector <VGraphPanel.VEdge>();

    public Rectangle[] getBoundsArray() {
	Rectangle[] r = new Rectangle[objects.size()];
	for (int i = 0; i < r.length; i++) {
	    r[i] = objects.get(i).getBounds();
	}
	return r;
    }

    /**
     * An array of a different length is ignored entirely, and a null entry leaves that vertex
     * where it is.
     */
    public void setBoundsArray(Rectangle[] r) {
	if (objects.size() != r.length) return;
	for (int i = 0; i < r.length; i++) {
	    if (r[i] != null)
		objects.get(i).setBounds(r[i]);
	}
    }

    /**
     * Edges are removed before vertices, then both lists are emptied so the next build's indexes
     * start at zero.
     */
    public void clear() {
	for (int i = 0; i < edges.size(); i++) {
	    g.removeEdge(edges.get(i));
	}
	for (int i = 0; i < objects.size(); i++) {
	    g.removeVertex(objects.get(i).obj);
	}
	edges.clear();
	objects.clear();
    }

    /**
     * The vertex must be in the graph before its VObject is made, because that constructor looks
     * up the vertex's cell.
     */
    public void add(VGraphPanel.VNode obj, Rectangle bounds) {
	g.addVertex(obj);
	objects.add(new VObject(m_jgAdapter, obj, bounds));
	setLineColor(obj, Color.black);
    }

    /**
     * The attribute is set on the cell's map and then passed to the adapter's edit in a map keyed
     * by the cell, which applies the change to the graph model.
     */
    public void setLineColor(Object x, Color color) {
	DefaultGraphCell cell = m_jgAdapter.getVertexCell(x);
	Map attr = cell.getAttributes();
	GraphConstants.setLineColor(attr, color);
	Map cellAttr = new HashMap ();
	cellAttr.put(cell, attr);
	m_jgAdapter.edit(cellAttr, null, null, null);
    }

    public void setColor(Object x, Color color) {
	DefaultGraphCell cell = m_jgAdapter.getVertexCell(x);
	Map attr = cell.getAttributes();
	GraphConstants.setBackground(attr, color);
	Map cellAttr = new HashMap ();
	cellAttr.put(cell, attr);
	m_jgAdapter.edit(cellAttr, null, null, null);
    }

    public void addEdge(VGraphPanel.VNode src, VGraphPanel.VNode dst, VGraphPanel.VEdge edge) {
	g.addEdge(src, dst, edge); 
	edges.add(edge);
    }


}
