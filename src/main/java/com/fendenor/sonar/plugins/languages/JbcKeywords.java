/*
 * Holds the fixed set of reserved JBC words, which is filled once when the class loads and handed
 * out through a static accessor; there is no instance state and the class cannot be constructed.
 */
package com.fendenor.sonar.plugins.languages;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores the reserved jbc keywords.
 */
public final class JbcKeywords {

    /**
     * Backing set for every keyword; entries are upper-case and HashSet matching is
     * case-sensitive, so a caller must upper-case a word first, e.g. "print" is not found while
     * "PRINT" is.
     */
    private static final Set<String> JBC_KEYWORDS = new HashSet<>();

    static {
        // Runs once during class initialisation, before get() can return, so the set is complete
        // on first use; a repeated entry would be kept once, and "$USING" and "USING" are separate
        // entries.
        Collections.addAll(JBC_KEYWORDS, new String[] { "$PACKAGE", "$USING", "$INCLUDE", "$IMPORT",
                "$INSERT", "PROGRAM", "FUNCTION", "SUBROUTINE", "COMPONENTDEF", "TESTCASE", "ELSE",
                "END", "THEN", "LOCKED", "ABORT", "ASSIGN", "TO", "BREAK", "ON", "OFF",
                "STARTINSERT", "STOPINSERT", "CALL", "CALLJ", "SETTING", "BEGIN", "CASE", "CHAIN",
                "CHANGE", "IN", "CLEAR", "CLEARCOMMON", "CLEARDATA", "CLEARFILE", "CLEARINPUT",
                "CLEARSELECT", "CLOSE", "CLOSESEQ", "COLLECTDATA", "COM", "COMMON", "CONTINUE",
                "CONVERT", "CONTEXTSTORE", "CONTEXTRESTORE", "CONTEXTSAVE", "CONTEXTLOAD", "CREATE",
                "CRT", "DATA", "DEBUG", "DEFCE", "MAT", "CALLING", "DEFC", "DEFFUN",
                "PUBLIC_ALIAS", "PUBLIC_PROPERTY", "PUBLIC_TABLE", "DEL", "DELETE", "DELETELIST",
                "DELETESEQ", "DELETEU", "DIM", "DIMENSION", "DISPLAY", "ECHO", "ENTER", "EQU",
                "EQUATE", "LIT", "PERFORM", "EXEC", "EXECUTE", "RETURNING", "CAPTURING", "PASSLIST",
                "RTNLIST", "PASSDATA", "RTNDATA", "EXIT", "FILELOCK", "FILEUNLOCK", "FIND",
                "FINDSTR", "FORMLIST", "FLUSH", "FOOTING", "FOR", "STEP", "WHILE", "UNTIL", "DO",
                "NEXT", "GET", "FROM", "WAITING", "GETLIST", "GETX", "GOSUB", "LOOP", "MATCH", "GO",
                "GOTO", "HEADING", "HEADINGE", "HEADINGN", "HUSH", "IF", "INPUT", "WITH",
                "INPUTNULL", "INPUTCLEAR", "INS", "BEFORE", "JMSGETCONTEXT", "JMSGETSESSION",
                "JMSGETQUEUE", "LOCATE", "BY", "LOCK", "REPEAT", "MATBUILD", "USING", "MATPARSE",
                "MATREAD", "MATREADU", "MATWRITE", "MATWRITEU", "MSLEEP", "NAP", "NOBUF", "NULL",
                "OPEN", "OPENDEV", "OPENPATH", "OPENSEQ", "READONLY", "OSBREAD", "AT", "OSBWRITE",
                "NODELAY", "OSCLOSE", "OSDELETE", "OSOPEN", "WRITEONLY", "OSREAD", "OSWRITE", "OUT",
                "PAGE", "PAUSE", "PRECISION", "PRINT", "PRINTER", "RESET", "PRINTERR", "PROMPT",
                "RECORDLOCKU", "READ", "READXML", "RANDOMIZE", "READBLK", "READL", "READLIST",
                "READNEXT", "READSEQ", "READT", "UNIT", "READU", "READV", "READVU", "RELEASE",
                "REMOVE", "RETURN", "REWIND", "SEEK", "SELECT", "SELECTE", "SETINDEX", "SLEEP",
                "SSELECT", "STATUS", "STOP", "TRACE", "TIMEOUT", "TRANSTART", "SYNC", "TRANSABORT",
                "TRANSEND", "TRIM", "TTYGET", "TTYSET", "UNLOCK", "WAKE", "WEOF", "WEOFSEQ",
                "WRITE", "WRITEXML", "WRITEBLK", "WRITELIST", "WRITESEQ", "APPEND", "WRITESEQF",
                "WRITET", "WRITEU", "WRITEV", "WRITEVU", "TRIGGERSTART", "TRIGGERSTOP", "OR", "AND",
                "NOT", "GT", "GE", "LT", "LE", "NE", "EQ", "MATCHES", "CAT" });
    }

    /**
     * Private so the class is reached only through its static accessor.
     */
    private JbcKeywords() {
        // restrict instantiation
    }

    /**
     * Returns the same set object on each call rather than a new one, so all callers share one
     * collection.
     */
    public static Set<String> get() {
        return JBC_KEYWORDS;
    }
}
