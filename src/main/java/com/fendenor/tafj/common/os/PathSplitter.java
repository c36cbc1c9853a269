package com.fendenor.tafj.common.os;

import com.fendenor.tafj.common.TAFJSystem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Split a list of paths separated by the path.separator property into the single elements
 * <p>
 * Leading and trailing separators and empty elements are dropped. A separator followed by // does not split, so an URL like
 * <code>rse://this/is/an/url</code> stays one element.
 * </p>
 * 
 */
public class PathSplitter implements Iterable<String>, Iterator<String> {

    private final String[] aPath;

    private int idx = 0;

    /**
     * This is read once per instance. If the property were null, the startsWith call in the
     * constructor would throw.
     */
    private final String cSep = TAFJSystem.getInstance().getProperty("path.separator");

    /**
     * Getting a String to split into an iterable
     * 
     * @param path
     */
    public PathSplitter(String path) {
        ArrayList<String> pp = new ArrayList<String>();
        String item;

        while (path.startsWith(cSep))
            path = path.substring(cSep.length());
        while (path.endsWith(cSep))
            path = path.substring(0, path.length() - cSep.length());

        // After a split, i is reset to 0, and that is only safe because the leading separators
        // were already stripped. The +1 offsets and charAt(i + 1) assume a one-character
        // separator. The "//" check needs at least two characters after the separator.
        for (int i = path.indexOf(cSep); i >= 0; i = path.indexOf(cSep, i)) {
            item = "";
            if (path.length() > i + 2) {
                if (path.charAt(i + 1) == '/' && path.charAt(i + 2) == '/') {
                    i++;
                } else {
                    item = path.substring(0, i);
                    path = path.substring(i + 1);
                    i = 0;
                }
            } else {
                item = path.substring(0, i);
                path = path.substring(i + 1);
                i = 0;
            }
            // Elements are trimmed, and blank ones from doubled separators are dropped.
            if (item.trim().length() > 0) {
                pp.add(item.trim());
            }
        }

        if (path.trim().length() > 0) {
            pp.add(path.trim());
        }

        aPath = pp.toArray(new String[0]);
    }

    /**
     * @see java.lang.Iterable#iterator()
     */
    public Iterator<String> iterator() {
        // The splitter is its own iterator, so it can be walked only once. A second for-each sees
        // nothing.
        return this;
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        return idx < aPath.length;
    }

    /**
     * @see java.util.Iterator#next()
     */
    public String next() {
        // This throws ArrayIndexOutOfBoundsException, not NoSuchElementException, once exhausted.
        return aPath[idx++];
    }

    /**
     * @see java.util.Iterator#remove()
     */
    public void remove() {

    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        PathSplitter p = new PathSplitter("rse://this/is/an/url:::/aNOTHERpATH");

        for (String pp : p)
            System.out.println(pp);
    }

}
