import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's window-less device, as the program starts, and drives
 * it with the phone's keys and the screens' own commands.
 */
public abstract class MidletHarness {
    /**
     * Shared by every test of a class: the MIDlet starts once and stays running between tests.
     */
    protected static Mininterno midlet;

    protected static Mininterno start() {
        // The system class loader makes the MIDlet's classes the ones these tests cast to and read
        // fields from.
        Headless.main(new String[] {"--usesystemclassloader", "Mininterno"});
        waitFor(MenuForm.class);
        midlet = (Mininterno) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    @Before
    public void toMenu() {
        // Null after a test that ended the MIDlet, so a new one starts.
        if (midlet == null) {
            start();
        }
        Object old = current();
        midlet.showMainMenu();
        // Waiting for a menu other than the current screen keeps a menu already shown from passing
        // before the new one appears.
        waitForNew(MenuForm.class, old);
    }

    @After
    public void leaveTest() {
        // A test that fails inside a quiz leaves its thread running: stop it before the next one.
        if (current() instanceof QuizCanvas) {
            press(Canvas.KEY_NUM9);
        }
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    protected static Displayable current() {
        return display().getCurrent();
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Polls every 10 ms for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    protected static <T> T waitFor(Class<T> type) {
        waitUntil(type.getName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Waits for a screen of that type other than the one given. */
    protected static <T> T waitForNew(Class<T> type, Object old) {
        waitUntil("a new " + type.getName(), () -> type.isInstance(current()) && current() != old);
        return type.cast(current());
    }

    /** Presses and releases a key, then waits until the screen has handled it. */
    protected static void press(int keyCode) {
        // One display for the whole press: a key that ends the MIDlet takes it from the bridge.
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        boolean[] handled = new boolean[1];
        // A serial call runs after the events queued before it, so its flag marks the key as
        // handled.
        display.getDisplay().callSerially(() -> handled[0] = true);
        // A key that ends the MIDlet may never run the serial call, so that ends the wait too.
        waitUntil("the key to be handled", () -> handled[0] || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    protected static void action(int gameAction) {
        // Game actions map to key codes the canvas chooses, so the code is asked of the current
        // screen.
        press(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Chooses the menu entry with this text: DOWN until it is selected, then FIRE. */
    protected static void choose(String text) {
        ItemScreen menu = waitFor(ItemScreen.class);
        waitUntil("menu entry " + text, () -> indexOf(menu, text) >= 0);
        int target = indexOf(menu, text);
        // Only DOWN is used, relying on the selection wrapping past the last entry.
        while (selected(menu) != target) {
            int before = selected(menu);
            action(Canvas.DOWN);
            // Waiting for each step keeps a second DOWN from being read before the first moves the
            // selection.
            waitUntil("the selection to move", () -> selected(menu) != before);
        }
        action(Canvas.FIRE);
    }

    protected static int selected(ItemScreen menu) {
        return ((Integer) field(menu, "selected")).intValue();
    }

    protected static MenuItem[] items(ItemScreen menu) {
        return (MenuItem[]) field(menu, "items");
    }

    private static int indexOf(ItemScreen menu, String text) {
        MenuItem[] items = items(menu);
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].text.equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the command with this label that the current screen added, through its own listener. */
    protected static void command(String label) {
        Displayable screen = current();
        // The screen's commands are read through a method of Displayable itself, so it is looked
        // up there and not on the screen's class.
        Vector commands = (Vector) invoke(screen, Displayable.class, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((CommandListener) screen).commandAction(c, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    protected static Object field(Object owner, String name) {
        // A declared field is visible only on its own class, so superclasses are searched in turn.
        for (Class type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static Object invoke(Object owner, Class type, String name) {
        try {
            Method m = type.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void assertRange(int value, int first, int last) {
        assertTrue(value + " in " + first + ".." + last, value >= first && value <= last);
    }
}
