/*
 * Checks DatabaseDialog, which is built from a table model of host, database and user rows. One
 * test drives the host and database combo boxes without a server. The other needs a database
 * server on this machine with the test user below, and walks the List databases path: a
 * CredentialsDialog asks for a password, the server's databases fill the combo box, and cancelled
 * or refused credentials must leave that list as it was. Both tests end with every window closed
 * and then check the dialog's public result fields.
 */
package connectionmanager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import static connectionmanager.Dialogs.*;
import static org.junit.Assert.*;

public class DatabaseDialogTest {
    /** The MariaDB user that .ci/run and the README create, allowed the databases cm_test_%. */
    static final String USER = "cm", PASSWORD = "cm-secret";

    /**
     * Two rows share one host and database, and one row has a host with null database and user.
     * The tests expect each host once in the host list, and expect that null among the host's
     * databases.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[][] {
        { "localhost", "alpha", "zed" }, { "localhost", "gamma", "cm" }, { "localhost", "alpha", "cm" },
        { "localhost", null, null }, { "other", "beta", "amy" }
    }, new String[] { "Hostname", "Database", "Username" });
    /**
     * Model and dialog are fields, so each test starts fresh, because JUnit creates one instance
     * per test method.
     */
    private final DatabaseDialog dialog = new DatabaseDialog(null, model);

    @Test
    public void hostChoiceRebuildsDatabaseList() throws Throwable {
        JComboBox<?> hosts = field(dialog, "hostnameCombo");
        JComboBox<?> databases = field(dialog, "databaseCombo");
        show(dialog, () -> {
            find(DatabaseDialog.class);
            assertEquals(set("localhost", "other"), new HashSet<Object>(items(hosts)));
            // The set comparison ignores order; this count proves the repeated host was listed
            // only once.
            assertEquals(2, hosts.getItemCount());
            onEdt(() -> hosts.setSelectedItem("localhost"));
            assertEquals(set("alpha", "gamma", null), new HashSet<Object>(items(databases)));
            // A host that no row has leaves the database list empty rather than keeping the
            // previous host's entries.
            onEdt(() -> hosts.setSelectedItem("nowhere"));
            assertEquals(0, databases.getItemCount());
            onEdt(() -> hosts.setSelectedItem("other"));
            assertEquals(Arrays.asList("beta"), items(databases));
            click(dialog, "Ok");
        });
        // The database was never picked by hand: the test expects the single entry listed for the
        // chosen host to end up selected.
        assertFalse(dialog.cancelled);
        assertEquals("other", dialog.hostname);
        assertEquals("beta", dialog.database);
    }

    @Test
    public void listDatabasesAsksTheServer() throws Throwable {
        // Connects as the test user without a default database, only to create the databases the
        // dialog must list and to count sessions.
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost/", USER, PASSWORD);
             Statement stmt = conn.createStatement()) {
            // IF NOT EXISTS lets repeated runs reuse databases that an earlier run left behind.
            stmt.execute("CREATE DATABASE IF NOT EXISTS cm_test_a");
            stmt.execute("CREATE DATABASE IF NOT EXISTS cm_test_b");
            JComboBox<?> hosts = field(dialog, "hostnameCombo");
            JComboBox<?> databases = field(dialog, "databaseCombo");
            show(dialog, () -> {
                find(DatabaseDialog.class);
                onEdt(() -> hosts.setSelectedItem("localhost"));
                click(dialog, "List databases");
                CredentialsDialog credentials = find(CredentialsDialog.class);
                // Only the chosen host's users are offered, with the null of the host-only row
                // dropped and repeats removed: the rows' zed, cm, cm, null become cm, zed.
                assertEquals(Arrays.asList("cm", "zed"), items(field(credentials, "usernameField")));
                JPasswordField password = field(credentials, "passwordField");
                onEdt(() -> password.setText(PASSWORD));
                click(credentials, "Connect");
                find(DatabaseDialog.class);
                List<Object> listed = items(databases);
                assertTrue(listed.toString(), listed.containsAll(Arrays.asList("cm_test_a", "cm_test_b")));
                // The server's own system schema must be filtered out of the list.
                assertFalse(listed.contains("information_schema"));
                // The dialog's connection is closed: only this test's own stays open.
                String others = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID <> CONNECTION_ID()";
                // The server may drop the closed session a little late, so this polls up to 40
                // times at 50 ms, two seconds, before the firm assertion.
                for (int i = 0; i < 40 && count(stmt, others) > 0; i++) Thread.sleep(50);
                assertEquals(0, count(stmt, others));

                // Cancelled credentials: no connection is tried, so no error shows.
                click(dialog, "List databases");
                click(find(CredentialsDialog.class), "Cancel");
                find(DatabaseDialog.class);
                // showing matches the exact class JDialog only, so the DatabaseDialog itself does
                // not count; null proves no error box opened.
                assertNull(showing(JDialog.class));
                // Equal to the earlier list, so cancelling neither cleared nor refreshed it.
                assertEquals(listed, items(databases));

                click(dialog, "List databases");
                credentials = find(CredentialsDialog.class);
                JPasswordField wrong = field(credentials, "passwordField");
                onEdt(() -> wrong.setText("wrong"));
                click(credentials, "Connect");
                // The error box is the JDialog that JOptionPane builds; its content pane's first
                // component is the option pane that holds the message.
                JDialog error = find(JDialog.class);
                String message = (String) ((JOptionPane) error.getContentPane().getComponent(0)).getMessage();
                // The server's refusal text must reach the error box the user sees.
                assertTrue(message, message.contains("Access denied"));
                click(error, "OK");
                find(DatabaseDialog.class);
                assertEquals(listed, items(databases));
                click(dialog, "Cancel");
            });
        }
        // Cancel after a successful listing still marks the whole dialog cancelled.
        assertTrue(dialog.cancelled);
    }

    /**
     * Reads the one-row, one-column result of a COUNT query; reusing the statement closes its
     * previous result set.
     */
    private static int count(Statement stmt, String sql) throws Exception {
        try (ResultSet rs = stmt.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
