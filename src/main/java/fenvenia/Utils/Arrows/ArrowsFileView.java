/*
 * Gives a Swing file chooser its own type names and icons for eight kinds of file, chosen by the
 * extension that Extension.getExtension reports. The chooser calls getTypeDescription and getIcon
 * for each file it lists. Both methods use the same extension-to-result chain, and ArrowsFilter
 * accepts the same extensions. The name, description and traversal hooks return null, so the
 * chooser handles those in its usual way. Any file type not listed also gets null and the default
 * look.
 */
package fenvenia.Utils.Arrows;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

public class ArrowsFileView extends FileView {

    /**
     * Icon paths are built from the JVM's working directory when the view is created, so the
     * Images folder must sit under the directory the program was started from.
     */
    private String userDir = System.getProperty("user.dir");
    private String file_sep = System.getProperty("file.separator");
    /**
     * Each icon is loaded once per view instance and reused on every getIcon call instead of being
     * reread for each listed file.
     */
    private ImageIcon jpgIcon = new ImageIcon(userDir + file_sep + "Images" + file_sep + "jpgIcon.gif");
    private ImageIcon gifIcon = new ImageIcon(userDir + file_sep + "Images" + file_sep + "gifIcon.gif");
    private ImageIcon tiffIcon = new ImageIcon(userDir + file_sep + "Images" + file_sep + "tiffIcon.gif");
    private ImageIcon iniIcon = new ImageIcon(userDir + file_sep + "Images" + file_sep + "iniIcon.gif");
    private ImageIcon logIcon = new ImageIcon(userDir + file_sep + "Images" + file_sep + "logIcon.gif");
    private ImageIcon dvwIcon = new ImageIcon(userDir + file_sep + "Images" + file_sep + "dvwIcon.jpg");
    private ImageIcon graphIcon = new ImageIcon(userDir + file_sep + "Images" + file_sep + "graph.gif");
    private ImageIcon pagIcon = new ImageIcon(userDir + file_sep + "Images" + file_sep + "pagIcon.jpg");

    public ArrowsFileView() {
        super();
    }
    //determina el nombre del fichero

    public String getName(File f) {
        return null; // devuelve null para indicar que el componente JFileChooser debe obtener el nombre de la forma habitual
    }
    //determina la descripcion del fichero

    public String getDescription(File f) {
        // Null asks the chooser to supply its usual description.
        return null;
    }
    //determina si el fichero se puede recorrer

    public Boolean isTraversable(File f) {
        // Null leaves traversal to the chooser, so directories can still be opened as normal.
        return null;
    }
    //determina el tipo de fichero

    public String getTypeDescription(File f) {
        // Matching is an exact, case-sensitive equals on the returned extension. For example,
        // "map.graph" yields "Graphic File", while "notes.txt" yields null.
        String extension = Extension.getExtension(f);
        String type = null;

        // A file with no extension gets a null extension, which skips the chain and returns null.
        if (extension != null) {
            if (extension.equals("jpeg") || extension.equals("jpg")) {
                type = "JPEG Image";
            } else if (extension.equals("gif")) {
                type = "GIF Image";
            } else if (extension.equals("tiff") || extension.equals("tif")) {
                type = "TIFF Image";
            } else if (extension.equals("ini")) {
                type = "INI File";
            } else if (extension.equals("log")) {
                type = "LOG File";
            } else if (extension.equals("graph")) {
                type = "Graphic File";
            } else if (extension.equals("pag")) {
                type = "Panels Agrupation File";
            } else if (extension.equals("dvw")) {
                type = "Dinamic Viewer File";
            }
        }
        return type;
    }
    //determina el icono del fichero

    @Override
    public Icon getIcon(File f) {
        // This chain must be kept in step with getTypeDescription and with ArrowsFilter, or an
        // accepted file would show without its icon or type name.
        String extension = Extension.getExtension(f);
        Icon icon = null;

        if (extension != null) {
            if (extension.equals("jpeg") || extension.equals("jpg")) {
                icon = jpgIcon;
            } else if (extension.equals("gif")) {
                icon = gifIcon;
            } else if (extension.equals("tiff") || extension.equals("tif")) {
                icon = tiffIcon;
            } else if (extension.equals("ini")) {
                icon = iniIcon;
            } else if (extension.equals("log")) {
                icon = logIcon;
            } else if (extension.equals("graph")) {
                icon = graphIcon;
            } else if (extension.equals("pag")) {
                icon = pagIcon;
            } else if (extension.equals("dvw")) {
                icon = dvwIcon;
            }
        }
        // Null tells the chooser to draw its default icon for this file.
        return icon;
    }
}
