package braneLix.commandManager;

import braneLix.WaveformControl;

/**
 * A waveform as the platform lists it: its name and status.
 */
public class WaveformInfo {

    private String name;
    private WaveformControl.Status status;

    public WaveformInfo(String name, int status) {
        this.name = name;
        // A code that Status does not know leaves status null, so getStatus can return null.
        this.status = WaveformControl.Status.getFromCode(status);
    }

    @Override
    public String toString() {
        return name;
    }

    public WaveformControl.Status getStatus() {
        return status;
    }
}
