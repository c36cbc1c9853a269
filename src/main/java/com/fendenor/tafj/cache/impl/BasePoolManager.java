package com.fendenor.tafj.cache.impl;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class BasePoolManager
{
    protected int initialPoolSize = 5;
    protected int minPoolSize = 5;
    protected int maxPoolSize = 20;
    protected ConcurrentHashMap<PoolKey, Object> pooledConnections = null;

    /**
     * The sizes are stored without any check. Nothing here enforces min <= initial <= max, and
     * nothing here uses these values to limit the map. The map is the caller's own instance and is
     * not copied.
     */
    BasePoolManager(int initialPoolSize, int minPoolSize, int maxPoolSize, 
            ConcurrentHashMap<PoolKey, Object> pooledConnections)
    {
        this.initialPoolSize = initialPoolSize;
        this.minPoolSize = minPoolSize;
        this.maxPoolSize = maxPoolSize;
        this.pooledConnections = pooledConnections;
    }
    
    public Object put(PoolKey key, Object value)
    {
        return pooledConnections.put(key, value);
    }
    
    public Object get(PoolKey key)
    {
        return pooledConnections.get(key);
    }
    
    /**
     * This is an inner class, so it needs an enclosing manager to construct it.
     */
    protected final class PoolKey
    {
        private String url;
        private String user;
        /**
         * threadId is part of equals and hashCode, so keys that differ only by thread map to
         * separate pooled entries. It must be set before the key is put in the map.
         */
        private String threadId = null;
        
        public PoolKey(String url, String user)
        {
            this.url = url;
            this.user = user;
        }

        /**
         * @return the threadId
         */
        public String getThreadId()
        {
            return threadId;
        }

        /**
         * @param threadId the threadId to set
         */
        public void setThreadId(String threadId)
        {
            this.threadId = threadId;
        }

        /**
         * @return the url
         */
        public String getUrl()
        {
            return url;
        }

        /**
         * @return the user
         */
        public String getUser()
        {
            return user;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o)
        {
            if (o == null)
            {
                return false;
            }
            if (this == o)
            {
                return true;
            }
            else if (o instanceof PoolKey && ((PoolKey) o).getUrl().equals(getUrl()) 
                && ((PoolKey) o).getUser().equals(getUser()) && Objects.equals(((PoolKey) o).getThreadId(), getThreadId()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            return Objects.hash(url, user, threadId);
        }
    }
}
