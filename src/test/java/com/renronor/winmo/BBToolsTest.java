/*
 * Checks BBTools: reading a '|'-separated log line into a GpsLocation, the three beep helpers
 * logging to stderr, split and case-insensitive substitute.
 */
package com.renronor.winmo;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class BBToolsTest {

    @Test
    public void addLocationParsesTheLogLine() {
        BBTools tools = new BBTools();
        // The fields are time, latitude and longitude; the null added next is not stored, so the
        // size stays 1.
        tools.addLocation("12/17/26 01:30:00 PM|49.25|-123.1");
        tools.addLocation(null);

        assertEquals(1, tools.getLocations().size());
        BBTools.GpsLocation loc = (BBTools.GpsLocation)tools.getLocations().get(0);
        assertEquals("49.25", loc.lat);
        assertEquals("-123.1", loc.lng);
        // GregorianCalendar counts months from 0, so 11 is the twelfth month, and 01 PM is hour
        // 13.
        assertEquals(new java.util.GregorianCalendar(2026, 11, 17, 13, 30).getTimeInMillis(), loc.time);
        assertEquals("&lat=0.0&long=0.0", tools.getLocation(30000));
    }

    @Test
    public void beepsFindTheirSoundAndBeepFiveTimes() throws Exception {
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        // stderr is captured because the beep helpers report there; the occurrences of
        // "MessageBeep" are counted as the pieces of the split minus one.
        System.setErr(new java.io.PrintStream(err, true));
        try {
            BBTools tools = new BBTools();
            tools.beepSunAudio();
            tools.beepAudioClip();
            tools.beep();
            // The sleep keeps stderr captured while beeps go on after the calls have returned.
            Thread.sleep(4500);
        } finally {
            System.setErr(stderr);
        }
        assertFalse(err.toString(), err.toString().contains("problem"));
        assertEquals(err.toString(), 5, err.toString().split("MessageBeep").length - 1);
    }

    @Test
    public void splitKeepsEmptyFieldsAndLongDelimiters() {
        BBTools tools = new BBTools();
        assertEquals(Arrays.asList("a", "", "b"), tools.split("a||b", "|"));
        // The delimiter can be longer than one character; a text without the delimiter comes back
        // whole.
        assertEquals(Arrays.asList("a", "b", "c"), tools.split("a||b||c", "||"));
        assertEquals(Arrays.asList("abc"), tools.split("abc", ","));
    }

    @Test
    public void substituteIgnoresCaseAndKeepsTheRestOfTheLine() {
        assertEquals("X-Y-Z", BBTools.substitute("X AND Y and Z", " and ", "-"));
        assertEquals("None", BBTools.substitute("None", "q", "r"));
    }
}
