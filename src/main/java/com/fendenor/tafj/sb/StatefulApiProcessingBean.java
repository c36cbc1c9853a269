/*
 * Runs a named API routine for a stateful EJB client and returns the outcome in the same call
 * object. processRequest sets the caller's tenant and makes sure the inherited runner has a usable
 * session. It then converts the call object's inputs to jVar values, calls the routine, and writes
 * back the return value, the updated inputs and any error text. Around the call it either begins
 * and ends a JTA transaction itself or, under container-managed transactions, marks the container
 * transaction for rollback on failure. Because the bean is stateful, the runner and its session
 * stay on the instance between one client's calls.
 */
package com.fendenor.tafj.sb;

import com.fendenor.tafj.api.client.impl.JVarUtils;
import com.fendenor.tafj.api.client.impl.jVarMinimum;
import com.fendenor.tafj.api.client.jVarClient;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.TenantContext;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.ee.bean.common.AbstractProcessingBean;
import com.fendenor.tafj.jms.JMSUtilities;
import com.fendenor.tafj.mdb.TMessage;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJBContext;
import javax.ejb.Remove;
import javax.ejb.Stateful;
import javax.ejb.StatefulTimeout;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * The container removes an instance that stays idle for 20 minutes, so a client's runner and
 * session live only as long as it keeps calling within that window.
 */
@Stateful
@StatefulTimeout(value = 20, unit =TimeUnit.MINUTES)
public class StatefulApiProcessingBean extends AbstractProcessingBean implements APIProcessingBeanStatefulLocal, APIProcessingBeanStatefulRemote{

	/**
	 * Normally injected; ejbCreate falls back to a lookup when injection leaves it null.
	 */
	@Resource
	public EJBContext ejbContext;

	public StatefulApiProcessingBean() {
        if (logger.isDebugEnabled())
            logger.debug("In CallAtProcessingBean constructor");
    }
	
	@Override
	public String getOfsSource() {
		return "JAVA.FRAMEWORK";
	}
	
	public String getRequestType() {
		return "API";
	}
	
	/**
	 * The tenant id is cleared in finally, so it does not leak into later work even when
	 * processing throws.
	 */
	public APICallObject processRequest(APICallObject qto) {
	    try {
            TenantContext.setTenantId(qto.getTenantId());
            return processRequest(qto, ejbContext);
        } finally {
            TenantContext.setTenantId(null);
        }
	}
	
	private APICallObject processRequest(APICallObject qto, final EJBContext ctx) throws RuntimeException {
        APICallObject currentQto;
        // The session is rebuilt when there is no runner or its session is invalid; a valid
        // session that still needs tenant initialisation also goes through startTAFJSession, with
        // contextInvalid passed as false.
        boolean contextInvalid = runner == null || !runner.getSession().isValid();
        if(contextInvalid || runner.getSession().needTenantInit()){
        	startTAFJSession(contextInvalid, ctx);
        }
        long beginTime = System.currentTimeMillis();
        currentQto = qto;
        // The runner can still be null if session start failed; the request is then answered with
        // an error message only.
        if (runner != null) {            
        	try {
        		boolean isSuccessfull = true;
        		boolean isRollbackOnly = false;
        		startTimer();
        		// In JTA mode the bean begins the transaction itself and ends it through
        		// endingTransaction. Otherwise, when lock release is deferred (set in ejbCreate),
        		// a synchronisation is registered so locks are released at transaction end.
        		if(isJTA()) {
        			super.beginTransaction(ctx);
        		} else if(releaseLockDiffered) {
    					registerLockReleaseSync();        					
        			}
        		
        		try {
        		if (processSpecific(qto) == 0) {
        			isSuccessfull = false;
        		}
        		} catch(Exception oneEce) {
                    logger.error("Exception during EJB processing.  Error: ", oneEce);                    
            		qto.setErrorMessage(oneEce.getMessage());

            		isSuccessfull = false;
            		isRollbackOnly = true;
        		}

	        	if(isJTA()) {
	        		endingTransaction(isSuccessfull, qto, ctx.getUserTransaction());
	        	}
	        	
	        	// Under container-managed transactions the bean cannot commit or roll back itself,
	        	// so failure is signalled by marking the container transaction rollback-only.
	        	if(isContainerManaged() && !isSuccessfull) {
	        		logger.debug("EJB container marked for rollback by OFS.BULK.MANAGER");
	        		ctx.setRollbackOnly();
	        	}

	        	// Without deferred release, locks are freed right here, after any JTA commit or
	        	// rollback above.
	        	if (!releaseLockDiffered) {
	    			JMSUtilities.INSTANCE.releaseLocking(runner, true);
	        	}
	        	
	        	if(isRollbackOnly) {
	        		super.resetRunner();
	        	}
	   
	        	if(!isRollbackOnly) {
	        		resetTimeout();
	        	}
	        	
	        } catch (Exception e) {
	        	logger.error("Error in transaction processing", e);
	        	qto.setErrorMessage("XATransaction exception : " + e.getMessage());
	        }
        } else {
        	qto.setErrorMessage("Error initializing TAFJ session.");
        }
        
        long returnTime = System.currentTimeMillis();
        if (logger.isInfoEnabled())
            logger.info("Send back the response : " + currentQto.toString());
        return qto;
	}
	
	/**
	 * Acts only when the transaction is ACTIVE: it commits on success and rolls back otherwise. A
	 * transaction in any other status, such as one already marked rollback-only, is left alone and
	 * reported with its numeric status in the reply. Commit or rollback exceptions are written to
	 * the reply rather than rethrown.
	 */
	protected void endingTransaction(boolean isSuccessfull,
			APICallObject qto, UserTransaction transaction) throws Exception {
		UserTransaction utx = transaction;
		int txStatus = utx.getStatus();
		if(Status.STATUS_NO_TRANSACTION == txStatus) {
			logger.error("Transaction already closed");
		} else if (Status.STATUS_ACTIVE == txStatus) {
			try {
				if (isSuccessfull) {
					utx.commit();
					if (logger.isDebugEnabled()) {
						logger.debug("XA Transaction commited");
					}
				} else {
					utx.rollback();
					if (logger.isDebugEnabled()) {
						logger.debug("XA Transaction rollbacked");
					}
				}
			} catch (Exception e) {
				if(isSuccessfull) {
					logger.error("Error commiting XA Transaction", e);
					qto.setErrorMessage("Commiting XATransaction exception : " + e.getMessage());
				} else {
					logger.error("Error rollbacking XA Transaction", e);
					qto.setErrorMessage("\n" + "Rollbacking XATransaction exception : " + e.getMessage() );
				}
			}
		} else {
			String error = "Transaction is no more active. It's in status " + txStatus;
			logger.error(error);
			qto.setErrorMessage("Ending XATransaction exception : " + error );
		}
	}

	/**
	 * Inputs of type jVarClient go through JVarUtils and all others through jVarFactory; null
	 * inputs become an empty array. After the call each jVar is copied back, because the routine
	 * may have changed it, and 1 is returned when the call completes without throwing.
	 */
	private long processSpecific(APICallObject qto) throws Exception {
        jVar[] inParam = null;

        jVar retParam = null;
        
        if (qto.getInParameters() != null)
        {
        	inParam = new jVar[qto.getInParameters().length];
            int index = 0;
            for (Object oneParam : qto.getInParameters()) {
                if(oneParam instanceof jVarClient) {
                    inParam[index] = JVarUtils.toJVar(oneParam);
                }
                else inParam[index] = jVarFactory.get(oneParam);
                index = index + 1;
            }
        } else {
        	inParam = new jVar[0];
        }
        
        retParam = runner.callItAPI(qto.getRoutineName(), false, inParam);
        
        
        // When the TF.ErrorHandling common is set and true, its text becomes the error message,
        // but the return value is still filled in below.
        jVar tfErrorHandling = runner.getSession().getCommon("TF.ErrorHandling", 0);
        if(tfErrorHandling != null && tfErrorHandling.toBoolean()) {
        	qto.setErrorMessage(tfErrorHandling.toString()); 
        }
        
        // The return value is flattened to text, plus the text of each array element; null
        // elements stay null so positions match.
        jVarMinimum retParamMinimum = new jVarMinimum(retParam.toString());
        if (retParam.hasArray()) {
            String[] arrayParam = new String[retParam.getArrayRef().length];
            for (int i = 0; i < retParam.getArrayRef().length; i++) {
            	jVar cur = retParam.getArrayRef()[i];
                if(cur!=null){
                	arrayParam[i] = retParam.getArrayRef()[i].toString();
                } else {
                	arrayParam[i] = null;
                }
            }
            retParamMinimum.setArray(arrayParam);
        }
        qto.setReturnValue(retParamMinimum);
        
        if(qto.getInParameters() != null) {
        	jVarMinimum[] updatedInParam = new jVarMinimum[qto.getInParameters().length];
            int index = 0;
            for (jVar oneParam : inParam) {            	
                if(oneParam instanceof jVar) {
                	jVar oneVar = oneParam;
                	// An array-valued input becomes a jVarMinimum with empty scalar text and the
                	// element strings; any other input carries only its scalar text.
                	if(oneVar.getArrayRef() != null && oneVar.getArrayRef().length > 0) {
                        String[] arrayParam = new String[oneVar.getArrayRef().length];
                        for (int i = 0; i < oneVar.getArrayRef().length; i++) {
                        	jVar cur = oneVar.getArrayRef()[i];
                            if(cur!=null){
                            	arrayParam[i] = oneVar.getArrayRef()[i].toString();
                            } else {
                            	arrayParam[i] = null;
                            }
                        }
                        jVarMinimum arrayParameter = new jVarMinimum("");
                        arrayParameter.setArray(arrayParam);
                        updatedInParam[index++] = arrayParameter;
                    } else {
	                	updatedInParam[index++] = new jVarMinimum(oneParam.toString());
                    }
                } else {                    
                	updatedInParam[index++] = new jVarMinimum(oneParam.toString());
                }

            }
            qto.setInParameters(updatedInParam);
        }
        
        return 1L;
    }

	@Override
	protected long processSpecific(TMessage msg) throws Exception {
		return 0;
	}
	
	/**
	 * The transaction mode is derived from the context before TAFJSystem is initialised. Lock
	 * release is deferred only under container-managed transactions with tsr present and not
	 * disabled.
	 */
	@PostConstruct
    public void ejbCreate() {
		if(ejbContext == null)
			ejbContext = JMSUtilities.INSTANCE.lookupEJBContext();
		appServerTransactionMode = JMSUtilities.INSTANCE.setAppServerContext(ejbContext);
		TAFJSystem.init(new String[0], "EJB");
		JMSUtilities.INSTANCE.validateAppServerName();
		if(isContainerManaged() && !disableTsr && tsr != null) {
			releaseLockDiffered = true;
		}
    }
	
	/**
	 * Shuts down the session and other inherited resources when the container discards the
	 * instance.
	 */
	@PreDestroy
    public void ejbDestroy() {
        if (logger.isDebugEnabled())
            logger.debug("In ejbDestroy clean the TAFJSession");
        super.cleanUpTAFJSession();
        super.cleanUp();
    }
	
	/**
	 * A client call here ends the conversation; the container then removes the instance, which
	 * runs ejbDestroy.
	 */
	@Remove
	public void remove() {
		//No teardown
	}
}
