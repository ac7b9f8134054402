/*
 * Logs in with one trip and a gps_log.txt holding one position, then checks that the position is
 * read in, the log is emptied and the next poll sends the position.
 */
package test;

import static org.junit.Assert.*;
import static test.Fixture.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class GpsLogTest {

    @Test
    public void aLoggedPositionGoesWithTheNextPoll() throws Exception {
        File data = serve();
        account(data, "3600,0,24,SUNMONTUEWEDTHUFRISAT");
        trips(data, "1");
        // The log has a comment line and one entry of time, latitude and longitude.
        Files.write(new File("gps_log.txt").toPath(), "# log\n12/17/26 01:30:00 PM|49.2827|-123.1207\n".getBytes());

        final Tester tester = login("a");
        // After login, both the trip list and the one read location must appear.
        await(() -> shown(tester).size() == 1 && tester.tools.getLocations().size() == 1);
        assertEquals(0, new File("gps_log.txt").length());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // poll is called directly with a null argument while stdout is captured, so both
            // printed position lines can be checked and the stored location must be gone.
            tester.poll(null);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString(), out.toString().contains("position lat=49.2827 long=-123.1207"));
        assertTrue(out.toString(), out.toString().contains("lat=49.2827 lng=-123.1207"));
        assertEquals(0, tester.tools.getLocations().size());
    }
}
