/*
 * Starts an Ignite server node and opens the caches needed to run TAFJ. It first sets the
 * server-mode property and tries to initialise TAFJCommon by reflection. It then opens the Tables
 * cache, the write-through cache, each cache named by -caches, and each named by -kafkacaches with
 * Kafka parameters. The process exits with status 1 as soon as any cache comes back null or under
 * another name. Otherwise it sleeps forever so the node stays up.
 */
package com.fendenor.tafj.cache.impl;

import com.fendenor.tafj.cache.CacheParameters;
import com.fendenor.tafj.cache.ITAFJCache;
import com.fendenor.tafj.cache.KafkaParams;
import com.fendenor.tafj.cache.Log;
import com.fendenor.tafj.cache.TAFJCacheFactory;

import java.lang.reflect.Method;

/**
 * This program starts up the necessary input caches required to run TAFJ.
 */
public class StartIgnite implements Log {

	public static void main(String[] args) {
		// This is set before any cache is requested, so every getCache call below runs with server
		// mode on.
		System.setProperty(PrivateCacheConstants.IGNITE_SERVER_MODE, "true");
		// Initialize TAFJCommon
		try {
			// The class is loaded by name. Any failure only prints a message, and startup carries
			// on without it.
			Class<?> tafjSystem = Class.forName("com.fendenor.tafj.common.TAFJSystemWrapper");
			Method tafjSystemInit = tafjSystem.getMethod("init");
			tafjSystemInit.invoke(null);
		} catch (Exception e) {
			System.getProperty("log4j.configurationFile");
			System.out.println("Failed to init TAFJCommon.");
		}

		String[] caches = new String[0];
		String[] kafkaCaches = new String[0];
		// Flags can appear in any order; a value is read from the argument after its flag.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-d")) {
				//There was a daemon mode.  Now unsupported.
				System.out.println("Daemon mode no longer supported.");
			}
			if (args[i].equalsIgnoreCase("-caches")) {
				// "-caches A,B" gives ["A","B"]; names are not trimmed, so spaces after commas
				// stay in the names.
				caches = args[i + 1].split(",");
			}
			if (args[i].equalsIgnoreCase("-kafkacaches")) {
				kafkaCaches = args[i + 1].split(",");
			}
			// usage() calls System.exit(0), so asking for help ends the run before any cache is
			// opened.
			if(args[i].equalsIgnoreCase("-help") || args[i].equalsIgnoreCase("--help")) {
				usage();	
			}
		}
		
		// Both base cache names can be overridden by system properties and default to "Tables" and
		// "TablesXMLClobWriteThrough".
		String record_cache_name = System.getProperty("temn.cache.name.tables", "Tables");
		CacheParameters localParams = new CacheParameters(record_cache_name);
		localParams.setCacheProvider("org.apache.ignite.IgniteProvider");
		ITAFJCache ch = TAFJCacheFactory.getCache(localParams);
		// The name check confirms that the factory returned the cache that was asked for.
		if (ch == null || !ch.getName().equals(record_cache_name)) {
			System.err.println("Failed to start Ignite.  See cache.log.");
			System.exit(1);
		}
		String msg =  "StartIgnite-->Ignite Initialization.  Got cache "+ch.getName()+" from Ignite.  ";
		System.out.println(msg);
		logger.info(msg);
		
		String record_cache_writethrough_name = System.getProperty("temn.cache.name.tables.writethrough",
				"TablesXMLClobWriteThrough");
		// The same parameters object is reused, with only the cache name changed.
		localParams.setCacheName(record_cache_writethrough_name);
		ch = TAFJCacheFactory.getCache(localParams);
		if (ch == null || !ch.getName().equals(record_cache_writethrough_name)) {
			System.err.println("Failed to start Ignite.  See cache.log.");
			System.exit(1);
		}
		msg =  "StartIgnite-->Ignite Initialization.  Got cache "+ch.getName()+" from Ignite.  ";
		System.out.println(msg);
		logger.info(msg);

		for (int i = 0; i < caches.length; i++) {
			String cache_name = caches[i];
			// Fresh parameters are built for each listed cache, so settings from one iteration
			// never carry into the next.
			localParams = new CacheParameters(record_cache_name);
			localParams.setCacheProvider("org.apache.ignite.IgniteProvider");
			localParams.setCacheName(cache_name);
			ch = TAFJCacheFactory.getCache(localParams);
			if (ch == null || !ch.getName().equals(cache_name)) {
				System.err.println("Failed to start Ignite cache: " + cache_name + ".  See cache.log.");
				System.exit(1);
			}
			msg =  "StartIgnite-->Ignite Initialization.  Got cache "+ch.getName()+" from Ignite.  ";
			System.out.println(msg);
			logger.info(msg);
		}
		
		for (int i = 0; i < kafkaCaches.length; i++) {
			String cache_name = kafkaCaches[i];
			localParams = new CacheParameters(record_cache_name);
			localParams.setCacheProvider("org.apache.ignite.IgniteProvider");
			localParams.setCacheName(cache_name);
			// Each Kafka cache gets the same fixed Kafka parameters.
			localParams.setKafkaParams(new KafkaParams("test", "4", true));
			ch = TAFJCacheFactory.getCache(localParams);
			if (ch == null || !ch.getName().equals(cache_name)) {
				System.err.println("Failed to start Ignite cache: " + cache_name + ".  See cache.log.");
				System.exit(1);
			}
			msg =  "StartIgnite-->Ignite Initialization.  Got cache "+ch.getName()+" from Ignite.  ";
			System.out.println(msg);
			logger.info(msg);
		}
		
		msg =  "StartIgnite-->Ignite Initialization finished.";
		System.out.println(msg);
		logger.info(msg);
		
		/* Make sure the program remains alive */
		try {
			// Sleeps in one-second steps; only an interrupt leaves the loop and lets main return.
			while (true) {
				Thread.currentThread().sleep(1000);
			}
		} catch (InterruptedException e) {
			System.err.println("Program terminating.");
			System.err.println("Program terminated.");
		}

	}
	private static final void usage() {
		System.out.println("Usage :\n");
		System.out.println("-d            --> Quiet mode, No longer supported.");
		System.out.println("-caches       --> List of normal caches to initialize cache1,cache2 where cache1 is the cache name.");
		System.out.println("-kafkacaches  --> List of Kafka caches to initialize cache1,cache2 where cache1 is the cache name.  Kafka params are found in the ignite-cache.xml userAttributes field");
		System.out.println("-help         --> This screen.");
		System.exit(0);

	}
}
