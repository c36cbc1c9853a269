package com.fendenor.tafj.common.io;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.util.Util;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Finds the files matching a pattern below a base directory, skipping rejected folders and files.
 */
public class FileFinder {

        static Logger    logger=LoggerFactory.getLogger("COMPILER");

    final boolean _refuseDotFiles;
    
    //this marks when the file finder operation is marking as completed
    //this will only be true when find operation is completed. 
    boolean completed=false;
    /**
     * Create a finder.
     * 
     * @param refuseDotFiles
     *            : shall we refuse to deal with files starting with a '.'. This is generally desirable, set to true.
     */
    public FileFinder(final boolean refuseDotFiles) {
        _refuseDotFiles = refuseDotFiles;
    }

    /**
     * Visitor notifying each file matching the match pattern and not rejected.
     * <p>
     * For each directory preVisitDirectory returns FileVisitResult.CONTINUE or FileVisitResult.SKIP_SUBTREE whether traversal of
     * the subtree shall continue or not.
     */
    private class Finder extends SimpleFileVisitor<Path> {

        private final PathMatcher _pathMatcher;
        private final String _suffixMatch;
        private final String _prefixMatch;
        // Reject criteria.

        private final PathMatcher _pathRejector;
        private final String _suffixReject;
        private final String _prefixReject;
        private final FileFinder _parent;

        
        IFileFinderNotifier notifyer=null;


        Finder(final String match, final String reject, final FileFinder parent) {
            _parent = parent;

            // Init matchers.
            if (match != null) {
                // Slashes are normalised to the platform separator before the prefix/suffix split,
                // so those strings compare against native paths.
                String temp = Util.replaceAll(match, new String[] { "/", "\\" }, new String[] { File.separator, File.separator });
                // Simplest cases, the pattern is with a "*" at the beginning and/or at the end.
                String tmpSuffixMatch = null;
                String tmpPrefixMatch = null;
                int indexOfStar = temp.indexOf('*');
                if (indexOfStar >= 0 && temp.indexOf('*', indexOfStar + 1) < 0 && temp.indexOf('?') < 0 && temp.indexOf('|') < 0) {
                    tmpSuffixMatch = indexOfStar < temp.length() - 1 ? temp.substring(indexOfStar + 1) : null;
                    tmpPrefixMatch = indexOfStar > 0 ? temp.substring(0, indexOfStar) : null;
                }
                _prefixMatch = tmpPrefixMatch;
                _suffixMatch = tmpSuffixMatch;

                PathMatcher pathMatcher = null;
                if (_prefixMatch == null && _suffixMatch == null) {
                    String p3 = formatPattern(temp);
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
                String temp = Util.replaceAll(reject, new String[] { "/", "\\" }, new String[] { File.separator, File.separator });
                // Simplest cases, the pattern is with a "*" at the beginning and/or at the end.
                String tmpSuffixReject = null;
                String tmpPrefixReject = null;
                int indexOfStar = temp.indexOf('*');
                if (indexOfStar >= 0 && temp.indexOf('*', indexOfStar + 1) < 0 && temp.indexOf('?') < 0 && temp.indexOf('|') < 0) {
                    tmpSuffixReject = indexOfStar < temp.length() - 1 ? temp.substring(indexOfStar + 1) : null;
                    tmpPrefixReject = indexOfStar > 0 ? temp.substring(0, indexOfStar) : null;
                }
                _prefixReject = tmpPrefixReject;
                _suffixReject = tmpSuffixReject;

                PathMatcher pathReject = null;
                if (_prefixReject == null && _suffixReject == null) {
                    String p3 = formatPattern(temp);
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
         * Separators are already native here; backslash is escaped last so the escapes added above
         * stay intact.
         */
        private String formatPattern(final String orig) {
            return Util.replaceAll(orig, new String[] { ".", "?", "*", "\\" }, new String[] { "\\.", "\\p{ASCII}{1}", "\\p{ASCII}*",
                    "\\\\" });
        }

        // Invoke the pattern matching and rejecting method on each files inside a folder.

        void find(Path path) {

            Path fileName = path.getFileName();
            String file = fileName.toString();
            boolean found = true;
            
            // Filter on dot files
            if (_parent._refuseDotFiles) {
                if (file.charAt(0) == '.') {
                    found = false;
                }
            }
            
            if (found && _suffixMatch != null && !file.endsWith(_suffixMatch)) {
                found = false;
            }
            if (found && _prefixMatch != null && !file.startsWith(_prefixMatch)) {
                found = false;
            }
            if (found && _pathMatcher != null) {
                found = _pathMatcher.matches(fileName);
            }

            if (found) {
                // Check Rejection
                if (!checkReject(path)) {
                    notifyer.found(file,path);
                }
            }


        }

        // Invoke the pattern matching method on each file.
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
            find(file);
            return FileVisitResult.CONTINUE;
        }

        // Invoke the rejecting method on each directory.
        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {

            String fileName = dir.getFileName().toString();
            boolean reject = false;
            
            // Filter on dot files
            if (_parent._refuseDotFiles) {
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
            
            
            return FileVisitResult.CONTINUE;
        }

        /**
         * Unlike preVisitDirectory, rejection here uses the full path string, so a prefix reject
         * compares against the start of the whole path.
         */
        private boolean checkReject(Path path) {
            boolean reject = false;
            if (_suffixReject != null || _prefixReject != null || _pathRejector != null) {
                String s = path.toString();
                if (_suffixReject != null && s.endsWith(_suffixReject)) {
                    reject = true;
                }
                if (!reject && _prefixReject != null && s.startsWith(_prefixReject)) {
                    reject = true;
                }
                if (!reject && _pathRejector != null) {
                    reject = _pathRejector.matches(path);
                }
            }
            return reject;
        }
    }
    
    
    public boolean isCompleted() {
        return completed;
    }

    /**
     * Find all the files in the passed directory and all subdirectories. IFileFinderNotifier notifier will be called for each file
     * matching the pattern.
     * 
     * @param baseFileLocation
     *            : Base directory from where the walk down the directory tree will begin.
     * @param match
     *            : Wildcard pattern ('*' and '?') to match the files
     * @param notifier
     *            : notifier that will be notified whenever a file matches the pattern
     */
    public void find(final File baseFileLocation, final String match, IFileFinderNotifier notifier) {
        find(baseFileLocation, match, null, notifier);
    }

    /**
     * Find all the files in the passed directory and all subdirectories. IFileFinderNotifier notifier will be called for each file
     * matching the pattern and not rejected.
     * 
     * @param baseFileLocation
     *            : Base directory from where the walk down the directory tree will begin.
     * @param match
     *            : Wildcard pattern ('*' and '?') to match the files
     * @param reject
     *            : Wildcard pattern ('*' and '?') to reject the files and folders
     * @param notifyer
     *            : notifier that will be notified whenever a file matches the patterns
     */
    public void find(final File baseFileLocation, final String match, String reject, final IFileFinderNotifier notifyer) {
        completed=false;
        long startTime = System.currentTimeMillis();
        
        // A missing or unreadable base is only warned about; find still returns and marks itself
        // completed.
        if(baseFileLocation.exists() && baseFileLocation.canRead()){
	        if (logger.isDebugEnabled())
	            logger.debug("Finder : "+baseFileLocation.getAbsolutePath()+" | "+match+" | "+reject);
	        
	        Finder finder = new Finder(match, reject, this);
	        finder.notifyer=notifyer;
        	walkTree(baseFileLocation,finder);
        }else{
	        logger.warn("Filefinder from = '"+baseFileLocation.getAbsolutePath()+"' do not exists or cannot be read'");
        }
        
        //set completed flag
        completed=true;
        
        long endTime = System.currentTimeMillis() - startTime;
        if (logger.isDebugEnabled())
            logger.debug("Finder completed in "+endTime+" ms.");
    }
    
    /**
     * Walks with File.listFiles instead of Files.walkFileTree and passes null attributes, which
     * the visitor never reads. Unlike DirectoryFinder, the base directory itself is never checked
     * against the rejector.
     */
    private void walkTree(File baseFileLocation, Finder finder){
        File []fileList= baseFileLocation.listFiles();
        for (File tempFile:fileList){
            try {
               
                if(tempFile.isDirectory()){
                    
                    FileVisitResult result=finder.preVisitDirectory(tempFile.toPath(), null);
                    
                    if(result==FileVisitResult.CONTINUE) {
                       walkTree(tempFile,finder);
                       
                    }
                }else{
                   finder.visitFile(tempFile.toPath(), null);
                }

            } catch (Exception e) {
                logger.error("Failure walking down the tree : ",e);
                
            }
        }
   
    }

}
