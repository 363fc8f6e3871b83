/*
 * Modal list of saved MySQL connections from which the user picks one. The caller adds each row, a
 * hostname, database and username, through add. Double click, Enter and Select all go through
 * doSelect, which copies the row into the public fields; a row without a database opens
 * DatabaseDialog limited to that row's host. New opens DatabaseDialog over every row to choose a
 * new host and database. On both DatabaseDialog paths username becomes an empty string. The caller
 * reads cancelled and the three strings after the modal show returns.
 */
package connectionmanager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DatabaseSelectorDialog extends javax.swing.JDialog {
    /** An exit status, false once a connection has been chosen, true otherwise */
    public boolean cancelled = true;
    /**
     * These three hold the chosen connection only when cancelled is false.
     */
    public String hostname;
    public String database;
    public String username;
    
    /** Creates the dialog without a parent frame */
    public DatabaseSelectorDialog() {
        // The owner is a new JFrame that is never shown, and the dialog is not positioned relative
        // to it.
        super(new JFrame(), true);
        initComponents();
        // The columns report String.class, which has no JTable default renderer of its own, so the
        // Object renderer set here applies to all three columns.
        this.databasesTable.setDefaultRenderer(Object.class, new CellRenderer());
        this.databasesTable.addMouseListener(new MouseListenerDoubleClick());        
    }
    
    /** Creates new form DatabaseSelectorDialog */
    public DatabaseSelectorDialog(java.awt.Frame parent) {
        super(parent, true);
        this.initComponents();
        super.setLocationRelativeTo(parent);
        this.databasesTable.setDefaultRenderer(Object.class, new CellRenderer());
        this.databasesTable.addMouseListener(new MouseListenerDoubleClick());
    }
    
    /** Selects the clicked row on double click */
    private class MouseListenerDoubleClick extends MouseAdapter {
        @Override public void mouseClicked(MouseEvent e) {
            // A click count of two or more is accepted. The row under the pointer is used rather
            // than the selected row.
            if (e.getClickCount() >= 2) {
                cancelled = false;
                int row = databasesTable.rowAtPoint(e.getPoint());
                doSelect(row);
            }
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        cancelButton = new JButton();
        newButton = new JButton();
        selectButton = new JButton();
        scrollPane = new JScrollPane();
        databasesTable = new JTable();

        // Closing through the window button disposes without touching cancelled, so it keeps its
        // last value: true unless a selection has set it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Database connection");
        setResizable(false);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        newButton.setText("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });

        selectButton.setText("Select");
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        databasesTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Hostname", "Database", "Username"
            }
        ) {
            // All three columns report String and refuse editing, so the table is display-only and
            // its values are cast to String when read.
            Class[] types = new Class [] {
                String.class, String.class, String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            @SuppressWarnings("unchecked")
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        databasesTable.setGridColor(new Color(204, 204, 204));
        // Zero spacing with vertical lines off leaves only light grey horizontal separators
        // between rows.
        databasesTable.setIntercellSpacing(new Dimension(0, 0));
        databasesTable.setRowHeight(24);
        databasesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        databasesTable.setShowVerticalLines(false);
        // Enter is handled in tableKeyPressed.
        databasesTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tableKeyPressed(evt);
            }
        });
        scrollPane.setViewportView(databasesTable);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, scrollPane, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(newButton, GroupLayout.DEFAULT_SIZE, 62, Short.MAX_VALUE)
                        .add(184, 184, 184)
                        .add(cancelButton, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(selectButton, GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(scrollPane, GroupLayout.DEFAULT_SIZE, 218, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.CENTER)
                    .add(newButton)
                    .add(selectButton)
                    .add(cancelButton))
                .addContainerGap())
        );

        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        this.cancelled = true;
        doClose();
    }

    private void selectButtonActionPerformed(ActionEvent evt) {
        int row = this.databasesTable.getSelectedRow();
        // getSelectedRow returns -1 with no selection, and then nothing happens.
        if (row > -1) doSelect(row);
    }

    private void newButtonActionPerformed(ActionEvent evt) {
        // Passes the whole table model, so the nested dialog offers every known host.
        DatabaseDialog dialog = new DatabaseDialog(this, this.databasesTable.getModel());
        // This dialog hides while the nested modal dialog is open; setVisible(true) on the nested
        // dialog blocks until it closes.
        this.setVisible(false);
        dialog.setVisible(true);
        if (!dialog.cancelled) {
            this.cancelled = false;
            this.hostname = dialog.hostname;
            this.database = dialog.database;
            // No username is known for a new connection, so an empty string is reported.
            this.username = "";
            doClose();
        } else {
            // Shown again and, being modal, blocks here until it is closed once more.
            this.setVisible(true);
        }
    }

    private void tableKeyPressed(KeyEvent evt) {
        // Only Enter acts here.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            int row = this.databasesTable.getSelectedRow();
            if (row > -1) doSelect(row);
        }
    }

    /**
     * Takes the connection of the given row; if the row has no database,
     * asks for one among the rows of the same host.
     */
    private void doSelect(int row) {
        this.cancelled = false;
        DefaultTableModel model = (DefaultTableModel) this.databasesTable.getModel();
        // Reads columns 0 to 2 as hostname, database and username, the order in which add inserts
        // them.
        this.hostname = (String) model.getValueAt(row, 0);
        this.database = (String) model.getValueAt(row, 1);
        this.username = (String) model.getValueAt(row, 2);
        // A null database means the row stores only a host. E.g. a row (db1, null, root) among
        // (db1, shop, root) and (db2, web, ann) gives a submodel holding the two db1 rows.
        if (this.database == null) {
            DefaultTableModel submodel = new DefaultTableModel(0, 3);
            int rows = model.getRowCount();
            for (int i = 0; i < rows; i++) {
                String h = (String) model.getValueAt(i, 0);
                if (h != null && h.equals(this.hostname))
                    submodel.addRow(new Object[] {
                        this.hostname, model.getValueAt(i, 1), model.getValueAt(i, 2)
                    });
            }
            // With a single host in the submodel, DatabaseDialog puts focus on its database
            // combobox.
            DatabaseDialog dialog = new DatabaseDialog(this, submodel);
            this.setVisible(false);
            dialog.setVisible(true);
            // On cancel this dialog closes below as cancelled.
            if (!dialog.cancelled) {
                this.cancelled = false;
                this.hostname = dialog.hostname;
                this.database = dialog.database;
                this.username = "";
                doClose();
            } else {
                // Marks the result as cancelled; the doClose below then closes this dialog.
                this.cancelled = true;
            }
        }
        // Reached for every row; when the row had a database, this is the only close.
        this.doClose();
    }

    private void doClose() {
        this.setVisible(false);
        this.dispose();
    }
    
    /**
     * Appends a row at the end of the table. Rows must be added before the dialog is shown,
     * because the modal show blocks the caller.
     */
    public void add(String hostname, String database, String username) {
    	DefaultTableModel model = (DefaultTableModel) databasesTable.getModel();
        model.insertRow(model.getRowCount(), new Object[] { hostname, database, username });
    	// Adds row 0 to the selection; under SINGLE_SELECTION this leaves the first row selected
    	// after each call, so Select or Enter works without a click.
    	databasesTable.addRowSelectionInterval(0, 0);
    }
    
    private JButton cancelButton;
    private JTable databasesTable;
    private JButton newButton;
    private JScrollPane scrollPane;
    private JButton selectButton;
}
