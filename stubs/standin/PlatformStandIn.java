/*
 * STAND-IN PLATFORM SERVER. This is not the real signal-processing platform: it is a small
 * replacement that lets Fenvenia be run and tested on one machine. It keeps two processors linked
 * to each other, the waveforms loaded from <repository>/waveforms/<name>.app, their status, a
 * timeslot counter, and the stats of each object, and computes every answer from that state.
 *
 * Start: java stubs/standin/PlatformStandIn.java <port> <repository>   (listens on loopback only)
 *
 * Protocol: one command line in; two lines out, the command code (>= 0 is good, for lists the
 * number of records) and the payload, fields separated by single spaces. -1 and an error text
 * for a refused command.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformStandIn {

    static final int TSLOT_US = 10000;      // one timeslot: 10 ms
    static final int VECTOR_SIZE = 8;       // values of each object's vector stat
    static final int FLOAT = 4;             // platform type code of both stats
    static final String[] STATUS = {"LOADED", "INIT", "RUN", "PAUSE", "STEP", "STOP"};
    static final int LOADED = 0, INIT = 1, RUN = 2, PAUSE = 3, STEP = 4;

    static class Proc {
        String name; int id; double totalC; double totalBW; int[] links;
        Proc(String name, int id, double totalC, double totalBW, int... links) {
            this.name = name; this.id = id; this.totalC = totalC; this.totalBW = totalBW; this.links = links;
        }
    }

    static class Output { String name, remoteItf, remoteObj; int bw; }

    static class Obj {
        String name; double proc; int pe; double gain = 1.0;
        List<Output> outputs = new ArrayList<>();
    }

    static class Report {
        String object, stat; int window, period;
        File file;
    }

    static class Waveform {
        String name; int id; int status = LOADED; int tstamp = 0; double q;
        List<Obj> objs = new ArrayList<>();
        Map<String, Report> reports = new LinkedHashMap<>();
        Obj obj(String n) {
            for (Obj o : objs) if (o.name.equals(n)) return o;
            return null;
        }
    }

    static class Refused extends Exception {
        Refused(String m) { super(m); }
    }

    // processors in GOPTS and links in KBPTS; each links to the other one
    final Proc[] procs = {
        new Proc("pe0", 0, 1.0, 1000.0, 1),
        new Proc("pe1", 1, 2.0, 1000.0, 0),
    };
    final Map<String, Waveform> waveforms = new LinkedHashMap<>();
    final File repository;
    int nextId = 1;

    PlatformStandIn(File repository) {
        this.repository = repository;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: PlatformStandIn <port> <repository>");
            System.exit(2);
        }
        final PlatformStandIn platform = new PlatformStandIn(new File(args[1]));
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 10, InetAddress.getLoopbackAddress());
        System.out.println("Stand-in platform listening on " + server.getLocalSocketAddress() + ", repository " + args[1]);
        Thread clock = new Thread(() -> {
            while (true) {
                try { Thread.sleep(TSLOT_US / 1000); } catch (InterruptedException e) { return; }
                platform.tick();
            }
        }, "timeslots");
        clock.setDaemon(true);
        clock.start();
        while (true) {
            final Socket s = server.accept();
            Thread t = new Thread(() -> platform.serve(s), "client");
            t.setDaemon(true);
            t.start();
        }
    }

    void serve(Socket s) {
        try (Socket sock = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
             PrintWriter out = new PrintWriter(sock.getOutputStream(), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] a = line.trim().isEmpty() ? new String[0] : line.trim().split("\\s+");
                String[] answer;
                try {
                    answer = command(a);
                } catch (Refused e) {
                    answer = new String[]{"-1", e.getMessage()};
                } catch (RuntimeException e) {
                    answer = new String[]{"-1", "Bad arguments: " + line};
                }
                out.println(answer[0]);
                out.println(answer[1]);
            }
        } catch (IOException e) {
            // client gone
        }
    }

    synchronized String[] command(String[] a) throws Refused {
        if (a.length == 0) throw new Refused("Empty command");
        switch (a[0]) {
            case "pelist": return pelist();
            case "applist": return applist();
            case "phload": return load(a[1], Double.parseDouble(a[2]));
            case "phinit": return status(a[1], INIT, LOADED);
            case "phrun": return status(a[1], RUN, INIT, PAUSE, STEP);
            case "phpause": return status(a[1], PAUSE, RUN);
            case "phstep": return status(a[1], STEP, INIT, PAUSE, STEP);
            case "phstop": waveform(a[1]); stopReports(waveforms.remove(a[1])); return ok(0, "");
            case "execinfo": return execinfo(waveform(a[1]));
            case "statlist": return statlist(waveform(a[1]));
            case "statget": return statget(waveform(a[1]), a[2], a[3], a.length > 4 ? Integer.parseInt(a[4]) : 1);
            case "statset": return statset(waveform(a[1]), a[2], a[3], a[4]);
            case "statreport": return statreport(a[1], waveform(a[2]), a[3], a[4], Integer.parseInt(a[5]), Integer.parseInt(a[6]));
            default: throw new Refused("Unknown command " + a[0]);
        }
    }

    static String[] ok(int cmd, String payload) {
        return new String[]{String.valueOf(cmd), payload};
    }

    Waveform waveform(String name) throws Refused {
        Waveform w = waveforms.get(name);
        if (w == null) throw new Refused("Waveform " + name + " not loaded");
        return w;
    }

    /** MOPTS the loaded objects use on a processor. */
    double used(int pe) {
        double u = 0;
        for (Waveform w : waveforms.values())
            for (Obj o : w.objs) if (o.pe == pe) u += o.proc;
        return u;
    }

    /** KBPTS the loaded waveforms send from one processor to another. */
    double traffic(int from, int to) {
        double t = 0;
        for (Waveform w : waveforms.values())
            for (Obj o : w.objs)
                for (Output out : o.outputs) {
                    Obj r = w.obj(out.remoteObj);
                    if (r != null && o.pe == from && r.pe == to) t += out.bw;
                }
        return t;
    }

    String[] pelist() {
        StringBuilder b = new StringBuilder();
        for (Proc p : procs) {
            double free = p.totalC - used(p.id) / 1000.0;
            b.append(p.name).append(' ').append(p.id).append(" 1 1 ").append(free).append(' ')
             .append(p.totalBW).append(' ').append(p.totalC).append(' ').append(p.totalBW).append(' ')
             .append(p.links.length).append(" 0");
            for (int i = 0; i < p.links.length; i++) {
                double bw = p.totalBW - traffic(p.id, p.links[i]);
                b.append(' ').append(0).append(' ').append(p.links[i]).append(' ').append(i)
                 .append(" 2 ").append(50).append(' ').append(bw).append(' ').append(p.totalBW);
            }
            b.append(' ');
        }
        return ok(procs.length, b.toString().trim());
    }

    String[] applist() {
        StringBuilder b = new StringBuilder();
        for (Waveform w : waveforms.values())
            b.append(w.name).append(' ').append(w.id).append(' ').append(w.status).append(' ').append(w.objs.size()).append(' ');
        return ok(waveforms.size(), b.toString().trim());
    }

    String[] load(String name, double q) throws Refused {
        if (waveforms.containsKey(name)) throw new Refused("Waveform " + name + " already loaded");
        if (q < 0 || q > 1) throw new Refused("Q-value out of range: " + q);
        File f = new File(new File(repository, "waveforms"), name + ".app");
        if (!f.isFile()) throw new Refused("Unknown waveform " + name);
        Waveform w = new Waveform();
        w.name = name;
        w.q = q;
        try {
            parse(w, new String(Files.readAllBytes(f.toPath())));
        } catch (IOException | RuntimeException e) {
            throw new Refused("Invalid waveform file " + f + ": " + e.getMessage());
        }
        if (w.objs.isEmpty()) throw new Refused("Waveform " + name + " has no objects");
        map(w);
        w.id = nextId++;
        waveforms.put(name, w);
        return ok(0, "");
    }

    static void parse(Waveform w, String text) {
        Obj o = null;
        Output out = null;
        for (String raw : text.split("\n")) {
            String line = raw.trim();
            int eq = line.indexOf('=');
            String key = eq < 0 ? line : line.substring(0, eq).trim();
            String val = eq < 0 ? "" : line.substring(eq + 1).trim();
            switch (key) {
                case "obj_name": o = new Obj(); o.name = val; w.objs.add(o); out = null; break;
                case "proc": o.proc = Double.parseDouble(val); break;
                case "name": out = new Output(); out.name = val; o.outputs.add(out); break;
                case "remote_itf": out.remoteItf = val; break;
                case "remote_obj": out.remoteObj = val; break;
                case "bw": out.bw = Integer.parseInt(val); break;
                default: break;
            }
        }
    }

    /**
     * Places each object on the processor of least cost: q weighs the load the processor would
     * reach, 1-q the links to already placed objects that would cross processors.
     */
    void map(Waveform w) throws Refused {
        double[] load = new double[procs.length];
        for (Proc p : procs) load[p.id] = used(p.id);
        for (int i = 0; i < w.objs.size(); i++) {
            Obj o = w.objs.get(i);
            int best = -1;
            double bestCost = Double.MAX_VALUE;
            for (Proc p : procs) {
                if (load[p.id] + o.proc > 1000 * p.totalC) continue;
                int crossing = 0;
                for (int j = 0; j < i; j++) {
                    Obj placed = w.objs.get(j);
                    if (placed.pe != p.id && linked(placed, o)) crossing++;
                }
                double cost = w.q * (load[p.id] + o.proc) / (1000 * p.totalC) + (1 - w.q) * crossing;
                if (cost < bestCost) { bestCost = cost; best = p.id; }
            }
            if (best < 0) throw new Refused("Not enough capacity for object " + o.name);
            o.pe = best;
            load[best] += o.proc;
        }
    }

    static boolean linked(Obj a, Obj b) {
        for (Output out : a.outputs) if (b.name.equals(out.remoteObj)) return true;
        for (Output out : b.outputs) if (a.name.equals(out.remoteObj)) return true;
        return false;
    }

    String[] status(String name, int to, int... from) throws Refused {
        Waveform w = waveform(name);
        boolean allowed = false;
        for (int f : from) allowed |= (w.status == f);
        if (!allowed) throw new Refused("Cannot go from " + STATUS[w.status] + " to " + STATUS[to]);
        w.status = to;
        if (to == STEP) advance(w);
        return ok(0, "");
    }

    synchronized void tick() {
        for (Waveform w : waveforms.values())
            if (w.status == RUN) advance(w);
    }

    /** One timeslot of a waveform: the counter moves on and due reports are written. */
    void advance(Waveform w) {
        w.tstamp++;
        for (Report r : w.reports.values()) {
            if (r.period <= 0 || w.tstamp % r.period != 0) continue;
            Obj o = w.obj(r.object);
            try (FileWriter fw = new FileWriter(r.file, true)) {
                for (int t = w.tstamp - r.window + 1; t <= w.tstamp; t++) {
                    double[] v = values(o, r.stat, t);
                    StringBuilder b = new StringBuilder().append(t).append(':');
                    for (int i = 0; i < v.length; i++) b.append(i > 0 ? "," : "").append(v[i]);
                    fw.write(b.append('\n').toString());
                }
            } catch (IOException e) {
                System.err.println("Cannot write report " + r.file + ": " + e.getMessage());
            }
        }
    }

    /** The value of a stat at timeslot t: "gain" is the scalar, "signal" a sine scaled by it. */
    static double[] values(Obj o, String stat, int t) {
        if (stat.equals("gain")) return new double[]{o.gain};
        double[] v = new double[VECTOR_SIZE];
        for (int i = 0; i < VECTOR_SIZE; i++)
            v[i] = o.gain * Math.sin(2 * Math.PI * (t * VECTOR_SIZE + i) / 32.0);
        return v;
    }

    Obj statObj(Waveform w, String object, String stat) throws Refused {
        Obj o = w.obj(object);
        if (o == null) throw new Refused("Object " + object + " not found");
        if (!stat.equals("gain") && !stat.equals("signal")) throw new Refused("Stat " + stat + " not found");
        return o;
    }

    String[] execinfo(Waveform w) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < w.objs.size(); i++) {
            Obj o = w.objs.get(i);
            Proc p = procs[o.pe];
            int cpu = (int) Math.round(TSLOT_US * o.proc / (1000 * p.totalC));
            int max = (int) Math.round(cpu * 1.5);
            // objects of a processor run one after the other within the slot
            int end = 0, maxEnd = 0;
            for (Waveform ww : waveforms.values())
                for (Obj other : ww.objs) {
                    if (other.pe != o.pe) continue;
                    int c = (int) Math.round(TSLOT_US * other.proc / (1000 * p.totalC));
                    end += c;
                    maxEnd += (int) Math.round(c * 1.5);
                    if (other == o) break;
                }
            // an object that may end after its slot misses one slot in ten
            int faults = (maxEnd > TSLOT_US && w.status != LOADED) ? w.tstamp / 10 : 0;
            double mean = o.proc * (w.status == RUN || w.status == PAUSE || w.status == STEP ? 1.0 : 0.0);
            b.append(o.name).append(' ').append(i).append(' ').append(w.status).append(' ').append(w.tstamp).append(' ')
             .append(TSLOT_US).append(" 0 ").append(end).append(' ').append(cpu).append(' ').append(max).append(' ')
             .append(maxEnd).append(' ').append(mean).append(' ').append(o.proc * 1.1).append(' ').append(o.pe)
             .append(" 0 ").append(faults).append(' ').append(o.proc);
            List<String[]> itfs = new ArrayList<>();
            for (int k = 0; k < o.outputs.size(); k++) {
                Output out = o.outputs.get(k);
                itfs.add(new String[]{out.name, "2", out.remoteItf, out.remoteObj, String.valueOf(k), String.valueOf(fifo(w, out)), String.valueOf(out.bw)});
            }
            for (Obj src : w.objs)
                for (int k = 0; k < src.outputs.size(); k++) {
                    Output out = src.outputs.get(k);
                    if (o.name.equals(out.remoteObj))
                        itfs.add(new String[]{out.remoteItf, "1", out.name, src.name, String.valueOf(k), String.valueOf(fifo(w, out)), String.valueOf(out.bw)});
                }
            b.append(' ').append(itfs.size());
            for (String[] itf : itfs) b.append(' ').append(String.join(" ", itf));
            b.append(' ');
        }
        return ok(w.objs.size(), b.toString().trim());
    }

    /** KB waiting in a link's buffer: what one slot carries while the waveform is running. */
    static int fifo(Waveform w, Output out) {
        return (w.status == RUN) ? out.bw * TSLOT_US / 1000000 + 1 : 0;
    }

    String[] statlist(Waveform w) {
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (Obj o : w.objs) {
            b.append(o.name).append(" gain ").append(FLOAT).append(" 1 ");
            b.append(o.name).append(" signal ").append(FLOAT).append(' ').append(VECTOR_SIZE).append(' ');
            n += 2;
        }
        return ok(n, b.toString().trim());
    }

    String[] statget(Waveform w, String object, String stat, int window) throws Refused {
        Obj o = statObj(w, object, stat);
        if (window < 1) throw new Refused("Bad window " + window);
        StringBuilder b = new StringBuilder().append(w.tstamp - window + 1).append(' ').append(FLOAT);
        int n = 0;
        for (int t = w.tstamp - window + 1; t <= w.tstamp; t++)
            for (double v : values(o, stat, t)) { b.append(' ').append(v); n++; }
        return ok(n, b.toString());
    }

    String[] statset(Waveform w, String object, String stat, String value) throws Refused {
        Obj o = statObj(w, object, stat);
        if (!stat.equals("gain")) throw new Refused("Stat " + stat + " is read only");
        try {
            o.gain = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Refused("Not a number: " + value);
        }
        return ok(0, "");
    }

    String[] statreport(String action, Waveform w, String object, String stat, int window, int period) throws Refused {
        statObj(w, object, stat);
        String key = object + "." + stat;
        if (action.equals("stop")) {
            w.reports.remove(key);
            return ok(0, "");
        }
        if (!action.equals("start")) throw new Refused("Unknown report action " + action);
        if (window < 1 || period < 1) throw new Refused("Bad window or period");
        Report r = new Report();
        r.object = object; r.stat = stat; r.window = window; r.period = period;
        File dir = new File(new File(repository, "reports"), w.name);
        dir.mkdirs();
        r.file = new File(dir, key + ".stat");
        try {
            r.file.createNewFile();
        } catch (IOException e) {
            throw new Refused("Cannot create report file " + r.file);
        }
        w.reports.put(key, r);
        return ok(0, "");
    }

    void stopReports(Waveform w) {
        w.reports.clear();
    }
}
