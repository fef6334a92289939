/*
 * Runs the MgwVersion main class in a separate JVM and checks its exit code and printed output for
 * two version options and one unknown option.
 */
package oracle.mgw.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The version tool, run as a user runs it.
 */
public class MgwVersionTest
{
  static String[] run(String... args) throws Exception
  {
    // Four slots come before the user arguments: this JVM's java launcher, -cp, this test's class
    // path and the main class.
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = MgwVersion.class.getName();
    System.arraycopy(args, 0, cmd, 4, args.length);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // The merged output is read to its end before waitFor, so the child cannot block on a full
    // pipe.
    String out = new String(p.getInputStream().readAllBytes()).trim();
    return new String[] { String.valueOf(p.waitFor()), out };
  }

  @Test
  public void printsVersionsAndRefusesUnknownOption() throws Exception
  {
    String[] r = run("-VERSION");
    assertEquals("0", r[0]);
    assertEquals(MgwVersion.getVersion(), r[1]);

    r = run("-fullversion");
    assertEquals("0", r[0]);
    assertEquals(MgwVersion.getFullVersion(), r[1]);

    r = run("-bogus");
    assertEquals("1", r[0]);
    assertEquals("Unknown option: -bogus", r[1]);
  }
}
