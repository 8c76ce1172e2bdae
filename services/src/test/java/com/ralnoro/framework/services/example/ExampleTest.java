/*
 * Runs Example.main with stdout redirected into a buffer, then checks for one application line,
 * one theme line and the session line carrying the Help Viewer settings.
 */
package com.ralnoro.framework.services.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleTest {

    @Test
    public void printsApplicationsThemesAndASessionWithItsComponentSettings() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush, so everything Example printed is in the buffer once main returns; stdout is
        // restored in finally even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            Example.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertTrue(printed, printed.contains("Application[name=Help Viewer, registration=ApplicationRegistration[name=Help Viewer, url=http://localhost:8080/help"));
        assertTrue(printed, printed.contains("Theme[name=Default, url=http://localhost:8080/themes"));
        // The leading space and the word "of" pin the user's name directly after the session's own
        // text.
        assertTrue(printed, printed.contains(" of publisher for Help Viewer: theme=Plain, help.root=/help, session.timeout=30"));
    }
}
