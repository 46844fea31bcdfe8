/*
 * Stores paired x and y samples in parallel lists and keeps a running minimum and maximum for each
 * axis. In fft mode the getters switch to a log-scale spectrum of the most recent y samples: getX
 * gives the bin index, getY the magnitude, size the bin count, and the extremes come from the
 * spectrum. Only fftMode(true) and add rebuild the spectrum, each running doFFT and then
 * findmaxminFFT. Changes to y made any other way reach the spectrum only on the next such call.
 */
package fenvenia.Node.Stats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class XYValue {

    private ArrayList<Double> x, y;
    /**
     * Each extreme starts at the opposite infinity so the first sample compared replaces it; with
     * no samples, getMaxX reports negative infinity.
     */
    private Double MaxX = Double.NEGATIVE_INFINITY,
            MaxY = Double.NEGATIVE_INFINITY,
            MinX = Double.POSITIVE_INFINITY,
            MinY = Double.POSITIVE_INFINITY,
            Maxfft = Double.NEGATIVE_INFINITY,
            Minfft = Double.POSITIVE_INFINITY;
    /**
     * Caps how many samples are transformed and sizes the three work arrays below; the value is
     * 8012.
     */
    static int MaxFFTlen = 8192 - 180;
    static Double FFT_floor = -90.0;

    public XYValue() {
        x = new ArrayList<Double>();
        y = new ArrayList<Double>();
    }

    public XYValue(Double[] x, Double[] y) {

        this.x = new ArrayList<Double>(Arrays.asList(x));
        this.y = new ArrayList<Double>(Arrays.asList(y));
        findmaxmin(this.x, this.y);
    }

    public void clear() {
        x.clear();
        y.clear();
        // the extremes start again with the samples that come next
        MaxX = MaxY = Double.NEGATIVE_INFINITY;
        MinX = MinY = Double.POSITIVE_INFINITY;
    }

    /**
     * Folds each pair into the current extremes without resetting them, so repeated calls cover
     * every pair seen since the last clear; pairs past the end of the shorter list are ignored.
     */
    private void findmaxmin(ArrayList<Double> x, ArrayList<Double> y) {
        Iterator<Double> ix = x.iterator();
        Iterator<Double> iy = y.iterator();
        while (ix.hasNext() && iy.hasNext()) {
            Double xx = ix.next();
            Double yy = iy.next();
            MaxX = Math.max(MaxX, xx);
            MaxY = Math.max(MaxY, yy);
            MinX = Math.min(MinX, xx);
            MinY = Math.min(MinY, yy);
        }
    }
    private void findmaxminFFT() {
        // the extremes of this spectrum only, not of the earlier ones
        Maxfft = Double.NEGATIVE_INFINITY;
        Minfft = Double.POSITIVE_INFINITY;
        // Only the first fftsize bins hold values; with fftsize 0 both extremes stay infinite.
        for(int i=0;i<fftsize;i++){
                Maxfft = Math.max(Maxfft, y_fft[i]);
                Minfft = Math.min(Minfft, y_fft[i]);
        }
    }

    /**
     * In FFT mode the spectrum is rebuilt from all of y. In either mode d's own pairs are scanned
     * for the raw extremes, which already cover the earlier samples.
     */
    public void add(XYValue d) {
        x.addAll(d.getXlist());
        y.addAll(d.getYlist());
        if(fftmode){
            doFFT();
            findmaxminFFT();
        }
        findmaxmin(d.getXlist(), d.getYlist());
    }

    /**
     * y_fft holds spectrum bins 0 to fftsize-1, and y1 and y2 are the work arrays handed to
     * FFT.fft. All three have MaxFFTlen slots, which is why doFFT never passes more samples than
     * that.
     */
    Double[] y_fft= new Double[MaxFFTlen];
    double[] y1 = new double[MaxFFTlen];
    double[] y2 = new double[MaxFFTlen];
    private boolean fftmode=false;
    private int fftsize;
     
    public ArrayList<Double> getXlist() {
        return x;
    }

    public ArrayList<Double> getYlist() {
        return y;
    }

    public Double[] getX() {
        return x.toArray(new Double[x.size()]);
    }

    public Double[] getY() {
        return y.toArray(new Double[y.size()]);
    }
    
    public Double getX(int elem) {
        if(fftmode){
            // A bin's x is its index: getX(3) gives 3.0.
            return new Double(elem);
        }
        else
            return x.get(elem);
    }
    
    public Double getY(int elem) {
        if(fftmode){
            // Indexes past the last bin read as 0.0 instead of throwing.
            if(elem<fftsize) return y_fft[elem];
            else return 0.0;
        }
        else
            return y.get(elem);
    }
    
    public void setX(int elem,Double value) {
        x.set(elem, value);
    }

    public void setY(int elem,Double value) {
        y.set(elem, value);
    }

    public int size() {
        if(fftmode)
            return fftsize;
        else
            return x.size();
    }

    public Double getMaxX() {
        if(fftmode)
            return new Double(fftsize-1); // the last bin's index
        else
            return MaxX;
    }

    public Double getMaxY() {
        if(fftmode)
            return Maxfft;
        else
            return MaxY;
    }

    public Double getMinX() {
        if(fftmode)
            return 0.0;
        else
            return MinX;
    }

    public Double getMinY() {
        if(fftmode)
            return Minfft;
        else
            return MinY;
    }
    
    /**
     * Switching off only changes which view the getters serve; the last spectrum stays in the
     * arrays.
     */
    public void fftMode(boolean mode){
        this.fftmode = mode;
        if(mode){
            doFFT();
            findmaxminFFT();
        }
    }
    
    
    private void doFFT() {
        // only the most recent MaxFFTlen samples are transformed
        ArrayList<Double> tmpy = y;
        // Example: with 10000 samples the sublist covers indexes 1988 to 9999, which is 8012
        // values, copied into a new list.
        if(y.size()>MaxFFTlen){
            tmpy = new ArrayList<Double>(y.subList(y.size()-MaxFFTlen,y.size()));
        }
        
        fftsize=tmpy.size();
        int i=0;
        for(Double d:tmpy){
            y1[i]=d;
            i++;
        }
        FFT.fft(1, fftsize, y1, y2);
                
        // magnitude in log scale, clamped to FFT_floor
        for(i=0;i<fftsize;i++){
                // Example: y1 of 3 and y2 of 4 give 5, then 10*ln 5 is about 16.09. A zero
                // magnitude skips the log, which would give negative infinity, and goes straight
                // to the floor.
                y_fft[i]= Math.sqrt(y1[i]*y1[i]+y2[i]*y2[i]);
                if(y_fft[i]!=0){
                    y_fft[i] = Math.max(FFT_floor,10*Math.log(y_fft[i]));
                }
                else{
                    y_fft[i] = FFT_floor;
                }
        }
    }

}
