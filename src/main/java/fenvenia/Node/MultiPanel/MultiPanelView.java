/*
 * A Swing view holding a scrollable drop board where TransfResizePanel items sit at fixed bounds.
 * Drops and MultiPanelNode.ReadConfigAfter both go through addPanel, which also registers each
 * panel with the owning node.
 */
package fenvenia.Node.MultiPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import fenvenia.Utils.DnD.DropablePanel;
import fenvenia.Utils.DnD.TransfResizePanel;
import fenvenia.Utils.JTabbedPaneWithIcon;

public class MultiPanelView extends JPanel {
	JPanel droppanel;
	private JTabbedPaneWithIcon panel;
	private Rectangle oldRect,newRect;
	private MultiPanelNode panelNode;
	
	public MultiPanelView(MultiPanelNode panelNode,JTabbedPaneWithIcon panel) {
		initComponents();
		this.panelNode=panelNode;
		droppanel=new DropablePanel(TransfResizePanel.PANEL) {
			public void dropObject(Object object, DropTargetDropEvent dtde)
			{
				if (object instanceof TransfResizePanel)
				{
					TransfResizePanel panel=(TransfResizePanel) object;					
					// The top-left corner goes at the drop point, with the preferred width and a
					// height of 200; e.g. a drop at (120,40) of a panel preferring width 300 gets
					// bounds (120,40,300,200).
					addPanel(panel, new Rectangle(dtde.getLocation().x,dtde.getLocation().y,panel.getPreferredSize().width,200));
				}
				else
					System.out.println("Invalid drop object");
			}
		};
		jScrollPane1.setViewportView(droppanel);

		this.panel=panel;
		droppanel.setSize(new Dimension(1000,700));
		// With no layout manager, the bounds set in addPanel are kept rather than recomputed.
		droppanel.setLayout(null);
		oldRect=droppanel.getBounds();
		// The scroll pane takes the board's scrolling extent from this preferred size.
		droppanel.setPreferredSize(new Dimension(500,500));
	}
	
	public int getHeight()
	{
		if (panel!=null) return panel.getHeight();
		return this.getPreferredSize().height;
	}
	TransfResizePanel[] getPanels()
	{
		// Only TransfResizePanel children count, in board order.
		Component[] c=droppanel.getComponents();
		Vector v=new Vector();
		for (int i = 0; i< c.length; i++)
		{
			if (c[i] instanceof TransfResizePanel) v.add(c[i]);
		}
		return (TransfResizePanel[]) v.toArray(new TransfResizePanel[v.size()]);
	}

	public void addPanel(final TransfResizePanel panel,Rectangle bounds)
	{
		droppanel.add(panel);
		if (bounds!=null) panel.setBounds(bounds);
		droppanel.add(panel);

		panel.setPanel(droppanel);

		panelNode.addPanel(panel);
				
		droppanel.validate();
		droppanel.repaint();

	}
	 
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		
	//====== Form ======
	this.setName("Form");
	// A one-row grid lets the scroll pane fill the whole view.
	this.setLayout(new GridLayout(1, 0));
	
	//---- jScrollPane1 ----
	jScrollPane1.setName("jScrollPane1");
	this.add(jScrollPane1);

}

	private JScrollPane jScrollPane1;

}
