package fenvenia.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Whole-file text reading and writing.
 */
public class ReadWriteTextFile {

    /** The file's text, every line ended by "\n"; "" when it cannot be read. */
    public static String getContents(File file) {
        StringBuilder contents = new StringBuilder();
        try (BufferedReader input = new BufferedReader(new FileReader(file))) {
            String line;
            // readLine also drops "\r\n" and "\r" endings, so every line, even a last one without
            // an ending, ends in "\n".
            while ((line = input.readLine()) != null) {
                contents.append(line).append("\n");
            }
        } catch (IOException ex) {
            // Only logged; the caller gets what was read before the failure, or "".
            Logger.getLogger(ReadWriteTextFile.class.getName()).log(Level.SEVERE, null, ex);
        }
        return contents.toString();
    }

    /** Replaces the file's text; false when it cannot be written. */
    public static boolean setContents(File file, String contents) {
        // FileWriter truncates the file first and uses the platform's default charset.
        try (Writer output = new FileWriter(file)) {
            output.write(contents);
            return true;
        } catch (IOException ex) {
            Logger.getLogger(ReadWriteTextFile.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
