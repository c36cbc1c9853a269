/*
 * Describes a compiled class location as a File that also carries its own name, a package string,
 * a linked BasicFile and flags for missing, jar-held and fake content. Content counts as fake when
 * any line contains a marker text. For a file on disk isFake rereads and rescans it on every call,
 * while for a jar entry setInJar scans once and isFakeFind then returns that stored result.
 */
package com.fendenor.tafj.basic;

import com.fendenor.tafj.common.BasicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassFile extends File {
	
	private static final long serialVersionUID = 5339162632142859810L;

	private boolean _bIsMissing = false;
	
	private boolean _inJar = false;
	
	private boolean _isFake = false;
	
	private String _sName = null;
	
	private BasicFile _bFile = null;
	
	private String _packageBasic = null;

	public String getPackageBasic() {
		return _packageBasic;
	}


	/**
	 * Missing is fixed from whether parent/child exists at construction; later disk changes show
	 * only through forceMissing.
	 */
	public ClassFile(String parent, String child,String name,String packageBasic){
		super(parent,child);
		_sName = name;
		_packageBasic=packageBasic;
		_bIsMissing = !super.exists();
	}

	/**
	 * This form never checks the disk, so the entry starts as present.
	 */
	public ClassFile(String parent,String name,String packageBasic){
		super(parent);
		_packageBasic=packageBasic;
		_sName = name;
		_bIsMissing = false;
	}
	
	/**
	 * Any read failure, including a missing file, leaves the fake flag false.
	 */
	public boolean isFakeFind() {
		if(!_inJar){
			try{
				BufferedReader buf=new BufferedReader(new FileReader(super.getAbsolutePath()));
				_isFake = checkIsFakeFind(buf);
				buf.close();
			}
			catch(Exception e) {
				_isFake=false;
			}
		}
		return _isFake;
		
	}
	
	// Scans the content for the marker text of a fake class
	private boolean checkIsFakeFind(BufferedReader buf){
		String sFake="This is a TAFJ Fake class";
		String sEach=null;
		try{
			while (true) {
				sEach = buf.readLine();
				if (sEach == null)
					break;        
				if (sEach.indexOf(sFake)>-1)
					return true;
			}
		}
		catch(Exception e){
			return false;
		}
		return false;
	}
	public boolean isMissing() {
		return _bIsMissing;
	}


	public boolean isFake() {
		return isFakeFind();
	}


	public void setBasicFile(BasicFile bFile) {
		_bFile = bFile;
	}
	
	public BasicFile getBasicFile(){
		return _bFile;
	}
	
	@Override
	public String getName() {
		return _sName;
	}

	public void forceMissing(boolean missing) {
		_bIsMissing = missing;
	}

	public boolean isInJar() {
		return _inJar;
	}

	/**
	 * The entry is scanned whatever b is; a null jar or entry ends in the catch and clears the
	 * fake flag.
	 */
	public void setInJar(boolean b, JarFile ff, JarEntry entry) {
		_inJar = b;
		try {
			InputStream is = ff.getInputStream(entry);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader buf=new BufferedReader(isr);
			_isFake = checkIsFakeFind(buf);
			buf.close();
		} catch (Exception e) {
			_isFake=false;
		}		
	}


}
