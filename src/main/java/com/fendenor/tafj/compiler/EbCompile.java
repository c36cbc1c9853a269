package com.fendenor.tafj.compiler;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsOS;

public class EbCompile
{

	static Logger logger;

	/**
	 * Compile the file name within the path name. Uses the tcompiler.
	 * Example: new EbCompile().compile("../GLOBUS.BP" + FM
	 * + "GC.ALLOC.FILE") <br/>
	 * 
	 * @param fileString
	 *          path and file name separated by a field mark
	 */
	public String compile(String fileString)
	{
		String error = null;
		int pos = fileString.indexOf(ConstantsBasic.FM); 
		// Falls back to two other literal separator characters when ConstantsBasic.FM is absent.
		if (pos < 0) pos = fileString.indexOf('\u00fe');
		if (pos < 0) pos = fileString.indexOf('\uf8fe');
		String[] param = null;
		// Requires pos > 0, so a mark at the start leaves the string unsplit. For example, "DIR" +
		// mark + "PROG" becomes "DIR" + FILE_SEP + "PROG".
		if (pos > 0)
		{
			param = new String[] { fileString.substring(0, pos) + ConstantsOS.FILE_SEP + fileString.substring(pos + 1) };
		} else
			param = new String[] { fileString };

		tcompile p = new tcompile();
		try
		{
			TAFJSystem.init(param, "COMPILER");
			p.init(param, 2);
			p.doIt();
		} catch (Exception e)
		{
			e.printStackTrace();
			error = "<standard><msg>" + e + "</msg><line>0</line></standard>";
		}
		if (error == null)
			error = p.getErrorForEbCompile();
		// When tcompile reports nothing, the parameters are echoed back, so the result is never
		// null.
		if (error == null)
		{
			error = "<standard><msg>";
			for (int i = 0; i < param.length; i++)
				error += "param[" + i + "]= '" + param[i] + "'";
			error += "</msg></standard>";
		}
		return error;
	}

	public static void main(String[] args)
	{
		EbCompile x = new EbCompile();
		String s = null;
		if (args.length > 1)
		{
			s = x.compile(args[0] + ConstantsBasic.FM + args[1]);
		} else
			s = x.compile("../GLOBUS.BP" + ConstantsBasic.FM + "TEST10");
		System.out.println(s);
	}

}
