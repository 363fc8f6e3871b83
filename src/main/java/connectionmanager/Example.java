package connectionmanager;

import javax.swing.SwingUtilities;

/**
 * Shows a DatabaseSelectorDialog with the connections given as arguments, host/database/username
 * (an empty part is null), prints the choice and asks for its credentials.
 */
public class Example {
    public static void main(final String[] args) throws Exception {
        // The selector hides itself while a DatabaseDialog runs, which would release a caller on
        // another thread before the choice is made, so the dialogs run on the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                show(args);
            }
        });
        System.exit(0);
    }

    private static void show(String[] args) {
        DatabaseSelectorDialog selector = new DatabaseSelectorDialog();
        for (String arg : args) {
            String[] parts = arg.split("/", -1);
            selector.add(part(parts, 0), part(parts, 1), part(parts, 2));
        }
        selector.setVisible(true);
        if (selector.cancelled) {
            System.out.println("Cancelled");
            return;
        }
        System.out.println("Hostname: " + selector.hostname);
        System.out.println("Database: " + selector.database);
        System.out.println("Username: " + selector.username);

        String[] usernames = null;
        if (selector.username != null && !selector.username.isEmpty()) {
            usernames = new String[] { selector.username };
        }
        CredentialsDialog credentials = new CredentialsDialog(null, selector.hostname, selector.database, usernames, 2, null);
        credentials.setVisible(true);
        if (credentials.cancelled) {
            System.out.println("Credentials cancelled");
        } else {
            System.out.println("Credentials for " + credentials.username + ", remember password: " + credentials.cache);
        }
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? parts[i] : null;
    }
}
