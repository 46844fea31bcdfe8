/*
 * Writes a three-object waveform file to a temporary file and parses it. The check is that each
 * outputs block belongs only to the object it follows, and that the receiving object gets a
 * matching read-only input. connectsWith must report the links b to c and c to a in their own
 * direction only.
 */
package fenvenia.Node.Waveform;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import braneLix.commandManager.ObjectInfo;
import fenvenia.Utils.ReadWriteTextFile;

public class WaveformParserTest {

    @Test
    public void outputsBelongToTheirOwnObjectOnly() throws Exception {
        File f = File.createTempFile("wave", ".app");
        ReadWriteTextFile.setContents(f, "obj_name=a\nexe_name=ea\nproc=10\n"
                + "obj_name=b\nexe_name=eb\nproc=20\noutputs\nname=o\nremote_itf=i\nremote_obj=c\nbw=5\n"
                + "obj_name=c\nexe_name=ec\nproc=30\noutputs\nname=o2\nremote_itf=i2\nremote_obj=a\nbw=7\n");
        ObjectInfo[] o = new WaveformParser(f).parse();
        assertEquals(3, o.length);
        // a has no outputs of its own, only the input from c, the last object
        assertEquals(1, o[0].itfs.length);
        // The input of a is the receiving end of the output of c, so it is read-only and points
        // back at c.
        assertTrue(o[0].itfs[0].isReadOnly());
        assertSame(o[2], o[0].itfs[0].remoteExec);
        // The proc value of c, 30, becomes its C figure.
        assertEquals(30.0, o[2].C, 0);
        assertSame(o[1].itfs[0], o[1].connectsWith(o[2]));
        assertSame(o[2].itfs[0], o[2].connectsWith(o[0]));
        // No output goes from a to b, so connectsWith gives null.
        assertNull(o[0].connectsWith(o[1]));
    }
}
