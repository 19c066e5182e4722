/*
 * Contract the launcher needs to run a tool: jar, main class, info URL and description.
 */
package com.selnolia.tools.launcher;

import java.io.File;

public interface Launchable {

    public abstract String getClassName();

    public abstract File getJarFile();

    public abstract String getUrl();

    public abstract String getDescription();

}
