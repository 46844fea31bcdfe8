/*
 * Builds a Swing panel that shows one table row per object reported by a WaveformControl, plus
 * labels with totals summed across those objects. Refresh drives everything: it empties the table,
 * asks the control to refresh, reads getExecInfo, adds a row per entry and rewrites the CPU,
 * operation, utilization and fault labels. Fault figures are relative to a baseline kept in
 * resetCounter and resetTstamp. The clear-faults button moves that baseline to the values seen by
 * the latest Refresh, then refreshes again. initComponents must run before anything touches the
 * widgets, which is why the constructor calls it first.
 */
package fenvenia.Node.Waveform;

import java.text.DecimalFormat;

import javax.swing.JPanel;

import braneLix.WaveformControl;
import braneLix.commandManager.ObjectInfo;
import braneLix.commandManager.commandManager;

import fenvenia.Utils.NormalTableModel;

public class WaveformInfoView extends JPanel {

    /**
     * Table model in use after construction; it replaces the placeholder model that initComponents
     * installs.
     */
    NormalTableModel model;
    private WaveformControl waveform;
    /**
     * Faults since the last clear-faults press, as computed by the latest Refresh;
     * clearFaultsActionPerformed folds it into resetCounter.
     */
    Integer totalfaults = 0;
    String rowsTotal[] = {"", "MEAN", "MAX"};
    /**
     * Sum of fault counts already cleared; Refresh subtracts it from the raw total.
     */
    private Integer resetCounter = 0;
    /**
     * Timestamp of the first object when faults were last cleared; the fault frequency is measured
     * from it.
     */
    private Integer resetTstamp = 0;
    /**
     * Timestamp of the first object seen by the latest Refresh that got past the null check.
     */
    private Integer lastTS=0;

    public WaveformInfoView(String name, WaveformControl aux) {
        // The widgets are created here, and every line below uses them.
        initComponents();

        model = new NormalTableModel(ObjectInfo.listColumns());
        table.setModel(model);
        waveform = aux;
        title.setText(name);

        // These placeholders stay until a Refresh gets non-null exec info, which the call below
        // tries at once.
        totalUsLabel.setText("Total CPU: N/A");
        totalMacLabel.setText("Total MOPTS: N/A");
         totalMacSecLabel.setText("Total MOP/s: N/A");
        totalRelLabel.setText("Utilization: N/A");
        totalFaults.setText("Total Faults: N/A");
        totalFaultsFreq.setText("Faults Freq: N/A");
        clearFaults.setText("Clear Faults Counter");
        Refresh();
    }

    public void Refresh() {

        clearTable();
        DecimalFormat df = new DecimalFormat("00.00");

        try {
            // A failed refresh is only printed; the method then goes on with whatever getExecInfo
            // returns.
            waveform.refresh();
        } catch (commandManager.ErrorInCommandException ex) {
            ex.printStackTrace();
        }
        
        ObjectInfo[] execs = waveform.getExecInfo();
        // The table has already been emptied, so null leaves it empty while the labels keep their
        // previous texts.
        if (execs == null) {
            return;
        }

        Integer totalmeanus = 0;
        Integer totalmaxus = 0;
        Double totalmeanmacs = 0.0;
        Double totalmaxmacs = 0.0;
                Double totalmeanmacsec = 0.0;
        Double totalmaxmacsec = 0.0;
        Double totalmeanrel = 0.0;
        Double totalmaxrel = 0.0;
        Double totalfaultsFreq = 0.0;
        
        // Recomputed from zero on every Refresh, so the sum reflects only the objects reported
        // now.
        totalfaults=0;
        
        for (int i = 0; i < execs.length; i++) {
            addProcess(execs[i].toStrings());
            totalmeanus += execs[i].cpu_usec;
            totalmaxus += execs[i].max_usec;
            totalmeanmacs += execs[i].mean_mops;
            totalmaxmacs += execs[i].max_mops;
                // Operations per period scaled by 1000: mean_mops 2 and period 500 add 4.0.
                totalmeanmacsec += execs[i].mean_mops/execs[i].period*1000.0;
            totalmaxmacsec += execs[i].max_mops/execs[i].period*1000.0;            
            // Share of the period used, in percent: cpu_usec 250 and period 1000 add 25.0.
            // Multiplying by 100.0 first makes the division floating-point, so a zero period
            // yields infinity or NaN rather than an exception.
            totalmeanrel += execs[i].cpu_usec * 100.0 / execs[i].period;
            totalmaxrel += execs[i].max_usec * 100.0 / execs[i].period;
            totalfaults+=execs[i].nof_rtfaults;
        }
        
        // Example: objects reporting 12 and 18 faults give 30; with resetCounter at 10, the label
        // shows 20.
        totalfaults-=resetCounter;
        
        // Only the first entry's timestamp is used; an empty array would throw here.
        lastTS =execs[0].tstamp;
        // Example: 30 faults with tstamp 1500 and the last clear at 1000 gives 0.06 faults per ts;
        // no slot since the clear gives 0.
        totalfaultsFreq=execs[0].tstamp!=resetTstamp.intValue() ? totalfaults.doubleValue()/(execs[0].tstamp-resetTstamp) : 0.0;
        
        // The microsecond totals are Integers, so they print without decimals, unlike the
        // DecimalFormat values below.
        totalUsLabel.setText("Total CPU: " + totalmeanus.toString() + " us mean, " + totalmaxus.toString() + " us max");
        totalMacLabel.setText("Total MOPTS: " + df.format(totalmeanmacs) + " mean, " + df.format(totalmaxmacs) + " max");
                totalMacSecLabel.setText("Total MOP/s: " + df.format(totalmeanmacsec) + " mean, " + df.format(totalmaxmacsec) + " max");
        totalRelLabel.setText("Utilization: " + df.format(totalmeanrel) + "% mean, " + df.format(totalmaxrel) + "% max");
        totalFaults.setText("Total Faults: " + totalfaults);
        // The pattern 00.00 pads to two integer digits and rounds to two decimals: 5.5 shows as
        // 05.50.
        totalFaultsFreq.setText("Faults Freq: " + df.format(totalfaultsFreq) + " faults/ts");  

        // Rebuilds the table's UI delegate and repaints, so the rows added above show.
        table.updateUI();
    }

    void addProcess(Object[] aux) {
        // Rows are appended in the order received, so the table follows getExecInfo's order.
        model.addRow(aux);
    }

    void clearTable() {
        model.clearRows();
    }

    private void initComponents() {

        jLabel2 = new javax.swing.JLabel();
        title = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        Refresh = new javax.swing.JButton();
        Clear = new javax.swing.JButton();
        totalUsLabel = new javax.swing.JLabel();
        totalMacLabel = new javax.swing.JLabel();
        totalRelLabel = new javax.swing.JLabel();
        totalMacSecLabel = new javax.swing.JLabel();
        totalFaults = new javax.swing.JLabel();
        totalFaultsFreq = new javax.swing.JLabel();
        clearFaults = new javax.swing.JButton();

        // The resource map supplies texts and the title font by key; the constructor overwrites
        // the title and the total labels afterwards.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(fenvenia.FenveniaApp.class).getContext().getResourceMap(WaveformInfoView.class);
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        setName("Form"); // NOI18N
        setLayout(new java.awt.GridBagLayout());

        title.setFont(resourceMap.getFont("title.font")); // NOI18N
        title.setText(resourceMap.getString("title.text")); // NOI18N
        title.setName("title"); // NOI18N
        // The title spans five grid columns in row 0, with 20 pixels of space below it.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 20, 0);
        add(title, gridBagConstraints);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Placeholder model with four empty rows of six string columns, where only column 4 is
        // editable. It lasts until the constructor installs the NormalTableModel.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null, null},
                {null, null, null, null, null, null},
                {null, null, null, null, null, null},
                {null, null, null, null, null, null}
            },
            new String [] {
                "Process Name", "PID", "Status", "Tslot", "CPU (usec)", "CPU (%)"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, true, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        table.setColumnSelectionAllowed(true);
        table.setName("table"); // NOI18N
        table.setRowHeight(30);
        table.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(table);
        table.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("table.columnModel.title0")); // NOI18N
        table.getColumnModel().getColumn(1).setPreferredWidth(50);
        table.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("table.columnModel.title1")); // NOI18N
        table.getColumnModel().getColumn(2).setPreferredWidth(50);
        table.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("table.columnModel.title2")); // NOI18N
        table.getColumnModel().getColumn(3).setPreferredWidth(50);
        table.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("table.columnModel.title4")); // NOI18N
        table.getColumnModel().getColumn(4).setHeaderValue(resourceMap.getString("table.columnModel.title3")); // NOI18N
        table.getColumnModel().getColumn(5).setHeaderValue(resourceMap.getString("table.columnModel.title5")); // NOI18N

        // Row 5 holds the table. Its weights of 1.0 give it all spare space when the panel grows,
        // while the other cells keep their preferred size.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(20, 4, 0, 0);
        add(jScrollPane1, gridBagConstraints);

        Refresh.setText(resourceMap.getString("Refresh.text")); // NOI18N
        Refresh.setName("Refresh"); // NOI18N
        Refresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RefreshActionPerformed(evt);
            }
        });
        // Layout grid: column 0 has Refresh in row 1 and Clear in row 2. Columns 1 to 3 hold the
        // total labels in rows 1 and 2, and clear-faults sits at column 3, row 3.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        add(Refresh, gridBagConstraints);

        Clear.setText(resourceMap.getString("Clear.text")); // NOI18N
        Clear.setName("Clear"); // NOI18N
        Clear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ClearActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
        add(Clear, gridBagConstraints);

        totalUsLabel.setText(resourceMap.getString("totalUsLabel.text")); // NOI18N
        totalUsLabel.setName("totalUsLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
        add(totalUsLabel, gridBagConstraints);

        totalMacLabel.setText(resourceMap.getString("totalMacLabel.text")); // NOI18N
        totalMacLabel.setName("totalMacLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
        add(totalMacLabel, gridBagConstraints);

        totalRelLabel.setText(resourceMap.getString("totalRelLabel.text")); // NOI18N
        totalRelLabel.setName("totalRelLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
        add(totalRelLabel, gridBagConstraints);

        totalMacSecLabel.setText(resourceMap.getString("totalMacSecLabel.text")); // NOI18N
        totalMacSecLabel.setName("totalMacSecLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
        add(totalMacSecLabel, gridBagConstraints);

        totalFaults.setText(resourceMap.getString("totalFaults.text")); // NOI18N
        totalFaults.setName("totalFaults"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
        add(totalFaults, gridBagConstraints);

        totalFaultsFreq.setText(resourceMap.getString("totalFaultsFreq.text")); // NOI18N
        totalFaultsFreq.setName("totalFaultsFreq"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 25, 0, 0);
        add(totalFaultsFreq, gridBagConstraints);

        clearFaults.setText(resourceMap.getString("clearFaults.text")); // NOI18N
        clearFaults.setName("clearFaults"); // NOI18N
        clearFaults.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearFaultsActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(clearFaults, gridBagConstraints);
    }

    private void RefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_RefreshActionPerformed
        Refresh();

    }//GEN-LAST:event_RefreshActionPerformed

    private void ClearActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ClearActionPerformed
        // Only the rows are dropped; the totals stay on the labels, and the next Refresh fills the
        // table again.
        model.clearRows();
        table.updateUI();
    }//GEN-LAST:event_ClearActionPerformed

    private void clearFaultsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearFaultsActionPerformed

        // totalfaults is already net of resetCounter, so adding it makes resetCounter equal the
        // raw sum seen by the latest Refresh. Example: raw 30 with resetCounter 10 gives
        // totalfaults 20, then resetCounter becomes 30, and a later raw 34 shows 4.
        resetCounter+=totalfaults;
        // The baseline comes from the latest Refresh, not from the press itself, so faults that
        // arrived after that Refresh still count after the clear.
        resetTstamp=lastTS;
    
        // Refreshing right away shows the reset; if the timestamp has not moved since, the
        // frequency shows 0.
        Refresh();
        
    }//GEN-LAST:event_clearFaultsActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton Clear;
    private javax.swing.JButton Refresh;
    private javax.swing.JButton clearFaults;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable table;
    private javax.swing.JLabel title;
    private javax.swing.JLabel totalFaults;
    private javax.swing.JLabel totalFaultsFreq;
    private javax.swing.JLabel totalMacLabel;
    private javax.swing.JLabel totalMacSecLabel;
    private javax.swing.JLabel totalRelLabel;
    private javax.swing.JLabel totalUsLabel;
    // End of variables declaration//GEN-END:variables
}
