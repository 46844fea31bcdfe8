/*
 * A tree node that edits a waveform parameter text file in a tab of the main window. Edit creates
 * the file when it is missing and, on first use, loads it into a text area that later Edits reuse.
 * Save writes the text back, and isSaved compares the text with the file. Renaming moves the file
 * on disk, and Remove deletes it before dropping the node.
 */
package fenvenia.Node.Parameters;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import fenvenia.Control.MainControl;
import fenvenia.Node.NodeObject;
import fenvenia.Tree.TreeMenuItem;
import fenvenia.Tree.TreePopup;
import fenvenia.Utils.ReadWriteTextFile;

public class WaveformParameters extends NodeObject {

	
	File file;		
	
	private MainControl main;
	private JScrollPane scroll;
	private JTextArea text;
		
	public WaveformParameters(MainControl main,String name,File file) throws Exception {
		this(main,name,file,null);
	}
		
	public WaveformParameters(MainControl main,String name,File file,ImageIcon icon) throws Exception
	{
		super(name,icon);
		this.main=main;
		// A null file is refused before the popup is built.
		if (file==null) throw new Exception("Error with parameter file");
		this.file=file;
		setPopup(new TreePopup(buildMenu()));
	}

	public TreeMenuItem[] buildMenu()
	{
		return new TreeMenuItem[]{
				new TreeMenuItem("Edit") {public void action() {Edit();}public boolean actionEnabled(){return isEditEnabled();}},
				new TreeMenuItem("Remove") {public void action() {Remove();}public boolean actionEnabled(){return true;}},
				new TreeMenuItem("Rename") {public void action() {Rename();}public boolean actionEnabled(){return true;}}
	
		};
	}
	public void DoubleClick(MouseEvent evt)
	{
		Edit();
	}
		
	public void Refresh()
	{
	}

	public boolean isEditEnabled()
	{
		// Edit is offered again once its tab is no longer on screen.
		if (scroll!=null) return !scroll.isShowing();
		return true;
	}
	public void Edit()
	{									
		if (!file.exists())
		{	
			try {
				file.createNewFile();
				
			}
			catch (Exception ex)
			{
			  JOptionPane.showMessageDialog(main.getFrame(),
					    "Error creating file: "+ex.getMessage(),
					    "Error creating waveform",
					    JOptionPane.ERROR_MESSAGE);	
			}
		}
		// The file is read only when the text area is first built, so later Edits show the text as
		// it was left, saved or not.
		if (scroll==null)
		{
			scroll=new JScrollPane();
			text=new JTextArea();
			scroll.setViewportView(text);
			text.setText(ReadWriteTextFile.getContents(file));
			text.setAutoscrolls(true);
			scroll.setWheelScrollingEnabled(true);
		}
		if (!main.getTabPane().hasComponent(scroll)) main.getTabPane().addTab("Waveform Parameters "+toString(),scroll,this);
		main.getTabPane().setSelectedComponent(scroll);
	}
	/**
	 * Save and isSaved need Edit to have run first, because text is built there.
	 */
	public void Save()
	{
		ReadWriteTextFile.setContents(file,text.getText());
	}
	public boolean isSaved()
	{
		return text.getText().equals(ReadWriteTextFile.getContents(file));
	}
	/** The file is renamed in its folder, and the node then uses it. */
	protected boolean Renaming(String name)
	{
		try {
			// E.g. dir/old renamed to new becomes dir/new; an existing target makes Files.move
			// throw, which is logged and returns false, keeping the old file.
			file=Files.move(file.toPath(),file.toPath().resolveSibling(name)).toFile();
			return true;
		} catch (IOException ex) {
			main.Log("Could not rename file "+file+" to "+name+": "+ex);
			return false;
		}
	}
	public void Remove()
	{
		// Choosing Yes returns the same value as OK_OPTION; the node is removed only when the file
		// was deleted.
		if (JOptionPane.showConfirmDialog(main.getFrame(),"Are you sure you want to delete waveform "+toString()+"?")==JOptionPane.OK_OPTION)
		{
			if (!file.delete()) JOptionPane.showMessageDialog(main.getFrame(), "Could not delete file");
			else super.Remove();			
		}
	}
	
	
}
