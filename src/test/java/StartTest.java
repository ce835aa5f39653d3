/*
 * Builds a source tree of random bytes in a temporary folder and runs the Start class in a
 * separate JVM whose working directory is that folder. It then checks the copied files, the log
 * text and the number of BEL characters in the log. Paths mix backslashes and slashes; where
 * backslash is not a separator, "\\storage card\\install" is a single directory name.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the installer as its own process, in a folder that stands in for the device's root. */
public class StartTest {

    /**
     * A fresh empty folder for each test, deleted afterwards.
     */
    @Rule
    public final TemporaryFolder root = new TemporaryFolder();

    private final byte[] jar = new byte[30000];

    private File source(String path) throws Exception {
        File f = new File(root.getRoot(), "\\storage card\\install/" + path);
        f.getParentFile().mkdirs();
        // The fixed seed gives every source file the same 30000 bytes, so jar matches each of
        // them, not only the last one written.
        new Random(7).nextBytes(jar);
        Files.write(f.toPath(), jar);
        return f;
    }

    /**
     * Runs java -cp target/classes Start with the given arguments and fails the test unless the
     * exit status is 0. Returns the named log from the temporary folder, or null when no log was
     * written.
     */
    private String run(String log, String... args) throws Exception {
        String[] command = new String[4 + args.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = new File("target/classes").getAbsolutePath();
        command[3] = "Start";
        System.arraycopy(args, 0, command, 4, args.length);
        // inheritIO sends the child's output to this console, and the working directory makes
        // Start's relative paths resolve inside the temporary folder.
        Process p = new ProcessBuilder(command).directory(root.getRoot()).inheritIO().start();
        assertEquals(0, p.waitFor());
        File f = new File(root.getRoot(), log);
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : null;
    }

    private static long beeps(String log) {
        return log.chars().filter(c -> c == 7).count();
    }

    @Test
    public void installCopiesTheTreeToTheRoot() throws Exception {
        source("most2/lib/most.jar");
        new File(root.getRoot(), "\\storage card\\install/empty").mkdirs();
        String log = run("install.log", "install", "install.log");
        assertArrayEquals(jar, Files.readAllBytes(new File(root.getRoot(), "\\most2/lib/most.jar").toPath()));
        assertTrue(new File(root.getRoot(), "\\empty").isDirectory());
        assertTrue(log, log.contains("copy file: ") && log.contains(" to: \\most2/lib/most.jar"));
        assertEquals(5, beeps(log));
    }

    @Test
    public void installLogsToJvmoutBeepsTwicePerFailureAndSkipsAFinishedInstall() throws Exception {
        source("x/a.txt");
        source("x/b.txt");
        // A directory at b.txt's target path makes that copy fail, so the log records one failure.
        new File(root.getRoot(), "\\x/b.txt").mkdirs();
        // Without the install argument, no log is written and nothing is copied.
        assertNull(run("jvmout.log"));
        assertFalse(new File(root.getRoot(), "\\x/a.txt").exists());
        String log = run("jvmout.log", "install");
        assertTrue(new File(root.getRoot(), "\\x/a.txt").exists());
        assertTrue(log, log.contains("can not copy file!"));
        // Seven beeps against five for a clean install: the two extra come from the one failed
        // file.
        assertEquals(7, beeps(log));
        new File(root.getRoot(), "\\x/a.txt").delete();
        // A file at this path marks a finished install, so the next run copies nothing and the
        // deleted a.txt stays absent.
        new File(root.getRoot(), "\\most2\\lib\\most.jar").createNewFile();
        run("jvmout.log", "install");
        assertFalse(new File(root.getRoot(), "\\x/a.txt").exists());
    }
}
