/*
 * Drives PlatformControl, WaveformControl and StatControl against the server that StandInPlatform
 * starts once for the class. The tests check connecting, what a second console sees of the same
 * platform, the execution figures of loaded objects, the parsing of report lines, and failures on
 * bad addresses and unknown waveforms. Each test opens its own connection, and every test that
 * loads waveforms stops them, so later tests start from an unloaded platform.
 */
package braneLix;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import braneLix.commandManager.ObjectInfo;
import braneLix.commandManager.ProcInfo;
import braneLix.commandManager.commandManager.ErrorConnectingException;
import braneLix.commandManager.commandManager.ErrorInCommandException;
import fenvenia.Node.Stats.XYValue;

public class PlatformControlTest {

    static StandInPlatform standIn;

    @BeforeClass
    public static void start() throws Exception {
        standIn = new StandInPlatform();
    }

    @Test
    public void connectListsLinkedProcessorsAndLoadedWaveforms() throws Exception {
        PlatformControl p = standIn.connect();
        assertTrue(p.isConnected());
        ProcInfo[] procs = p.getProcessors();
        // There are two processors with ids 0 and 1, since 1 - id must index the other processor
        // in the array.
        assertEquals(2, procs.length);
        // each processor has its own outgoing link and the incoming side of the other's
        for (ProcInfo proc : procs) {
            assertEquals(2, proc.xitfs.length);
            assertNotNull(proc.connectsWith(procs[1 - proc.id]));
        }
        p.loadWaveform("loopback", "0.5");

        // A second connection sees what the first one loaded, so the state lives on the platform.
        PlatformControl other = standIn.connect();
        assertTrue(other.isWaveformLoaded("loopback"));
        assertEquals(WaveformControl.Status.LOADED, other.getWaveform("loopback").getStatus());
        // a refused status leaves the local one; a status set here reaches the other console
        WaveformControl w = p.getWaveform("loopback");
        try {
            w.setStatus(WaveformControl.Status.RUN);
            fail("refused status accepted");
        } catch (ErrorInCommandException e) {
            // RUN is refused while the waveform is only LOADED, and INIT is accepted next.
            assertEquals(WaveformControl.Status.LOADED, w.getStatus());
        }
        w.setStatus(WaveformControl.Status.INIT);
        // The other connection learns the new status only after refresh.
        other.refresh();
        assertEquals(WaveformControl.Status.INIT, other.getWaveform("loopback").getStatus());
        p.stopWaveform("loopback");
        other.Disconnect();
        assertFalse(other.isConnected());
        p.Disconnect();
    }

    @Test
    public void execInfoAndProcessorTotalsCountEveryWaveform() throws Exception {
        PlatformControl p = standIn.connect();
        p.loadWaveform("receiver", "0.9");
        p.loadWaveform("loopback", "0.9");
        p.refresh();
        ObjectInfo[] all = p.getAllExecInfo();
        // There are five objects in all across the two waveforms.
        assertEquals(5, all.length);
        ObjectInfo demod = p.getWaveform("receiver").getExecInfo("demod");
        // With C at 600, a processor whose totalC is 2000 gives 10000 * 600 / 2000000 = 3
        // microseconds.
        assertEquals(600.0, demod.C, 0);
        // cpu time is the object's MOPTS over its processor's capacity, within a 10 ms slot
        assertEquals(Math.round(10000 * 600 / (1000 * demod.processor.totalC)), demod.cpu_usec.intValue());
        // Following demod's second interface to its remote object, then that object's first
        // interface, leads back to the same demod.
        assertSame(demod, demod.itfs[1].remoteExec.itfs[0].remoteExec);
        for (ProcInfo proc : p.getProcessors()) {
            int n = 0, cpu = 0;
            for (ObjectInfo o : all)
                if (o.pe_id.equals(proc.id)) { n++; cpu += o.cpu_usec; }
            // Each processor's object count and mean_cpu equal the count and the summed cpu_usec
            // of the objects placed on it.
            assertEquals(n, proc.nofObjects);
            assertEquals(cpu, proc.mean_cpu);
        }
        p.stopWaveform("receiver");
        p.stopWaveform("loopback");
    }

    @Test
    public void reportLinesOfTheWrongFormAreRefused() throws Exception {
        PlatformControl p = standIn.connect();
        WaveformControl w = p.loadWaveform("loopback", "0.5");
        w.refresh();
        StatControl gain = w.getStatControl("generator", "gain");
        // The same StatControl is handed back for the same object and stat.
        assertSame(gain, w.getStatControl("generator", "gain"));
        try {
            w.getStatControl("generator", "nosuch");
            fail("unknown stat found");
        } catch (ErrorInCommandException e) {
        }
        // Before configReport and startReport, report lines give null.
        assertNull(gain.getReportValues(new String[]{"12:1"}));
        gain.configReport(standIn.repository.getPath());
        gain.startReport();
        // Each line has the form timeslot:values. Point 1 comes from the second line, with x 13
        // and y 2.5.
        XYValue v = gain.getReportValues(new String[]{"12:1.5", "13:2.5"});
        assertEquals(13.0, v.getX(1), 1e-9);
        assertEquals(2.5, v.getY(1), 1e-9);
        for (String bad : new String[]{"no timestamp", "1:2:3"})
            try {
                gain.getReportValues(new String[]{bad});
                fail("accepted " + bad);
            } catch (StatControl.InvalidReportFormat e) {
                // The message names the report file as object.stat.stat and quotes the rejected
                // line.
                assertTrue(e.getMessage().endsWith("generator.gain.stat: invalid format at line: " + bad));
            }
        // a line with more values, then one with fewer, than the size known so far
        assertEquals(3, gain.getReportValues(new String[]{"14:1,2,3"}).size());
        // The result's size follows the value count of the latest line, whether that is more or
        // fewer than before.
        assertEquals(1, gain.getReportValues(new String[]{"15:4"}).size());
        gain.stopReport();
        // a report whose file is not where this console looks is stopped and refused
        StatControl elsewhere = w.getStatControl("generator", "signal");
        // configReport points at a subfolder of the repository, so startReport fails and leaves
        // reporting off.
        elsewhere.configReport(new java.io.File(standIn.repository, "elsewhere").getPath());
        try {
            elsewhere.startReport();
            fail("report without its file started");
        } catch (ErrorInCommandException e) {
            assertFalse(elsewhere.isReporting());
        }
        elsewhere.stopReport();
        // the values of one line share its timeslot, spread over its fraction
        StatControl signal = w.getStatControl("generator", "signal");
        signal.configReport(standIn.repository.getPath());
        signal.startReport();
        // Eight values share timeslot 12, with value i placed at 12 + i/8, so value 1 sits at
        // 12.125.
        assertEquals(12.125, signal.getReportValues(new String[]{"12:0,1,2,3,4,5,6,7"}).getX(1), 1e-9);
        signal.stopReport();
        p.stopWaveform("loopback");
    }

    @Test
    public void badAddressClosedPortAndRefusedLoadFail() throws Exception {
        try {
            // The constructor itself refuses an address without a port.
            new PlatformControl("Platform", "localhost", PlatformControl.Type.REMOTE);
            fail("address without port accepted");
        } catch (ErrorConnectingException e) {
        }
        // Binding port 0 and closing at once gives a port that nothing listens on.
        java.net.ServerSocket s = new java.net.ServerSocket(0);
        int closed = s.getLocalPort();
        s.close();
        try {
            new PlatformControl("Platform", "localhost:" + closed, PlatformControl.Type.REMOTE).Connect();
            fail("closed port connected");
        } catch (ErrorConnectingException e) {
        }
        PlatformControl p = standIn.connect();
        try {
            p.loadWaveform("nosuch", "0.5");
            fail("unknown waveform loaded");
        } catch (ErrorInCommandException e) {
            // A refused load leaves nothing marked as loaded.
            assertFalse(p.isWaveformLoaded("nosuch"));
        }
    }
}
