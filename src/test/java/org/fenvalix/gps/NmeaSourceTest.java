package org.fenvalix.gps;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NmeaSourceTest {

    @Test
    public void turnsSentencesIntoLocationsSignalsAndAClosingNull() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        Thread receiver = new Thread() {
            public void run() {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
                    // "garbage" is ignored. With 4 channels, the GSA fields give {4, 5, 0, 9}: the
                    // empty field becomes 0 and later fields are dropped.
                    out.write(("garbage\r\n"
                        + "$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39\r\n"
                        + "$GPRMC,123519,A,4807.038,N,01131.000,W,022.4,084.4,230394,003.1,W*6A\r\n"
                        + "$GPRMC,123520,V,,,,,,,230394,,*00\r\n").getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        receiver.start();

        final List<Object> got = new ArrayList<Object>();
        NmeaSource source = new NmeaSource("socket://127.0.0.1:" + server.getLocalPort(), 4);
        source.addListener(new LocationListener() {
            public void notifyLocation(Location l) { got.add(l); }
            public void notifySignals(int[] prn) { got.add(prn); }
        });
        // Returns once the sender's socket closes and the read sees end of stream.
        source.run();
        server.close();

        assertEquals(4, got.size());
        // The order of the calls: signals, fix, error fix and the closing null.
        assertArrayEquals(new int[] {4, 5, 0, 9}, (int[])got.get(0));
        Location fix = (Location)got.get(1);
        assertEquals("123519", fix.getTime());
        assertEquals(48.1173, fix.getLatitude(), 1e-9);
        assertEquals(-11.516666, fix.getLongitude(), 1e-6);
        assertEquals(22.4 * 0.514444, fix.getSpeed(), 1e-9);
        assertFalse(fix.getIsError());
        assertTrue(((Location)got.get(2)).getIsError());
        assertNull(got.get(3));
    }

    @Test
    public void stopClosesTheLinkAndSendsNull() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        final NmeaSource source = new NmeaSource("socket://127.0.0.1:" + server.getLocalPort(), 12);
        final List<Location> got = new ArrayList<Location>();
        source.addListener(new LocationListener() {
            public void notifyLocation(Location l) { got.add(l); }
            public void notifySignals(int[] prn) { }
        });
        Thread reader = new Thread(source);
        reader.start();
        // This connection is accepted but never written to, so the reader blocks in read until
        // stop() closes its stream.
        Socket quiet = server.accept();
        source.stop();
        // The timeout makes a reader that never ends fail the isAlive check instead of hanging the
        // test.
        reader.join(5000);
        quiet.close();
        server.close();

        assertFalse(reader.isAlive());
        // With no sentence read, the closing null is the only call.
        assertEquals(1, got.size());
        assertNull(got.get(0));
    }
}
