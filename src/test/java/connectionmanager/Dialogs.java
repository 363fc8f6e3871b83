package connectionmanager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Shows a modal dialog from the event thread while a helper thread works it as a user would. */
class Dialogs {
    interface Steps {
        void run() throws Exception;
    }

    /** The steps must leave every window closed; their failure is thrown here. */
    static void show(Window dialog, Steps steps) throws Throwable {
        Throwable[] failure = new Throwable[1];
        Thread helper = new Thread(() -> {
            try {
                steps.run();
                SwingUtilities.invokeAndWait(() -> { });
                for (Window w : Window.getWindows()) {
                    if (w.isShowing()) fail(w.getClass().getSimpleName() + " is still open");
                }
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) w.dispose();
                    });
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        helper.start();
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
        helper.join();
        if (failure[0] != null) throw failure[0];
    }

    /** Waits until all earlier events are handled, then for a showing window of exactly that class. */
    static <T extends Window> T find(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            T window = showing(type);
            if (window != null) return window;
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " shows");
        return null;
    }

    /** Once all earlier events are handled, the showing window of exactly that class, or null. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        for (Window w : Window.getWindows()) {
            if (w.getClass() == type && w.isShowing()) return type.cast(w);
        }
        return null;
    }

    /** Clicks later, since a click may open a modal dialog that blocks the event thread's caller. */
    static void click(Container window, String text) {
        JButton button = button(window, text);
        assertNotNull(text, button);
        SwingUtilities.invokeLater(button::doClick);
    }

    private static JButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) return (JButton) c;
            if (c instanceof Container) {
                JButton button = button((Container) c, text);
                if (button != null) return button;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object dialog, String name) throws Exception {
        Field field = dialog.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(dialog);
    }

    static List<Object> items(JComboBox<?> combo) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < combo.getItemCount(); i++) items.add(combo.getItemAt(i));
        return items;
    }

    static Set<Object> set(Object... items) {
        return new HashSet<Object>(Arrays.asList(items));
    }

    static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }
}
