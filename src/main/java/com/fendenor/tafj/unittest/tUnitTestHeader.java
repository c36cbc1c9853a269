/*
 * Holds the identity of a recorded test: its routine with an optional component, a reference,
 * tags, and a map from hashed value keys to hashed values. It writes this to and reads it from a
 * data stream in one fixed order: routine, reference, tags, exact-match hash, pair count, then the
 * key/value pairs. The exact-match hash is computed only when saving, so getUniqueMatch returns 0
 * on a newly built header until a stream is read.
 */
package com.fendenor.tafj.unittest;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Header of a unit test: routine, reference, tags and the hash pairs of the recorded values.
 */

public class tUnitTestHeader
{
    private String             reference = null;
    private String[]           tags      = null;
    private final HashMap<Integer, Integer> hashPairs = new HashMap<Integer, Integer>();

    private String             routine;
    private int                exactMatch = 0;
    private String             componentName = null;

    public tUnitTestHeader(String routine)
    {
        this.routine = routine;
        resolveComponentName();
    }
    
    public int getUniqueMatch()
    {
        return exactMatch;
    }
    
    /**
     * Splits "ROUTINE[COMP" into routine ROUTINE and component COMP. Everything after the first [
     * is kept, so R[C] gives component C], and a [ in first position is not split. save joins the
     * two back with [, so the name round-trips.
     */
    private void resolveComponentName()
    {
        if (routine == null)
            return;
        int idx = routine.indexOf("[");
        if (idx > 0)
        {
            componentName = routine.substring(idx + 1);
            routine = routine.substring(0, idx);
        }
    }

    public String getRoutine()
    {
        return routine;
    }

    public String getComponentName()
    {
        return componentName;
    }
    
    public String[] getTags()
    {
        return tags;
    }
    
    public String getReference()
    {
        return reference;
    }
 
    public void setReference(String reference)
    {
        this.reference = reference;
    }
 
    /**
     * Splitting on commas gives one entry per tag; an empty string yields one empty tag.
     */
    public void setTags(String tags)
    {
        this.tags = tags.split(",");
    }

    /**
     * Params use their position itself as key, while commons and cache entries use the hash of
     * COM(i) or file(id). All of them share one map, so equal keys overwrite each other.
     */
    public void setParam(int i, String val)
    {
        setHashPair(i, val.hashCode());
    }

    public void setCommon(String com, int i, String val)
    {
        setHashPair((com + "(" + i + ")").hashCode(), val.hashCode());
    }

    public void setCache(String file, String id, String val){
        setHashPair((file + "(" + id + ")").hashCode(), val.hashCode());
    }

    public void setHashPair(int key, int val)
    {
        hashPairs.put(key, val);
    }

    public HashMap<Integer, Integer> getHashPairs()
    {
        return hashPairs;
    }

    public void readFromStream(DataInputStream in) throws IOException
    {
        routine = in.readUTF();
        resolveComponentName();
        reference = in.readUTF();
        tags = in.readUTF().split(",");
        exactMatch = in.readInt();
        int pairs = in.readInt();
        hashPairs.clear();
        for (int i = 0; i < pairs; i++)
        {
            int key = in.readInt();
            int val = in.readInt();
            hashPairs.put(key, val);
        }
    }

    public void save(DataOutputStream out) throws IOException
    {
        // A null routine is replaced by an empty string before the exact-match hash is built,
        // since StringBuilder cannot start from null.
        String toWriteRoutine = null;
        if (routine != null)
        {
            toWriteRoutine = routine;
            if (componentName != null)
            {
                toWriteRoutine += "[" + componentName;
            }
        }
        else
        {
            routine = "";
            toWriteRoutine = routine;
        }
        out.writeUTF(toWriteRoutine);
        out.writeUTF(reference != null ? reference : "");
        StringBuilder tagsConcat = new StringBuilder();
        if (tags != null)
        {
            for (String tag : tags)
            {
                if (tagsConcat.length() > 0)
                    tagsConcat.append(",");
                tagsConcat.append(tag);
            }
        }
        out.writeUTF(tagsConcat.toString());
        int exactMatch = computeExactMatch();
        out.writeInt(exactMatch);
        out.writeInt(hashPairs.size());
        for (Integer key : hashPairs.keySet())
        {
            int k = key.intValue();
            int v = hashPairs.get(k);
            out.writeInt(k);
            out.writeInt(v);
        }
    }

    /**
     * Keys are sorted so the result does not depend on HashMap order; for routine R and pairs
     * {3=10, 1=20} the hashed string is R120310.
     */
    private int computeExactMatch()
    {
        // compute the hash that in some cases identifies a unique test
        Integer[] sortedKeys = hashPairs.keySet().toArray(new Integer[0]);
        Arrays.sort(sortedKeys);
        StringBuilder sb = new StringBuilder(routine);
        for (Integer key : sortedKeys)
        {
            sb.append(key).append(hashPairs.get(key));
        }
        return sb.toString().hashCode();
    }

    public int getRos(tUnitTestHeader toCheck)
    {
        return 0;
    }

}
