package com.fendenor.tafj.reader.hash.hr;

/**
 * Class representing an end of file... A frame is also an end of a file !
 *
 */
public class EndOfFrameException extends Exception {

}
