/*
 * Shows one or more statistics sources in a Swing panel as a scope, a histogram, an XY plot or a
 * modify view, and feeds it values in one of three capture modes. A graphic is built from a
 * StatControl, copied from another graphic's parameters, or read from a text stream. Each path
 * builds the components, then the polling slider, then applies the view and mode and reloads.
 * Values arrive three ways: setStatsValues, called by the polling thread or the Get button,
 * fetches each source on a SwingWorker; sources registered in registerStat push values through
 * ValueUpdate; the modify panel sends single values. setData routes each batch by view to the
 * scope model, the histogram or the graph panel and records the points through nextValue.
 * viewUpdate sets which panels and checkboxes show for the view and mode, and modeUpdate starts or
 * pauses the polling thread and the reports to match Mode.
 */
package fenvenia.Node.Stats;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import braneLix.StatControl;
import braneLix.commandManager.StatInfo;
import braneLix.commandManager.commandManager;

import fenvenia.FenveniaApp;
import fenvenia.Utils.Arrows.MyBoolean;
import fenvenia.Utils.Arrows.StringParser;
import fenvenia.Utils.Arrows.Trace;
import fenvenia.Utils.Arrows.ValueStamp;
import fenvenia.Utils.PollingThread;

/**
 * Acts as the listener for the modify panel's Set button, for values pushed by each registered
 * StatControl and for the report options panel, so all three input paths end in this class's
 * setData.
 */
public class ViewStatisticsGraphic extends StatisticsGraphic implements StatModifyPanel.SetListener, StatControl.ValueUpdateListener, ReportOptionsPanel.ReportOptionsPanelListener{

    private TitledBorder title;

    private JCheckBoxMenuItem triggerItem;
    private JMenu reportOptionsMenu;
    private JCheckBoxMenuItem infoItem;
    private JCheckBoxMenuItem windowItem;
    /**
     * Different options available
     */
    private javax.swing.JCheckBoxMenuItem modify;
    private javax.swing.JCheckBoxMenuItem histogram;
    private javax.swing.JCheckBoxMenuItem xy;
    private javax.swing.JCheckBoxMenuItem viewFFT;
    private javax.swing.JCheckBoxMenuItem scale;
    private javax.swing.JCheckBoxMenuItem holdSamples;

    /**
     * POLLING fetches on a timer at the slider's period, MANUAL fetches only when the Get button
     * is pressed, and REPORT starts each source's report.
     */
    public enum CaptureMode { POLLING, MANUAL, REPORT }
    /**
     * Writing this field alone changes nothing on screen or in the sources; setCaptureMode applies
     * it through viewUpdate, modeUpdate and reloadAll.
     */
    public CaptureMode Mode;

    /**
     * Holds the last window handed to the graph as its count of visible points, in samples and not
     * in frames.
     */
    private int current_window;

    private JSlider pollingTimeSlider;
    private JPanel pollingPanel;
    private JTextField pollingTimeTextField;
    /**
     * Polling thread to be executes in case the user wants
     * to trigger statistics in a periodic way
     */
    private PollingThread pt;

    protected javax.swing.JMenuItem name;

    protected javax.swing.JMenuItem save;

    protected javax.swing.JMenu addToPanel;

    private JCheckBoxMenuItem scope;

    private JMenu captureMode;
    private JCheckBoxMenuItem report;
    private JCheckBoxMenuItem manual;

    /**
     * Only the StatControl constructor sets this.
     */
    StatControl defaultStatcontrol;

    ////number of statistics in this graphic
    int nofstats=0;
    
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * viewUpdate runs first so the panels and checkboxes match the new mode, then modeUpdate
     * starts or pauses the sources, then reloadAll rebuilds the graphic. In the MODIFY view,
     * viewUpdate resets Mode to MANUAL before modeUpdate runs, so picking Periodic Polling there
     * leaves the graphic in MANUAL with the thread paused.
     */
    void setCaptureMode(CaptureMode mode){
        this.Mode = mode;
        viewUpdate();
        modeUpdate();
        reloadAll();   ///create the new graphic
    }

    /**
     * Sets a text value to be modified by SetButtonAction StatisticsModifyPanel
     * @param data the string containing the value to set
     */
    public void SetButtonAction(String data) {

        // The value is wrapped as one stamp at time 0.0. In the SCOPE view its x is
        // tstampTodouble(0, 0, size), which is 0.
        ValueStamp[] vs = new ValueStamp[1];
        
        vs[0] = new ValueStamp(data, 0.0);
        // Goes through the same view routing as fetched values, so the text is recorded with
        // nextValue and drawn for the selected source.
        setData(getSelectedStatControl(), vs );
    }

    /**
     * A null view falls back to SCOPE and a null mode to MANUAL. createPollingSlider must come
     * after createComponents and before viewUpdate, because viewUpdate shows or hides
     * pollingPanel. registerStat calls modeUpdate itself, so this constructor makes no separate
     * call.
     */
    public ViewStatisticsGraphic(StatControl statControl, CaptureMode mode, View view){
        super(statControl);

        this.view = (view==null) ? View.SCOPE : view;
        this.Mode = (mode==null) ? CaptureMode.MANUAL : mode;

        this.defaultStatcontrol = statControl;
        createComponents();
        // statModifyPanel is made inside createDefault, so this line has to follow
        // createComponents.
        statModifyPanel.setStatControl(statControl);
        createPollingSlider();

        viewUpdate();
        registerStat(statControl);
        reloadAll();
    }

    /**
     * The view used here comes from the copied parameters, which createComponents(Vector) reads
     * into the field for non-text graphics.
     */
    public ViewStatisticsGraphic(StatisticsGraphic sg, CaptureMode mode, View view){
        super(sg);

        this.Mode = (mode==null) ? CaptureMode.MANUAL : mode;
        view = (view==null) ? View.SCOPE : view;

        // The layout, statistics table and data records all come from the source graphic's
        // positional parameters, not from a StatControl.
        createComponents( sg.getParameters() );
        createPollingSlider();

        viewUpdate();
        modeUpdate();
        reloadAll();

        if (this.loadFailed)
            return;
    }

    /**
     * The reader is shared. The superclass reads first, then createComponents reads the following
     * lines, so this order of reads must match the saved layout.
     */
    public ViewStatisticsGraphic(BufferedReader br, CaptureMode mode){
        super(br);
        
        this.Mode = (mode==null) ? CaptureMode.MANUAL : mode;

        createComponents(br);
        // a stream that did not parse leaves the components unbuilt; the caller reads loadFailed
        if (this.loadFailed)
            return;
        // Runs only after a successful parse.
        createPollingSlider();

        viewUpdate();
        modeUpdate();
        reloadAll();

        // Loaded graphics show only the window of points, the same setting REPORT mode uses.
        graphic.setOnlyVisiblePoints(true);
    }

    @Override
    public void addStat(StatControl statControl) {
        // The superclass stores the source first, and then registerStat wires it to this graphic.
        super.addStat(statControl);
        registerStat(statControl);
    }

    /**
     * Every source that is added passes through here, from the StatControl constructor and from
     * addStat.
     */
    public void registerStat(StatControl statControl) {
        // Lets the capture panel show options for this source.
        capturePanel.addStatControl(statControl);

        // From here on, values this source pushes come to ValueUpdate and then to setData.
        statControl.setValueUpdateListener(this);
        
        // Brings the new source into the current mode. In REPORT, for example, restartReport
        // starts its report if it is not already running.
        modeUpdate();

        nofstats++;

        // XY needs exactly two sources: the second registration enables it, and a third disables
        // it again.
        if(nofstats==2)
            xy.setEnabled(true);
        else
            xy.setEnabled(false);
    }

    /**
     * The active capture source is stopped, and the polling thread ends in every mode, as an
     * earlier Periodic Polling may have left it paused.
     */
    public void stop(){
        
        // In REPORT the reports are paused before the thread is ended.
        switch(Mode){
            case POLLING:  stopPollingThread();    break;
            case REPORT:   pauseReport(); stopPollingThread(); break;
            case MANUAL:
            default:
                stopPollingThread();
                break;
        }
    }




    /**
     * Disables the graphic functions showing a grey border around the graphic
     */
    public void disableGraphic(){
        // The grey title repeats the graph's toString, and the capture panel is disabled so no new
        // capture can be asked for.
        super.disableGraphic();

        this.setBorder(new TitledBorder(null, toString(), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11), new java.awt.Color(153, 153, 153)));
        capturePanel.setEnabled(false);
    }



    /**
     * Feeds the graph's cap on visible points.
     */
    private void setWindow(int window){
        current_window = window;
        graphic.setMaxVisiblePoints(current_window);
    }

    /**
     * The report window counts frames, so it is scaled by the selected source's size: a window of
     * 5 on a source of size 4 shows 20 points.
     */
    public void WindowModified(int window) {
        setWindow(window*getSelectedStatControl().getSize());
    }

    public void TriggerPeriodModified(int period) {
    }

    public void TriggerTypeModified(boolean isPeriod) {
    }

    /**
     * Returns before any value arrives, because setStatsValues only starts the workers; the graph
     * updates later from each worker's done.
     */
    public void GetButtonAction() {
        setStatsValues();
        System.out.println("Setting manual value");
    }


     /**
      * A TEXT graphic shows only a value panel and the short popup, with one data record for its
      * module and variable.
      */
     private void createText(){
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.insets = new Insets(10, 10, 10, 10);
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        valuePanel = new ValuePanel();
        add(valuePanel, constraints);

        simplePopupConfiguration();

        data.add( new DataVector(module, variable) );

    }


     /**
      * The graph panel, the scope panel and the histogram share the first grid cell. viewUpdate
      * shows only one of them at a time, so they overlap instead of stacking.
      */
     private void createDefault(GraphicPanel graphicPanel){
        GridBagConstraints constraints;

        constraints = new GridBagConstraints();

        constraints.insets = new Insets(10, 10, 0, 10);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        graphic = graphicPanel;
        add(graphic, constraints);
        

        // The scope's data model is kept in sgdata, which setData and the FFT and hold-samples
        // items use.
        sgt = new ScopePanel(module.toUpperCase() + ": " + variable, new Dimension(400, 300));
        sgdata = sgt.getDataModel();
        add(sgt, constraints);
        sgt.setSize(sgt.getSize() );
        sgt.setVisible(false);

        histoPanel = new HistoPanel("");
        add(histoPanel, constraints);
        histoPanel.setSize(histoPanel.getSize() );
        histoPanel.setVisible(false);



        // Rows 1 to 5 below hold the variable selector, the value panel, the statistics panel, the
        // modify panel and the capture panel. The polling panel is later added at row 5 too, and
        // viewUpdate shows only one of those two.
        constraints.insets = new Insets(10, 10, 10, 10);
        constraints.gridy = 1;
        constraints.weighty = 0;
        variableSelectPanel = new JPanel();
        jLabel = new JLabel();
        variableComboBox = new JComboBox();
        variableComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                variableComboBoxActionPerformed(evt);
            }
        });
        variableSelectPanel.setLayout(new BorderLayout());
        jLabel.setText("Variable:  ");
        jLabel.setForeground(java.awt.Color.black);
        jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        variableSelectPanel.add(jLabel, BorderLayout.WEST);
        variableSelectPanel.add(variableComboBox, BorderLayout.EAST);
        add(variableSelectPanel, constraints);

        constraints.insets = new Insets(0, 10, 5, 10);
        constraints.gridy = 2;
        valuePanel = new ValuePanel();
        add(valuePanel, constraints);

        constraints.gridy = 3;
        statistics = new StatisticsPanel(false);
        add(statistics, constraints);

        constraints.gridy = 4;
        statModifyPanel = new StatModifyPanel();
        // Pressing Set in the modify panel calls back into SetButtonAction.
        statModifyPanel.setSetListener(this);
        add(statModifyPanel, constraints);

        // One record for the graphic's own module and variable. A copied graphic replaces it with
        // clones.
        data.add( new DataVector(module, variable) );




        // Must run before the first viewUpdate, which sets the states of the view and mode
        // checkboxes built here.
        popupConfiguration();


        constraints.gridy = 5;
        // Made after the popup. Its menu listeners reach it only when clicked, by which time it
        // exists.
        capturePanel = new ReportOptionsPanel();
        add(capturePanel, constraints);
        capturePanel.addReportOptionsPanelListener(this);

         }

     /**
      * Builds a graphic from the type, module and variable already set, as the StatControl
      * constructor needs.
      */
     protected void createComponents(){

        this.setLayout(new GridBagLayout());

        switch(type){
         case TEXT:
             createText();
             break;

         default:
             createDefault( new GraphicPanel(this, module, variable) );
             // The key has the form module - variable, the same form the stream loader splits on
             // '-' when it rebuilds data records.
             String v = module +" - "+ variable;
             variableComboBox.addItem(v);
             // The table entry and the combo box item share the key, so choosing an item can find
             // its statistics.
             statisticsArray.put(v, new StatisticsVector(this.id, this.index));
            break;
         }
     }

     /**
      * Positional parameters, as getParameters gives them: 0 type, 1 module, 2 variable, 3 id, 4
      * index, 6 GraphicPanel, 7 statistics table, 8 DataVector list, 9 view, 10 polling time, 11
      * polling visibility.
      */
     private void createComponents(Vector parameters){
        type = StatInfo.Type.getFromInteger((Integer)parameters.elementAt(0));
        module = parameters.elementAt(1).toString();
        variable = parameters.elementAt(2).toString();
        id = (Integer)parameters.elementAt(3);
        index = (Integer)parameters.elementAt(4);
        // These polling values are stored only. The slider does not exist yet and is made later at
        // its default value.
        this.pollingTimeValue = (Integer)parameters.elementAt(10);
        this.pollingTimeVisible = (Boolean)parameters.elementAt(11);

        GridBagConstraints constraints = new GridBagConstraints();

        this.setLayout(new GridBagLayout());

        switch(type){
         case TEXT:
             createText();
             break;

         default:
             // A new graph panel is made from the source's panel, passed as parameter 6.
             createDefault( new GraphicPanel(this, (GraphicPanel)(parameters.elementAt(6))) );
             Hashtable table = (Hashtable)(parameters.elementAt(7));
             // Replaces the inherited table with a new one sized to the source's.
             statisticsArray = new Hashtable<String, StatisticsVector>(table.size());

             Enumeration enu = table.keys();
             while( enu.hasMoreElements()){
                 String key = enu.nextElement().toString();
                 StatisticsVector sv = (StatisticsVector)table.get(key);
                 // Each key gets a new StatisticsVector with the source's id and index, filled
                 // through setData, so this table holds different vector objects from the
                 // source's.
                 StatisticsVector svCopy = new StatisticsVector(sv.getId(), sv.getIndex());
                 svCopy.setData(sv);
                 statisticsArray.put(key, svCopy) ;
                 this.variableComboBox.addItem(key);
             }

             // Copies the list before it is read, so the loop does not walk the source's own
             // Vector.
             Vector vect = new Vector((Vector)parameters.elementAt(8));

             // the clones take the place of the empty record createDefault added
             data.removeAllElements();
             for(int i=0;i< vect.size();i++)
                 data.add(((DataVector)(vect.elementAt(i))).clone());


             view = View.getFromInteger((Integer)parameters.elementAt(9));

            break;
         }
    }


    /**
     * Reads, in order: a line of the form name=type; the module line; the variable line; an id
     * index line; a visible time line for polling. A non-text graphic then has its graph panel's
     * own section, a count n, n pairs of a key line and a tid tindex line, and a view number. Any
     * I/O error or number that fails to parse sets loadFailed and logs the error; the fields
     * parsed before that point stay set.
     */
    private void createComponents(BufferedReader br){
        // Cleared first so a successful load reports false even if an earlier value was true.
        this.loadFailed = false;
        this.setLayout(new GridBagLayout());

        StringParser sp = new StringParser();

        try
        {
            sp.setString( br.readLine() );
            // Skips the part up to '=', so the next token is the type number.
            sp.getNextToken('=');
            type = StatInfo.Type.getFromInteger(Integer.parseInt(sp.getNextToken()));
            module = br.readLine();
            variable = br.readLine();

            sp.setString(br.readLine());
            id = Integer.parseInt( sp.getNextToken(' ') );
            index = Integer.parseInt( sp.getNextToken() );
            
            sp.setString(br.readLine());
            // First token is the visibility flag and second the polling time in slider steps.
            pollingTimeVisible = MyBoolean.getBoolean( sp.getNextToken(' ') );
            pollingTimeValue =  Integer.parseInt( sp.getNextToken() );

            switch(type){
             case TEXT:
                 createText();
                 break;

             default:
                 // The graph panel reads its own lines from the same reader, so the count line
                 // comes right after them.
                 createDefault( new GraphicPanel(this, br) );

                 //LOAD STATISTICS
                 int n = Integer.parseInt( br.readLine() );
                 for(int i=0;i<n;i++){
                     String key = br.readLine();
                     sp.setString( br.readLine() );
                     int tid = Integer.parseInt( sp.getNextToken(' ') );
                     int tindex = Integer.parseInt( sp.getNextToken() );
                     statisticsArray.put(key, new StatisticsVector(tid, tindex)) ;
                     this.variableComboBox.addItem(key);
                     // A key such as CPU - load is split at '-' and trimmed into module CPU and
                     // variable load for its data record.
                     sp.setString(key);
                     String mod = sp.getNextToken('-').trim();
                     String var = sp.getNextToken().trim();
                     data.add(new DataVector(mod,var));
                 }

                 // The last line picks the view that viewUpdate applies.
                 view = View.getFromInteger(Integer.parseInt( br.readLine() ));

                 break;
            }

        } catch (FileNotFoundException exc) {
            Trace.print("Error loading graphic: "+exc.toString(), Trace.ERRORS, "StatisticsGraphic", 1365);
            loadFailed = true;

        }catch (IOException exc) {
            Trace.print("Error loading graphic: "+exc.toString(), Trace.ERRORS, "StatisticsGraphic", 1369);
            loadFailed = true;

        }catch (NumberFormatException exc) {
            Trace.print("Error loading graphic: "+exc.toString(), Trace.ERRORS, "StatisticsGraphic", 1373);
            loadFailed = true;
        }
    }

    /**
     * The short popup for TEXT graphics has only rename, save and an Add to pannel submenu, which
     * gets no items here.
     */
    private void simplePopupConfiguration(){

        name = new javax.swing.JMenuItem("Rename graph");
        save = new javax.swing.JMenuItem("Save graph");
        addToPanel = new javax.swing.JMenu("Add to pannel");

        popup.add(name);
        popup.addSeparator();
        popup.add(save);

        popup.addSeparator();
        popup.add(addToPanel);

        save.setEnabled(true);

        name.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JLabel message = new JLabel ("Insert a new name:");
                message.setForeground(java.awt.Color.black);
                message.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
                JOptionPane.showInputDialog(ViewStatisticsGraphic.this, message, "Name Editor", JOptionPane.QUESTION_MESSAGE);
            }
        });

        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Saving goes through the superclass's saveData.
                saveData();
            }
        });
    }

     /**
      * The view checkboxes act as a radio group, so exactly the shown view stays checked.
      */
     private void popupSelectViewCheckbox(javax.swing.JCheckBoxMenuItem selected){
        scope.setState(false);
        histogram.setState(false);
        modify.setState(false);
        xy.setState(false);
        selected.setState(true);
     }

     /**
      * Works like the view group for the three capture mode items, so only the current mode stays
      * checked.
      */
     private void popupSelectModeCheckbox(javax.swing.JCheckBoxMenuItem selected){
        report.setState(false);
        pollingTime.setState(false);
        manual.setState(false);
        selected.setState(true);
     }


     /**
      * Builds the full popup for graphic types. Each view item sets view and calls viewUpdate;
      * each mode item goes through setCaptureMode, so a mode change also reaches the sources.
      */
     void popupConfiguration(){

        scope = new javax.swing.JCheckBoxMenuItem("Scope");
        viewFFT = new javax.swing.JCheckBoxMenuItem("FFT");
        histogram = new javax.swing.JCheckBoxMenuItem("Histogram");
        xy = new javax.swing.JCheckBoxMenuItem("XY");
        // Stays disabled until registerStat counts exactly two sources.
        xy.setEnabled(false);
        modify = new javax.swing.JCheckBoxMenuItem("Modify Stat");
        viewFFT.setState(false);
        scale = new javax.swing.JCheckBoxMenuItem("Auto Scale");
        // Autoscale starts on to match the checkbox.
        scale.setState(true);
        holdSamples = new javax.swing.JCheckBoxMenuItem("Hold Samples");
        holdSamples.setState(false);

        captureMode = new JMenu("Capture Mode");
        pollingTime = new javax.swing.JCheckBoxMenuItem("Periodic Polling");
        report = new javax.swing.JCheckBoxMenuItem("File Report");
        manual = new javax.swing.JCheckBoxMenuItem("Manual");

        reportOptionsMenu = new JMenu("Report Options");
        infoItem= new JCheckBoxMenuItem("View Info");
        windowItem= new JCheckBoxMenuItem("Select Window");
        triggerItem= new JCheckBoxMenuItem("Select Trigger");

        name = new javax.swing.JMenuItem("Rename graph");
        save = new javax.swing.JMenuItem("Save graph");

        popup.add(scope);
        popup.add(histogram);
        popup.add(xy);
        popup.add(modify);
        popup.addSeparator();
        popup.add(viewFFT);
        popup.add(scale);
        popup.add(holdSamples);
        
        popup.add(captureMode);
        captureMode.add(pollingTime);
        captureMode.add(report);
        captureMode.add(manual);
        
        popup.add(reportOptionsMenu);
            // Hidden until viewUpdate enters REPORT mode, the only mode whose options it holds.
            reportOptionsMenu.setVisible(false);
            reportOptionsMenu.add(infoItem);
            reportOptionsMenu.add(windowItem);
            reportOptionsMenu.add(triggerItem);

        popup.addSeparator();
        popup.add(name);
        popup.addSeparator();
        popup.add(save);

        save.setEnabled(true);

        scope.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Only the view changes here; Mode stays as it was. Leaving MODIFY therefore keeps
                // the MANUAL mode it forced.
                view = View.SCOPE;
                viewUpdate();
            }
        });
        histogram.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                view= View.HISTOGRAM;
                viewUpdate();
            }
        });
        xy.setEnabled(false);
        xy.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                view= View.XY;
                viewUpdate();
            }
        });
        modify.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                view= View.MODIFY;
                viewUpdate();
            }
        });
        viewFFT.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // FFT is applied to the scope data model, so it only has an effect while the scope
                // view shows.
                sgdata.viewFFT( viewFFT.getState() );
            }
        });
        scale.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                sgt.setAutoscale( scale.getState() );
            }
        });
        holdSamples.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Passes the checkbox state to the scope data model.
                sgdata.holdSamples( holdSamples.getState() );

            }
        });
        pollingTime.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Polling restarts through modeUpdate at the slider's current period.
                setCaptureMode( CaptureMode.POLLING );
            }
        });
        report.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                setCaptureMode( CaptureMode.REPORT);
            }
        });
        manual.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                setCaptureMode(CaptureMode.MANUAL );
            }
        });

        infoItem.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt)
            {
                // The three report option items each show or hide one section of the capture
                // panel.
                capturePanel.setInfoVisible( infoItem.getState() );
            }
        });

        windowItem.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt)
            {
                capturePanel.setWindowVisible( windowItem.getState() );
            }
        });

        // Starts unchecked. REPORT mode also hides the trigger section each time viewUpdate runs.
        triggerItem.setState(false);
        triggerItem.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent evt)
            {
                capturePanel.setTriggerVisible( triggerItem.getState() );
            }
        });
        
        name.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JLabel message = new JLabel ("Insert a new name:");
                message.setForeground(java.awt.Color.black);
                message.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
                JOptionPane.showInputDialog(ViewStatisticsGraphic.this, message, "Name Editor", JOptionPane.QUESTION_MESSAGE);
            }
        });

        save.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveData();
            }
        });
     }

    /**
     * The first switch picks which panels show for the view. The second sets the capture and
     * polling panels, the Report Options menu and the checked mode for Mode. MODIFY changes Mode
     * inside the first switch, so the second switch then sees MANUAL.
     */
    public void viewUpdate(){
       switch(view){
        case SCOPE:
            variableSelectPanel.setVisible(false);
            statistics.setVisible(false);
            valuePanel.setVisible(false);
            graphic.setVisible(false);
            statModifyPanel.setVisible(false);
            sgt.setVisible(true);
            // FFT is offered only in the scope view; every other view hides the item.
            viewFFT.setVisible(true);
            histoPanel.setVisible(false);

            popupSelectViewCheckbox( scope );

            reportOptionsMenu.setEnabled(true);
            
            break;
        case MODIFY:
            variableSelectPanel.setVisible(true);
            statistics.setVisible(false);
            valuePanel.setVisible(true);
            graphic.setVisible(false);
            sgt.setVisible(false);
            histoPanel.setVisible(false);
            capturePanel.setVisible(false);
            statModifyPanel.setVisible(true);
            popupSelectViewCheckbox( modify );
            viewFFT.setVisible(false);

            // The MODIFY view forces MANUAL mode, which stops a running poll or report.
            Mode = CaptureMode.MANUAL;
            // Pauses reports and polling right away, before the MANUAL panels are shown below.
            modeUpdate();
            
            reportOptionsMenu.setEnabled(false);
            
            // Sends the modify panel's current value through setData. With view MODIFY this takes
            // setData's default branch, which records it with nextValue and redraws the graph
            // panel.
            SetButtonAction(statModifyPanel.getValue());
            
            break;
        case HISTOGRAM:
            variableSelectPanel.setVisible(false);
            statistics.setVisible(false);
            valuePanel.setVisible(false);
            graphic.setVisible(false);
            statModifyPanel.setVisible(false);
            viewFFT.setVisible(false);
            sgt.setVisible(false);
            histoPanel.setVisible(true);
            popupSelectViewCheckbox( histogram );

            reportOptionsMenu.setEnabled(true);
            
            break;
         case XY:
            variableSelectPanel.setVisible(false);
            statistics.setVisible(false);
            valuePanel.setVisible(false);
            graphic.setVisible(false);
            statModifyPanel.setVisible(false);
            sgt.setVisible(false);
            histoPanel.setVisible(false);
            viewFFT.setVisible(false);
            popupSelectViewCheckbox( xy );

            reportOptionsMenu.setEnabled(true);

            break;
       }

       switch(Mode){
        case POLLING:
            capturePanel.setVisible(false);
            pollingPanel.setVisible(true);
            reportOptionsMenu.setVisible(false);
            popupSelectModeCheckbox(pollingTime);
            break;
        case MANUAL:
            // In MANUAL the capture panel shows in every view but MODIFY, where the modify panel
            // takes its place.
            capturePanel.setVisible(!view.equals(View.MODIFY));
            capturePanel.setManualMode();
            pollingPanel.setVisible(false);
            reportOptionsMenu.setVisible(false);
            popupSelectModeCheckbox(manual);
            break;
        case REPORT:
            // REPORT hides the trigger section each time, whatever the Select Trigger item last
            // set.
            capturePanel.setTriggerVisible(false);
            capturePanel.setVisible(true);
            capturePanel.setAutoMode();
            pollingPanel.setVisible(false);
            reportOptionsMenu.setVisible(true);
            popupSelectModeCheckbox(report);
            break;
       }

    }

    
    /**
     * The first call creates the thread at the slider's interval, 100 ms a step, and registers
     * the poll callback. Later calls only resume it.
     */
    private void restartPollingThread(){
        if (pt == null){
            // The slider counts steps of 100 ms, so the default of 10 gives 1000 ms.
            pt = new PollingThread(pollingTimeSlider.getValue()*100);
            pt.start();
            pt.addPollingThreadListener(new PollingThread.PollingThreadListener(){
                public void call(){
                    setStatsValues();
                }
            });
        }
        else{
            // Resumes a thread that pausePollingThread paused, at the period the slider last set.
            pt.startPolling();
        }
        
    }
    /**
     * Pausing keeps the thread so a later restart only resumes it. Nothing happens if no thread
     * was made.
     */
    private void pausePollingThread(){
        if (pt != null){
            pt.stopPolling();
        }
    }
    /**
     * Ends the thread for good. Nothing happens if polling never started.
     */
    private void stopPollingThread(){
        if (pt != null){
            pt.finish();
        }
    }

    /**
     * Starts the report of each source that is not reporting yet. A source that fails is logged
     * and noted in the main control log, and the loop goes on to the others.
     */
    private void restartReport(){
        for(int i=0; i<stats.size(); i++){
            if( !((StatControl)stats.get(i)).isReporting() ){
                try {
                    ((StatControl)stats.get(i)).startReport();
                } catch (commandManager.ErrorInCommandException ex) {
                    Logger.getLogger(ViewStatisticsGraphic.class.getName()).log(Level.SEVERE, null, ex);
                    FenveniaApp.getApplication().getMainControl().Log("Error starting the report of "+stats.get(i)+": "+ex.getMessage());
                }
            }
        }
    }
    /**
     * Stops each source that is reporting. Failures are only logged, and the rest are still
     * stopped.
     */
    private void pauseReport(){
        for(int i=0; i<stats.size(); i++){
            if( ((StatControl)stats.get(i)).isReporting() ){
                try {
                    ((StatControl)stats.get(i)).stopReport();
                } catch (commandManager.ErrorInCommandException ex) {
                    Logger.getLogger(ViewStatisticsGraphic.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Puts the sources in line with Mode. Reports and polling are switched off before the other
     * one starts, so the two never run together from here.
     */
    private void modeUpdate(){

        switch(Mode){
            case POLLING:
                pauseReport();

                restartPollingThread();

                break;
            case MANUAL:
                pauseReport();
                pausePollingThread();
                break;
            case REPORT:
                // REPORT sets the window to the selected source's window times its size; a window
                // of 10 on a source of size 2 gives 20 visible points.
                graphic.setOnlyVisiblePoints(true);
                setWindow( this.getSelectedStatControl().getWindow() * this.getSelectedStatControl().getSize() );
                pausePollingThread();
                restartReport();
                break;
        }
    }


    /**
     * Values a source pushes through its update listener take the same path as fetched values,
     * tagged with that source.
     */
    public void ValueUpdate(StatControl stat, XYValue value) {
        setData(stat, value);
    }

    /**
     * Routes one batch of points by view. SCOPE updates the scope model and, like the other
     * views, keeps the values through nextValue so that they can be saved.
     */
    private void setData(StatControl stat, XYValue xy){
        // Every branch records each point as x and text y with the source's id, so all views keep
        // what they showed.
        switch(view){
            case SCOPE:
                for(int j=0; j<xy.size(); j++)
                    nextValue(xy.getX()[j].doubleValue(), String.valueOf(xy.getY()[j]), stats.getId(stat), -1, false);
                // The scope takes the whole batch at once, after each point has been recorded.
                sgdata.setValue(xy);
                break;

            case HISTOGRAM:
                // The histogram series is labelled with the source's object name, a colon and its
                // toString.
                histoPanel.addData(xy.getY(), stat.getObjectName()+":"+stat.toString() );
                histoPanel.drawGraphic();

                for(int j=0; j<xy.size(); j++)
                    nextValue(xy.getX()[j].doubleValue(), String.valueOf(xy.getY()[j]), stats.getId(stat), -1, false);

                break;

            default:
                for(int j=0; j<xy.size(); j++)
                    nextValue(xy.getX()[j].doubleValue(), String.valueOf(xy.getY()[j]), stats.getId(stat), -1, false);
                graphic.drawGraphic();
                break;
        }
    }

    /**
     * Turns stamps into points. Each source frame holds getSize values, so the x of value j is its
     * stamp time plus j divided by size, then the fraction (j mod size)/size. With size 4, time 7
     * and j 5, the integer part is 7+1=8 and the fraction 1/4, giving 8.25.
     */
    private void setData(StatControl stat, ValueStamp[] vs){
            // The y values are built only for the scope and histogram, which take the whole batch.
            Double[] y = new Double[vs.length];
            switch(view){
            case SCOPE:
                Double[] x = new Double[vs.length];

                for(int j=0; j<vs.length; j++){
                    // The time is cast to int before the frame offset is added, so any fraction of
                    // the stamp is dropped.
                    x[j] = tstampTodouble( (int)vs[j].getTime()+j/stat.getSize(), j%stat.getSize(), stat.getSize() );
                    y[j] = Double.valueOf( vs[j].getValue() );
                    nextValue(x[j], vs[j].getValue(), stats.getId(stat), -1, false);
                }
                sgdata.setValue( new XYValue(x, y) );
                break;

            case HISTOGRAM:
                for(int j=0; j<vs.length; j++){
                    nextValue(tstampTodouble( (int)vs[j].getTime()+j/stat.getSize(), j%stat.getSize(), stat.getSize() ), vs[j].getValue(), stats.getId(stat), -1, false);
                    y[j] = Double.valueOf( vs[j].getValue() );
                }

                histoPanel.addData(y, stat.getObjectName()+":"+stat.toString() );
                histoPanel.drawGraphic();
                break;

            default:
                // the value goes to the graph as text, which nextValue parses or passes over
                for(int j=0; j<vs.length; j++){
                    nextValue(tstampTodouble( (int)vs[j].getTime()+j/stat.getSize(), j%stat.getSize(), stat.getSize() ), vs[j].getValue(), stats.getId(stat), -1, false);
                }
                
                graphic.drawGraphic();

                // When only visible points are shown, the window becomes the batch length, so the
                // last fetch fills the graph.
                if( graphic.isOnlyVisiblePoints() ){
                    setWindow(vs.length);
                }
                break;
        }
    }

    /**
     * Places sample idx of a frame of size between tstamp and tstamp+1: (8, 1, 4) gives 8.25.
     */
    private double tstampTodouble(int tstamp, int idx, int size){
        return tstamp + (double)idx/size;
    }


    /**
     * Starts one worker per source and returns at once. The SCOPE view fetches only the first
     * source.
     */
    public void setStatsValues() {
        for(int i=0; i<stats.size();i++){
            new setStatsThread((StatControl)stats.get(i), stats.getId(i)).execute();

            if(view.equals(View.SCOPE))
                break;
        }
        
    }   // End of setStatsValues function.

    /**
     * Fetches one source's values off the event thread in doInBackground and applies them in done,
     * which SwingWorker runs on the event thread, so setData touches the Swing components only
     * there.
     */
    private class setStatsThread extends SwingWorker<ValueStamp[], Void>{

        private StatControl stat;
        private int id;

        setStatsThread(StatControl stat, int id){
            this.stat = stat;
            this.id = id;
        }

        @Override
        protected ValueStamp[] doInBackground() throws Exception {
            try {
                // A capture window of 1 is sent as 0, and any other window is sent unchanged; 5
                // stays 5.
                return this.stat.getValue( capturePanel.getWindow()!=1 ? capturePanel.getWindow() : 0 );
            } catch (commandManager.ErrorInCommandException ex) {
                Logger.getLogger(ViewStatisticsGraphic.class.getName()).log(Level.SEVERE, null, ex);
            } catch (StatControl.InvalidReportFormat ex) {
                Logger.getLogger(ViewStatisticsGraphic.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(ViewStatisticsGraphic.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Each error listed above is logged and gives null, which done treats as nothing to
            // show.
            return null;
        }

        @Override
        protected void done(){
            try {
                // get rethrows any other exception from the background fetch as an
                // ExecutionException, which is logged below.
                ValueStamp[] vs = get();
                if (vs == null)
                    return;

                // Only a successful fetch reaches the graph; a failed one leaves it as it was.
                setData(stat, vs);

            } catch (InterruptedException ex) {
                Logger.getLogger(ViewStatisticsGraphic.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(ViewStatisticsGraphic.class.getName()).log(Level.SEVERE, null, ex);
            }            
        }
    }


    private void pollingTimeSliderStateChanged(ChangeEvent evt)
    {
        // pollingTimeValue keeps slider steps, while the label and the thread get milliseconds: 25
        // steps is 2500 ms.
        pollingTimeValue = pollingTimeSlider.getValue();
        int time = pollingTimeSlider.getValue()*100;
        pollingTimeTextField.setText(time+" ms");
        // A running or paused thread takes the new period at once; before the first poll there is
        // no thread, and the value is used when restartPollingThread creates it.
        if (pt != null){
            pt.setPollingTime(time);
        }
    }
    /**
     * The minimum of 1 keeps the period at least 100 ms. With JSlider's default maximum of 100,
     * the range runs up to 10000 ms.
     */
    private void createPollingSlider(){
        pollingPanel = new JPanel();
        pollingTimeSlider = new JSlider();
        pollingTimeTextField = new JTextField();

        pollingPanel.setLayout( new GridBagLayout() );
        pollingPanel.setBorder( new TitledBorder(new EtchedBorder(), "Polling Time", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.PLAIN, 11), java.awt.Color.black) );
        pollingTimeSlider.setMinorTickSpacing(1);
        pollingTimeSlider.setPaintTicks( true );
        pollingTimeSlider.setMinimum(1);
        pollingTimeSlider.setMajorTickSpacing( 10 );
        pollingTimeSlider.setValue(10);
        pollingTimeSlider.setPreferredSize(new Dimension(36, 27));
        pollingTimeSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                pollingTimeSliderStateChanged(evt);
            }
        });
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 10, 5, 0);
        constraints.weightx = 1.0;
        pollingPanel.add(pollingTimeSlider, constraints);

        pollingTimeTextField.setEditable( false );
        // Matches the slider's starting value of 10 steps, before any change event has fired.
        pollingTimeTextField.setText("1000 ms");
        pollingTimeTextField.setHorizontalAlignment( JTextField.CENTER );
        pollingTimeTextField.setDisabledTextColor( java.awt.Color.black );
        pollingTimeTextField.setPreferredSize( new Dimension( 80, 21 ) );
        pollingTimeTextField.setBorder( new SoftBevelBorder(SoftBevelBorder.LOWERED) );
        // The field is disabled and only displays the period. The black disabled text colour keeps
        // it readable.
        pollingTimeTextField.setEnabled( false );
        constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 10, 5, 10);
        pollingPanel.add(pollingTimeTextField, constraints);

        constraints = new GridBagConstraints();
        constraints.insets = new Insets(0, 10, 5, 10);
        constraints.gridx = 0;
        // Shares row 5 with the capture panel. viewUpdate shows the polling panel in POLLING and
        // the capture panel in the other modes.
        constraints.gridy = 5;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        add(pollingPanel , constraints);
    }

}
