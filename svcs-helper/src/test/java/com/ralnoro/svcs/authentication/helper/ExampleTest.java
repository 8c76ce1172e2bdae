/*
 * Runs Example.main with standard output captured and checks the printed lines for the expected
 * session flags, users and contexts.
 */
package com.ralnoro.svcs.authentication.helper;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleTest {

	@Test
	public void wiresTheHelpersAndConvertsARemoteContext() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Example.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed, printed.contains("(system user true, timeout disabled true)"));
		assertTrue(printed, printed.contains("found by name:  jdbc, session "));
		assertTrue(printed, printed.contains("id=services, name=Service Account]"));
		// (?s) lets .* span line breaks, so one line can be matched within the whole output, and
		// \w+ accepts any key.
		assertTrue(printed, printed.matches("(?s).*converted: +SecurityContext\\[key=\\w+, id=publisher@DefaultAuth, name=publisher\\].*"));
	}
}
