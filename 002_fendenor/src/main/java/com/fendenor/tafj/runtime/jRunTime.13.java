package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.PreciseDecimal;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.common.jPosition;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.statements.jStatements;
import java.io.IOException;

/**
 * Base class holding the runtime API's called by compiled code.
 */
@SuppressWarnings("boxing")
public class jRunTime extends jBaseInternalFunctions implements Constants {
	/*
	 * basic logger
	 */
	final static Logger logger_BASIC = LoggerFactory.getLogger("BASIC");
	
	public jFunctions functions = null;
	public jStatements statements = null;
	public jSession session = null;
	public jAtVariable atVar = null;
	 
	public final int READU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_lockvar, Object zzZz_var_err, final int zzZz_channel) {
		// Without a database the read is skipped and reports success (0) without touching the
		// output or error vars. The lock var argument is never used.
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();
		final int zzRetOpCode = statements.READU (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		// Every statement wrapper resets the temporary var pool afterwards, which invalidates any
		// pooled temporaries obtained before the call.
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	/**
	 * The fourth argument is used as the error var handed to the statement; it is cleared first so
	 * an earlier value cannot survive.
	 */
	public final int READU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_var_err, final int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_lockvar = toVar(zzZz_var_err);
		zzZz_lockvar.CLEAR();

		final int zzRetOpCode = statements.READU (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_lockvar, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}


	public final int READV (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_fieldNo, Object zzZz_var_err, final int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_Var_fieldNo = toVar(zzZz_fieldNo);
		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();

		final int zzRetOpCode = statements.READV (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_fieldNo, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int READVU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_fieldNo, Object zzZz_var_err, final int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_Var_fieldNo = toVar(zzZz_fieldNo);
		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();

		final int zzRetOpCode = statements.READVU (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_fieldNo, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int RECORDLOCKU (Object zzZz_fileName, Object zzZz_id, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		int zzRetOpCode = statements.RECORDLOCKU (zzZz_FileName, zzZz_Id, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int REGEXP (final Object zzZz_input, final Object zzZz_pattern) {
		final jVar zzZz_Input = toVar(zzZz_input);
		final jVar zzZz_Pattern = toVar(zzZz_pattern);
		final int zzRetOpCode = functions.REGEXP (zzZz_Input, zzZz_Pattern);
		session.get_runtimeStats().addMethodCall("REGEXP");
		return zzRetOpCode;
	}
	
	public final int RELEASE (Object zzZz_var_fileName, Object zzZz_id, int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_Var_fileName = toVar(zzZz_var_fileName);		
		jVar zzZz_Id = toVar(zzZz_id);
		int zzRetOpCode = statements.RELEASE (zzZz_Var_fileName, zzZz_Id, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int RELEASE (Object zzZz_var_fileName, int zzZz_id_num, int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_Var_fileName = toVar(zzZz_var_fileName);		
		jVar zzZz_Id = jVarFactory.get(zzZz_id_num);
		int zzRetOpCode = statements.RELEASE (zzZz_Var_fileName, zzZz_Id, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final void REMOVE (Object zzZz_targetvar, Object zzZz_source, Object zzZz_odir) {
		jVar zzZz_TargetVar = toVar(zzZz_targetvar);
		jVar zzZz_Source = toVar(zzZz_source);
		jVar zzZz_Odir = toVar(zzZz_odir);
		zzZz_Odir.CLEAR();
		zzZz_TargetVar.set(session.jvHelper.REMOVE (zzZz_Source, zzZz_Odir));
		session.VarCache.reset(); 
	}
	
	/**
	 * REWIND, TIMEOUT, TTYGET, TTYSET, WEOF and WRITET do nothing and always return 0.
	 */
	public final int REWIND (Object file, Object ridvar, int channel) {
		return 0;
	}

	public final int REWIND (int fc, Object ridvar, int channel) {
		return 0;
	}

	public final int SEEK (Object zzZz_fileName, Object zzZz_offset, Object zzZz_whence, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		// Offset and whence are narrowed from long to int, so values outside the int range wrap.
		final int zzZz_offset_num = (int)toVar(zzZz_offset).toLong();
		final int zzZz_whence_num = (int)toVar(zzZz_whence).toLong();
		
		final int zzRetOpCode = statements.SEEK (zzZz_FileName, zzZz_offset_num, zzZz_whence_num, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int SELECT (Object zzZz_var_output, Object zzZz_listNo, Object zzZz_ftsListEnable, int zzZz_channel) {
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_listNo_var = toVar(zzZz_listNo);
		// The list number is read even when the argument is null, because it then serves as the
		// slot for setSelectList.
		int zzZz_listNo_num = (int)zzZz_listNo_var.toLong();
		jVar zzZz_ftsListEnable_var = toVar(zzZz_ftsListEnable);
		zzZz_ftsListEnable_var.CLEAR();
		int zzRetOpCode = statements.SELECT (zzZz_Var_output, zzZz_listNo_var, zzZz_ftsListEnable_var, zzZz_channel);
		// Only a null list number registers the result as a session select list. Its numeric value
		// (from the null var's toLong) becomes the slot, and the list is kept non-empty only when
		// the output var is not null.
		if (zzZz_listNo == null)
		{
		    // The list is marked with doNotEmbbed only when it has both a select list and a file
		    // descriptor.
		    if (zzZz_Var_output.getSelectList() != null && zzZz_Var_output.getFileDescriptor() != null) {
	            zzZz_Var_output.getSelectList().doNotEmbbed();
			}
			session.setSelectList(zzZz_listNo_num, zzZz_Var_output, !zzZz_Var_output.isNull());
		} 
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	/**
	 * Here the list number always registers the result, while statements.SELECT gets a null list
	 * var.
	 */
	public final int SELECT (Object zzZz_var_output, int zzZz_listNo_num, Object zzZz_ftsListEnable, int zzZz_channel) {
		// list numbers outside 0..12 fall back to the default list
		if (zzZz_listNo_num < 0 || zzZz_listNo_num > 12){
			zzZz_listNo_num = 0;
		}
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_ftsListEnable_var = toVar(zzZz_ftsListEnable);
		zzZz_ftsListEnable_var.CLEAR();
		int zzRetOpCode = statements.SELECT (zzZz_Var_output, toVar(null), zzZz_ftsListEnable_var, zzZz_channel);
		if (zzZz_Var_output.getSelectList() != null && zzZz_Var_output.getFileDescriptor() != null) {
			zzZz_Var_output.getSelectList().doNotEmbbed();
		}
		session.setSelectList(zzZz_listNo_num, zzZz_Var_output, !zzZz_Var_output.isNull());
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int SELECTE (Object zzZz_var_output, Object zzZz_var_err, int zzZz_channel) {
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();
		int zzRetOpCode = statements.SELECTE (zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final jVar SENTENCE() { 
		return atVar.SENTENCE; 
	}
		
	public final jVar SENTENCE(Object rhs) { 
		jVar rhs_var = toVar(rhs);
		// This tests the raw argument, so a null position returns the whole SENTENCE var itself,
		// not a copy.
		if (rhs != null) {
			// Position n returns the (n+1)th space-delimited word of SENTENCE, so 0 gives the
			// first word; the result lives in a pooled temporary that the next cache reset
			// reclaims.
			jVar retval = session.VarCache.get();
			retval.set(functions.FIELD(atVar.SENTENCE, jVarFactory.get(' '), rhs_var.intValue() + 1));
			return retval;
		} else {
        	return atVar.SENTENCE;
		}
	}
	
	public final int SSELECT(final Object zzZz_var_output, Object zzZz_listNo, int zzZz_channel) {
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar zzZz_listNo_var = toVar(zzZz_listNo);
		int zzZz_listNo_num = (int)zzZz_listNo_var.toLong();
		int zzRetOpCode = statements.SSELECT (zzZz_Var_output, zzZz_listNo_var, zzZz_channel);
		// Only a null list number registers the result as a session select list, and only when the
		// statement did not return 1. getSelectList() is called without a null check here, unlike
		// SELECT.
		if (zzZz_listNo == null && zzRetOpCode != 1)
		{ 
			zzZz_Var_output.getSelectList().doNotEmbbed();
			session.setSelectList(zzZz_listNo_num, zzZz_Var_output, !zzZz_Var_output.isNull());
		} 

		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int SSELECT(final Object zzZz_var_output, int zzZz_listNo_num, int zzZz_channel) {
		// list numbers outside 0..12 fall back to the default list
		if (zzZz_listNo_num < 0 || zzZz_listNo_num > 12){
			zzZz_listNo_num = 0;
		}

		jVar zzZz_Var_output = toVar(zzZz_var_output);
		int zzRetOpCode = statements.SSELECT (zzZz_Var_output, toVar(null), zzZz_channel);

		// A return code of 1 skips registration, so the previous list in that slot stays in place.
		if(zzRetOpCode != 1){
			zzZz_Var_output.getSelectList().doNotEmbbed();
			session.setSelectList(zzZz_listNo_num, zzZz_Var_output, !zzZz_Var_output.isNull());
		}
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int STATUS (Object zzZz_fileName, Object zzZz_var_ret, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Var_ret = toVar(zzZz_var_ret);
		int zzRetOpCode = statements.STATUS (zzZz_FileName, zzZz_Var_ret, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int TIMEOUT (Object opt, Object szVar) {
		return 0;
	}

	public final int TIMEOUT (Object opt, int szVar) {
		return 0;
	}

	public final int TTYGET (Object szVar, Object mode, int fc) {
		return 0;
	}
	
	public final int TTYSET (Object szVar, Object mode, int fc) {
		return 0;
	}

	public final void TRACE(Object str, Object severity) {
		jVar msg = toVar(str);

		// A missing or null severity logs at debug. 0 and any value outside 1..4 log at debug, 1
		// at info, 2 at warn, 3 and 4 at error.
		int msgSeverity = 0;
		jVar severity_var = toVar(severity);
		if (!severity_var.isNull())
			msgSeverity = severity_var.toInt();

		switch (msgSeverity) {
		case 0: 
			if(logger_BASIC.isDebugEnabled())
				logger_BASIC.debug(msg.toString());
			break;
		case 1:
			if(logger_BASIC.isInfoEnabled())
				logger_BASIC.info(msg.toString());
			break;
		case 2:
			if(logger_BASIC.isWarnEnabled())
				logger_BASIC.warn(msg.toString());
			break;
		case 3:
			if(logger_BASIC.isErrorEnabled())
				logger_BASIC.error(msg.toString());
			break;
		case 4:
			if(logger_BASIC.isErrorEnabled())
				logger_BASIC.error(msg.toString());
			break;
		default:
			if(logger_BASIC.isDebugEnabled())
				logger_BASIC.debug(msg.toString());
			break;
		}
	}
	
	public final int TRANSTART(boolean distributedT, Object transIdVar, int fc) {
		// Without a database a transaction start is a no-op that returns 0; the two-flag overload
		// uses the same rule.
		if (session.isRunWithoutDatabase()) return 0;
		// This overload always asks the statement to throw when no transaction applies (flag
		// false).
		jVar distributedT_var = jVarFactory.getBoolean(distributedT); 
		jVar bDoNotThrowNoTran_var = jVarFactory.getBoolean(false);
		jVar transIdVar_var = toVar(transIdVar);

		int zzRetOpCode = statements.TRANSTART(distributedT_var, bDoNotThrowNoTran_var, transIdVar_var, fc);
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int TRANSTART(boolean distributedT, boolean bDoNotThrowNoTran, Object transIdVar, int fc) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar distributedT_var = jVarFactory.getBoolean(distributedT); 
		jVar bDoNotThrowNoTran_var = jVarFactory.getBoolean(bDoNotThrowNoTran);
		jVar transIdVar_var = toVar(transIdVar);

		int zzRetOpCode = statements.TRANSTART(distributedT_var, bDoNotThrowNoTran_var, transIdVar_var, fc);
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int TRANSABORT(Object transIdVar, int fc) {
		jVar transIdVar_var = toVar(transIdVar);

		int zzRetOpCode = statements.TRANSABORT(transIdVar_var, fc);
		
		// A statistics flush failure is swallowed so that it cannot change the abort result.
		try {
			this.getSession().getStatisticsJIMI().forceFlush();
		} catch (IOException e) {}
		
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int TRANSEND(Object transIdVar, int fc) {
		// TRANSEND honours run-without-database, but TRANSABORT does not check it and always calls
		// the statement.
		if (session.isRunWithoutDatabase()) return 0;
		jVar transIdVar_var = toVar(transIdVar);

		int zzRetOpCode = statements.TRANSEND(transIdVar_var, fc);
		
		// As with abort, a statistics flush IOException does not affect the returned code.
		try {
			this.getSession().getStatisticsJIMI().forceFlush();
		} catch (IOException e) {}
		
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final jVar UNIQUEKEY() { 
		jVar retval = functions.UNIQUEKEY();
		session.get_runtimeStats().addMethodCall("UNIQUEKEY");
		return retval;
	}
	
	public final int WEOF(Object fileName, Object lockvar, int fc) {
		return 0;
	} 
	
	public final int WEOFSEQ(Object zzZz_fileName, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		final int zzRetOpCode = statements.WEOFSEQ (zzZz_FileName, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int WRITE (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_var_err, int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);

		int zzRetOpCode = 0;
		// A null error argument is passed through as null rather than wrapped and cleared, so the
		// statement can tell "no error var" from an empty one.
		if(zzZz_var_err == null) {
			zzRetOpCode = statements.WRITE (zzZz_FileName, zzZz_Id, zzZz_Var_output,null, zzZz_channel);
		} else {
			jVar zzZz_Var_err = toVar(zzZz_var_err);
			zzZz_Var_err.CLEAR();
			zzRetOpCode = statements.WRITE (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		}
		session.VarCache.reset();
		return zzRetOpCode;
	}
	
	public final int WRITEXML (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_var_err, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);

		int zzRetOpCode = 0;
		// Same null rule as WRITE: a null error argument reaches the statement as null.
		if(zzZz_var_err == null) {
			zzRetOpCode = statements.WRITEXML (zzZz_FileName, zzZz_Id, zzZz_Var_output,null, zzZz_channel);
		} else {
			jVar zzZz_Var_err = toVar(zzZz_var_err);
			zzZz_Var_err.CLEAR();
			zzRetOpCode = statements.WRITEXML (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		}
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	
	public final int WRITEBLK(Object zzZz_fileName, Object zzZz_var_output, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		final int zzRetOpCode = statements.WRITEBLK (zzZz_FileName, zzZz_Var_output, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final int WRITELIST(Object list, Object item, Object tm_var, int fc) {
		jVar list_var = toVar(list);
		jVar item_var = toVar(item);
		jVar tm_jVar = null;
		// The third argument stays null when not supplied and is cleared before use otherwise.
		if (tm_var != null) {
			tm_jVar = toVar(tm_var);
			tm_jVar.CLEAR();
		}

		int retOpCode = statements.WRITELIST(list_var, item_var, tm_jVar, fc);
		session.VarCache.reset();
		return retOpCode;		
	}

	public final int WRITESEQ (Object zzZz_channel_var, Object zzZz_var_jStr, boolean binary, int zzZz_channel) {
		jVar zzZz_Channel_var = toVar(zzZz_channel_var);
		jVar zzZz_Var_jStr = toVar(zzZz_var_jStr);

		int zzRetOpCode = statements.WRITESEQ (zzZz_Channel_var, zzZz_Var_jStr, binary, zzZz_channel);
		session.VarCache.reset();
		return zzRetOpCode;
	}

	public final int WRITESEQF (Object zzZz_channel_var, Object zzZz_var_jStr, boolean binary, int zzZz_channel) {
		jVar zzZz_Channel_var = toVar(zzZz_channel_var);
		jVar zzZz_Var_jStr = toVar(zzZz_var_jStr);

		int zzRetOpCode = statements.WRITESEQF (zzZz_Channel_var, zzZz_Var_jStr, binary, zzZz_channel);
		session.VarCache.reset();
		return zzRetOpCode;
	}

	public final int WRITET(Object t_var, Object fc, int v) {
		return 0;
	}  
	
	public final int WRITET(int t_var, Object fc, int v) {
		return 0;
	}  

	public final int WRITEU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object zzZz_var_err, int zzZz_channel) {
		if (session.isRunWithoutDatabase()) return 0;
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);

		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();
		final int zzRetOpCode = statements.WRITEU (zzZz_FileName, zzZz_Id, zzZz_Var_output, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset();
		return zzRetOpCode;
	}

	public final int WRITEV (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object fieldNo, Object zzZz_var_err, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar fieldNo_var = toVar(fieldNo);

		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();
		final int zzRetOpCode = statements.WRITEV (zzZz_FileName, zzZz_Id, zzZz_Var_output, fieldNo_var, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}
	
	public final int WRITEVU (Object zzZz_fileName, Object zzZz_id, Object zzZz_var_output, Object fieldNo, Object zzZz_var_err, int zzZz_channel) {
		jVar zzZz_FileName = toVar(zzZz_fileName);
		jVar zzZz_Id = toVar(zzZz_id);
		jVar zzZz_Var_output = toVar(zzZz_var_output);
		jVar fieldNo_var = toVar(fieldNo);

		jVar zzZz_Var_err = toVar(zzZz_var_err);
		zzZz_Var_err.CLEAR();

		final int zzRetOpCode = statements.WRITEVU (zzZz_FileName, zzZz_Id, zzZz_Var_output, fieldNo_var, zzZz_Var_err, zzZz_channel);
		session.VarCache.reset(); 
		return zzRetOpCode;
	}

	public final void DIM(jVar targetVar, Object... args) {
		// Each argument becomes one dimension in order, so DIM(v, 10, 5) builds a 10 by 5 array.
		int[] dims = new int[args.length];
		
		for(int i=0; i < args.length; ++i) {
			dims[i] = toInt(args[i]);
		}
		targetVar.aDim(dims);
	}

	public final jVar aGet(jVar sourceVar, Object... args) {
		// A null source is replaced by whatever toVar yields for null before indexing.
		if (sourceVar == null) { sourceVar = (jVar) toVar(sourceVar); }
		int[] dims = new int[args.length];
		for(int i=0; i < args.length; ++i) {
			dims[i] = toInt(args[i]);
		}
		return sourceVar.aGet(dims);
	}

	public final CharArray fGet(Object sourceVar, Object fno, Object vno, Object sno) {
		jVar s = (jVar)toVar(sourceVar);
		// The field number is passed as an Object here, unlike the shorter overloads which convert
		// it with toInt.
		return session.jvHelper.fGet(s, fno, toInt(vno), toInt(sno));
	}

	public final CharArray fGet(Object sourceVar, Object fno, Object vno) {
		jVar s = (jVar)toVar(sourceVar);
		return session.jvHelper.fGet(s, toInt(fno), toInt(vno));
	}

	public final CharArray fGet(Object sourceVar, Object fno) {
		jVar s = (jVar)toVar(sourceVar);
		return session.jvHelper.fGet(s, toInt(fno));
	}

	/**
	 * One index reads a field, two a value, three or more a sub-value; indexes past the third are
	 * ignored, and an empty list fails on args[0].
	 */
	public final jVar get (jVar sourceVar, Integer... args) {
		Object toVar = null;
		toVar = session.VarCache.get();
		switch(args.length) {
		case 1: ((jVar)toVar).set(session.jvHelper.get(sourceVar, args[0], true)); break;
		case 2: ((jVar)toVar).set(session.jvHelper.get(sourceVar, args[0], args[1], true)); break;
		default: ((jVar)toVar).set(session.jvHelper.get(sourceVar, args[0], args[1], args[2], true)); break;
		}
		return (jVar)toVar;
	}

	/**
	 * The characters are copied into a pooled temporary first, so the source array is not changed
	 * by the lookup.
	 */
	public final jVar get(CharArray source, Object... args) {
		Object toVar = session.VarCache.get();
		((jVar)toVar).set(source);
		return get((jVar)toVar, args);
 	}

	/**
	 * The field number is narrowed from long to int before the read.
	 */
	public final jVar get(jVar sourceVar, long fno, int vno, int sno) {
		Object toVar = session.VarCache.get();		
		session.jvHelper.getByRef((jVar)toVar, sourceVar, (int)fno, vno, sno);	
		return (jVar)toVar;
	}

	public final jVar get (jVar sourceVar, Object fno, Object vno, int sno) {
		DynArray source = session.jvHelper.get(sourceVar, toInt(fno), toInt(vno), sno, true);
		Object toVar = session.VarCache.get(source);
		return (jVar)toVar;
	}

	public final jVar get (jVar sourceVar, Object fno, int vno, int sno) {
		DynArray source = session.jvHelper.get(sourceVar, toInt(fno), vno, sno, true);
		Object toVar = session.VarCache.get(source);
		return (jVar)toVar;
	}

	/**
	 * A lone int[] argument is spread into one Object per element, so get(v, new int[]{2,1})
	 * behaves like get(v, 2, 1). With no indexes, args[0] in the default branch throws
	 * ArrayIndexOutOfBoundsException; a fourth and later index is ignored.
	 */
	public final jVar get (jVar sourceVar, Object... args) {
		if (args != null) {
			if (args.length == 1 && args[0] instanceof int[]) {
				int[] arr = (int[]) args[0];
				args = new Object[arr.length];
				for (int i = 0; i < arr.length; ++i) {
					args[i] = arr[i];
				}
			}
		}
		Object toVar = null;
		toVar = session.VarCache.get();
		switch(args.length) {
		case 1: ((jVar)toVar).set(session.jvHelper.get(sourceVar, toInt(args[0]), true)); break;
		case 2: ((jVar)toVar).set(session.jvHelper.get(sourceVar, toInt(args[0]), toInt(args[1]), true)); break;
		default: ((jVar)toVar).set(session.jvHelper.get(sourceVar, toInt(args[0]), toInt(args[1]), toInt(args[2]), true)); break;
		}
		return (jVar)toVar;
	}

	public final void set(final jVar lfs, Object fno, Object vno, Object sno, Object cs, jPosition pos){
		lfs.set(toInt(fno), toInt(vno), toInt(sno), cs, pos);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object vno, Object cs, jPosition pos){
		// Integer.MIN_VALUE marks an absent sub-value index, so this writes at value level; with
		// both marked, the write is at field level.
		lfs.set(toInt(fno), toInt(vno), Integer.MIN_VALUE, cs, pos);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object cs, jPosition pos){
		lfs.set(toInt(fno), Integer.MIN_VALUE, Integer.MIN_VALUE, cs, pos);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object vno, Object sno, Object cs){
		lfs.set(toInt(fno), toInt(vno), toInt(sno), cs, null);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object vno, Object cs){
		lfs.set(toInt(fno), toInt(vno), Integer.MIN_VALUE, cs, null);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, Object fno, Object cs){
		lfs.set(toInt(fno), Integer.MIN_VALUE, Integer.MIN_VALUE, cs, null);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, boolean bVal){
		lfs.set(bVal);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, boolean bVal, jPosition pos){
		lfs.set(bVal, pos);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, CharArray arr){
		lfs.set(arr);
		session.VarCache.reset();
	}
	
	/**
	 * Overloads without a position pass null as the position.
	 */
	public final void set(final jVar lfs, PreciseDecimal arr){
		lfs.set(arr, null);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, PreciseDecimal arr, jPosition pos){
		lfs.set(arr, pos);
		session.VarCache.reset();
	}

	public final void set(final jVar lfs, char cVal){
		lfs.set(cVal);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, long lVal){
		lfs.set(lVal, null);
		session.VarCache.reset();
	}
	
	public final void set(final jVar lfs, int[] vnos){
		lfs.set(vnos);
		session.VarCache.reset();
	}
	
	/**
	 * When the source is a pooled temporary (cache index 0 or above), its content is swapped into
	 * the target instead of copied; the source must not be used afterwards, since the reset that
	 * follows releases the pool slot it sits in.
	 */
	public final jVar set(final jVar lfs, final jVar rfs){ 
		if (rfs != null && rfs.getCacheIndex() >= 0) {
			session.jvHelper.swap(lfs, rfs);
		} else {
			lfs.set(rfs);	
		}
		session.VarCache.reset();
		return lfs;
	}

	/*
	 * jVarPD related
	 */ 
	public final PreciseDecimal set(final PreciseDecimal dst, final PreciseDecimal src) {
		dst.set(src);
		return dst;
	}
	
	public final PreciseDecimal set(final PreciseDecimal dst, double src) {
		dst.set(new PreciseDecimal(src));
		return dst;
	}
	
	public final PreciseDecimal set(final PreciseDecimal dst, long src) {
		dst.set(new PreciseDecimal(src));
		return dst;
	}
	
	/**
	 * A non-numeric source only prints a message; conversion still goes ahead through
	 * toBigDecimal.
	 */
	public final PreciseDecimal set(final PreciseDecimal dst, jVar src) {
		if(!src.IsNumeric()) {
			System.out.println("ERROR !!!!!!!!!");
		}
		dst.set(new PreciseDecimal(src.toBigDecimal()));
		return dst;
	}
	
	public final PreciseDecimal set(final PreciseDecimal dst, int src) {
		dst.set(new PreciseDecimal(src));
		return dst;
	}
	
	/**
	 * true stores 1 and false stores 0.
	 */
	public final PreciseDecimal set(final PreciseDecimal dst, boolean src) {
		if(src) {
			dst.set(1L);
		}else {
			dst.set(0L);
		}
		return dst;
	}
		
}
