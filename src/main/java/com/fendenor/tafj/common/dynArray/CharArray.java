/*
 * Keeps a growable text value as a window (_offset, _count) over a char buffer that other
 * instances or callers may share. Appends through write and concat grow the buffer with
 * ensureCapacity, and each content change clears the cached hash so that hashCode computes it
 * again. setRef, the char[] constructor, subSequence with reuse and getInternal hand out the same
 * array, so writes through one view can show up in another. clone, copyTo and getExternal copy the
 * chars instead. Serialization stores the buffer, offset and count, and the hash is rebuilt on
 * demand after reading.
 */
package com.fendenor.tafj.common.dynArray;

import com.fendenor.tafj.common.util.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public final class CharArray implements CharSequence, Serializable {

	private static final long serialVersionUID = -5134674557532970140L;

	/**
	 * Holds the content in _buf[_offset .. _offset+_count); the array can be longer than the
	 * content, and the chars outside that range are not part of the value.
	 */
	private char[] _buf;
	
	private int _offset = 0;
    private int _count = 0;
    
    private int _hash = 0;     // cached hash code, 0 when not computed
    
    /**
     * Returns a new instance with the default 8-char buffer on every call, because tlObj is a
     * local that starts as null.
     */
    public static CharArray getArray() {
        CharArray tlObj = null;

        if (tlObj == null) {
            tlObj = new CharArray();
        }
        return tlObj;
    }

    /**
     * Prints the whole backing array, so chars outside the current window appear too.
     */
    public void dumpVar(StringBuilder builder) {
        builder.append("_buf    : " + new String(_buf)).append("\n");
        builder.append("_offset : " + _offset).append("\n");
        builder.append("_count  : " + _count).append("\n");
        builder.append("_hash   : " + _hash).append("\n");
    }

	/**
	 * Computes the same polynomial as String.hashCode over the window; for example "ab" gives
	 * 31*97+98 = 3105. A value whose hash really is 0 is recomputed on every call.
	 */
	public int hashCode() {
		if (_hash == 0) {
			int h = 0;
			int i = _offset;
			int l = _count;
			while(l -- > 0) {
				h = 31*h + _buf[i ++];
			}
			_hash = h;
		}
		return _hash;
	}
 
	/**
	 * Both arguments are absolute positions in the backing array and are not checked against its
	 * length.
	 */
	public final CharArray setBoundaries(int offset, int count) {
			_offset = offset;
			_count = count;
			_hash = 0;
		
		return this;
	}
	
	/**
	 * Shares src's array rather than copying it, so later in-place changes through either object
	 * affect both.
	 */
	public final void setRef(CharArray src) {
			_count  = src._count;
			_offset = src._offset;
			_buf    = src._buf;
			_hash   = src._hash;
	}
	
	/**
	 * Returns an independent copy sized exactly to _count, with its window starting at index 0.
	 */
	public final CharArray clone() {
		CharArray obj = CharArray.getArray();
		obj._buf    = this.getExternal(0);
		obj._count  = _count;
		obj._offset = 0;
		obj._hash   = _hash;
		
		return obj;
	}
	
	// copies this object into target, reusing the target buffer when it is large enough
	public void copyTo(CharArray target) {
		if(_buf == null) {
			return;
		}
		// Reuses target's array when it can hold _count chars; otherwise target gets a fresh
		// exact-size copy. For example, a 5-char value copied into a target with a 3-char buffer
		// gets a new 5-char array.
		if(target._buf == null || target._buf.length < _count) {
			target._buf = this.getExternal();
		} else {
			java.lang.System.arraycopy(_buf, this._offset, target._buf, 0, this._count);
		}
		target._offset = 0;
		target._count = _count;		
		target._hash = _hash;	
	}
	
	public boolean equals(Object obj) {
		return obj instanceof CharArray && equals((CharSequence) obj);
	}
	
	/**
	 * A null argument counts as equal only when this value is empty. Chars are compared within the
	 * window, one by one.
	 */
	public boolean equals(CharSequence anotherString) {
		if(anotherString == null) {
			return (_count == 0);
		} else if(anotherString.length() != _count) {
			return false;
		}
		
		for(int i=0; i<_count; i++) {
            if(_buf[i+_offset] != anotherString.charAt(i))
                return false;
        }
        return true;
	}
	
	public int indexOf(char ch) {
		for(int i=0; i<_count; i++) {
			if(_buf[i+_offset] == ch) {
				return i;
			}
		}
		return -1;
	}
	
	//	Checks whether region of this string matches region of another string
    public boolean regionMatches(int offset, int count, CharSequence str) {
        int tmpOffset = this._offset;
        int tmpCount = this._count;
        
        this._offset += offset;
        this._count = count;
        
        boolean result = this.equals(str);
        
        this._offset = tmpOffset;
        this._count = tmpCount;
        
        return result;
    }
	
	/**
	 * Parses an optional leading '-' and decimal digits, building the value as a negative number
	 * so that the most negative int fits. "-123" builds -1, -12, -123 and returns it as is; "42"
	 * builds -4, -42 and returns 42. Empty text, a lone "-" or a non-digit first char gives 0.
	 */
	public final int toInt() {
		int result = 0, radix = 10;
		boolean negative = false;
		int i = 0, len = this.length();
		int digit;
		
		if(len>0) {
			if(_buf[_offset] == '-') {
				negative = true;
				i++;
			}
			
			if(i<len) {
				digit = Character.digit(_buf[_offset+(i++)],radix);
				if(digit<0)
					return 0;
				else
					result = -digit;
			}
			
			// accumulated as a negative value
			while(i<len) {
				digit = Character.digit(_buf[_offset+(i++)],radix);
				result = result*radix - digit;
			}
			
		} else {
			return 0;
		}
		
		if(negative) {
			if (i > 1) {
				return result;
			} else {
				return 0;
			}
		} else {
			return -result;
		}
	}
	
	/**
	 * When the capacity does not fit after the current offset, the content is discarded and the
	 * value becomes an empty one in a new array of exactly that capacity.
	 */
	public void presetCapacity(int capacity) {
		if (capacity+_offset > _buf.length) {
			_buf = new char[capacity];
			_count = _offset = 0;
			_hash = 0;
		}
	}
	
	private static final char ZERO = 0;
	
	/**
	 * Always keeps the old content and may slide it to index 0 instead of reallocating.
	 */
	protected final void ensureCapacity(int capacity) {
		ensureCapacity(capacity,true, true);
	}
	
	// makes free when more than half free space available
	private final void ensureCapacity(int capacity, boolean freeSpace, boolean copyOldValue) {
		// growth factor
		double factor = 1.5;

		int oldBufLen = _buf.length;
		int oldCount = _count;

		if ((capacity+_offset) > _buf.length) {
			if (freeSpace) {
				if (capacity > _buf.length) {
					if(copyOldValue)
						_buf = java.util.Arrays.copyOf(_buf, Math.max((int)(_buf.length*factor), capacity+_offset));
					else {
						_buf = new char[capacity];
						_hash = _offset = 0;
					}
				} else {
					if(copyOldValue)
						System.arraycopy(_buf, _offset, _buf, 0, _count);
					else
						_hash = 0;
					_offset = 0;
				}
			} else {
				if(copyOldValue)
					_buf = java.util.Arrays.copyOf(_buf, Math.max((int)(_buf.length*factor), capacity+_offset));
				else {
					_buf = new char[capacity];
					_hash = _offset = 0;
				}
			}
		} else {
			// Shrinks an array that is mostly unused, but only when the old content is not kept;
			// for example length 100 with count, offset and capacity 0 becomes 100/2+0+1 = 51.
			if((_count+capacity+_offset) < _buf.length/2) {
				if (freeSpace && (!copyOldValue)) {
					_buf = java.util.Arrays.copyOf(_buf, _buf.length/2 + _buf.length%2 + 1);
				}
			}
		}
	}
	
	/**
	 * Compacts to exactly _count chars at index 0 and resets _offset to 0.
	 */
	public void fitToSize() {
		char[] newBuf = new char[_count];
		java.lang.System.arraycopy(_buf, _offset, newBuf, 0, _count);
		_buf = newBuf;
		_offset = 0;
	}
	
	public final int getOffset() {
		return _offset;
	}
	
	/**
	 * Always empties the value. The array is kept when presetCapacity is positive and smaller than
	 * it; otherwise an array over 1048576 chars (recycle) or over 1024 chars (no recycle) is
	 * swapped for 8 chars.
	 */
	public final void reset(boolean recycle, int presetCapacity) {
	    	_count = _offset = _hash = 0;
	
		if (_buf != null) {
			if(presetCapacity > 0 && presetCapacity < _buf.length) {
				return;
			}
			if (recycle) {
				if(_buf.length > 1048576) {
			    		_buf = new char[8];
				}
			}
			else {
				if(_buf.length > 1024) {
		    		_buf = new char[8];
				}
		    }
		}
	}

	private CharArray() {
		this(8);
	}

	public CharArray(int length) {
		_buf = new char[length];
	}
	
	public CharArray(char ch) {
		_buf = new char[1];
		_buf[0] = ch;
		_count = 1;
	}
	
	// should be internal function
	public CharArray(char[] source, int start, int length, boolean reinitialize) {
		if(length <= 0) {
			if(_buf == null) {
				_buf = new char[1];
			}
			_count = 0;
			return;
		}
		
		if (reinitialize) {
			_buf = source;
			_offset = start;
			_count = length;
		} else {
			if(_buf == null || _buf.length < length) {
				if(_buf != null) {
				}
				_buf = new char[length];
			}
			
			java.lang.System.arraycopy(source, start, _buf, 0, length);
			_offset = 0;
			_count = length;
		}
	}
	
	/**
	 * Tests if this CharSequence starts with the specified prefix.
	 * 
	 * @param   prefix   the prefix.
	 * @return  <code>true</code> if the first prefix.length() characters of this sequence match 
	 * 			the prefix; otherwise <code>false</code>.
	 */
	public final boolean startsWith (CharSequence prefix) {
		if(prefix.length() > this.length()) {
			return false;
		}
		
		for (int i = 0; i < prefix.length(); i++) {
			if (_buf[_offset+i] != prefix.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	// shares the given buffer without copying
	public CharArray(char[] buf) {
		_buf = buf;
		_count = buf.length;
		_offset = 0;
	}
	
	public CharArray(String str) {
		_buf = str.toCharArray();
		_count = str.length();
		_offset = 0;
	}

	public CharArray(byte[] array) {
		_buf = Util.toCharArrayPick(array, null);
		_count = _buf.length;
		_offset = 0;
	}
	
	/**
	 * An index at or past the length returns char 0 instead of throwing; negative indexes are not
	 * checked.
	 */
	public final char charAt(int index) {
		if ((index < _count) && (_buf != null)) {
			return _buf[index+_offset];
		}
		
		return ZERO;
	}
	
	/**
	 * offset is relative to the window and _count is not changed, so a char written past the end
	 * stays outside the value until setLength or changeLength covers it.
	 */
	public final void setCharAt(int offset, char ch) {
		ensureCapacity(offset+1);
		_buf[offset+_offset] = ch;
		_hash = 0;
	}
	
	protected final void fill(int from, int to, char ch) {
		ensureCapacity(to);
		for(int s=from; s<to; s++) {
			_buf[s+_offset] = ch;
		}
		_hash = 0;
	}
	
	/**
	 * Overwrites from start without changing _count. When start is 0, growth doesn't keep the old
	 * chars, because they are expected to be overwritten.
	 */
	protected final void setChars(String str, int start) {
		if(str == null) {
			return;
		}
		
		int strLen;
		if((strLen=str.length()) == 0) {
			return;
		}
		
		ensureCapacity(start+strLen,true,start>0);
		str.getChars(0, strLen, _buf, _offset+start);
		_hash = 0;
	}
	
	/**
	 * Opens a gap by shifting the tail right by length; _count stays the same, so the caller must
	 * extend the length to cover the moved tail.
	 */
	public final void insertSpace(int startindex, int length) {
		if(startindex > _count) {
			ensureCapacity(_count+length+(startindex-_count));
		} else {
			ensureCapacity(_count+length);
			java.lang.System.arraycopy(_buf, startindex+_offset, 
					                   _buf, startindex+length+_offset, _count-startindex);
		}
		_hash = 0;
	}
	
	/**
	 * Closes the gap by shifting the tail left; _count is not reduced here, so callers pair this
	 * with changeLength(-length).
	 */
	public final void delete(int start, int length) {
		java.lang.System.arraycopy(_buf, start+_offset+length, _buf,start+_offset, _count-start-length);
		
		_hash = 0;
	}
	
	protected final  void setChars(CharArray sb, int start) {
		if(sb==null) {
			return;
		}
		// As with the String form, a start of 0 lets growth drop the old content.
		ensureCapacity(start+sb._count, true,start!=0);
		java.lang.System.arraycopy(sb.getInternal(), sb.getOffset(), _buf, start+_offset, sb._count);
		
		_hash = 0;
	}
	
	/**
	 * Does not grow the array; the caller must make sure start+buf.length fits after the offset.
	 */
	public final void setChars(char[] buf, int start) {
		java.lang.System.arraycopy(buf, 0, _buf, start+_offset, buf.length);
		_hash = 0;
	}
	
	public final int length() {
		return _count;
	}
	
	public final void setLength(int length) {
	    	_count = length;
		_hash = 0;
	}
	
	/**
	 * Adds a relative amount, which may be negative, to the current length.
	 */
	public final void changeLength(int length) {
	    	_count += length;
	    	_hash = 0;
	}

	public final CharArray subSequence(int start, int end) {
	    return subSequence(start, end, true);
	}
	
	/**
	 * With reuse true, which the two-argument form passes, the result views this object's array
	 * directly and sees in-place changes made through this object.
	 */
	public final CharArray subSequence(int start, int end, boolean reuse) {
		return new CharArray(_buf, start+_offset, end-start, reuse);
	}
	
	public final void subSequence(CharArray destination, int start, int end) {
		// When the destination is this object, only the window is narrowed, and nothing is copied.
		if(destination == this) {
			destination.setBoundaries(start+_offset, end-start);
			return;
		}
		
		char[] destPtr = destination._buf;
		if(destPtr.length >= (end-start)) {
            java.lang.System.arraycopy(_buf, start+_offset, destPtr, 0, end-start);
            destination.setBoundaries(0, end-start);
        } else {
        	// Growing through ensureCapacity keeps the destination's old chars, and they are
        	// overwritten right after from index 0.
        	destination.ensureCapacity(end-start);
        	
        	java.lang.System.arraycopy(_buf, start+_offset, destination._buf, 0, end-start);
        	destination.setBoundaries(0, end-start);
        }
		
	}

	public final String subSequenceString(int fromIndex, int toIndex) {
		return new String(_buf, fromIndex+_offset, toIndex-fromIndex);
	}
	
	public final char[] getInternal() {
		return _buf;
	}
	
	public final void setInternal(char[] buffer) {
		_buf = buffer;
	}

	public final char[] getExternal() {
		return getExternal(0);
	}
	
	/**
	 * Returns a copy of the window in an array at least spareSpace long, with the chars at index
	 * 0.
	 */
	private final char[] getExternal(int spareSpace) {
		char[] buf = new char[Math.max(_count, spareSpace)];
		java.lang.System.arraycopy(_buf, _offset, buf, 0, _count);
		return buf;
	}
	
	public final CharArray write(CharArray src, int start, int length) {
		// When src reads from this same array, growth is done without sliding content to index 0,
		// since that would move the chars about to be read. Capacity is reserved for all of src,
		// not just length.
		if(src.getInternal() == _buf) {
			ensureCapacity(_count+src.length(),false,true);
		} else {
			ensureCapacity(_count+src.length());
		}
		src.getChars(start, start+length, _buf, _count+_offset);
		_count += length;
		_hash = 0;
		return this;
	}
	
	public final CharArray write(CharArray vo) {
		if(vo == null || vo.length() == 0) {
			return this;
		}
		
		return write(vo, 0, vo.length());
		
	}

	/**
	 * start and end are relative to this window; buf and offset address the target directly.
	 */
	public final void getChars(int start, int end, 
	           char[] buf, int offset) {
		java.lang.System.arraycopy(this._buf, start+this._offset, buf, offset, end-start);
	}
	
	public final CharArray write(char[] buf) {
		ensureCapacity(_count+buf.length);
		java.lang.System.arraycopy(buf, 0, _buf, _count+_offset, buf.length);
		_count += buf.length;
		_hash = 0;
		return this;
	}
	
	public final CharArray write(char[] buf, int position, int length) {
		ensureCapacity(_count+length);
		java.lang.System.arraycopy(buf, position, _buf, _count+_offset, length);
		_count += length;
		_hash = 0;
		return this;
	}
	
	public final CharArray write(String str) {
	    ensureCapacity(_count+str.length());
        str.getChars(0, str.length(), _buf, _count+_offset);
        _count += str.length();
        _hash = 0;
        return this;
    }

	public final CharArray write(char ch) {
		ensureCapacity(_count+1);
		_buf[_count+_offset] = ch;
		_count++;
		_hash = 0;
		return this;
	}
	
	/**
	 * Appends the decimal text of val, so -7 adds the chars '-' and '7'.
	 */
	public final CharArray write(int val) {
		return write(Integer.toString(val));
	}

	public CharArray concat(Object o) {
		return write(o.toString());
	}
	
	public CharArray concat(String str) {
	    return write(str);
	}
	
	public CharArray concat(char[] buf) {
		return write(buf);
	}
	
	public CharArray concat(CharArray vo) {
		return write(vo);
	}

	public CharArray concat(char ch) {
	    return write(ch);
	}
	
    public CharArray concat(long val) {
        return write(Long.toString(val));
    }

	public final String toString() {
		return new String(_buf, _offset, _count);
	}
	
	/**
	 * Writes the whole backing array, including unused space, plus the window bounds; the hash is
	 * not stored and starts at 0 again after readObject.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.writeUnshared(_buf);
	 	s.writeInt(_offset);
	 	s.writeInt(_count);
    }
    
    //  readObject is called to restore the state from the stream.
	 private void readObject(ObjectInputStream s)	throws IOException, ClassNotFoundException {
		 _buf = (char[])s.readUnshared();
	 	_offset = s.readInt();
	 	_count = s.readInt();
	 }
}
