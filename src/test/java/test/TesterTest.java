package test;

import static org.junit.Assert.*;
import static test.Fixture.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

public class TesterTest {

    /**
     * Shared by every test; Fixture helpers write the accounts and trips files into this folder.
     */
    static File data;

    @BeforeClass
    public static void serve() throws Exception {
        data = Fixture.serve();
        account(data, "3600,0,24,SUNMONTUEWEDTHUFRISAT");
        trips(data, "1", "2");
    }

    @Test
    public void loginShowsTheTripsAndAWrongPasswordFails() throws Exception {
        final Tester tester = login("a");
        // The list fills only after login returns, so the test waits for both entries before
        // comparing them.
        await(() -> shown(tester).size() == 2);
        assertEquals(Arrays.asList("1", "2"), shown(tester));
        assertSame(tester.tripListScreen, tester.currentScreen);

        final Tester wrong = login("b");
        await(() -> wrong.statusLabel.getText().startsWith("Login Failed"));
        assertEquals("Login Failed: Invalid account, user or password", wrong.statusLabel.getText());
        assertNull(wrong.userId);
        assertSame(wrong.loginScreen, wrong.currentScreen);

        // values go URL-encoded, in the login and in the polls
        write(data, "accounts.txt", "ids a a&b#c 3600,0,24,SUNMONTUEWEDTHUFRISAT false\n");
        final Tester special = login("a&b#c");
        await(() -> shown(special).size() == 2);
        special.poll(null);
        assertEquals("0 trips, 0 gps, 0 sigs in queue, 2 loaded", special.statusLabel.getText());
        // Puts back the default account line for later tests.
        account(data, "3600,0,24,SUNMONTUEWEDTHUFRISAT");
    }

    @Test
    public void aLoginWithTheServerDownCanBeTriedAgain() throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        final Tester tester;
        try {
            tester = login("a");
            await(() -> tester.statusLabel.getText().startsWith("Error: Couldn't contact server"));
        } finally {
            // Restored in finally, so later tests reach the server even if the wait fails.
            System.setProperty("http.proxyPort", port);
        }
        // Logs in again with the same Tester, which shows that the failed attempt left it usable.
        login(tester, "a");
        await(() -> shown(tester).size() == 2);
    }

    @Test
    public void pollsAddAndRemoveTrips() throws Exception {
        final Tester tester = login("a");
        await(() -> shown(tester).size() == 2);

        trips(data, "2", "3");
        tester.poll(null);
        await(() -> shown(tester).equals(Arrays.asList("2", "3")));
        assertEquals("0 trips, 0 gps, 0 sigs in queue, 2 loaded", tester.statusLabel.getText());

        trips(data);
        tester.poll(null);
        await(() -> shown(tester).isEmpty());
        assertEquals(0, tester.SORTED.size());
        trips(data, "1", "2");
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        final Tester tester = login("a");
        await(() -> shown(tester).size() == 2);

        // Typing '2' leaves only trip 2; "2x" matches nothing; two backspaces clear the filter and
        // bring both trips back.
        type(tester, '2');
        assertEquals("2", tester.tripListScreen.filterField.getText());
        assertEquals(Collections.singletonList("2"), shown(tester));
        type(tester, 'x');
        assertEquals(Collections.emptyList(), shown(tester));
        type(tester, '\b');
        type(tester, '\b');
        assertEquals(Arrays.asList("1", "2"), shown(tester));
    }

    /**
     * Sends the character as a KEY_TYPED event to the trip panel, as a keystroke would arrive.
     */
    private static void type(Tester tester, char c) {
        tester.tripListScreen.tripPanel.dispatchEvent(new KeyEvent(tester.tripListScreen.tripPanel,
            KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    }

    @Test
    public void outsideTheProfileThePeriodIsAnHour() throws Exception {
        // The third field is 0 instead of 24; the test expects the poll period to fall back to
        // 3,600,000 ms instead of 20 s.
        account(data, "20,0,0,SUNMONTUEWEDTHUFRISAT");
        final Tester tester = login("a");
        await(() -> shown(tester).size() == 2);
        assertEquals(3600000L, period());
        account(data, "3600,0,24,SUNMONTUEWEDTHUFRISAT");
    }

    @Test
    public void parseProfileBoundsThePeriod() throws Exception {
        Tester tester = new Tester();
        tester.profile = "5,0,24,SUNMONTUEWEDTHUFRISAT";
        assertTrue(tester.parseProfile());
        // 5 s is raised to 15,000 ms, and 7200 s (7,200,000 ms) is capped at 3,600,000 ms.
        assertEquals(15000L, period());
        tester.profile = "7200,0,24,SUNMONTUEWEDTHUFRISAT";
        assertTrue(tester.parseProfile());
        assertEquals(3600000L, period());
        tester.profile = "60,0,24,";
        assertFalse(tester.parseProfile());
        tester.profile = "sixty";
        // A non-numeric profile still returns true, but the status reports the parse error.
        assertTrue(tester.parseProfile());
        assertTrue(tester.statusLabel.getText().startsWith("Profile parse error"));
    }

    private static long period() throws Exception {
        // The period is a private static field, read by reflection after parsing.
        java.lang.reflect.Field f = Tester.class.getDeclaredField("IDS_POLL_PERIOD");
        f.setAccessible(true);
        return f.getLong(null);
    }

    @Test
    public void menusSwitchScreensAndClosingExits() throws Exception {
        Tester tester = new Tester();
        java.awt.Menu file = tester.appwin.getMenuBar().getMenu(0), screens = tester.appwin.getMenuBar().getMenu(1);
        assertEquals("Exit", file.getItem(0).getLabel());
        // Menu 1 items 0 to 2 switch screens; their listeners are called directly with a null
        // event.
        screens.getItem(1).getActionListeners()[0].actionPerformed(null);
        assertSame(tester.tripListScreen, tester.currentScreen);
        screens.getItem(2).getActionListeners()[0].actionPerformed(null);
        assertTrue(tester.currentScreen instanceof Tester.LoginScreen);
        assertTrue(tester.appwin.getTitle().endsWith(", Details"));
        screens.getItem(0).getActionListeners()[0].actionPerformed(null);
        assertSame(tester.loginScreen, tester.currentScreen);

        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkExit(int status) { exit[0] = status; throw new SecurityException(); }
        });
        try {
            tester.appwin.dispatchEvent(new java.awt.event.WindowEvent(tester.appwin, java.awt.event.WindowEvent.WINDOW_CLOSING));
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(0, exit[0]);
        assertFalse(tester.appwin.isDisplayable());
    }

    @Test
    public void splitAndChunk() {
        Tester tester = new Tester();
        // Empty fields between separators are kept; a string with no separator yields one element.
        assertEquals(Arrays.asList("a", "", "b"), tester.split("a,,b", ","));
        assertEquals(Arrays.asList("7"), tester.split("7", ","));
        String page = "\ntripId=1\nstatus=4\ntripId=2\nstatus=5";
        assertEquals("4", tester.chunk(page, "status=", "\n", 0));
        // Searching from the tripId=2 offset finds the second status; a missing marker gives "".
        assertEquals("5", tester.chunk(page, "status=", "\n", page.indexOf("tripId=2")));
        assertEquals("", tester.chunk(page, "err=", "\n", 0));
    }
}
