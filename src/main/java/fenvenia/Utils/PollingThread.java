/*
 * Runs a daemon loop that sleeps for the polling time and then, unless polling is stopped, runs
 * every registered listener in turn on the event dispatch thread. It waits for the listeners to
 * finish before sleeping again. The flags and the time are volatile so that other threads can
 * change them while the loop runs.
 */
package fenvenia.Utils;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Calls its listeners every polling time, on the event dispatch thread, from start() on until
 * stopPolling(); startPolling() resumes and finish() ends the thread.
 */
public class PollingThread extends Thread {

    public interface PollingThreadListener {
        void call();
    }

    private volatile int ms;
    private volatile boolean polling = true;
    private volatile boolean running = true;
    private final Vector<PollingThreadListener> listeners = new Vector<PollingThreadListener>();

    public PollingThread(int ms) {
        super("PollingThread");
        this.ms = ms;
        setDaemon(true);
    }

    public void addPollingThreadListener(PollingThreadListener listener) {
        listeners.add(listener);
    }

    public void startPolling() {
        polling = true;
    }

    public void stopPolling() {
        polling = false;
    }

    public void setPollingTime(int ms) {
        this.ms = ms;
    }

    /**
     * The interrupt cuts a running sleep short, so the loop sees at once that running is false.
     */
    public void finish() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException ex) {
                // An interrupted sleep goes back to the loop test, which ends the loop after
                // finish().
                continue;
            }
            if (!polling || !running) continue;
            try {
                // invokeAndWait keeps calls from overlapping: the next sleep starts only after all
                // listeners return.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // This is a copy, so listeners added during a call wait for the next
                        // round.
                        for (PollingThreadListener l : listeners.toArray(new PollingThreadListener[0])) {
                            l.call();
                        }
                    }
                });
            } catch (InterruptedException ex) {
                // finish() while a call was running
            } catch (Exception ex) {
                // An exception thrown by a listener arrives wrapped and is logged, and polling
                // goes on.
                Logger.getLogger(PollingThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
