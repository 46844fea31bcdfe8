/*
 * Builds a graph view from a PanelInterface: each node becomes a vertex, and each non-null
 * connectsWith result becomes an edge, drawn through the VPanel base. A toolbar offers Restore,
 * which lays the nodes on a default grid, and Refresh, which reloads the data off the event
 * thread. It also has two label selectors and a names toggle, and changing any of them rebuilds
 * the whole graph but keeps positions. The nodes array is shared state: createNodes, WriteConfig
 * and ReadConfig all index it in the same order as the panel's vertex list, so bounds arrays line
 * up by position.
 */
package fenvenia.Utils.Vertex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingWorker;

public class VGraphPanel extends VPanel {

    public interface VEdge {
	public void selectView(Object obj);
    }

    public interface VGraphPanelView {
	public String toStringId();
    }

    public interface VNode {
	public void selectView(Object obj, boolean showNames);
	public VEdge connectsWith(VNode other);
	public VEdge[]  getItfs();
	public double getUsage();
	public Color getMappingColor();
	public String toStringName();
	public Color getColor();
    }

    public interface PanelInterface {
	public VNode[] getObjects();
	public void reloadObjects();
	public VGraphPanelView[] getObjectViews();
	public VGraphPanelView[] getItfViews();
    };

    private JComboBox selectView;
    private VNode[] nodes;
    private VEdge[] itfs;
    private JToggleButton showNamesButton;
    private JComboBox ItfselectView;
    private JToggleButton showItfButton;
    private PanelInterface data;
    private JComboBox selectViewItf;

    /**
     * The node list is fetched once here and is replaced only when a Refresh reload finishes.
     */
    public VGraphPanel(final PanelInterface data) {
	this.data = data;

	nodes = data.getObjects();

	JPanel buttonPanel = new JPanel();

	JButton restore = new JButton("Restore");
	restore.addActionListener(new  java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    setDefaultBounds();
		}
	    });
	buttonPanel.add(restore);

	JButton refresh = new JButton("Refresh");
	refresh.addActionListener(new  java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    refreshButtonActionPerformed(e);
		}
	    });
	buttonPanel.add(refresh);

	buttonPanel.add(new JLabel("Label:"));

	selectView = new JComboBox();
	for (int i = 0; i < data.getObjectViews().length; i++)
	    selectView.addItem(data.getObjectViews()[i]);

	selectView.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    refresh();
		}
	    });
	buttonPanel.add(selectView);

	add(buttonPanel, BorderLayout.NORTH);

	showNamesButton = new JToggleButton("Names");
	showNamesButton.setSelected(true);
	showNamesButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    refresh();
		}
	    });
	buttonPanel.add(showNamesButton);

	buttonPanel.add(new JLabel("Itf Label:"));

	selectViewItf = new JComboBox();
	for (int i = 0; i < data.getItfViews().length; i++)
	    selectViewItf.addItem(data.getItfViews()[i]);

	selectViewItf.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
		    refresh();
		}
	    });
	buttonPanel.add(selectViewItf);

	// Every node starts at 50,50 and stays stacked there until Restore, ReadConfig or a refresh
	// with matching saved positions moves it.
	createNodes();
    }


    /**
     * Lays the nodes out in six columns, 160 pixels apart, with rows 50 pixels apart, each node
     * 130x30; node 7 goes to column 1, row 1, so x = 160*1+50 = 210 and y = 50*1+50 = 100.
     */
    private void setDefaultBounds() {
	Rectangle[] r = new Rectangle[nodes.length];
	for (int i = 0; i < nodes.length; i++) {
	    int x = 160 * (i % 6) + 50;
	    int y = 50 * (i / 6) + 50;
	    r[i] = new Rectangle(x, y, 130, 30);
	}
	setBoundsArray(r);
    }

    private void createNodes() {
	for (int i = 0; i < nodes.length; i++) {
	    // Each node gets the current label choice and names flag before it is added, so its cell
	    // shows that label.
	    nodes[i].selectView(selectView.getSelectedItem(), showNamesButton.isSelected());
	    add(nodes[i], new Rectangle(50, 50, 130, 30));
	    setColor(nodes[i], nodes[i].getColor()); 
	}

	// edges are only drawn between nodes with fewer than 5 interfaces each
	for (int i = 0; i < nodes.length; i++) {
	    // Every ordered pair is tried, a node paired with itself included, and connectsWith
	    // decides whether an edge exists in that direction.
	    for (int j = 0; j < nodes.length; j++) {
		VEdge x = nodes[i].connectsWith(nodes[j]);
		if (x != null) {
		    if (nodes[i].getItfs().length < 5 && nodes[j].getItfs().length < 5) {
			x.selectView(selectViewItf.getSelectedItem());
			addEdge(nodes[i], nodes[j], x);
		    }
		}
	    }
	}
    }

    /**
     * Clamps usage to 0..1 and maps it onto a red-to-green scale with blue fixed at 40; usage 0.25
     * gives red (int)63.75 = 63 and green (int)191.25 = 191.
     */
    private Color colorUtilization(double usage) {
	if (usage < 0) usage = 0.0;
	if (usage > 1) usage = 1.0;
	return new Color((int)(usage*255), (int)((1.0-usage)*255), 40);
    }

    private void refresh() {
	// Positions are read before clear because clear discards the VObjects that hold them; they are
	// reapplied by index, so if the node count changed, setBoundsArray ignores them and every node
	// stays at 50,50.
	Rectangle[] r = getBoundsArray();
	clear();
	createNodes();
	setBoundsArray(r);
    }

    private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {

	// reloadObjects runs on a worker thread, and done runs on the event thread, so the nodes array
	// is swapped and the graph rebuilt only there.
	SwingWorker w = new SwingWorker<Void, Void>() {
		@Override
		protected Void doInBackground() throws Exception {
		    data.reloadObjects();
		    return null;
		}

		@Override
		protected void done() {
		    nodes = data.getObjects();
		    refresh();
		}

	    };
	w.execute();
    }

    /**
     * Stores each node's bounds under base.name.x, .y, .width and .height, so with base "g" a node
     * named A writes g.A.x; two nodes with the same name share keys and the later one wins.
     */
    public void WriteConfig(Properties config, String base) {
	Rectangle[] r = getBoundsArray();
	for (int i = 0; i < r.length; i++) {
	    config.setProperty(base + "." + nodes[i].toStringName() +".x", String.valueOf(r[i].x));
	    config.setProperty(base + "." + nodes[i].toStringName() +".y", String.valueOf(r[i].y));
	    config.setProperty(base + "." + nodes[i].toStringName() +".width", String.valueOf(r[i].width));
	    config.setProperty(base + "." + nodes[i].toStringName() +".height", String.valueOf(r[i].height));
	}

	config.setProperty(base + ".selectView", ((VGraphPanelView)selectView.getSelectedItem()).toStringId());
	config.setProperty(base + ".selectViewItf", ((VGraphPanelView)selectViewItf.getSelectedItem()).toStringId());
	config.setProperty(base + ".showNames", showNamesButton.isSelected() ? "true" : "false");
    }

    /**
     * Restores bounds only if every node has an x key; the first node without one switches all
     * nodes to the default grid and returns before the toggle or either selector is touched.
     */
    public void ReadConfig(Properties config, String base) {
	Rectangle[] r = new Rectangle[nodes.length];
	for (int i = 0; i < r.length; i++) {
	    String s = config.getProperty(base + "." + nodes[i].toStringName() +".x");
	    if (s == null) {
		setDefaultBounds();
		return;
	    }
	    int x = Integer.parseInt(s);
	    int y = Integer.parseInt(config.getProperty(base + "." + nodes[i].toStringName() +".y"));
	    int width = Integer.parseInt(config.getProperty(base + "." + nodes[i].toStringName() +".width"));
	    int height = Integer.parseInt(config.getProperty(base + "." + nodes[i].toStringName() +".height"));
	    r[i] = new Rectangle(x, y, width, height);
	}
	setBoundsArray(r);
	String x = config.getProperty(base + ".showNames");
	showNamesButton.setSelected(x.compareTo("true") == 0);

	// Saved label ids are matched against the current view lists by toStringId, and an id with no
	// match leaves that selection as it was.
	x = config.getProperty(base + ".selectView");
	if (x!=null)
	    for(int i = 0; i < data.getObjectViews().length; i++) {
		if (data.getObjectViews()[i].toStringId().equals(x)) selectView.setSelectedItem(data.getObjectViews()[i]);
	    }

	x = config.getProperty(base + ".selectView");
	if (x!=null)
	    for(int i = 0; i < data.getObjectViews().length; i++) {
		if (data.getObjectViews()[i].toStringId().equals(x)) selectView.setSelectedItem(data.getObjectViews()[i]);
	    }

	x = config.getProperty(base + ".selectViewItf");
	if (x!=null)
	    for(int i = 0; i < data.getItfViews().length; i++) {
		if (data.getItfViews()[i].toStringId().equals(x)) selectViewItf.setSelectedItem(data.getItfViews()[i]);
	    }
    }
}
