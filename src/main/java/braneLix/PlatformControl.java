/*
 * Keeps one platform's state: a command manager picked by connection type, the processor list and
 * the loaded waveforms. Connect opens the manager and then runs refresh. refresh reloads the
 * processors, links them through their data interfaces, syncs the local waveform list with the
 * manager's report, and adds each waveform's object figures to the processor totals. Waveforms sit
 * in an untyped Vector and are found by name through a probe object. getProcessors returns
 * whatever the last refresh built, so it holds nothing until a refresh has run.
 */
package braneLix;

import java.io.FileNotFoundException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import braneLix.commandManager.ObjectInfo;
import braneLix.commandManager.ProcInfo;
import braneLix.commandManager.Remote.RemoteManager;
import braneLix.commandManager.WaveformInfo;
import braneLix.commandManager.commandManager;
import braneLix.commandManager.commandManager.ErrorConnectingException;
import braneLix.commandManager.commandManager.ErrorInCommandException;

public class PlatformControl {

    private Type type;
    private String name;
    private ProcInfo[] processors;

    commandManager manager;

    Vector waveforms=new Vector();

    public PlatformControl(String name, String addr, Type type)
            throws FileNotFoundException,
            ErrorConnectingException
    {
        this.type = type;
        this.name = name;

        // Only REMOTE builds a manager and every other type throws, so a constructed object always
        // has a manager.
        switch (type)
        {
            case REMOTE:
                manager = new RemoteManager(name,addr);
                break;

            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Override
    public String toString()
    {
        return name;
    }

    public void Connect()
            throws ErrorConnectingException
    {
        this.manager.Connect();
        // A failed refresh is logged and not thrown, so Connect can return normally with
        // processors still null or left over from an earlier refresh.
        try {
            refresh();
        } catch (ErrorInCommandException ex) {
            Logger.getLogger(PlatformControl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each processor's xitfs entries name a remote_pe, and the processor with that id registers
     * the entry as an input from the source. For example, if P1 has an interface whose remote_pe
     * is P2's id, then P2.addInputItf(P1, itf) is called.
     */
    public void refresh()
            throws ErrorInCommandException
    {
        //Refresh the processor list that includes all current waveforms (this could be improved)
        processors=manager.listProcessors();


        //need to find all data links to construct connections.
        for (int wi=0; wi<processors.length; wi++)
            for (int wj=0; wj<processors[wi].xitfs.length; wj++)
                for (int ri=0; ri<processors.length; ri++)
                    if (processors[ri].id == processors[wi].xitfs[wj].remote_pe)
                        processors[ri].addInputItf(processors[wi], processors[wi].xitfs[wj]);

        //Refresh the waveform list that knows what processor it connects (this could be improved)
        WaveformInfo[] winfo=manager.getWaveformsInfo();
            // A waveform the manager reports but the list lacks is added with the reported status;
            // a known one has its status forced only when it differs. Either way it is refreshed
            // and its objects are added to the processor totals.
            for (int i=0; i<winfo.length; i++)
            {
                ObjectInfo[] execs=null;
                try {
                    if (!this.isWaveformLoaded((winfo[i].toString())))
                        addWaveform(winfo[i].toString(),winfo[i].getStatus());
                    else if (!(this.getWaveform(winfo[i].toString()).getStatus().equals(winfo[i].getStatus())))
                        this.getWaveform(winfo[i].toString()).forceStatus(winfo[i].getStatus());

                    // getWaveform cannot fail here because the name was either present or just
                    // added, which is why the catch below is empty.
                    this.getWaveform(winfo[i].toString()).refresh();
                    execs = this.getWaveform(winfo[i].toString()).getExecInfo();

                    updateProcessorsInfo(execs);
                }  catch (WaveformNotFoundException e ) { //the waveform was just added, so it is always found
                }
            }
    }

    /**
     * Each exec is matched to the processor with the same pe_id and core_id and adds its counts
     * and CPU/MOPS figures to it. Interfaces are then paired: interface wj of exec wi links to
     * interface rj of exec ri when rj names wi as its remote object and wj as its remote
     * interface. Both sides get linked, and the work grows with execs squared times interfaces
     * squared.
     */
    void updateProcessorsInfo(ObjectInfo[] execs)
    {
        // TODO: needs optimization
        
        //processors are rebuilt by refresh, so their totals start at zero and add up every waveform
        for (int wi=0; wi<execs.length; wi++)
        {

            //now match each processor with the corresponding execs
            for (int k=0; k<processors.length; k++)
                if (execs[wi].pe_id.equals(processors[k].id) &&
                    execs[wi].core_id.equals(processors[k].core_id))
                {
                    //this function just adds things.
                    processors[k].nofObjects++;
                    processors[k].mean_cpu+=execs[wi].cpu_usec;
                    processors[k].max_cpu+=execs[wi].max_usec;
                    processors[k].mean_mops+=execs[wi].mean_mops;
                    processors[k].max_mops+=execs[wi].max_mops;
                    // Assigned, not summed, so mean_tslot ends up as the period of the last exec
                    // matched to this processor.
                    processors[k].mean_tslot=execs[wi].period;
                    execs[wi].processor=processors[k];
                    // Index into the processors array built by the current refresh; a later
                    // refresh replaces that array.
                    execs[wi].pecore_idx=k;
                }

            //update each exec info with it's set of interfaces
            for (int wj=0; wj<execs[wi].itfs.length; wj++)
                for (int ri=0; ri<execs.length; ri++)
                    for (int rj=0; rj<execs[ri].itfs.length; rj++)
                        if (    execs[wi].name.equals(execs[ri].itfs[rj].remoteObjectName) &&
                                execs[wi].itfs[wj].name.equals(execs[ri].itfs[rj].remoteName))
                        {
                            execs[wi].itfs[wj].remoteExec=execs[ri];
                            execs[wi].itfs[wj].remoteItf=execs[ri].itfs[rj];
                            execs[ri].itfs[rj].remoteExec=execs[wi];
                            execs[ri].itfs[rj].remoteItf=execs[wi].itfs[wj];
                            // fifo_usage flows one way, from wi's interface to the matching
                            // interface of ri.
                            execs[ri].itfs[rj].fifo_usage=execs[wi].itfs[wj].fifo_usage;
                        }
        }
    }

    public boolean isConnected()
    {
        return this.manager.isConnected();
    }

    /**
     * Only the waveform list is cleared; processors keeps the last refresh's result.
     */
    public void Disconnect()
    {
        this.manager.Disconnect();
        //internal cleanups
        waveforms.clear();
    }

    public enum Type {REMOTE,LOCAL};

    public ProcInfo[] getProcessors() throws ErrorInCommandException
    {
        return processors;
    }

    /**
     * Vector.indexOf calls probe.equals(element), so the wavesearch probe decides the match by
     * name. The first match wins.
     */
    public WaveformControl getWaveform(String name)
            throws WaveformNotFoundException
    {
        int i=waveforms.indexOf(new wavesearch(name));
        if (i==-1)
            throw new WaveformNotFoundException("Waveform "+name+" not loaded.");
        else
            return (WaveformControl) waveforms.get(i);
    }

    public boolean isWaveformLoaded(String name)
    {
        return waveforms.contains(new wavesearch(name));
    }

    public WaveformControl loadWaveform(String name)
            throws ErrorInCommandException
    {
        return loadWaveform(name,"0.5");
    }

    public WaveformControl loadWaveform(String name, String qvalue)
            throws ErrorInCommandException
    {
        // The manager is asked first, so if it throws, no local waveform is added.
        manager.loadWaveform(name, qvalue);

        //add this waveform to the list of waveforms.
        return addWaveform(name,WaveformControl.Status.LOADED);
    }

    public void stopWaveform(String name)
            throws ErrorInCommandException
    {
        try {
            // The waveform leaves the local list whether or not the manager accepted the stop. Any
            // error still reaches the caller.
            manager.setWaveformStatus(name, WaveformControl.Status.STOP);
            removeWaveform(name);
        }
        catch (ErrorInCommandException ex) {
            removeWaveform(name); //if error, still remove, but propagate exception.
            throw ex;
        }
    }

    /**
     * No duplicate check is made. refresh tests isWaveformLoaded first, but loadWaveform does not.
     */
    private WaveformControl addWaveform(String name, WaveformControl.Status status)
            throws ErrorInCommandException
    {
        WaveformControl w=new WaveformControl(this,manager,name,status);
        waveforms.add(w);

        return w;
    }

    /**
     * An unknown name is ignored, and only the first entry with that name is removed.
     */
    public void removeWaveform(String name)
    {
        int i=waveforms.indexOf(new wavesearch(name));
        if (i!=-1)
            waveforms.remove(i);
    }

    public class WaveformNotFoundException extends Exception {

        private String desc;

        public WaveformNotFoundException(String desc)
        {
            this.desc=desc;
        }

        @Override
        public String getMessage()
        {
            return desc;
        }
    }

    /**
     * equals is true only against a WaveformControl whose toString equals the name. It overrides
     * no hashCode, so it fits linear lookups such as indexOf and contains.
     */
    class wavesearch
    {
        private String name;
        wavesearch(String name)
        {
            this.name=name;
        }

        @Override
        public boolean equals(Object x)
        {
            if (x instanceof WaveformControl)
                return ((WaveformControl) x).toString().equals(name);
            else
                return false;
        }
    }

    /**
     * Collects the exec info of every loaded waveform into one array, in waveform list order.
     */
    public ObjectInfo[] getAllExecInfo()
    {
        Vector<ObjectInfo> objects = new Vector<ObjectInfo>();

        for (int i=0; i<waveforms.size(); i++)
        {
            ObjectInfo[] x=((WaveformControl)waveforms.get(i)).getExecInfo();
            for (int j=0; j<x.length; j++)
                objects.add(x[j]);
        }

        return objects.toArray(new ObjectInfo[objects.size()]);
    }
}
