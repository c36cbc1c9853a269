package com.fendenor.tafj.basic;

/**
 * Holds label parameters.
 */
public class TreeWalkerParams {

    private String prevLabel = null;
    private String newLabel = null;
    private int	lineNumber = 0;

    /**
     * constructor.
     *
     */
    public TreeWalkerParams() {
        super();
    }

    /**
     * constructor.
     * @param prevLabel label name
     * @param newLabel label name
     */
    public TreeWalkerParams(String prevLabel, String newLabel) {
        super();
        this.prevLabel = prevLabel;
        this.newLabel = newLabel;
    }

    /**
     *
     * @return prevLabel label name
     */
    public String getPrevLabel() {
        return prevLabel;
    }

    /**
     * set prevLabel label name.
     *
     * @param prevLabel label name
     */
    public void setPrevLabel(String prevLabel) {
        this.prevLabel = prevLabel;
    }

    /**
     * get new label.
     *
     * @return newLabel label name
     */
    public String getNewLabel() {
        return newLabel;
    }

    /**
     * set newLabel label name.
     *
     * @param newLabel label name
     */
    public void setNewLabel(String newLabel) {
        this.newLabel = newLabel;
    }

    /**
     *
     * @return lineNumber line number container with handled label
     */
    protected final int getLineNumber() {
        return lineNumber;
    }

    /**
     * set line number taken by a label.
     * @param lineNumber line number container with handled label
     */
    protected final void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

}
