/*
 * Holds the state behind a variable: a dynamic array, an optional nested array of variables, a
 * select list, file and queue handles, a file name and a counter. containsData reports whether any
 * slot is filled, reset and release clear the slots, and dumpVar writes a readable listing. There
 * are two serialization paths. serialize builds a flat byte image, while writeObject and
 * readObject implement Java serialization and must keep the same field order. On the Java path,
 * nested entries are written sparsely and the gaps are refilled with fresh variables when read
 * back.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.dataaccess.jTable;
import com.fendenor.tafj.runtime.functions.jJobQueue;
import com.fendenor.tafj.unittest.tUnitTestTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * This is a class that holds types of data conforming to the jVar type: the dynamic array,
 * an optional jVar[] in _aArray, the select list, the file and queue descriptors and
 * the file name.
 */
public final class jVarData implements Serializable  {

	private static final long serialVersionUID = 7265922719266043971L;
	protected Object object = null;
	protected Object object2 = null;
	/**
	 * Final, so readObject has to set it through reflection.
	 */
	protected final DynArray _da = new DynArray();
	protected jVar[] _aArray = null;
	protected jSelectList selectList = null;
	protected jTable _fileDescriptor = null;
	protected jJobQueue _queueDescriptor = null;
	protected String _fileName = null;
	protected int _nMATCounter = 0;
	
	/**
	 * This is not an array constructor.
	 */
	protected jVarData() {
		
	}

	/**
	 * check if this jVarData refers to an object with data in it.
	 * 
	 * @return
	 */
	protected boolean containsData() {
		// The dynamic array counts only when its length is positive, so an empty one on its own
		// reports no data; selectList and _nMATCounter do not count toward the result.
		if (this._da.length() > 0) return true;
		if (this._fileDescriptor != null) return true;
		if (this._queueDescriptor != null) return true;
		if (this._fileName != null) return true;
		if (this._aArray != null) return true;
		if (this.object != null) return true;
		if (this.object2 != null) return true;
		return false;
	}

	/**
	 * reset all variables with two options dynArray as initialising type
	 * 
	 * @param boolChangeInitial
	 * @param nInitial
	 */
	protected void reset(final boolean boolChangeInitial, final int nInitial){
		// Passes boolSkipFile as false, so the file, file name and queue handle are cleared as
		// well.
		reset(false, boolChangeInitial, nInitial);
	}
	
	/**
	 * reset all variables with two options 
	 * 
	 * @param boolSkipFile
	 * @param boolChangeInitial
	 * @param nInitial
	 */
	protected void reset(final boolean boolSkipFile, final boolean boolChangeInitial, final int nInitial) {
		this.object = null;
		this.object2 = null;
		this._nMATCounter = 0;
		this._aArray = null;
		this.selectList = null;
		
		// When boolSkipFile is true, the file descriptor, file name and queue descriptor survive
		// the reset, so the variable keeps its open file.
		if (boolSkipFile == false) {
			if (this._fileDescriptor != null) {
				// Sequential files are dropped without being closed; any other table is closed
				// before its reference is cleared.
				if (!this._fileDescriptor.isSEQFile()) {
					this._fileDescriptor.close();
				}
				this._fileDescriptor = null;
			}
			this._fileName = null;
			this._queueDescriptor = null;
		}
		// The dynamic array is reset in place because the field is final.
		this._da.reset(boolChangeInitial, nInitial);
	}
	
	/**
	 * release all variables inside
	 * 
	 */
	protected void release() {
		// Unlike reset, this drops the file descriptor without closing it and leaves _nMATCounter
		// unchanged.
		this.object = null;
		this.object2 = null;
		this._aArray = null;
		this.selectList = null;
		this._fileDescriptor = null; 
		this._queueDescriptor = null;
		this._fileName = null;
		this._da.resetRemovePtrs();
	}

	/**
	 * print all the variables inside this jVarData
	 * 
	 * @param builder
	 */
	protected void dumpVar(final StringBuilder builder) {
		if (_da != null) {
			_da.dumpVar(builder);
		}
		if (_aArray == null) {
			builder.append("_aArray : null\n");
		} else {
			builder.append("_aArray : [").append("\n");
			boolean first = true;
			// Elements are separated by a comma line; null entries print as "null" and all others
			// dump recursively.
			for (final jVar aVar : this._aArray) {
				if (first == false) {
					builder.append(", ").append("\n");
				}
				first = false;
				if (aVar == null) {
					builder.append("null").append("\n"); 
				} else {
					aVar.dumpVar(builder); 
				}
			}
			builder.append("]").append("\n");
		}
		
		builder.append("selectList : " + this.selectList).append("\n");
		if (this._fileDescriptor != null) {
			this._fileDescriptor.dumpVar(builder);
		} else {
			builder.append("_fileDescriptor : " + _fileDescriptor).append("\n");
		}
		 
		builder.append("_fileName : " + this._fileName).append("\n");

		if (this._queueDescriptor != null) {
			this._queueDescriptor.dumpVar(builder);
		} else {
			builder.append("_queueDescriptor : " + _queueDescriptor).append("\n");
		}
		
		builder.append("_nMATCounter : " + this._nMATCounter).append("\n");
	}
	
	/**
	 * Each null element is written as a freshly created variable's bytes, so the number of entries
	 * after the count always equals the array length.
	 */
	public byte[] serialize() throws Exception {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(object);
		objectOutputStream.writeObject(object2);
		objectOutputStream.writeChars(_da.toString());
		objectOutputStream.writeObject(selectList);
		objectOutputStream.writeObject(_fileDescriptor);
		objectOutputStream.writeObject(_queueDescriptor);
		objectOutputStream.writeChars(_fileName == null ? "" : _fileName);
		objectOutputStream.writeInt(_nMATCounter);

		if (this._aArray == null) {
			objectOutputStream.writeInt(0);
		} else {
			objectOutputStream.writeInt(this._aArray.length);
			for (int i = 0; i < this._aArray.length; i++) {
				if (this._aArray[i] != null) {
					objectOutputStream.writeObject(this._aArray[i].serialize());
				} else {
					objectOutputStream.writeObject(jVarFactory.get().serialize());
				}
			}
		}

		// The stream is flushed first so that buffered object data reaches the byte buffer before
		// it is copied.
		objectOutputStream.flush();
		byte[] retVal = byteArrayOutputStream.toByteArray();
		objectOutputStream.close();
		byteArrayOutputStream.close();
		return retVal;
	}
	
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.writeUnshared(object);
		out.writeUnshared(object2);
		out.writeUnshared(_da.getArray());
		out.writeUnshared(selectList);
		// A missing descriptor or a tUnitTestTable is written as a new tUnitTestTable, so a table
		// object is always written here; readObject depends on this when it calls getJbaseFileName
		// without a null check.
		if (_fileDescriptor == null || _fileDescriptor instanceof tUnitTestTable) {
			if (_fileDescriptor == null) {
				out.writeUnshared(new tUnitTestTable(null));
			} else {
				out.writeUnshared(new tUnitTestTable(_fileDescriptor));
			}
		} else {
			out.writeUnshared(_fileDescriptor);
		}
		out.writeUnshared(_queueDescriptor);
		// writeUTF cannot take null, so a null name is written and later read back as an empty
		// string.
		out.writeUTF(_fileName == null ? "" : _fileName);
		out.writeInt(_nMATCounter);
		// The full length is written first, then exactly one int per slot: -1 for an empty entry,
		// or the index followed by the entry. For example, [a, empty, b] writes 3, 0, a, -1, 2, b.
		if (_aArray != null) {
			out.writeInt(this._aArray.length);
			for (int i = 0; i < this._aArray.length; i++) {
				jVar aVar = _aArray[i];
				// An entry counts as empty when it is null, or when its length is zero and its
				// data holder is absent or holds nothing.
				if (aVar == null || (aVar.length() <= 0 && (aVar.get_data() == null || aVar.get_data().containsData() == false))) {
					out.writeInt(-1); // skip
					continue;
				}
				out.writeInt(i); // store index
				out.writeUnshared(aVar);
			}
		} else {		
			out.writeInt(0);
		}
	}
	
	@SuppressWarnings("unused")
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		object = in.readUnshared();
		object2 = in.readUnshared();
		// _da is final, so it is replaced through reflection
		try {
			// Deserialization does not run this class's field initializers, so _da would be null
			// if it were not set here.
			Field daFile = this.getClass().getDeclaredField("_da");
			daFile.setAccessible(true);
			daFile.set(this, new DynArray());
		} catch(Exception e) {
			e.printStackTrace();
		}
		_da.set((CharArray) in.readUnshared());
		selectList = (jSelectList) in.readUnshared();
		_fileDescriptor = (jTable) in.readUnshared();
		// A table with no file name is treated as no file at all.
		if (_fileDescriptor.getJbaseFileName() == null) {
			_fileDescriptor = null;
		}
		_queueDescriptor = (jJobQueue)in.readUnshared();
		_fileName = in.readUTF();
		_nMATCounter = in.readInt();

		// A count of zero leaves _aArray null.
		int length = in.readInt();
		if (length > 0) {
			_aArray = new jVar[length];
		} else {
			_aArray = null;
		}
		// previous marks the highest slot already filled. When the first -1 is read, every slot
		// after previous gets a fresh variable and previous becomes length, so later -1 values do
		// nothing. Tracing 3, 0, a, -1, 2, b: slot 0 gets a, then slots 1 and 2 are filled with
		// fresh variables, and finally b overwrites slot 2.
		int previous = -1;
		for (int i = 0; i < length; i++) {
			int index = in.readInt();
			if (index == -1) {
				if (previous < length) {
					for (int k = previous + 1; k < length; k++) {
						_aArray[k] = jVarFactory.get();
					}
					previous = length;
				}
				continue;
			}
			if (index > previous) {
				for (int k = previous + 1; k < index; k++) {
					_aArray[k] = jVarFactory.get();
				}
				previous = index;
			}
			// The entry is stored at its index even when previous has already passed it, which
			// replaces the fresh filler.
			jVar aVar = (jVar)in.readUnshared();
			_aArray[index] = aVar;
		}
	}

}
