/*
 * Declares the commands a platform connection must answer, with transport left to subclasses.
 * Waveform, stat and processor commands report failure through the checked
 * ErrorInCommandException, and Connect reports failure through ErrorConnectingException. Callers
 * such as WaveformControl pass waveform, object and stat names as plain strings.
 */
package braneLix.commandManager;

import braneLix.WaveformControl;

import fenvenia.Utils.Arrows.ValueStamp;

/**
 * The commands a platform answers, whatever carries them. RemoteManager sends them over TCP.
 */
public abstract class commandManager {

    /**
     * The name given at construction, kept for subclasses to use.
     */
    protected String name;

    public commandManager(String name) {
        this.name = name;
    }

    public abstract boolean isConnected();

    public abstract void Connect() throws ErrorConnectingException;

    public abstract void Disconnect();

    public abstract void loadWaveform(String waveform, String qvalue) throws ErrorInCommandException;

    public abstract void setWaveformStatus(String waveform, WaveformControl.Status status) throws ErrorInCommandException;

    public abstract ObjectInfo[] getExecInfo(String waveform, String objname) throws ErrorInCommandException;

    public abstract WaveformInfo[] getWaveformsInfo() throws ErrorInCommandException;

    public abstract StatInfo[] getStatsInfo(String waveform, String objname) throws ErrorInCommandException;

    public abstract ValueStamp[] getStatValue(String waveform, String objname, String statname) throws ErrorInCommandException;

    public abstract ValueStamp[] getStatValue(String waveform, String objname, String statname, int window) throws ErrorInCommandException;

    public abstract void setStatValue(String waveform, String objname, String statname, String value) throws ErrorInCommandException;

    /**
     * One call both starts and stops periodic reporting of a stat; the start flag chooses which.
     */
    public abstract void startstopStatReport(String waveform, String objname, String statname, boolean start, int window, int period) throws ErrorInCommandException;

    public abstract ProcInfo[] listProcessors() throws ErrorInCommandException;

    public static class ErrorConnectingException extends Exception {

        public ErrorConnectingException(String desc) {
            super(desc);
        }
    }

    /**
     * Checked exception, so every caller of a command must declare it or handle it.
     */
    public static class ErrorInCommandException extends Exception {

        public ErrorInCommandException(String desc) {
            super(desc);
        }
    }
}
