/*
 * Controls one statistic of one object in a waveform: its trigger settings, on-demand reads and
 * streamed reports. Streaming needs configReport to fix the report file path first. startReport
 * then asks the manager to start reporting and tails that file with an iFileReader. New lines
 * arrive in LastLines, are parsed by getReportValues into x/y arrays and go to the
 * ValueUpdateListener. stopReport undoes this. stat.size is shared state: parsed report lines and
 * getValue both overwrite it with the value count they see.
 */
package braneLix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import braneLix.commandManager.StatInfo;
import braneLix.commandManager.commandManager;
import braneLix.commandManager.commandManager.ErrorInCommandException;

import fenvenia.Node.Stats.XYValue;
import fenvenia.Utils.Arrows.ValueStamp;
import fenvenia.Utils.iFileReader;

public class StatControl implements iFileReader.LastLinesListener
{
    public int getTriggerPeriod()
    {
        return period;
    }

    public StatInfo.Type getType()
    {
        return stat.type;
    }

    public String getWaveformName()
    {
        return stat.waveform;
    }

    public int getWindow()
    {
        return window;
    }

    public int getSize()
    {
        return stat.size;
    }

    public int getSlotDurationMs()
    {
        return objectTslot;
    }

    public double getTriggerValue()
    {
        return triggerValue;
    }

    public boolean isTriggerPeriodic()
    {
        return (triggerType.equals(Trigger.PERIODIC));
    }

    public void setValue(String value)
            throws ErrorInCommandException
    {
        //TODO:CHECK
        //should check if it's running and all that, shouldn't it?

        control.setStatValue(stat.waveform,stat.object,stat.name,value);
    }

    private enum Trigger { PERIODIC,VALUE };

    private commandManager control;
    private WaveformControl waveform;

    private StatInfo stat;

    /**
     * Statistics start with a periodic trigger until setValueTrigger is called.
     */
    private Trigger triggerType=Trigger.PERIODIC;

    //as a periodic stat
    private int period;
    private int window;

    //as a value stat
    private double triggerValue;

    //internal variables
    private int objectTslot; // in ms
    /**
     * objectTslot comes from objectTsUs by integer division, so a period of 500 gives 0 ms and
     * 2500 gives 2 ms.
     */
    private int objectTsUs; // in us

    /**
     * This flag is checked by the start and stop calls, by both trigger setters and by
     * getReportValues, which returns null while it is false.
     */
    private boolean isreporting;

    /**
     * Defaults depend on value count. A multi-value stat gets a 2000 ms period and a window of 1
     * slot; a single-value stat gets 1000 ms and 1000 slots.
     */
    public StatControl(commandManager control, WaveformControl waveform, StatInfo stat)
            throws ErrorInCommandException
    {
        this.control = control;
        this.waveform = waveform;
        this.stat = stat;

        objectTsUs  = waveform.getExecInfo(stat.object).period;
        //this has to be greater than zero?
        objectTslot= objectTsUs/1000;

        //set the default monitoring values
        if (stat.size > 1)
        {
            period=2000;//in ms
            window = 1;//in slots
        }
        else
        {
            period=1000; //in ms
            window = 1000; //in slots
        }
    }

    /**
     * Builds a stat with no manager or waveform and fixed fields. getValue then always takes its
     * zero-value branch because waveform is null.
     */
    public StatControl (String name)
    {
        this.control = null;
        this.waveform = null;
        stat = new StatInfo();

        this.stat.name=name;
        this.stat.size=5;
        this.stat.object="obj";
        this.stat.waveform="wave";
        this.stat.type=StatInfo.Type.NUMERIC;
        this.objectTslot=100;
    }

    /**
     * While reporting, the new window and period are sent at once by re-issuing the start request.
     */
    public void setPeriodicTrigger(int period, int window)
            throws ErrorInCommandException
    {
        triggerType = Trigger.PERIODIC;
        this.period = period;
        this.window = window;
        if (isreporting)
        {
            control.startstopStatReport(this.stat.waveform,this.stat.object,this.stat.name,true, window, period);
        }
    }

    /**
     * The start request sent while reporting carries window and the stored period. triggerValue is
     * only kept locally and is read back through getTriggerValue.
     */
    public void setValueTrigger(double value, int window)
            throws ErrorInCommandException
    {
        triggerType = Trigger.VALUE;
        triggerValue = value;
        this.window = window;
        if (isreporting)
        {
            control.startstopStatReport(this.stat.waveform,this.stat.object,this.stat.name,true, window, period);
        }
    }

    public boolean belongs(String objname)
    {
        return objname.equals(stat.object);
    }

    public String getObjectName()
    {
        return stat.object;
    }
    
    @Override
    public String toString()
    {
        return stat.name;
    }

    //*** RECEIVING REPORTS, ETC
    public interface ValueUpdateListener
    {
        void ValueUpdate(StatControl stat, XYValue v);
    }

    private iFileReader reader;
    private ValueUpdateListener listener;

    public void setValueUpdateListener(ValueUpdateListener listener)
    {
        this.listener=listener;
    }

    /**
     * A multi-value stat sends one update per line, each line parsed on its own. A single-value
     * stat parses all lines into one update. Errors are only logged, and the listener is called
     * without a null check, so it must be set before reporting starts.
     */
    @Override
    public void LastLines(String[] lines)
    {
        try {
            if (getSize() > 1)
                for (int i=0; i<lines.length; i++)
                {
                    String[] s= new String[1];
                    s[0] = lines[i];
                    listener.ValueUpdate(this,getReportValues(s));
                }
            else
                listener.ValueUpdate(this,getReportValues(lines));
        } catch (ErrorInCommandException ex) {
            Logger.getLogger(StatControl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(StatControl.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvalidReportFormat ex) {
            Logger.getLogger(StatControl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each line is "timestamp:v1,v2,...", and each value j yields y = vj and x = timestamp +
     * j/size. For example, "100:1.5,2.5" gives points (100.0, 1.5) and (100.5, 2.5).
     */
    public synchronized XYValue getReportValues(String[] s)
            throws ErrorInCommandException, IOException, InvalidReportFormat
    {
        if (!isreporting)
            return null;

        /*
         TIMESTAMP:< value>,< value>,< value>,< value>,< value>,< value>
         95581070: 2.918518890920655
         */
        Double[] x = new Double[s.length*stat.size];
        Double[] y = new Double[s.length*stat.size];
        Double[] y2 = new Double[s.length*stat.size];

        for (int i=0; i < s.length; i++)
        {
            String[] time = s[i].split(":");
            if (time.length != 2)
                throw new InvalidReportFormat(reader.getFile().getName(),s[i]);

            String[] sval2 = time[1].split(",");
            stat.size = sval2.length; // TODO: the size is taken from each report line because stats may carry multiple values.
            // the arrays follow a size that differs from the one they were made for
            if (x.length != s.length*stat.size)
            {
                // Existing entries are kept when the arrays are resized. For example, two lines
                // with stat.size 1 start with length 2; if the first line has 3 values, both
                // arrays grow to 6.
                x = Arrays.copyOf(x, s.length*stat.size);
                y = Arrays.copyOf(y, s.length*stat.size);
            }

            int tstamp=Integer.valueOf(time[0]);
            for (int j=0; j < stat.size; j++)
            {
                y[i*stat.size+j]=Double.valueOf(sval2[j]);
                x[i*stat.size+j]=tstampTodouble(tstamp,j);
            }
        }
        return new XYValue(x,y);
    }



    public synchronized ValueStamp[] getValue()
            throws ErrorInCommandException, IOException, InvalidReportFormat
    {
        //TODO:CHECK this is passing default window value.
        return getValue(0);
    }

    /**
     * While the waveform runs, the manager supplies the values and stat.size becomes their count.
     * Otherwise a single ("0", 0.0) value is returned and stat.size is left alone.
     */
    public synchronized ValueStamp[] getValue(int window)
            throws ErrorInCommandException, IOException, InvalidReportFormat
    {
        if (waveform!=null && waveform.getStatus().isRunning())
        {
            ValueStamp[] x = control.getStatValue(stat.waveform,stat.object, stat.name,window);
            stat.size = x.length;
            return x;
        }
        else
        {
            ValueStamp[] x=new ValueStamp[1];
            x[0] = new ValueStamp("0",0.0);
            return x;
        }
    }
    
    /**
     * Example: tstamp 100, idx 1, stat.size 4 gives 100.25.
     */
    private double tstampTodouble(int tstamp, int idx)
    {
        //timestamps are very large, so the value index is added as a fraction of the timestamp.
        return tstamp + ((double) idx) / stat.size;
    }

    /**
     * Example: tstamp 10, idx 0, stat.size 1, objectTslot 2000 gives 10 × 1 × 2 = 20.
     */
    private long tstampToms(int tstamp, int idx)
    {
        if (objectTslot==0)
            objectTslot=waveform.getExecInfo(stat.object).period;

        return (long) (((long) tstamp * (1 + ((double) idx) / stat.size)) * (objectTslot/1000));
    }

    private String ReposPath;
    private File ReposFile;

    /**
     * Calling this while already reporting does nothing. configReport must have run first, since
     * the reader is opened on ReposFile.
     */
    public void startReport()
            throws ErrorInCommandException
    {
        if (isreporting)
            return;

        try
        {
            control.startstopStatReport(stat.waveform,stat.object,stat.name,true, window, period);
            // The flag is set only after the manager accepts the start request, so a failed
            // request leaves the stat idle.
            isreporting=true;
            reader = new iFileReader(ReposFile);

            reader.setLastLinesListener(this);

            // Seeking to the end means only lines written after the start reach LastLines.
            reader.seekToEnd();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(StatControl.class.getName()).log(Level.SEVERE, null, ex);
            // a report whose file cannot be read delivers nothing: it is stopped and the caller told
            isreporting=false;
            control.startstopStatReport(stat.waveform,stat.object,stat.name,false, 0, 0);
            throw new ErrorInCommandException("Report file "+ReposFile+" not found");
        } catch (IOException ex) {
            // An IOException is only logged, so reporting stays on and the manager keeps its
            // request active.
            Logger.getLogger(StatControl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only the path is built and no file is opened. waveform.toString() is used, so this needs a
     * stat built with a waveform.
     */
    public void configReport(String ReposPath)
            throws FileNotFoundException
    {
        //The stat file is reports/wavename/objname.statname.stat
        //the reason for this is to make each waveform have it's own directory and stats.
        ReposFile = new File(ReposPath+
                                  File.separator+
                                  "reports"+
                                  File.separator+
                                  waveform.toString()+
                                  File.separator+
                                  stat.object+"."+
                                  stat.name+"."+
                                  "stat");

        this.ReposPath=ReposPath;
    }

    public void stopReport()
            throws ErrorInCommandException
    {
        if (isreporting)
        {
            // The flag is cleared before the reader stops, so any parse running in the meantime
            // returns null instead of using a reader that is being torn down.
            isreporting=false;
            reader.stopReader();
            reader = null;
            control.startstopStatReport(stat.waveform,stat.object,stat.name,false, 0, 0);
        }
    }

    public boolean isReporting()
    {
        return isreporting;
    }

    /**
     * The message names the report file and quotes the line that lacked exactly one colon.
     */
    public class InvalidReportFormat extends Exception
    {
        private String file;
        private String line;
        public InvalidReportFormat(String file, String line)
        {
            this.file=file;
            this.line=line;
        }

        @Override
        public String getMessage()
        {
            return "Error reading stats file "+file +": invalid format at line: "+ line;
        }
    }
}
