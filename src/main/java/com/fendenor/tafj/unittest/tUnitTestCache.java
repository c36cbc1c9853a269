/*
 * Represents one cached variable of a unit test, identified by a bucket and a variable name and
 * holding a jVar value. Equality and the cached hash both come from bucket and name only, so the
 * value can change without affecting either. getStringValue and setStringValue turn the value into
 * text and back, flattening arrays into separated strings. The table, record and id accessors
 * return fixed values, and getIndex and getType return constants.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.api.IUnitTestParam;
import com.fendenor.tafj.common.api.UnitTestCommon;
import com.fendenor.tafj.common.exception.ForbiddenModificationException;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.io.Serializable;
import java.util.Objects;

public class tUnitTestCache implements Serializable, IUnitTestParam {

	private static final long serialVersionUID = 7797603066755700932L;
	private String _Bucket;
	private String _varName;
	private jVar _value;
	private boolean inTopSubroutine;
	/**
	 * Cached from bucket and name; every setter that changes either must call computeHash.
	 */
	private int hash = 0;
	private boolean modified = false;
	private String Cryteria = null;
	
	protected tUnitTestCache(String bucket, String varName, jVar value) {
		_Bucket = bucket;
		_varName = varName;
		_value = value;
		computeHash();
	}

	public final boolean isInTopSubroutine() {
		return inTopSubroutine;
	}

	public final void setInTopSubroutine(boolean inTopSubroutine) {
		this.inTopSubroutine = inTopSubroutine;
	}

    /**
     * Returns an empty string instead of null when no criteria were set.
     */
    public String getCriteria() {
        return Cryteria !=null?Cryteria:"";
	}

    public void setCryteria(String criteria) {
		this.Cryteria = criteria;
	}

	/**
	 * Equal when the other object is a cache entry with the same bucket and name; a null
	 * argument is not equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof tUnitTestCache)) return false;
		tUnitTestCache other = (tUnitTestCache) o;
		return Objects.equals(_Bucket, other._Bucket) && Objects.equals(_varName, other._varName);
	}

	public String getCommonBlock() {
		return _Bucket;
	}

	public int getCommonId() {
		return -1;
	}

	public jVar getCommon() {
		return _value;
	}

	public void setCommon(jVar v) {
		_value = v;
		computeHash();
	}

	@Override
	public String toString() {
		return _Bucket +"("+_varName+") : "+_value.toExternalString();
	}   
   
    @Override
	public String getGroup() {
        return _Bucket;
    }  

	public void setGroup(String csGrp) throws ForbiddenModificationException {
        _Bucket = csGrp;
        computeHash();
    }

    @Override
	public int getIndex() {
        return -1;
    }

	public void setIndex(int nbIndex) throws ForbiddenModificationException {
    }

    /**
     * For an array value, joins the elements from index 1 upward with
     * UnitTestCommon.ArraySeparator between them and no separator at either end. A scalar returns
     * toString(), and a missing value returns "".
     */
    @Override
	public String getStringValue() {
        if(_value != null) {
            if(_value.aSize() > 0) {
                StringBuffer sb = new StringBuffer();
                for(int i = 1 ; i < _value.aSize();i++) {
                    if(sb.length() > 0) {
                        sb.append(UnitTestCommon.ArraySeparator);
                    }
                    sb.append(_value.aGet(new int[] {i}));
                }
                return sb.toString();
                
            } else {

                return _value.toString();
            }
        } else {
            return "";
        }
    }

    @Override
	public void setStringValue(String s) {
        if(_value == null) {
            _value = jVarFactory.get();
        }
        _value.reset();
        String[] arr = UnitTestCommon.splitIt(s,'\u21b7');
        
        if(arr.length>1) {
            
            _value.aDim(new int[]{arr.length});
            for(int i = 0 ; i < arr.length;i++) {
             _value.aGet(new int[]{i+1}).set(arr[i]);   
            }
            
        } else {
            _value.set(s);
        }
        
        computeHash();
    }

    /**
     * Runs splitIt on edge-case inputs (doubled, leading and trailing separators, an empty string,
     * separators only), discards the results and prints "stop".
     */
    public static void main(String[] args) {
        String s = "1,,2,,3";
        UnitTestCommon.splitIt(s,',');
        s="1,,2,,3,,";
        UnitTestCommon.splitIt(s,',');
        s=",,1,,2,,3";
        UnitTestCommon.splitIt(s,',');
        s="";
        UnitTestCommon.splitIt(s,',');
        s=",,,,";
        UnitTestCommon.splitIt(s,',');
        System.out.println("stop");
    
    }
    @Override
	public boolean needToCheck() {
        return false;
    }

    public void setNeedToCheck(boolean paramBoolean) {
    }

    /**
     * Builds the key from the bucket, "[", the name and "]". For example, bucket "B" and name "n"
     * give "B[n]".hashCode(). A null part appears as "null" through string concatenation.
     */
    @Override
	public void computeHash() {
        hash = (_Bucket + "[" +_varName+"]").hashCode();
    }

    @Override
	public int hashCode() {
        return hash;
    }

   public String getTableName() {
	   return null;
   }

   public void setTableName(String tabName) {   
   }

   public String getRecordId() {
	   return null;
   }

   public void setRecordId(String recordId) {
   }

   public String getRecord() {
	   return null;
   }
   
   public void setRecord(String Rec) {   
   }

   @Override
	public String getName() {
       return _varName;
   }

   public void setName(String varName) {
       this._varName = varName;
       computeHash();
   }

	protected boolean isModified() {
		return modified;
	}

	protected void setModified(boolean modified) {
		this.modified = modified;
	}

  @Override
public int getType() {
      return 0;
  }
  
  public void setType(int type) {
      
  }
  
		/**
		 * Copies bucket, name, a clone of the value and the top-subroutine flag. Criteria and the
		 * modified flag start back at their defaults in the copy.
		 */
		@Override
		public IUnitTestParam clone() {
			tUnitTestCache clone = new tUnitTestCache(_Bucket,
					_varName, (_value != null ? (jVar) _value.clone() : null));
			clone.setInTopSubroutine(inTopSubroutine);
			return clone;
		}
}
