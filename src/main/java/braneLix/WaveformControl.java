/*
 * Wraps one named waveform. It keeps a local copy of the waveform's status, the exec info of its
 * objects and its stat list, and sends status changes and queries through the command manager. The
 * exec and stat arrays start empty, so refresh must run before the getters or getStatControl find
 * anything. getStatControl builds one StatControl for each "object.stat" pair and hands back that
 * same instance on later calls.
 */
package braneLix;

import java.util.Hashtable;

import braneLix.commandManager.ObjectInfo;
import braneLix.commandManager.StatInfo;
import braneLix.commandManager.commandManager;
import braneLix.commandManager.commandManager.ErrorInCommandException;

/**
 * A waveform loaded on the platform: its status, the exec info of its objects and the stats
 * they offer.
 */
public class WaveformControl {

    private commandManager manager;
    private String name;
    private Status status;
    /**
     * Starts as an empty array rather than null, so lookups made before refresh simply find
     * nothing.
     */
    private ObjectInfo[] execs = new ObjectInfo[0];
    private StatInfo[] stats = new StatInfo[0];
    /**
     * Cache keyed by "object.stat". Entries are never removed, including when refresh replaces the
     * stat list.
     */
    private Hashtable<String, StatControl> statControls = new Hashtable<String, StatControl>();

    public WaveformControl(PlatformControl platform, commandManager manager, String name, Status status)
            throws ErrorInCommandException
    {
        this.manager = manager;
        this.name = name;
        this.status = status;
    }

    @Override
    public String toString()
    {
        return name;
    }

    public Status getStatus()
    {
        return status;
    }

    /** Sets the local status only, as the platform reported it. */
    public void forceStatus(Status status)
    {
        this.status = status;
    }

    public void setStatus(Status status)
            throws ErrorInCommandException
    {
        // The command is sent first. If it throws, the local status keeps its old value.
        manager.setWaveformStatus(name, status);
        this.status = status;
    }

    public void refresh()
            throws ErrorInCommandException
    {
        // Both queries pass null as the object name. If the stats query throws, execs has already
        // been replaced while stats keeps the old list.
        execs = manager.getExecInfo(name, null);
        stats = manager.getStatsInfo(name, null);
    }

    public ObjectInfo[] getExecInfo()
    {
        return execs;
    }

    public ObjectInfo getExecInfo(String object)
    {
        // Linear search by object name. The first match wins, and null comes back when no object
        // matches.
        for (int i = 0; i < execs.length; i++)
            if (execs[i].name.equals(object))
                return execs[i];
        return null;
    }

    public StatInfo[] getStatsInfo()
    {
        return stats;
    }

    public synchronized StatControl getStatControl(String object, String stat)
            throws ErrorInCommandException
    {
        // A cache hit is returned even when the stat list has been refreshed since that control
        // was made.
        StatControl s = statControls.get(object + "." + stat);
        if (s != null)
            return s;
        // On a miss, scans the current stat list for the pair. For example, object "filter" and
        // stat "snr" is stored under "filter.snr". The method is synchronized, so two threads
        // cannot build two controls for one key.
        for (int i = 0; i < stats.length; i++)
            if (stats[i].object.equals(object) && stats[i].name.equals(stat))
            {
                s = new StatControl(manager, this, stats[i]);
                statControls.put(object + "." + stat, s);
                return s;
            }
        throw new ErrorInCommandException("Stat " + object + "." + stat + " not found in waveform " + name);
    }

    public enum Status {
        /**
         * The code is the number that getFromCode matches, and the second value is the command
         * text returned by getPHCmd.
         */
        LOADED(0, "phload"), INIT(1, "phinit"), RUN(2, "phrun"), PAUSE(3, "phpause"), STEP(4, "phstep"), STOP(5, "phstop");

        private int code;
        private String phcmd;

        private Status(int code, String phcmd)
        {
            this.code = code;
            this.phcmd = phcmd;
        }

        public String getPHCmd()
        {
            return phcmd;
        }

        public boolean isRunning()
        {
            // LOADED and STOP are the only states that do not count as running.
            return this == INIT || this == RUN || this == PAUSE || this == STEP;
        }

        public static Status getFromCode(int code)
        {
            for (Status s : values())
                if (s.code == code)
                    return s;
            // An unknown code gives null, and WaveformInfo then stores that null as its status.
            return null;
        }
    }
}
