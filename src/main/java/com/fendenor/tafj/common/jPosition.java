/*
 * Works out which part of a string one of three extraction forms selects: the last N characters, a
 * run from a 1-based position, or the text between separator occurrences. The constructor used
 * sets MODE and stores its converted arguments. process(String) then computes a half-open range
 * [leftOffset, rightOffset) over the given string, plus a count of positions or occurrences that
 * fall beyond its end. The getters only read those results, so process must run before them and
 * again for each new string. The two converter helpers turn arguments of several types into ints
 * or character arrays.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.dynArray.CharArray;

public class jPosition
{
    final static Logger logger        = LoggerFactory.getLogger("RUNTIME");

    private int         _lastXchar    = 0;
    private CharArray   _sep          = null;
    private int         _pos          = 0;
    private int         _length       = 0;
    private int         _occurence    = 0;
    private int         _count        = 0;
    private int         _leftOffset   = 0;
    private int         _rightOffset  = 0;
    /**
     * Positions or separator occurrences that process found missing past the end of the string;
     * reset to 0 at the start of every call.
     */
    private int         _remaining    = 0;
    /**
     * First character of the separator in mode 3; stays a space until a non-empty separator is
     * processed.
     */
    private char        _remainingChar= ' ';

    /**
     * 1 selects last-N, 2 position and length, 3 separator search; only the constructors set it.
     */
    private int MODE = 0;
    
    /**
     * jVar goes through getCharArrayRefX and numbers through their decimal text. null and any
     * other type fall back to CharArray.getArray().
     */
    protected CharArray toCharArray(Object obj)
    {
        if(obj==null) return CharArray.getArray();
        
        if(obj instanceof jVar)
            return ((jVar)obj).getCharArrayRefX();
        
        else if (obj instanceof String)
            return new CharArray((String)obj);
            
        else if (obj instanceof char[])
            return new CharArray((char[])obj);
        
        else if (obj instanceof PreciseDecimal)
            return new CharArray(((PreciseDecimal)obj).toPlainString().toCharArray());

        else if (obj instanceof Integer )
            return new CharArray(String.valueOf((Integer)obj).toCharArray());
            
        else if (obj instanceof Double )
            return new CharArray(String.valueOf((Double)obj).toCharArray());

        else
            return CharArray.getArray();
    }

    /**
     * Numbers are truncated by intValue, so Double 2.9 gives 2. A jVar's long is narrowed to int,
     * keeping its low 32 bits. String and char[] are parsed as decimal; unparsable text, null and
     * other types all give 0.
     */
    private int toInt(Object obj)
    {
        if(obj==null) return 0;
        
        else if (obj instanceof PreciseDecimal)
            return ((PreciseDecimal)obj).intValue();

        else if(obj instanceof jVar)
            return (int)((jVar)obj).toLong();
        
        else if (obj instanceof Double )
            return ((Double)obj).intValue();

        else if (obj instanceof Integer )
            return ((Integer)obj).intValue();
        
        else if (obj instanceof Long )
            return ((Long)obj).intValue();

        else
        {
            try
            {
                if (obj instanceof String)
                    return Integer.parseInt((String)obj);
                else if(obj instanceof char[]) 
                    return Integer.parseInt(new String((char[])obj));
                else
                    return 0;
            }
            catch(Exception e)
            {
                return 0;
            }
        }
    }

    public jPosition(Object obj)
    {
        _lastXchar = toInt(obj);
        MODE = 1;
    }

    public jPosition(Object positionAt, Object length)
    {
        _pos = toInt(positionAt);
        _length = toInt(length);
        // A position of -1 selects mode 1: the last length characters
        if(_pos==-1)
        {
            _lastXchar = _length;
            MODE =1;
        }
        else
            MODE = 2;
    }

    
    public jPosition(Object separator, Object occurenceAt, Object count)
    {
        _occurence = toInt(occurenceAt);
        _sep       = toCharArray(separator);
        _count     = toInt(count);
        MODE=3;
    }

    public void process(String in)
    {
        int length = in.length();
        int nPosition = 0;
        _remaining=0;
        
        switch(MODE)
        {
            case 1:
                //************************* jQL.LastX ********************************
                if(_lastXchar < 0)
                {
                    _leftOffset = 0;
                    _rightOffset= 0;
                }
                else if(_lastXchar > length)
                {
                    _leftOffset = 0;
                    _rightOffset= length;
                }
                else
                {
                    _leftOffset = length - _lastXchar;
                    _rightOffset= length;
                }
                break;
                
            case 2: 
                //****************************** jQL.RemoveAt ****************************************
                {
                    // Positions are 1-based, and a negative one counts back from the end: -2 on
                    // six characters gives 5.
                    nPosition = _pos;    //position  to remove the string from
    
                    if ( length != 0 &&_pos!=0)
                    {
                        if ( nPosition < 0 )      //if the position is a negative number
                        {
                            nPosition = nPosition + (length + 1);
                            if ( nPosition <= 0)    //if the position is again a negative number trim everything
                                nPosition = 1;
                        }
                        else if (nPosition == 0)
                            nPosition = 1;
    
                        int i = 0;
                        // Now 0-based. nEnd is the 1-based position just past the range.
                        nPosition--;
    
                        int nEnd=0;
                        // A negative length counts back from the end: -1 reaches the last
                        // character, -2 stops one before it. For example, "ABCDEF" from position 2
                        // with -2 gives nEnd 6 and the range 1..5, "BCDE".
                        if(_length < 0)
                            nEnd = length + _length + 2;
                        else
                            nEnd = nPosition + 1 + _length;
    
                        // When the range runs past the end, it is clipped to the end if the start
                        // is inside the string. If the start lies beyond, the range is empty at
                        // the end and _remaining holds the gap: position 9 on six characters
                        // leaves 2.
                        if(nEnd  > length)  
                        { 
                            if( nPosition + 1 <= length)
                            {
                                _leftOffset     = nPosition;
                                _rightOffset    = length;
                            }
                            else
                            {
                                _leftOffset     = length;
                                _rightOffset    = length;
                                
                                _remaining = nPosition - length;
                            }
                        }
                        else if (nEnd> ++nPosition)
                        {
                            _leftOffset     = nPosition - 1;
                            _rightOffset    = nEnd - 1;
                        }
                        else
                        {
                            // Length 0, or a negative length that ends before the start, gives an
                            // empty range at the end.
                            _leftOffset = length;
                            _rightOffset= length;
                        }
                    }
                    else
                    {
                        // An empty string or position 0 gives an empty range at 0 with _remaining
                        // of position minus 1. Position 3 on an empty string gives 2; position 0
                        // gives -1.
                        _remaining = _pos-1;
                        
                        _leftOffset     = 0;
                        _rightOffset    = 0;
                    }
     
                }
                break;
                
            case 3:                 // Dont Remove unless you are sure of side effects
            {
                // Recorded before the empty-input check, so it is set even for empty strings.
                if(_sep.length()>0)
                    _remainingChar = _sep.charAt(0);
                
                if( in.length()==0 )
                {
                    /* special case for empty strings */
                    _leftOffset = 0;
                    _rightOffset = 0;
                    // Empty input: an occurrence of 0 gives -1 here.
                    _remaining = _occurence-1;
                    break;
                }
                
                final char inp[] = in.toCharArray();
                int i = 0, xReturn = 0, sSearchMatch = 0, sTmp = 0;
                // Occurrence and count are clamped, so values of 0 or less behave like 1.
                int lOccurrence = _occurence - 1;
                int lCount = _count;
                boolean bMatch = false;
                char sSubString[] ;
                if(lOccurrence < 0)
                {
                    lOccurrence = 0;    //adjust for case where occurence is 0
                }
                if(lCount <= 0)
                {
                    lCount = 1;         //adjust for case where count is <= 0
                }

                //special case for empty substring
                if(_sep.length() == 0) 
                {
                    if(lOccurrence == 0)
                    {
                        _leftOffset = 0;
                        _rightOffset= length;
                    }
                    else
                    {
                        _leftOffset = length; 
                        _rightOffset= length;
                    }
                }
                
                //find occurrence starting position
                i = 0;
                sSearchMatch = 0;
                bMatch = false;
                
                sTmp = _sep.length();
                    
                sSubString = _sep.getInternal();
                int sSubOffset = _sep.getOffset();

                // Skips occurrence minus 1 separators. After a mismatch that follows a partial
                // match, i steps back so the scan resumes one past where that partial match began.
                // When the loop ends, i sits just past the last separator skipped.
                while(i < inp.length && lOccurrence > 0)
                {
                    if(inp[i] == sSubString[sSubOffset+sSearchMatch])
                    {
                        sSearchMatch++;
                        if(sSearchMatch == sTmp) 
                        {
                            bMatch = true;
                            lOccurrence--;
                            sSearchMatch = 0;
                        }
                    }
                    else
                    {
                        i -= sSearchMatch;
                        sSearchMatch = 0;
                    }
                    i++;
                }
                
                // Too few separators: an empty range at the end, with _remaining set to the
                // separators still missing. Occurrence 4 in "A*B*C" leaves 1.
                if(lOccurrence != 0) //occurrence not reached
                {
                    _leftOffset = length;
                    _rightOffset= length;

                    _remaining = lOccurrence;
                    
                    break;
                }
                int sStartByte = 0;
                // With a one-character separator, both branches give i. With occurrence 1 nothing
                // was skipped, bMatch stays false and the start is 0.
                if(bMatch)
                {
                    if(_count != 1) 
                    {
                        sStartByte = i-sTmp+1;
                    }
                    else
                    {
                        sStartByte = i;
                    }
                }

                //find occurence ending position
                int sLength  = 0;
                // Looks for count more separators from the start; stops just past the last one
                // matched.
                for( ; i < inp.length && lCount > 0 ;++i)
                {
                    if(inp[i] == sSubString[sSubOffset+sSearchMatch])
                    {
                        if(++sSearchMatch == sTmp) 
                        {
                            bMatch = true;
                            lCount--;
                            sSearchMatch = 0;
                        }
                    }
                    else 
                    {
                        i -= sSearchMatch;
                        sSearchMatch = 0;
                    }
                }
                
                // If all count separators were found, the range ends before the last one;
                // otherwise it runs to the end of the string. With "A*B*C" and "*": occurrence 2,
                // count 1 gives 2..3 ("B"); occurrence 1, count 2 gives 0..3 ("A*B"); occurrence 3
                // gives 4..5 ("C").
                if (lCount == 0)
                {
                    sLength = i - sTmp;
                }
                else
                    sLength = i;
                // If the end does not pass the start, the range is empty at the start: "A*" at
                // occurrence 2 gives 2..2.
                if(sLength > sStartByte)
                {
                    _leftOffset=sStartByte;
                    _rightOffset=sLength;
                }
                else
                {
                    _leftOffset = sStartByte; 
                    _rightOffset= sStartByte;
                }

                // Always 0 on this path, because a shortfall already left the switch.
                _remaining = lOccurrence;
            }
            break;
        }
    }

    /**
     * returns the position before which the string does not change in a read operation.
     */
    public int getLeftOffset()
    {   
        return _leftOffset;
    }

    /**
     * returns the position after which the string does not change in a read operation.
     */
    public int getRightOffset()
    {
        return _rightOffset;
    }

    /**
     * Count from the last process call; always 0 in mode 1.
     */
    public int getRemaining()
    {
        return _remaining;
    }
    
    public char getRemainingChar()
    {
        return _remainingChar;
    }
}
