/*
 * Maps tool names to launchable entries, found by scanning repository directories for jar files
 * and reading an XML descriptor for each one. The path comes from the launcher's repository path
 * system property or the default directory and is split on the platform path separator. The jars
 * in each directory are visited in sorted order. For each jar a sibling XML file with the same
 * base name is preferred; otherwise a built-in descriptor entry inside the jar is parsed and then
 * written out as that sibling, so later scans read the editable external copy.
 */
package com.selnolia.tools.launcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LaunchRepo extends HashMap {
    private static final Logger log = Logger.getLogger(LaunchRepo.class);

    /**
     * Records each directory passed to addDir, in order, whether or not it could be listed.
     */
    private java.util.List pathList = new ArrayList();
    
    /**
     * Name of the descriptor entry looked for inside a jar when no external XML file exists.
     */
    private static final String DEFAULT_FALLBACK_DESCRIPTION_NAME 
    = "launcher-spec.xml";
    
    private String fallbackDescriptionName 
    = DEFAULT_FALLBACK_DESCRIPTION_NAME;

    /**
     * Only regular files whose names end in .jar are considered, with no recursion into
     * subdirectories; sorting makes the scan order, and so which duplicate tool name wins,
     * repeatable.
     */
    public void addDir(File dir) {
        pathList.add(dir);
        log.info("# add dir="+dir);
        
        File[] files = dir.listFiles();
        if(files == null) {
            // not a directory or not readable
            return;
        }
        Arrays.sort(files);
        for(int i = 0; i < files.length; i++) {
            if(files[i].isFile()) {
                File jarFile = files[i];
                String name = jarFile.getName();
                if(name.endsWith(".jar")) {
                    addJarFile(jarFile);
                }
            }
        }
    }
    
    /**
     * Picks the descriptor source for one jar and registers its tools. Parse, XPath and I/O
     * failures are logged as warnings and the scan continues with the next jar.
     */
    private void addJarFile(File jarFile) {
        InputSource in = null;
        
        boolean copyToExternal = false;
        File xmlFile = null;
        try {
            // try the external descriptor XML file
            xmlFile = getXmlFile(jarFile);
            if(xmlFile.isFile()) {
                // files are not overwritten!
                in = new InputSource(xmlFile.toURI().toASCIIString());
                copyToExternal = false;
            } else {
                copyToExternal = true;
                if(log.isDebugEnabled()) {
                    log.debug("No external spec file=" + xmlFile);
                }
                in = getInputSourceFromJarFile(jarFile);
            }
            // A null source means the jar has no built-in descriptor entry, so this jar
            // contributes no tools.
            if(in == null) {
                if(log.isDebugEnabled()) {
                    log.debug("Cannot find description input file for jarFile=" + jarFile);
                }
                return;
            }
            addJarFile(jarFile, in);
            // The copy happens only after a successful parse, so a jar whose built-in descriptor
            // is malformed gets no external file.
            if(copyToExternal) {
                try {
                    copyToExternal(jarFile, xmlFile);
                } catch (IOException e) {
                    log.warn(e);
                }
            }
        } catch (XPathExpressionException e) {
            log.warn(e);
        } catch (ParserConfigurationException e) {
            log.warn(e);
        } catch (SAXException e) {
            log.warn(e);
        } catch (IOException e) {
            log.warn(e);
        }
        
    }


    /**
     * Reads the built-in entry from the jar a second time, because the parse used up the first
     * stream, and writes it to xmlFile. An I/O error after opening is logged here rather than
     * thrown.
     */
    private void copyToExternal(File jarFile, File xmlFile) throws IOException {
        
        if(jarFile == null) {
            throw new IOException("Cannot copy to external descriptor file, jarFile is null");
        }
        if(xmlFile == null) {
            throw new IOException("Cannot copy to external descriptor file, xmlFile is null");
        }
         
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getInputStreamFromJarFile(jarFile);
            if(in == null) {
                throw new IOException("Cannot copy to external descriptor file, input stream from jar is null.");
            }
            out = new FileOutputStream(xmlFile);
            copyStream(in, out);
        } catch (IOException e) {
            log.warn(e);
        } finally {
            if(in != null) {
                in.close();
            }
            if(out != null) {
                out.close();
            }
            log.info("Copy description file to " + xmlFile);
        }
    }

    private InputSource getInputSourceFromJarFile(File file) throws IOException {
        InputSource inputSource = null;
        InputStream in = getInputStreamFromJarFile(file);
        if(in != null) {
            inputSource = new InputSource(in);
        }
        return inputSource;
    }
    
    /**
     * Opening the file as a JarFile throws IOException when it is not a readable zip. Otherwise
     * the method returns the entry's bytes, or null when the entry is absent.
     */
    private InputStream getInputStreamFromJarFile(File file) throws IOException {
        JarFile jarFile = new JarFile(file);
        if(log.isDebugEnabled()) {
            log.debug("# looking for built-in description file: " + fallbackDescriptionName);
        }
        ZipEntry entry = jarFile.getEntry(fallbackDescriptionName);
        if(entry == null) {
            if(log.isDebugEnabled()) {
                log.debug("No ZipEntry for name=" + fallbackDescriptionName);
            }
            jarFile.close();
            return null;
        }

        // The entry is read into memory so that the jar can be closed here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copyStream(jarFile.getInputStream(entry), bytes);
        jarFile.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }
    
    /**
     * Replaces the last .jar in the name with .xml in the same directory, so tools/foo-1.2.jar
     * gives tools/foo-1.2.xml. A name without .jar is kept as it is, so the result then names the
     * jar file itself.
     */
    public static File getXmlFile(File jarFile) {
        String name = jarFile.getName();
        int index = name.lastIndexOf(".jar");
        if(index != -1) {
            name = name.substring(0, index) + ".xml";
        }
        File parentFile = jarFile.getParentFile();
        File xmlFile = new File(parentFile, name);
        return xmlFile;
    }

    /**
     * A fresh parser is built for each descriptor; setFeature throws ParserConfigurationException
     * when the underlying parser lacks a feature, and addJarFile(File) then logs it and moves on.
     */
    private void addJarFile(File jarFile, InputSource in) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        domFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        Document doc = builder.parse(in);
        addJarFile(jarFile, doc);
    }
    
    /**
     * Reads the tool-level /tool/url, then one entry for each element child of /tool/launchables,
     * whatever that child is called. An element that is missing yields an empty string, so an
     * entry without a name is stored under the empty key.
     */
    private void addJarFile(File jarFile, Document doc) throws XPathExpressionException {
        XPathFactory factory = XPathFactory.newInstance();
        XPath xpath = factory.newXPath();
        String toolUrl = xpath.evaluate("/tool/url", doc);
        if(log.isDebugEnabled()) {
            log.debug("toolUrl="+toolUrl);
        }
        NodeList launchableNodes = (NodeList)xpath.evaluate("/tool/launchables/*"
                , doc, XPathConstants.NODESET);
        int count = launchableNodes.getLength();
        if(log.isDebugEnabled()) {
            log.debug("count="+count);
        }
        for(int i = 0; i < count; i++) {
            Node launchableNode = launchableNodes.item(i);
            if(log.isDebugEnabled()) {
                log.debug(launchableNode);
            }
            if(launchableNode != null) {
                String name = xpath.evaluate("name", launchableNode).trim();
                if(log.isDebugEnabled()) {
                    log.debug("name=" + name);
                }
                String className = xpath.evaluate("class", launchableNode).trim();
                if(log.isDebugEnabled()) {
                    log.debug("class=" + className);
                }
                String url = xpath.evaluate("url", launchableNode).trim();
                if(log.isDebugEnabled()) {
                    log.debug("url=" + url);
                }
                String description = xpath.evaluate("description", launchableNode).trim();
                if(log.isDebugEnabled()) {
                    log.debug("description=" + description);
                }
                DefaultLaunchable launchable = new DefaultLaunchable();
                launchable.setJarFile(jarFile);
                launchable.setName(name);
                launchable.setClassName(className);
                launchable.setDescription(description);
                // An empty per-tool url falls back to the tool-level url, which may itself be
                // empty.
                launchable.setUrl(toUrl(toolUrl, url));
                // A duplicate name replaces the earlier entry, so the last jar in scan order
                // defines the tool.
                if(containsKey(name)) {
                    log.warn("Overwrite existing tool name="+name);
                }
                put(name, launchable);
            }
        }
    }

    private String toUrl(String toolUrl, String url) {
        if(url == null || url.length() <= 0) {
            return toolUrl;
        }
        return url;
    }

    /**
     * Path elements that are not existing directories are warned about and skipped; on Unix, a:b:c
     * with only b present scans just b.
     */
    public void addPath(String path) {
        String[] tokens = path.split(File.pathSeparator);
        if(tokens == null) {
            return;
        }
        for(int i = 0; i < tokens.length; i++) {
            File dir = new File(tokens[i]);
            if(!dir.isDirectory()) {
                log.warn("Not a directory: " + dir);
                continue;
            }
            addDir(dir);
        }
    }
    
    /**
     * Copies in 1024-byte chunks until the end of the stream and closes both streams in every
     * case, which also flushes the buffered output. Errors while closing are ignored, but a read
     * or write error still propagates after the close.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        BufferedInputStream bIn = new BufferedInputStream(in);
        BufferedOutputStream bOut = new BufferedOutputStream(out);
        try {
            int bufSize = 1024;
            byte[] buffer = new byte[bufSize];
            int n = 0;
            while((n = bIn.read(buffer, 0, bufSize)) != -1) {
                bOut.write(buffer, 0, n);
            }
        } finally {
            if(bIn != null) {
                try {
                    bIn.close();
                } catch (IOException e) {
                    bIn = null;
                }
            }
            if(bOut != null) {
                try {
                    bOut.close();
                } catch (IOException e) {
                    bOut = null;
                }
            }
        }
    }
    
    /**
     * Copies the sample-spec.xml classpath resource, found through GetAppJar's class loader, into
     * xmlFile as a template for the user to edit, replacing any existing content; I/O errors are
     * only logged.
     */
    public static void createXmlFile(File xmlFile) {
        log.info("# PLEASE EDIT sample file=" + xmlFile);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = GetAppJar.class.getClassLoader().getResourceAsStream("sample-spec.xml");
            out = new FileOutputStream(xmlFile);
            copyStream(in, out);
        } catch (IOException e) {
            log.error(e);
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    in = null;
                }
            }
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    out = null;
                }
            }
        }
    }
    
    /**
     * An existing descriptor, whether written by the user or copied from a jar, is never replaced.
     */
    public static void createXmlFileForJarFile(File jarFile) {
        // create default descriptor file if it does not exist
        File xmlFile = getXmlFile(jarFile);
        if(!xmlFile.exists()) {
            createXmlFile(xmlFile);
        }
    }
    
    /**
     * Copying into a TreeMap prints the tools sorted by name; the count shown is the number of
     * distinct names.
     */
    public static void list(LaunchRepo repo) {
        System.out.println();
        System.out.println("# list of available tools (" + repo.size() + "):");
        SortedMap sortedMap = new TreeMap();
        sortedMap.putAll(repo);
        for(Iterator iter = sortedMap.keySet().iterator(); iter.hasNext();) {
            String name = (String)iter.next();
            System.out.println();
            System.out.println(name);
            Launchable launchable = (Launchable)sortedMap.get(name);
            System.out.println("    description="+launchable.getDescription());
            System.out.println("    jar="+launchable.getJarFile());
            System.out.println("    main="+launchable.getClassName());
        }
    }
    
    /**
     * The path is read at call time, so a system property set earlier, as SDKLauncher does, takes
     * effect; without it the relative default directory is scanned.
     */
    public static LaunchRepo createRepo() {
        String repoPath = System.getProperty(Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY
                , Launcher.DEFAULT_REPO_PATH_DIR);
        LaunchRepo repo = new LaunchRepo();
        repo.addPath(repoPath);
        return repo;
    }
}
