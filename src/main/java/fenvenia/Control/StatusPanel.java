/*
 * Drives the load, init, run, pause and stop buttons for one selected waveform and forwards each
 * click to the connected platform. The constructor wires a single listener to all five buttons,
 * which tells them apart by action command. selectWaveform must run before any command does
 * anything, since it sets the name that every platform call uses. Each command disables the whole
 * group, runs the platform call in a SwingWorker, and in done either moves the buttons to the new
 * status or disables them all. The inner buttons class decides which buttons are enabled and keeps
 * the last applied status, which the listener reads to choose between pause and step.
 */
package fenvenia.Control;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import braneLix.PlatformControl.WaveformNotFoundException;
import braneLix.WaveformControl.Status;
import braneLix.commandManager.commandManager;

import fenvenia.Control.MainControl.PlatformNotConnected;
import fenvenia.Node.Waveform.WaveformEntry;
import fenvenia.FenveniaApp;

public class StatusPanel {

    /**
     * Null until selectWaveform runs; while it is null, setStatus and Load only log an error.
     */
    private String waveformName;
    private MainControl main;
    private buttons buttonGroup;
    /**
     * Entry that is refreshed after a successful INIT.
     */
    private WaveformEntry waveform;
    private JTextField qvalue;

    public StatusPanel(MainControl main, JButton LoadButton, JButton InitButton, JButton RunButton, JButton PauseButton, JButton StopButton, JTextField qvalue)
    {
        this.main=main;
        this.qvalue=qvalue;
        // The Q-value field starts at 0.5, the same default Load falls back to for empty or
        // invalid input.
        qvalue.setText("0.5");
        buttonGroup=new buttons(LoadButton,InitButton,RunButton,PauseButton,StopButton,qvalue);
        
        // Everything starts disabled, including the Q-value field, so nothing can be clicked
        // before a waveform is selected.
        buttonGroup.reset();

        // Click on any button
        buttonGroup.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Action commands are the Status names set in buttons.addActionListener, so these
                // comparisons must match those strings; the Load button's command is LOADED, not a
                // load verb.
                if (e.getActionCommand().equals(Status.LOADED.toString()))
                    Load();
                else if (e.getActionCommand().equals(Status.INIT.toString()))
                    setStatus(Status.INIT);
                else if (e.getActionCommand().equals(Status.RUN.toString()))
                    setStatus(Status.RUN);
                else if (e.getActionCommand().equals(Status.PAUSE.toString()))
                {
                    // The pause button toggles: buttons.setStatus records PAUSE after PAUSE, STEP
                    // or INIT, so a click while paused sends STEP, and a click in any other
                    // recorded status sends PAUSE.
                    if (buttonGroup.status.equals(Status.PAUSE))
                        setStatus(Status.STEP);
                    else
                        setStatus(Status.PAUSE);
                }
                else if (e.getActionCommand().equals(Status.STOP.toString()))
                    setStatus(Status.STOP);
            }
        });
    }

    /**
     * Called when the user picks a waveform; the entry's toString becomes the name used by every
     * later platform call, and the Q-value goes back to 0.5.
     */
    public void selectWaveform(WaveformEntry waveform)
    {
        waveformName=waveform.toString();
        qvalue.setText("0.5");
        this.waveform=waveform;

        // Initialize control
        try {
            // The buttons show the status the platform reports for this waveform. If the platform
            // does not have the waveform, or none is connected, only Load and the Q-value field
            // are enabled.
            buttonGroup.setStatus(main.getPlatform().getWaveform(waveformName).getStatus());
        } catch (WaveformNotFoundException ex) {
            // The platform lacks this waveform, so only Load and the Q-value field are offered.
            buttonGroup.setSelected();
        } catch (PlatformNotConnected ex) {
            Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
            buttonGroup.setSelected();
        }
    }

    // Set status in background task
    private void setStatus(final Status new_status)
    {
        // Without a selected waveform there is nothing to address, so the request is only logged.
        if (waveformName==null)
        {
            main.Log("Error loading waveform: Any waveform selected.");
            return;
        }

        main.Log("Setting status "+new_status.toString()+" for waveform "+waveformName);
        main.StatusShow("Setting status "+new_status.toString()+" for waveform "+waveformName);
        // Locking every button and the Q-value field while the worker runs keeps a second command
        // from being sent before this one finishes; done unlocks them through setStatus or leaves
        // them locked through reset.
        buttonGroup.setEnabled(false);
        SwingWorker w=new SwingWorker<Boolean,Void>(){
            // Written in doInBackground and read in done; it stays empty when the failure comes
            // from get rather than from one of the caught platform errors.
            String errorMsg="";
            @Override
            protected Boolean doInBackground() throws Exception{
                try {
                    // STOP goes through the platform's stopWaveform, while every other status is
                    // set on the waveform object the platform returns.
                    if (new_status==Status.STOP)
                        main.getPlatform().stopWaveform(waveformName);
                    else
                        main.getPlatform().getWaveform(waveformName).setStatus(new_status);
                    return true;
                } catch (WaveformNotFoundException ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                    errorMsg=ex.getMessage();
                } catch (PlatformNotConnected ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                    errorMsg=ex.getMessage();
                } catch (commandManager.ErrorInCommandException ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                    errorMsg=ex.getMessage();
                }
                // Reached only after one of the three caught exceptions; any other exception
                // escapes and shows up in done as an ExecutionException.
                return false;
            }
            @Override
            public void done(){
                try {
                    // get returns the background result; both false and an exception fall through
                    // to the error path below.
                    if (this.get())
                    {
                        buttonGroup.setStatus(new_status);
                        // INIT is the only status change that triggers a refresh of the entry.
                        if (new_status==Status.INIT)
                            waveform.Refresh();
                        main.StatusReset();
                        return;
                    } 
                } catch (InterruptedException ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ExecutionException ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
                main.Log("Error setting status "+new_status.toString()+" for waveform "+waveformName+": "+errorMsg);
                // On failure all buttons are disabled and the recorded status is cleared, so the
                // waveform must be selected again before Load is clickable.
                buttonGroup.reset();
                main.StatusReset();
            }
        };
        w.execute();
    }

    // Load waveform in background task
    public void Load()
    {
        // The Q-value is normalised before loading: empty, unparsable or outside 0.0 to 1.0
        // becomes 0.5. For example 1.7 and abc both become 0.5, while 0.3 is kept and sent as
        // typed.
        if (qvalue.getText().equals(""))
            qvalue.setText("0.5");
        try {
            if (Double.valueOf(qvalue.getText())>1.0 || Double.valueOf(qvalue.getText())<0.0)
                qvalue.setText("0.5");
        } catch (NumberFormatException ex) {
            qvalue.setText("0.5");
        }

        // This check comes after normalising, so the field is corrected even when no waveform is
        // selected.
        if (waveformName==null)
        {
            main.Log("Error loading waveform: Any waveform selected.");
            return;
        }

        main.Log("Loading waveform "+waveformName+" with Q-value "+qvalue.getText()+"...");
        main.StatusShow("Loading waveform "+waveformName+" with Q-value "+qvalue.getText()+"...");
        buttonGroup.setEnabled(false);
        SwingWorker w=new SwingWorker<Boolean,Void>(){
            String errorMsg="";
            @Override
            protected Boolean doInBackground() throws Exception{
                try {
                    // The Q-value is passed as the field's text, not as the parsed number.
                    main.getPlatform().loadWaveform(waveformName, qvalue.getText());
                    return true;
                } catch (PlatformNotConnected ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                    errorMsg=ex.getMessage();
                } catch (commandManager.ErrorInCommandException ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                    errorMsg=ex.getMessage();
                }
                return false;
            }
            @Override
            public void done(){
                try {
                    if (this.get())
                    {
                        // A successful load leaves Init and Stop enabled.
                        buttonGroup.setStatus(Status.LOADED);
                        main.Log("Waveform "+waveformName+" loaded");
                        main.StatusReset();
                        return;
                    } 
                } catch (InterruptedException ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ExecutionException ex) {
                    Logger.getLogger(StatusPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
                main.Log("Error loading waveform "+waveformName+": "+errorMsg);
                // As in setStatus, a failed load locks the whole panel until a waveform is
                // selected again.
                buttonGroup.reset();
                main.StatusReset();
            }
        };
        w.execute();
    }

    // Define buttons group and their actions
    private class buttons{
        JButton LoadButton;
        JButton InitButton;
        JButton RunButton;
        JButton PauseButton;
        JButton StopButton;
        Status status;
        private JTextField qvalue;

        buttons(JButton LoadButton, JButton InitButton, JButton RunButton, JButton PauseButton, JButton StopButton, JTextField qvalue){
            this.LoadButton=LoadButton;
            this.InitButton=InitButton;
            this.RunButton=RunButton;
            this.PauseButton=PauseButton;
            this.StopButton=StopButton;
            this.qvalue=qvalue;
        }

        public void addActionListener(ActionListener act)
        {
            LoadButton.addActionListener(act);
            // Each button's command is the Status string that the outer listener compares against.
            LoadButton.setActionCommand(Status.LOADED.toString());

            
            InitButton.addActionListener(act);
            InitButton.setActionCommand(Status.INIT.toString());

            RunButton.addActionListener(act);
            RunButton.setActionCommand(Status.RUN.toString());

            PauseButton.addActionListener(act);
            PauseButton.setActionCommand(Status.PAUSE.toString());

            StopButton.addActionListener(act);
            StopButton.setActionCommand(Status.STOP.toString());
        }

        /**
         * Used at start and after a failed command, when nothing should be clickable.
         */
        void reset()
        {
            setEnabled(false,false,false,false,false);
            qvalue.setEnabled(false);
            status=null;
        }

        /**
         * State for a selected waveform that the platform does not have yet: only Load and the
         * Q-value field are enabled.
         */
        void setSelected()
        {
            setEnabled(true,false,false,false,false);
            qvalue.setEnabled(true);
            status=null;
        }

        /**
         * Enabled buttons per status: RUN gives Pause and Stop; PAUSE, STEP and INIT give Run,
         * Pause and Stop; LOADED gives Init and Stop; STOP gives Load only. Any other status
         * leaves the buttons as they were. Every listed case disables the Q-value field.
         */
        void setStatus(Status new_status)
        {
            final boolean paused;
            switch (new_status)
            {
                case RUN:
                    setEnabled(false,false,false,true,true);
                    qvalue.setEnabled(false);
                    paused=false;
                    break;
                case PAUSE:
                case STEP:
                    qvalue.setEnabled(false);
                    setEnabled(false,false,true,true,true);
                    paused=true;
                    break;
                case INIT:
                    setEnabled(false,false,true,true,true);
                    qvalue.setEnabled(false);
                    paused=true;
                    break;
                case LOADED:
                    setEnabled(false,true,false,false,true);
                    qvalue.setEnabled(false);
                    paused=false;
                    break;
                case STOP:
                    qvalue.setEnabled(false);
                    setEnabled(true,false,false,false,false);
                    paused=false;
                    break;
                default:
                    paused=false;
            }
            // The pause button's icon is swapped later on the Swing event thread: the step icon
            // when paused, the pause icon otherwise, matching the listener's choice between STEP
            // and PAUSE.
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    if (paused)
                    {
                        PauseButton.setIcon(FenveniaApp.getApplication().getView().getResources().getIcon("jStepButton.icon"));
                    }
                    else
                    {
                        PauseButton.setIcon(FenveniaApp.getApplication().getView().getResources().getIcon("jPauseButton.icon"));
                    }
                }
            });

            // After init or a step the waveform is paused, so the pause button acts as step
            if (new_status==Status.STEP || new_status==Status.INIT)
                status=Status.PAUSE;
            else
                status=new_status;
        }

        /**
         * Turns all five buttons and the Q-value field on or off together; the outer class uses it
         * to lock the panel while a worker runs.
         */
        private void setEnabled(boolean b)
        {
            setEnabled(b,b,b,b,b);
            qvalue.setEnabled(b);
        }

        /**
         * Sets each button on its own; the Q-value field is left to the caller.
         */
        private void setEnabled(boolean load, boolean init, boolean run, boolean pause, boolean stop)
        {
            LoadButton.setEnabled(load);
            InitButton.setEnabled(init);
            RunButton.setEnabled(run);
            PauseButton.setEnabled(pause);
            StopButton.setEnabled(stop);
        }
    }

}
