/*
 * Entry point that passes its arguments unchanged to the launcher's main method.
 */
package app;

public class Launcher {

    public static void main(String[] args) {
        com.selnolia.tools.launcher.Launcher.main(args);
    }
}
