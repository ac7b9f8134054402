/*
 * Starts WhereMIDlet once for the class, with properties from a temporary JAD file. It then drives
 * it through its commands by label, as a user would. Pressing Fix makes the MIDlet connect to the
 * receiver socket; the test accepts that connection and writes sentences to it. The form's item 0
 * shows time and speed, item 1 the coordinates and item 2 the map. The form and display are
 * shared, so each test ends with the link closed or stopped and Fix offered again for the next
 * test.
 */
package org.fenvalix.gps.midp;

import static org.junit.Assert.*;
import static test.Fixture.await;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.fenvalix.gps.Googler2;
import org.fenvalix.gps.Location;
import org.fenvalix.gps.Tile;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

import standin.JadStart;
import test.Fixture;

/**
 * WhereMIDlet started from a JAD in MicroEmulator (headless), fed by a receiver on a local socket,
 * its tiles served by the stand-in.
 */
public class WhereMIDletTest {

    /**
     * One accept is needed per Fix press, since each press opens a new connection.
     */
    static ServerSocket receiver;
    static DisplayAccess display;
    static Form form;

    @BeforeClass
    public static void start() throws Exception {
        Fixture.serve();
        receiver = new ServerSocket(0);
        // accept gives up after 10 seconds, so a MIDlet that never connects fails the test instead
        // of hanging it.
        receiver.setSoTimeout(10000);
        File jad = File.createTempFile("where", ".jad");
        // The properties set the channel count, the receiver URL, the title, the mapper class and
        // the record store for tiles.
        Files.write(jad.toPath(), ("MIDlet-1: Where, , org.fenvalix.gps.midp.WhereMIDlet\n"
            + "gps.channels: 12\ngps.receiver.url: socket://127.0.0.1:" + receiver.getLocalPort() + "\n"
            + "gps.midlet.title: Where\ngps.coordinate.mapper: org.fenvalix.gps.Googler2\ngps.midlet.maps: maps\n").getBytes());
        JadStart.main(new String[] {jad.getPath(), "--headless"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The form can only be read once the MIDlet has shown its first screen.
        await(() -> display.getCurrentUI() != null);
        form = (Form)display.getCurrent();
    }

    static String text(int item) {
        return ((StringItem)form.get(item)).getText();
    }

    static boolean has(String label) {
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++)
            if (((CommandUI)commands.elementAt(i)).getCommand().getLabel().equals(label))
                return true;
        return false;
    }

    /**
     * The command runs at once on the calling thread, through commandAction with the form as its
     * screen.
     */
    static void press(String label) throws Exception {
        Vector commands = display.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI)commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label))
                display.commandAction(c, form);
        }
    }

    /**
     * The socket is returned so the caller can send more sentences and close it to end the
     * reading.
     */
    static Socket fix(String time) throws Exception {
        press("Fix");
        Socket gps = receiver.accept();
        send(gps, "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39\r\n"
            + "$GPRMC," + time + ",A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\r\n");
        // Waits until item 0 begins with the time just sent, so the fix has been processed.
        await(() -> text(0).startsWith(time));
        return gps;
    }

    static void send(Socket gps, String sentences) throws Exception {
        OutputStream out = gps.getOutputStream();
        out.write(sentences.getBytes());
        out.flush();
    }

    @Test
    public void aFixShowsTimeCoordinatesAndTheMapAndAnErrorFixStaysOffIt() throws Exception {
        Socket gps = fix("123519");
        final MapImageItem map = (MapImageItem)form.get(2);
        // The speed is 22.4 knots × 0.514444 ≈ 11.52 metres per second.
        assertEquals("123519 11.5 (5_)", text(0));
        assertEquals("(11.51666. 48.11729) 2", text(1));
        assertNull(map.getLabel());
        // the dot: the position's place inside the tile, 0.27 and 0.65 of 256 pixels
        int[] dot = new int[1];
        map.getImage().getRGB(dot, 0, 1, 69, 167, 1, 1);
        // Only the colour bits are compared, so 0 means a black pixel whatever the alpha.
        assertEquals(0, dot[0] & 0xffffff);
        // Fix is withdrawn while a reading runs.
        assertFalse(has("Fix"));
        // the MIDlet keeps the tile in the record store named by gps.midlet.maps
        Googler2 mapper = new Googler2();
        assertNotNull(new RmsMapCache("maps", mapper).get(mapper.getMapOrdinates(48.1173, 11.516666, 2).getMapTile()));

        javax.microedition.lcdui.Image shown = map.getImage();
        send(gps, "$GPRMC,123520,V,,,,,,,230394,,*00\r\n");
        await(() -> text(0).startsWith("123520"));
        assertEquals("123520 0.00 (5E)", text(0));
        // A no-fix report updates the text but leaves the map image as it was.
        assertSame(shown, map.getImage());

        // Closing ends the MIDlet's stream, and its closing null gives Fix back and takes Stop
        // away.
        gps.close();
        await(() -> has("Fix"));
        assertFalse(has("Stop"));
    }

    @Test
    public void stopGivesFixBack() throws Exception {
        Socket gps = fix("120000");
        assertTrue(has("Stop"));
        press("Stop");
        await(() -> has("Fix") && !has("Stop"));
        gps.close();
    }

    @Test
    public void aResumeShowsTheSameForm() throws Exception {
        // Pausing and resuming keep the same Form with its three items.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(form, display.getCurrent());
        assertEquals(3, form.size());
        Socket gps = fix("120002");
        assertEquals("120002 11.5 (5_)", text(0));
        press("Stop");
        gps.close();
        await(() -> has("Fix"));
    }

    @Test
    public void zoomInAndOutChangeTheTile() throws Exception {
        Socket gps = fix("120001");
        MapImageItem map = (MapImageItem)form.get(2);
        javax.microedition.lcdui.Image before = map.getImage();
        press("Zoom In");
        // The fix left the zoom at 2: Zoom In gives 1, and two Zoom Outs give 3.
        assertEquals(1, map.getZoom());
        assertNotSame(before, map.getImage());
        press("Zoom Out");
        press("Zoom Out");
        assertEquals(3, map.getZoom());
        press("Stop");
        gps.close();
        await(() -> has("Fix"));
        // Brings the zoom back from 3 to 2, where the fix left it, with no reading running.
        press("Zoom In");
    }

    @Test
    public void aTileServerErrorGivesNoTileAndClosesTheConnection() throws Exception {
        // The port is global and points at Fixture's server, so it is put back afterwards for the
        // other tests.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", "" + server.getLocalPort());
            // The array lets the lambda store the result. It starts non-null, so the null check
            // shows that fetch returned null.
            final byte[][] tile = {new byte[0]};
            Thread fetch = new Thread(() -> {
                try {
                    tile[0] = new NoMapCache(new Googler2()).fetch(new Tile(0, 0, 2));
                } catch (java.io.IOException e) {
                }
            });
            fetch.start();
            Socket s = server.accept();
            s.setSoTimeout(5000);
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
            // The request headers are read up to the blank line before the answer is sent.
            while (!in.readLine().isEmpty()) { }
            send(s, "HTTP/1.1 404 Not Found\r\nContent-Length: 4\r\n\r\nnone");
            fetch.join();
            assertNull(tile[0]);
            // End of stream shows the client closed the connection after the error.
            assertEquals(-1, in.read());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aKeptTileIsReadBackAndNoTileStepsCoarser() throws Exception {
        Googler2 mapper = new Googler2();
        RmsMapCache cache = new RmsMapCache("maps", mapper);
        Tile coarse = mapper.getMapOrdinates(-33.9, 18.4, 9).getMapTile();
        // fetch stores the tile in the record store, get reads it back, and a tile never fetched
        // gives null.
        byte[] png = cache.fetch(coarse);
        assertArrayEquals(png, cache.get(coarse));
        assertNull(cache.get(new Tile(0, 0, 9)));

        String port = System.getProperty("http.proxyPort");
        // Nothing answers on this port, so the item can only use the kept tile.
        System.setProperty("http.proxyPort", "1");
        try {
            MapImageItem map = new MapImageItem(cache, mapper);
            // Seven Zoom Outs and one Zoom In. With no tile reachable at that level, the item ends
            // at zoom 9, the level whose tile is kept.
            for (int zoom = 2; zoom < 9; zoom++)
                map.zoomOut();
            map.zoomIn();
            map.processLocation(new Location("1", -33.9, 18.4, 0, false));
            assertEquals(9, map.getZoom());
            assertNotNull(map.getImage());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
