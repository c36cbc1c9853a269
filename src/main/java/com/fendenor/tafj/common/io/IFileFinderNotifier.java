package com.fendenor.tafj.common.io;

import java.nio.file.Path;

/**
 * Callback for FileFinder, called once per matching, non-rejected file.
 */
public interface IFileFinderNotifier {
 
    /**
     * When a file is found during the search.
     * 
     * @param file the name of the file detected.
     * @param path the nio2 path where a file has been detected.
     */
    public void found(final String file,final Path path);
}
