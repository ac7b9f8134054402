/*
 * Shared test helpers. serve starts HttpStandIn on a free port over a new temporary folder with a
 * winmo subfolder, and points http.proxyHost and http.proxyPort at it, so the HTTP requests the
 * code opens go to that folder. write, account and trips put data files there. await polls a
 * condition. login drives the AWT login screen, and shown reads the trip list of a Tester.
 */
package test;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.HttpStandIn;

/**
 * Serves the client's pages from the stand-in over a data folder of the test's own, reached
 * through the proxy properties as the README's commands do.
 */
public class Fixture {

    public static File serve() throws Exception {
        File data = Files.createTempDirectory("standin").toFile();
        new File(data, "winmo").mkdir();
        // Port 0 lets the system pick a free port, which the proxy property then carries.
        int port = HttpStandIn.start(0, data).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        return data;
    }

    public static void write(File data, String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes());
    }

    public static void account(File data, String profile) throws Exception {
        // accounts.txt gets one line for a user whose password is "a", as login("a") expects.
        write(data, "accounts.txt", "ids a a " + profile + " false\n");
    }

    public static void trips(File data, String... ids) throws Exception {
        StringBuilder s = new StringBuilder();
        // Every other trip field is written as "-".
        String[] keys = ("serviceLevel packageType readyTime pieces weight puSuite puStreet puCity puProvince puCountry"
            + " puPostal puName puPhone puNotes doCompany doSuite doStreet doCity doProvince doCountry doPostal doName"
            + " doPhone doNotes accountId requiresWaitTimes dueByTime pallets").split(" ");
        for (String id : ids) {
            // Each trip gets key=value lines with its id, a company name and status 0.
            s.append("tripId=" + id + "\npuCompany=Company " + id + "\nstatus=0\n");
            for (String key : keys)
                s.append(key + "=-\n");
        }
        write(data, "trips.txt", s.toString());
    }

    /**
     * Checks up to 200 times, 50 ms apart (about 10 seconds), then once more, and throws
     * AssertionError if the condition still fails.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++)
            Thread.sleep(50);
        if (!condition.call())
            throw new AssertionError("timed out");
    }

    public static Tester login(String password) throws Exception {
        return login(new Tester(), password);
    }

    /** Logs in from the login screen as a user would. */
    public static Tester login(Tester tester, String password) throws Exception {
        tester.loginScreen.passField.setText(password);
        // Looks one level into nested containers for the Login button and calls its first listener
        // directly with a null event, not through the AWT event queue.
        for (Component c : tester.loginScreen.getComponents())
            for (Component b : c instanceof Container ? ((Container)c).getComponents() : new Component[0])
                if (b instanceof Button && ((Button)b).getLabel().equals("Login"))
                    ((Button)b).getActionListeners()[0].actionPerformed(null);
        return tester;
    }

    /** The trip ids on the list's buttons, in order. */
    public static List<String> shown(Tester tester) {
        List<String> ids = new ArrayList<String>();
        // Each component of tripPanel is cast to IDSButton, so any other kind fails with
        // ClassCastException.
        for (Component c : tester.tripListScreen.tripPanel.getComponents())
            ids.add(((Tester.IDSButton)c).t.tripId);
        return ids;
    }
}
