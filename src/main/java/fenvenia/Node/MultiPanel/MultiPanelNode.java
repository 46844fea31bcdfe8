/*
 * A tree node that owns a board of resizable panels shown in a tab and keeps their layout in
 * Properties. ReadConfig only stores the Properties, and Edit builds the board lazily. Edit then
 * calls ReadConfigAfter, which recreates each listed panel through TransfObject and places it via
 * MultiPanelView.addPanel, which calls back addPanel here to record it. WriteConfig saves every
 * panel's type, transfer data and bounds under keys carrying this node's label, and Renaming moves
 * those keys when the label changes.
 */
package fenvenia.Node.MultiPanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import fenvenia.Control.MainControl;
import fenvenia.Node.NodeObject;
import fenvenia.Tree.TreeMenuItem;
import fenvenia.Tree.TreePopup;
import fenvenia.Utils.DnD.TransfObject;
import fenvenia.Utils.DnD.TransfObject.TransfType;
import fenvenia.Utils.DnD.TransfResizePanel;

public class MultiPanelNode extends NodeObject {


	String name;
	MainControl main;
	JMenu removeComponentsMenu;
	/**
	 * Null until the first Edit and kept afterwards; while null, View Panel stays enabled and
	 * WriteConfig writes nothing.
	 */
	MultiPanelView panel_editor;
	Properties config;
		
	public MultiPanelNode(MainControl main,String name)
	{
		this(main,name,null);
	}
	public MultiPanelNode(MainControl main,String name,ImageIcon icon)
	{
		super(name,icon);
		this.main=main;
		this.name=name;
		setPopup(new TreePopup(buildMenu()));
		removeComponentsMenu=getPopup().addMenu("Remove Components");
	}
	public TreeMenuItem[] buildMenu()
	{
		return new TreeMenuItem[]{
			new TreeMenuItem("View Panel"){public void action(){Edit();}public boolean actionEnabled(){return (panel_editor==null);}},
			new TreeMenuItem("Rename"){public void action(){Rename();}public boolean actionEnabled(){return true;}},
			new TreeMenuItem("Remove"){public void action(){Remove();}public boolean actionEnabled(){return true;}}
		};
	}
	public void DoubleClick(MouseEvent evt)
	{
		Edit();
		for (int i=0;i< panels.size();i++)
			((TransfResizePanel) panels.get(i)).refreshPanel();
	}
	public void Edit()
	{
		if (panel_editor==null)
		{
			// Saved panels are restored only here, once, because ReadConfigAfter adds them to
			// panel_editor and needs it set.
			panel_editor=new MultiPanelView(this,main.getTabPane());
			if (config!=null) ReadConfigAfter(config);
		}

		// If the board is not in the tab pane, the same board is added again rather than rebuilt.
		if (!main.getTabPane().hasComponent(panel_editor)) main.getTabPane().addTab("Panel "+toString(),panel_editor,this);
		main.getTabPane().setSelectedComponent(panel_editor);
	}
	public String toString()
	{
		// the node's label, which Rename changes
		return super.toString();
	}
	public void Refresh()
	{
		for (int i=0;i< panels.size();i++)
			((TransfResizePanel) panels.get(i)).refreshPanel();
	}
	
	public boolean WriteConfig(Properties config)
	{
		if (panel_editor==null) return true;
		
		TransfResizePanel[] panelsComp=panel_editor.getPanels();
		
		if (panelsComp==null) return true;
		
		String p="";
		for (int i = 0; i< panelsComp.length; i++)
		{
			// Keys have the form panel.component.<node>.<panel>.<field>, so two panels with the
			// same label on one node overwrite each other.
			config.setProperty("panel.component."+toString()+"."+panelsComp[i].toString()+".type",TransfType.valueOf(panelsComp[i]).toString());
			String[] info=panelsComp[i].getTransferData();
			panelsComp[i].WriteConfig(config);
			// nofParams counts null entries but their paramN keys are skipped, so ReadConfigAfter
			// reads null in those slots; e.g. data {"a",null} writes nofParams 2 and only param0.
			config.setProperty("panel.component."+toString()+"."+panelsComp[i]+".nofParams",String.valueOf(info.length));
			for (int j=0;j<info.length;j++)
				if (info[j]!=null) config.setProperty("panel.component."+toString()+"."+panelsComp[i]+".param"+j,info[j]);
			config.setProperty("panel.component."+toString()+"."+panelsComp[i].toString()+".x",new Integer(panelsComp[i].getX()).toString());
			config.setProperty("panel.component."+toString()+"."+panelsComp[i].toString()+".y",new Integer(panelsComp[i].getY()).toString());
			config.setProperty("panel.component."+toString()+"."+panelsComp[i].toString()+".width",new Integer(panelsComp[i].getWidth()).toString());
			config.setProperty("panel.component."+toString()+"."+panelsComp[i].toString()+".height",new Integer(panelsComp[i].getHeight()).toString());
			
			p=p.concat(panelsComp[i].toString()+",");
		}
		// For panels A and B, p is "A,B," and the last comma is cut to give "A,B".
		if (p.length()>0)
		{
			p=p.substring(0,p.length()-1);
			if (p.length()>0) config.setProperty("panel."+toString()+".components",p);
		}
		// a panel left empty lists no components
		else config.remove("panel."+toString()+".components");
		return true;
	}
	/** The keys read at start move to the new name, where ReadConfigAfter and the next start look. */
	protected boolean Renaming(String name)
	{
		// stringPropertyNames returns a copy, so keys can be removed and added while looping.
		// Renaming Old to New turns panel.component.Old.p1.x into panel.component.New.p1.x, and
		// the dot ending the prefix leaves the keys of a node named Old2 alone.
		if (config!=null)
			for (String k : config.stringPropertyNames())
				if (k.startsWith("panel.component."+toString()+"."))
					config.setProperty("panel.component."+name+k.substring(("panel.component."+toString()).length()),(String) config.remove(k));
				else if (k.equals("panel."+toString()+".components"))
					config.setProperty("panel."+name+".components",(String) config.remove(k));
		return true;
	}
	public boolean ReadConfig(Properties config)
	{
		this.config=config;
		return true;
	}
	/**
	 * Every listed name needs nofParams, x, y, width and height keys, because parsing a missing
	 * value throws; an entry whose type gives no TransfType is skipped.
	 */
	public boolean ReadConfigAfter(Properties config)
	{
		String p=config.getProperty("panel."+toString()+".components");
		if (p==null) return true;
		
		String[] panelsNames=p.split(",");
		
		for (int i=0;i<panelsNames.length;i++)
		{
			String type=config.getProperty("panel.component."+toString()+"."+panelsNames[i]+".type");
			TransfType transfType=TransfType.valueOfStr(type);
			String[] info=new String[Integer.valueOf(config.getProperty("panel.component."+toString()+"."+panelsNames[i]+".nofParams")).intValue()];
			for(int j=0;j<info.length;j++)
				info[j]=config.getProperty("panel.component."+toString()+"."+panelsNames[i]+".param"+j);
			if (transfType!=null)
			{
				TransfObject to=new TransfObject(transfType,info);
				TransfResizePanel panel=(TransfResizePanel) to.newObject(TransfResizePanel.PANEL);
				if (panel==null) continue; // its stat or platform is gone; newObject logged why
				int x=new Integer(config.getProperty("panel.component."+toString()+"."+panelsNames[i]+".x"));
				int y=new Integer(config.getProperty("panel.component."+toString()+"."+panelsNames[i]+".y"));
				int width=new Integer(config.getProperty("panel.component."+toString()+"."+panelsNames[i]+".width"));
				int height=new Integer(config.getProperty("panel.component."+toString()+"."+panelsNames[i]+".height"));
				panel_editor.addPanel(panel, new Rectangle(x,y,width,height));
			}			
		}		
		Refresh();
		return true;
	}
	public boolean Close()
	{
		for (int i=0;i< panels.size();i++)
			((TransfResizePanel) panels.get(i)).Close();
		return true;
	}

	/**
	 * Every panel passed to addPanel, in order; DoubleClick, Refresh and Close walk it, and a
	 * remove entry drops its own panel from it.
	 */
	Vector panels=new Vector();
	void addPanel(final TransfResizePanel panel)
	{
		panels.add(panel);
		// Without a board the panel is only recorded and gets no remove entry.
		if(panel_editor==null) return;
		TreeMenuItem i;
		removeComponentsMenu.add(i=new TreeMenuItem(panel.toString()) {
			public void action()
			{
				// The entry removes itself, drops its panel from the list and the board, closes
				// the panel and lays the board out again.
				removeComponentsMenu.remove(this);
				panels.remove(panel);
				panel_editor.droppanel.remove(panel);
				panel.Close();
				panel_editor.droppanel.validate();
				panel_editor.droppanel.repaint();
			}
			public boolean actionEnabled(){return panel_editor.isShowing();}
		});
		// The item is its own listener, so choosing it runs the action above.
		i.addActionListener(i);
	}
}
