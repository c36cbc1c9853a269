/*
 * Holds a text as one string and edits it while keeping a list of markers, each a Point of start
 * offset and length plus a text, that track replaced regions. Line queries count lines from 1 by
 * scanning for '\n'. Each replacement first shifts the markers at or after the edit by the change
 * in length and then adds a marker for the new text; a regex replacement stores the old text in
 * its marker. cleverFind scans forward or backward for a character, skipping quoted text and
 * counting nesting.
 */
package com.fendenor.tafj.component;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LegacyDocument
{

    private String contents = null;
    /**
     * Only value returned by getLegalLineDelimiters; nothing changes it.
     */
    private String lineSep = "\n";
    private List<LegacyMarker> markers = new ArrayList<>();

    public List<LegacyMarker> getMarkers()
    {
        return markers;
    }

    public void addMarker(LegacyMarker p)
    {
        markers.add(p);
    }

    public LegacyDocument(String contents)
    {
        this.contents = contents;
    }

    /**
     * Bytes are decoded with the platform default charset.
     */
    public LegacyDocument(File f) throws IOException
    {
        InputStream is = new FileInputStream(f);
        int len = is.available();
        byte content[] = new byte[len];
        int offset = 0;
        while (len > 0)
        {
            int read = is.read(content, offset, len);
            len -= read;
            offset += read;
        }
        contents = new String(content);
        is.close();
    }

    public String get()
    {
        return contents;
    }

    /**
     * Returns the number of the first line whose '\n' is at or after the offset: in "ab\ncd\n",
     * offset 4 gives 2. An offset past the last '\n' gives -1.
     */
    public int getLineOfOffset(int aOffset)
    {
        int iLine = 1;
        int aIdx = contents.indexOf('\n');
        int aLast = 0;
        while (aIdx >= 0)
        {
            if (aIdx >= aOffset)
                return iLine;
            ++iLine;
            aLast = aIdx;
            aIdx = contents.indexOf('\n', aIdx + 1);
        }
        return aIdx;
    }

    public int getLineOffset(int aLine)
    {
        int iLine = 1;
        int aIdx = contents.indexOf('\n');
        int aLast = 0;
        while (aIdx >= 0)
        {
            if (iLine == aLine)
                return aLast;
            ++iLine;
            aLast = aIdx+1;
            aIdx = contents.indexOf('\n', aIdx + 1);
        }
        return aIdx;
    }

    public void replace(int offset, int length, String newValue)
    {
        replace(offset, length, newValue, 0);
    }

    /**
     * The text is changed first, then existing markers are shifted, and the new marker is added
     * last so its own edit does not move it. delimiterSize is left out of the new marker's length.
     * Example: a marker at (10,4) and replace(5,2,"abcde") give a shift of 3, moving it to (13,4).
     */
    public void replace(int offset, int length, String newValue, int delimiterSize)
    {
        contents = contents.substring(0, offset) + newValue + contents.substring(offset + length);
        updateMarkers(offset, length, newValue.length());
        addMarker(new LegacyMarker(new Point(offset, newValue.length() - delimiterSize), newValue));
    }

    /**
     * Markers that end before the offset stay put; a marker starting before the offset but
     * reaching it grows by the change in length; any marker at or after the offset moves by that
     * change.
     */
    private void updateMarkers(int offset, int length, int length2)
    {
        for (LegacyMarker lm : markers)
        {
            Point p = lm.p;
            if (p.x + p.y < offset)
                continue;
            if (p.x < offset)
                p.y += (length2 - length);
            else
                p.x += (length2 - length);
        }
    }

    public int getLineLength(int aLine)
    {
        int iLine = 1;
        int aIdx = contents.indexOf('\n');
        int aLast = 0;
        while (aIdx >= 0)
        {
            if (iLine == aLine)
                return aIdx - aLast;
            ++iLine;
            aLast = aIdx;
            aIdx = contents.indexOf('\n', aIdx + 1);
        }
        return 0;
    }

    /**
     * "\r\n" when the line's '\n' follows a '\r', otherwise "\n"; a line with no '\n' gets the
     * system line separator.
     */
    public String getLineDelimiter(int aLine)
    {
        int iLine = 1;
        int aIdx = contents.indexOf('\n');
        while (aIdx >= 0)
        {
            if (iLine == aLine)
                return aIdx > 0 && contents.charAt(aIdx - 1) == '\r' ? "\r\n" : "\n";
            ++iLine;
            aIdx = contents.indexOf('\n', aIdx + 1);
        }
        return System.lineSeparator();
    }

    public String[] getLegalLineDelimiters()
    {
        return new String[] { lineSep };
    }

    public char getChar(int i)
    {
        return contents.charAt(i);
    }

    public String get(int start, int length)
    {
        return contents.substring(start, start + length);
    }

    public int cleverFind(char[] chars, Character c, int i, int dir)
    {
        return cleverFind(chars, c, i, dir, null);
    }

    /**
     * Scans from i in steps of dir. Text inside double or single quotes is skipped, each c met
     * opens a nesting level, and a char from chars closes one level or, at level 0, ends the
     * search. Returns that char's index, or -1 when cBreak is met or the scan runs off either end
     * and charAt throws. Example: in "f(a(b))" from index 2 with chars {')'} and c '(', index 5
     * closes the nesting and 6 is returned.
     */
    public int cleverFind(char[] chars, Character c, int i, int dir, Character cBreak)
    {
        boolean bFound = false;
        int j = i;
        boolean bIgnore = false;
        boolean bIgnore2 = false;
        int nestingLevel = 0;
        try
        {
            while (!bFound)
            {
                // cBreak is tested before the quote handling, so it also stops the scan inside
                // quoted text.
                if (cBreak != null && getChar(j) == cBreak.charValue())
                    return -1;
                if (getChar(j) == '"')
                    bIgnore = !bIgnore;
                if (bIgnore)
                {
                    j += dir;
                    continue;
                }
                if (getChar(j) == '\'')
                    bIgnore2 = !bIgnore2;
                if (bIgnore2)
                {
                    j += dir;
                    continue;
                }
                if (c != null && getChar(j) == c.charValue())
                    ++nestingLevel;
                for (char cTest : chars)
                {
                    if (getChar(j) == cTest)
                    {
                        if (nestingLevel > 0)
                        {
                            --nestingLevel;
                            break;
                        }
                        else
                        {
                            bFound = true;
                            break;
                        }
                    }
                }
                j += dir;
            }
        }
        catch (Exception e)
        {
            j = -1;
        }
        // Steps back over the increment made after the match, so j is the matched char's index.
        if (bFound)
            j -= dir;
        return j;
    }

    /**
     * Returns whether the regex matched at least once. Example: "a1b22" with regex \d+ and "X"
     * gives "aXbX", with markers at 1 and 3 holding the old texts "1" and "22".
     */
    public boolean replace(String regex, String newValue)
    {
        boolean bChanged = false;
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(contents);
        int shift = 0;
        while (m.find())
        {
            bChanged = true;
            // Markers use the match offsets moved by the length changes of earlier replacements,
            // while the text itself is replaced at the real match offsets.
            updateMarkers(m.start() + shift, m.end() - m.start(), newValue.length());
            addMarker(new LegacyMarker(new Point(m.start() + shift, newValue.length()), "Previous value : "
                    + contents.substring(m.start(), m.end())));
            shift += newValue.length() - (m.end() - m.start());
        }
        if (bChanged)
        {
            // quoteReplacement makes any $ or \ in newValue literal text.
            contents = m.replaceAll(Matcher.quoteReplacement(newValue));
        }

        return bChanged;
    }

}
