/*
 * Builds a Swing panel holding one JFreeChart XY line chart. Its only dataset is a ScopeData
 * titled with the given name, which callers reach through getDataModel to feed samples.
 */
package fenvenia.Node.Stats;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

public class ScopePanel extends JPanel{
	ScopeData dataset;
	JFreeChart chart;
	boolean autorange;
	public ScopePanel(String title,Dimension size)
	{

		setLayout(new BorderLayout(0,0));

		add(makeChart(title));  
	}
	ChartPanel makeChart(String title)
	{
		chart=ChartFactory.createXYLineChart("","Timeslot","",null,PlotOrientation.VERTICAL,true,true,false);       
		chart.setBackgroundImageAlpha(0.1f);
		XYPlot plot =chart.getXYPlot();
		dataset=new ScopeData(title);
		plot.setDataset(0,dataset);
		// Draws lines between points without shape markers.
		plot.setRenderer(0, new XYLineAndShapeRenderer(true, false));
		return new ChartPanel(chart);
	}
	public ScopeData getDataModel()
	{
		return dataset;
	}
	public boolean getAutoscale()
	{
		return autorange;
	}
	public void setAutoscale(boolean auto)
	{
		// Excluding zero lets the auto range fit the data's own span, so values 95 to 105 are not
		// stretched down to 0.
		if(auto)
		{
			((NumberAxis)chart.getXYPlot().getRangeAxis()).setAutoRangeIncludesZero(false);
			((NumberAxis)chart.getXYPlot().getRangeAxis()).setAutoRange(true); 

			autorange=true;
		}
		else 
		{
			((NumberAxis)chart.getXYPlot().getRangeAxis()).setAutoRange(false); 		
			autorange=false;
		}
	}
}
