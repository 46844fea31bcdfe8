/*
 * Tests the stat graph's numeric rules without a running waveform. It covers how raw values become
 * plotted ones by type and scale, the figures a StatisticsVector keeps, histogram binning and its
 * interval, the extremes an XYValue keeps, and the FFT on known signals. The GUI is started once
 * for the class, and Swing objects are built on the event thread.
 */
package fenvenia.Node.Stats;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import braneLix.StatControl;
import fenvenia.Gui;

public class StatsRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Gui.start();
    }

    /** The values a graph shows for raw values 5, 8, 6 and 0, with a type and scale. */
    static StatisticsVector processed(int type, int scale) throws Exception {
        // Builds a graph for a bare gain stat, sets its type and scale, feeds in the four values
        // in order, and returns the vector stored under the key obj - gain.
        return Gui.edt(() -> {
            ViewStatisticsGraphic g = new ViewStatisticsGraphic(new StatControl("gain"), null, null);
            g.graphic.type = type;
            g.graphic.scale = scale;
            for (String v : new String[]{"5", "8", "6", "0"})
                g.nextValue(1, v, 0, -1);
            return (StatisticsVector) g.statisticsArray.get("obj - gain");
        });
    }

    @Test
    public void differenceAccumulateAndLogProcessing() throws Exception {
        assertArrayEquals(new Object[]{5.0, 8.0, 6.0, 0.0}, processed(0, 0).toArray());
        // Type 1 takes the difference from the previous value, with the first taken against 0: 5,
        // 8-5=3, 6-8=-2 and 0-6=-6. Type 2 keeps a running sum: 5, 13, 19, 19.
        assertArrayEquals(new Object[]{5.0, 3.0, -2.0, -6.0}, processed(1, 0).toArray());
        assertArrayEquals(new Object[]{5.0, 13.0, 19.0, 19.0}, processed(2, 0).toArray());
        // Scale 1 takes log10 of the processed value, and the difference -2 gives log10 2, so the
        // sign is dropped. A zero value gives -50 rather than minus infinity.
        StatisticsVector log = processed(1, 1);
        assertEquals(Math.log10(5), log.get(0), 1e-12);
        assertEquals(Math.log10(2), log.get(2), 1e-12);
        assertEquals(-50.0, processed(0, 1).get(3), 1e-12);
    }

    @Test
    public void statisticsVectorFigures() {
        StatisticsVector sv = new StatisticsVector(3, -1);
        // For 2,4,4,4,5,5,7,9 the mean is 40/8=5, and the squared deviations add up to 32, so the
        // deviation is sqrt(32/8)=2.
        for (double d : new double[]{2, 4, 4, 4, 5, 5, 7, 9}) sv.addValue(d);
        assertEquals(5.0, sv.getAverage(), 0);
        assertEquals(2.0, sv.getDesviation(), 0);
        assertEquals(9.0, sv.getMaximum(), 0);
        assertEquals(2.0, sv.getMinimum(), 0);
        // The two values give a lineal sum of 3+4=7.
        sv.setLinealLast(3);
        sv.setLinealLast(4);
        assertEquals(7.0, sv.getLinealSum(), 0);
        // resetAll zeroes both the average and the lineal sum.
        sv.resetAll();
        assertEquals(0.0, sv.getAverage(), 0);
        assertEquals(0.0, sv.getLinealSum(), 0);
    }

    @Test
    public void histogramBinsOnlyValuesInsideTheInterval() throws Exception {
        HistoPanel h = Gui.edt(() -> new HistoPanel(""));
        HistoPanelOptions o = Gui.find(h, HistoPanelOptions.class, null);
        Gui.edt(() -> { o.nofBins.setText("4"); h.addData(new Double[]{0.0, 1.0, 2.0, 3.0, 4.0}, "c"); });
        // the automatic interval is the data's own: 0 and 4 fall on its ends and are not counted
        assertEquals("0.0", o.minValue.getText());
        assertEquals("4.0", o.maxValue.getText());
        double[] bins = new double[4];
        for (int i = 0; i < 4; i++) bins[i] = h.dataset.getYValue(0, i);
        // each value counts in the bin whose bar spans it: 1 in [1, 2), 3 in [3, 4)
        assertArrayEquals(new double[]{0, 1 / 3.0, 1 / 3.0, 1 / 3.0}, bins, 1e-12);
        // The mean of 0..4 is 2 and the deviation is sqrt(10/5)≈1.414, shown to one decimal as
        // 1.4.
        assertEquals("2", o.meanTxt.getText());
        assertEquals("1.4", o.desvTxt.getText());
        // each bar spans its bin: 4 bins from 0 to 1
        Gui.edt(() -> h.addData(new Double[]{0.0, 0.5, 1.0}, "c"));
        assertEquals(0.0, h.dataset.getStartXValue(0, 0), 1e-12);
        assertEquals(0.25, h.dataset.getEndXValue(0, 0), 1e-12);
    }

    @Test
    public void scopeSamplesKeepTheirExtremes() {
        XYValue v = new XYValue(new Double[]{1.0, 2.0}, new Double[]{5.0, -3.0});
        assertEquals(2.0, v.getMaxX(), 0);
        assertEquals(-3.0, v.getMinY(), 0);
        // samples added while the spectrum is shown count once it is not
        v.fftMode(true);
        v.add(new XYValue(new Double[]{3.0}, new Double[]{9.0}));
        v.fftMode(false);
        assertEquals(3.0, v.getMaxX(), 0);
        assertEquals(9.0, v.getMaxY(), 0);
        // cleared, only the samples that come next count
        v.clear();
        v.add(new XYValue(new Double[]{7.0}, new Double[]{0.5}));
        assertEquals(7.0, v.getMinX(), 0);
        assertEquals(0.5, v.getMaxY(), 0);
    }

    @Test
    public void fftOfKnownSignals() {
        double[] re = new double[8], im = new double[8];
        // A cosine with 2 cycles over 8 samples puts 8/2=4 into bins 2 and 6 and nothing into bin
        // 1.
        for (int i = 0; i < 8; i++) re[i] = Math.cos(2 * Math.PI * 2 * i / 8);
        FFT.fft(1, 8, re, im);
        assertEquals(4.0, re[2], 1e-9);
        assertEquals(4.0, re[6], 1e-9);
        assertEquals(0.0, re[1], 1e-9);

        // any length: a sine of 6 samples, first harmonic -3i
        re = new double[6];
        // im starts filled with 9, yet bin 0 comes out 0, so the call does not take these values
        // as input: a constant 9 there would put 54 into im[0].
        im = new double[]{9, 9, 9, 9, 9, 9};
        for (int i = 0; i < 6; i++) re[i] = Math.sin(2 * Math.PI * i / 6);
        FFT.fft(1, 6, re, im);
        // For a sine over N=6 samples, bin 1 is -N/2 times i, which is -3i.
        assertEquals(-3.0, im[1], 1e-9);
        assertEquals(0.0, re[0], 1e-9);
        assertEquals(0.0, im[0], 1e-9);
    }
}
