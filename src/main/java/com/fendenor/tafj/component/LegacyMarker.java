package com.fendenor.tafj.component;

import java.awt.Point;

/**
 * A marker found in legacy components code.
 */
public class LegacyMarker {

    /**
     * Holds the start offset in x and the length in y, not a screen location.
     */
    final Point p;
    final String message;

    /**
     * Constructor
     * @param point A point marking the begin and length of the legacy marker in the text code
     * @param message    A special message for help
     */
    public LegacyMarker(Point point, String message) {
        this.p = point;
        this.message = message;
    }
    
    /**
     * Gets start position
     * @return Start position
     */
    public int getStart() {
        return p.x;
    }
    
    /**
     * Gets end position
     * @return End position
     */
    public int getEnd() {
        // The point's y holds a length rather than an end coordinate, so a marker at x=10 with y=4
        // ends at 14, one past the last character.
        return p.x + p.y;
    }
    
    /**
     * Returns help message
     * @return A special message
     */
    public String getMessage() {
        return message;
    }
}
