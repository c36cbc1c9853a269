package com.fendenor.tafj.dataaccess;

/**
 * Holds the database, schema and event key for a VOC entry; any field may be null, and dfEvents is
 * null unless the three-argument constructor is used.
 */
public class VocParams
{
    private String db = null;
    private String schema = null;
    private String dfEvents = null;

    public VocParams(String sDB, String sSchema)
    {
        db = sDB;
        schema = sSchema;
    }

    /**
     * Same as the two-argument form, but also sets the EventError key returned by getDfEvents.
     */
    public VocParams(String sDB, String sSchema, String sdfEvents)
    {
        db = sDB;
        schema = sSchema;
        dfEvents = sdfEvents;
    }

    /**
     * Get the db.
     *
     * @return the db.
     */
    public String getDb()
    {
        return db;
    }

    /**
     * Get the schema.
     *
     * @return the schema.
     */
    public String getSchema()
    {
        return schema;
    }

    /**
     * Get the EventError df Key.
     *
     * @return the EventError df Key.
     */
    public String getDfEvents()
    {
        return dfEvents;
    }

}
