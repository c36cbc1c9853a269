-- Tables the cache factory reads when its settings come from the database (H2 syntax).
-- TAFJ_CACHE_CONFIG: one row per property of a configuration id ('default' unless -Dcache.configuration says otherwise).
-- TAFJ_CACHE_KS_INIT: one row, the initializer that keys the Ignite encryption.
CREATE TABLE IF NOT EXISTS TAFJ_CACHE_CONFIG (
    CONFIGURATION_ID VARCHAR(255) NOT NULL,
    PROPERTY_NAME VARCHAR(255) NOT NULL,
    PROPERTY_VALUE VARCHAR(4000),
    PRIMARY KEY (CONFIGURATION_ID, PROPERTY_NAME)
);
CREATE TABLE IF NOT EXISTS TAFJ_CACHE_KS_INIT (
    RECID VARCHAR(255) NOT NULL PRIMARY KEY
);
