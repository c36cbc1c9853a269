/*
 * Stores a multi-level delimited text value in a CharArray and lets callers read, replace, insert
 * and delete parts addressed by field, value and subvalue number, with FM, VM and SM characters
 * separating the levels. Every lookup starts with getFMPos (or getFMPosForDelete), then narrows
 * with getVMPos and getSMPos, each scanning forward from the start found one level up; a negative
 * result is the negated count of separators that are missing. The pair _lastKnownFM and
 * _lastKnownFMPos caches a field already located so later lookups can resume from it, and every
 * change to the text must shift or reset that pair. The object is also its own Iterator: next
 * splits the text at separator characters, keeping its state in removePtr and
 * lastRemoveSeparatorType, which append, insert and del reset to -2 and 0 before changing the
 * text.
 */
package com.fendenor.tafj.common.dynArray;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsSystem;

import java.util.Iterator;

public class DynArray implements Iterable<String>, Iterator<String>, ConstantsSystem, ConstantsBasic
{
	static final Logger logger=LoggerFactory.getLogger("RUNTIME");

	/**
	 * Lowest character code that next treats as a possible item end; a character equal to it ends
	 * an item with separator type 7.
	 */
	static  final char REMOVE_LIMIT=(char) (DOUBLE_BYTE_SEP|0x00f9); 
	/**
	 * getCVal, getInternal and getArray all return this same object, so text changed through it is
	 * not reflected in the cached field position.
	 */
	protected final CharArray _cVal;
		
	public void dumpVar(StringBuilder sb)
	{
		_cVal.dumpVar(sb);
		sb.append("_lastKnownFM : "+_lastKnownFM).append("\n");
		sb.append("_lastKnownFMPos : "+_lastKnownFMPos).append("\n");
		sb.append("removePtr : "+removePtr).append("\n");
		sb.append("lastRemoveSeparatorType : "+lastRemoveSeparatorType).append("\n");		
	}
	
	/**
	 * Hashing and equals look only at the text; the field cache and the iteration state play no
	 * part.
	 */
	public int hashCode() {
		return _cVal.hashCode();
	}
	
	public boolean equals(DynArray s)
	{
		return _cVal.equals(s._cVal);
	}
	
	/**
	 * Number of a field whose start is known, paired with _lastKnownFMPos, that field's start
	 * index; field 1 starts at 0, hence 1 and 0 as the reset values. Lookups move this pair toward
	 * the requested field so the next lookup of a nearby field scans less.
	 */
	private	int _lastKnownFM=1;
	private	int _lastKnownFMPos=0;
	/**
	 * -2 means no walk has started, -1 means the walk has ended (hasNext is false), and any other
	 * value is the index of the separator that ended the last item next returned.
	 */
	private	int removePtr=-2;
	/**
	 * 1 for IM, 2 for FM, 3 for VM, 4 for SM, 5 for TM, 6 for COMP_SEP, 7 for REMOVE_LIMIT, and 0
	 * when the last item ran to the end of the text.
	 */
	private	int lastRemoveSeparatorType=0;
	
	private void setLastKnownFM(int i)
	{
		_lastKnownFM=i;		
	}

	private void setLastKnownFMPos(int i)
	{
		_lastKnownFMPos=i;		
	}

	public DynArray()
	{ 
		this._cVal=CharArray.getArray();
	}
	
	/**
	 * Keeps the given reference, so the caller and this object share one CharArray.
	 */
	public DynArray(CharArray cVal)
	{ 	
		this._cVal=cVal;		
	}
	
	public CharArray getCVal()	{		return _cVal;	}

	public CharArray getInternal()	{		return _cVal;	}

	/**
	 * The copy gets the field cache but keeps its own initial iteration state, since removePtr and
	 * lastRemoveSeparatorType are not carried over.
	 */
	public DynArray clone()
	{
		CharArray cAdd=_cVal.clone();
		DynArray d=new DynArray(cAdd);
		d._lastKnownFM=_lastKnownFM;
		d._lastKnownFMPos=_lastKnownFMPos;		 
		return d;
	}

	/**
	 * The target's iteration state is left as it was; only the cache and the text are copied.
	 */
	public void copyTo(DynArray d)
	{
		d._lastKnownFM=_lastKnownFM;
		d._lastKnownFMPos=_lastKnownFMPos;		 
		_cVal.copyTo(d._cVal);
	}
	
	/**
	 * No separator is added, and the field cache stays valid because text is only added after
	 * every cached position.
	 */
	public void append(DynArray d)
	{
		removePtr=-2;
		lastRemoveSeparatorType=0;
		_cVal.write(d.getArray());
	}
	
	public void append(String s)
	{
		removePtr=-2;
		lastRemoveSeparatorType=0;
		_cVal.write(s);
	}
	
	public void append(CharArray s)
	{
		removePtr=-2;
		lastRemoveSeparatorType=0;
		_cVal.write(s);		
	}
	
	public final void append(char c)
	{
		removePtr=-2;
		lastRemoveSeparatorType=0;
		_cVal.write(c);
	}
	
	/**
	 * For FM the count resumes from the cache: _lastKnownFM-1 marks lie before _lastKnownFMPos, so
	 * only the rest is scanned. Example: cache on field 3 at 8 starts the count at 2 and the scan
	 * at 8, or at 9 when the character at 8 is not FM. Any other character is counted over the
	 * whole text.
	 */
	public int count(char c)
	{
		int i=0;
		int count=0;
		char[] s=_cVal.getInternal();
		int offset=_cVal.getOffset();
		if(c==FM)
		{
			i=_lastKnownFMPos;
			if(i<length()&&s[offset+i]!=c) i++;
			count=_lastKnownFM-1;
		}		
		for(;i<_cVal.length();i++)
		{
			if(s[offset+i]==c) count++;
		}
		return count;
	}

	// Returns the start of the given field, or minus the number of missing field marks.
	private int getFMPos(int field)
	{
		// Field -1 returns -1, which callers read as one missing FM, so the new part goes into a
		// field added after the end.
		if(field==1) return 0;
		if(field==-1) return -1;
		int i=0;
		int limit=0, length=_cVal.length();
		char ptr[]=_cVal.getInternal();
		int offset=_cVal.getOffset();
		// Forward from the cache: field becomes the number of marks still to pass after
		// _lastKnownFMPos, and each mark passed moves the cache. Example: cache on field 3, target
		// 5 gives 5-1-2 = 2 marks to find.
		if(field>=_lastKnownFM) {
			field--;
			field-=(_lastKnownFM-1);
			limit=_lastKnownFMPos;
			int max=length+offset;
			i = limit+offset;
			if(field>0) {
				for(; i < max; i++){
					if(ptr[i]== FM){
						field--;
						_lastKnownFM++;
						_lastKnownFMPos=i+1-offset;
						if(field==0){
							i++;
							break;
						}
					}
				}
			}
		}else{
			// Backward when the target is nearer the cache than field 1 (gap _lastKnownFM-field
			// below field), moving the cache down one field per mark passed. Example: cache on
			// field 9, target 7: gap 2 is less than 7, so two marks are passed going back.
			if((_lastKnownFM-field)<field){
				field=_lastKnownFM - field;
				i=_lastKnownFMPos-2;
				if(field > 0){
					i+=offset;
					for(; i >=0 ; i--){
						if(ptr[i + offset] == FM){
							field--;
							_lastKnownFM--;
							_lastKnownFMPos=i+1-offset;
							if(field==0){
								i--;
								break;
							}
						}
					}
				}
				// The loop leaves i one before the mark it stopped on, so adding 2 lands on the
				// first character of the target field.
				i+=2;
			}else{
				// Otherwise the scan restarts at field 1: the cache is reset and field becomes the
				// number of marks to pass from position 0.
				field--;
				_lastKnownFM=1;
				_lastKnownFMPos=0;
				if(field > 0){
					i+= offset;
					for(;i < length ;i++){
						if(ptr[i] == FM){
							field--;
							_lastKnownFM++;
							_lastKnownFMPos=i+1-offset;
							if(field==0){
								i++;
								break;
							}
						}
					}
				}
			}
		}
		// Example: asking for field 5 in a value holding two FMs, from field 1, needs four marks;
		// two are found, so -2 is returned.
		if(field>0) return -field;
		return  i ;
	}

	// Like getFMPos, but the last known field mark is not moved onto the target field itself.
	private int getFMPosForDelete(int field)
	{
		if(field==1) return 0;
		if(field==-1) return -1;
		int i=0;
		int limit=0, length=_cVal.length();
		char ptr[]=_cVal.getInternal();
		int offset=_cVal.getOffset();
		if(field>=_lastKnownFM) {
			field--;
			field-=(_lastKnownFM-1);
			limit=_lastKnownFMPos;
			int max=length+offset;
			i = limit+offset;
			if(field>0) {
				for(; i < max; i++){
					if(ptr[i]== FM){
						// The cache moves only for marks before the target's own leading mark, so
						// it stops on the field just before the target and is not left inside the
						// text del is about to remove.
						if(--field==0){
							i++;
							break;
						}else{
							setLastKnownFM(_lastKnownFM+1);
							setLastKnownFMPos(i+1-offset);
						}
					}
				}
			}
		}else{
			if((_lastKnownFM-field)<field){
				field=_lastKnownFM - field;
				i=_lastKnownFMPos-2;
				if(field > 0){
					i+=offset;
					for(; i >=0 ; i--){
						if(ptr[i + offset] == FM){
							if(--field==0){
								i--;
								break;
							}else{
								setLastKnownFM(_lastKnownFM-1);
								setLastKnownFMPos(i+1-offset);
							}
						}
					}
				}
				i+=2;
			}else{
				field--;
				setLastKnownFM(1);
				setLastKnownFMPos(0);
				if(field > 0){
					i+= offset;
					for(;i < length ;i++){
						if(ptr[i] == FM){
							if(--field==0){
								i++;
								break;
							}else{
								setLastKnownFM(_lastKnownFM+1);
								setLastKnownFMPos(i+1-offset);
							}
						}
					}
				}
			}
		}
		if(field>0) return -field;
		return  i ;	
	}
	
	
	
	/**
	 * Returns the index just after the next FM at or after from, which is where the following
	 * field starts, or -1 when no FM remains; callers subtract 1 to get the closing FM of the
	 * current field.
	 */
	private int getNextFM(int from)
	{
		char ptr[]=_cVal.getInternal();
		int offset=_cVal.getOffset();
		int max=_cVal.length()+offset;
		int i=from+offset;
		for(; i < max; i++){
			if(ptr[i]== FM){
				return  i+1-offset;
			}
		}
		return -1;
	}
	
	/**
	 * Finds where value multi starts inside the field beginning at from, stopping at the field's
	 * closing FM; multi 0 returns from and -1 goes to getLastVMPos. getVMPos(from,2) is used
	 * elsewhere to find the end of the value at from. Example: for a VM b and multi 3, one VM is
	 * passed and -1 is returned.
	 */
	private int getVMPos(int from, int multi)
	{
		if(multi== -1) return getLastVMPos(from);
		if(multi == 0) return from;
		multi--;
		char ptr[]=_cVal.getInternal();
		int offset=_cVal.getOffset();
		int max=_cVal.length()+offset;
		int i = from+offset;
		if(multi > 0){
			for(;i<max;i++){
				char c=ptr[i];
				if(c==VM){
					if(--multi==0){
						i++;
						break;
					}
				}else if(c==FM){
					break;
				}
			}
		}
		if(multi>0) return -multi;
		return  i-offset;
	}
	
	/**
	 * Used for multi -1: returns from only when the field there is empty (from is at the end of
	 * the text or on an FM), otherwise -1, which callers read as one missing VM and so add a new
	 * value at the field's end.
	 */
	private int getLastVMPos(int from)
	{
		int i=-1;
		if(from < _cVal.length()){
			if(_cVal.charAt(from)==FM)  i =from;
		}else{
			i = from;
		}
		return i;		
	}
	
	/**
	 * Same scheme one level down: counts SMs from from and stops at an FM or a VM, since either
	 * one closes the value.
	 */
	private int getSMPos(int from, int multi)
	{
		if(multi== -1) return getLastSMPos(from);
		if(multi == 0) return from;
		multi--;
		char ptr[]=_cVal.getInternal();
		int offset=_cVal.getOffset();
		int max=_cVal.length()+offset;
		int i = from+offset;
		if(multi > 0){
			for(;i<max;i++){
				char c =ptr[i];
				if(c==SM){
					if(--multi==0){
						i++;
						break;
					}
				}else if(c==FM||c==VM){
					break;
				}
			}
		}
		if(multi>0) return -multi;
		return  i-offset;
	}
	
	/**
	 * Returns from only when the value there is empty (from at the end of the text or on an FM or
	 * VM), otherwise -1 so a new subvalue is added.
	 */
	private int getLastSMPos(int from)
	{
		int pos=-1;
		if(from < _cVal.length()){
			if(_cVal.charAt(from)==FM || _cVal.charAt(from)==VM)  pos =from;
		}else{
			pos = from;
		}
		return pos;		
	}
	
	/**
	 * Returns the index of the first FM, VM or SM at or after from, or the text length when none
	 * follows; empty text returns 0 at once. If the separator found is an FM past _lastKnownFMPos,
	 * the cached field number rises by one and its position becomes that FM's index.
	 */
	public final int getNextSeparator(int from)
	{
		int length=_cVal.length();
		if(length == 0) return 0;
		char[] ptr=_cVal.getInternal();
		int offset=_cVal.getOffset();
		char ch=ptr[offset+from];
		for(;from < length;from++){
				ch=ptr[offset+from];
				// Treats any character from SM up to FM as a separator; this
				// relies on FM, VM and SM ordering in ConstantsSystem.
				if(ch>=SM&&ch<=FM){
					break;
				}
		}
		if(ch==FM){
			if(from>_lastKnownFMPos){
				setLastKnownFM(_lastKnownFM+1);
				setLastKnownFMPos(from);
			}
		}		
		return from;
	
	}
   
	/**
	 * Advances the walk exactly like next and wraps the returned item in a new DynArray.
	 */
	public final DynArray delete()
	{
		return new DynArray(new CharArray(next()));		
	}
	
	/**
	 * Removes a field, value or subvalue together with one neighbouring separator so the remaining
	 * parts close up. A field of 0 or less, a negative multi or sub_multi, or a part that does not
	 * exist leaves the text unchanged.
	 */
	public final void del(int field, int multi, int sub_multi){
		removePtr=-2;
		lastRemoveSeparatorType=0;		
		if(field <= 0 || multi < 0 || sub_multi < 0){
			return;
		}
		boolean multi_boundary=(multi==0&&sub_multi==0)?true:false; // Whether the delete value is an entire field. 
		// type is set for the first part at its level (subvalue 1, value 1, or field 1 as a
		// whole); such a part loses the separator after it, while any other part loses the one
		// before it. Example: deleting field 1 of a FM b leaves b; deleting field 2 removes the FM
		// and b, leaving a.
		char type=0;
		if(sub_multi==1){
			type=SM;
		}else if(sub_multi==0){
			if(multi==1){
				type=VM;
			}else if(multi==0 && field==1){
				type=FM;
			}
		}
		int from = getFMPosForDelete(field);
		//Added condition to check if the last field is being deleted.
		boolean isNewLast = (multi==0&&sub_multi==0&&_lastKnownFM==field)?true:false;
		// knownFMs is false when the target lies at or past the cache and is not the cached field
		// deleted whole; the removed text then lies after the cached position, so the cache is
		// left untouched at the end.
		boolean knownFMs = (!isNewLast&&field>=_lastKnownFM)?false:true;
		if (from < 0) {
			return;
		}
		int to = getNextFM(from);
		if(to < 0){
			//There is no trailing delimiter as deleting the last field
			to = _cVal.length();
		}else{
			// to now indexes the FM that closes the field, the exclusive end of its text.
			to--;
		}
		// Narrows the span to the value, then to the subvalue; the start of the next value or
		// subvalue minus one is the separator that ends the current one.
		if(multi > 0 ){
			from=getVMPos(from,multi);
			if(from < 0){
				return;
			}
			multi=0;
			int rel_ptr=getVMPos(from,2);
			if(rel_ptr>0) to=rel_ptr-1;
			if(sub_multi>0){
				from=getSMPos(from,sub_multi);
				if(from < 0){
					return;
				}
				sub_multi=0;
				rel_ptr=getSMPos(from,2);
				if(rel_ptr>0) to=rel_ptr-1;
			}
		}
		if(multi <0){
			multi=0;
		}
		if(sub_multi<0){
			sub_multi=0;
		}
	if(type!=0){
		if(to < _cVal.length()&&_cVal.charAt(to)==type){to++;}
	}else{
		//The previous value's end delimiter is deleted as well
		from--;
	}
	
	// When the span ends at the end of the text only the length is cut; otherwise CharArray.delete
	// runs on the span before the length is reduced.
	int char_count=to-from;
	if(char_count==0){
		return;
	}
	if(to<_cVal.length())
		_cVal.delete(from,to-from);
	_cVal.changeLength(-(to-from));
	// Example: a FM b FM c with the cache on field 3 at 4; deleting field 1 removes two characters
	// and leaves the cache on field 2 at 2. When the cached field itself was deleted at the end of
	// the text, the cache drops one field and scans back for the previous FM.
	if(knownFMs){
		if(multi_boundary){
			if(!isNewLast){
				if(_lastKnownFM>1){
					setLastKnownFMPos(_lastKnownFMPos-(to-from));
					setLastKnownFM(_lastKnownFM-1);}
			}else if(from>=_cVal.length()){
				if(_lastKnownFM>1){
					setLastKnownFM(_lastKnownFM-1);
					if(_lastKnownFM==1){
						setLastKnownFMPos(0);
					}else{
						while(from>0){if(_cVal.charAt(--from)== FM){setLastKnownFMPos(from+1);break;}}
					}
				}
			}
		}else{
			setLastKnownFMPos(_lastKnownFMPos-(to-from));
		}
	}
	return;
	
	}
	
	public final DynArray extract(int field,int multi, int sub_multi) {
		return extractByRef(null,field,multi,sub_multi);	// pass null for first param	
	}
	
	/**
	 * Copies the addressed part into returnValue, or into a new DynArray when it is null; a
	 * missing part yields empty text. Field 0 makes getFMPos return 0 and, with no level above it,
	 * the end falls through to the text length, so the whole text is copied.
	 */
	public final DynArray extractByRef(DynArray returnValue, int field,int multi, int sub_multi){
		int min=0,max=0;
		if(field==0){ // if field is not a valid value multi & sub_multi should be ignored
			multi=0;
		}
		if(multi ==0){ // if multi is not a valid value sub_multi should be ignored
			sub_multi=0;
		}
		min=getFMPos(field);
		if(min < 0)
		{
			if(returnValue==null)	return new DynArray();	// CAREFUL NOT TO CHANGE FIRST PARAMETER
			returnValue.getArray().setBoundaries(0,0);
			return returnValue;
		}
		if(multi > 0){
			min=getVMPos(min,multi);
			if(min<0){
				if(returnValue==null)	return new DynArray();	// CAREFUL NOT TO CHANGE FIRST PARAMETER
				returnValue.getArray().setBoundaries(0,0);
				return returnValue;
			}
			if(sub_multi > 0){
				min=getSMPos(min,sub_multi);
				if(min<0){
					if(returnValue==null) return new DynArray();	// CAREFUL NOT TO CHANGE FIRST PARAMETER
					returnValue.getArray().setBoundaries(0,0);
					return returnValue;
				}
			}
		}
		// max becomes the end of the part: the next subvalue, value or field start minus one,
		// tried from the deepest level given, or the text length when none is found. Example: a VM
		// b FM c, field 1 value 2: min is 2, no VM precedes the FM, getNextFM gives 4, so max is 3
		// and b is copied.
		max=-1;
		if(sub_multi > 0){
			max=getSMPos(min,2);
		}
		if(max<0 && multi>0){
			max=getVMPos(min,2);
		}
		if(max<0 && field>0){
			max=getNextFM(min);
		}
		if(max<0){
			max=_cVal.length();
		}else{
			max--;
		}
		// A positive max sizes a new CharArray as max-min when no target was passed; max 0 means
		// an empty part at position 0.
		if(max > 0)	{
			if(returnValue==null) returnValue=new DynArray(new CharArray(max-min));	// CAREFUL NOT TO CHANGE FIRST PARAMETER
			_cVal.subSequence(returnValue.getArray(),min,max);
			return returnValue;
		}
		if(returnValue==null) return new DynArray();	// CAREFUL NOT TO CHANGE FIRST PARAMETER
		_cVal.subSequence(returnValue.getArray(),min,max);
		return returnValue;
	}
	
	/**
	 * Same result as extractByRef, with s reused as the target.
	 */
	public final DynArray get(DynArray s, int field,int multi, int sub_multi,boolean hasOperator){
		return extractByRef(s,field,multi,sub_multi);
	}
	
	public final CharArray getArray()
	{
		return _cVal;
	}
	
	public final char getFirstChar()
	{
		return _cVal.charAt(0);
	}
	
	@Deprecated
	public final String getLastField(){
		String rVal="";
		char ch;
		int min;
		if(_cVal.length()==0){ return rVal;}
		min =_cVal.length()-1;
		char[] ptr=_cVal.getInternal();
		int offset=_cVal.getOffset();
		while(min>=0){
			ch=ptr[offset+min];
			if(ch>=SM&&ch<=FM) break;
			min--;
		}	
		return _cVal.subSequenceString(min+1,_cVal.length());
	}
	
	/**
	 * Walks the text, keeping in rVal the latest non-empty piece between separators, and returns
	 * it when the counter for the chosen level reaches zero. The level is FM when multi is at most
	 * 0, else VM when sub_multi is at most 0, else SM. Example: FM level, field 2, a FM FM b
	 * returns a, since the empty second field does not replace it.
	 */
	public final String getLastNonNullField(int field,int multi,int sub_multi){
		String rVal=null;
		char ch,delim;
		int min;
		if(_cVal.length()==0){return ""; }
		delim = SM;
		if(sub_multi<=0) delim = VM;
		if(multi<=0) delim = FM;
		int max=_cVal.length(); // The end of the value is treated as a closing delimiter
		min=-1;
		char[] ptr=_cVal.getInternal();
		int offset=_cVal.getOffset();
		for(int i=0;i<=max;i++){
			if(i==max)	ch=delim;
			else ch=ptr[offset+i];
			if(ch<SM||ch>FM){continue;}
			if(i>min+1){
				rVal =_cVal.subSequenceString( min+1, i);
			}
			min=i;
			if(ch== FM&&delim==FM){
				field--;
				if(field<=0){
					return (rVal!=null)?rVal: "";
				}
			}else if(ch== VM && delim==VM){
				multi--;
				if(multi<=0){
					return (rVal!=null)?rVal: "";
				}
			}else if(ch== SM && delim== SM){
				sub_multi--;
				if(sub_multi<=0){
					return (rVal!=null)?rVal : "";
				}
			}
		}
		// Reached only when the counter never reached zero and no non-empty piece was seen; the
		// text of field 1, value 1, subvalue 1 is returned.
		if(rVal==null) rVal=get(this,1,1,1,false).toString();
		return rVal;
	}
	
	public final int getLastRemoveSeparatorType()
	{
		return lastRemoveSeparatorType;
	}
	
	/**
	 * True when the cache already knows a field after the first or when any FM, VM or SM appears;
	 * empty text makes getNextSeparator return 0, which equals the length, so the result is false.
	 */
	public final boolean hasMultipleValues(){
		if(_lastKnownFMPos>0) return true;
		if(getNextSeparator(0)<length()) return true;
		return false;
	}

	/**
	 * Replaces the addressed part with s, padding with FM, VM and SM to create missing levels;
	 * field -1 appends a new field, and multi or sub_multi -1 adds a new value or subvalue unless
	 * the addressed slot is empty.
	 */
	public final void set(String s, int field,int multi, int sub_multi)
	{
		// With multi 0 and a subvalue given, subvalues are counted across the whole field: a match
		// is overwritten in place and the method returns. Example: field a SM b, sub_multi 2: the
		// SM makes count 2 and from 2, the loop ends at 3, and b is replaced. Otherwise the
		// general path runs with multi raised by each VM passed.
		if(multi==0&&sub_multi!=0){
			multi=1;
			int from = getFMPos(field);
			if(from >= 0){
				int to = getNextFM(from)-1;
				if(to<0){
					to=_cVal.length();
				}
				int count=1;
				char[] ptr1=_cVal.getInternal();
				int offset=_cVal.getOffset();
				int i=from;
				while(i < to){
					if(ptr1[offset+i]==VM) multi++;
					else if(ptr1[offset+i]==SM){
						if(count >= sub_multi){
							break;
						} 
						count++;
						from=i+1;
					}
					i++;
				}
				if(count==sub_multi){
					int diff =s.length()-(i-from);
					_cVal.insertSpace(i,diff);
					_cVal.setChars(s,from);
					_cVal.changeLength(diff);
					return;
				}else{
					count--;
					sub_multi-=count;
				}
			}
		}
		removePtr=-2;
		lastRemoveSeparatorType=0;
		int from = 0;
		int size=0;
		if(field==-1){// append
			if(_cVal.length()>0)from=-1;	
		}else{
			from = getFMPos(field);
		}
		int to = _cVal.length();
		// A negative from is the number of missing FMs; they are added with the part, and multi
		// and sub_multi drop by one since the new field already starts at value 1, subvalue 1.
		// Example: set x at 3,2,0 on a gives size 2 and multi 1, so the text becomes a FM FM VM x.
		if(from < 0){
			size=-from;
			from = _cVal.length();
			multi--;
			sub_multi--;
		}else{
			to = getNextFM(from);
			if(to< 0){
				to = _cVal.length();
			}else{
				to--;
			}
			// For multi -1 a non-empty field turns from into -1, read as one missing VM that is
			// placed before s at the field's end; an empty field is written in place.
			if(multi!=0){ // multi can be <=0 as it can be -1 
				int rel_ptr=from;
				if(multi==-1){
					if(from != to){	
						if(_cVal.length() == 0){
							from = 0;
						}else{
							from=-1;
						}
					}
				}else if(multi>0){
					from = getVMPos(from , multi);
				}
				if(from < 0){
					multi=-from;
					from = to;
					sub_multi--;
				}else{
					multi=0;
					rel_ptr=getVMPos(from,2);
					if(rel_ptr>0) to=rel_ptr-1;
					if(sub_multi!=0){
						if(sub_multi==-1){
							if(from != to){
								if(_cVal.length() == 0){
									from = 0;
								}else{
									from=-1;
								}
							}
						}else{
							from = getSMPos(from , sub_multi);
						}
						if(from < 0){
							sub_multi=-from;
							from = to;
						}else{
							sub_multi=0;
							rel_ptr=getSMPos(from,2);
							if(rel_ptr>0) to=rel_ptr-1;
						}
					}
				}

			}
		}
		if(size<0) size=0;
		if(multi<0) multi=0;
		if(sub_multi<0) sub_multi=0;
		// insert_size is the net change: padding separators plus s minus the old part's length
		// (to-from), and it can be negative. Example: replacing bc (from 2, to 4) with x gives 1-2
		// = -1.
		int insert_size=size+ multi+ sub_multi + s.length() + (from - to);
		int temp=from; // To record insertion pt for lastknown FM before from is incremented
		if(to < _cVal.length()){
			_cVal.insertSpace(to,insert_size);
		}else{
			_cVal.ensureCapacity( + insert_size + _cVal.length());
		}
		if(size > 0){
			_cVal.fill(from,from+size, FM);
			from+=size;
		}
		if(multi > 0){
			_cVal.fill(from,from+multi, VM);
			from+=multi;
		}
		if(sub_multi > 0){
			_cVal.fill(from,from+sub_multi, SM);
			from+=sub_multi;
		}
		_cVal.setChars(s,from);
		_cVal.changeLength(insert_size);
		// Only the cache position moves, by insert_size, and only when it lies past the write
		// point temp.
		if(_lastKnownFMPos>temp){
			setLastKnownFMPos(_lastKnownFMPos+insert_size);		
		}
		return ;		
	}
	
	/**
	 * Inserts s as a new part at the addressed position, with the old part following it, padding
	 * missing levels as set does; on empty text a negative field, multi or sub_multi hands the
	 * work to set instead.
	 */
	public final void insert(String s, int field,int multi, int sub_multi)
	{
		int from = 0;
		int to = _cVal.length();
		removePtr=-2;
		lastRemoveSeparatorType=0;
		if(to == 0){
			if(field < 0){
				set(s,field,1,1);
				return;
			}else{
				if(multi < 0 || sub_multi<0){
					set(s,field,multi,sub_multi);
					return;
				}
			}
		}
		// delim is the separator of the deepest level given: SM when sub_multi is non-zero, else
		// VM when multi is, else FM.
		char delim=FM;
		if(multi != 0) delim=VM;
		if(sub_multi !=0) delim=SM;

		from = getFMPos(field);
		to = _cVal.length();
		int size=0;
		if(from < 0){
			size=-from;
			from = _cVal.length();
			multi--;
			sub_multi--;
		}else{
			to = getNextFM(from);
			if(to< 0){
				to = _cVal.length();
			}else{
				to--;
			}
			int rel_ptr=from;
			if(multi==-1){ // multi can be -1 
				rel_ptr=getLastVMPos(from);
			}else if(multi>0){
				rel_ptr = getVMPos(from , multi);
			}
			if(rel_ptr < 0){
				multi=-rel_ptr;
				from = to;
				sub_multi--;
			}else{
				multi=0;
				from=rel_ptr;
				rel_ptr=getVMPos(rel_ptr,2);
				if(rel_ptr>0) to=rel_ptr-1;
				if(sub_multi!=0){
					if(sub_multi==-1){
						rel_ptr=getLastSMPos(from);
					}else{
						rel_ptr = getSMPos(from , sub_multi);
					}
					if(rel_ptr < 0){
						sub_multi=-rel_ptr;
						from = to;
					}else{
						sub_multi=0;
						from=rel_ptr;
						rel_ptr=getSMPos(from,2);
						if(rel_ptr>0) to=rel_ptr-1;
					}
				}
			}
		}
		if(size<0) size=0;
		if(multi<0) multi=0;
		if(sub_multi<0) sub_multi=0;
		int insert_size=size+ multi+ sub_multi + s.length() ;
		boolean has_preDelm=false;
		//Check for a delimiter at or just before the insertion point
		if(_cVal.length()>0 && size==0 && multi==0 && sub_multi==0) {
			// When nothing was padded and the character at from, or the one before it, compares at
			// or below delim, one extra slot is reserved and delim is written right after s so s
			// stays a separate part.
			if( (from<_cVal.length() && _cVal.charAt(from)<=delim ) || (from>0 && _cVal.charAt(from-1)<=delim)){
				insert_size++;has_preDelm=true;
			}
		}
		// Decided before insertSpace moves the text: the cache shifts only when its position lies
		// after the insert point.
		boolean shiftLastKnownFMPos=_lastKnownFMPos>from;
		_cVal.insertSpace(from,insert_size);
		if(size > 0){
			_cVal.fill(from,from+size, FM);
			from+=size;
		}
		if(multi > 0){
			_cVal.fill(from,from+multi, VM);
			from+=multi;
		}
		if(sub_multi > 0){
			_cVal.fill(from,from+sub_multi, SM);
			from+=sub_multi;
		}
		if(has_preDelm) { 
			_cVal.setCharAt(from+s.length(),delim);
		}
		_cVal.setChars(s,from);
		_cVal.changeLength(insert_size);
		// The cached field number rises by the padding FMs, or by one when delim is FM, and its
		// position moves by insert_size.
		if(shiftLastKnownFMPos){
			if(size>0 ){
				setLastKnownFM(_lastKnownFM+size);
			}else if (delim== FM) {
				setLastKnownFM(_lastKnownFM+1);
			}
			setLastKnownFMPos(_lastKnownFMPos+insert_size);
		}
	}
	
	/**
	 * Returns this object after restarting the walk, so only one walk over a DynArray can run at a
	 * time and nested loops over it share one cursor.
	 */
	public Iterator<String> iterator() {
		removePtr=-2;
		lastRemoveSeparatorType=0;
		return this;
	}
	
	public final int length()
	{
		return _cVal.length();
	}
	
	/**
	 * False once next has reached the end (removePtr -1) or when the text is empty.
	 */
	public boolean hasNext()
	{
		return removePtr != -1&&_cVal.length() > 0; 
	}
	
	/**
	 * True from the first next call until a mutator or reset puts removePtr back to -2; reaching
	 * the end leaves -1, which still counts as in the loop.
	 */
	public final boolean isInRemoveLoop()
	{
		return removePtr != -2;
	}
	
	/**
	 * Returns the text from just after the previous separator up to the next listed separator at
	 * or above REMOVE_LIMIT, storing its index in removePtr and its code in
	 * lastRemoveSeparatorType. Example: with a separator at index 1 in a?b, the first call returns
	 * a with removePtr 1; the second returns b and sets removePtr -1.
	 */
	public String next() 
	{
		
		if(removePtr==-2) removePtr=-1;
		String s=null;
		int j;
		int rp=removePtr+1;
		j=rp;
		char[] ptr=_cVal.getInternal();
		int offset=_cVal.getOffset();
		while(j < _cVal.length()){
			// A character at or above REMOVE_LIMIT that matches none of the listed codes does not
			// end the item; the loop continues past it.
			if(ptr[offset+j] >= REMOVE_LIMIT){
				s=_cVal.subSequenceString(rp,j);
				removePtr=j;
				if(ptr[offset+j]==IM){
					lastRemoveSeparatorType=1;
					break;
				}
				if(ptr[offset+j]== FM){
					lastRemoveSeparatorType=2;
					break;
				}
				if(ptr[offset+j]== VM){
					lastRemoveSeparatorType=3;
					break;
				}
				if(ptr[offset+j]== SM){
					lastRemoveSeparatorType=4;
					break;
				}
				if(ptr[offset+j]== TM){
					lastRemoveSeparatorType=5;
					break;
				}
				if(ptr[offset+j]== COMP_SEP){
					lastRemoveSeparatorType=6;
					break;
				}
				if(ptr[offset+j]== REMOVE_LIMIT){
					lastRemoveSeparatorType=7;
					break;
				}
			}
			j++;
		}
		// No listed separator was found before the end, so the rest of the text is returned and
		// the walk ends; a trailing separator thus yields one more item covering zero characters.
		if(j==_cVal.length()){ 
			s=_cVal.subSequenceString(rp,_cVal.length());
			removePtr=-1;
			lastRemoveSeparatorType=0;
		}
		return s;
	}
	
	public final String printHeader()
	{
		return null;
	}
	
	public final void remove()
	{
	}
	
	/**
	 * The walk and the cache are cleared even when _cVal is null.
	 */
	public void reset(boolean unmanaged,int maxSize)
	{
		removePtr=-2;
		lastRemoveSeparatorType=0;
		_lastKnownFM=1;
		_lastKnownFMPos=0;
		if(_cVal==null) return;
		_cVal.reset(unmanaged,maxSize);
	}

	public final void resetLatsKnownFM() {
		_lastKnownFM=1;
		_lastKnownFMPos=0;
	}
	
	public final void resetLastKnownFMIfGreater(int to){
		if(_lastKnownFMPos>=to){
		_lastKnownFM=1;
		_lastKnownFMPos=0;
		}
	}
	
	/**
	 * Restarts the walk without touching the text or the cache; testRemove calls it before its
	 * second pass.
	 */
	public final void resetRemovePtrs()
	{
		removePtr=-2;
		lastRemoveSeparatorType=0;
	}
	
	public final void set(CharArray cA)
	{
		set(cA,false);
	}
	
	/**
	 * Either way the cache restarts at field 1, because positions from the old text no longer
	 * apply.
	 */
	public final void set(CharArray cA, boolean duplicate)
	{
		removePtr=-2;
		lastRemoveSeparatorType=0;
		if(duplicate){
			_cVal.setRef(cA);
		}else{
			_cVal.setChars(cA,0);
			_cVal.setLength(cA.length());
		}
		_lastKnownFM=1;
		_lastKnownFMPos=0;
	}
	
	public final void set(String s)
	{
		removePtr=-2;
		lastRemoveSeparatorType=0;
		_cVal.setChars(s,0);
		_lastKnownFM=1;
		_lastKnownFMPos=0;
		// A null s gives length 0.
		_cVal.setLength(s!=null?s.length():0);
	}
	
	/**
	 * Same steps as insert(String,...), taking the characters from s's CharArray.
	 */
	public final void insert(DynArray s, int field,int multi, int sub_multi)
	{
		int from = 0;
		int to = _cVal.length();
		removePtr=-2;
		lastRemoveSeparatorType=0;
		if(to == 0){
			if(field < 0){
				set(s,field,1,1);
				return;
			}else{
				if(multi < 0 || sub_multi<0){
					set(s,field,multi,sub_multi);
					return;
				}
			}
		}
		char delim= FM;
		if(multi!=0) delim=VM;
		if(sub_multi!=0) delim=SM;

		from = getFMPos(field);
		to = _cVal.length();
		int size=0;
		if(from < 0){
			size=-from;
			from = _cVal.length();
			multi--;
			sub_multi--;
		}else{
			to = getNextFM(from);
			if(to< 0){
				to = _cVal.length();
			}else{
				to--;
			}
			int rel_ptr=from;
			if(multi==-1){ // multi can be -1 
				rel_ptr=getLastVMPos(from);
			}else if(multi>0){
				rel_ptr = getVMPos(from , multi);
			}
			if(rel_ptr < 0){
				multi=-rel_ptr;
				from = to;
				sub_multi--;
			}else{
				multi=0;
				from=rel_ptr;
				rel_ptr=getVMPos(rel_ptr,2);
				if(rel_ptr>0) to=rel_ptr-1;
				if(sub_multi!=0){
					if(sub_multi==-1){
						rel_ptr=getLastSMPos(from);
					}else{
						rel_ptr = getSMPos(from , sub_multi);
					}
					if(rel_ptr < 0){
						sub_multi=-rel_ptr;
						from = to;
					}else{
						sub_multi=0;
						from=rel_ptr;
						rel_ptr=getSMPos(from,2);
						if(rel_ptr>0) to=rel_ptr-1;
					}
				}
			}
		}
		if(size<0) size=0;
		if(multi<0) multi=0;
		if(sub_multi<0) sub_multi=0;
		int insert_size=size+ multi+ sub_multi + s.length() ;
		boolean has_preDelm=false;
		//Check for a delimiter at or just before the insertion point
		if(_cVal.length()>0 && size==0 && multi==0 && sub_multi==0) {
			if( (from<_cVal.length() && _cVal.charAt(from)<=delim ) || (from>0 && _cVal.charAt(from-1)<=delim)){
				insert_size++;has_preDelm=true;
			}
		}
		boolean shiftLastKnownFMPos=_lastKnownFMPos>from;
		_cVal.insertSpace(from,insert_size);
		if(size > 0){
			_cVal.fill(from,from+size, FM);
			from+=size;
		}
		if(multi > 0){
			_cVal.fill(from,from+multi, VM);
			from+=multi;
		}
		if(sub_multi > 0){
			_cVal.fill(from,from+sub_multi, SM);
			from+=sub_multi;
		}
		if(has_preDelm) { 
			_cVal.setCharAt(from+s.length(),delim);
		}
		_cVal.setChars(s.getArray(),from);
		_cVal.changeLength(insert_size);
		if(shiftLastKnownFMPos){
			if(size>0 ){
				setLastKnownFM(_lastKnownFM+size);
			}else if(delim== FM) {
				setLastKnownFM(_lastKnownFM+1);
			}
			setLastKnownFMPos(_lastKnownFMPos+insert_size);
		}
	}

	/**
	 * The cache is copied from s as well, which fits because the text is now the same.
	 */
	public final void set(DynArray s) {
		removePtr=-2;
		lastRemoveSeparatorType=0;
		_cVal.setChars(s.getArray(),0);
		_cVal.setLength(s.length());
		_lastKnownFM=s.getLastKnownFM();
		_lastKnownFMPos=s.getLastKnownFMPos();
	}
	
	public final void set(DynArray s, int field,int multi, int sub_multi){
		set(s.getArray(),field,multi,sub_multi);
	} 
	
	/**
	 * Replaces like set(String,...), but multi 0 with a subvalue just becomes value 1. For multi
	 * or sub_multi -1 the slot at from is reused only when it is empty, meaning the character at
	 * from, or before from at the end of the text, is an FM (or VM for subvalues); otherwise from
	 * -1 asks for a new part.
	 */
	public final void set(CharArray s, int field,int multi, int sub_multi)
	{
		if(multi==0&&sub_multi!=0){
			multi=1;
		}
		removePtr=-2;
		lastRemoveSeparatorType=0;
		int from = 0;
		int size=0;
		if(field==-1){
			if(_cVal.length()>0){
				from=-1;
				}
		}else{
			from = getFMPos(field);
		}
		int to = _cVal.length();
		if(from < 0){
			size=-from;
			from = _cVal.length();
			multi--;
			sub_multi--;
		}else{
			to = getNextFM(from);
			if(to < 0){
				to = _cVal.length();
			}else{
				to--;
			}
			if(multi!=0){ // multi can be <=0 as it can be -1 
				if(multi==-1){
					if(_cVal.length() == 0)	{
						from = 0;
					}else{
						int offset=0;
						if(from==length()) offset=1;
						if(s.length() < 0 || (from < offset || _cVal.charAt(from-offset)!= FM)) from=-1;
					}
				}else if(multi>0){
					from = getVMPos(from , multi);
				}
				if(from < 0){
					multi=-from;
					from = to;
					sub_multi--;
				}else{
					multi=0;
					int rel_ptr=getVMPos(from,2);
					if(rel_ptr>0) to=rel_ptr-1;
					if(sub_multi!=0){
						if(sub_multi==-1){
							if(_cVal.length()==0){
								from = 0;
							}else{
								int offset=0;
								if(from==length()) offset=1;
								if(s.length() < 0 || (from < offset || (_cVal.charAt(from-offset)!= FM && _cVal.charAt(from-offset)!= VM ))) from=-1;
							}
						}else{
							from = getSMPos(from , sub_multi);
						}
						if(from < 0){
							sub_multi=-from;
							from = to;
						}else{
							sub_multi=0;
							rel_ptr=getSMPos(from,2);
							if(rel_ptr>0) to=rel_ptr-1;
						}
					}
				}
			}
		}
		if(size<0) size=0;
		if(multi<0) multi=0;
		if(sub_multi<0) sub_multi=0;
			int insert_size=size+ multi+ sub_multi + s.length() + (from - to);
			int temp=from; // To record insertion pt for lastknown FM before from is incremented
			if(to < _cVal.length()){
				_cVal.insertSpace(to,insert_size);
			}else{
				_cVal.ensureCapacity( + insert_size + _cVal.length());
			}
			if(size > 0){
				_cVal.fill(from,from+size, FM);
				from+=size;
			}
			if(multi > 0){
				_cVal.fill(from,from+multi, VM);
				from+=multi;
			}
			if(sub_multi > 0){
				_cVal.fill(from,from+sub_multi, SM);
				from+=sub_multi;
			}
			_cVal.setChars(s,from);
			_cVal.changeLength(insert_size);
			// When the cache lies past the write point, each FM in s raises the cached field
			// number by one and the position moves by insert_size.
			if(_lastKnownFMPos>temp){
				char ch[]=s.getInternal();
				int offset=s.getOffset();
				int max=s.length()+offset;
				for(int i=offset;i<max;i++){
					if(ch[i]== FM) ++_lastKnownFM ;
				}
				setLastKnownFMPos(_lastKnownFMPos+insert_size);		
			}
			return ;
	}
	
	/**
	 * Reads the text as a number after trimming spaces: true when any character other than 0
	 * appears, before or after a point, and false for empty, blank, a lone sign or only zeros.
	 * Example: 0.50 is true, -0.00 false, + false, and abc true since a is not 0.
	 */
	public final boolean toBoolean()
	{
		int j = 0;
		int length=_cVal.length();
		char[] ptr=_cVal.getInternal();
		int offset=_cVal.getOffset();
		for(;j<length;j++){
			if(ptr[offset+j] != ' '){
				break;
			}
		}
		for(;length > 0 && ptr[offset+length-1 ] == ' ';length--);
		for(int i =j;i<length ;i++ ){
			if(i == j && (ptr[offset+i]=='+' || ptr[offset+i]=='-')){
				if(i==length-1) return false;
			}else{
				if(ptr[offset+i] !='0'){
					if(ptr[offset+i]=='.'){
						for(int k = ++i;k<length;k++){
							if(ptr[offset+k]!='0') return true;
						}
						return false;
					}else{
						return true;
					}
				}
			}
		}
		return false;		
	}
	
	public final CharArray toCharArray(){
		return _cVal.clone();
	}
	
	public final String toString()
	{
		return _cVal.toString();
	}
	
	public final int getType()
	{
		return 0;
	}
	
	//testing methods
	public final static void testRemove()
	{
		// Fills fields 1-2, values 1-2 and subvalues 1-2 with the product of the three numbers,
		// prints the text, then walks it twice, once with hasNext and next and once with a
		// for-each after resetRemovePtrs, printing each item with its separator code.
		DynArray d=new DynArray();
				for(int field=1;field<=2;field++){
					for(int multi=1;multi<=2;multi++){
						for(int subm=1;subm<=2;subm++){
							d.set(String.valueOf(field*multi*subm),field,multi,subm);
						}
					}
				}
				System.out.println(d);		
		while(d.hasNext()){
			String s=d.next();
			int sep=d.getLastRemoveSeparatorType();
			System.out.println(s+":"+sep);
		}
		d.resetRemovePtrs();
		for(String s:d){
			int sep=d.getLastRemoveSeparatorType();	
			System.out.println(s+":"+sep);
		}

	}

	public final char charAt(int i){
		return _cVal.charAt(i);
	}

	public final int getLastKnownFM(){
		return _lastKnownFM;
	}

	public final int getLastKnownFMPos(){
			return _lastKnownFMPos;
	}

	public final int getOffset() {
		return _cVal.getOffset();
	}

	/**
	 * Fills an array with random characters below 200, then ten times runs a loop guarded by to >
	 * 0 that looks for FM and prints the elapsed milliseconds.
	 */
	public final static void main(String[] args){	
		//timing a scan of a large array for field marks
		int size=100000000;
		char[] ptr=new char[size];
		for(int i=0;i<ptr.length;i++){
			char ch=(char)(Math.random()*200);
			ptr[i]=ch;
		}
		int to=0;
		int from=ptr.length;
		for(int k=0;k<10;k++){
			long initTime=System.currentTimeMillis();
			char ch=FM;
			for(int i=0;i<from && to > 0;i++){
				if(ptr[i]==ch){
					System.out.println("hello");
				}
			}
			long lapsedTime=System.currentTimeMillis()-initTime;
			System.out.println("Old Done in : "+lapsedTime+" ms.");
	}
}
}
