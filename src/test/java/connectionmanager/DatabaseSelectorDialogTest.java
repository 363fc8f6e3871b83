/*
 * Checks DatabaseSelectorDialog built with three rows: a full row, a host-only row with a null
 * database for the same host, and a full row for a second host. Tests choose a row with the Select
 * button, with Enter or with a double-click, then read the dialog's public result fields after it
 * closes. Choosing the host-only row, or pressing New, opens a DatabaseDialog instead. Its choice
 * becomes the result with an empty username. Cancelling it cancels the selector in the first case,
 * and shows the list again in the second.
 */
package connectionmanager;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static connectionmanager.Dialogs.*;
import static org.junit.Assert.*;

public class DatabaseSelectorDialogTest {
    /**
     * A fresh dialog for each test, since JUnit makes one instance per test method; the
     * constructor adds the rows before any test shows it.
     */
    private final DatabaseSelectorDialog dialog = new DatabaseSelectorDialog();

    public DatabaseSelectorDialogTest() {
        // Tests address these rows by index 0 to 2, so their order matters; the Enter test expects
        // row 0 without selecting anything.
        dialog.add("localhost", "alpha", "cm");
        dialog.add("localhost", null, "cm");
        dialog.add("other", "beta", "bob");
    }

    /**
     * Checks a completed choice: not cancelled, and all three result fields as given.
     */
    private void assertChosen(String hostname, String database, String username) {
        assertFalse(dialog.cancelled);
        assertEquals(hostname, dialog.hostname);
        assertEquals(database, dialog.database);
        assertEquals(username, dialog.username);
    }

    @Test
    public void selectTakesTheSelectedRowDrawnByCellRenderer() throws Throwable {
        JTable table = field(dialog, "databasesTable");
        show(dialog, () -> {
            onEdt(() -> table.setRowSelectionInterval(2, 2));
            // prepareRenderer applies a row's selection state the way JTable painting does, so a
            // cell of the selected row must take the selection background.
            Component cell = table.prepareRenderer(table.getCellRenderer(2, 0), 2, 0);
            assertEquals("other", ((JLabel) cell).getText());
            assertEquals(table.getSelectionBackground(), cell.getBackground());
            // Row 1's database column is null and must be drawn as empty text.
            assertEquals("", ((JLabel) table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1)).getText());
            click(find(DatabaseSelectorDialog.class), "Select");
        });
        assertChosen("other", "beta", "bob");
    }

    @Test
    public void enterTakesTheSelectedRow() throws Throwable {
        JTable table = field(dialog, "databasesTable");
        show(dialog, () -> {
            find(DatabaseSelectorDialog.class);
            // Key events reach a component only while its window has the focus.
            for (int i = 0; i < 100 && !dialog.isFocused(); i++) Thread.sleep(50);
            // Dispatched through invokeLater, like Dialogs.click, so the helper thread is not held
            // if handling the key opens a modal dialog.
            SwingUtilities.invokeLater(() -> table.dispatchEvent(
                    new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
        });
        assertChosen("localhost", "alpha", "cm");
    }

    @Test
    public void doubleClickTakesTheClickedRow() throws Throwable {
        JTable table = field(dialog, "databasesTable");
        show(dialog, () -> {
            find(DatabaseSelectorDialog.class);
            // Two pixels below the top of row 2's cell, and x 5 past its left edge, so the point
            // falls inside row 2 rather than on its border with row 1.
            int y = table.getCellRect(2, 0, true).y + 2;
            // A click count of 2 in a single MOUSE_CLICKED event makes this a double-click, with
            // no press or release events sent.
            SwingUtilities.invokeLater(() -> table.dispatchEvent(
                    new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, y, 2, false)));
        });
        assertChosen("other", "beta", "bob");
    }

    @Test
    public void selectWithoutRowDoesNothingAndCancelCancels() throws Throwable {
        JTable table = field(dialog, "databasesTable");
        show(dialog, () -> {
            onEdt(table::clearSelection);
            // Select with no row selected must leave the dialog open, or the next find could not
            // see it to press Cancel.
            click(find(DatabaseSelectorDialog.class), "Select");
            click(find(DatabaseSelectorDialog.class), "Cancel");
        });
        assertTrue(dialog.cancelled);
        // Cancelling also leaves the host unset.
        assertNull(dialog.hostname);
    }

    @Test
    public void hostOnlyRowCancelledCancels() throws Throwable {
        JTable table = field(dialog, "databasesTable");
        show(dialog, () -> {
            onEdt(() -> table.setRowSelectionInterval(1, 1));
            click(find(DatabaseSelectorDialog.class), "Select");
            // Cancelling the follow-up DatabaseDialog cancels the whole choice instead of
            // returning to the list.
            click(find(DatabaseDialog.class), "Cancel");
        });
        assertTrue(dialog.cancelled);
    }

    @Test
    public void hostOnlyRowAsksForDatabaseOfThatHost() throws Throwable {
        JTable table = field(dialog, "databasesTable");
        show(dialog, () -> {
            onEdt(() -> table.setRowSelectionInterval(1, 1));
            click(find(DatabaseSelectorDialog.class), "Select");
            DatabaseDialog databases = find(DatabaseDialog.class);
            // The DatabaseDialog offers only the selected row's host, and its databases come from
            // that host's rows, null included.
            assertEquals(set("localhost"), new HashSet<Object>(items(field(databases, "hostnameCombo"))));
            JComboBox<?> names = field(databases, "databaseCombo");
            assertEquals(set("alpha", null), new HashSet<Object>(items(names)));
            onEdt(() -> names.setSelectedItem("alpha"));
            click(databases, "Ok");
        });
        // A choice made in the DatabaseDialog carries no user, so the username is the empty
        // string, not null.
        assertChosen("localhost", "alpha", "");
    }

    @Test
    public void newOffersEveryHostAndCancelShowsTheListAgain() throws Throwable {
        show(dialog, () -> {
            click(find(DatabaseSelectorDialog.class), "New");
            DatabaseDialog databases = find(DatabaseDialog.class);
            // New offers every host in the table, not just one row's.
            assertEquals(set("localhost", "other"), new HashSet<Object>(items(field(databases, "hostnameCombo"))));
            // Cancelling after New brings the selector back, which the next find must see before
            // New is pressed again.
            click(databases, "Cancel");
            click(find(DatabaseSelectorDialog.class), "New");
            databases = find(DatabaseDialog.class);
            JComboBox<?> hosts = field(databases, "hostnameCombo");
            onEdt(() -> hosts.setSelectedItem("other"));
            // The second host has one database, beta, which the test expects to be chosen without
            // being selected by hand.
            click(databases, "Ok");
        });
        assertChosen("other", "beta", "");
    }
}
