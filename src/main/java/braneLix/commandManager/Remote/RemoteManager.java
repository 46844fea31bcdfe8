/*
 * Acts as a command manager that drives a remote server over a socket. The constructor splits a
 * "host:port" address into a RemoteSocket, and Connect and Disconnect open and close that shared
 * socket. Each query method builds a text command from a Command wire code plus space-separated
 * arguments, sends it through sendCommand and reads the reply fields by position from a
 * StringAnswer. Socket failures are rethrown as ErrorConnectingException or
 * ErrorInCommandException. A reply that is not OK becomes a "Bad answer" error, except in the
 * stats listing, which returns an empty array.
 */
package braneLix.commandManager.Remote;

import java.net.UnknownHostException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import braneLix.WaveformControl;
import braneLix.commandManager.ObjectInfo;
import braneLix.commandManager.ProcInfo;
import braneLix.commandManager.StatInfo;
import braneLix.commandManager.WaveformInfo;
import braneLix.commandManager.commandManager;
import braneLix.commandManager.Remote.RemoteSocket.SocketErrorException;

import fenvenia.Utils.Arrows.ValueStamp;

public class RemoteManager extends commandManager {

    String addr;
    RemoteSocket socket = null;

    public RemoteManager(String name, String addr) throws ErrorConnectingException {
        super(name);
        this.addr = addr;

        //parse adress to get hostname and the port
        if (addr.indexOf(":") == -1) {
            throw new ErrorConnectingException("Error invalid address: " + addr);
        }
        // Splits at the last colon, so "host:5000" gives ip "host" and port 5000. A port that is
        // not a number makes parseInt throw NumberFormatException rather than
        // ErrorConnectingException.
        String ip = addr.substring(0, addr.lastIndexOf(":"));
        int port = Integer.parseInt(addr.substring(addr.lastIndexOf(":") + 1, addr.length()));

        // The socket is only created here; Connect must succeed before any command is sent.
        socket = new RemoteSocket(ip, port);

    }

    @Override
    public synchronized boolean isConnected() {
        return socket.isConnected();
    }

    @Override
    public synchronized void Connect() throws ErrorConnectingException {
        try {
            // Both failure types are logged with their cause and turned into
            // ErrorConnectingException, so callers handle a single exception type.
            socket.Connect();
        } catch (UnknownHostException ex) {
            Logger.getLogger(RemoteManager.class.getName()).log(Level.SEVERE, null, ex);
            throw new ErrorConnectingException("Unkown host: " + addr);
        } catch (SocketErrorException ex) {
            Logger.getLogger(RemoteManager.class.getName()).log(Level.SEVERE, null, ex);
            throw new ErrorConnectingException("Couldn't get I/O for the connection to: " + addr);
        }

    }

    @Override
    public synchronized void Disconnect() {
        try {
            // A failure while closing is only logged, so Disconnect never throws to the caller.
            socket.Disconnect();
        } catch (SocketErrorException ex) {
            Logger.getLogger(RemoteManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writing the request and reading both parts of the reply happen under one lock, so a reply
     * cannot be paired with another thread's request. A null args still leaves the trailing space,
     * e.g. "applist ". Callers read getCmdOk() as success and getCmd() as the number of records in
     * the reply.
     */
    private synchronized StringAnswer sendCommand(String cmd, String args) throws SocketErrorException {
        socket.WriteString(cmd + " " + (args != null ? args : ""));
        return new StringAnswer(socket.ReadCmd(), socket.ReadString()); //extract and parse
    }

    /**
     * Each constant pairs a readable description, returned by toString, with the wire code sent to
     * the server. CONNECT and DISCONNECT carry an empty code and are not sent by this class.
     */
    public enum Command {

        CONNECT("Connect", ""),
        DISCONNECT("Disconnect", ""),
        APPLIST("List apps", "applist"),
        PELIST("List processors", "pelist"),
        LOAD("Load waveform", "phload"),
        STATGET("Get stat value", "statget"),
        STATLIST("List stats", "statlist"),
        EXECINFO("Get Exec info", "execinfo"),
        STATREPORT("Report stat value", "statreport"),
        STATSET("Set stat value", "statset");
        private String Desc;
        private String phcmd;

        Command(String Desc, String phcmd) {
            this.Desc = Desc;
            this.phcmd = phcmd;
        }

        public String toCmdString() {
            return phcmd;
        }

        @Override
        public String toString() {
            return Desc;
        }
    }

    @Override
    public synchronized void loadWaveform(String waveform, String qvalue) throws ErrorInCommandException {

        try {
            // The server receives "phload <waveform> <qvalue>".
            StringAnswer ans = sendCommand(Command.LOAD.toCmdString(), waveform + " " + qvalue);
            if (!ans.getCmdOk()) {
                throw new ErrorInCommandException("Error loading waveform: Bad answer");
            }
        } catch (SocketErrorException ex) {
            throw new ErrorInCommandException("Error loading waveform: " + ex.getMessage());
        }
    }

    @Override
    public synchronized void setWaveformStatus(String waveform, WaveformControl.Status status) throws ErrorInCommandException {
        try {
            // The status value supplies its own wire code, so each status maps to a distinct
            // server command with the waveform as its only argument.
            StringAnswer ans = sendCommand(status.getPHCmd(), waveform);
            if (!ans.getCmdOk()) {
                throw new ErrorInCommandException("Error setting waveform status: Bad answer");
            }
        } catch (SocketErrorException ex) {
            throw new ErrorInCommandException("Error setting waveform status: " + ex.getMessage());
        }
    }

    @Override
    public synchronized ObjectInfo[] getExecInfo(String waveform, String objname) throws ErrorInCommandException {
        ObjectInfo[] execs = null;

        try {

            // The object name is optional; without it only the waveform is sent.
            StringAnswer answer = sendCommand(Command.EXECINFO.toCmdString(), waveform + (objname != null ? " " + objname : ""));
            if (answer.getCmdOk()) {
                // The reply is one flat field list walked by the running index k across all
                // objects. Each object takes 16 fields for its constructor, then an interface
                // count, then 7 fields per interface. For example, one object with two interfaces
                // consumes 16 + 1 + 14 = 31 fields, and the next object starts at index 31.
                execs = new ObjectInfo[answer.getCmd()];
                int k = 0;
                for (int i = 0; i < execs.length; i++) {
                    //Create object without xitfs
                    execs[i] = new ObjectInfo(
                            answer.readString(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readDouble(k++),
                            answer.readDouble(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readInt(k++),
                            answer.readDouble(k++),
                            waveform);

                    // The interface loop below runs over itfs, which this call prepares from the
                    // count field read here.
                    execs[i].createXitfs(answer.readInt(k++));

                    for (int j = 0; j < execs[i].itfs.length; j++) {
                        execs[i].itfs[j].name = answer.readString(k++);
                        execs[i].itfs[j].mode = answer.readInt(k++);
                        execs[i].itfs[j].remoteName = answer.readString(k++);
                        execs[i].itfs[j].remoteObjectName = answer.readString(k++);
                        execs[i].itfs[j].xitf_id = answer.readInt(k++);
                        execs[i].itfs[j].fifo_usage = answer.readInt(k++);
                        execs[i].itfs[j].BW = answer.readInt(k++);
                    }
                }
            } else {
                throw new ErrorInCommandException("Error getting exec info: Bad answer");
            }
        } catch (SocketErrorException ex) {
            throw new ErrorInCommandException("Error getting exec info: " + ex.getMessage());
        }
        return execs;
    }

    @Override
    public synchronized WaveformInfo[] getWaveformsInfo() throws ErrorInCommandException {

        WaveformInfo[] appinfo = null;
        try {

            StringAnswer ans = sendCommand(Command.APPLIST.toCmdString(), null);
            if (ans.getCmdOk()) {
                appinfo = new WaveformInfo[ans.getCmd()];
                /*
                 * Now process the ans to create the waveforms
                 */
                for (int i = 0; i < appinfo.length; i++) {
                    // Records have a stride of 4, but only field 0 (name) and field 2 (integer)
                    // are used. Record 1, for example, reads its name at index 4 and its integer
                    // at index 6.
                    appinfo[i] = new WaveformInfo(ans.readString(0 + 4 * i), ans.readInt(2 + 4 * i));
                }
            } else {
                throw new ErrorInCommandException("Error listing waveforms: Bad answer");
            }
        } catch (SocketErrorException ex) {
            throw new ErrorInCommandException("Error listing waveforms: " + ex.getMessage());
        }
        return appinfo;
    }

    @Override
    public synchronized StatInfo[] getStatsInfo(String waveform, String objname) throws ErrorInCommandException {
        StatInfo[] stats = null;

        try {
            StringAnswer answer = sendCommand(Command.STATLIST.toCmdString(), waveform + (objname != null ? " " + objname : ""));
            if (answer.getCmdOk()) {
                // Stat records also have a stride of 4: object, name, type code and size. Record 2
                // therefore spans indices 8 to 11.
                stats = new StatInfo[answer.getCmd()];
                for (int i = 0; i < stats.length; i++) {
                    stats[i] = new StatInfo();
                    stats[i].waveform = waveform;
                    stats[i].object = answer.readString(0 + 4 * i);
                    stats[i].name = answer.readString(1 + 4 * i);
                    stats[i].type = StatInfo.Type.convertFromPhal(answer.readInt(2 + 4 * i));
                    stats[i].size = answer.readInt(3 + 4 * i);
                }
            } else {
                // a bad answer yields an empty list instead of an error
                return new StatInfo[0];
            }
        } catch (SocketErrorException ex) {
            throw new ErrorInCommandException("Error getting stats info: " + ex.getMessage());
        }
        return stats;
    }

    @Override
    public synchronized ValueStamp[] getStatValue(String waveform, String objname, String statname) throws ErrorInCommandException {
        // A window of 0 means no window argument is sent.
        return getStatValue(waveform, objname, statname, 0);
    }

    @Override
    public synchronized ValueStamp[] getStatValue(String waveform, String objname, String statname, int window) throws ErrorInCommandException {
        try {
            // The window is appended only when it is nonzero, matching the overload above.
            StringAnswer ans = sendCommand(Command.STATGET.toCmdString(), waveform + " " + objname + " " + statname + (window != 0 ? " " + window : ""));
            if (ans.getCmdOk()) {
                ValueStamp[] values = new ValueStamp[ans.getCmd()];
                // Field 0 holds the timestamp and field 1 the type code; the values start at field
                // 2, and getCmd() gives how many there are.
                double tstamp = ans.readInt(0);
                StatInfo.PhType type = StatInfo.PhType.getFromInteger(ans.readInt(1));

                for (int i = 0; i < values.length; i++) {
                    switch (type) {
                        case CHAR:
                        case INT:
                        case SHORT:
                            // Timestamps are spread evenly across one unit. Four values with
                            // timestamp 10 are stamped 10, 10.25, 10.5 and 10.75.
                            values[i] = new ValueStamp(String.valueOf(ans.readInt(2 + i)), tstamp + ((double) i / (double) values.length));
                            break;
                        case FLOAT:
                            values[i] = new ValueStamp(String.valueOf(ans.readDouble(2 + i)), tstamp + ((double) i / (double) values.length));
                            break;
                        // Any other type code makes the whole call return null instead of a
                        // partial array.
                        default:
                            return null;
                    }
                }

                return values;
            } else {
                throw new ErrorInCommandException("Error requesting stat value: Bad answer");
            }
        } catch (SocketErrorException ex) {
            throw new ErrorInCommandException("Error requesting stat value: " + ex.getMessage());
        }
    }

    @Override
    public synchronized void setStatValue(String waveform, String objname, String statname, String value) throws ErrorInCommandException {
        try {
            // The value is sent verbatim as text; the server interprets it according to the stat's
            // type.
            StringAnswer ans = sendCommand(Command.STATSET.toCmdString(), waveform + " " + objname + " " + statname + " " + value);
            if (!ans.getCmdOk()) {
                throw new ErrorInCommandException("Error setting stat: Bad answer");
            }
        } catch (SocketErrorException ex) {
            throw new ErrorInCommandException("Error setting stat: " + ex.getMessage());
        }
    }

    @Override
    public synchronized void startstopStatReport(String waveform, String objname, String statname, boolean start, int window, int period) throws ErrorInCommandException {
        try {
            // The argument order is: start or stop, waveform, object, stat, window, period.
            StringAnswer ans = sendCommand(Command.STATREPORT.toCmdString(), (start ? "start" : "stop") + " " + waveform + " " + objname + " " + statname + " " + window + " " + period);
            // check the answer
            if (!ans.getCmdOk()) {
                throw new ErrorInCommandException("Error " + (start ? "starting" : "stoppping") + " stat report: Bad answer");
            }
        } catch (SocketErrorException ex) {
            throw new ErrorInCommandException("Error " + (start ? "starting" : "stoppping") + " stat report: " + ex.getMessage());
        }
    }

    @Override
    public ProcInfo[] listProcessors() throws ErrorInCommandException {
        try {
            StringAnswer ans = sendCommand(Command.PELIST.toCmdString(), null);
            // check the answer
            if (!ans.getCmdOk()) {
                throw new ErrorInCommandException("Error listing processors: Bad answer");
            }
            Vector<ProcInfo> procs = new Vector<ProcInfo>();
            int k = 0;
            // Each processor takes 10 fields: name, id, family, a skipped integer, four doubles,
            // an interface count and core_id. Then come 7 fields per interface. A processor with
            // one interface consumes 17 fields. getCmd() is re-read on every iteration as the
            // processor count.
            for (int i = 0; i < ans.getCmd(); i++) {
                ProcInfo p = new ProcInfo();
                p.name = ans.readString(k++);
                p.id = ans.readInt(k++);
                p.plat_family = ans.readInt(k++);
                // field is read and skipped; one core is assumed
                ans.readInt(k++);
                p.nof_cores = 1;
                p.C = ans.readDouble(k++);
                p.intBW = ans.readDouble(k++);
                p.totalC = ans.readDouble(k++);
                p.totalintBW = ans.readDouble(k++);
                // The interface count comes before core_id in the reply, so this read must stay
                // ahead of the core_id read.
                p.createXitfs(ans.readInt(k++));
                p.core_id = ans.readInt(k++);
                for (int j = 0; j < p.xitfs.length; j++) {
                    p.xitfs[j].remote_id = ans.readInt(k++);
                    p.xitfs[j].remote_pe = ans.readInt(k++);
                    p.xitfs[j].id = ans.readInt(k++);
                    p.xitfs[j].mode = ans.readInt(k++);
                    p.xitfs[j].delay = ans.readInt(k++);
                    p.xitfs[j].BW = ans.readDouble(k++);
                    p.xitfs[j].totalBW = ans.readDouble(k++);
                }
                procs.add(p);
            }
            // The collected processors are returned as an array sized to the number read.
            return procs.toArray(new ProcInfo[procs.size()]);
        } catch (SocketErrorException ex) {
            // Socket failures in this method surface as ErrorInCommandException, like the other
            // queries.
            throw new ErrorInCommandException("Error listing processos: " + ex.getMessage());
        }
    }
}
