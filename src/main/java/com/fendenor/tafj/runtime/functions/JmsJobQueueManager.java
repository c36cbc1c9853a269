/*
 * Runs job queue operations over a JMS point-to-point queue: opening or creating a queue sets up
 * per-queue JMS resources, push sends a contract ID as a text message, pull receives one within a
 * timeout and hands it to the inherited pullLogic, and getCount reads the queue depth over JMX or,
 * when the AWS property is set, by browsing. Contexts, producers and consumers are cached in three
 * maps keyed by queue name and shared by all operations. resetJMSOperations closes and drops them
 * for one queue or for all, after failures or after every operation when the
 * close-between-operations property is true. Every public queue operation except closeJMSQueues
 * first sets SYSTEM(4444) to 0 and sets it to 1 on failure.
 */
package com.fendenor.tafj.runtime.functions;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.jms.JMSQueueContext;
import com.fendenor.tafj.jms.JMSUtilities;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.QueueBrowser;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Access to message queue
 * 
 *
 */
public class JmsJobQueueManager extends AbstractJobQueueManager {

	private static final Logger logger = LoggerFactory.getLogger("RUNTIME");
	/**
	 * The MDB logger records queue allocation, push and pull events, while the RUNTIME logger
	 * records count and isEmpty errors.
	 */
	private static final Logger loggerMDB = LoggerFactory.getLogger("MDB");

	/**
	 * Opened in the constructor unless running in AWS, reopened lazily by getCount when null, and
	 * closed and nulled by closeJMSQueues.
	 */
	private JMXConnector connector = null;
	private MBeanServerConnection connectionJMX = null;
	/**
	 * These three caches are keyed by queue name; a queue's context, consumer and producer are
	 * created on first use and reused until resetJMSOperations or the consumer cleanup in push and
	 * getCount removes them.
	 */
	private HashMap<String, MessageConsumer> consumerMap = new HashMap<String, MessageConsumer>();
	private HashMap <String, JMSQueueContext> contextMap = new HashMap <String, JMSQueueContext>();
	private HashMap <String, MessageProducer> producerMap = new HashMap <String, MessageProducer>();
	/**
	 * When non-null, pull returns this value without touching JMS and clears it, so it is handed
	 * out once.
	 */
	private String currentMessage;
	/**
	 * Time at the end of the previous pull, 0 before the first one; e.g. a pull that ended at 1000
	 * ms and a next pull starting at 1250 ms gives a logged latency of 250 ms.
	 */
	private long timeLatencyJMS = 0;
	
	private static final String CONNECTION_FACTORY_JMSQUEUE = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_JMS_JOBMANAGER_CONNECTION_FACTORY);
	/**
	 * Parsed once at class load; consumer.receive waits up to this many milliseconds before
	 * returning null.
	 */
	private static final Long JMSQUEUE_TIMEOUT = Long.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_JMS_JOBMANAGER_PULL_TIMEOUT));
	private static final String AMQ_URL = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_JMS_JOBMANAGER_AMQ_JMX_URL);
    private static final String AMQ_BROKER_NAME = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_JMS_JOBMANAGER_AMQ_BROKER_NAME);
    /**
     * Filled with the broker name and the queue name to address the MBean whose QueueSize
     * attribute getCount reads.
     */
    private static final String OBJECTNAME_AMQ_BROKER = "org.apache.activemq:type=Broker,brokerName=%s,destinationType=Queue,destinationName=%s";
    /**
     * Appended to the queue name whenever a destination is created in createOpenLogic, push and
     * pull, but not in getCountInAWS; as a destination option it limits the broker to one message
     * prefetched per consumer.
     */
    private static final String CONSUMER_PRE_FETCH = "?consumer.prefetchSize=1";
    /**
     * When true, the finally blocks of createOpenLogic, push and pull release the queue's
     * resources after every call, so each operation rebuilds its context, producer or consumer.
     */
    private static final boolean bCloseBetweenOperations = Boolean.valueOf(TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_JMS_JOBMANAGER_CLOSE_CONNECTION_BETWEEN_QUEUE_OPERATIONS));
    /**
     * Read per instance; when true the constructor skips the JMX connection and getCount counts by
     * browsing instead.
     */
    private boolean bRunningInAWS = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.RUNTIME_USE_AWS_JOBMANAGER.getKey(), Boolean.valueOf(TAFJPropertyDefinition.RUNTIME_USE_AWS_JOBMANAGER.getDefaultValue()));
	
	/**
	 * Constructor
	 * @param session T24 session
	 */
	public JmsJobQueueManager(jSession session) {
		super(session);
		// A JMX failure here is only logged; connector then stays null and getCount tries to
		// connect again.
		if(!bRunningInAWS) {
			try {
				connector = JMXConnectorFactory.connect(new JMXServiceURL(AMQ_URL));
				connectionJMX = connector.getMBeanServerConnection();
			} catch (IOException e) {
				loggerMDB.error("Exception occured while registering JMX for queueCount() ",e);
			}
		}
	}
	
	/**
	 * @see com.fendenor.tafj.runtime.functions.JobQueueManager#QueueCreate(java.lang.String)
	 */
	@Override
	public jJobQueue QueueCreate(String queueName) {
		//SYSTEM(4444) holds the job queue error flag: 0 = ok, 1 = error
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		// With bSetupConsumer false, createOpenLogic's finally block always releases the JMS
		// resources, so creating a queue only proves that setup succeeds and keeps nothing open.
		return createOpenLogic(initQueueManager(queueName, false), false);
	}
	
	/**
	 * @see com.fendenor.tafj.runtime.functions.JobQueueManager#OpenQueue(java.lang.String)
	 */
	@Override
	public jJobQueue OpenQueue(String queueName) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		// Passing true creates and keeps a consumer, which stays cached unless resources are
		// closed between operations.
		return createOpenLogic(checkOpenQueue(queueName, false), true);
	}
	
	/**
	 * Returns jobQueue once the context is set up (and, if requested, the consumer), otherwise
	 * null with SYSTEM(4444) set to 1; a null jobQueue from the caller also ends in the failure
	 * path, and if the finally block then resets, resetJMSOperations(null) releases the resources
	 * of every cached queue.
	 */
	private jJobQueue createOpenLogic(jJobQueue jobQueue, boolean bSetupConsumer) {
		try {
			if( jobQueue != null){
				//Get/Create the context
				JMSQueueContext context = contextMap.get(jobQueue.getQueueName());
				if(context == null) {
					context = JMSUtilities.INSTANCE.getContext(CONNECTION_FACTORY_JMSQUEUE);
					contextMap.put(jobQueue.getQueueName(), context);
				}
				// A missing context or connection factory skips to the shared failure path after
				// the try block.
				if (context != null && context.getConnectionFactory() != null) {
					// The consumer paths here and in pull use AUTO_ACKNOWLEDGE, whereas push
					// passes -1 to setupPTP.
					JMSUtilities.INSTANCE.setupPTP(context.getConnectionFactory(), context, Session.AUTO_ACKNOWLEDGE);
				
					if(bSetupConsumer) {
						//Start the connection for the consumer
						context.getConnection().start();
						if(context.getQueue() == null) {
							// The destination is cached on the context, so later opens of the same
							// queue reuse it.
							context.setQueue(context.getSession().createQueue(jobQueue.getQueueName() + CONSUMER_PRE_FETCH));
						}
						MessageConsumer consumer = consumerMap.get(jobQueue.getQueueName());
						if(consumer == null) {
							consumer = context.getSession().createConsumer(context.getQueue());
							consumerMap.put(jobQueue.getQueueName(), consumer);
						}	
					}
					loggerMDB.info("Queue allocation : {}", jobQueue.getQueueName());
					return jobQueue;
				}
			}
		}catch(Exception e) {
			// Control then continues past the finally block to the common failure path below,
			// which sets the flag again and logs.
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			loggerMDB.error("No queue available",e);
		}finally {
			// The finally block also runs after the successful return above, so a created queue's
			// resources are released before the caller receives the handle.
			if(!bSetupConsumer || bCloseBetweenOperations) {
				resetJMSOperations(jobQueue);
			}
		}
		//If we get here we haven't returned successfully
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
		loggerMDB.error("No queue available");
		return null;
	}

	/**
	 * @see com.fendenor.tafj.runtime.functions.JobQueueManager#push(com.fendenor.tafj.runtime.functions.jJobQueue, java.lang.String, boolean)
	 */
	@Override
	public String push(jJobQueue queueDescriptor, String contractID, boolean synchronous) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		if (queueDescriptor != null && contractID != null && contractID.length() > 0){
			String message = contractID;
			// A name-based UUID of the message bytes: the same contract ID always yields the same
			// ID, which push uses only for logging.
			UUID id = UUID.nameUUIDFromBytes(message.getBytes());
			loggerMDB.debug("Queue push the contractID '{}' with ID : '{}' for the queue : {}",contractID,id.toString(),queueDescriptor.getQueueName());
			try{
				if (message != null ) {
					JMSQueueContext context = contextMap.get(queueDescriptor.getQueueName());
					MessageProducer producer = producerMap.get(queueDescriptor.getQueueName());
					// Missing resources are built lazily; the connection is not started because
					// sending does not require it.
					if(context == null || producer == null) {
						if(context == null) {
							context = JMSUtilities.INSTANCE.getContext(CONNECTION_FACTORY_JMSQUEUE);
							contextMap.put(queueDescriptor.getQueueName(), context);
						}
						if (context!=null && context.getConnectionFactory() != null) {
							JMSUtilities.INSTANCE.setupPTP(context.getConnectionFactory(), context, -1);
							if(context.getQueue() == null) {
								context.setQueue(context.getSession().createQueue(queueDescriptor.getQueueName() + CONSUMER_PRE_FETCH));
							}
							if(producer == null) {
								producer = context.getSession().createProducer(context.getQueue());
								producerMap.put(queueDescriptor.getQueueName(), producer);
							}
						}
					}
					producer.send(context.getSession().createTextMessage(message));
					if(synchronous){
						// The inherited DeleteQueueLogEntry runs only after the send succeeds and
						// receives the contract ID itself.
						DeleteQueueLogEntry(queueDescriptor, message);
					}
					loggerMDB.info("Queue push done for QUEUE {} and ID {}", queueDescriptor.getQueueName(),message);
					// The contract ID is returned, not the derived UUID.
					return message;
				}
			}catch(Exception e){
				// After this catch and the finally block, control reaches the common null return
				// at the end, which sets the flag and logs again.
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				loggerMDB.error("Queue push error for QUEUE {} and ID {}", queueDescriptor.getQueueName(),message,e);
				//close the resources if there was an error
				resetJMSOperations(queueDescriptor);
			}finally{
				// On every push, successful or not, this queue's cached consumer is closed and
				// dropped, so the next pull creates a new one.
				if(consumerMap.get(queueDescriptor.getQueueName()) != null){
					try {
						consumerMap.get(queueDescriptor.getQueueName()).close();
						consumerMap.remove(queueDescriptor.getQueueName());
					} catch (JMSException e) {
						//It may have already been closed, ignore.
					}
				}
				if(bCloseBetweenOperations){
					resetJMSOperations(queueDescriptor);
				}
			}
		}
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
		loggerMDB.error("Queue push error, either queueDescriptor = null or record = null");
		return null;
	}

	/**
	 * @see com.fendenor.tafj.runtime.functions.JobQueueManager#pull(com.fendenor.tafj.runtime.functions.jJobQueue)
	 */
	@Override
	public String pull(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		// Obtained before the queue check and passed to pullLogic when a message arrives.
		T24JDBCConnection connection = session.getDB().getConductor().getDta().getConnection(true);
		String message = null;
		if(queueDescriptor != null){
			loggerMDB.debug("Queue pull the contractID for the queue : {}", queueDescriptor.getQueueName());
			// Returned before the timing code runs, so this path does not update timeLatencyJMS.
			if (currentMessage != null) {
				message = currentMessage;
				currentMessage = null;
				return message;
			}
			long jmsStart = System.currentTimeMillis();
			try {
				JMSQueueContext context = contextMap.get(queueDescriptor.getQueueName());
				MessageConsumer consumer = consumerMap.get(queueDescriptor.getQueueName());
				
				// Same lazy setup as createOpenLogic with a consumer, and again the connection is
				// started before receiving.
				if(context == null || consumer == null) {
					if(context == null) {
						context = JMSUtilities.INSTANCE.getContext(CONNECTION_FACTORY_JMSQUEUE);
						contextMap.put(queueDescriptor.getQueueName(), context);
					}
					if(context!= null && context.getConnectionFactory()!= null) {
						JMSUtilities.INSTANCE.setupPTP(context.getConnectionFactory(), context, Session.AUTO_ACKNOWLEDGE);
						context.getConnection().start();
						if(context.getQueue()==null) {
							context.setQueue(context.getSession().createQueue(queueDescriptor.getQueueName() + CONSUMER_PRE_FETCH));
						}
						if(consumer == null) {
							consumer = context.getSession().createConsumer(context.getQueue());
							consumerMap.put(queueDescriptor.getQueueName(), consumer);
						}
					}
				}
				// Returns null on timeout; a message that is not a TextMessage raises
				// ClassCastException, handled by the catch below.
				TextMessage extractedMessage = (TextMessage) consumer.receive(JMSQUEUE_TIMEOUT);
					
				if (extractedMessage != null){
					loggerMDB.info("Queue pull done for QUEUE {} and ID {}", queueDescriptor.getQueueName(),extractedMessage.getText());
					message = extractedMessage.getText();
					if(message != null){
						// Computed the same way as in push, so with the same default charset the
						// ID matches the one push logged for this contract ID.
						String id = UUID.nameUUIDFromBytes(message.getBytes()).toString();
						return pullLogic(connection, queueDescriptor, id, message, false);
					}
				
					// A text message with null text sets the flag and returns null without
					// logging.
					session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
					return null;
				}
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				loggerMDB.error("Queue pull error for QUEUE {}: failed to recieve message in time - {} ms.", queueDescriptor.getQueueName(),JMSQUEUE_TIMEOUT);
				// On timeout this queue's resources are released, so the next pull rebuilds the
				// context and consumer.
				resetJMSOperations(queueDescriptor);
			} catch (Exception e) {
				// Like the other branches, an exception here sets SYSTEM(4444) to 1.
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				loggerMDB.error("Queue pull error for QUEUE {}", queueDescriptor.getQueueName(),e);
				resetJMSOperations(queueDescriptor);
			} finally {
				if (bCloseBetweenOperations){
					resetJMSOperations(queueDescriptor);
				}
				// Gap between the end of the previous pull and the start of this one, reported as
				// 0 on the first pull.
				long elapsedTimeJMS = timeLatencyJMS == 0 ? 0 : jmsStart - timeLatencyJMS;
				// Time spent inside this pull, including the receive wait.
				long elapsedTimeMessageClose = System.currentTimeMillis() - jmsStart;
				loggerMDB.info("Pull message close: {} ms. LatencyJMS: {} ms.",elapsedTimeMessageClose,elapsedTimeJMS);
				timeLatencyJMS = System.currentTimeMillis();
			}
		}else{
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			loggerMDB.error("Queue pull error : QueueDescriptor is null");
		}
		return null;
	}
	
	/**
	 * @see com.fendenor.tafj.runtime.functions.JobQueueManager#getCount(com.fendenor.tafj.runtime.functions.jJobQueue)
	 */
	@Override
	public long getCount(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		long queueSize = 0;
		if(queueDescriptor != null) {
			try	{
					if(!bRunningInAWS) {
						// E.g. broker b1 and queue Q give
						// "org.apache.activemq:type=Broker,brokerName=b1,destinationType=Queue,destinationName=Q";
						// a malformed name throws and is caught below.
						ObjectName parametedQueueObject = new ObjectName(String.format(OBJECTNAME_AMQ_BROKER,AMQ_BROKER_NAME,queueDescriptor.getQueueName()));
						// Reconnects when the constructor failed to connect or closeJMSQueues
						// closed the connector.
						if (!Optional.ofNullable(connector).isPresent()) {
							connector = JMXConnectorFactory.connect(new JMXServiceURL(AMQ_URL));
							connectionJMX = connector.getMBeanServerConnection();
						}
						// Every JMX count therefore takes at least 100 ms.
						Thread.sleep(100);
						queueSize = (Long) connectionJMX.getAttribute(parametedQueueObject, "QueueSize");
					}
					else {
						// This count is only 0 or 1, never the real depth.
						queueSize = getCountInAWS(queueDescriptor);
					}			
			}catch (Exception e){
				session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
				logger.error("Error in getCount :", e);
			} finally {
				// As in push, counting closes and drops this queue's cached consumer, so a later
				// pull creates a new one.
				if(consumerMap.get(queueDescriptor.getQueueName()) != null) {
					try {
						consumerMap.get(queueDescriptor.getQueueName()).close();
						consumerMap.remove(queueDescriptor.getQueueName());
					} catch (JMSException e) {
						//It may have already been closed, ignore.
					}
				}
			}
		} else {
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("getCount() method called on null file descriptor.");
		}
		// On any failure the result is 0 with SYSTEM(4444) at 1, so callers must check the flag to
		// tell an error from an empty queue.
		logger.debug("getCount() : '{}' records ",queueSize);
		return queueSize;
	}
	
	/**
	 * Alternative to the JMX queue count, which is not used in AWS.
	 * Only checks whether the queue holds a message.
	 * @param queueDescriptor
	 * @return 1 if the queue holds at least one message, otherwise 0
	 */
	private long getCountInAWS(jJobQueue queueDescriptor) {
		// Uses its own connection, session and browser, separate from the cached maps, and closes
		// all three in the finally block.
		Connection connection=null;
		Session session=null;
		QueueBrowser browser = null;
		long queueSize = 0;
		
		try {
		JMSQueueContext context = JMSUtilities.INSTANCE.getContext(CONNECTION_FACTORY_JMSQUEUE);
			if(context!= null && context.getConnectionFactory()!= null) {
				connection = context.getConnectionFactory().createConnection();
				connection.start();
				session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				browser = session.createBrowser(session.createQueue(queueDescriptor.getQueueName()));
				if(browser != null) {
					Enumeration<?> messages = browser.getEnumeration();
					// Only the first element is checked, so a queue holding 500 messages still
					// reports 1.
					if (messages.hasMoreElements()) {
						messages.nextElement();
						queueSize++;
					}
				}
			}
		}
		catch (Exception e){
			// The local variable session shadows the field, so the runtime session is reached
			// through this.
			this.session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Error in getCount :", e);
		} finally {		
			// Resources are closed in reverse order of creation: browser, session, then
			// connection.
			if(browser != null){
				try {
					browser.close();
				} catch (JMSException e) {
					//It may have already been closed, ignore.
				}
			}
			if(session != null){
				try {
					session.close();
				} catch (JMSException e) {
					//It may have already been closed, ignore.
				}
			}
			if(connection != null){
				try {
					connection.close();
				} catch (JMSException e) {
					//It may have already been closed, ignore.
				}
			}
		}
		logger.debug("getCount() in AWS : '{}' records ",queueSize);
		return queueSize;
	}

	/**
	 * @see com.fendenor.tafj.runtime.functions.JobQueueManager#isEmpty(com.fendenor.tafj.runtime.functions.jJobQueue)
	 */
	@Override
	public boolean isEmpty(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		boolean isEmpty = false;
		try {
			// getCount catches its own errors and returns 0, so a failed count makes this true
			// with SYSTEM(4444) left at 1.
			isEmpty = getCount(queueDescriptor) == 0;
			return isEmpty;
		} catch (Exception e) {
			session.getSysFunc().SYSTEM(4444, jVarFactory.get(1));
			logger.error("Error in isEmpty :",e);
		}
		// Reached only when an exception escapes getCount; the method then answers false.
		logger.debug("isEmpty() ? : {}",isEmpty);
		return false;
	}
	
	/**
	 * @see com.fendenor.tafj.runtime.functions.JobQueueManager#reset(com.fendenor.tafj.runtime.functions.jJobQueue)
	 */
	@Override
	public String reset(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		// JMS resources for the queue are released before the base reset runs.
		resetJMSOperations(queueDescriptor);
		return super.reset(queueDescriptor, false);
	}
	
	/**
	 * @see com.fendenor.tafj.runtime.functions.JobQueueManager#close(com.fendenor.tafj.runtime.functions.jJobQueue)
	 */
	@Override
	public boolean close(jJobQueue queueDescriptor) {
		session.getSysFunc().SYSTEM(4444, jVarFactory.get(0));
		resetJMSOperations(queueDescriptor);
		return super.close(queueDescriptor, false);
	}
	
	/**
	 * A null descriptor closes producers, consumers and contexts of every queue and clears all
	 * three maps; otherwise only the named queue's entries are closed, in the same order, and each
	 * entry is removed only if its close succeeds, so a failed close leaves it cached.
	 */
	private void resetJMSOperations(jJobQueue queueDescriptor) {
		if (queueDescriptor == null) {
			MessageProducer producer;
			MessageConsumer consumer;
			JMSQueueContext context;
			
			for (Map.Entry<String, MessageProducer> entry : producerMap.entrySet()) {
				if (Optional.ofNullable(entry.getValue()).isPresent()) {
					try {
						producer = entry.getValue();
						producer.close();
					} catch (JMSException e) {
						loggerMDB.error("Error closing producer", e);
					}
				}
			}

			for (Map.Entry<String, MessageConsumer> entry : consumerMap.entrySet()) {
				if (Optional.ofNullable(entry.getValue()).isPresent()) {
					try {
						consumer = entry.getValue();
						consumer.close();
					} catch (JMSException e) {
						loggerMDB.error("Error closing consumer", e);
					}
				}
			}

			for (Map.Entry<String, JMSQueueContext> entry : contextMap.entrySet()) {
				if (Optional.ofNullable(entry.getValue()).isPresent()) {
					try {
						context = entry.getValue();
						JMSUtilities.INSTANCE.closePTP(context);
					} catch (JMSException e) {
						loggerMDB.error("Error closing context", e);
					}
				}
			}
			producerMap.clear();
			consumerMap.clear();
			contextMap.clear();
		} else {
			MessageProducer producer = producerMap.get(queueDescriptor.getQueueName());
			if (Optional.ofNullable(producer).isPresent()) {
				try {
					producer.close();
					producerMap.remove(queueDescriptor.getQueueName());
				} catch (JMSException e) {
					loggerMDB.error("Error closing producer", e);
				}
			}

			MessageConsumer consumer = consumerMap.get(queueDescriptor.getQueueName());
			if (Optional.ofNullable(consumer).isPresent()) {
				try {
					consumer.close();
					consumerMap.remove(queueDescriptor.getQueueName());
				} catch (JMSException e) {
					loggerMDB.error("Error closing consumer", e);
				}
			}

			JMSQueueContext context = contextMap.get(queueDescriptor.getQueueName());
			if (Optional.ofNullable(context).isPresent()) {
				try {
					JMSUtilities.INSTANCE.closePTP(context);
					contextMap.remove(queueDescriptor.getQueueName());
				} catch (JMSException e) {
					loggerMDB.error("Error closing context", e);
				}
			}
		}
	}
	
	/**
	 * Releases every queue's JMS resources, then closes the JMX connector and nulls it so a later
	 * getCount reconnects.
	 */
	@Override
	public void closeJMSQueues() {
		resetJMSOperations(null);
		if(Optional.ofNullable(connector).isPresent()) {
			try {
				connector.close();
			} catch (IOException e2) {
				//ignore, we are finished with this.
			}
			connector = null;
		}
	}
	
	
	
}
