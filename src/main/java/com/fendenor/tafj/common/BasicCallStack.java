/*
 * Holds the stack of running BASIC routines, with the top being the current call, plus next and
 * previous runtime links that callers set. When recording is on, push and pop also log IN and OUT
 * lines with a nesting level. dumpRecordedCallStack writes those lines to a file and then clears
 * them.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Stack;

public class BasicCallStack extends Stack<jRunTime> {

	private static final long serialVersionUID = 5356841087956763227L;

	private jRunTime _nextRuntime = null;
	
    private jRunTime _previousRuntime = null;
    
    private boolean recordCalls = false;
    private final Stack<String> recordedCalls = new Stack<String>();
    /**
     * Nesting depth for recorded lines. It changes only while recording, is not reset by
     * setRecordCalls, and prints as MAIN at zero.
     */
    private int callLevel = 0;
    
	public BasicCallStack() {
	}

	public void setNextRuntime(jRunTime next) {
		_nextRuntime = next;
	}

	public jRunTime getNextRuntime() {
		return _nextRuntime;
	}

	public void setPreviousRuntime(jRunTime previous) {
		_previousRuntime = previous;
	}

	public jRunTime getPreviousRuntime() {
		return _previousRuntime;
	}

    @Override
	public String toString() {
    	Object[] rts = this.toArray();
    	if (rts.length == 0) return "N/A";
    	StringBuffer sb = new StringBuffer();
    	for (int j = 0, i = rts.length - 1; i >= 0; i--) {
    		jRunTime rt = (jRunTime)rts[i];
    		sb.append(rt.getBASICName()).append(" : ").append(rt.getLastLineNumber()).append("\n");
    	}
    	return sb.toString();
    }
    
    /**
     * A single jVar owned by this stack and reset on every getVar call, so each call overwrites
     * the value a previous caller got back.
     */
    jVar ret = jVarFactory.get();
    public jVar getVar() {
    	CharArray ca = CharArray.getArray();
    	char[] seps = new char[] {ConstantsBasic.SM, '1', ConstantsBasic.SM, '1', ConstantsBasic.SM};
    	for (int i = this.size() - 1; i >= 0; i--) {
    		jRunTime rt = this.elementAt(i);
    		// Each entry is the last line number minus one, then the separators SM 1 SM 1 SM, then
    		// the routine name; entries are joined by VM, top of stack first.
    		ca.write(rt.getLastLineNumber() - 1);
    		ca.write(seps);
    		ca.write(rt.getBASICName());
    		if (i > 0) ca.write(ConstantsBasic.VM);
    	}
    	ret.reset();
    	ret.setRef(ca);
    	return ret;
    }
    
    public void setRecordCalls(boolean recordCalls) {
    	if (recordCalls) this.recordedCalls.clear();
		this.recordCalls = recordCalls;
	}

	@Override
	public jRunTime peek() {
		return super.peek();
	}
	
	@Override
	public jRunTime pop() {
		jRunTime r = super.pop();
		if (recordCalls) {
			// The level is decremented before formatting, so an OUT line carries the same level as
			// its IN line. Push A logs MAIN;IN;A and sets level 1; push B logs 1;IN;B; pop B logs
			// 1;OUT;B; pop A logs MAIN;OUT;A.
			if (callLevel > 0) callLevel--;
			jVar[] params = r.getParams();
			StringBuilder sb = new StringBuilder();
			sb.append(callLevel > 0 ? callLevel : "MAIN").append(";OUT;");
			sb.append(r.getBASICName()).append("(");
			boolean first = true;
			if (params != null) {
				for (jVar p : params) {
					if (!first) sb.append(", ");
					first = false;
					// Array parameters are shown as [...] instead of their contents, and each
					// value is wrapped in single quotes.
					String rv = p.hasArray() ? "[...]" : p.toString();
					sb.append("'").append(rv).append("'");
				}
			}
			sb.append(")");
			this.recordedCalls.add(sb.toString());
		}
		return r;
	}
	
	@Override
	public jRunTime push(jRunTime item) {
		if (recordCalls) {
			jVar[] params = item.getParams();
			StringBuilder sb = new StringBuilder();
			sb.append(callLevel > 0 ? callLevel : "MAIN").append(";IN;");
			sb.append(item.getBASICName()).append("(");
			boolean first = true;
			if (params != null) {
				for (jVar p : params) {
					if (!first) sb.append(", ");
					first = false;
					String rv = p.hasArray() ? "[...]" : p.toString();
					sb.append("'").append(rv).append("'");
				}
			}
			sb.append(")");
			this.recordedCalls.add(sb.toString());
			callLevel++;
		}
		return super.push(item);
	}

	public void dumpRecordedCallStack(String fileName) throws Exception {
		File logFile = new File(fileName);
		// Relative names resolve under the tafj.home property, and missing parent directories are
		// created.
		if (!logFile.isAbsolute()) logFile = new File(TAFJSystem.getInstance().getProperty("tafj.home"), fileName);
		logFile.getParentFile().mkdirs();
		BufferedWriter bw = new BufferedWriter(new FileWriter(logFile));
		bw.write("LEVEL;MODE;ROUTINE");
		bw.newLine();
		for (String s : this.recordedCalls) {
			bw.write(s);
			bw.newLine();
		}
		bw.flush();
		bw.close();
		// The log is cleared only after a successful write.
		this.recordedCalls.clear();
	}

}
