package com.selnolia.tools.launcher;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Launching a tool by name runs its main class from its jar with the arguments after the name.
 */
public class LauncherTest {

    /**
     * The tool put in the jar: writes its arguments after the first to the file the first names.
     */
    public static class EchoTool {
        public static void main(String[] args) throws IOException {
            FileWriter out = new FileWriter(args[0]);
            for(int i = 1; i < args.length; i++) {
                out.write(args[i] + ";");
            }
            out.close();
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearRepoPath() {
        System.clearProperty(Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY);
    }

    @Test
    public void launchesToolByNameWithArgs() throws Exception {
        File dir = tmp.newFolder("repo");
        TestJars.jar(new File(dir, "echo.jar"), TestJars.spec("http://t/echo", "echo"
                , EchoTool.class.getName(), null), EchoTool.class);
        System.setProperty(Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY, dir.getPath());
        File out = new File(tmp.getRoot(), "args.txt");

        app.Launcher.main(new String[] {"echo", out.getPath(), "a", "b"});

        assertEquals("a;b;", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
    }
}
