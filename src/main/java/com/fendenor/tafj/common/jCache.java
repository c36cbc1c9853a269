/*
 * Keeps named buckets of key/value jVar pairs for one session, plus hit, get and put counters for
 * each bucket. The counters are stored as ordinary entries inside each bucket, under the text of
 * the three static stat vars. CachePut is the only method that adds a bucket to _cache, and it
 * always creates all three counters, so CacheKeyList can filter them out and CacheStats can
 * subtract them. Gets, writes and deletes report to the session's unit-test recorder in record
 * mode; writes and deletes pass the value the key held before. dumpCache and setCache write out
 * and rebuild the whole two-level map with a boolean-terminated stream layout.
 */
package com.fendenor.tafj.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class jCache
{
    private final jSession           _session;

    /**
     * Counters kept at session level; in this class only CacheClearAll touches them, resetting all
     * three to zero.
     */
    public int                       nbHits    = 0, nbGets = 0, nbPuts = 0;
    private static final jVar        _NBGETS   = jVarFactory.get("$$NBGETS");
    private static final jVar        _NBPUTS   = jVarFactory.get("$$NBPUTS");
    private static final jVar        _NBHITS   = jVarFactory.get("$$NBHITS");

    /**
     * Maps a bucket name to its entries. Both bucket and key are looked up by the toString of the
     * jVar passed in, so two jVars with the same text address the same bucket or entry.
     */
    private final HashMap<String, HashMap<String, jVar>> _cache = new HashMap<String, HashMap<String, jVar>>();

    public jCache(final jSession session)
    {
        _session = session;
    }

    private jVar emptyVar()
    {
        return jVarFactory.get((String)null);
    }

    /**
     * Returns the counter stored under var's text in the given bucket, creating it at 0 when
     * absent. When it is present, the stored object is replaced by a fresh jVar set to the old
     * value, and that new object is returned. The new object stays in the bucket, so inc() or
     * set() on the result changes the bucket's counter.
     */
    private jVar getStat(HashMap<String, jVar> cache, jVar var)
    {
        jVar out = null;
        jVar buffer = null;
        if ((buffer = cache.get(var.toString())) != null)
        {
            out = jVarFactory.get(0);
            out.set(buffer);
            cache.put(var.toString(), out);
        }
        if (out == null)
        {
            out = jVarFactory.get(0);
            cache.put(var.toString(), out);
        }
        return out;
    }

    public jVar CachePut(final jVar cache, final jVar key, final jVar value)
    {
        HashMap<String, jVar> cacheInstance = _cache.get(cache.toString());
        jVar old = null;
        if (cacheInstance == null)
        {
            cacheInstance = new HashMap<String, jVar>();
            _cache.put(cache.toString(), cacheInstance);
            getStat(cacheInstance, _NBGETS);
            getStat(cacheInstance, _NBHITS);
        }
        else if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inRecordMode())
        {
            // Only read in record mode, so the recorder learns what this put overwrote; for a new
            // bucket old stays null.
            old = cacheInstance.get(key.toString());
        }

        //clone necessary
        cacheInstance.put(key.toString(), (jVar)value.clone());
        getStat(cacheInstance, _NBPUTS).inc();
        if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inRecordMode())
            _session.getUnitTestRecorder().setCacheSet(cache.toString(), key.toString(), old);
        // Always returns 1, whether the key was new or replaced.
        return jVarFactory.get(1);
    }

    public jVar CacheGet(final jVar cache, final jVar key)
    {
        // Record mode logs every lookup, including lookups against buckets that do not exist.
        if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inRecordMode())
            _session.getUnitTestRecorder().setCacheGet(cache.toString(), key.toString());
        jVar out = _session.VarCache.get();
        final HashMap<String, jVar> cacheInstance = _cache.get(cache.toString());
        // A missing bucket returns an empty var without touching any counter. An existing bucket
        // counts the get even on a miss: three gets with one hit leave the get counter at 3 and
        // the hit counter at 1.
        if (cacheInstance == null)
            return emptyVar();
        final jVar b = cacheInstance.get(key.toString());
        getStat(cacheInstance, _NBGETS).inc();
        if (b != null)
        {
            getStat(cacheInstance, _NBHITS).inc();
            out = _session.VarCache.get(b);
            return out;
        }
        return emptyVar();
    }

    public jVar CacheDelete(final jVar cache, final jVar key)
    {
        jVar out = null;
        HashMap<String, jVar> cacheInstance = _cache.get(cache.toString());
        // Gives 0 for a missing bucket or a missing key; gives 1 only when an entry was actually
        // removed.
        if (cacheInstance == null)
            return jVarFactory.get(0);
        jVar old = cacheInstance.remove(key.toString());
        if (old != null)
        {
            // The removed value is reported as the key's previous value.
            if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inRecordMode())
                _session.getUnitTestRecorder().setCacheSet(cache.toString(), key.toString(), old);
            out = jVarFactory.get(1);
        }
        else
            out = jVarFactory.get(0);

        return out;
    }

    public jVar CacheExists(final jVar cache, final jVar key)
    {
        final HashMap<String, jVar> cacheInstance = _cache.get(cache.toString());
        if (cacheInstance == null)
            return jVarFactory.get(0);
        if (cacheInstance.containsKey(key.toString()))
            return jVarFactory.get(1);
        return jVarFactory.get(0);
    }

    public jVar CacheBucketList(final jVar divider)
    {
        final jVar out = jVarFactory.get();
        boolean first = true;
        // Bucket names come in HashMap iteration order, with the divider placed only between
        // names; with no buckets the result stays empty.
        for (String s : _cache.keySet())
        {
            if (first == false)
                out.append(divider);
            out.append(s);
            first = false;
        }
        return out;
    }

    public jVar CacheClear(final jVar cache)
    {
        // Drops the bucket together with its counters, and returns 1 whether or not the bucket
        // existed.
        _cache.remove(cache.toString());
        return _session.VarCache.get(1);
    }

    public jVar CacheClearAll()
    {
        _cache.clear();
        nbHits = 0;
        nbGets = 0;
        nbPuts = 0;
        return _session.VarCache.get(1);
    }

    public jVar CacheKeyList(final jVar cacheBucket, final jVar divider)
    {
        jVar out = _session.VarCache.get();
        final HashMap<String, jVar> cacheInstance = _cache.get(cacheBucket.toString());
        if (cacheInstance == null)
            return emptyVar();
        boolean first = true;
        // The three counter keys are skipped so only user keys are listed, in HashMap order.
        for (final String k : cacheInstance.keySet())
        {
            if ((k.equals(_NBHITS.toString()) == false) && (k.equals(_NBGETS.toString()) == false)
                    && (k.equals(_NBPUTS.toString()) == false))
            {
                if (first == false)
                    out.append(divider);
                out.append(k);
                first = false;
            }
        }
        return out;
    }

    public jVar CacheStats(final jVar cacheBucket, final int statType)
    {
        final HashMap<String, jVar> cacheInstance = _cache.get(cacheBucket.toString());
        if (cacheInstance == null)
            return _session.VarCache.get(0);
        jVar out = null;
        // statType 1 reads hits, 2 gets, 3 puts, 4 the total length of user values, and 5 the
        // number of user entries. Any other statType, or a missing bucket, gives 0.
        switch (statType)
        {
            case 1:
                out = getStat(cacheInstance, _NBHITS);
                break;
            case 2:
                out = getStat(cacheInstance, _NBGETS);
                break;
            case 3:
                out = getStat(cacheInstance, _NBPUTS);
                break;
            case 4:
                // Sums length() over every stored value, counters included, then subtracts the
                // three counters' lengths. For example, user values of lengths 3 and 5 report 8.
                long size = 0;
                for (jVar var : cacheInstance.values())
                {
                    size += var.length();
                }
                //get rid of the $ vars
                size = size - (getStat(cacheInstance, _NBPUTS).length() + getStat(cacheInstance, _NBGETS).length() + getStat(cacheInstance,
                        _NBHITS).length());
                out = _session.VarCache.get(size);
                break;
            case 5:
                // Every bucket holds the three counters, so after one put of one key the bucket
                // has four entries and this reports 1.
                out = _session.VarCache.get(cacheInstance.size() - 3);
                break;
            default:
                break;
        }

        if (out == null)
            return _session.VarCache.get(0);
        else
            return out;
    }

    public jVar CacheClearStats(final jVar cacheBucket)
    {
        final HashMap<String, jVar> cacheInstance = _cache.get(cacheBucket.toString());
        if (cacheInstance == null)
            return _session.VarCache.get(1);

        // The counters are reset in place; a missing bucket still returns 1.
        getStat(cacheInstance, _NBGETS).set(0L);
        getStat(cacheInstance, _NBHITS).set(0L);
        getStat(cacheInstance, _NBPUTS).set(0L);

        return _session.VarCache.get(1);
    }

    public jVar CacheSetOption(final jVar cache, final jVar option, final jVar setting)
    {
        // Logs an error carrying the call stack, flattened onto one line, and returns an empty
        // var; no option is stored.
        DefaultLogger.error("CacheSetOption not implemented at " + _session.getBasicCallStack().toString().replace("\n", ""));
        return emptyVar();
    }

    public jVar CacheGetOption(final jVar cache, final jVar option)
    {
        DefaultLogger.error("CacheGetOption not implemented at " + _session.getBasicCallStack().toString().replace("\n", ""));
        return emptyVar();
    }

    public void dumpCache(final ObjectOutputStream stream) throws IOException
    {
        // Layout: for each bucket, true and its name; then, for each entry, true, its key and the
        // serialized value; then false. A final false ends the stream. Counter entries are written
        // like any other entry.
        for (final String s : _cache.keySet())
        {
            stream.writeBoolean(true);
            stream.writeUTF(s);
            final HashMap<String, jVar> cache = _cache.get(s);
            for (final String ss : cache.keySet())
            {
                stream.writeBoolean(true);
                stream.writeUTF(ss);
                stream.writeObject(cache.get(ss));
            }
            stream.writeBoolean(false);
        }
        stream.writeBoolean(false);
    }

    public void setCache(final ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        // Existing content is discarded first; the stream must follow dumpCache's layout.
        _cache.clear();
        boolean b = stream.readBoolean();
        while (b)
        {
            String sBucket = stream.readUTF();
            boolean b1 = stream.readBoolean();
            while (b1)
            {
                String sKey = stream.readUTF();
                jVar value = jVarFactory.get(stream.readObject());
                // Each entry goes through CachePut, so it is cloned, counted as a put and reported
                // to the recorder in record mode, just like a normal write.
                CachePut(_session.VarCache.get(sBucket), _session.VarCache.get(sKey), value);
                b1 = stream.readBoolean();
            }
            b = stream.readBoolean();
        }
    }

}
