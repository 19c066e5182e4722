/*
 * Builds the tool repository, looks up the tool named by the first argument and runs its main
 * class from its jar with the remaining arguments through Ant's Java task. With no arguments or an
 * unknown name, it prints the available tools and exits with status 1.
 */
package com.selnolia.tools.launcher;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Java;
import org.apache.tools.ant.types.Commandline;
import org.apache.tools.ant.types.Path;

public class Launcher {
    
    /**
     * Taken relative to the working directory and used when the repository path system property is
     * unset.
     */
    public static final String DEFAULT_REPO_PATH_DIR = "tools-repo.d";

    public static final String SYSTEM_PROPERTY_REPO_PATH_KEY = "com.selnolia.tools.launcher.repo.path";
    
    private static final Logger log = Logger.getLogger(Launcher.class);
    
    /**
     * Stays false in the code shown, so the Ant Java task runs the tool inside this JVM.
     */
    private boolean fork = false;

    /**
     * Sets up a standalone Ant Project and Java task, puts the tool's jar on the task's classpath
     * and names its main class, and logs the command before running it.
     */
    public void launch(Launchable launchable, String[] toolArgs) {
        
        Java java = new Java();
        Project project = new Project();
        java.setProject(project);
        java.setTaskName("java");
        java.setFork(fork);
        Path path = java.createClasspath();
        path.setLocation(launchable.getJarFile());
        java.setClassname(launchable.getClassName());
        Commandline.Argument arg = null;
        for(int i = 0; i < toolArgs.length; i++) {
            arg = java.createArg();
            // setValue keeps each argument whole, so "a b" reaches the tool as one argument.
            arg.setValue(toolArgs[i]);
        }
        echoLaunchArgs(launchable, toolArgs);
        log.info("See also: " + launchable.getUrl());
        java.execute();
    }
    
    /**
     * The logged command line is for reference only; arguments are joined with spaces and not
     * quoted.
     */
    private void echoLaunchArgs(Launchable launchable, String[] toolArgs) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("java");
        buffer.append(" ");
        buffer.append("-cp");
        buffer.append(" ");
        buffer.append(launchable.getJarFile());
        buffer.append(" ");
        buffer.append(launchable.getClassName());
        for(int i = 0; i < toolArgs.length; i++) {
            buffer.append(" ");
            buffer.append(toolArgs[i]);
        }
        log.info(buffer.toString());
    }

    /**
     * Launches the given tool with all arguments after the tool name in args[0].
     * 
     * @param args
     * @param launchable
     */
    public static void launch(String[] args, Launchable launchable) {
        // Drops the tool name, so args {"foo","-v","x"} gives toolArgs {"-v","x"}; args must hold
        // at least the name.
        Launcher launcher = new Launcher();
        String[] toolArgs = new String[args.length - 1];
        System.arraycopy(args, 1, toolArgs, 0, args.length - 1);
        launcher.launch(launchable, toolArgs);
}

    public static void main(String[] args) {
        
        LaunchRepo repo = LaunchRepo.createRepo();
        
        // Both failure branches end in System.exit, so the lines after them always have a name and
        // a found tool.
        if(args.length < 1) {
            System.out.println("Usage: java " + Launcher.class.getName() + " toolName args ...");
            LaunchRepo.list(repo);
            System.exit(1);
        }
        String toolName = args[0];
        
        Launchable launchable = (Launchable)repo.get(toolName);
        if(launchable == null) {
            log.error("Found no tool name=" + toolName);
            LaunchRepo.list(repo);
            System.exit(1);
        }

        launch(args, launchable);
    }
}
