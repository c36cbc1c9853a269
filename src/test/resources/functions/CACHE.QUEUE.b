PROGRAM CACHE.QUEUE
* the shared cache (temn.tafj.runtime.use.external.caching = true)
    CRT "PUT=":SharedCachePut("BUCKET", "K1", "V1"):"|":SharedCachePut("BUCKET", "K2", "V2")
    CRT "GET=":SharedCacheGet("BUCKET", "K1"):"|":SharedCacheExists("BUCKET", "K2")
    CRT "DELETE=":SharedCacheDelete("BUCKET", "K1"):"|":SharedCacheDelete("BUCKET", "K1"):"|":SharedCacheExists("BUCKET", "K1"):"|":SharedCacheKeyList("BUCKET", ",")
    CRT "CLEAR=":SharedCacheClear("BUCKET"):"|":SharedCacheKeyList("BUCKET", ","):"|"
* a queue without a name
    Q = QueueCreate()
    CRT "QUEUE=":(QueueGetName(Q) # ""):"|":QueuePush(Q, "REC1"):"|":QueueGetCount(Q):"|":QueuePull(Q):"|":QueueIsEmpty(Q)
* the session's transaction
    CRT "TRANS=":TRANSQUERY()
    TRANSTART ELSE CRT "NO TRANSTART"
    CRT "IN.TRANS=":TRANSQUERY()
    TRANSEND ELSE CRT "NO TRANSEND"
    CRT "AFTER=":TRANSQUERY()
* the compiled programs of the home loaded beforehand (here, then in a thread)
    CRT "WARM=":PREWARMUP(0):"|":PREWARMUP(1)
END
