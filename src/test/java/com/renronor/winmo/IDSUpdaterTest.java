/*
 * Runs IDSUpdater.main against an HttpStandIn server from Fixture. Each run reads
 * winmo/winmo_version as "major,minor", fetches IDSWinMo.jar when that version is newer than the
 * one in ids_winmo.conf, records it there and opens a client window.
 */
package com.renronor.winmo;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import test.Fixture;

public class IDSUpdaterTest {

    @Test
    public void downloadsANewerClientStoresItsVersionAndStartsIt() throws Exception {
        File data = Fixture.serve();
        // Without a stored version the first run always downloads.
        new File("ids_winmo.conf").delete();
        Fixture.write(data, "winmo/winmo_version", "1,28");
        Fixture.write(data, "winmo/IDSWinMo.jar", "client 1.28");

        IDSUpdater.main(new String[0]);
        assertEquals("client 1.28", read("IDSWinMo.jar"));
        Properties conf = new Properties();
        conf.load(new FileInputStream("ids_winmo.conf"));
        assertEquals("1", conf.getProperty("versionMajor"));
        assertEquals("28", conf.getProperty("versionMinor"));
        assertEquals(1, clients());

        // the same version is not downloaded again; a newer minor or major one is
        Fixture.write(data, "winmo/IDSWinMo.jar", "client 1.29");
        // The version is still 1,28, so the changed jar on the server is not fetched.
        IDSUpdater.main(new String[0]);
        assertEquals("client 1.28", read("IDSWinMo.jar"));
        Fixture.write(data, "winmo/winmo_version", "1,29");
        IDSUpdater.main(new String[0]);
        assertEquals("client 1.29", read("IDSWinMo.jar"));
        Fixture.write(data, "winmo/winmo_version", "2,0");
        Fixture.write(data, "winmo/IDSWinMo.jar", "client 2.0");
        IDSUpdater.main(new String[0]);
        assertEquals("client 2.0", read("IDSWinMo.jar"));
        assertEquals(4, clients());

        // server down: the client still starts
        System.setProperty("http.proxyPort", "1");
        IDSUpdater.main(new String[0]);
        assertEquals(5, clients());
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(name).toPath()));
    }

    /**
     * Windows from earlier runs stay open, so the count grows with each main call.
     */
    private static int clients() {
        int n = 0;
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && f.getTitle().startsWith("IDS"))
                n++;
        return n;
    }
}
