/*
 * Holds one command received over a duplex connection, with its parameter and session id. It
 * answers on the question the command came with.
 */
package com.fendenor.tafj.runtime.debugger;

import com.fendenor.tafj.io.DuplexConnection;
import com.fendenor.tafj.io.DuplexQuestion;

import java.io.IOException;

public class RemoteDebuggerCommandEvent {
	private final int _nThreadId;
	private final DuplexQuestion _question;
	private final String _sParam;
	private final String _sCommand;
	private final DuplexConnection connection;
	public RemoteDebuggerCommandEvent(DuplexQuestion question,int nSessionId,String sCommand,String sParam,DuplexConnection dc){
		this._nThreadId=nSessionId;
		this._question=question;
		this._sCommand=sCommand;
		this._sParam=sParam;
		connection=dc;
	}
	/**
	 * Newlines become (char)1 and carriage returns (char)2, so the answer goes out as one line.
	 * Without a question nothing is sent, and a failed send terminates the connection.
	 */
	public void reply(String sMessage){
		if(this._question!=null){
			char[] buffer=sMessage.toCharArray();
			for (int i = 0; i < buffer.length; i++) {
				if(buffer[i]=='\n'){
					buffer[i]=(char)1;
				}
				else{
					if(buffer[i]=='\r'){
						buffer[i]=(char)2;
					}
				}
			}
			try {
				this._question.setAnswer(new String(buffer));
			} catch (IOException e) {
				connection.terminate();
			}
		}
	}
	
	public String getCommand() {
		return _sCommand;
	}
	public String getParam() {
		return _sParam;
	}
	public int getSessionId() {
		return _nThreadId;
	}
}
