/*
 * A J4File fixed as a data file: the constructor always passes false as the dict flag.
 */
package com.fendenor.tafj.reader.hash.voc;

import java.io.File;

public class J4DataFile extends J4File
{
	private static final long serialVersionUID = 2536200077425070980L;

	public J4DataFile(File path, String dataName)
    {
        super(path, dataName, false);
    }


}
