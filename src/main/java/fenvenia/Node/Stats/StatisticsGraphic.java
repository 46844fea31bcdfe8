/*
 * Shows statistics series in a panel, keeping several records per series, all keyed by the text
 * "module - variable". statisticsArray holds a StatisticsVector with the id, index and processed
 * values; data holds a DataVector with raw time/value pairs; and the combo box and graphic panel
 * each hold an entry. Values from nextValue or setValues are matched to a series by id and index,
 * stored raw, transformed by processData and drawn, and the value and statistics panels track the
 * series selected in the combo box. reloadAll redraws every series from its raw pairs, and
 * saveData writes those pairs to a .graph file.
 */
package fenvenia.Node.Stats;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import braneLix.StatControl;
import braneLix.commandManager.StatInfo;

import fenvenia.Utils.Arrows.ArrowsFileView;
import fenvenia.Utils.Arrows.ArrowsFilter;
import fenvenia.Utils.Arrows.Extension;
import fenvenia.Utils.Arrows.StringParser;
import fenvenia.Utils.Arrows.Trace;
import fenvenia.Utils.Arrows.ValueStamp;
import fenvenia.Utils.VectorId;

/**
 * Each series appears in four places that must change together: statisticsArray, data,
 * variableComboBox and graphic. addGraphic and deleteGraphic update all four at once.
 */
public class StatisticsGraphic extends JPanel implements GraphicInterface {

    ValuePanel valuePanel = null;
    JPanel variableSelectPanel = null;
    JLabel jLabel = null;
    StatisticsPanel statistics = null;
    /**
     * Maps the key "module - variable" to its StatisticsVector. Code that needs the names back
     * splits the key at its first '-' and trims both halves, so the spaces around the hyphen are
     * not part of either name.
     */
    Hashtable statisticsArray = new Hashtable(20);
    StatInfo.Type type;
    /**
     * Holds one DataVector per series, with raw pairs stored as alternating entries: time, then
     * value. processData never changes them, which lets reloadAll recompute a series with the
     * current graphic settings.
     */
    Vector data = new Vector();
    /**
     * Used by the TEXT path, getVariableIds, getParameters and setValues. An index of -1 means the
     * series is not indexed, and getVariableIds then sends a plain Integer instead of an
     * IndexedStruct.
     */
    int id, index;
    String module = null;
    String variable = null;
    /**
     * When set, the next numeric value switches the bottom X axis back to automatic range and
     * clears the flag.
     */
    private boolean lastWasNull = false;
    /** Panel to modify the selected StatControl */
    StatModifyPanel statModifyPanel;
    protected JPopupMenu popup = null;
    protected JComboBox variableComboBox = null;
    protected GraphicPanel graphic = null;
    protected JCheckBoxMenuItem pollingTime;
    public boolean pollingTimeVisible;
    public int pollingTimeValue;
    int graphID;
    /**
     * Shared by every instance and incremented by each constructor, so graphID differs between
     * panels created in the same run. graphID is part of the temporary file names used by
     * DataVector.
     */
    public static int num;
    public boolean loadFailed;
    /**
     * Holds the StatControls drawn here. The id it assigns to each control is stored in that
     * series' StatisticsVector, so getSelectedStatControl can map a combo entry back to its
     * control.
     */
    VectorId stats = new VectorId();
    /** para el scopegraph */
    protected ScopePanel sgt;
    protected ScopeData sgdata;
    public ReportOptionsPanel capturePanel;
    protected HistoPanel histoPanel;
    public View view;

    /**
     * Takes the type, module name and variable name from the control and registers it in stats,
     * with index -1, but adds no series to statisticsArray. Until addStat or addGraphic adds one,
     * nextValue drops the numeric values it receives.
     */
    public StatisticsGraphic(StatControl statControl) {

        type = statControl.getType();
        index = -1;
        module = statControl.getObjectName();
        variable = statControl.toString();
        createPopup();

        initComponents();
        createPopup();
        num++;
        graphID = num;

        stats.add(statControl);

    }

    public String toString() {
        return module + "_" + variable;
    }

    /**
     * Creates a duplicate window
     *
     * @param sg
     */
    public StatisticsGraphic(StatisticsGraphic sg) {
        // The copy shares the same stats object with sg, so controls added to or removed from
        // either panel appear in both. Its statisticsArray and data start empty.
        num++;
        graphID = num;
        stats = sg.stats;
        type = sg.type;
        module = sg.module;
        variable = sg.variable;

        createPopup();


        initComponents();


    }

    /**
     * The reader is not read. Only the graph number, popup and layout are set, so type, module and
     * variable keep their default values.
     */
    public StatisticsGraphic(BufferedReader br) {



        num++;
        graphID = num;


        createPopup();


        initComponents();


    }

    /**
     * Initializes the popup menu.
     */
    private void createPopup() {
        // The popup is added as a child of this panel; formMouseClicked shows it on a right click.
        popup = new JPopupMenu();
        add(popup);

    }

    /**
     * Resolves the selected combo text to its StatisticsVector, then asks stats for the control
     * with that vector's id. A selection with no series gives null.
     */
    public StatControl getSelectedStatControl() {
        String v = getSelectedVariable();
        if (statisticsArray.containsKey(v)) {
            StatisticsVector sv = (StatisticsVector) statisticsArray.get(v);
            return (StatControl) stats.getById(sv.getId());
        }
        else
            return null;
    }

    /**
     * Adds a Statistics control to the graph.
     *
     * @param statControl	Statistics control to be included in the graph
     */
    public void addStat(StatControl statControl) {
        // The control must go into stats first, because its series is created with the id that
        // stats has just assigned. The series gets index -1.
        stats.add(statControl);
        addGraphic(statControl.getObjectName(),
                statControl.toString(),
                stats.getId(statControl),
                -1);
    }

    public void deleteStat(StatControl statControl) {
        // stats is updated unconditionally, while deleteGraphic keeps the series when it is the
        // last one.
        stats.remove(statControl);
        deleteGraphic(statControl.getObjectName(), statControl.toString());
    }

    /**
     * Redraws every series, one per key of statisticsArray, from its raw pairs, using the current
     * unit division and processing settings.
     */
    public void reloadAll() {
        StringParser sp = new StringParser();

        double[] values = new double[2];

        Enumeration statEnum = statisticsArray.keys();
        while (statEnum.hasMoreElements()) {
            String v = statEnum.nextElement().toString();
            // a series with no raw data left is drawn empty, not with the previous series' points
            values = new double[0];

            sp.setString(v);
            // Splits the key at its first '-': "A - b" gives module "A" and variable "b".
            String module = sp.getNextToken('-').trim();
            String variable =
                    sp.getNextToken().trim();

            for (int i = 0; i < data.size(); i++) {
                DataVector dv = (DataVector) data.elementAt(i);
                if (dv.equals(module, variable)) {
                    values = dv.getDoubleData();
                    break;
                }
            }//For
            // Only even positions are times. Dividing them by unitDivision rescales the time axis;
            // for example, 2500 with a unitDivision of 1000 becomes 2.5. getDoubleData returns a
            // new array, so the raw pairs keep their original times.
            for (int i = 0; i < values.length; i = i + 2) {
                values[i] = values[i] / (graphic.unitDivision);
            }
            // An empty result clears the series through setData instead of drawing it.
            setData(values, module, variable);
        }//outside while
    }
    /**
     *
     * Add all the points in the graphic
     */
    public void setData(double[] points, String module, String variable) {
        // An empty point array clears this series instead of redrawing it, so callers can pass an
        // empty result to wipe a variable; its raw data vector stays, to keep what comes next.
        if (points.length == 0) {
            resetData(module, variable);
            return;
        }
        // Built the same way as the key in addGraphic. If no series has this key, nothing is drawn
        // or updated.
        String v = module + " - " + variable;
        StatisticsVector sv;
        double processed;
        // Check if the variable is already loaded
        if (statisticsArray.containsKey(v)) {
            sv = (StatisticsVector) statisticsArray.get(v);
            // Previous processed values are cleared so that the statistics and the type 1
            // difference start fresh, and the loop then visits only odd positions, which hold
            // values. With type 1 and raw values 5, 8, 12, the series becomes 5, 3, 4, because the
            // first value is compared with 0 while sv holds no values.
            sv.resetAll();
            for (int i = 1; i < points.length; i = i + 2) {
                processed = processData(points[i], sv);
                // setLinealLast runs after processData, so the next point's difference is taken
                // against this raw value, not the processed one.
                sv.setLinealLast(points[i]);
                sv.addValue(processed);
                // The caller's array is overwritten with processed values, so the graphic receives
                // time/processed pairs.
                points[i] = processed;
            }

            graphic.upDateGraphic(points, module, variable);
            // The text panels change only when this series is the selected one, compared without
            // regard to case.
            if (variableComboBox.getSelectedItem().toString().
                    equalsIgnoreCase(v)) {
                // The last array entry is the last processed value, since each pair ends with its
                // value.
                valuePanel.setCurrentValue(Double.toString(points[points.
                        length - 1]));
                statistics.setNewValues(sv.getAverage(), sv.getDesviation(),
                        sv.getMaximum(), sv.getMinimum());
            }

        }//If
    }

    /**
     * Delete the graphic with the input variable.
     * If it is the only remaining variable, it cannot be deleted
     * @param variable Variable of the title of the graphic to be deleted
     */
    synchronized public void deleteGraphic(String module, String variable) {

        // If there is only one variable left, the component is not deleted
        if (statisticsArray.size() == 1) {
            // The check counts all series rather than looking for the named one. With a single
            // series even an unknown name does nothing; with more, an unknown name simply finds
            // nothing to remove.
            return;
        }
        String v = module + " - " + variable;

        // The variable is deleted from the combobox
        variableComboBox.removeItem(v);
        // The variable is deleted from the hashtable
        statisticsArray.remove(v);
        // The variable is deleted from the graphic
        graphic.deleteData(module, variable);


        // Only the first matching DataVector is removed, and the loop stops at once because
        // removing shifts the later elements.
        for (int i = 0; i < data.size(); i++) {
            DataVector dv = (DataVector) data.elementAt(i);
            if (dv.equals(module, variable)) {
                data.remove(dv);
                break;
            }
        }

    }

    /**
     * popup is used without a null check because every constructor creates it; the other parts may
     * be unset.
     */
    public void disableGraphic() {
        popup.setEnabled(false);
        if (graphic != null) {
            graphic.disablePopup();
        }
        if (valuePanel != null) {
            valuePanel.setEnabled(false);
        }
        if (variableComboBox != null) {
            variableComboBox.setEnabled(false);
        }
        if (statistics != null) {
            statistics.setEnabled(false);
        }
        if (variableSelectPanel != null) {
            variableSelectPanel.setEnabled(false);
        }
        if (jLabel != null) {
            jLabel.setEnabled(false);
        }
    }

    /**
     * Add new graphic to be drawn with the new variable, together with a new
     * StatisticsVector for it.
     * @param variable Variable of the graphic to be added
     */
    synchronized public void addGraphic(String module, String
            variable, int id, int index) {
        String v = module + " - " + variable;

        // A repeated key replaces the StatisticsVector in statisticsArray, but the combo box, the
        // graphic and data each receive a second entry. Later lookups use the first DataVector
        // that matches.
        statisticsArray.put(v, new StatisticsVector(id, index));
        variableComboBox.addItem(v);
        graphic.addNewData(module, variable);
        data.add(new DataVector(module, variable));
        // Logs the new series count and the names to standard output.
        System.out.println("Added graph: " + statisticsArray.size() +
                "(" + module +
                "," + variable + ")");



    }

    /**
     * Remove all values of the graphic with the specified variable from the window
     */
    public void resetData(String module, String variable) {

        // Clears the drawn points and processed values but keeps the raw pairs in data, so
        // reloadAll can draw them again. resetAll with the same arguments empties the raw pairs as
        // well. An unknown key does nothing.
        String v = module + " - " + variable;
        if (statisticsArray.containsKey(v)) {
            graphic.resetAll(module, variable);
            StatisticsVector sv = (StatisticsVector) statisticsArray.get(v);
            sv.resetAll();


            if (variableComboBox.getSelectedItem().toString().
                    equalsIgnoreCase(v)) {
                valuePanel.setCurrentValue("");
                statistics.setNewValues(0, 0, 0, 0);
            }
        }//If
    }

    /**
     * Remove all values from the specified graphic in the component
     */
    public void resetAll(String module, String variable) {
        String v = module + " - " + variable;

        if (statisticsArray.containsKey(v)) {
            graphic.resetAll(module, variable);
            StatisticsVector sv = (StatisticsVector) statisticsArray.get(v);
            sv.resetAll();


            if (variableComboBox.getSelectedItem().toString().
                    equalsIgnoreCase(v)) {
                valuePanel.setCurrentValue("");
                statistics.setNewValues(0, 0, 0, 0);
            }



            // its raw data goes, but the series keeps its record for the values still to come
            for (int i = 0; i < data.size(); i++) {
                // Empties the first matching raw vector in place rather than removing it, so
                // nextValue still finds it for later values.
                DataVector dv = (DataVector) data.elementAt(i);
                if (dv.equals(module, variable)) {
                    dv.getData().removeAllElements();
                    return;
                }
            }//For
        }//If
    }

    /**
     * Remove all values from all graphics in the window. Each series keeps its raw data record,
     * emptied, so the values that come next are kept.
     */
    public void resetAll() {
        // What is cleared depends on the panel's type. TEXT clears the shown text and the raw
        // pairs, HISTOGRAM clears only the raw pairs, and every other type also clears the
        // graphic, every StatisticsVector and the statistics panel.
        switch (type) {
            case TEXT:
                valuePanel.setCurrentValue("");
                for (Object dv : data) ((DataVector) dv).getData().removeAllElements();
                break;
            case HISTOGRAM:
                for (Object dv : data) ((DataVector) dv).getData().removeAllElements();
                break;
            default:
                graphic.resetAll();


                Enumeration statEnum = statisticsArray.keys();
                while (statEnum.hasMoreElements()) {
                    String v = (String) statEnum.nextElement();
                    StatisticsVector sv =
                            (StatisticsVector) statisticsArray.get(v);
                    sv.resetAll();
                }
                for (Object dv : data) ((DataVector) dv).getData().removeAllElements();
                valuePanel.setCurrentValue("");
                statistics.setNewValues(0, 0, 0, 0);
        }
    }

    public void nextValue(double milisec, String valstr, int id, int index) {
        // Passes false as the draw flag.
        nextValue(milisec, valstr, id, index, false);
    }
    /**
     *
     * Add the next point in the graphic
     */
    public void nextValue(double milisec, String valstr, int id,
            int index, boolean draw) {


        // TEXT shows the string as it arrives and ignores id and index. The pair is stored only if
        // the first DataVector belongs to this panel's own module and variable.
        switch (type) {

            case TEXT:

                valuePanel.setCurrentValue(valstr);

                DataVector dv = (DataVector) data.elementAt(0);
                if (dv.equals(this.module, this.variable)) {
                    dv.addData(milisec, valstr);
                }

                break;

            default:
                String module = null;
                String variable = null;
                String v = null;
                StringParser sp = new StringParser();
                boolean found = false;
                // Finds the series whose StatisticsVector matches id and index by scanning every
                // key; a value with no matching series is dropped.
                Enumeration stsEnum = statisticsArray.keys();
                while (stsEnum.hasMoreElements()) {
                    v = stsEnum.nextElement().toString();
                    if (((StatisticsVector) statisticsArray.
                            get(v)).equals(id, index)) {
                        sp.setString(v);
                        module = sp.getNextToken('-').trim();
                        variable = sp.getNextToken().trim();
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    return;
                }
                if (lastWasNull) {
                    graphic.getXAxisBottom().setManualRange(false);
                    lastWasNull = false;
                }

                double value = 0;
                // A value that is not a number, such as "abc", removes its series when other
                // series remain. Either way, nothing is stored or drawn for it.
                try {
                    value = Double.valueOf(valstr).doubleValue();
                }
                catch (NumberFormatException e) {

                    if (statisticsArray.size() > 1) {
                        deleteGraphic(module, variable);
                    }
                    return;
                }
                // The raw value is stored before processing, so reloadAll can later rebuild the
                // processed series from it.
                StatisticsVector sv = (StatisticsVector) statisticsArray.get(v);
                for (int i = 0; i < data.size(); i++) {
                    dv = (DataVector) data.elementAt(i);
                    if (dv.equals(module, variable)) {
                        dv.addData(milisec, value);
                        break;
                    }

                }
                // processData reads the previous raw value and the sum from sv, so it must run
                // before setLinealLast and addValue record this value.
                double processed = processData(value, sv);

                sv.setLinealLast(value);
                sv.addValue(processed);

                // draw is passed to the graphic unchanged.
                graphic.nextValue(milisec, processed, module, variable, draw);
                if (variableComboBox.getSelectedItem().toString().
                        equalsIgnoreCase(v)) {
                    valuePanel.setCurrentValue(Double.toString(processed));
                    statistics.setNewValues(sv.getAverage(), sv.getDesviation(),
                            sv.getMaximum(), sv.getMinimum());
                }
                break;
        }
    }

    public String getSelectedVariable() {
        return variableComboBox.getSelectedItem().toString();
    }

    /**
     * Returns a flat vector of name and id pairs. Non-numeric panels give this panel's module with
     * either an Integer id, when index is -1, or an IndexedStruct. Numeric panels give, for each
     * series, the module part of its key and the vector's variable id, in Hashtable enumeration
     * order, which is not fixed.
     */
    public Vector getVariableIds() {
        Vector ids = new Vector();
        if (!type.equals(StatInfo.Type.NUMERIC)) {
            ids.add(module);
            if (index == -1) {
                ids.add(new Integer(id));
            }
            else {
                ids.add(new IndexedStruct(id, index));
            }
            return ids;
        }

        StringParser sp = new StringParser();
        Enumeration stsEnum = statisticsArray.keys();
        while (stsEnum.hasMoreElements()) {
            String v = stsEnum.nextElement().toString();
            StatisticsVector sv = (StatisticsVector) (statisticsArray.get(v));
            sp.setString(v);
            ids.add(sp.getNextToken('-').trim());
            ids.add(sv.getVariableId());
        }
        return ids;
    }

    /**
     * Packs twelve entries in a fixed order: type code, module, variable, id, index, then the
     * combo box, graphic, statisticsArray and data as the live objects, then the view code, the
     * polling time and its visibility.
     */
    public Vector getParameters() {
        Vector parameters = new Vector();
        parameters.add(Integer.valueOf(type.getInteger()));
        parameters.add(module);
        parameters.add(variable);
        parameters.add(new Integer(id));
        parameters.add(new Integer(index));
        parameters.add(variableComboBox);
        parameters.add(graphic);
        parameters.add(statisticsArray);
        parameters.add(data);
        parameters.add(Integer.valueOf(view.getInteger()));
        // Calling this also sets the public polling fields to 10 and true before adding them.
        pollingTimeValue = 10;
        pollingTimeVisible = true;
        parameters.add(new Integer(pollingTimeValue));
        parameters.add(new Boolean(pollingTimeVisible));

        return parameters;
    }

    /**
     * It is the same than next value but it adds a set of values to draw
     *
     * @param valueStamps Set of valusStamp
     */
    public void setValues(Vector valueStamps) {
        // A null vector is ignored.
        if (valueStamps == null) {
            return;
        }
        // Non-numeric panels use only the first stamp, routed with this panel's own id and index.
        if (!type.equals(StatInfo.Type.NUMERIC)) {
            ValueStamp vs = (ValueStamp) valueStamps.elementAt(0);
            if (vs != null) {
                nextValue(vs.getTime(), vs.getValue(), id, index);
            }
            return;
        }

        // Numeric stamps are routed by their own id with index -1, so they reach only series added
        // with index -1, such as those from addStat. Each stamp is also printed to standard
        // output.
        for (int i = 0; i < valueStamps.size(); i++) {
            ValueStamp vs = (ValueStamp) valueStamps.get(i);
            nextValue(vs.getTime(), vs.getValue(),
                    vs.getId(), -1);
            System.out.println(i + "=" + " " + vs.getTime() + ":" +
                    vs.getValue() + ":" + vs.getId());
        }

    }

    /**
     * Returns the text of the first series whose names match without regard to case, or an empty
     * string when none does.
     */
    public String getValues(String module, String variable) {
        for (int i = 0; i < data.size(); i++) {
            DataVector dv = (DataVector) data.elementAt(i);
            if (dv.equals(module, variable)) {
                return dv.getAllData();
            }
        }
        return "";
    }

    /**
     * Asks the user for the name of a file with a JFileChooser. Then, creates
     * a file (.graph) to save the data.
     */
    public void saveData() {
        // The chooser opens in the working directory, and a chosen name without the graph
        // extension gets it added.
        String userDir = System.getProperty("user.dir");
        File file = null;

        //Dialog asking for the name of the graph file to save
        JFileChooser fc = new JFileChooser(new File(userDir));
        fc.addChoosableFileFilter(new ArrowsFilter());
        fc.setFileView(new ArrowsFileView());

        //Gets the action of the filechooser dialog
        int returnVal = fc.showSaveDialog(this);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            if (!Extension.getExtension(file).equalsIgnoreCase("graph")) {
                file = Extension.setExtension(file, "graph");
            }

            try {
                PrintWriter out = new PrintWriter(new BufferedWriter(new
                        FileWriter(file)));
                // File layout: a type line, then the toString name line. A numeric panel follows
                // with the graphic's own settings text and a [data] section holding one [Variable]
                // block per drawn series. Other types follow with module, variable, a blank line
                // and one [data] block.
                out.println("type=" + type);
                out.println(toString());
                if (type.equals(StatInfo.Type.NUMERIC)) {
                    out.print(graphic.toSave());
                    out.println("[data]");
                    for (int i = 0; i < graphic.getDataArray().size(); i++) {
                        out.println("[Variable]");
                        String var =
                                graphic.getDataArray().elementAt(i).toString();
                        out.println(var);

                        StringParser sp = new StringParser(var, false);

                        String module = sp.getNextToken('-').trim();
                        String variable = sp.getNextToken().trim();
                        // Each block's values come from getValues, so they include pairs spilled
                        // to the temporary file as well as those still in memory.
                        String data =
                                getValues(module, variable);
                        out.println(data);
                    }
                    out.close();
                }
                else {
                    out.println(module);
                    out.println(variable);
                    out.println();
                    // Saves the graphic data
                    out.println("[data]");
                    String data = getValues(module, variable);
                    out.println(data);
                    out.close();
                }
            }
            catch (FileNotFoundException exc) {
                // Errors are logged through Trace and the method returns without writing further.
                Trace.
                        print("Error saving data: " + exc.toString(), Trace.ERRORS,
                        "StatisticsGraphic", 716);
                return;
            }
            catch (IOException exc) {

                Trace.
                        print("Error saving data: " + exc.toString(), Trace.ERRORS,
                        "StatisticsGraphic", 717);
                return;
            }
        }
    }

    public void saveGraphic(PrintWriter out) {
    }

    /** Not implemented */
    public void addGraphic(String module, String variable) {
    }

    /** Returns this component */
    public Component getComponent() {
        return this;
    }

    protected boolean areAllActived() {
        StringParser sp = new StringParser();
        if (!type.equals(StatInfo.Type.NUMERIC)) {
            sp.setString(variable);
            if (sp.hasNextToken('(')) {
                String statisticName = sp.getNextToken('(').trim();
            }
            else {
                String statisticName = variable;
            }
            return true;
        }
        Enumeration variables = statisticsArray.keys();
        while (variables.hasMoreElements()) {
            sp.setString(variables.nextElement().toString());
            String module = sp.getNextToken('-').trim();
            String variable =
                    sp.getNextToken().trim();
            sp.setString(variable);
            if (sp.hasNextToken('(')) {
                String statisticName = sp.getNextToken('(').trim();
            }
            else {
                String statisticName = variable;
            }
        }
        return true;
    }

    private void initComponents() {

        // Only the layout and the right-click listener are set here; the child panels are not
        // created in this method.
        setLayout(new BorderLayout());
        addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });


    }

    private void formMouseClicked(MouseEvent evt) {

        // The modifiers must equal BUTTON3_MASK exactly, so a right click with Shift or Ctrl held
        // does not open the popup. No click opens it after disableGraphic.
        int x = evt.getPoint().x;
        int y = evt.getPoint().y;
        //Checks if it is pressed only the right button
        if ((evt.getModifiers() == InputEvent.BUTTON3_MASK) && (popup.isEnabled())) {
            popup.show(this, x, y);
        }
    }

    /**
     * Runs when the combo selection changes. The modify panel gets the selected control, which may
     * be null. The value and statistics panels switch to the new series only if it already holds
     * values; otherwise they keep what they showed before.
     */
    void variableComboBoxActionPerformed(ActionEvent evt) {


        String v = variableComboBox.getSelectedItem().toString();

        statModifyPanel.setStatControl(getSelectedStatControl());
        //Updates last value and the statistics variables
        if (statisticsArray.containsKey(v)) {
            StatisticsVector sv = (StatisticsVector) statisticsArray.get(v);
            if (sv.size() > 0) {
                valuePanel.setCurrentValue(sv.lastElement().toString());
                statistics.setNewValues(sv.getAverage(), sv.getDesviation(),
                        sv.getMaximum(), sv.getMinimum());
            }
        }
    }

    private void addItems() {
    }

    /**
     * Return a double with the value depending of the type
     */
    private double processData(double value, StatisticsVector sv) {

        // Applies the graphic's type first and its scale second, so a logarithmic scale is taken
        // of the difference or of the running sum.
        double processingValue = value;

        // Type 1: difference with the last raw value
        if (graphic.type == 1) {
            // With no previous value recorded in sv, the difference is taken against 0, so the
            // first point equals its raw value.
            double last = 0;
            if (sv.size() > 0) {
                last = sv.getLinealLast();
            }
            processingValue = value - last;
        }
        // Type 2: accumulated with the sum of the raw values
        if (graphic.type == 2) {
            // Adds this value to the sum that sv reports, which is read before this value is
            // recorded.
            processingValue = value + sv.getLinealSum();
        }

        // Scale 1: base 10 logarithm of the absolute value
        if (graphic.scale == 1) {
            processingValue = Math.abs(processingValue);
            // Values below 1.0E-50, including 0, are raised to that floor so the logarithm is
            // defined. As a result, 0 gives -50 and -1000 gives 3.
            if (processingValue < 1.0E-50) {
                processingValue = 1.0E-50;
            }
            processingValue = Math.log(processingValue) / Math.log(10);
        }
        return processingValue;
    }

    /**
     * Raw pairs of one series stored as alternating entries: a Double time, then either a Double
     * value or, on the TEXT path, a String value.
     */
    public class DataVector {

        private String module, variable;
        private Vector data = new Vector();

        public DataVector(String module, String variable) {
            this.module = module;
            this.variable = variable;
        }

        /**
         * Builds a new DataVector with fresh Double and String elements; entries of any other type
         * are left out.
         */
        public Object clone() {
            DataVector dv = new DataVector(module, variable);
            Vector d = getData();
            Vector v = new Vector(d.size());
            for (int i = 0; i < d.size(); i++) {
                if (d.elementAt(i) instanceof Double) {
                    v.add(new Double(((Double) d.elementAt(i)).doubleValue()));

                }
                if (d.elementAt(i) instanceof String) {
                    v.add(new String((String) d.elementAt(i)));
                }
            }
            dv.setData(v);
            return dv;

        }

        /**
         * Matches both names without regard to case. This is an overload, not an override of
         * Object.equals, and a null argument throws.
         */
        public boolean equals(String module, String variable) {
            if (module.equalsIgnoreCase(this.module) &&
                    variable.
                    equalsIgnoreCase(this.variable)) {
                return true;
            }
            return false;
        }

        /**
         * Replaces the vector reference, so the passed vector becomes this series' storage.
         */
        public void setData(Vector data) {
            this.data = data;
        }

        public void addData(double milisec, double value) {
            data.add(new Double(milisec));
            data.add(new Double(value));
        }

        public void addData(double milisec, String value) {
            data.add(new Double(milisec));
            data.add(new String(value));
        }

        public Vector getData() {
            return data;
        }

        /**
         * Returns all stored pairs as lines of "time value". Pairs spilled to
         * Variables/<module>-<variable><graphID>.tmp under the working directory come first, then
         * those in memory. Times are cut to int, so time 1234.9 with value 7.5 gives "1234 7.5".
         */
        public String getAllData() {
            String s = "";
            BufferedReader br;
            File file = new File("Variables" + System.getProperty("file.separator") + module +
                    "-" +
                    variable + graphID + ".tmp");
            if (file.exists()) {
                try {
                    br = new BufferedReader(new FileReader(file));
                    String nextLine;
                    while ((nextLine = br.readLine()) != null) {
                        s += nextLine + "\n";
                    }
                    br.close();
                }
                catch (IOException exc) {
                    // A read error is logged, and the in-memory pairs are still returned.
                    Trace.
                            print("IOError Loading data from file: " + file.
                            getPath(), Trace.ERRORS, "StatisticsGraphic", 1685);
                }
            }

            for (int i = 0; i < data.size(); i = i + 2) {
                s += ((Double) data.elementAt(i)).intValue() + " " +
                        data.elementAt(i + 1).toString() + "\n";
            }
            return s;
        }

        /**
         * Every element must be a Double. The result is a new array, so callers may change it.
         */
        public double[] getDoubleData() {
            double[] values = new double[data.size()];
            for (int i = 0; i < data.size(); i++) {
                values[i] = ((Double) data.elementAt(i)).doubleValue();
            }

            return values;

        }

        /**
         * Appends the in-memory pairs to the temporary file that getAllData reads, then empties
         * memory, so each pair is kept in one place only. On a write error the pairs are
         * discarded.
         */
        private void saveData() {
            String s = "";
            PrintWriter out;
            try {
                // The true argument opens the file for appending, so earlier spills are kept.
                out = new PrintWriter(new BufferedWriter(new
                        FileWriter("Variables" + System.
                        getProperty("file.separator") +
                        module +
                        "-" + variable + graphID + ".tmp", true)));

                for (int i = 0; i < data.size(); i = i + 2) {
                    s += ((Double) data.elementAt(i)).intValue() + " " +
                            data.elementAt(i + 1).toString() + "\n";
                }
                data.removeAllElements();
                out.print(s);
                out.close();

            }
            catch (IOException e) {
                Trace.
                        print("IOError Appending data to the file '" + module +
                        "-" +
                        variable + ".tmp'", Trace.ERRORS, "StatisticsGraphic", 1728);
                data.removeAllElements();
            }
        }
    }

    /**
     * Maps each view to an integer code, which getParameters sends. getFromInteger scans the
     * values and returns null for an unknown code.
     */
    public static enum View {SCOPE(1), MODIFY(2), HISTOGRAM(3), XY(4);

        private int numeric;

        public static View getFromInteger(int integer) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].numeric == integer) {
                    return values()[i];
                }
            }
            return null;
        }

        private View(int numeric) {
            this.numeric = numeric;
        }

        public int getInteger() {
            return numeric;
        }
    }
}
