package com.fendenor.tafj.performance.parsing;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.logging.TAFJDefaultLoggers;
import com.fendenor.tafj.performance.Counter;
import com.fendenor.tafj.performance.EventTracker;
import com.fendenor.tafj.performance.EventTrackerFactory;
import com.fendenor.tafj.performance.EventType;
import com.fendenor.tafj.performance.LoggerEventTracker;
import com.fendenor.tafj.performance.TransactionDetailTracker;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Helper class for computing all performance metrics.
 * The class plays both the role of Extract and Transform steps.
 * The Extract is done via the PerformanceLogReader which extracts all events to report from a log directory.
 * The transform steps is computing metrics from all the class attributes defining the metrics to produce.
 * 
 */
public class PerformanceMetricBuilder {
    private static final Logger logger = LoggerFactory.getLogger(TAFJDefaultLoggers.RUNTIME.name());

    // Map to define the expected threshold for each type of transaction, config property is: PERFORMANCE_PARSING_TRANSACTION_THRESHOLD
    private Map<String, TransactionThreshold> thresholdsPerGroup = new HashMap<>();

    // Define the type of metrics to produce for the Tracker type
    private List<TransactionMetricType> metricsType = initReportingLevel().getMetrics();
    
    /**
     * Key used for thresholds given without a group name and for transactions that have no group.
     */
    public static final String genericThresholdGroup = "generic";
    /**
     * Constructor reading the configuration to initialize the transaction parameters
     */
    public PerformanceMetricBuilder () {
        initTransactionsThreshold();
        initTransactionsThresholdFactor();
    }
    
    /*
     * Getting list of events, either from REPORTING_METRICS or REPORTING_LEVEL
     */
    public ReportingLevel initReportingLevel () {
    	// A non-empty metrics list overrides the reporting level. One invalid name discards the
    	// whole list and falls back to DEFAULT.
    	String metrics = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_PARSING_REPORTING_METRICS);
        if (metrics != null && !metrics.isEmpty()) {
        	String[] metricsStr = metrics.split(",");
            List<TransactionMetricType> detailedMetrics = new ArrayList<>();
            try {
                for (String metricStr:metricsStr) {
                	detailedMetrics.add(TransactionMetricType.valueOf(metricStr));
                }    
            } catch (Exception e) {
                logger.error("PerformanceMetricBuilder error parsing {} {}", TAFJPropertyDefinition.PERFORMANCE_PARSING_REPORTING_METRICS.getKey(), metrics, e);
                return ReportingLevel.DEFAULT;
            }
	        // CUSTOM is an enum constant, so setMetrics changes state shared by every user of
	        // ReportingLevel.CUSTOM.
	        ReportingLevel levelCustomized = ReportingLevel.CUSTOM;
	        levelCustomized.setMetrics(detailedMetrics.toArray(new TransactionMetricType[detailedMetrics.size()]));
	        return levelCustomized;
        } 
      
        // parsing property getting a reporting level
        ReportingLevel level = null;
        String levelStr = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_PARSING_REPORTING_LEVEL);
        try {
        	// A null property makes valueOf throw NullPointerException, which this catch does not
        	// handle.
        	level =  ReportingLevel.valueOf(levelStr);
        } catch (IllegalArgumentException e) {
            logger.error("PerformanceMetricBuilder error parsing {} {} expecting ReportingLevel value", TAFJPropertyDefinition.PERFORMANCE_PARSING_REPORTING_LEVEL.getKey(), levelStr, e);
            level = ReportingLevel.DEFAULT;
        }
        return level;
    }

    /*
     * This method is to set up the threshold for each Transaction
     * the configuration is based on a string read from the FW properties,
     * e.g., PERFORMANCE_PARSING_TRANSACTION_THRESHOLD = 300,1000,2000
     */
    public Map<String, TransactionThreshold> initTransactionsThreshold() {
        String transactionThresholdStr = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_PARSING_TRANSACTION_THRESHOLD);
        if (transactionThresholdStr != null && !transactionThresholdStr.isEmpty()) {
            try {
            	// Format is group=min,med,max;... with an optional group. Example: "300,1000,2000"
            	// goes into the generic group. A bad entry stops parsing, but groups read before
            	// it are kept.
            	String[] groupThresholds = transactionThresholdStr.split(";");
            	for (String groupThreshold: groupThresholds) {
            		String group = null;
            		// the thresholds are defined per group (optional)
            		int separator = groupThreshold.indexOf("=");
            		if (separator != -1) {
            			group = groupThreshold.substring(0, separator);
            			groupThreshold = groupThreshold.substring(separator+1);
            		} else {
            		    group = genericThresholdGroup;
            			}
            		String[] splitted = groupThreshold.split(",");
            		TransactionThreshold transactionThreshold = new TransactionThreshold(group);
                    transactionThreshold.setMinThreshold (Long.valueOf(splitted[0]));
                    transactionThreshold.setMedThreshold(Long.valueOf(splitted[1]));
                    transactionThreshold.setMaxThreshold(Long.valueOf(splitted[2]));
                    thresholdsPerGroup.put(group, transactionThreshold);
            	}               
            } catch (StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
                // The log line names the transaction-group property key although the value being
                // parsed is the threshold property.
                logger.error("PerformanceMetricBuilder error parsing {} {} expecting 'transactionGroup=min,med,max;transactionGroup2=min,med,max'", TAFJPropertyDefinition.PERFORMANCE_PARSING_TRANSACTION_GROUP.getKey(),
                        transactionThresholdStr, e);
            }
        }
        return thresholdsPerGroup;
    }

    public void initTransactionsThresholdFactor() {
        String transactionThresholdFactorStr = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_PARSING_TRANSACTION_THRESHOLD_FACTOR);
        if (transactionThresholdFactorStr != null && !transactionThresholdFactorStr.isEmpty()) {
	        try { 
	        	String[] values = transactionThresholdFactorStr.split(";");
	        	for (String value: values) {
	        	   String [] splitValue = value.split("=");
	        	   // Factors are set on enum constants, so they are global and persist beyond this
	        	   // builder.
	        	   TransactionMetricType.valueOf(splitValue[0]).setThresholdFactor(Double.valueOf(splitValue[1]));
	        	}
	        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
	            logger.error("PerformanceMetricBuilder error parsing {} {} expecting 'CALLJEE=0.05;JDBC=0.85'", 
	            		TAFJPropertyDefinition.PERFORMANCE_PARSING_TRANSACTION_THRESHOLD_FACTOR.getKey(), 
	            		transactionThresholdFactorStr, e);
	        }
        }
    }
    
    /**
     * Compute metrics for the whole log directory
     * 
     * @return computed metrics, or null if no suitable tracker is enabled
     */
    public PerformanceMetrics getPerformanceMetrics() {
        return getPerformanceMetrics(null, null, null);
    }
    
    /**
     * Compute metrics for a list of timestamps
     * 
     * @param zdtStart
     * @param zdtEnd
     * @param path
     * @return computed metrics, or null if no suitable tracker is enabled
     */
    public PerformanceMetrics getPerformanceMetrics(LocalDateTime zdtStart, LocalDateTime zdtEnd, String path) {
    	// operation available only with a LoggerEventTracker or TransactionDetailTracker enabled
        EventTracker eventTracker = EventTrackerFactory.getEventTracker();
        // A null tracker or any other tracker type gives null instead of metrics.
        if (!(eventTracker instanceof LoggerEventTracker) &&
        	!(eventTracker instanceof TransactionDetailTracker))
        	     return null;
        	
        PerformanceLogReader elr = new PerformanceLogReader(zdtStart, zdtEnd, path);
        
        List<EventType> eventToParse = new ArrayList<>();       
        // Only the start and end events of the configured metrics are kept, so other events never
        // reach Transactions.
        eventToParse.addAll(metricsType.stream().map(TransactionMetricType::getStartEvent).collect(Collectors.toList()));
        eventToParse.addAll(metricsType.stream().map(TransactionMetricType::getEndEvent).collect(Collectors.toList()));
        
        elr.setEventsToReport(eventToParse);
        // performing the extract from log directory
        elr.parseLogFile();     
        
        // from extract, performing the transform to compute perf metrics
        PerformanceMetrics computePerformanceMetrics = computePerformanceMetrics(elr.getTransactions().values());
        computePerformanceMetrics.setStartTime(zdtStart);
        computePerformanceMetrics.setEndTime(zdtEnd);
        return computePerformanceMetrics;
    }
    
    /**
     * This method computes metrics based on events extracted during the E step in {@link PerformanceLogReader}.
     * 
     * @param transactions Collection of Transaction, each transaction containing a list of events,
     *                     eg. transaction events can be on Browser, EE container, TAFJ
     * @return computed metrics, or null if no metric is defined
     */
    public PerformanceMetrics computePerformanceMetrics(Collection<Transaction> transactions) {
        if (metricsType.isEmpty()) {
            logger.info("PerformanceMetricBuilder, no metric defined");
            return null;
        }
        
        PerformanceMetrics performanceMetrics = new PerformanceMetrics();
        // for each transaction group creating its list of metrics
        for (Transaction transaction : transactions.stream().filter(x -> (x.getEventStartTimestamp() != null && x.getEventEndTimestamp() != null))
                .collect(Collectors.toList())) {
            
            String group = transaction.getTransactionGroup();
            // A null group is stored under a null key, while its thresholds are looked up under
            // "generic".
            TransactionMetrics transactionMetrics = performanceMetrics.getMetrics().get(group);
            if (transactionMetrics == null) {
                String groupLookup = group;
                if (group == null)
                    groupLookup = genericThresholdGroup;
                transactionMetrics = new TransactionMetrics (TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.PERFORMANCE_PARSING_TRANSACTION_GROUP), group, this.thresholdsPerGroup.get(groupLookup));
                performanceMetrics.addMetrics(group, transactionMetrics);
            }
            
            // computing all the metrics defined for the current transactions
            for (TransactionMetricType metricsTypeTmp : this.metricsType) {
                transactionMetrics.computeMetrics(transaction, metricsTypeTmp);
            }  
            
            
            // summing for each transaction the counter values, these counters were registered between the transaction enter/exit events
            if (transaction.getCounters() != null) { 
                Map<Counter, Integer> counters = performanceMetrics.getCounters().get(group);
                if (counters == null) {
                    counters = new HashMap<>();
                    performanceMetrics.addCounters(group, counters);
                }
                Map<Counter, Integer> transactionCounters = transaction.getCounters();
                for (Map.Entry<Counter, Integer> entryCounter: transactionCounters.entrySet()) {
                    Integer totalCounter = counters.get(entryCounter.getKey());
                    if (totalCounter == null) {
                    	counters.put(entryCounter.getKey(), entryCounter.getValue());
                    } else {
                    	counters.put(entryCounter.getKey(), totalCounter + entryCounter.getValue());  
                    }
                }
                            
            }
        }
        return performanceMetrics;
    }
    
}
