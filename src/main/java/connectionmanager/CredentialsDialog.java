/*
 * Modal dialog that asks for a username and password for a MySQL host, optionally bound to a
 * database, and hands the answer back through its public fields. Either constructor builds the
 * components, sets the title text and the username choices, then packs. The caller makes the
 * dialog visible, which blocks because the dialog is modal, and reads cancelled, username,
 * password and cache once it returns. Connect copies the inputs into the fields and closes; Cancel
 * and the window close button both leave cancelled true. Whether the password may be cached is set
 * by the constructor and, only when the checkbox is shown, by the user.
 */
package connectionmanager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class CredentialsDialog extends javax.swing.JDialog {
	/**
	 * Starts true so that any way of closing other than Connect reports a cancel; only
	 * okButtonActionPerformed sets it false.
	 */
	public boolean cancelled = true;
	/**
	 * Read by the caller after the dialog closes. It stays true in the hostname-only constructor.
	 * In the other constructor it is set from the cache argument, then overwritten by the checkbox
	 * state on Connect if the checkbox is visible.
	 */
	public boolean cache = true;
	/**
	 * Both stay null until Connect is pressed; then they hold the combobox value and the password
	 * field contents.
	 */
	public String username = null;
	public String password = null;

	/**
	 * 	Credentials dialog bound to a hostname only.
	 * 	Offers the given usernames for selection, but takes only one password.
	 * 	The password is always cached.
	 */
	public CredentialsDialog(JDialog parent, String hostname, String[] usernames) {
		// Modal, so setVisible(true) on this dialog blocks the caller until doClose runs.
		super(parent, true);
		this.initComponents();
		super.setLocationRelativeTo(parent);
		
		/* ALWAYS remember password */
		this.cacheCheckBox.setVisible(false);
		
		this.titleLabel.setText(String.format("Credentials for mysql://%s/", hostname));
		// With no usernames the combobox keeps its empty model and, being editable, takes a typed
		// name instead.
		if (usernames != null && usernames.length > 0) {
			this.usernameField.setModel(new DefaultComboBoxModel(usernames));
			this.passwordField.requestFocus();
		}
		
		// Packed again after the title text changes, so the window fits the new label.
		this.pack();
		// Enter in a field triggers Connect.
		super.getRootPane().setDefaultButton(okButton);
	}
	
	/**
	 * 	Credentials dialog bound to a hostname and database.
	 * 
	 * 	msg, if not null, replaces "Credentials for" in the title.
	 * 
	 * 	cache: 0 never caches the password, 1 always caches it,
	 * 	2 lets the user decide with a checkbox.
	 */
	public CredentialsDialog(Frame parent, String hostname, String database, String[] usernames, int cache, String msg) {
		super(parent, true);
		this.initComponents();
		super.setLocationRelativeTo(parent);
		
		// A value other than 0, 1 or 2 matches no case, leaving cache true and the checkbox as
		// initComponents created it.
		switch (cache) {
			case 0: this.cache = false;
					this.cacheCheckBox.setVisible(false);
					break;
			case 1: this.cache = true;
					this.cacheCheckBox.setVisible(false);
					break;
			case 2: this.cache = true;
					this.cacheCheckBox.setVisible(true);
					break;
		}
		
		if (msg != null) {
			this.titleLabel.setText(String.format("%s mysql://%s/%s/", msg, hostname, database));
		} else {
			this.titleLabel.setText(String.format("Credentials for mysql://%s/%s/", hostname, database));
		}
		
		if (usernames != null && usernames.length > 0) {
			this.usernameField.setModel(new DefaultComboBoxModel(usernames));
			this.passwordField.requestFocus();
		}
		
		this.pack();
		super.getRootPane().setDefaultButton(this.okButton);
	}
	
	
    /** This method is called from within the constructor to
     * initialize the form.
     */
	
    private void initComponents() {

        okButton = new JButton();
        cancelButton = new JButton();
        titleLabel = new JLabel();
        passwordField = new JPasswordField();
        cacheCheckBox = new JCheckBox();
        usernameField = new JComboBox<String>();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();

        setTitle("Database connection");
        // Routing the title-bar close through closeDialog gives the same cancelled result as the
        // Cancel button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText("Connect");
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

        // Placeholder text; both constructors overwrite it with the formatted host and database.
        titleLabel.setText("Credentials for mysql://%s/%s/");

        cacheCheckBox.setText("Remember this password");

        // Editable, so a username not in the list can be typed; getSelectedItem then returns the
        // typed text.
        usernameField.setEditable(true);
        usernameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                usernameFieldActionPerformed(evt);
            }
        });

        jLabel2.setText("Password:");

        jLabel1.setText("Username:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(titleLabel)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel1)
                            .add(jLabel2))
                        .add(18, 18, 18)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(passwordField, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                            .add(usernameField, 0, 240, Short.MAX_VALUE)))
                    .add(layout.createSequentialGroup()
                        .add(cacheCheckBox, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 12, Short.MAX_VALUE)
                        .add(cancelButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(okButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(titleLabel)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(usernameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .add(12, 12, 12)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(passwordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE, false)
                    .add(cacheCheckBox)
                    .add(okButton)
                    .add(cancelButton))
                .addContainerGap())
        );

        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        this.cancelled = false;
        // The cast relies on the combobox holding strings, which is true both for the usernames
        // array and for typed text.
        this.username = (String) this.usernameField.getSelectedItem();
        // getPassword returns a char array; it is turned into a String because callers read a
        // String field.
        this.password = new String(this.passwordField.getPassword());
        // A hidden checkbox leaves cache at the constructor's choice, so the user cannot override
        // modes 0 and 1 or the hostname-only constructor.
        if (this.cacheCheckBox.isVisible()) {
        	this.cache = this.cacheCheckBox.isSelected();
        }
        doClose();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        this.cancelled = true;
        doClose();
    }

    /**
     * Called from the window listener when the user closes the window; same result as Cancel.
     */
    private void closeDialog(WindowEvent evt) {
        this.cancelled = true;
        doClose();
    }

    /**
     * Does nothing; the username is read only when Connect is pressed.
     */
    private void usernameFieldActionPerformed(ActionEvent evt) {
        
    }

    /**
     * Hiding ends the modal wait in the caller, and the public fields have already been set by
     * then.
     */
    private void doClose() {
        this.setVisible(false);
        this.dispose();
    }
    
    private JButton cancelButton;
    private JCheckBox cacheCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JButton okButton;
    private JPasswordField passwordField;
    private JLabel titleLabel;
    private JComboBox usernameField;
}
