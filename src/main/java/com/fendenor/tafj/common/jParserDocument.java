/*
 * Collects the locations of text fragments inside a character buffer, each tagged with FM, MV, SV
 * and TV indices, and rebuilds them into one string with FM, VM, SM and TM separators between
 * them. addNode appends a six-int record per fragment and keeps a running size of the output.
 * toCharArray walks the records in order, writes separators whenever an index advances, and copies
 * each fragment. Unless addNode has set bOverride, the rebuild writes into the source array
 * itself; otherwise it allocates a new array of the tracked size. A '&' anywhere in the result
 * triggers one XML decode of the whole output.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.util.Util;

public class jParserDocument
{
    final char[] _source;
    /**
     * Flat records of six ints each: FM, MV, SV, TV, start offset in _source and fragment length.
     * The constructor replaces this array with room for length records.
     */
    int[]        pointers = new int[50];
    int          ptrIdx   = 0;
    boolean      bOverride= false;
    boolean      bDone    = false;
    /**
     * Characters the rebuilt output needs so far, covering separators plus data; the prev fields
     * hold the last indices addNode saw, all starting at 1.
     */
    int          nTotalSize=  0;
    int          prevMV = 1, prevSV = 1, prevTV = 1, prevFM = 1;

    public jParserDocument(final char[] source, int length)
    {
        _source = source;
        pointers = new int[6*length];
    }

    public void addNode(int nFM,int nMV,int nSV,int nTV,int start, int length, int total)
    {
        // Doubles the capacity when the next six-int record would not fit, copying only the used
        // part.
        if(ptrIdx+6 > pointers.length)
        {
            int[] tmp = new int[pointers.length*2];
            System.arraycopy(pointers, 0, tmp, 0, ptrIdx);
            pointers=tmp;
        }
        pointers[ptrIdx++]=nFM;
        pointers[ptrIdx++]=nMV;
        pointers[ptrIdx++]=nSV;
        pointers[ptrIdx++]=nTV;
        pointers[ptrIdx++]=start;
        pointers[ptrIdx++]=length;
        // Records with nFM of 0 or below are stored but add nothing to nTotalSize.
        if(nFM > 0)
        {
            // Each level that advances adds one separator per step and resets the lower levels to
            // 1. Example: after (1,1,1,1) with length 3, a node (2,3,1,1) adds one FM and two VM,
            // giving 6 before its own length is added.
            if(prevFM < nFM)
            {
                nTotalSize += nFM-prevFM;
                prevMV = 1;
                prevSV = 1;
                prevTV = 1;
                prevFM = nFM;
            }
            if(prevMV < nMV)
            {
                nTotalSize += nMV-prevMV;
                prevSV = 1;
                prevTV = 1;
                prevMV = nMV;
            }
            if(prevSV < nSV)
            {
                nTotalSize += nSV-prevSV;
                prevTV = 1;
                prevSV = nSV;
            }
            if(prevTV < nTV)
            {
                nTotalSize += nTV-prevTV;
                prevTV = nTV;
            }
            
            //check if we need to do a full conversion
            if((total-length)<nTotalSize)
            {
                // Set when the output size counted before this node's data exceeds total minus
                // length; toCharArray then allocates a new array instead of rebuilding in place.
                bOverride=true;
            }
            
            nTotalSize += length;
        }
    }

    @Override
    public String toString()
    {
        // Goes through toCharArray, so the conversion and its bDone side effect happen here too.
        return this.toCharArray().toString();
    }

    /**
     * When done parsing call this method to get the converted CharArray
     */
    public CharArray toCharArray()
    {
        // With no records, the whole source is returned unchanged.
        if(ptrIdx==0)
        {
            bDone=true;
            nTotalSize = _source.length;
        }
        
        // After an in-place rebuild, _source already holds the result, so later calls only wrap it
        // and cut it to nTotalSize.
        if(bDone)
        {
            CharArray ca = new CharArray(_source);
            ca.setLength(nTotalSize);
            return ca;
        }

        char[] out;
        if(bOverride == false)
        {
            bDone = true;
            out = _source;
        }
        else
        {
            out = new char[nTotalSize];
        }

        int prevFM = 1, prevMV = 1, prevSV = 1, prevTV=1;
        int iFM = 1, iMV = 1, iSV = 1, iTV = 1;
        int start=0;
        int writeIdx = 0;
        // Starting at 6 skips the first record, so its fragment is never copied into the output.
        int linkCount=6;
        while(linkCount < ptrIdx)
        {
            try
            {
                prevFM=pointers[linkCount]; //catch the missing positions for more than one tm
            }
            catch(final Exception e)
            {
                if(linkCount+2 < ptrIdx)
                {
                    prevFM++;
                    prevMV=1; prevSV=1; prevTV=1;
                    linkCount++;
                }
                else
                { 
                    out[writeIdx++]=ConstantsBasic.FM;
                    break;
                }
                
            }
            prevMV=pointers[linkCount+1];
            prevSV=pointers[linkCount+2];
            prevTV=pointers[linkCount+3];

            //process the separators
            if(iFM < prevFM)
            {
                for(int i=iFM; i < prevFM; i++)
                {
                    out[writeIdx++]=ConstantsBasic.FM;
                }
                iFM = prevFM;
                iMV = 1;
                iSV = 1;
                iTV = 1;
            }
            if(iMV < prevMV)
            {
                for(int i=iMV; i < prevMV; i++)
                {
                    out[writeIdx++]=ConstantsBasic.VM;
                }
                iMV = prevMV;
                iSV = 1;
                iTV = 1;
            }
            if(iSV < prevSV)
            {
                for(int i=iSV; i < prevSV; i++)
                {
                    out[writeIdx++]=ConstantsBasic.SM;
                }
                iSV = prevSV;
                iTV = 1;
            }
            if(iTV < prevTV)
            {
                for(int i=iTV; i < prevTV; i++)
                {
                    out[writeIdx++]=ConstantsBasic.TM;

                }
                iTV = prevTV;
            }

            //process the data
            System.arraycopy(_source, pointers[linkCount+4], out, writeIdx, pointers[linkCount+5]);
            writeIdx+=pointers[linkCount+5];


            linkCount+=6;
        }

        final CharArray ca = new CharArray(out);
        ca.setLength(writeIdx);

        //xml decode if necessary
        for(int i=0; i < writeIdx; i++)
        {
            if(out[i]=='&')
            {
                Util.XMLDecode(ca);
                break;
            }
        }
        return ca;
    }

    public CharArray toCharArray_eld()
    {
        // Reads the records in strides of five (FM, MV, SV, start, length), beginning at offset 5.
        // It never writes TM, grows its output in a CharArray and always applies the XML decode.
        CharArray out = new CharArray(128);
        
        String tag = new String(_source, pointers[3], pointers[4]).toString();

        int prevFM = 1, prevMV = 1, prevSV = 1, prevTV=1;
        int iFM = 1, iMV = 1, iSV = 1, iTV = 1;
        int start=0;
        int linkCount=5;
        while(linkCount < ptrIdx)
        {
            try
            {
                prevFM=pointers[linkCount]; //catch the missing positions for more than one tm
            }
            catch(final Exception e)
            {
                if(linkCount+2 < ptrIdx)
                {
                    prevFM++;
                    prevMV=1; prevSV=1; prevTV=1;
                    linkCount++;
                }
                else
                { 
                    out.write(ConstantsBasic.FM);
                    break;
                }
                
            }
            prevMV=pointers[linkCount+1];
            prevSV=pointers[linkCount+2];
            prevTV=1;

            //process the separators
            if(iFM < prevFM)
            {
                for(int i=iFM; i < prevFM; i++)
                {
                    out.write(ConstantsBasic.FM);
                }
                iFM = prevFM;
                iMV = 1;
                iSV = 1;
                iTV = 1;
            }
            if(iMV < prevMV)
            {
                for(int i=iMV; i < prevMV; i++)
                {
                    out.write(ConstantsBasic.VM);
                }
                iMV = prevMV;
                iSV = 1;
                iTV = 1;
            }
            if(iSV < prevSV)
            {
                for(int i=iSV; i < prevSV; i++)
                {
                    out.write(ConstantsBasic.SM);
                }
                iSV = prevSV;
                iTV = 1;
            }

            //process the data
            out.write(_source, pointers[linkCount+3], pointers[linkCount+4]);


            linkCount+=5;
        }

        Util.XMLDecode(out);
        return out;
    }

}
