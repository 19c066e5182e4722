package app;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import com.selnolia.tools.launcher.ToolRepoFixture;

/**
 * The repo path comes from the project file over the SDK files over the bundled defaults, and a
 * system property for a token overrides every file.
 */
public class SDKLauncherTest extends ToolRepoFixture {

    @After
    public void restoreSystemProperties() {
        System.clearProperty("sdk.dir");
        System.clearProperty("project.dir");
    }

    private String makeLaunchRepoPath() {
        new SDKLauncher().makeLaunchRepoPath();
        return System.getProperty(com.selnolia.tools.launcher.Launcher.SYSTEM_PROPERTY_REPO_PATH_KEY);
    }

    @Test
    public void layersProjectFileOverSdkFilesOverDefaults() throws Exception {
        File sdkDir = tmp.newFolder("sdk");
        File projectDir = tmp.newFolder("project");
        System.setProperty("sdk.dir", sdkDir.getPath());
        System.setProperty("project.dir", projectDir.getPath());
        assertEquals(new File(projectDir, "tools-repo.d").getPath(), makeLaunchRepoPath());

        // the first SDK file names a second one, which sets the path
        write(new File(sdkDir, "sdk.properties")
                , "app.SDKLauncher.SdkPropertyFilenameTempate=${sdk.dir}${ds}second.properties\n");
        write(new File(sdkDir, "second.properties")
                , "app.SDKLauncher.PathTemplate=${sdk.dir}${ds}sdk-tools\n");
        assertEquals(new File(sdkDir, "sdk-tools").getPath(), makeLaunchRepoPath());

        // the project file's path wins, and the -D value of its token wins over the file's
        write(new File(projectDir, "project.properties")
                , "project.dir=from-file\napp.SDKLauncher.PathTemplate=${project.dir}${ds}project-tools\n");
        assertEquals(new File(projectDir, "project-tools").getPath(), makeLaunchRepoPath());
    }
}
