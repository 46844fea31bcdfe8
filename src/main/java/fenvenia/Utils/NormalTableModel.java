package fenvenia.Utils;

import javax.swing.table.DefaultTableModel;

/**
 * A read-only table of rows added one by one.
 */
public class NormalTableModel extends DefaultTableModel {

    public NormalTableModel(String[] columns) {
        super(columns, 0);
    }

    public void clearRows() {
        setRowCount(0);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only; rows change only through the model's methods.
        return false;
    }
}
