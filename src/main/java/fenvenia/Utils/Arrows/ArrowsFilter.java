/*
 * Filters a Swing file chooser so that it lists only folders and files with one of ten extensions,
 * under the label "Arrows Files".
 */
package fenvenia.Utils.Arrows;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ArrowsFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Directories are accepted before any extension check. Otherwise every folder would be
        // hidden and the user could not navigate.
        if (f.isDirectory()) {
            return true;
        }

        String extension = Extension.getExtension(f);
        if (extension != null) {
            // The match is exact and case-sensitive. For example, "scan.tif" is accepted and
            // "scan.txt" is rejected.
            if (extension.equals("tiff")
                    || extension.equals("tif")
                    || extension.equals("gif")
                    || extension.equals("jpeg")
                    || extension.equals("jpg")
                    || extension.equals("ini")
                    || extension.equals("log")
                    || extension.equals("graph")
                    || extension.equals("pag")
                    || extension.equals("dvw")) {
                return true;
            } else {
                return false;
            }
        }

        // Files with no extension are rejected.
        return false;
    }

    @Override
    public String getDescription() {
        return "Arrows Files";
    }
}
