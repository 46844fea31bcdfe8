/*
 * Shows one statistic of a platform waveform object in a draggable, resizable panel. It starts
 * with a StatNotCon placeholder. Once a StatControl is available, either passed in or looked up in
 * refresh by waveform, object and stat name, it builds a ViewStatisticsGraphic and swaps it in.
 * getTransferData writes the view into an eight-entry string array that the info-array constructor
 * reads back, so both must keep the same index layout: names, repository path, capture mode, view,
 * visible-string and histogram options.
 */
package fenvenia.Node.Stats;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;
import java.io.FileNotFoundException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;

import braneLix.PlatformControl;
import braneLix.StatControl;
import braneLix.commandManager.commandManager;

import fenvenia.Control.MainControl;
import fenvenia.FenveniaApp;
import fenvenia.Utils.DnD.TransfResizePanel;

public class StatView extends TransfResizePanel implements GraphicPanel.addGraphicInterface {

	private StatControl statControl;
	public DataFlavor[] statflavors={PANEL,OBJECT};
	private ViewStatisticsGraphic comp;
	private MainControl main;
	private String ReposPath;
	private ViewStatisticsGraphic.CaptureMode mode;
	private String statName;
	private String waveformName;
	private String objName;
	private StatisticsGraphic.View view;


	/**
	 * The boolean passed on is true only when the flavor's human presentable name equals PANEL's.
	 */
	public StatView(String[] info, DataFlavor flavor) throws MainControl.PlatformNotConnected, PlatformControl.WaveformNotFoundException, commandManager.ErrorInCommandException, FileNotFoundException
	{
		this(FenveniaApp.getApplication().getMainControl(),info,flavor.getHumanPresentableName().equals(PANEL.getHumanPresentableName()));
	}

	public StatView(MainControl main,String[] info, boolean initpanel) throws commandManager.ErrorInCommandException, FileNotFoundException
	{

		try {
			this.main=main;
			comp=null;

			// Empty strings at indexes 4 and 5 leave mode and view null, and ViewStatisticsGraphic
			// receives them that way.
			ReposPath=info[3];
			if(info[4].length()>0)this.mode=ViewStatisticsGraphic.CaptureMode.valueOf(info[4]);
			if(info[5].length()>0)this.view=StatisticsGraphic.View.valueOf(info[5]);
			statControl=null; // Needs to load
			statName=info[2];
			waveformName=info[0];
			objName=info[1];
			// The placeholder is added before refresh, so if the lookup fails and is logged below,
			// the view still shows it and keeps its names for a later transfer.
			add(snotcon,BorderLayout.CENTER);
			snotcon.setVisible(true);
			refresh();
			if(info.length>6)
			{
				// The visible-string is applied only when refresh produced a component.
				if(info[6]!=null && info[6].length()>0 )if(comp!=null)comp.capturePanel.setVisibleString(info[6]);
			}
			if(info.length>7){
				if(comp.histoPanel!=null && info[7]!=null)comp.histoPanel.setOptions(info[7]);
			}
		} catch (PlatformControl.WaveformNotFoundException ex) {
			Logger.getLogger(StatView.class.getName()).log(Level.SEVERE, null, ex);
		} catch (MainControl.PlatformNotConnected ex) {
			Logger.getLogger(StatView.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	public StatView(MainControl main,StatControl statControl,String ReposPath,boolean initpanel,ViewStatisticsGraphic.CaptureMode mode,StatisticsGraphic.View view) throws FileNotFoundException
	{
		this.statControl=statControl;
		this.main=main;
		comp=null;
		this.ReposPath=ReposPath;
		// the names refresh looks the stat up by
		statName=statControl.toString();
		waveformName=statControl.getWaveformName();
		objName=statControl.getObjectName();
		// Missing mode and view default to MANUAL and SCOPE.
		this.mode=(mode==null)?ViewStatisticsGraphic.CaptureMode.MANUAL:mode;
		this.view=(view==null)?StatisticsGraphic.View.SCOPE:view;
		// A stat with more than one value is forced to the scope view whatever was requested.
		if (statControl.getSize() > 1) {
			this.view = StatisticsGraphic.View.SCOPE;
		}

		statControl.configReport(ReposPath);		
		add(snotcon,BorderLayout.CENTER);
		snotcon.setVisible(true);
		if(initpanel)this.initPanel();
	}

	@Override
	public String toString() {
		return statName;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return statflavors;
	}

	@Override
	public void addtoGraphic(GraphicInterface gi) {
		this.main.StatusShow("Loading stat "+this.statName);
		gi.addStat(this.statControl);
	}

	/**
	 * Field initialisers run before the constructor bodies, so snotcon already exists when they
	 * add it.
	 */
	StatNotCon snotcon=new StatNotCon(this);

	void createStatPanel()
	{
		this.main.StatusShow("Loading stat "+this.statName);
		this.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		this.setLayout(new BorderLayout());
		if(statControl!=null)
		{
			// An existing component is kept, so a later refresh does not hand it the newly
			// looked-up StatControl; with a null statControl the placeholder stays.
			if(comp==null)comp=new ViewStatisticsGraphic(statControl,mode,view);
			this.remove(snotcon);
			snotcon.setVisible(false);
			this.add(comp,BorderLayout.CENTER);
		}
	}
	@Override
	public void refreshPanel() {
		try {
			refresh();
		} catch (MainControl.PlatformNotConnected ex) {
			Logger.getLogger(StatView.class.getName()).log(Level.SEVERE, null, ex);
		} catch (PlatformControl.WaveformNotFoundException ex) {
			Logger.getLogger(StatView.class.getName()).log(Level.SEVERE, null, ex);
		} catch (commandManager.ErrorInCommandException ex) {
			Logger.getLogger(StatView.class.getName()).log(Level.SEVERE, null, ex);
		} catch (FileNotFoundException ex) {
			Logger.getLogger(StatView.class.getName()).log(Level.SEVERE, null, ex);
		}
	}


	public void refresh() throws MainControl.PlatformNotConnected, PlatformControl.WaveformNotFoundException, commandManager.ErrorInCommandException, FileNotFoundException
	{
		// Each call looks the stat up again through the platform, so it needs a connected platform
		// and an existing waveform.
		statControl=main.getPlatform().getWaveform(waveformName).getStatControl(objName, statName);
		statControl.configReport(ReposPath);
		initPanel();
	}

	void setCaptureMode(ViewStatisticsGraphic.CaptureMode mode)
	{
		if(comp==null)return;
		comp.setCaptureMode(mode);
	}
	public void initPanel() throws FileNotFoundException
	{
		createStatPanel();		
	}
	@Override
	public String[] getTransferData() {
		String[] info = new String[8];
		// the names, which a view whose stat could not be looked up keeps too
		info[0]=waveformName;
		info[1]=objName;
		info[2]=statName;
		info[3]=ReposPath;
		// Live settings from the component override the stored mode and view and are written back,
		// so they still hold in a later transfer.
		if(comp!=null)mode=comp.Mode;
		if(mode==null)info[4]="";else info[4]=mode.toString();
		if(comp!=null)view=comp.view;
		if(view==null)info[5]="";else info[5]=view.toString();
		if(comp!=null && comp.capturePanel!=null)info[6]=comp.capturePanel.isVisibleString();
		// Histogram options are saved only for the histogram view; otherwise entry 7 stays null,
		// which the info-array constructor skips.
		if(view!=null && view.equals(StatisticsGraphic.View.HISTOGRAM) && comp!=null)
		{
			info[7]=comp.histoPanel.getOptions();
		}

		return info;
	}
	/**
	 * Stop and Close reach only the component, so before the panel is built they do nothing.
	 */
	void stop() {
		if(comp!=null)comp.stop();
	}

	@Override
	public void Close() {
		stop();
	}

	@Override
	public void WriteConfig(Properties config) {
	}
}
