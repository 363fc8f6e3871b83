/*
 * Modal dialog for choosing a MySQL hostname and database, seeded from a table model whose columns
 * 0, 1 and 2 hold hostname, database and username. The constructor fills the hostname combobox
 * with the distinct hosts, then the database combobox with the databases recorded for the selected
 * host. Changing the host refills the database list. List databases asks for credentials through
 * CredentialsDialog, runs SHOW DATABASES over JDBC and replaces the database list with the result.
 * Ok copies both combobox values into hostname and database, which the caller reads after the
 * modal show returns.
 */
package connectionmanager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DatabaseDialog extends javax.swing.JDialog {
	/**
	 * True until Ok is pressed, so Cancel and closing the window both report a cancel.
	 */
	public boolean cancelled = true;
	/**
	 * Also rewritten while the dialog is open, by initDatabaseCombo and listButtonActionPerformed,
	 * so the caller should rely on it only when cancelled is false.
	 */
	public String hostname;
	public String database;
	/**
	 * Shared row source for the host list, the per-host database lists and the usernames offered
	 * for credentials; the code here only reads it.
	 */
	private TableModel model;

	public DatabaseDialog(JDialog parent, TableModel model) {
		super(parent, true);
		this.model = model;
		this.initComponents();
		// Order matters: initDatabaseCombo reads the selected hostname, which exists only after
		// initHostnameCombo sets the model. Replacing a model does not fire the action listener,
		// so this call is what fills the database list at first.
		this.initHostnameCombo();
		this.initDatabaseCombo();
		super.setLocationRelativeTo(parent);
		// Enter triggers Ok.
		super.getRootPane().setDefaultButton(okButton);
		/* With a single host, give the database combobox focus */
		if (this.hostnameCombo.getModel().getSize() == 1) this.databaseCombo.requestFocus();
	}
	
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jLabel10 = new JLabel();
        jLabel9 = new JLabel();
        databaseCombo = new JComboBox<String>();
        okButton = new JButton();
        cancelButton = new JButton();
        hostnameCombo = new JComboBox<String>();
        listButton = new JButton();

        setTitle("Database connection");
        setLocationByPlatform(true);
        setModal(true);
        setResizable(false);

        jLabel10.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel10.setText("Database:");

        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText("Hostname:");

        databaseCombo.setEditable(true);

        okButton.setText("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Editable, so a host not in the model can be typed; a selection or a confirmed edit fires
        // the listener that refills the database list.
        hostnameCombo.setEditable(true);
        hostnameCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hostnameComboActionPerformed(evt);
            }
        });

        listButton.setText("List databases");
        listButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                listButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(jLabel9)
                        .add(18, 18, 18)
                        .add(hostnameCombo, 0, 240, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(jLabel10)
                        .add(21, 21, 21)
                        .add(databaseCombo, 0, 240, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(listButton)
                        .addPreferredGap(LayoutStyle.RELATED, 134, Short.MAX_VALUE)
                        .add(cancelButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(okButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(hostnameCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel9))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(databaseCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel10))
                .add(30, 30, 30)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(layout.createParallelGroup(GroupLayout.BASELINE)
                        .add(okButton)
                        .add(cancelButton))
                    .add(listButton))
                .addContainerGap())
        );

        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        this.cancelled = true;
        doClose();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        this.cancelled = false;
        this.hostname = (String) this.hostnameCombo.getSelectedItem();
        this.database = (String) this.databaseCombo.getSelectedItem();
        doClose();
    }

    private void hostnameComboActionPerformed(ActionEvent evt) {
        // Rebuilds the database list for the host now selected or typed, discarding any list
        // fetched from the server.
        initDatabaseCombo();
    }

    private void listButtonActionPerformed(ActionEvent evt) {
    	// Usernames come from the model rows whose hostname equals the current combobox value.
    	// Null usernames are skipped and the HashSet drops repeats.
    	this.hostname = (String) this.hostnameCombo.getSelectedItem();
    	HashSet<String> usernames = new HashSet<String>();
    	int rows = this.model.getRowCount();
    	for (int i = 0; i < rows; i++) {
    		if (this.model.getValueAt(i, 0).equals(this.hostname)) {
    			String username = (String) this.model.getValueAt(i, 2);
    			if (username != null) usernames.add(username);
    		}
    	}
        // Sorted so the credentials combobox lists names in order; e.g. rows bob, alice, bob
        // become alice, bob.
        String[] users = new String[usernames.size()];
        usernames.toArray(users);
        Arrays.sort(users);

        // Blocks until the credentials dialog closes; unless it was cancelled, its username and
        // password fields are read afterwards.
        CredentialsDialog dialog = new CredentialsDialog(this, this.hostname, users);
        dialog.setVisible(true);
        // A cancel leaves the database list untouched.
        if (dialog.cancelled) return;
        try {
	        // Loads and initializes the MySQL driver class so DriverManager can serve jdbc:mysql
	        // URLs; if the class is absent, the exception reaches the error dialog below.
	        Class.forName("com.mysql.jdbc.Driver");
	        String url = String.format("jdbc:mysql://%s/", this.hostname);
			ArrayList<String> databases = new ArrayList<String>();
	        // The connection, statement and result set are closed once the list is read.
	        try (Connection conn = DriverManager.getConnection(url, dialog.username, dialog.password);
	             Statement stmt = conn.createStatement();
	             ResultSet rs = stmt.executeQuery("SHOW DATABASES")) {
				while (rs.next()) {
					// Column 1 of the SHOW DATABASES result holds the database name.
					String db = rs.getString(1);
					// Skip the information_schema database
					if (!db.equals("information_schema")) databases.add(db);
				}
	        }
	        // Names stay in the order the server returned them; the new model selects the first
	        // name, if there is one.
	        this.databaseCombo.setModel(new DefaultComboBoxModel(databases.toArray()));
	        // Opens the list and focuses the editor so the user can pick or type straight away.
	        this.databaseCombo.setPopupVisible(true);
	        this.databaseCombo.getEditor().getEditorComponent().requestFocus();
        } catch (Exception ex) {
            // The list stays as it was; the message says why it was not replaced.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "List databases", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initHostnameCombo() {
    	// The HashSet removes duplicate hosts, so the combobox follows the set's iteration order,
    	// not the table order.
    	HashSet<String> hostnames = new HashSet<String>();
    	int rows = this.model.getRowCount();
    	for (int i = 0; i < rows; i++) {
    		hostnames.add((String) this.model.getValueAt(i, 0));
    	}
        // A non-empty DefaultComboBoxModel selects its first element, and initDatabaseCombo then
        // uses that host.
        this.hostnameCombo.setModel(new DefaultComboBoxModel(hostnames.toArray()));
    }

    private void initDatabaseCombo() {
    	HashSet<String> databases = new HashSet<String>();
    	// Stored in the field as well, so hostname follows the current selection.
    	this.hostname = (String) this.hostnameCombo.getSelectedItem();
    	int rows = this.model.getRowCount();
    	for (int i = 0; i < rows; i++) {
    		// equals is called on the selected hostname, so a row whose column 0 is null does not
    		// match.
    		if (this.hostname.equals(this.model.getValueAt(i, 0))) {
    			// Duplicates collapse in the set; e.g. two rows db1/shop with different users
    			// yield one shop entry.
    			databases.add((String) this.model.getValueAt(i, 1));
    		}
    	}
        this.databaseCombo.setModel(new DefaultComboBoxModel(databases.toArray()));
    }
	
    /**
     * Hiding first ends the modal wait in the caller.
     */
    private void doClose() {
        this.setVisible(false);
        this.dispose();
    }
    
    private JButton cancelButton;
    private JComboBox<String> databaseCombo;
    private JComboBox<String> hostnameCombo;
    private JLabel jLabel10;
    private JLabel jLabel9;
    private JButton listButton;
    private JButton okButton;
}
