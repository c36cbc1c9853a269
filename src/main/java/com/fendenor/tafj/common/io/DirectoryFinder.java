package com.fendenor.tafj.common.io;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Directory finder tool.
 */
public class DirectoryFinder {

    static Logger logger = LoggerFactory.getLogger("COMPILER");

    final boolean _refuseDotFiles;

    /**
     * Create a finder.
     * 
     * @param refuseDotFiles
     *            : shall we refuse to deal with files starting with a '.'. This is generally desirable, set to true.
     */
    public DirectoryFinder(final boolean refuseDotFiles) {
        _refuseDotFiles = refuseDotFiles;
    }

    /**
     * Directory visitor notifying each directory matching the match pattern and skipping the rejected ones.
     */
    public static class Finder extends SimpleFileVisitor<Path> {

        private final PathMatcher _pathMatcher;

        /**
         * Set only when the pattern has one '*' and no '?' or '|'; "abc*" gives prefix "abc",
         * "*abc" gives suffix "abc".
         */
        private final String _suffixMatch;

        private final String _prefixMatch;

        // Reject criteria.

        private final PathMatcher _pathRejector;

        private final String _suffixReject;

        private final String _prefixReject;
        
        IDirectoryFinderNotifier notifyer=null;

        private final boolean _refuseDotFiles;

        Finder(final boolean refuseDotFiles, final String match, final String reject) {
            _refuseDotFiles = refuseDotFiles;

            // Init matchers.
            if (match != null) {
                // Simplest cases, the pattern is with a "*" at the beginning and/or at the end.
                String tmpSuffixMatch = null;
                String tmpPrefixMatch = null;
                int indexOfStar = match.indexOf('*');
                // A single-star pattern is tested with plain startsWith/endsWith; anything else,
                // or a lone "*", falls through to a regex matcher.
                if (indexOfStar >= 0 && match.indexOf('*', indexOfStar + 1) < 0 && match.indexOf('?') < 0
                        && match.indexOf('|') < 0) {
                    tmpSuffixMatch = indexOfStar < match.length() - 1 ? match.substring(indexOfStar + 1) : null;
                    tmpPrefixMatch = indexOfStar > 0 ? match.substring(0, indexOfStar) : null;
                }
                _prefixMatch = tmpPrefixMatch;
                _suffixMatch = tmpSuffixMatch;

                PathMatcher pathMatcher = null;
                // A lone "*" leaves both prefix and suffix null, so it is handled by the regex
                // "\p{ASCII}*".
                if (_prefixMatch == null && _suffixMatch == null) {
                    String p3 = formatPattern(match);
                    pathMatcher = FileSystems.getDefault().getPathMatcher("regex:" + p3);
                }
                _pathMatcher = pathMatcher;
            }
            else {
                _prefixMatch = null;
                _suffixMatch = null;
                _pathMatcher = null;
            }

            // Init rejectors.
            if (reject != null) {
                // Simplest cases, the pattern is with a "*" at the beginning and/or at the end.

                String tmpSuffixReject = null;
                String tmpPrefixReject = null;
                int indexOfStar = reject.indexOf('*');
                if (indexOfStar >= 0 && reject.indexOf('*', indexOfStar + 1) < 0 && reject.indexOf('?') < 0
                        && reject.indexOf('|') < 0) {
                    tmpSuffixReject = indexOfStar < reject.length() - 1 ? reject.substring(indexOfStar + 1) : null;
                    tmpPrefixReject = indexOfStar > 0 ? reject.substring(0, indexOfStar) : null;
                }
                _prefixReject = tmpPrefixReject;
                _suffixReject = tmpSuffixReject;

                PathMatcher pathReject = null;
                if (_prefixReject == null && _suffixReject == null) {
                    String p3 = formatPattern(reject);
                    pathReject = FileSystems.getDefault().getPathMatcher("regex:" + p3);
                }
                _pathRejector = pathReject;
            }
            else {
                _prefixReject = null;
                _suffixReject = null;
                _pathRejector = null;
            }
        }

        /**
         * Turns a wildcard pattern into a regex: slashes become the platform separator, '.' is
         * escaped, '?' is one ASCII char, '*' any ASCII run. Backslash is replaced last so the
         * escapes just added are not doubled, except where the separator itself is a backslash.
         */
        private static String formatPattern(String orig) {
            return Util.replaceAll(Util.replaceAll(orig, new String[] { "/", "\\" }, new String[] { File.separator, File.separator }),
                    new String[] { ".", "?", "*", "\\" }, new String[] { "\\.", "\\p{ASCII}{1}", "\\p{ASCII}*", "\\\\" });
        }

        // Files are not matched; only directories are notified.
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            return FileVisitResult.CONTINUE;
        }

        // Invoke the pattern matching and rejecting method on each directory.
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {

            // getFileName is null for a root path, and an empty name would fail charAt, so the
            // base must be a named directory.
            String fileName = dir.getFileName().toString();
            boolean reject = false;

            // Filter on dot files
            if (_refuseDotFiles) {
                if (fileName.charAt(0) == '.') {
                    return FileVisitResult.SKIP_SUBTREE;
                }
            }

            // Check rejector first.
            if (_suffixReject != null || _prefixReject != null || _pathRejector != null) {
                if (_suffixReject != null && fileName.endsWith(_suffixReject)) {
                    reject = true;
                }
                if (!reject && _prefixReject != null && fileName.startsWith(_prefixReject)) {
                    reject = true;
                }
                if (!reject && _pathRejector != null) {
                    reject = _pathRejector.matches(dir.getFileName());
                }
            }
            if (reject) {
                return FileVisitResult.SKIP_SUBTREE;
            }

            boolean found = true;
            
            // Filter on dot files
            if (_refuseDotFiles) {
                if (fileName.charAt(0) == '.') {
                    found = false;
                }
            }
            
            if (found && _suffixMatch != null && !fileName.endsWith(_suffixMatch)) {
                found = false;
            }
            if (found && _prefixMatch != null && !fileName.startsWith(_prefixMatch)) {
                found = false;
            }
            if (found && _pathMatcher != null) {
                found = _pathMatcher.matches(dir.getFileName());
            }

            if (found) {
                // The notifier decides whether to descend into a matched directory; a non-matching
                // one is always descended into.
                if (notifyer.found(dir)) {
                    return FileVisitResult.CONTINUE;
                }
                else {
                    return FileVisitResult.SKIP_SUBTREE;
                }
            }
            else {
                return FileVisitResult.CONTINUE;
            }
        }
    }

    /**
     * Find all the directories in the passed directory and all subdirectories. IDirectoryFinderNotifier notifier will be called for each
     * directory matching the pattern; its result tells whether the traversal of that subtree shall continue or not.
     * 
     * @param baseFileLocation
     *            : Base directory from where the walk down the directory tree will begin.
     * @param match
     *            : Wildcard pattern ('*' and '?') to match the folders
     * @param notifier
     *            : notifier that will be notified whenever a folder matches the pattern
     */
    public void find(final File baseFileLocation, final String match, IDirectoryFinderNotifier notifier) {
        find(baseFileLocation, match, null, notifier);
    }

    /**
     * Find all the directories in the passed directory and all subdirectories. IDirectoryFinderNotifier notifier will be called for each
     * directory matching the pattern; its result tells whether the traversal of that subtree shall continue or not.
     * 
     * @param baseFileLocation
     *            : Base directory from where the walk down the directory tree will begin.
     * @param match
     *            : Wildcard pattern ('*' and '?') to match the folders
     * @param reject
     *            : Wildcard pattern ('*' and '?') to reject the folders
     * @param notifyer
     *            : notifier that will be notified whenever a folder matches the patterns
     */
    public void find(final File baseFileLocation, final String match, String reject, final IDirectoryFinderNotifier notifyer) {
        long startTime = System.currentTimeMillis();
        
        if (logger.isDebugEnabled())
            logger.debug("Finder : "+baseFileLocation.getAbsolutePath()+" | "+match+" | "+reject);
        
        Path fileLocation = Paths.get(baseFileLocation.getAbsolutePath()).normalize();
        Finder finder = new Finder(_refuseDotFiles, match, reject);
        // notifyer must be set before the walk; a null notifier fails on the first match.
        finder.notifyer=notifyer; 
        try {
            // The walk starts at the base itself, so the base directory is also tested and may be
            // reported or skipped.
            Files.walkFileTree(fileLocation, finder);
        } catch (IOException e) {
            logger.error("Error in DirectoryFinder during find", e);
        }
        long endTime = System.currentTimeMillis() - startTime;
        if (logger.isDebugEnabled())
            logger.debug("Finder completed in "+endTime+" ms.");
    }

}
