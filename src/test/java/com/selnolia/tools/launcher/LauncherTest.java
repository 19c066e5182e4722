package com.selnolia.tools.launcher;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;

/**
 * Launching a tool by name runs its main class from its jar with the arguments after the name.
 */
public class LauncherTest extends ToolRepoFixture {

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

    @Test
    public void launchesToolByNameWithArgs() throws Exception {
        File dir = tmp.newFolder("repo");
        jar(new File(dir, "echo.jar"), spec("http://t/echo", "echo"
                , EchoTool.class.getName(), null), EchoTool.class);
        System.setProperty(Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY, dir.getPath());
        File out = new File(tmp.getRoot(), "args.txt");

        app.Launcher.main(new String[] {"echo", out.getPath(), "a", "b c"});

        assertEquals("a;b c;", read(out));
    }
}
