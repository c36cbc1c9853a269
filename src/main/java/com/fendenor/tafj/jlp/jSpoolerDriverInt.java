package com.fendenor.tafj.jlp;

/**
 * The Interface jSpoolerDriverInt.
 */
public interface jSpoolerDriverInt {
	
	
	/**
	 * Prints the job.
	 *
	 * @param text the text to print
	 */
	public void printJob(StringBuffer text);
	
	/**
	 * Save file data.
	 *
	 * @param  text the text to save
	 */
	public void saveFileData(StringBuffer text);
	
	/**
	 * Save file data.
	 *
	 * @param text the text to save
	 * @param name the name
	 */
	public void saveFileData(StringBuffer text, String name);
		
	/**
	 * Gets the status printer.
	 *
	 * @return the status printer
	 */
	public boolean getStatus ();
	
    /**
     * Returns the numbers of job in queue
     * 
     * @return jobs
     */
    public int getJobsNbr();	
}
