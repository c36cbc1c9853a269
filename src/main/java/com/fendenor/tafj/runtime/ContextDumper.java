/*
 * Serializes a session's arguments, common variable groups and cache into deflate-compressed Java
 * serialization bytes, and restores them. getCurrentContext and restoreContext share one layout,
 * which must be read in the order it is written: the argument count and arguments, then for each
 * non-empty group a true flag, its key, a count and its variables, then a false terminator, then
 * the cache. Helpers write these bytes to files and read them back, and storeContext keeps the
 * last dump in one static field shared by all sessions.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.Common;
import com.fendenor.tafj.common.CommonGroups;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ContextDumper {
	private static byte[] lastStoredContext = null;
	/**
	 * Returns null for a null session or on IOException, whose stack trace is printed instead of
	 * thrown.
	 */
	public static byte[] getCurrentContext(jSession sess, jVar[] args) {
		if(sess==null) return null;
		// Dumping to byte array		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Deflater def = new Deflater(Deflater.BEST_SPEED);
		DeflaterOutputStream dos = new DeflaterOutputStream(baos, def);
		
		try {
			ObjectOutputStream oos = new ObjectOutputStream(dos);
			// Saving args
			oos.writeInt(args.length);
			for (jVar var : args) {
				oos.writeObject(var);
			}
			// Saving Common
			CommonGroups common = sess.getCommon();
			for (String key : common.keySet()) {
				Common cmn = common.get(key);
				if (cmn != null) {
					// A group with no variables writes nothing, not even its key, so
					// restoreContext never sees it.
					ArrayList<jVar> list = cmn.getVars();
					if (list.size()>0) {
						oos.writeBoolean(true);
						oos.writeUTF(key);
						oos.writeInt(list.size());
					}
					for (jVar jv : list) {
						if (jv == null) {
							// A null slot is written as a fresh factory variable, so the count
							// written above still matches the number of objects.
							jv = jVarFactory.get();
						}
						oos.writeObject(jv);
					}
				}
			}
			oos.writeBoolean(false);
			// Cache
			sess.getCache().dumpCache(oos);
			
			oos.flush();
			// finish pushes the deflater's remaining data and trailer into baos before the bytes
			// are copied; without it the stream would be cut short.
			dos.finish();
			oos.close();
			return baos.toByteArray();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static byte[] storeContext(jSession sess, jVar[] args) {
		// A failed dump stores null, replacing any earlier bytes.
		lastStoredContext = getCurrentContext(sess, args);
		return lastStoredContext;
	}

	public static jVar[] restoreContext(jSession sess, byte[] ba) throws IOException, ClassNotFoundException {
		if (sess == null) return null;
		if (ba == null) return null;
		jVar[] uvars = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(ba);
		InflaterInputStream iis = new InflaterInputStream(bais, new Inflater());
		ObjectInputStream ois = new ObjectInputStream(iis);
		int argV = ois.readInt();
		uvars = new jVar[argV];
		for(int i = 0; i < argV; i++) {
			uvars[i] = jVarFactory.get(ois.readObject());
		}
		boolean bCom = ois.readBoolean();
		while (bCom) {
			String bCommon = ois.readUTF();
			int nbVar = ois.readInt();
			for(int i = 0; i < nbVar; i++) {
				jVar v = sess.getCommon(bCommon, i);
				// Here we ensure that we keep the reference to the CommonVar
				Object readObject = ois.readObject();
				// A jVar value is copied in with set; any other object is stored as its string
				// form.
				if(readObject instanceof jVar) v.set((jVar) readObject);
				else v.set( readObject.toString() );
			}
			bCom = ois.readBoolean();
		}
		//Cache
		sess.getCache().setCache(ois);
		ois.close();
		return uvars;
	}
	
	public static void saveContext(File file, byte[] buffer) throws IOException, FileNotFoundException {
		if ( !file.isAbsolute() ) {
			// Relative paths resolve under TAFJSystem.findHome().
			file = new File( TAFJSystem.findHome(), file.getPath() );
		}
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file); 
		fos.write(buffer);
		fos.flush();
		fos.close();
	}
	
	public static jVar[] loadContext(File contextFile, jSession uSession, jVar[] uvar) throws Exception {
		FileInputStream fin = null;
		int size;
		int offset = 0;
		jVar[] uvs;
		try {
			fin=new FileInputStream(contextFile);
			// The buffer is sized from available() and filled by repeated reads, because one read
			// may return fewer bytes.
			size=fin.available();
			byte byteArray[]=new byte[size];
			while(size>0){
				int readCount=fin.read(byteArray, offset, size);
				offset+=readCount;
				size-=readCount;
			}
			uvs = restoreContext(uSession, byteArray);
			if(uvar != null)
				matchArgs(uvar, uvs);
		} catch (Exception e) {
			// Any failure, including IOException and ClassNotFoundException, is rethrown wrapped
			// in a plain Exception, and the finally block still closes the file.
			throw new Exception(e);
		} finally {
			if (fin != null) {
				fin.close();
			}
		}
		return uvs;
	}
	
	public static void matchArgs(jVar[] target, jVar[] reference) {
		if (target == null) return;
		if (reference == null) return;
		// Example: with a target of length 4 and a reference of length 2, entries 0 and 1 are
		// copied and entries 2 and 3 are set to empty; a shorter target ignores the extra
		// reference entries.
		if(target.length > reference.length) {
			for(int i = 0; i < reference.length; i++) {
				target[i].set(reference[i]);
			}
			for (int i = reference.length; i < target.length; i++) {
				target[i].set("");
			}
		} else {
			for(int i = 0; i < target.length; i++) {
				target[i].set(reference[i]);
			}
		}
	}
	
	public static byte[] getLastStoredContext() {
		return lastStoredContext;
	}
}
