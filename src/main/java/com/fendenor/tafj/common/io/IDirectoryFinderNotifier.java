package com.fendenor.tafj.common.io;

import java.nio.file.Path;

/**
 * Callback for DirectoryFinder; its return value decides whether the found directory is descended
 * into.
 */
public interface IDirectoryFinderNotifier {
 
    /**
     * When a directory is found during the search, this call back will notify the user
     * 
     * @return If true, the finder will continue to walk through this directory. If false, the finder will skip this folder and its content.
     * 
     * @param file a nio2 Path where a directory has been detected.
     */
    public boolean found(final Path file);
}
