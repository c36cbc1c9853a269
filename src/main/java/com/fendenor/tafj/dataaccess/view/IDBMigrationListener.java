/*
 * Callback contract for reporting a migration's progress, errors and completion, plus the pause,
 * resume, cancel and exit actions a listener can receive.
 */
package com.fendenor.tafj.dataaccess.view;

public interface IDBMigrationListener {
	
	public void setTasks(boolean phOne, boolean phTwo, boolean phThree);
	public void setInfo(int totalCount, int doneCount, int skippedCount, int errorCount, String fileName, int percent);
	public void setError( String fileName, String key, String lineNumber, String message, String statement);
	public void completed( long ms );
	public void setActionListener(IDBMigrationListener al);
	
	// actions
	public void exit();
	public void cancel();
	public void resume();
	public void pause();
}
