/*
 * Queues business events for a session and publishes them over JMS, but only when the runtime
 * outbox-events property is true. The constructor then runs init, which either copies cache and
 * registry settings into JVM system properties for light mode or copies the JMS queue and factory
 * settings and reads the outbox class name. createEvents turns delimited parameters into
 * BusinessEvent objects on a shared list. raiseBusinessEvents sends that list, one message per
 * JSON record in light mode or one message built by the configured outbox class otherwise.
 */
package com.fendenor.inboxoutbox.core;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.jms.JMSUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutboxEvents {
	final static Logger logger = LoggerFactory.getLogger("RUNTIME");

	/**
	 * Class that CALLJ invokes; set only in init's non-light branch, so it stays null when events
	 * are disabled or light mode is on.
	 */
	private String OUTBOX_CLASS_NAME = null;
	final static String OUTBOX_METHOD_NAME = "raiseBusinessEvent";

	/**
	 * Events in the order createEvents added them; raising never clears it, so raising twice
	 * without resetEvents sends the same events again.
	 */
	private List<BusinessEvent> lBusinessEvents = new ArrayList<BusinessEvent>();
	private jSession session = null;
	/**
	 * Boolean.parseBoolean yields true only for the text true in any case, so a missing property
	 * disables events; session then stays null and createEvents adds nothing.
	 */
	private boolean bGenerateEvents = false;
	
    private boolean lightMode = false;

	public OutboxEvents(jSession session) {
		bGenerateEvents = Boolean.parseBoolean(TAFJSystem.getInstance()
				.getProperty(TAFJPropertyDefinition.RUNTIME_GENERATE_OUTBOX_EVENTS));
		if (bGenerateEvents) {
			this.session = session;
			init();
		}
	}

	private void init() {
	    
	    String lightModeProperty = TAFJSystem.getInstance().getProperty("mda.event.light.mode");
	    lightMode = lightModeProperty != null && lightModeProperty.equalsIgnoreCase("true");
	    
	    if (lightMode) {
	        // Each of the three settings is copied only while the JVM property is unset, so a
	        // value given on the command line wins over the runtime configuration.
	        if(System.getProperty("temn.cache.host") == null) {
	                String temn_cache_host = TAFJSystem.getInstance().getProperty("temn.cache.host");
	                if (temn_cache_host != null) {
	                    System.setProperty("temn.cache.host", temn_cache_host);
	                }
	            }
	            if (System.getProperty("temn.cache.port") == null) {
	                String temn_cache_port = TAFJSystem.getInstance().getProperty("temn.cache.port");
	                if (temn_cache_port != null) {
	                    System.setProperty("temn.cache.port", temn_cache_port);
	                }
	            }
	            if (System.getProperty("mda.registry.url") == null) {
	                String mda_registry_url = TAFJSystem.getInstance().getProperty("mda.registry.url");
	                if (mda_registry_url != null) {
	                    System.setProperty("mda.registry.url", mda_registry_url);
	                }
	            }
	    }
	    
	    if (!lightMode) {
	        
        if (TAFJSystem.getInstance().getProperty(
                TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_JMS_QUEUENAME) != null) {
            // OutboxFunctionMock reads these two system properties, so it picks up the queue and
            // factory configured here.
            System.setProperty("outboxid.jms.queue.name", TAFJSystem.getInstance().getProperty(
                    TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_JMS_QUEUENAME));
        }
            
        if (TAFJSystem.getInstance().getProperty(
                TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_JMS_CONNECTIONFACTORY) != null) {
            System.setProperty("outboxid.jms.connection.factory",
                    TAFJSystem.getInstance().getProperty(
                            TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_JMS_CONNECTIONFACTORY));
        }
        OUTBOX_CLASS_NAME = TAFJSystem.getInstance()
                .getProperty(TAFJPropertyDefinition.RUNTIME_OUTBOX_EVENTS_CLASSNAME);
	    }
	}
	
	public void createEvents(jVar parameters) {
		if (bGenerateEvents) {
			// At least four fields are needed: event type, payload, user id and priority, with
			// extra fields ignored. String.split drops trailing empty strings, so an input whose
			// priority is empty gives three fields and is rejected.
			String[] arrayParameters = parameters.toString().split(ConstantsBasic.sIM);
			if (arrayParameters.length <= 3) {
				logger.error("Incorrect parameters sent to raise BusinessEvents from T24-Transact. {}",
						parameters);
				throw new DatabaseRuntimeException(
						BasicErrors.ERROR_DATABASE_INBOX_OUTBOX,
						new Object[] { " - Incorrect parameters sent to raise BusinessEvents from T24-Transact." });
			}

			String eventTypeValue = arrayParameters[0], payLoad = arrayParameters[1], userId = arrayParameters[2], priority = arrayParameters[3];
			// The tenant comes from the session's system function, not from the parameters.
			String tenantId = session.getSysFunc().SYSTEM(6001).toString();

            BusinessEvent businessEvent = new BusinessEvent();
            businessEvent.setEventType(eventTypeValue);
            businessEvent.setPayLoad(payLoad);
            businessEvent.setUserId(userId);
            businessEvent.setTenantId(tenantId);
            businessEvent.setPriority(priority);

            logger.debug(
                    "create Business Events with EventType : {} , PayLoad : {}, userId : {}, tenantId :{}, Priority :{}",
                    eventTypeValue, payLoad, userId, tenantId, priority);
            lBusinessEvents.add(businessEvent);
		}
	}
	
	/**
	 * Each payload must be a JSON object whose data object holds an mdalevent array, or org.json
	 * throws while parsing. Each array element goes as its own message to the fixed queue through
	 * the JmsXA factory. A failed send throws out of forEach, so earlier records stay sent and
	 * later ones are skipped.
	 */
	private void raiseBusinessEvents_light() {
	    for (BusinessEvent businessEvent : lBusinessEvents) {
            
            JSONObject eventRecs = new JSONObject(businessEvent.getPayLoad());
            JSONObject dataObj = eventRecs.getJSONObject("data");
            JSONArray dataArr = dataObj.getJSONArray("mdalevent");

            dataArr.forEach(rec -> {
                String destination = "queue/tafj-mdaEvents";
                JMSUtilities jmsUtilInstance = JMSUtilities.INSTANCE;
                String response[] = jmsUtilInstance.sendMessage(this.session, destination, null, "JmsXA", jVarFactory.get(rec.toString()));
                if (response[0] == "1") {
                    throw new DatabaseRuntimeException(
                            BasicErrors.ERROR_DATABASE_INBOX_OUTBOX,
                            new Object[] { "posting message on queue failed : tafj-mdaEvents" });
                }
                
            });
         }
	}
	
	public void raiseBusinessEvents() throws DatabaseRuntimeException {
		// An empty list makes this a no-op in both modes.
		if (lBusinessEvents.size() > 0) {
		    
		    if (lightMode) {
                raiseBusinessEvents_light();
                return;
            }
			Object inboxOutboxParams = null;
			jVar response = jVarFactory.get();
			Object connFactory = null;
			Object inboxOutboxResParams = null;
			try {
				// The configured class receives the session conductor's connection and the live
				// event list, both as Object, and must return connection factory, queue name and
				// message as strings.
				inboxOutboxResParams = session
						.getStatements()
						.CALLJ(OUTBOX_CLASS_NAME,
								OUTBOX_METHOD_NAME,
								new Object[] {
										session.getDB().getConductor()
												.getConnection(),
										lBusinessEvents },
								new Class[] { Object.class, Object.class });

			} catch (Exception e) {
				logger.error("Exception invoking inboxOutbox library.", e);
				throw new DatabaseRuntimeException(
						BasicErrors.ERROR_DATABASE_INBOX_OUTBOX, new Object[] { e });
			}
			// inboxOutboxResParams = {connectionFactory, queueName, message}
			if (inboxOutboxResParams == null
					|| !(inboxOutboxResParams instanceof String[])) {
				logger.error(
						"Exception invoking inboxOutbox library : {} ", response.toString());
				throw new DatabaseRuntimeException(
						BasicErrors.ERROR_DATABASE_INBOX_OUTBOX,
						new Object[] { response.toString() });
			}
			String[] arrayResParams = (String[]) inboxOutboxResParams;
			// Exactly three entries are required, the shape OutboxFunctionMock returns with
			// comma-joined event types as the message.
			if (arrayResParams.length != 3) {
				logger.error(
						"Incorrect parameters recieved from inboxOutbox library. parameters length : {} ",
						arrayResParams.length);
				throw new DatabaseRuntimeException(
						BasicErrors.ERROR_DATABASE_INBOX_OUTBOX,
						new Object[] { "Incorrect parameters recieved from "
								+ "inboxOutbox library." });
			}
			String connectionFactory = arrayResParams[0];
			String queueName = arrayResParams[1];
			String message = arrayResParams[2];
			logger.debug(
					"Recieved connectionFactory: {}, queueName: {}, message: {}",
					connectionFactory, queueName, message);
			// Send message on JMS Queue
			JMSUtilities jmsUtilInstance = JMSUtilities.INSTANCE;
			// All events leave as this single message, unlike light mode's one message per record.
			String respParams[] = jmsUtilInstance.sendMessage(session,
					queueName, null, connectionFactory, jVarFactory.get(message));
			if (respParams[0] == "1") {
			    throw new DatabaseRuntimeException(
	                        BasicErrors.ERROR_DATABASE_INBOX_OUTBOX,
	                        new Object[] { "posting message on queue failed : " + queueName });
			}
		}
	}

	public void resetEvents() {
		lBusinessEvents.clear();
	}

	/**
	 * This is the live list, not a copy, so changes made through it alter what raiseBusinessEvents
	 * sends.
	 */
	public List<BusinessEvent> getBusinessEvents() {
		return lBusinessEvents;
	}
}
