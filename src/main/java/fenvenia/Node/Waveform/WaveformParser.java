/*
 * Reads a text file of key=value lines into ObjectInfo entries, then links the entries through
 * their interfaces. One cursor walks the text forward. Each obj_name starts an object, followed by
 * its exe_name, proc and at most one output block with name, remote_itf, remote_obj and bw. After
 * the scan, each output interface whose remote_obj names a parsed object gets a matching input
 * interface on that object, and both ends point at each other.
 */
package fenvenia.Node.Waveform;

import java.io.File;
import java.util.Vector;

import braneLix.commandManager.ItfInfo;
import braneLix.commandManager.ObjectInfo;

import fenvenia.Utils.ReadWriteTextFile;

class WaveformParser {

  
    private File file;

    public WaveformParser(File f) {
        this.file = f;
    }
    
    
    /**
     * Every value runs from just after its key to the next newline. Each value, the last included,
     * must end with a newline, or substring throws.
     */
    public static String objNameField = "obj_name=";
    public static String execNameField = "exe_name=";
    public static String procField = "proc=";
    public static String outputItf = "outputs";
    public static String inputItf = "inputs";
    public static String itfNameField = "name=";
    public static String remoteitfNameField = "remote_itf=";
    public static String remoteobjNameField = "remote_obj=";
    public static String bwField = "bw=";

    ObjectInfo[] parse() {
        
        String contents = ReadWriteTextFile.getContents(file);

        Vector execVect = new Vector();
        
        int i = 0;
        // The cursor only moves forward and each key is searched for after the previous one, so an
        // object's keys must appear in this order.
        do {
            i = contents.indexOf(objNameField,i);
            if(i==-1) break;
            ObjectInfo info = new ObjectInfo();
            execVect.add(info);
            i+=objNameField.length();
            
            info.name = contents.substring(i, contents.indexOf("\n",i));

            
            i=contents.indexOf(execNameField,i);
            i+=execNameField.length();
            info.exeName = contents.substring(i, contents.indexOf("\n",i));
            
            i=contents.indexOf(procField,i);
            i+=procField.length();
            // proc is parsed as a Double into C; text that is not a number throws
            // NumberFormatException.
            info.C = new Double(contents.substring(i, contents.indexOf("\n",i)));
            
            // An output interface is read only when "outputs" appears before the next obj_name
            // (or the end, for the last object), and at most one is read per object.
            int next = contents.indexOf(objNameField,i);
            int outputs = contents.indexOf(outputItf, i);
            if(outputs != -1 && (next == -1 || outputs < next)){
                ItfInfo itf = info.additf();

                i=contents.indexOf(itfNameField,i);
                i+=itfNameField.length();
                itf.name = contents.substring(i, contents.indexOf("\n",i));

                i=contents.indexOf(remoteitfNameField,i);
                i+=remoteitfNameField.length();
                itf.remoteName = contents.substring(i, contents.indexOf("\n",i));

                i=contents.indexOf(remoteobjNameField,i);
                i+=remoteobjNameField.length();
                itf.remoteObjectName = contents.substring(i, contents.indexOf("\n",i));


                i=contents.indexOf(bwField,i);
                i+=bwField.length();
                // bw is parsed as an Integer, throwing NumberFormatException on other text.
                itf.BW = new Integer(contents.substring(i, contents.indexOf("\n",i)));
                // nothing is measured for a waveform that is not loaded
                itf.fifo_usage = 0;
                
                itf.mode = ItfInfo.Mode.OUT.num;
            }

        }
        while(i<contents.length());
        
        if(i>0&&i<contents.length())
            System.out.println("Caution. Some contents where not readed ("+i+"<"+contents.length()+")");
        
        ObjectInfo[] execs = (ObjectInfo[]) execVect.toArray(new ObjectInfo[execVect.size()]);
        
        
        // add the matching input interface on each remote object of an output interface
        for(int wi=0;wi<execs.length;wi++)
            for(int wj=0;wj<execs[wi].itfs.length;wj++)
                for(int ri=0;ri<execs.length;ri++)
                {
                    // Example: object A with remote_obj B and remote_itf in gives B an input named
                    // in, with A's bw and fifo usage. Every object whose name equals B gets one.
                    if(execs[ri].name.equals(execs[wi].itfs[wj].remoteObjectName)){
                        ItfInfo itf = execs[ri].additf();
                        itf.name = execs[wi].itfs[wj].remoteName;
                        itf.BW = execs[wi].itfs[wj].BW;
                        // Each end records the other's object and interface, so either end can be
                        // reached from the other.
                        execs[wi].itfs[wj].remoteExec=execs[ri];
                        execs[wi].itfs[wj].remoteItf=itf;
                        itf.remoteExec=execs[wi];
                        itf.remoteItf=execs[wi].itfs[wj];
                        itf.fifo_usage = execs[wi].itfs[wj].fifo_usage;
                        itf.mode = ItfInfo.Mode.IN.num;
                    }
                }
        
        return execs;
    }
}
