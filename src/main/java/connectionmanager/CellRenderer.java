package connectionmanager;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of DatabaseSelectorDialog's connections table: draws each cell's value as text, a null
 * cell (the database of a host-only row) blank, in the table's selection colours.
 */
public class CellRenderer extends DefaultTableCellRenderer {
}
