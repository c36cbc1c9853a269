/*
 * Holds one named test result inside a health check: its status, error code, and optional
 * exception text, stack trace and time, which are set after building. Instances come only from
 * Builder.build, which checks the name and failure code before calling the private constructor.
 * HealthCheck reads getStatus when a detail is added, to update its aggregate.
 */
package com.fendenor.tafj.common.healthcheck;

import java.io.Serializable;

public class HealthCheckDetails implements Serializable {

		private static final long serialVersionUID = 1L;
		
		/**
		 * testName's empty default is always replaced, because the only constructor copies the
		 * builder's name, which build has already required to be non-empty. errorCode, exception
		 * and stackTrace stay null until set.
		 */
		private String testName = "", errorCode, exception, stackTrace;
		
		private HealthCheckStatus testStatus;
		
		/**
		 * Stays 0 until setTimeTaken is called; neither the builder nor the constructor sets it.
		 */
		private long testTimeTaken = 0;
		
		public static class Builder {
		    
		    private String _testName, _errorCode;
		    
		    private HealthCheckStatus _testStatus;
		    
		    public Builder testName(String testName){
		        this._testName = testName;
		        return this;
		    }
		    
		    public Builder status(HealthCheckStatus status){
		        this._testStatus = status;
		        return this;
		    }
		    
		    public Builder errorCode(String errorCode){
		        this._errorCode = errorCode;
		        return this;
		    }
		    
		    public HealthCheckDetails build(){
		          // A null or empty name goes straight to the exception below, whatever the status
		          // or error code.
		          if(_testName != null && !_testName.isEmpty()){
		              // A FAILURE status also needs a non-empty error code, or it throws.
		              if(HealthCheckStatus.FAILURE.equals(_testStatus) && (_errorCode == null || _errorCode.isEmpty()))
		                  throw new RuntimeException("Healthcheck code must be provided if it is a failure...");
		              else
		            	  return new HealthCheckDetails(this);
		          } else {
		              throw new RuntimeException("Test name must be provided");
		          }
		    }
		}
		
		/**
		 * The status passed to the builder is carried over; without one, a new instance starts as
		 * FAILURE.
		 */
		private HealthCheckDetails(Builder builder){
		    this.testName = builder._testName;
		    this.errorCode = builder._errorCode;
		    this.testStatus = builder._testStatus != null ? builder._testStatus : HealthCheckStatus.FAILURE;
		}
		
		public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}

		public String getTestName() {
			return testName;
		}

		/**
		 * HealthCheck and HealthCheckResponse compare this value against FAILURE at the moment the
		 * object is added to them.
		 */
		public HealthCheckStatus getStatus() {
			return testStatus;
		}

		/**
		 * Use this to set the real outcome after building, when it differs from the built status.
		 */
		public void setStatus(HealthCheckStatus testStatus) {
			// Call this before passing the detail to HealthCheck.addHealthCheckDetails, since a
			// change made afterwards is not seen by the check's aggregate status.
			this.testStatus = testStatus;
		}

		public long getTimeTaken() {
			return testTimeTaken;
		}

		public void setTimeTaken(long testTimeTaken) {
			this.testTimeTaken = testTimeTaken;
		}

		public String getException() {
			return exception;
		}

		public void setException(String exception) {
			this.exception = exception;
		}

		public String getStackTrace() {
			return stackTrace;
		}

		public void setStackTrace(String stackTrace) {
			this.stackTrace = stackTrace;
		}
}
