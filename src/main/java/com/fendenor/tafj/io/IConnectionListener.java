/*
 * Callbacks for failed connection attempts, completed setup and dropped connections.
 */
package com.fendenor.tafj.io;

public interface IConnectionListener {
	public void connectionFailed(DuplexConnection msg);

	public void connectionDone(DuplexConnection msg);

	public void connectionDropped(DuplexConnection msg);
}
