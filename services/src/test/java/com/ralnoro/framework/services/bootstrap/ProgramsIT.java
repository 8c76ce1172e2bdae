/*
 * Tests the four programs end to end: Main runs once in this JVM in startMain, with its output
 * captured in mainOutput and its RMI port kept in mainPort. The other programs run in child JVMs
 * through start, run and waitFor, which share this test's java binary and class path. The Quiescer
 * tests reach Main's services through mainPort and then check PlatformServices in this JVM, so
 * they depend on startMain having run first. Child processes are passed their settings as -D
 * options, because system properties set here do not reach them.
 */
package com.ralnoro.framework.services.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.services.deployment.PlatformServices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four programs of 003 started as the README starts them, from the jar, with the shipped contexts and
 * the sample repository; registries take free ports. Main runs in this JVM, the others in their own.
 */
public class ProgramsIT {

  /** What a program started from the jar prints; Main runs beside this test's classes, which define its package. */
  private static final String VERSION = "\nVersion " + System.getProperty("project.version") + "\n";

  /**
   * The RMI port Main listens on; Quiescer children are pointed at it with -Dservices.rmi.port.
   */
  private static int mainPort;
  /**
   * Everything Main printed while it started; the tests only search it.
   */
  private static String mainOutput;

  @BeforeClass
  public static void startMain() throws Exception {
    mainPort = freePort();
    // Main reads these settings from this JVM's system properties, whereas child programs receive
    // the same keys as -D options.
    System.setProperty("services.rmi.port", String.valueOf(mainPort));
    System.setProperty("services.verbose", "true");
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Auto-flushing print stream, so Main's output is already in the buffer when main returns.
    System.setOut(new PrintStream(buffer, true));
    try {
      // Main returns once deployment is done, and its services stay registered in PlatformServices
      // for the later tests.
      Main.main(new String[0]);
    } finally {
      // Restoring stdout and clearing the properties in finally means that a failing Main leaves
      // no redirect or port setting behind for later tests in this JVM.
      System.setOut(out);
      System.clearProperty("services.rmi.port");
      System.clearProperty("services.verbose");
    }
    mainOutput = buffer.toString();
  }

  @Test
  public void mainDeploysFromItsContextAndReports() throws Exception {
    assertTrue(mainOutput, mainOutput.contains(
        "Overriding existing system property, java.rmi.server.hostname=localhost with the value localhost"));
    assertTrue(mainOutput, mainOutput.contains("\tRep_IR=metadata/sample-repository.xml"));
    assertTrue(mainOutput, mainOutput.contains("\t  name=Sample"));
    assertTrue(mainOutput, mainOutput.contains("Services are deployed and running."));
    // The services were deployed into this JVM, so the platform list here shows them.
    assertTrue(PlatformServices.getServices().iterator().hasNext());
  }

  @Test
  public void quiescerQuiescesAndResumesTheServicesOfMain() throws Exception {
    String port = "-Dservices.rmi.port=" + mainPort;
    // The child quiesces Main's services over RMI, and the assertion below checks the effect here;
    // resuming afterwards leaves the services deployed for the other tests, whatever their order.
    run(0, port, Quiescer.class.getName(), "quiesce");
    assertFalse(PlatformServices.getServices().iterator().hasNext());
    run(0, port, Quiescer.class.getName(), "resume");
    assertTrue(PlatformServices.getServices().iterator().hasNext());
    // Run without an argument, the Quiescer prints its usage and still exits with status 0.
    assertTrue(run(0, port, Quiescer.class.getName()).contains("Quiescer quiesce|resume"));
  }

  @Test
  public void quiescerFailsWhenNoMainRuns() throws Exception {
    // Nothing listens on a port that was just free, so the Quiescer cannot reach a Main and must
    // exit with status 255.
    run(255, "-Dservices.rmi.port=" + freePort(), Quiescer.class.getName(), "quiesce");
  }

  @Test
  public void remoteServicesBindTheMarkerAtTheConnectionOfMetadata() throws Exception {
    int port = freePort();
    // The sample repository's connection uses port 5091; replacing it with the free port makes the
    // connection in the metadata match the registry port passed below.
    String repository = repository("Port=\"5091\"", "Port=\"" + port + "\"");
    Process process = start("-Dservices.repository=" + repository, "-Dservices.rmi.port=" + port,
        SASRemoteServices.class.getName());
    try {
      // waitFor returns at the ready line, while the process keeps running so that its registry
      // can be queried.
      assertTrue(waitFor(process, "Services are deployed and running.").contains(VERSION));
      Object marker = LocateRegistry.getRegistry("localhost", port).lookup(
          "com.ralnoro.framework.services.bootstrap.Marker");
      assertTrue(marker instanceof Remote);
    } finally {
      // The child never exits on its own, so it is destroyed, and waited for for up to 20 seconds,
      // so that it does not outlive the test.
      process.destroy();
      process.waitFor(20, TimeUnit.SECONDS);
    }
  }

  @Test
  public void remoteServicesFailWithoutMatchingConnection() throws Exception {
    // With the protocol changed from RMI to HTTP, no connection in the metadata gives an RMI host
    // and port, so startup must fail.
    String repository = repository("ApplicationProtocol=\"RMI\"", "ApplicationProtocol=\"HTTP\"");
    String output = run(255, "-Dservices.repository=" + repository, "-Dservices.rmi.port=" + freePort(),
        SASRemoteServices.class.getName());
    assertTrue(output, output.contains("Unable to determine the rmi host and port"));
  }

  @Test
  public void serviceInitializerDeploysFromThePropertiesFileAndRunsUntilStopped() throws Exception {
    String program = com.ralnoro.framework.services.ServiceInitializer.class.getName();
    Process process = start(program, "src/main/resources/metadata.properties", "-verbose");
    try {
      String verbose = waitFor(process, "Services are deployed and running.");
      assertTrue(verbose, verbose.contains("The logging service is deployed.") && verbose.contains(VERSION));
      // A false result from waitFor means the process was still alive two seconds after it
      // reported readiness.
      assertFalse(process.waitFor(2, TimeUnit.SECONDS));
    } finally {
      process.destroy();
      process.waitFor(20, TimeUnit.SECONDS);
    }
    String missing = run(255, program, "target/no-such.properties");
    assertTrue(missing, missing.contains("Cannot find the metadata properties file \"target/no-such.properties\""));
    // With no arguments the program prints its usage and exits with status 0, not 255.
    assertTrue(run(0, program).contains("Usage: java ServiceInitializer <propertiesFile> [-verbose]"));
  }

  /** A copy of the sample repository with one text replaced. */
  private static String repository(String text, String replacement) throws Exception {
    InputStream in = ProgramsIT.class.getClassLoader().getResourceAsStream("metadata/sample-repository.xml");
    // Using \A as the delimiter makes the whole stream a single token, so next() returns the
    // complete file.
    String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    // If the text were missing, the replacement would silently change nothing and the test would
    // exercise the unchanged repository.
    assertTrue(xml.contains(text));
    File file = File.createTempFile("repository", ".xml");
    file.deleteOnExit();
    Files.write(file.toPath(), xml.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
    return file.getPath();
  }

  private static int freePort() throws Exception {
    // Port 0 lets the operating system choose an unused port, which is read back and then released
    // for the program to bind.
    ServerSocket socket = new ServerSocket(0);
    try {
      return socket.getLocalPort();
    } finally {
      socket.close();
    }
  }

  /** Starts a program in its own JVM on this test's class path. */
  private static Process start(String... args) throws Exception {
    // The child uses this JVM's java and class path, so it sees the same compiled classes and
    // resources as the test.
    List<String> command = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
    command.addAll(Arrays.asList(args));
    // Merging stderr into stdout lets waitFor read error messages as well, and reading a single
    // stream keeps the child from blocking on an unread pipe.
    return new ProcessBuilder(command).redirectErrorStream(true).start();
  }

  /** Runs a program to its end and returns its output. */
  private static String run(int status, String... args) throws Exception {
    Process process = start(args);
    // A null text reads until the stream ends, which happens when the child exits.
    String output = waitFor(process, null);
    // The output has already ended, so the 60-second bound only guards against a child that closed
    // its output but never exits.
    assertTrue(output, process.waitFor(60, TimeUnit.SECONDS));
    assertEquals(output, status, process.exitValue());
    return output;
  }

  /** Reads the output up to the line that holds the text, or to its end. */
  private static String waitFor(Process process, String text) throws Exception {
    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
    StringBuilder output = new StringBuilder();
    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
      output.append(line).append('\n');
      // Returning at the matching line leaves the rest of the output unread, and the caller keeps
      // the process running.
      if (text != null && line.contains(text)) {
        return output.toString();
      }
    }
    // Reaching the end of the output while a text was expected fails the test, with the output so
    // far as the message.
    assertTrue(output.toString(), text == null);
    return output.toString();
  }
}
