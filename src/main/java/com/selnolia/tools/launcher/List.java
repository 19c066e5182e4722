/*
 * Prints each tool found in the configured repository, sorted by name.
 */
package com.selnolia.tools.launcher;

public class List {

    public static void main(String[] args) {
        LaunchRepo repo = LaunchRepo.createRepo();
        LaunchRepo.list(repo);
    }
}
