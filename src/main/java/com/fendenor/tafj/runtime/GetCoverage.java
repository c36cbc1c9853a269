/*
 * Plain holder for a source file name, its total line count and a current line; notifyCoverge sets
 * all three in one call.
 */
package com.fendenor.tafj.runtime;

public class GetCoverage {

	private String basicFile;
	private long totalLine;
	private long curLine;
	
	public String getBasicFile() {
		return basicFile;
	}
	public void setBasicFile(String basicFile) {
		this.basicFile = basicFile;
	}
	public long getTotalLine() {
		return totalLine;
	}
	public void setTotalLine(long totalLine) {
		this.totalLine = totalLine;
	}
	public long getCurLine() {
		return curLine;
	}
	public void setCurLine(long curLine) {
		this.curLine = curLine;
	}
	
	public void notifyCoverge(String basicFile, long totalLine, long curLine){
		setBasicFile(basicFile);
		setTotalLine(totalLine);
		setCurLine(curLine);
	}
}
