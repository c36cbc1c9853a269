/*
 * Orders LabelData objects by ascending line, so labels sort in source order.
 */
package com.fendenor.tafj.basic.subroutinesplitter;

import com.fendenor.tafj.basic.intern.LabelData;

import java.util.Comparator;

public class LabelDataLineNumberComparator implements Comparator<LabelData>
{

	@Override
	public int compare(LabelData o1,
					   LabelData o2)
	{
		return o1.line - o2.line;
	}

}
