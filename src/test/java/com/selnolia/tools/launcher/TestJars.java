package com.selnolia.tools.launcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Test helper that writes tool jars and their descriptors.
 */
public class TestJars {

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
