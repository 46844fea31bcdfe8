/*
 * Adapts one XYValue buffer to JFreeChart's XYDataset as a single series named at construction.
 * Until a buffer arrives it reports zero items, NaN points and a zero x-range. setValue either
 * replaces the buffer or, when sample holding is on and a buffer exists, adds the new one into it,
 * then notifies chart listeners. The FFT flag is kept here so that each replacing buffer is
 * switched to the current mode.
 */
package fenvenia.Node.Stats;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;

public class ScopeData extends AbstractXYDataset implements XYDataset {

	XYValue data=null;
	boolean holdsamples;

	String[] names; 
	public ScopeData(String name)
	{
		names=new String[1];
		names[0]=name;
	}
	private boolean doFFT=false;
	public void viewFFT(boolean yes)
	{
		doFFT=yes;
		if(data!=null)data.fftMode(yes);
	}
	
	@Override
	public int getSeriesCount() {
		return 1; //one series. 
	}

	public int getLegendItemCount() {
		return getSeriesCount();
	}

	public String[] getLegendItemLabels() {
		return names;
	}

	@Override
	public Comparable getSeriesKey(int series) {
		// Only index 0 is valid, because names has one entry; any other series index throws
		// ArrayIndexOutOfBoundsException.
		return names[series];
	}


	@Override
	public synchronized Number getX(int series, int item) {
		if(data!=null)return data.getX(item);
		return Double.NaN;
	}

	@Override
	public synchronized Number getY(int series, int item) {
		if(data!=null)return data.getY(item);
		return Double.NaN;
	}
	public double getMaxX() {
		if(data!=null)return data.getMaxX();
		return 0;
	}

	public double getMinX() {
		if(data!=null)return data.getMinX();
		return 0;
	}
	@Override
	public int getItemCount(int series) {
		if(data!=null)return data.size();
		return 0;
	}


	public synchronized void setValue(XYValue data) {
		if(holdsamples && this.data!=null)this.data.add(data);
		else 
		{
			data.fftMode(doFFT);
			this.data=data;
		}
		fireDatasetChanged();

	}
	public void holdSamples(boolean state)
	{
		holdsamples=state;
	}
}
