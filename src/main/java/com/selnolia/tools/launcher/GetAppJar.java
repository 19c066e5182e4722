/*
 * Downloads a tool jar from a URL into a repository directory with Ant's Get task, then places a
 * sample descriptor XML beside it if none exists there. The directory is the second argument or,
 * with one argument, the launcher's default repository directory relative to the working
 * directory; it is created if missing.
 */
package com.selnolia.tools.launcher;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Get;

public class GetAppJar {
    
    private static final Logger log = Logger.getLogger(GetAppJar.class);
    
    private static File toDestJarFile(URL src, File destDir) {
        String[] tokens = src.getPath().split("/");
        File jarFile = new File(destDir, tokens[tokens.length - 1]);
        return jarFile;
    }
    
    /**
     * An Ant task run outside a build file still needs a Project and a task name set before
     * execute.
     */
    public void get(URL src, File dest) {
        log.info("src="+src);
        log.info("dest="+dest);
        Get get = new Get();
        Project project = new Project();
        get.setProject(project);
        get.setTaskName("get");
        get.setSrc(src);
        get.setDest(dest);
        get.execute();
    }

    public static void main(String[] args) {
        URL src = null;
        File destDir = null;
        try {
            if(args.length == 1) {
                src = new URL(args[0]);
                destDir = new File(Launcher.DEFAULT_REPO_PATH_DIR);
            } else if(args.length == 2) {
                src = new URL(args[0]);
                destDir = new File(args[1]);
            } else {
                System.out.println("Usage: java " + GetAppJar.class.getName() + " srcUrl destDir");
                System.exit(1);
            }
            destDir.mkdirs();
            
            File jarFile = toDestJarFile(src, destDir);

            // get jar file from repo
            GetAppJar getAppJar = new GetAppJar();
            getAppJar.get(src, jarFile);

            // create (but do not overwrite) external descriptor file
            LaunchRepo.createXmlFileForJarFile(jarFile);
        } catch (MalformedURLException e) {
            log.error(e); 
            return;
        } finally {
            log.info("< DONE");
        }
    }
}
