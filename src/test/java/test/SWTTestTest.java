/*
 * run() starts a driver thread that waits for the Display the screen creates on the test thread.
 * It then checks the first shell inside syncExec, keeps any failure, and closes the shell so the
 * screen's loop returns. stdout is captured meanwhile and returned, with "exit 0" added when the
 * screen called System.exit. all, button, count and at search the widget tree and build events for
 * the checks. The security manager installed for the class turns System.exit into a
 * SecurityException.
 */
package test;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each screen runs its own event loop on the test thread; a driver thread checks it through its
 * Display and then closes it. main and showTable end with System.exit, which is refused here.
 */
public class SWTTestTest {

    @BeforeClass
    public static void refuseExit() {
        // Every permission is allowed except exit, which becomes an exception that run() catches.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
    }

    @AfterClass
    public static void allowExit() {
        // Removed after the class so that later code in the same JVM can exit again.
        System.setSecurityManager(null);
    }

    static String run(Runnable screen, final Consumer<Shell> check) throws Throwable {
        // The screen creates its Display on this thread, so the driver finds it through
        // Display.findDisplay with this thread.
        final Thread ui = Thread.currentThread();
        final Throwable[] failure = new Throwable[1];
        Thread driver = new Thread(() -> {
            Display d;
            // Spins until the screen has created its Display.
            while ((d = Display.findDisplay(ui)) == null)
                Thread.yield();
            final Display display = d;
            try {
                Thread.sleep(500); // the display's construction ends
            } catch (InterruptedException e) {
            }
            // Widgets may only be used on the UI thread, so the check runs inside the screen's own
            // loop while the driver waits.
            display.syncExec(() -> {
                try {
                    check.accept(display.getShells()[0]);
                } catch (Throwable t) {
                    // The failure is kept so that the shell is still closed and the screen
                    // returns; it is thrown on the test thread once the driver has been joined.
                    failure[0] = t;
                }
                // Closing the first shell ends the screen's event loop, so screen.run() returns.
                display.getShells()[0].close();
            });
        });
        driver.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            screen.run();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
            out.write("exit 0".getBytes());
        } finally {
            System.setOut(stdout);
        }
        driver.join();
        if (failure[0] != null)
            throw failure[0];
        return out.toString();
    }

    /**
     * Depth-first over all nested composites, each parent before its children; the root itself is
     * not included.
     */
    static <T extends Control> List<T> all(Composite root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Control c : root.getChildren()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Composite)
                found.addAll(all((Composite)c, type));
        }
        return found;
    }

    /**
     * Returns the first button whose text matches exactly, and fails the test if none does.
     */
    static Button button(Composite root, String text) {
        for (Button b : all(root, Button.class))
            if (b.getText().equals(text))
                return b;
        throw new AssertionError("no button " + text);
    }

    /**
     * Counts the items on every level: two roots with three children each give 2 + 6 = 8.
     */
    static int count(TreeItem[] items) {
        int n = items.length;
        for (TreeItem item : items)
            n += count(item.getItems());
        return n;
    }

    static Event at(int x, int y) {
        Event e = new Event();
        e.x = x;
        e.y = y;
        return e;
    }

    @Test
    public void mainShowsTheTreeTableAndEndsWithIt() throws Throwable {
        String out = run(() -> SWTTest.main(new String[0]), shell -> {
            Tree tree = all(shell, Tree.class).get(0);
            assertEquals(3, tree.getColumnCount());
            // 84 items over all levels, and "defghi" is the third column of the first item.
            assertEquals(84, count(tree.getItems()));
            assertEquals("defghi", tree.getItem(0).getText(2));
        });
        assertEquals("exit 0", out);
    }

    @Test
    public void mouse2DragsTheComposite() throws Throwable {
        run(SWTTest::mouse2, shell -> {
            Composite composite = all(shell, Composite.class).get(0);
            // A move before any press leaves the composite where it is.
            shell.notifyListeners(SWT.MouseMove, at(100, 50));
            assertEquals(10, composite.getLocation().x);
            shell.notifyListeners(SWT.MouseDown, at(15, 18));
            shell.notifyListeners(SWT.MouseMove, at(100, 50));
            // After the press, x moves by the pointer's travel: 10 + (100 − 15) = 95.
            assertEquals(95, composite.getLocation().x);
            assertEquals(42, composite.getLocation().y);
            shell.notifyListeners(SWT.MouseUp, at(100, 50));
            // After MouseUp, moves no longer drag it.
            shell.notifyListeners(SWT.MouseMove, at(200, 200));
            assertEquals(95, composite.getLocation().x);
        });
    }

    @Test
    public void mousePrintsEnterExitHover() throws Throwable {
        String out = run(SWTTest::mouse, shell -> {
            shell.notifyListeners(SWT.MouseEnter, new Event());
            shell.notifyListeners(SWT.MouseHover, new Event());
            shell.notifyListeners(SWT.MouseExit, new Event());
        });
        // Line ends are stripped of '\r' so the comparison works on any platform.
        assertEquals("ENTER\nHOVER\nEXIT\n", out.replace("\r", ""));
    }

    @Test
    public void showListPrintsTheSelection() throws Throwable {
        String out = run(SWTTest::showList, shell -> {
            org.eclipse.swt.widgets.List list = all(shell, org.eclipse.swt.widgets.List.class).get(0);
            assertEquals(128, list.getItemCount());
            // select() sends no events, so Selection and DefaultSelection are sent by hand.
            list.select(new int[] {2, 5});
            list.notifyListeners(SWT.Selection, new Event());
            list.notifyListeners(SWT.DefaultSelection, new Event());
        });
        assertEquals("Selection={2 5 }\nDefaultSelection={2 5 }\n", out.replace("\r", ""));
    }

    @Test
    public void showTable2TypingOverTheTableAddsToTheSearch() throws Throwable {
        run(SWTTest::showTable2, shell -> {
            Table table = all(shell, Table.class).get(0);
            assertEquals(10, table.getItemCount());
            Text search = all(shell, Text.class).get(0);
            // Posted key events go to the focused control, so the shell is activated and the table
            // focused first.
            shell.forceActive();
            table.setFocus();
            table.select(0);
            Display display = shell.getDisplay();
            for (char c : "q7z".toCharArray())
                for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
                    Event e = new Event();
                    e.type = type;
                    e.character = c;
                    display.post(e);
                }
            // This code runs inside syncExec on the UI thread, so it must dispatch the posted
            // events itself; it does so for up to 3 seconds.
            long end = System.currentTimeMillis() + 3000;
            while (search.getText().length() < 3 && System.currentTimeMillis() < end)
                if (!display.readAndDispatch())
                    Thread.yield();
            assertEquals("q7z", search.getText());
        });
    }

    @Test
    public void showTableShowsTheSelectedRowInStatusAndEndsTheProgram() throws Throwable {
        String out = run(SWTTest::showTable, shell -> {
            assertEquals("&File", shell.getMenuBar().getItem(0).getText());
            assertEquals("&Exit", shell.getMenuBar().getItem(0).getMenu().getItem(0).getText());
            Table table = all(shell, Table.class).get(0);
            assertEquals(34, table.getItemCount());
            Event e = new Event();
            e.item = table.getItem(1);
            // The event carries the selected row, and the status appears as the menu bar's second
            // item.
            table.notifyListeners(SWT.Selection, e);
            assertEquals("Status: TableItem {987654321}", shell.getMenuBar().getItem(1).getText());
        });
        // Nothing is printed before the refused exit.
        assertEquals("exit 0", out);
    }

    @Test
    public void rowLayoutSizesAndHidesButtons() throws Throwable {
        run(SWTTest::rowLayout, shell -> {
            // The hidden button stays invisible, one button is at least 200 high, and two buttons
            // share a width.
            assertFalse(button(shell, "Not shown").getVisible());
            assertTrue(button(shell, "Button 200 high").getSize().y >= 200);
            assertEquals(button(shell, "Button 1").getSize().x, button(shell, "Button 2").getSize().x);
        });
    }

    @Test
    public void showGridLayout2AddsAButtonAtRow2Column1() throws Throwable {
        run(SWTTest::showGridLayout2, shell -> {
            // The button is pressed by sending Selection; the new button becomes the fourth child,
            // in Button 0's column and Button 3's row, with 11 children in all.
            button(shell, "add a new button at row 2 column 1").notifyListeners(SWT.Selection, new Event());
            Composite c = (Composite)shell.getChildren()[0];
            Button special = (Button)c.getChildren()[3];
            assertEquals("Special 0", special.getText());
            assertEquals(button(shell, "Button 0").getLocation().x, special.getLocation().x);
            assertEquals(button(shell, "Button 3").getLocation().y, special.getLocation().y);
            assertEquals(11, c.getChildren().length);
        });
    }

    @Test
    public void showFormLayoutWrapsTheLabelToTheShell() throws Throwable {
        run(SWTTest::showFormLayout, shell -> {
            Button ok = button(shell, "OK"), cancel = button(shell, "Cancel");
            // Both buttons share a row, with 4 pixels between OK's right edge and Cancel's left
            // edge.
            assertEquals(ok.getLocation().y, cancel.getLocation().y);
            assertEquals(cancel.getLocation().x - 4, ok.getLocation().x + ok.getSize().x);
            shell.setSize(300, 400);
            // After the resize, the label's width follows the shell's client width minus 8.
            assertEquals(shell.getClientArea().width - 8, all(shell, Label.class).get(0).getSize().x);
        });
    }

    @Test
    public void showGridLayoutPlacesSixteenButtonsInFourColumns() throws Throwable {
        run(SWTTest::showGridLayout, shell -> {
            assertEquals(16, all(shell, Button.class).size());
            // Sixteen buttons in four columns. The TOP and FILL buttons of one row start at the
            // same y, a FILL button is taller than a TOP one, and FILL, TOP is in a lower row.
            assertEquals(button(shell, "LEFT, TOP").getLocation().y, button(shell, "LEFT, FILL").getLocation().y);
            assertTrue(button(shell, "FILL, TOP").getLocation().y > button(shell, "LEFT, TOP").getLocation().y);
            assertTrue(button(shell, "LEFT, FILL").getSize().y > button(shell, "LEFT, TOP").getSize().y);
        });
    }

    @Test
    public void compositeSwitchShowsOneCompositeAtATime() throws Throwable {
        String out = run(SWTTest::compositeSwitch, shell -> {
            Composite right = (Composite)shell.getChildren()[1];
            Composite big = (Composite)right.getChildren()[0], small = (Composite)right.getChildren()[1];
            // SMALL is shown at first, and the toggle is set before its Selection is sent.
            assertTrue(small.getVisible() && !big.getVisible());
            Button toggle = button(shell, "Switch");
            toggle.setSelection(true);
            toggle.notifyListeners(SWT.Selection, new Event());
            assertTrue(big.getVisible() && !small.getVisible());
        });
        // Two lines for one toggle press: the first matches the starting state with SMALL shown,
        // the second the switch to BIG.
        assertEquals("Hiding BIG Showing SMALL\nHiding SMALL Showing BIG\n", out.replace("\r", ""));
    }
}
