/*
 * Command-line tool that opens one cache and prints either its keys or the results of an SQL
 * query. It parses flags over defaults, prints the keystore URL for the chosen cache, and sets the
 * keystore password and configuration id as system properties. It then builds Ignite parameters,
 * using a thin client aimed at host:port unless -useThickClient is given. The cache is closed in
 * the finally block whether the run succeeds or fails.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheConstants;
import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.QUERYTYPE;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Command-line tool that prints the keys of a cache, or the results of a query on it. Defaults to the Tables cache.
 */
public final class ShowCache implements Log {

    /**
     * It's expected that a supporting keystore has been initialized in order for a call to this main method to be
     * successful.
     */
    public static void main(String[] args) {
        ITAFJCache cache = null;
        try {
            // The usage text is printed on every run, before any flag is read.
            usage();
            String cacheToQuery = "Tables";
            String keystorePassword = "";
            // The system property is taken if present, otherwise "default"; the -configId flag
            // below overrides both.
            String configId = Optional.ofNullable(System.getProperty("cache.configuration")).orElse("default");
            Optional<String> query = Optional.empty();
            Optional<String> className = Optional.empty();
            String host = "127.0.0.1";
            String port = "10800";
            boolean useThickClient = false;

            if (args != null) {
                // Each flag reads its value from the next argument without skipping it. A flag
                // given last therefore indexes past the array, and that exception is caught and
                // logged at the bottom.
                for (int i = 0; i < args.length; i++) {
                    if (args[i].equals("-cache")) {
                        cacheToQuery = args[i + 1].trim();
                    } else if (args[i].equals("-keystorePassword")) {
                        keystorePassword = args[i + 1].trim();
                    } else if (args[i].equals("-configId")) {
                        configId = args[i + 1].trim();
                    } else if (args[i].equals("-host")) {
                        host = args[i + 1].trim();
                    } else if (args[i].equals("-port")) {
                        port = args[i + 1].trim();
                    } else if (args[i].equals("-query")) {
                        // The query is expected at i+1, and "--className" with its class at i+2
                        // and i+3, e.g. -query "select * from T" --className com.x.Rec.
                        query = Optional.of(args[i + 1].trim());
                        if (args[i + 2].equals("--className")) {
                            className = Optional.of(args[i + 3].trim());
                        }
                    } else if (args[i].equals("-useThickClient")) {
                        useThickClient = true;
                    }
                }
            }

            // This runs before any property is set or the cache is opened, so the keystore lookup
            // uses only the password from the arguments.
            System.out.println(getConnectionInfoFromKeystore(cacheToQuery, keystorePassword));

            List<String> addresses = Arrays.asList(host + ":" + port);

            // Both properties are set before TAFJCacheFactory.getCache is called below.
            System.setProperty(CacheConstants.KEY_PROP_KEYSTORE_PASSWORD, keystorePassword);
            System.setProperty("cache.configuration", configId);

            CacheParameters cacheParameters = new CacheParameters(cacheToQuery);
            cacheParameters.setCacheProvider("org.apache.ignite.IgniteProvider");
            // A thick client gets no address list here.
            if (!useThickClient) {
                cacheParameters.setUseIgniteThinClient(true);
                cacheParameters.setIgniteServerAddresses(addresses);
            }
            cache = TAFJCacheFactory.getCache(cacheParameters);
            // A query runs only when a class name is given as well; -query alone falls through to
            // listing keys.
            if (query.isPresent() && className.isPresent()) {
                System.out.println("Querying with : " + query.get() + " class: " + className.get());
                // The class named on the command line is loaded by name and passed as the result
                // type.
                List<Object> listOfResults = cache.query(QUERYTYPE.SQL, Class.forName(className.get()), query.get(), null);
                listOfResults.forEach(res -> System.out.println("value: " + res.toString()));
                System.out.println("Returned :" + listOfResults.size() + " records.");
            } else {
                System.out.println("Getting all keys");
                Set<Object> listOfResults = cache.keySet();
                if (listOfResults.size() == 0) {
                    System.out.println("Nothing found in " + cacheToQuery + " cache.");
                } else {
                    listOfResults.forEach(res -> System.out.println("key: " + res));
                    System.out.println("Returned :" + listOfResults.size() + " records.");
                }
            }
        } catch (Exception e) {
            logger.error("Error while executing ShowCache : ", e);
        } finally {
            // cache is still null if getCache was never reached, for example after a parsing or
            // keystore error.
            if (cache != null) {
                cache.close();
            }
        }

    }

    /**
     * The message shows the URL taken from the keystore parameters for the cache name, e.g. "Cache
     * target for cache: Tables is <url>".
     */
    private static String getConnectionInfoFromKeystore(String cacheName, String keystorePassword) {
        DatabaseParams dbParamsFromKeyStore = CacheUtils.getDatabaseParamsFromKeyStore(keystorePassword, cacheName);
        return String.format("Cache target for cache: %s is %s", cacheName, dbParamsFromKeyStore.getUrl());
    }

    private static final void usage() {
        System.out.println("Note that the keystore must be setup correctly");
        System.out.println(String.join(System.lineSeparator(), "-cache <<cacheName>>", "-keystorePassword <<keyStorePassword>>", "-configId <<value for cache.configuration>>",
                "-host <<Ignite host where thin client connects>>", "-port <<Ignite port where thin client connects, default 10800>>", "-query <<a quoted Ignite query>>",
                "--className <Class held within the cache for cache query>>", "-useThickClient <<if true, use thick client instead of thin client>>"));
    }

}
