/*
 * Entry point that passes its command-line arguments unchanged to GetAppJar.main.
 */
package app;

import com.selnolia.tools.launcher.GetAppJar;

public class Get {

    public static void main(String[] args) {
        GetAppJar.main(args);
    }
}
