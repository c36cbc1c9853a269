package com.fendenor.tafj.cache;

/**
 * Interface defining the methods available as a part of the TAFJ Cache Metrics.
 * Each Cache provider has the ability to implement these methods in order to provide additional information
 * on their caches.
 */
public interface CacheMetrics {

    /** Field associated with the total size (heap and off-heap) of the cache */
    String METHOD_TOTAL_ENTRIES_COUNT = "totalEntriesCount";
    /** Field associated with the cache size on the heap */
    String METHOD_HEAP_MEMORY_ENTRIES_COUNT = "heapMemoryEntriesCount";
    /** Field associated with the cache entries stored off heap */
    String METHOD_OFF_HEAP_ENTRIES_COUNT = "offHeapMemoryEntriesCount";
    /** Field associated with the number of cumulative gets on the cache */
    String METHOD_GETS_COUNT = "getsCount";
    /** Field associated with the average time per get in microseconds */
    String METHOD_GETS_AVERAGE_TIME = "getsAverageTimeMicros";
    /** Field associated with the number of cumulative puts on the cache */
    String METHOD_PUTS_COUNT = "putsCount";
    /** Field associated with the average time per put in microseconds */
    String METHOD_PUTS_AVERAGE_TIME = "putsAverageTimeMicros";
    /** Field associated with the average time per transaction commit in microseconds */
    String METHOD_TX_COMMIT_AVERAGE_TIME = "txCommitAverageTimeMicros";
    /** Field associated with the number of cumulative entry processor (invoke/invokeAll) calls on the cache */
    String METHOD_ENTRY_PROCESSOR_INVOCATIONS_COUNT = "entryProcessorInvocationsCount";
    /** Field associated with the average time per entry processor (invoke/invokeAll) call in microseconds */
    String METHOD_ENTRY_PROCESSOR_INVOCATIONS_AVERAGE_TIME = "entryProcessorInvocationsAverageTimeMicros";

    /** Write behind buffered entries count */
    String METHOD_WRITE_BEHIND_BUFFERED_ENTRIES_COUNT = "writeBehindBufferedEntriesCount";
    /** Write behind buffered error retry entries count */
    String METHOD_WRITE_BEHIND_BUFFERED_ERROR_RETRY_ENTRIES_COUNT = "writeBehindBufferedErrorRetryEntriesCount";


    /**
     * Return the total size (heap and off-heap) of the cache.
     *
     * @return the total size (heap and off-heap) of the cache
     */
    long totalEntriesCount();

    /**
     * Return the cache size on the heap.
     *
     * @return the cache size on the heap
     */
    long heapMemoryEntriesCount();

    /**
     * Return the number of cache entries that are stored off-heap in the Native Memory.
     *
     * @return the number of cache entries that are stored off-heap in the Native Memory
     */
    long offHeapMemoryEntriesCount();

    /**
     * Return the cumulative number of gets on the cache.
     *
     * @return the cumulative number of gets on the cache
     */
    long getsCount();

    /**
     * Return the average time per get (in microseconds) for all cumulative gets on the cache.
     *
     * @return the average time per get (in microseconds) for all cumulative gets on the cache
     */
    long getsAverageTimeMicros();

    /**
     * Return the cumulative number of puts on the cache.
     *
     * @return the cumulative number of puts on the cache
     */
    long putsCount();

    /**
     * Return the average time per put (in microseconds) for all cumulative puts on the cache.
     *
     * @return the average time per put (in microseconds) for all cumulative puts on the cache
     */
    long putsAverageTimeMicros();

    /**
     * Return the average time per transaction commit (in microseconds) for all cumulative transactions on the cache.
     *
     * @return the average time per transaction commit (in microseconds) for all cumulative transactions on the cache
     */
    long txCommitAverageTimeMicros();

    /**
     * Return the cumulative number of entry processor (invoke and invokeAll) calls on the cache.
     *
     * @return the cumulative number of entry processor (invoke and invokeAll) calls on the cache
     */
    long entryProcessorInvocationsCount();

    /**
     * Return the average time per entry processor call (in microseconds) for all cumulative entry processor calls on the cache.
     *
     * @return the average time per entry processor call (in microseconds) for all cumulative entry processor calls on the cache
     */
    long entryProcessorInvocationsAverageTimeMicros();

    /**
     * Return the number of entries that got buffered if write behind store is used.
     *
     * @return number of entries that got buffered if write behind store is used
     */
    long writeBehindBufferedEntriesCount();
    
    /**
     * Return the number of entries that got backed up for error retry.
     *
     * @return the number of entries that got backed up for error retry
     */
    long writeBehindBufferedErrorRetryEntriesCount();
}
