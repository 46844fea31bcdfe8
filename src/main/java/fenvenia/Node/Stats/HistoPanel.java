/*
 * Shows one or more named sample sets as overlaid histograms in a bar chart, with a strip of
 * options above it. Callers push samples through addData, which finds or creates the named
 * Category and appends to or replaces its samples depending on the accumulate toggle. It then
 * rebuilds the bin counts of every category into that category's XYSeries, which sits in the
 * shared dataset the chart draws. The toggles and text fields are read at each addData call, so
 * option changes take effect on the next data push. getOptions and setOptions carry bin count,
 * autointerval and range as one comma-separated string.
 */
package fenvenia.Node.Stats;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class HistoPanel extends JPanel  {

	/**
	 * Built once by createChart in the constructor; drawGraphic uses it to force a redraw.
	 */
	private JFreeChart chart;
	
	final XYSeriesCollection dataset = new XYSeriesCollection();	
	
	/**
	 * Holds Category objects, one per name, in insertion order; each one's series is added to
	 * dataset at the same moment.
	 */
	private Vector categories = new Vector();
	
	private HistoPanelOptions optionsPanel = new HistoPanelOptions();
	
	private boolean autointerval = true;
	private int nofBins = 100;
	
	private boolean relative = true;
	private boolean accumulate = false;

	/**
	 * Format is bins,yes|no,max,min, taken from the text fields, for example 100,yes,10.0,0.0;
	 * setOptions parses the same order, and relative and accumulate are not included.
	 */
	public String getOptions(){
		return optionsPanel.nofBins.getText() + "," + (autointerval?"yes":"no") + "," + 
				optionsPanel.maxValue.getText() + "," + optionsPanel.minValue.getText();
	}
	
	/**
	 * Needs at least four comma-separated fields with an integer first, or valueOf or the array
	 * index throws; any second field other than yes turns autointerval off and makes the range
	 * fields editable.
	 */
	public void setOptions(String opts){
		String[] s = opts.split(",");
		nofBins = Integer.valueOf(s[0]);
		optionsPanel.nofBins.setText(String.valueOf(nofBins));
		autointerval = s[1].equals("yes");
		optionsPanel.maxValue.setText(s[2]);
		optionsPanel.minValue.setText(s[3]);
		
		optionsPanel.maxValue.setEnabled(!autointerval);
		optionsPanel.minValue.setEnabled(!autointerval);
		
		optionsPanel.autointervalButton.setSelected(autointerval);
	}
	
	public HistoPanel(String title){
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		
		add(optionsPanel);
		optionsPanel.setMaximumSize(new Dimension(1000,20));
		
		optionsPanel.clearDataButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event){
				for (int i = 0; i<categories.size(); i++){
					Category c = (Category)categories.get(i);
					c.clearData();
				}
			}
		});

		optionsPanel.maxValue.setEnabled(!autointerval);
		optionsPanel.minValue.setEnabled(!autointerval);
		
		// The range fields are editable only with autointerval off, since addData overwrites them
		// with the data extremes otherwise.
		optionsPanel.autointervalButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event){
				if (autointerval){
					autointerval = false;
					optionsPanel.maxValue.setEnabled(true);
					optionsPanel.minValue.setEnabled(true);
				}
				else {
					autointerval = true;
					optionsPanel.maxValue.setEnabled(false);
					optionsPanel.minValue.setEnabled(false);
				}
			}
		});
		
		optionsPanel.nofBins.setText(String.valueOf(nofBins));

		optionsPanel.relativeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event){
				if (relative)
					relative = false;
				else
					relative = true;
			}
		});

		// Clearing stored samples matters only while accumulating, so the clear button follows
		// this toggle.
		optionsPanel.acumulateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event){
				if (accumulate){
					accumulate = false;
					optionsPanel.clearDataButton.setEnabled(false);
				}
				else {
					accumulate = true;
					optionsPanel.clearDataButton.setEnabled(true);
				}
			}
		});
		
		createChart(title);

		ChartPanel chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new Dimension(500, 270));
		add(chartPanel);
	}
	
	/**
	 * Synchronized on this panel, so two calls cannot interleave the append and rebuild steps.
	 */
	synchronized void addData(Double[] y, String category){
		Category c;
		// Vector.indexOf calls the probe's equals on each stored element, so CategorySearch
		// matches a Category by name.
		int n = categories.indexOf(new CategorySearch(category));
		if (n == -1){ // creo la caterogia
			c = new Category(category, new Double[0]);
			categories.add(c);
			dataset.addSeries(c.serie);
		} else { // la catoegoria ya existe
			c = ((Category)(categories.get(n)));
		}
		
		if (!accumulate)
			c.clearData();
		
		c.addData(y);
		
		// Every category is rebuilt, not only the one just updated; the range, mean and deviation
		// fields end up showing the last category's values.
		for (int i=0; i < categories.size(); i++){
			c = (Category)categories.get(i);
			double max = 1e03, min = 0;
			if (autointerval){
				max =-99999999; min = 99999999;
				for (int j=0; j < c.y.length; j++){
					max = Math.max(max, c.y[j]);
					min = Math.min(min, c.y[j]);
				}
				optionsPanel.maxValue.setText(String.valueOf(max));
				optionsPanel.minValue.setText(String.valueOf(min));
			} else {
				max = Double.valueOf(optionsPanel.maxValue.getText());
				min = Double.valueOf(optionsPanel.minValue.getText());
			}
				
			double mean = 0;
			double desv = 0;
			for (int j = 0; j < c.y.length; j++){
				mean += c.y[j];
				desv += c.y[j] * c.y[j];
			}
			mean = mean / c.y.length;
			// Population standard deviation as sqrt(E[y²] - mean²): for y = {2, 4}, mean is 3 and
			// E[y²] is 10, so desv is 1; with no samples both are NaN.
			desv = Math.sqrt( desv / c.y.length - mean * mean);

			DecimalFormat format = new DecimalFormat("##.#"); 
			optionsPanel.meanTxt.setText(format.format(mean));
			optionsPanel.desvTxt.setText(format.format(desv));
			
			// The bin count is reread from the text field on each call; a non-integer throws
			// NumberFormatException.
			nofBins = Integer.valueOf(optionsPanel.nofBins.getText());
			int[] hist = histogram( c.y,  min,  max,  nofBins);
			
			// With relative on, area is the number of samples that landed in a bin, so the bar
			// heights sum to 1; otherwise heights are raw counts.
			double area = 1;
			if (relative){
				area = 0;
				for (int j=0; j<hist.length; j++) area += hist[j];
			}
			
			c.serie.clear();
			// Each point sits at its bin's upper edge, min + (j+1)*w; with min 0, max 10 and 100
			// bins, bin 49 is plotted at x 5.0.
			for (int j=0; j<hist.length; j++)
				c.serie.add((double)min + (j+1)*(max-min)/nofBins, (double)hist[j]/area);
		}
	}
	
	private JFreeChart createChart(String title) {

		chart = ChartFactory.createXYBarChart(
								title,
								null,
								false,
								"Probability",
								dataset,
								PlotOrientation.VERTICAL,
								true,
								true,
								false
								);
		// each bar spans its bin, from the bin's start to its x value
		dataset.setAutoWidth(true);
		dataset.setIntervalPositionFactor(1.0);
		XYBarRenderer renderer = (XYBarRenderer)(chart.getXYPlot().getRenderer());
		renderer.setShadowVisible(false);
	
		return chart;
	}
	
	/**
	 * Sends the plot a dataset change event so it redraws from the current series.
	 */
	void drawGraphic(){
		/* Para que actualice el dibujo del histograma*/
		chart.getPlot().datasetChanged(new DatasetChangeEvent(this, dataset));
	}
	
    private static int[] histogram(Double[] values, double min, double max, int numBins)
    {
        int[] histo = new int[numBins];
        // values strictly inside (min, max) are mapped linearly onto the bins
        for (int i = 0; i < values.length; i++)
        {
        	if (   ( values[i] < max ) && (values[i] > min)   ){
	            // Bin j spans min + j*w to min + (j+1)*w, w = (max-min)/numBins. For example, with
	            // min 0, max 10 and 100 bins, a value of 5 gives 5*100/10 = 50, bin 50. Math.min
	            // keeps a value rounded up to max in the last bin.
	            int indice = Math.min((int)(((values[i] - min)*numBins)/(max -min)), numBins-1);
	            histo[indice]++;
        	}
        }
        return histo;
    }
    
    /**
     * Lookup probe for Vector.indexOf; its equals accepts only a Category with the same name.
     */
    class CategorySearch {
    	private final String name;

    	CategorySearch( String name){ this.name = name; }
    	
    	public boolean equals(Object x){
    		if (x instanceof Category)
     			return ((Category)x).name.equals(name);
    		return false;
    	}
    }
    
    /**
     * One named sample set and the chart series built from it; the panel's addData rewrites serie,
     * while y changes through addData and clearData here.
     */
    class Category{
    	private final String name;
    	
    	Double[] y;
        XYSeries serie;
        
        Category(String name, Double[] y) { 
        	this.name = name;
        	this.y = y;
        	serie = new XYSeries(name); 
        }
        
        /**
         * Replaces y with a new array holding the old samples followed by newdata, so each call
         * copies all stored samples.
         */
        void addData( Double[] newdata){
        	Double[] x = new Double[y.length+newdata.length];
        	for(int i=0; i< y.length; i++) x[i] = y[i];
        	for(int i=y.length; i< y.length+newdata.length; i++) x[i] = newdata[i-y.length];        		
        	y = x;
        }
        
        /**
         * Empties the samples only; the series keeps its bars until the panel's next addData
         * rebuilds it.
         */
        void clearData() {
        	y = new Double[0];
        }
        
    }
        
}
