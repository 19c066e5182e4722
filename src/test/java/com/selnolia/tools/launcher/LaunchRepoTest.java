/*
 * Builds tool jars and descriptor files in temp folders and points the repo path property at them.
 * It then checks either the printed listing from List.main or the LaunchRepo map directly.
 * Together the tests cover sorting by name, a descriptor file beside a jar taking precedence over
 * the jar's own, a missing path entry being skipped, and a later duplicate name replacing an
 * earlier one.
 */
package com.selnolia.tools.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Listing the tools of a repo path, and the rules of reading descriptors.
 */
public class LaunchRepoTest extends ToolRepoFixture {

    @Test
    public void listsToolsOfTwoDirsSortedAndCopiesBuiltInDescriptorOut() throws Exception {
        File dir1 = tmp.newFolder("one");
        File dir2 = tmp.newFolder("two");
        String builtIn = spec("http://t/b", "beta", "b.Main", null);
        jar(new File(dir1, "b.jar"), builtIn, null);
        // This jar's built-in descriptor says "hidden", but a.xml beside it says "alpha", and only
        // the file's content may appear.
        jar(new File(dir2, "a.jar"), spec("http://t/a", "hidden", "a.Old", null), null);
        write(new File(dir2, "a.xml"), spec("http://t/a", "alpha", "a.Main", null));
        // The third path entry does not exist and must not stop the listing.
        System.setProperty(Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY, dir1 + File.pathSeparator + dir2
                + File.pathSeparator + new File(tmp.getRoot(), "missing"));

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The listing is captured from System.out, which is restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            List.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String out = printed.toString();
        // One tool per jar gives two; the missing directory adds none.
        assertTrue(out, out.indexOf("tools (2)") != -1);
        // alpha prints before beta although dir1 comes first in the path, so output is sorted by
        // name.
        assertTrue(out, out.indexOf("\nalpha") != -1 && out.indexOf("\nalpha") < out.indexOf("\nbeta"));
        assertTrue(out, out.indexOf("main=a.Main") != -1);
        assertFalse(out, out.indexOf("hidden") != -1);
        // The jar without a sibling descriptor gets one written out, identical to its built-in
        // text.
        assertEquals(builtIn, read(new File(dir1, "b.xml")));
    }

    @Test
    public void urlFallsBackToToolUrlAndLaterJarReplacesEarlier() throws Exception {
        File dir = tmp.newFolder("repo");
        jar(new File(dir, "a.jar"), spec("http://t/a", "dup", "a.Main", "http://t/a/own"), null);
        // Both tools use the name "dup"; only a.jar's entry has its own url.
        jar(new File(dir, "b.jar"), spec("http://t/b", "dup", "b.Main", null), null);
        System.setProperty(Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY, dir.getPath());

        LaunchRepo repo = LaunchRepo.createRepo();
        Launchable launchable = (Launchable)repo.get("dup");
        // One key remains, and b.jar's entry is the one kept.
        assertEquals(1, repo.size());
        assertEquals("b.Main", launchable.getClassName());
        assertEquals(new File(dir, "b.jar"), launchable.getJarFile());
        // b's entry has no url, so it takes its tool url.
        assertEquals("http://t/b", launchable.getUrl());
    }
}
