package com.selnolia.tools.launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the tests: a temp folder, the repo path property cleared afterwards, and helpers that
 * write tool jars, descriptors and other files.
 */
public abstract class ToolRepoFixture {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearRepoPath() {
        System.clearProperty(Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY);
    }

    public static void write(File file, String text) throws IOException {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Descriptor XML with one launchable; a null url leaves the launchable's url out.
     */
    public static String spec(String toolUrl, String name, String className, String url) {
        StringBuffer buf = new StringBuffer();
        buf.append("<tool><url>").append(toolUrl).append("</url><launchables><launchable>");
        buf.append("<name>").append(name).append("</name>");
        buf.append("<class>").append(className).append("</class>");
        if(url != null) {
            buf.append("<url>").append(url).append("</url>");
        }
        buf.append("<description>").append(name).append(" tool</description>");
        buf.append("</launchable></launchables></tool>");
        return buf.toString();
    }

    /**
     * Writes a jar holding the built-in descriptor (if spec is not null) and the class file of
     * toolClass (if not null).
     */
    public static File jar(File jarFile, String spec, Class toolClass) throws IOException {
        jarFile.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile));
        try {
            if(spec != null) {
                out.putNextEntry(new ZipEntry("launcher-spec.xml"));
                out.write(spec.getBytes("UTF-8"));
            }
            if(toolClass != null) {
                String entry = toolClass.getName().replace('.', '/') + ".class";
                out.putNextEntry(new ZipEntry(entry));
                InputStream in = toolClass.getClassLoader().getResourceAsStream(entry);
                byte[] buffer = new byte[1024];
                int n = 0;
                while((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
            }
        } finally {
            out.close();
        }
        return jarFile;
    }
}
