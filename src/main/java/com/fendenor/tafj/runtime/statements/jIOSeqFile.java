/*
 * Declares the operations a sequential-file implementation provides on jVar handles: create, open,
 * read, write, seek, status, delete and close calls. Every method except kill takes a trailing int
 * mode and returns an int. kill alone takes a jTable and returns nothing.
 */
package com.fendenor.tafj.runtime.statements;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.jTable;

public interface jIOSeqFile {

	public int create(jVar stbl, jVar var1, jVar var2, int iMode);
	
	public int openSEQ(jVar var1, jVar var2, jVar var3, boolean bExtend, int iMode);
	
	public int osOPEN(jVar var1, jVar var2, int iread_only, int iMode);
	
	public int openPath(jVar var1, jVar var2, jVar var3, int iMode);
	
	public int closeSEQ(jVar var1, int iMode);
	
	public int readSEQ(jVar var1, jVar var2, int iMode);
	
	public int readBLK(jVar var1, jVar var2, int ilength, int iMode);
	
	public int osbRead(jVar var1, jVar var2, int ilength, int ioffset, int iMode);
	
	public int noBuf(jVar var1, int iMode);
	
	public int seek(jVar var1, int ilength, int ioffset, int iMode);
	
	/**
	 * writeSEQ and writeSEQF share one signature: the handle, the data, a flush flag and a mode.
	 */
	public int writeSEQ(jVar var1, jVar var2, boolean bFlush, int iMode);
	
	public int writeSEQF(jVar var1, jVar var2, boolean bFlush, int iMode);
	
	public int deleteSEQ(jVar var1, jVar var2, jVar var3, int iMode);
	
	public int writeBLK(jVar var1, jVar var2, int iMode);
	
	public int status(jVar var1, jVar var2, int iMode);
	
	public int weofSEQ(jVar var1, int iMode);
	
	public void kill(jTable tbl);
}
