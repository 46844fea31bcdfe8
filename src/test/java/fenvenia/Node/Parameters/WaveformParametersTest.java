/*
 * Walks a waveform's .app file node through its tree menu (Edit, save, Rename and Remove) and
 * checks the file on disk and the log after each step. The file is deleted first so that Edit has
 * to create it empty, and the test copies it back from the repository folder at the end.
 */
package fenvenia.Node.Parameters;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JMenuItem;

import org.junit.Before;
import org.junit.Test;

import fenvenia.FenveniaApp;
import fenvenia.Gui;
import fenvenia.Node.NodeObject;
import fenvenia.Utils.ReadWriteTextFile;

public class WaveformParametersTest {

    @Before
    public void start() throws Exception {
        Gui.reset();
    }

    @Test
    public void editCreatesTheFileSaveWritesItRenameAndRemoveDeleteIt() throws Exception {
        NodeObject entry = Gui.node(Gui.node(Gui.root(), "Platform"), "loopback");
        WaveformParameters file = (WaveformParameters) Gui.node(entry, "loopback.app");
        File f = new File(Gui.standIn.repository, "waveforms/loopback.app");
        assertTrue(f.delete());

        Gui.menu(file, "Edit");
        assertTrue(f.exists());
        assertEquals("", ReadWriteTextFile.getContents(f));
        javax.swing.JTextArea text = Gui.find((java.awt.Container) Gui.main.getTabPane().getSelectedComponent(), javax.swing.JTextArea.class, null);
        Gui.edt(() -> text.setText("obj_name=only\nexe_name=x\nproc=10\n"));
        // Typing into the editor marks the node unsaved until the save item is clicked.
        assertFalse(Gui.edt(() -> file.isSaved()));
        // The first item of the main menu bar's first menu is used as the save action.
        JMenuItem save = FenveniaApp.getApplication().getView().getMenuBar().getMenu(0).getItem(0);
        Gui.edt(() -> save.doClick());
        assertEquals("obj_name=only\nexe_name=x\nproc=10\n", ReadWriteTextFile.getContents(f));
        assertTrue(Gui.log().endsWith("Saved waveform file loopback.app\n"));

        Gui.answerDialog("loop.app", "OK");
        Gui.menu(file, "Rename");
        assertEquals("loop.app", file.toString());
        File renamed = new File(Gui.standIn.repository, "waveforms/loop.app");
        assertTrue(renamed.exists() && !f.exists());
        // a name that another file has is refused, and the log says why
        Gui.answerDialog("receiver.app", "OK");
        Gui.menu(file, "Rename");
        assertEquals("loop.app", file.toString());
        assertTrue(Gui.log().contains("Could not rename file"));

        Gui.answerDialog(null, "Yes");
        // Remove waits for a Yes, then deletes the renamed file and detaches the node.
        Gui.menu(file, "Remove");
        assertFalse(renamed.exists());
        assertNull(file.getParent());
        // Copies the file back so that tests run later find it in place.
        java.nio.file.Files.copy(new File("repository/waveforms/loopback.app").toPath(), f.toPath());
    }
}
