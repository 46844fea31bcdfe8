/*
 * A Swing panel that edits how statistics are captured: a trigger (periodic, every so many slots,
 * or on a value typed into a field) and a window length in slots, each shown as a slider with a
 * slot-count label. The first StatControl registered seeds the controls and stays the reference
 * for the info labels and for change detection, while every registered StatControl receives the
 * trigger settings. Dragging a slider only refreshes labels; releasing it, toggling Capture all,
 * or pressing Enter in the value field runs adjustValues. adjustValues clamps the window, tells
 * ReportOptionsPanelListener objects about changed slot counts, redraws the info text and sends
 * the trigger command to each StatControl. Auto and manual modes decide which sub-panels show and
 * whether the window is tied to the period.
 */
package fenvenia.Node.Stats;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;

import braneLix.StatControl;
import braneLix.commandManager.commandManager;

public class ReportOptionsPanel extends javax.swing.JPanel {
    private StatControl stat; //The statControl from which one obtains current parameters.
    /**
     * Slider bounds, applied in the constructor. JSlider clamps any setValue outside them, so
     * setPeriodValue(5000) leaves the period at 4000 and the label reads "4000 slots".
     */
    final int MAX_PERIOD_SLOTS = 4000;
    final int MIN_PERIOD_SLOTS = 2;
    final int MAX_WINDOW_SLOTS = 200;
    final int MIN_WINDOW_SLOTS = 1;
    /**
     * True when the window must equal the period. It is set from the checkbox, or on the first
     * addStatControl when the reported period equals the reported window.
     */
    private boolean captureall;
    /**
     * Chooses which trigger command adjustValues sends and whether the period slider or the value
     * field is shown. In the code here it is only set from the first StatControl added.
     */
    private boolean triggerPeriodic;
    
    /**
     * In auto mode adjustValues ties the window to the period and a window-slider release commits.
     * Manual mode leaves the window free.
     */
    private boolean auto = true;

    /**
     * Encodes the visibility of the info, window and trigger panels as three 'y'/'n' characters in
     * that order. For example, "nyy" means only the info panel is hidden. setVisibleString reads
     * the same layout back.
     */
    public String isVisibleString()
    {
        String s = "";
        s = s.concat(infoPanel.isVisible() ? "y":"n");
        s = s.concat(windowPanel.isVisible() ? "y":"n");
        s = s.concat(triggerPanel.isVisible() ? "y":"n");        
        return s;
    }

    public void setVisibleString(String s)
    {
        // Strings shorter than three characters are ignored entirely. Characters past the third
        // are not read, and any character other than 'y' hides its panel.
        if (s.length() < 3) return;
        infoPanel.setVisible(String.valueOf(s.charAt(0)).equals("y"));
        windowPanel.setVisible(String.valueOf(s.charAt(1)).equals("y"));
        triggerPanel.setVisible(String.valueOf(s.charAt(2)).equals("y"));
    }
    /**
     * Creates new form ReportOptionsPanel
     */
    public ReportOptionsPanel() {
        initComponents();
        triggervalueRadio.setEnabled(true);
        triggerperiodicRadio.setSelected(true);
        triggerValue.setVisible(false);
        triggerPanel.setBorder(BorderFactory.createTitledBorder("Trigger Type"));
        windowPanel.setBorder(BorderFactory.createTitledBorder("Window Length"));
        infoPanel.setBorder(BorderFactory.createTitledBorder("Current Parameters"));
        triggerperiodicRadio.setText("Periodic");
        triggervalueRadio.setText("Value");
        periodValue.setText(String.valueOf(periodSlider.getValue())+" slots");
        periodSlider.setMajorTickSpacing(200);
        periodSlider.setMaximum(MAX_PERIOD_SLOTS);
        periodSlider.setMinimum(MIN_PERIOD_SLOTS);
        windowSlider.setMajorTickSpacing(10);
        windowSlider.setMaximum(MAX_WINDOW_SLOTS);
        windowSlider.setMinimum(MIN_WINDOW_SLOTS);
        windowValue.setText(String.valueOf(periodSlider.getValue())+" slots");
        captureallLabel.setText("Capture all");

        // Everything below initComponents overrides the resource-map texts, borders and tick
        // spacing it applied. The panel starts with only the window panel visible; setAutoMode,
        // setManualMode or setVisibleString change that later.
        setInfoVisible(false);
        setTriggerVisible(false);
        getButton.setVisible(false);

        
        // This overrides the enable a few lines up, so the value radio ends disabled and the
        // periodic radio stays selected.
        triggervalueRadio.setEnabled(false);
        triggerperiodicRadio.setSelected(true);
    }
    public void setInfoVisible(boolean visible)
    {
        infoPanel.setVisible(visible);
    }
    public void setWindowVisible(boolean visible)
    {
        windowPanel.setVisible(visible);
    }
    public void setTriggerVisible(boolean visible)
    {
        triggerPanel.setVisible(visible);
    }

    /**
     * Every StatControl that receives trigger commands, in registration order. It is a raw Vector,
     * so entries are cast back when read, and one added twice is sent each command twice.
     */
    Vector statsControl = new Vector();
    void addStatControl(StatControl stat)
    {
        statsControl.add(stat);
        // Only the first registration seeds the panel: stat becomes the display and comparison
        // reference, and the sliders take its period and window. The window is set after the
        // period, so the stat's own window wins even if captureall makes the period listener copy
        // the period into it. captureall is then derived: period 100 with window 100 gives true,
        // and period 100 with window 20 gives false.
        if (statsControl.size() == 1)
        {
            this.stat = stat;
            setPeriodValue(stat.getTriggerPeriod());
            setWindowValue(stat.getWindow());
            triggerPeriodic = stat.isTriggerPeriodic();
            captureall = (getPeriod() == getWindow());
            triggerValue.setText(String.valueOf(stat.getTriggerValue()));
        }        
        // This runs for every registration, so the new StatControl and all earlier ones are sent
        // the current trigger settings at once.
        adjustValues();
    }    
    void removeStatControl(StatControl stat)
    {
        // This only drops it from the command list; stat keeps pointing at whatever StatControl it
        // was set to, even if that one is removed here.
        statsControl.remove(stat);
    }
    /**
     * Manual layout: the window slider with the Get button, which sits in the cell that Capture
     * all uses. Setting auto to false stops adjustValues from tying the window to the period and
     * stops window-slider releases from committing.
     */
    public void setManualMode()
    {
        setWindowVisible(true);
        setTriggerVisible(false);
        setInfoVisible(false);
        getButton.setVisible(true);
        captureallLabel.setVisible(false);

        auto = false;
    }
    /**
     * Auto layout hides the window panel and the Get button and shows the trigger panel. The
     * window then changes only through captureall or clamping to the period in adjustValues.
     */
    void setAutoMode()
    {
        setWindowVisible(false);
        setTriggerVisible(true);
        setInfoVisible(false);
        getButton.setVisible(false);
        captureallLabel.setVisible(true);
        auto = true;
    }
    /**
     * This reads stat throughout, so addStatControl must have run first.
     */
    void updateText(){
        // The window in samples is the window in slots times the variable size. doubleToString may
        // append a unit suffix such as " k", which is kept: 2500 is shown as "2.5 k". Decimals
        // are cut from a number without a suffix only.
        String s = doubleToString(stat.getSize() * getWindow());
        if (s.contains(".") && s.endsWith(" ")) s = s.substring(0, s.lastIndexOf("."));
            currentWindowLabel.setText("Window: " + s + " samples");
        // The trigger label follows the radio button. The period in seconds is slot duration times
        // period divided by 1000: for example, 10 ms times 250 slots gives 2.5, shown as "2.5 s".
        if (triggerperiodicRadio.isSelected())
            currentTriggerLabel.setText("Periodic trigger: " + doubleToString((double)stat.getSlotDurationMs() * getPeriod()/1000) + "s");
        else
            currentTriggerLabel.setText("Value trigger: "+ getValue());
        // sampleSpeed can exceed 1000, so the suffix appears here too: 2500 Hz reads "2.5 kHz".
        speedLabel.setText("Capture speed: " + doubleToString(sampleSpeed()) + "Hz");
        slotDurationLabel.setText("Object slot duration: " + stat.getSlotDurationMs() + " ms");
        sizeLabel.setText("Variable size: " + stat.getSize());
        // These three follow the triggerPeriodic field rather than the radio button. The period
        // slider and the value field share a column of the trigger panel, so exactly one of them
        // shows.
        triggerValue.setVisible(!triggerPeriodic);
        periodSlider.setVisible(triggerPeriodic);
        periodValue.setVisible(triggerPeriodic);
        captureallLabel.setSelected(captureall);
    }
    void adjustValues() { //Keeps all windows and samples between limits
        // The else pairs with the captureall test. With captureall, the window copies the period;
        // for example, period 300 puts 300 into a slider capped at 200, giving 200. Otherwise the
        // window is only lowered to the period: period 50 with window 80 gives 50. In manual mode
        // neither applies.
        if (auto)
            if (captureall){
                setWindowValue(getPeriod());
            }
            else
                if (getWindow() > getPeriod()) setWindowValue(getPeriod());

        // This runs before the commands below, so slider values are compared with what stat
        // reports before this round's settings are sent.
        checkUpdates(); //Notify listeners of modified values
        updateText();
        // One command goes to each StatControl in registration order. The first
        // ErrorInCommandException ends the loop and is logged, so StatControls after it keep their
        // previous trigger.
        if (triggerPeriodic) {
            try {
                for (int i=0; i < statsControl.size(); i++) {
                    ((StatControl)statsControl.get(i)).setPeriodicTrigger(getPeriod(), getWindow());
                }
            } catch (commandManager.ErrorInCommandException ex) {
                Logger.getLogger(ReportOptionsPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        else {
            // getValue parses the text field here. A NumberFormatException is not caught by this
            // block and leaves adjustValues.
            try {
                for (int i=0; i < statsControl.size(); i++) {
                    ((StatControl)statsControl.get(i)).setValueTrigger(getValue(), getWindow());
                }
            } catch (commandManager.ErrorInCommandException ex) {
                Logger.getLogger(ReportOptionsPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Scales to M above one million, to k above 1000, and to m below 1, with at most one decimal
     * digit. For example, 2500 gives "2.5 k" and 0.05 gives "50 m". Zero and negative inputs fall
     * in the m branch, so 0 gives "0 m". Every result ends with a space or a unit suffix.
     */
    String doubleToString(double x) //Small utility
    {
        // "#0.#" keeps at least one integer digit and at most one fraction digit, using
        // DecimalFormat's default half-even rounding. For example, 1250 gives 1.25, which formats
        // as "1.2 k".
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("#0.#");
        if (x > 1.0E6)
             return (df.format(x/1.0E6) + " M");
        // The thresholds are strict, so exactly 1000 falls through to the plain branch as "1000 ",
        // and exactly 1.0E6 gives "1000 k".
        if (x > 1000)
             return (df.format(x/1000.0) + " k");
        if (x < 1)
             return (df.format(x*1000.0) + " m");

        return (df.format(x) + " ");
    }
    /**
     * The speed is the samples in one window (window slots times variable size) divided by the
     * period duration in seconds. For example, window 10, size 4, slot 5 ms and period 100 give
     * 40000 / 500 = 80 Hz. The period slider never goes below MIN_PERIOD_SLOTS, 2.
     */
    double sampleSpeed() //Returns capture speed in Hz
    {
        return (double)(1000*getWindow()*stat.getSize())/(stat.getSlotDurationMs() * getPeriod());
    }
    int getPeriod() { //Returns period in number of slots
        return periodSlider.getValue();
    }
    int getWindow() { //Returns window length in slots
        return windowSlider.getValue();
    }
    /**
     * Empty or non-numeric text makes the Double constructor throw NumberFormatException. That
     * exception also passes out of updateText when the value radio is selected, and out of
     * adjustValues when triggerPeriodic is false.
     */
    double getValue() {
        return (new Double(triggerValue.getText())).doubleValue();
    }
    /**
     * setValue fires the change listener, which calls back here with the same value; that inner
     * call changes nothing, so the recursion stops. The label is read back from the slider, so it
     * shows the clamped value rather than the argument.
     */
    void setPeriodValue(int value) {
        periodSlider.setValue(value);
        periodValue.setText(String.valueOf(periodSlider.getValue())+" slots");
    }
    void setWindowValue(int value) {
        windowSlider.setValue(value);
        windowValue.setText(String.valueOf(windowSlider.getValue())+" slots");
    }

    private void checkUpdates() { //This is called always that a parameter is modified
        // Only stat is compared, not the other StatControls. A listener hears of a change only
        // when a slider differs from what stat reports, and it receives the slider's slot count.
        if (getPeriod() != stat.getTriggerPeriod())
            callTriggerPeriodModified(); //Calls ReportOptionsPanelListener.TriggerPeriodModified(int)

        if (getWindow() != stat.getWindow())
            callWindowModified();//.WindowModified(int)
    }
    
    /**
     * Builds the trigger, window and info sub-panels inside this panel's GridBagLayout. Texts and
     * fonts come from the application resource map, and the constructor replaces several of them
     * afterwards.
     */
    private void initComponents() {

        triggerPanel = new javax.swing.JPanel();
        triggerperiodicRadio = new javax.swing.JRadioButton();
        triggervalueRadio = new javax.swing.JRadioButton();
        periodSlider = new javax.swing.JSlider();
        periodValue = new javax.swing.JLabel();
        triggerValue = new javax.swing.JTextField();
        windowPanel = new javax.swing.JPanel();
        windowSlider = new javax.swing.JSlider();
        windowValue = new javax.swing.JLabel();
        captureallLabel = new javax.swing.JCheckBox();
        getButton = new javax.swing.JButton();
        infoPanel = new javax.swing.JPanel();
        currentWindowLabel = new javax.swing.JLabel();
        currentTriggerLabel = new javax.swing.JLabel();
        speedLabel = new javax.swing.JLabel();
        slotDurationLabel = new javax.swing.JLabel();
        sizeLabel = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        setLayout(new java.awt.GridBagLayout());

        // The resource map is looked up for this class through the FenveniaApp application
        // context; keys such as "periodValue.font" are read from it below.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(fenvenia.FenveniaApp.class).getContext().getResourceMap(ReportOptionsPanel.class);
        triggerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("windowPanel.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("windowPanel.border.titleFont"))); // NOI18N
        triggerPanel.setName("triggerPanel"); // NOI18N
        triggerPanel.setLayout(new java.awt.GridBagLayout());

        triggerperiodicRadio.setFont(resourceMap.getFont("periodValue.font")); // NOI18N
        triggerperiodicRadio.setText(resourceMap.getString("triggerperiodicRadio.text")); // NOI18N
        triggerperiodicRadio.setName("triggerperiodicRadio"); // NOI18N
        triggerperiodicRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                triggerperiodicRadioActionPerformed(evt);
            }
        });
        // The periodic radio sits at column 0, row 0, with the value radio directly below it in
        // row 1.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        triggerPanel.add(triggerperiodicRadio, gridBagConstraints);

        triggervalueRadio.setFont(resourceMap.getFont("periodValue.font")); // NOI18N
        triggervalueRadio.setText(resourceMap.getString("triggervalueRadio.text")); // NOI18N
        triggervalueRadio.setName("triggervalueRadio"); // NOI18N
        triggervalueRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                triggervalueRadioActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        triggerPanel.add(triggervalueRadio, gridBagConstraints);

        periodSlider.setFont(resourceMap.getFont("periodValue.font")); // NOI18N
        periodSlider.setMajorTickSpacing(5);
        periodSlider.setPaintTicks(true);
        periodSlider.setName("periodSlider"); // NOI18N
        periodSlider.setPreferredSize(new java.awt.Dimension(200, 44));
        // Mouse release is what commits a period change through adjustValues; the change listener
        // below only updates labels. A slider moved from the keyboard therefore changes labels
        // without sending anything.
        periodSlider.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                periodSliderMouseReleased(evt);
            }
        });
        periodSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                periodSliderStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // The period slider spans rows 0 and 1 of column 1, the same area as triggerValue at row
        // 1. updateText keeps only one of them visible.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 17, 0, 0);
        triggerPanel.add(periodSlider, gridBagConstraints);

        periodValue.setFont(resourceMap.getFont("periodValue.font")); // NOI18N
        periodValue.setText(resourceMap.getString("periodValue.text")); // NOI18N
        periodValue.setName("periodValue"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 17, 0, 0);
        triggerPanel.add(periodValue, gridBagConstraints);

        triggerValue.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        triggerValue.setText(resourceMap.getString("triggerValue.text")); // NOI18N
        triggerValue.setName("triggerValue"); // NOI18N
        triggerValue.setPreferredSize(new java.awt.Dimension(70, 20));
        triggerValue.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                triggerValueKeyPressed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        triggerPanel.add(triggerValue, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 4.0;
        // The trigger panel goes in row 2, below the window panel in row 1.
        add(triggerPanel, gridBagConstraints);

        windowPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("windowPanel.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("windowPanel.border.titleFont"))); // NOI18N
        windowPanel.setName("windowPanel"); // NOI18N
        windowPanel.setLayout(new java.awt.GridBagLayout());

        windowSlider.setFont(resourceMap.getFont("periodValue.font")); // NOI18N
        windowSlider.setPaintTicks(true);
        windowSlider.setName("windowSlider"); // NOI18N
        windowSlider.setPreferredSize(new java.awt.Dimension(200, 44));
        windowSlider.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                windowSliderMouseReleased(evt);
            }
        });
        windowSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                windowSliderStateChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 2.0;
        windowPanel.add(windowSlider, gridBagConstraints);

        windowValue.setFont(resourceMap.getFont("periodValue.font")); // NOI18N
        windowValue.setText(resourceMap.getString("windowValue.text")); // NOI18N
        windowValue.setName("windowValue"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        windowPanel.add(windowValue, gridBagConstraints);

        captureallLabel.setFont(resourceMap.getFont("periodValue.font")); // NOI18N
        captureallLabel.setText(resourceMap.getString("captureallLabel.text")); // NOI18N
        captureallLabel.setName("captureallLabel"); // NOI18N
        captureallLabel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                captureallLabelActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        // Capture all and the Get button both use cell (0,0) of the window panel. setAutoMode and
        // setManualMode make only one of them visible.
        windowPanel.add(captureallLabel, gridBagConstraints);

        getButton.setText(resourceMap.getString("getButton.text")); // NOI18N
        getButton.setName("getButton"); // NOI18N
        getButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        windowPanel.add(getButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(windowPanel, gridBagConstraints);

        infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, resourceMap.getString("infoPanel.border.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, resourceMap.getFont("infoPanel.border.titleFont"))); // NOI18N
        infoPanel.setName("infoPanel"); // NOI18N
        infoPanel.setLayout(new java.awt.GridBagLayout());

        // On screen the info labels are ordered by gridy: size in row 0, slot duration in 1,
        // window in 2, trigger in 3 and speed in 4, not in creation order.
        currentWindowLabel.setFont(resourceMap.getFont("speedLabel.font")); // NOI18N
        currentWindowLabel.setText(resourceMap.getString("currentWindowLabel.text")); // NOI18N
        currentWindowLabel.setName("currentWindowLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(currentWindowLabel, gridBagConstraints);

        currentTriggerLabel.setFont(resourceMap.getFont("speedLabel.font")); // NOI18N
        currentTriggerLabel.setText(resourceMap.getString("currentTriggerLabel.text")); // NOI18N
        currentTriggerLabel.setName("currentTriggerLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(currentTriggerLabel, gridBagConstraints);

        speedLabel.setFont(resourceMap.getFont("speedLabel.font")); // NOI18N
        speedLabel.setText(resourceMap.getString("speedLabel.text")); // NOI18N
        speedLabel.setName("speedLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(speedLabel, gridBagConstraints);

        slotDurationLabel.setFont(resourceMap.getFont("speedLabel.font")); // NOI18N
        slotDurationLabel.setText(resourceMap.getString("slotDurationLabel.text")); // NOI18N
        slotDurationLabel.setName("slotDurationLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(slotDurationLabel, gridBagConstraints);

        sizeLabel.setFont(resourceMap.getFont("speedLabel.font")); // NOI18N
        sizeLabel.setText(resourceMap.getString("sizeLabel.text")); // NOI18N
        sizeLabel.setName("sizeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(sizeLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(infoPanel, gridBagConstraints);
    }

    /**
     * This fires on every change, including each drag step. With captureall set, the window label
     * follows the period live, but nothing reaches the StatControls until the mouse is released.
     */
    private void periodSliderStateChanged(ChangeEvent evt) {
        setPeriodValue(periodSlider.getValue());
        if (captureall) setWindowValue(getPeriod());
    }

    private void windowSliderStateChanged(ChangeEvent evt) {
        setWindowValue(windowSlider.getValue());
    }

    /**
     * In manual mode a release does nothing, so the window is neither clamped nor sent; listeners
     * act through the Get button instead.
     */
    private void windowSliderMouseReleased(MouseEvent evt) {
        if (auto) adjustValues();
    }

    private void periodSliderMouseReleased(MouseEvent evt) {
        adjustValues();
    }

    /**
     * While captured, the window slider is disabled, because adjustValues overwrites the window
     * with the period on every commit.
     */
    private void captureallLabelActionPerformed(ActionEvent evt) {
        captureall = captureallLabel.isSelected();
        windowSlider.setEnabled(!captureall);
        adjustValues();
    }

    private void triggervalueRadioActionPerformed(ActionEvent evt) {
    }

    private void triggerperiodicRadioActionPerformed(ActionEvent evt) {
    }

    /**
     * A gray background marks text typed but not yet committed. Every key, Enter included, first
     * sets gray; Enter then restores white and commits the value through adjustValues.
     */
    private void triggerValueKeyPressed(KeyEvent evt) {
        triggerValue.setBackground(Color.LIGHT_GRAY);

        if (evt.getKeyCode() == KeyEvent.VK_ENTER){
            triggerValue.setBackground(Color.WHITE);
            adjustValues();
        }
    }

    private void getButtonActionPerformed(ActionEvent evt) {
        callGetButtonAction();
    }
    /**
     * Listeners are called in registration order. It is a raw Vector, so one registered twice is
     * called twice, and remove drops only the first match.
     */
    Vector listeners = new Vector();
    public void addReportOptionsPanelListener( ReportOptionsPanelListener listener ) {
           listeners.add( listener );
    }
    public void removeReportOptionsPanelListener( ReportOptionsPanelListener listener ) {
        listeners.remove( listener );
    }
    /**
     * Runs only from the Get button, which is visible in manual mode.
     */
    private void callGetButtonAction() {
        for ( int i=0; i < listeners.size(); i++ ) {
            ((ReportOptionsPanelListener)listeners.get(i)).GetButtonAction();
        }
    }
    private void callWindowModified() {
        for ( int i=0; i < listeners.size(); i++ ) {
            ((ReportOptionsPanelListener)listeners.get(i)).WindowModified(getWindow());
        }
    }
    private void callTriggerPeriodModified() {
        for ( int i=0; i < listeners.size(); i++ ) {
            ((ReportOptionsPanelListener)listeners.get(i)).TriggerPeriodModified(getPeriod());
        }
    }
    private void callTriggerTypeModified() {
        for ( int i=0; i < listeners.size(); i++ ) {
            ((ReportOptionsPanelListener)listeners.get(i)).TriggerTypeModified(triggerperiodicRadio.isSelected());
        }
    }

    
    /**
     * WindowModified and TriggerPeriodModified receive the new slot count from checkUpdates, and
     * GetButtonAction fires from the Get button. TriggerTypeModified receives true when the
     * periodic radio is selected.
     */
    public interface ReportOptionsPanelListener {
           void WindowModified(int window);
           void TriggerPeriodModified(int period);
           void TriggerTypeModified(boolean periodic);
           void GetButtonAction();
    }
    private javax.swing.JCheckBox captureallLabel;
    private javax.swing.JLabel currentTriggerLabel;
    private javax.swing.JLabel currentWindowLabel;
    private javax.swing.JButton getButton;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JSlider periodSlider;
    private javax.swing.JLabel periodValue;
    private javax.swing.JLabel sizeLabel;
    private javax.swing.JLabel slotDurationLabel;
    private javax.swing.JLabel speedLabel;
    private javax.swing.JPanel triggerPanel;
    private javax.swing.JTextField triggerValue;
    private javax.swing.JRadioButton triggerperiodicRadio;
    private javax.swing.JRadioButton triggervalueRadio;
    private javax.swing.JPanel windowPanel;
    private javax.swing.JSlider windowSlider;
    private javax.swing.JLabel windowValue;
    
}
