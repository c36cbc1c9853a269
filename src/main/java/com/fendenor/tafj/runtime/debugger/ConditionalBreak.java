package com.fendenor.tafj.runtime.debugger;

import java.util.regex.Pattern;

/**
 * <h3> ClassName: ConditionalBreak</h3>
 * <p>
 * This is the conditional break point , to facilitate the flexibility to stop at JBC through
 * Action+File+Id definition
 * </p>
 * 
 */

public class ConditionalBreak {
    private final String _sAction;
    private final Pattern _pFile;
    private Pattern _pId;
    private final String _sId;
    private final String _sFile;

    /**
     * Constructs and Initialize a new {@code ConditionalBreak} object.
     * 
     * @param action
     *            {@code String}, "*" matches any action
     * @param file
     *            {@code String}
     * @param id
     *            {@code String}
     * @throws Exception
     *             if the RegEx is not valid.
     * 
     */
    protected ConditionalBreak(String action, String file, String id) throws Exception {
        // A "*" action is stored as null, which matches() treats as matching any action; the
        // comparison ignores case.
        if (action.equalsIgnoreCase("*")) {
            action = null;
        }

        _sAction = action;
        _pFile = Pattern.compile(file);

        // Both patterns are compiled here so a malformed expression fails construction; matches()
        // tests the file and id against them.
        _pId = Pattern.compile(id);

        _sFile = file;
        _sId = id;
    }

    /**
     * This method is to find a call is matched with the conditional break definition
     * 
     * @param action
     * @param file
     * @param id
     * @return true if the call matches, otherwise false.
     */
    protected boolean matches(String action, String file, String id) {
        // File and id must fully match their compiled patterns; only the action comparison
        // ignores case.
        if (_sId != null && !_pId.matcher(id).matches()) {
            return false;
        }

        if (_sFile != null && !_pFile.matcher(file).matches()) {
            return false;
        }

        if (_sAction != null && !action.equalsIgnoreCase(_sAction)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return _sAction + " : " + _sFile + " : " + _sId;
    }
}
