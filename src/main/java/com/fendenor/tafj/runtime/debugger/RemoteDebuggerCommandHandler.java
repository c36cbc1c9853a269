/*
 * Turns text messages and questions arriving over a duplex connection into debugger command events
 * for registered listeners. onQuestion hands a question to onMessage, which splits the text into a
 * numeric id, a command name and optional arguments. raiseEvent then passes the resulting event to
 * each listener in registration order. The event carries the original question when there is one,
 * so a listener can answer it over the same connection.
 */
package com.fendenor.tafj.runtime.debugger;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.io.DuplexConnection;
import com.fendenor.tafj.io.DuplexMessage;
import com.fendenor.tafj.io.DuplexQuestion;
import com.fendenor.tafj.io.IMessageListener;
import com.fendenor.tafj.io.IQuestionListener;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

public class RemoteDebuggerCommandHandler implements IQuestionListener,
		IMessageListener {

	static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	private Vector<IDebugCommandListener> _listeners = null;
	private Socket _so = null;

	private boolean _bTerminated = false;
	private final DuplexConnection connection;

	public RemoteDebuggerCommandHandler(final DuplexConnection connection) {
		this.connection = connection;
	}

	public void terminate() {
		_bTerminated = true;
		try {
			if (_so != null) {
				_so.close();
			}
		} catch (IOException io) {
		}
	}

	public void run() {

	}

	/**
	 * The listener list is created on the first registration, so at least one listener must be
	 * added before any message arrives for raiseEvent to have a list to iterate.
	 */
	public void addCommandListener(IDebugCommandListener l) {
		if (_listeners == null) {
			_listeners = new Vector<IDebugCommandListener>();
		}
		_listeners.add(l);
	}

	public void raiseEvent(final RemoteDebuggerCommandEvent event) {
		for (IDebugCommandListener listener : _listeners) {
			listener.process(event);
		}
	}

	/**
	 * Questions share the message parsing; onMessage still recognises the question by its runtime
	 * type.
	 */
	public void onQuestion(DuplexQuestion q) {
		this.onMessage(q);
	}

	@Override
	public void onMessage(final DuplexMessage m) {
		String strCmdLine = m.toString();
		/*
		 * Command was send from server in the following format
		 * "[Id] CommandName CommandArgs"
		 */
		int id = -1;
		// If the text has no space, id stays -1 and the whole text is taken as the command name.
		int iSep = strCmdLine.indexOf(' ');
		if (iSep > 0) {
			// Example: "12 setbp 40" gives id 12 and leaves "setbp 40" for the command split
			// below.
			id = Integer.parseInt(strCmdLine.substring(0, iSep));
			strCmdLine = strCmdLine.substring(iSep + 1);
		}
		String commandID = null;
		String commandArgs = null;

		int sepPos = strCmdLine.indexOf(" ");
		// "setbp 40" yields command "setbp" and arguments "40"; "step" alone yields command "step"
		// and null arguments.
		if (sepPos > 0) {
			commandID = strCmdLine.substring(0, sepPos);
			commandArgs = strCmdLine.substring(sepPos + 1);
		} else {
			commandID = strCmdLine;
		}
		if (m instanceof DuplexQuestion) {
			raiseEvent(new RemoteDebuggerCommandEvent((DuplexQuestion) m, id,
					commandID, commandArgs, connection));
		} else {
			raiseEvent(new RemoteDebuggerCommandEvent((DuplexQuestion) null, id, commandID,
					commandArgs, connection));
		}
	}

	@Override
	public void onPrint(byte[] b) {
		// The bytes are decoded with the platform default charset and written to standard output
		// without a newline.
		System.out.print(new String(b));
	}

}
