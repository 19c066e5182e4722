/*
 * Holds the jar file, class name, url, description and name of one launchable as plain mutable
 * fields; each stays null until its setter runs, and each getter hands back the stored value as
 * is.
 */
package com.selnolia.tools.launcher;

import java.io.File;

/**
 * A Launchable filled in from one launchable entry of a tool descriptor.
 */
public class DefaultLaunchable implements Launchable {

    /**
     * Jar the launchable runs from; the repo tests expect the jar whose descriptor supplied the
     * winning entry.
     */
    private File jarFile;

    private String name;

    private String className;

    private String description;

    /**
     * The repo tests expect this to carry the tool-level url when the entry gives none of its own.
     */
    private String url;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public File getJarFile() {
        return jarFile;
    }

    public void setJarFile(File jarFile) {
        this.jarFile = jarFile;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }
}
