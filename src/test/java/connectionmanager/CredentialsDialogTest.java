/*
 * Checks CredentialsDialog through the Dialogs helpers. Each test shows the dialog modally while a
 * helper thread picks a username, types a password, sets the remember checkbox and presses a
 * button, then reads the public result fields after the dialog has closed. The cache argument
 * decides whether the checkbox counts: 0 hides it and leaves cache false even when ticked, while 2
 * makes cache follow the tick. A null message gives the title the words "Credentials for", and a
 * given message replaces them. Cancelling or closing the window must leave cancelled true and no
 * username or password.
 */
package connectionmanager;

import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static connectionmanager.Dialogs.*;
import static org.junit.Assert.*;

public class CredentialsDialogTest {
    /**
     * Runs one completed connect with the given cache mode, message and tick, asserting that the
     * second offered name and the typed password come back, and returns the closed dialog for the
     * caller's checks.
     */
    private static CredentialsDialog connect(int cache, String msg, boolean tick) throws Throwable {
        CredentialsDialog dialog = new CredentialsDialog(null, "db.example", "shop", new String[] { "ann", "bob" }, cache, msg);
        // The components are read by reflection before showing, because the steps run on the
        // helper thread and touch them only through onEdt.
        JComboBox<?> username = field(dialog, "usernameField");
        JPasswordField password = field(dialog, "passwordField");
        JCheckBox checkBox = field(dialog, "cacheCheckBox");
        show(dialog, () -> {
            // Waits until the modal dialog is up, so the edits below cannot land before it shows.
            find(CredentialsDialog.class);
            // The edits run on the event thread and finish before the click is queued behind them.
            onEdt(() -> {
                username.setSelectedItem("bob");
                password.setText("pw");
                checkBox.setSelected(tick);
            });
            click(dialog, "Connect");
        });
        assertFalse(dialog.cancelled);
        assertEquals("bob", dialog.username);
        assertEquals("pw", dialog.password);
        return dialog;
    }

    private static String title(CredentialsDialog dialog) throws Exception {
        return ((JLabel) field(dialog, "titleLabel")).getText();
    }

    @Test
    public void cacheNeverHidesTheCheckbox() throws Throwable {
        // Cache mode 0 with the box ticked: the tick must not count, since the box stays hidden.
        CredentialsDialog dialog = connect(0, null, true);
        assertFalse(((JCheckBox) field(dialog, "cacheCheckBox")).isVisible());
        assertFalse(dialog.cache);
        assertEquals("Credentials for mysql://db.example/shop/", title(dialog));
    }

    @Test
    public void cacheByCheckboxAndMessageInTitle() throws Throwable {
        // In mode 2 the first connect ticks the box and must remember the password; the second
        // leaves it unticked and must not.
        assertTrue(connect(2, "Log in to", true).cache);
        CredentialsDialog dialog = connect(2, "Log in to", false);
        assertFalse(dialog.cache);
        assertEquals("Log in to mysql://db.example/shop/", title(dialog));
    }

    @Test
    public void cancelOrClosingLeavesNoCredentials() throws Throwable {
        // No username list is needed here, because the test checks only the cancelled outcome.
        CredentialsDialog cancelled = new CredentialsDialog(null, "h", "d", null, 1, null);
        show(cancelled, () -> click(find(CredentialsDialog.class), "Cancel"));
        CredentialsDialog closed = new CredentialsDialog(null, "h", "d", null, 1, null);
        show(closed, () -> {
            find(CredentialsDialog.class);
            // A WINDOW_CLOSING event is dispatched on the event thread, as the window's close
            // button would send it, to cover the path that bypasses the Cancel button.
            SwingUtilities.invokeLater(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
        });
        for (CredentialsDialog dialog : new CredentialsDialog[] { cancelled, closed }) {
            assertTrue(dialog.cancelled);
            assertNull(dialog.username);
            assertNull(dialog.password);
        }
    }
}
