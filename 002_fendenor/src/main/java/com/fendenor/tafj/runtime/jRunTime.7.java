package com.fendenor.tafj.runtime;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSelectList;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.functions.jFunctions;
import com.fendenor.tafj.runtime.statements.jStatements;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class jRunTime extends jBaseInternalFunctions implements Constants {

	// service Layer
	public jFunctions functions = null;
	public jStatements statements = null;
	public jSession session = null;
	public jAtVariable atVar = null;

	private jVar ITYPE_RET = null;

	public final jVar TRANS(Object p1, Object p2, Object p3, Object p4) {
		jVar file = toVar(p1), id = toVar(p2), field = toVar(p3), type = toVar(p4);
		return TRANS(file.toString(), id.toString(), field.toString(), type.toString());
	}
	
	public final jVar TRANS(String sfile, String id, String field, String type) {
		
		// SELECT fills select list 0 with the dictionary keys scanned below; OPEN returning 1
		// means failure.
		EXECUTE(toVar("SELECT DICT " + sfile), null,null,null,null,null, null);
		
		jVar file = jVarFactory.get();
		
		int pos = -1;
		if(statements.OPEN(toVar("DICT"), toVar(sfile), file, toVar(null), 1)!=1) {
			jSelectList sl = session.getSelectList(0).getSelectList();
			while(sl.hasNext()) {
				String key = sl.next();
				if (field.equals(key)) {
					// Read record from dict and check if D type
					jVar rec = jVarFactory.get();
					statements.READ(rec, file, toVar(key), toVar(null), 3);
					// Only D-type entries give a position; attribute 2 holds the field number.
					if(session.jvHelper.get(rec, 1,false).toString().equals("D")) {
						pos = jVarFactory.get(session.jvHelper.get(rec, 2, false)).intValue();
						break;
					}
				}
			}
		}
		// Open data file based on pos
		if(pos >= 0) {
			jVar data = jVarFactory.get();
			if (statements.OPEN(toVar(null), toVar(sfile), data, toVar(null), 1) != 1) {
				jVar rec = jVarFactory.get();
				statements.READ(rec, data, toVar(id), toVar(null), 3);
				return jVarFactory.get(session.jvHelper.get(rec, pos, true));
			}
		}
		// When the value cannot be resolved, conversion type "C" gives an empty value and any
		// other type echoes the id.
		if(type.equals("C"))
			return jVarFactory.get();
		return jVarFactory.get(id);
	}

	private int getPartPointer(String fp) {
		int p = fp.indexOf('@');
		if (p >= 0 && p < fp.length()-1 && Character.isDigit(fp.charAt(p+1)))
			return fp.charAt(p+1)-'0';
		return -1;
	}

	/**
	 * s must be non-empty: charAt(0) runs before the length check, so "" throws. A lone quote
	 * character is returned unchanged.
	 */
	private String noQuotes(String s) {
		if (s.charAt(0) == '"' && s.charAt(s.length()-1) == '"' && s.length() > 1)
			return s.substring(1, s.length()-1);
		else if (s.charAt(0) == '\'' && s.charAt(s.length()-1) == '\'' && s.length() > 1)
			return s.substring(1, s.length()-1);
		else
			return s;
	}

	/**
	 * Static, so shared across all sessions and threads, keyed "table*field"; entries are never
	 * removed.
	 */
	private static HashMap<String, Integer> hmCacheDictPos = new HashMap<String, Integer>();

	private void resolvePartIType(String[] fp, int i) throws Exception {
		// Any part this part points to is resolved first, so its value is already in fp when this
		// one is evaluated.
		int p = getPartPointer(fp[i]);
		if (p >= 0)
			resolvePartIType(fp, p-1);
		if (fp[i].startsWith("I" + ConstantsBasic.sFM)) {
			String fid = fp[i].substring(2).trim();
			if (fid.equals("@ID")) {
				fp[i] = atVar.ID.toString();
				return;
			}
			String tbl = atVar.FILENAME.toString();
			// Company-prefixed names reduce to "F" plus the suffix from the first '.', e.g.
			// "FBNK.CUSTOMER" gives "F.CUSTOMER", so all companies share one cache key.
			if (tbl.startsWith("F")) {
				int pos = tbl.indexOf('.');
				if (pos > 0)
					tbl = "F" + tbl.substring(pos);
			}
			int pos = tbl.indexOf("$");
			if (pos >0)
				tbl = tbl.substring(0, pos);
			
			Integer iPos = null;
			boolean bGetDict = false;
			// Cache miss only: the dictionary is selected and scanned. Positions are cached only
			// for D-type fields, so I-types are re-evaluated on every call.
			if ((iPos = hmCacheDictPos.get(tbl+"*"+fid)) == null) {
				bGetDict = true;
				EXECUTE(toVar("SELECT DICT " + tbl), null,null,null,null,null, null);
				
				jVar file = jVarFactory.get();
				
				if(statements.OPEN(toVar("DICT"), toVar(tbl), file, toVar(null), 1)!=1) {
					jSelectList sl = session.getSelectList(0).getSelectList();
					while(sl.hasNext()) {
						String key = sl.next();
						if (fid.equals(key)) {
							// Read record from dict
							jVar rec = jVarFactory.get();
							statements.READ(rec, file, toVar(key), toVar(null), 3);
							String type = session.jvHelper.get(rec, 1,false).toString();
							if (type.equals("D")) {
								iPos = jVarFactory.get(session.jvHelper.get(rec, 2, false)).intValue();
								break;
							} else if (type.equals("I")) {
								String itp = session.jvHelper.get(rec, 2, false).toString();
								if (itp.endsWith("]")) {
									pos = itp.indexOf('[');
									// fid is rebound to the inner field; only a D-type match sets
									// iPos, so any cache entry is keyed by the resolved field.
									fid = itp.substring(0, pos);
									String keys = itp.substring(pos+1, itp.length()-1);
									fp[i] = "I" + ConstantsBasic.sFM + fid;
									resolvePartIType(fp, i);
									StringTokenizer st = new StringTokenizer(keys, ",");
									int nk = st.countTokens();
									String r = null;
									switch (nk) {
									case 2:
										r = FIELD(fp[i], noQuotes(st.nextToken()), noQuotes(st.nextToken())).toString();
										break;
									case 3:
										r = FIELD(fp[i], noQuotes(st.nextToken()), noQuotes(st.nextToken()), noQuotes(st.nextToken())).toString();
										break;
									}
									if (r == null)
										r = "";
									fp[i] = r;
								} else if (itp.startsWith("FIELD(")) {
									String keys = itp.substring(6, itp.length()-1);
									StringTokenizer st = new StringTokenizer(keys, ",");
									fid = st.nextToken();
									fp[i] = "I" + ConstantsBasic.sFM + fid;
									resolvePartIType(fp, i);
									String r = FIELD(fp[i], noQuotes(st.nextToken()), noQuotes(st.nextToken())).toString();
									logger_ITYPE.error("IType : " + itp + " Returning : " + r);
									fp[i] = r;
								} else
									throw new Exception("Unhandled ITYPE : " + rec);
							}
						}
					}
				}
			}
			if (iPos != null) {
				if (bGetDict)
					hmCacheDictPos.put(tbl+"*"+fid, iPos);
				// Position 0 means the record key.
				if (iPos.intValue() == 0)
					fp[i] = atVar.ID.toString();
				else {
					fp[i] = session.jvHelper.get(atVar.RECORD, iPos, false).toString();
				}
			}
		}
	}

	static final Logger logger_ITYPE = LoggerFactory.getLogger("ITYPE");
	
	public final jVar ITYPE(Object p1) {
		if (ITYPE_RET == null)
			ITYPE_RET = jVarFactory.get("--> ITYPE <--");
		if (logger_ITYPE.isDebugEnabled()) {
			if (session.IsDebuggerEnabled())
				logger_ITYPE.debug("IType : " + p1 + "  CallStack : " + session.getBasicCallStack().toString().replace("\n", ""));
			else
				logger_ITYPE.debug("IType : " + p1 + "  CallStack : " + "N/A");
			// Extra state dump only at debug level; the unconditional call-stack warning near the
			// end covers the failure path.
			logger_ITYPE.debug("@RECORD : " + atVar.RECORD + "\n@FILENAME : " + atVar.FILENAME + "\n@ID : " + atVar.ID);
		}
		String error = null;
		String defI = null;
		try {
			// Clears select list 0 before any dictionary SELECT runs here, so TRANS and the part
			// resolver never pick up keys left over from an earlier select; the finally block
			// clears it again on every exit path.
			CLEARSELECT(null);
			// Attribute 2 of the dictionary record is the expression; its prefix or suffix picks
			// the branch: TRANS(...), FIELD(...), name[...], a ';'-separated part list, or a plain
			// field with an optional <value,subvalue> suffix.
			String type = session.jvHelper.get(toVar(p1),2,false).toString();
			if(type.startsWith("TRANS(")) {
				// Arguments are split on ',' with no quote awareness, so a quoted comma inside an
				// argument breaks the split; exactly four parts are read, fewer throws and is
				// caught below.
				String[] fp = type.substring("TRANS(".length(), type.length()-1).split(",");
				for(int i=0; i<fp.length; ++i)
					if(fp[i].equals("@ID") )
						fp[i] = atVar.ID.toString().trim();
					else
						fp[i] = noQuotes(fp[i].trim());
				return TRANS(fp[0], fp[1], fp[2], fp[3]);
			} else if(type.startsWith("FIELD(")) {
				type = type.substring("FIELD(".length(), type.length()-1);
				String[] fp = type.split(",");
				boolean isID = false;
				for(int i=0; i<fp.length; ++i)
					if(fp[i].equals("@ID") ) {
						isID = true;
						fp[i] = atVar.ID.toString().trim();
					} else
						fp[i] = noQuotes(fp[i].trim());

				// When the first argument is a field name rather than @ID, getSSRecordFieldValue
				// is looked up with the table part after the first '.' of @FILENAME; an empty
				// result keeps the literal argument.
				if (!isID) {
					String table = atVar.FILENAME.toString().trim();
					String ssrValueString = getSSRecordFieldValue(table.substring(table.indexOf(".")+1,table.length()), fp[0]);
					if (ssrValueString.length() > 0)
						fp[0] = ssrValueString;
				}

				jVar val = null;
				if (fp.length == 3) {
					val = jVarFactory.get(FIELD(fp[0], fp[1], fp[2]));
				} else if (fp.length == 4) {
					val = jVarFactory.get(FIELD(fp[0], fp[1], fp[2], fp[3]));
				}
				// Any argument count other than 3 or 4 leaves val null and falls through to the
				// generic part-list handling below.
				if (val != null)
					return val;
			} else if (type.endsWith("]")) {
				int pos = type.indexOf("[");
				if (pos > 0) {
					String fid = type.substring(0, pos);
					String[] fp = type.substring(pos+1, type.length()-1).split(",");
					ArrayList j = new ArrayList();
					String k = "";
					// Four comma-separated parts mean the delimiter itself was a quoted comma that
					// the split cut in two, so "," is restored as the first FIELD argument.
					if (fp.length == 4) { // replace coma
						j.add(",");
					}
					for (int i=0; i<fp.length; ++i) {
						String s = noQuotes(fp[i].trim());
						// Entries still starting with a quote after noQuotes are dropped; that
						// happens only for the halves of the split comma, e.g. '"' and '"'.
						if (s.charAt(0) != '"' && s.charAt(0) != '\'')
							j.add(s);
					}

					int fld = getFieldPos(atVar.FILENAME.toString(), fid);
					String rec = null;
					// getFieldPos returns 0 for the key, so @ID is used; a negative result means
					// the field was not found and an empty string is used.
					if (fld == 0)
						rec = atVar.ID.toString();
					else if (fld < 0)
						rec = "";
					else
						rec = session.jvHelper.get(atVar.RECORD, fld, false).toString();

					jVar val = null;
					switch (j.size()) {
					case 1:
						val = jVarFactory.get(fGet(rec, j.get(0)));
						break;
					case 2:
						val = jVarFactory.get(fGet(rec, j.get(0), j.get(1)));
						break;
					case 3:
						val = jVarFactory.get(fGet(rec, j.get(0), j.get(1), j.get(2)));
						break;
					}
					if (val != null)
						return val;
				}
			}
			
			String fid = "";
			StringTokenizer st = new StringTokenizer(toVar(p1).toString(),";");
			int n = st.countTokens(), i=0;
			String[] fp = new String[n];
			while (st.hasMoreTokens()) {
				fp[i++] = st.nextToken();
			}
			fid = fp[n-1];
			defI = fid;
			int p = getPartPointer(fid);
			if (p >= 0) {
				// Resolves part n in place, then textually replaces "@n" with its value; only one
				// single-digit pointer is handled.
				resolvePartIType(fp, p-1);
				fid = fid.replace("@"+p, fp[p-1]);
			}
			fid = fid.trim();
			if (fid.startsWith("SUBR(\"ENQ.TRANS\"")) {
				
				// Index 16 is the length of SUBR("ENQ.TRANS" and skips it; the trailing ')' is
				// dropped, leaving the comma-led argument list.
				String fid0 = fid.substring(17-1, fid.length()-1);

				String subr = "ENQ.TRANS";
				st = new StringTokenizer(fid0, ",");
				if (subr.startsWith("\""))
					subr = subr.substring(1, subr.length()-1);
				// Slot 0 receives the subroutine's result; the quote-stripped arguments follow in
				// order.
				Object[] args = new Object[st.countTokens()+1];
				args[0] = jVarFactory.get();
				i = 1;
				while (st.hasMoreTokens()) {
					String arg =  st.nextToken().trim();
					if (arg.startsWith("\""))
						arg = arg.substring(1, arg.length()-1);
					args[i++] = arg;
				}
				CALL_AT(subr , args);
				// Only value 1, subvalue 1 of field 1 of the returned result is kept.
				jVar val = jVarFactory.get(session.jvHelper.get(toVar(args[0]),1,1,1,true));
				if (logger_ITYPE.isDebugEnabled())
					logger_ITYPE.debug("ITYPE : " + p1 + " Returning : "+val);
				return val;
			}
			
			// Split the dict id from its optional <value,subvalue> part
			int pos = type.indexOf('<');
			String args[] = null;
			String valuePos = null;
			boolean b = false;
			if (pos > 0) {
				valuePos = type.substring(pos+1, type.length()-1);
				type = type.substring(0, pos);
				// Tests with '> 0', so a placeholder at the very start is not replaced; when one
				// is replaced, or for LOCAL.REF, the leading coordinate is dropped below and only
				// the part after the first ',' is kept.
				if (valuePos.indexOf("@COMPANYNO") > 0) {
					valuePos = valuePos.replace("@COMPANYNO", atVar.COMPANYNO.toString());
					b = true;
				}
				if (valuePos.indexOf("@LANGNO") > 0) {
					valuePos = valuePos.replace("@LANGNO", atVar.LANGNO.toString());
					b = true;
				}
				if (type.equals("LOCAL.REF"))
					b = true;
				if (b) {
					pos = valuePos.indexOf(",");
					if (pos > 0)
						valuePos = valuePos.substring(pos+1);
				}
			}

			int id = -1;
			jVar name = jVarFactory.get();
			if (OPEN("DICT", atVar.FILENAME, name, null , 2) == 1)
				throw new Exception("Failed to opend Dict for " + atVar.FILENAME);
			jVar val = jVarFactory.get();
			if (READ(val, name, type, null, 2) == 1)
				throw new Exception("Failed to read Dict for " + atVar.FILENAME + ", ID : " + type );
			
			// Attribute 2 must be numeric; otherwise NumberFormatException is caught below and the
			// failure text is returned.
			id = Integer.parseInt(session.jvHelper.get(val,2,false).toString());
			
			args = (valuePos != null ? valuePos.split(",") : new String[0]);
			val = null;
			switch (args.length) {
			case 0:
				val = jVarFactory.get(session.jvHelper.get(atVar.RECORD, id, false));
				break;
			case 1:
				val = jVarFactory.get(session.jvHelper.get(atVar.RECORD, id, Integer.parseInt(args[0]), false));
				break;
			case 2:
				val = jVarFactory.get(session.jvHelper.get(atVar.RECORD, id, Integer.parseInt(args[0]), Integer.parseInt(args[1]), false));
				break;
			}
			if (val != null)
				return val;
		} catch (Exception e) {
			error = "IType : " + p1 + " Returning : nothing\n@RECORD : " + atVar.RECORD + "\n@FILENAME : " + atVar.FILENAME + "\n@ID : " + atVar.ID + "\n" + e.getMessage();
			logger_ITYPE.warn(error);
		} finally {
			CLEARSELECT(null);
		}
		if (session.IsDebuggerEnabled())
			logger_ITYPE.warn("IType : " + p1 + "  CallStack : " + session.getBasicCallStack().toString().replace("\n", ""));
		else
			logger_ITYPE.warn("IType : " + p1 + "  CallStack : " + "N/A");

		// A failure returns the text with the original part-list expression; a fall-through with
		// no exception returns the shared ITYPE_RET marker.
		return (error!=null?jVarFactory.get("Itype failed with def: "+defI):ITYPE_RET);
	}
	
	// JMS
	public final jVar JMSGETCONTEXT(Object env) {
		jVar varEnv = toVar(env);
		jVar ret = functions.JMSGETCONTEXT(varEnv);
		session.get_runtimeStats().addMethodCall("JMSCONTEXT");
		return ret;
	}
	
	public final jVar JMSGETSESSION(Object context, Object factoryID) {
		jVar varContext = toVar(context);
		jVar varFactoryID = toVar(factoryID);
		jVar ret = functions.JMSGETSESSION(varContext, varFactoryID);
		session.get_runtimeStats().addMethodCall("JMSGETSESSION");
		return ret;
	}
	
	public final jVar JMSGETSESSION(Object environment, Object factoryID, Object userName, Object password) {
		jVar varEnvironment = toVar(environment);
		jVar varFactoryID = toVar(factoryID);
		jVar varUserName = toVar(userName);
		jVar varPassword = toVar(password);
		jVar ret = functions.JMSGETSESSION(varEnvironment, varFactoryID, varUserName, varPassword);
		session.get_runtimeStats().addMethodCall("JMSGETSESSION");
		return ret;
	}
	
	public final jVar JMSGETQUEUE(Object jmsSession, Object context, Object queueID) {
		jVar varSession = toVar(jmsSession);
		jVar varContext = toVar(context);
		jVar varQueueID = toVar(queueID);
		jVar ret = functions.JMSGETQUEUE(varSession, varContext, varQueueID);
		session.get_runtimeStats().addMethodCall("JMSGETQUEUE");
		return ret;
	}
	
	public final jVar JMSPOST(Object jmsSession, Object queue, Object mesage) {
		jVar varSession = toVar(jmsSession);
		jVar varQueue = toVar(queue);
		jVar varMessage = toVar(mesage);
		jVar ret = functions.JMSPOST(varSession, varQueue, varMessage);
		session.get_runtimeStats().addMethodCall("JMSPOST");
		return ret;
	}
	
	public final jVar JMSGET(Object closure) {
		jVar varClosure = toVar(closure);
		jVar ret = functions.JMSGET(varClosure);
		session.get_runtimeStats().addMethodCall("JMSGET");
		return ret;
	}
	
	public final jVar JMXMANAGEMDBSTATUS(Object destination,
            Object cMDName, Object defaultValue) {
		
		jVar varDestination = toVar(destination);
		jVar varCMDName = toVar(cMDName);
		jVar varDefaultValue = toVar(defaultValue);
		jVar ret = functions.JMXMANAGEMDBSTATUS(varDestination, varCMDName, varDefaultValue);
		session.get_runtimeStats().addMethodCall("JMXMANAGEMDBSTATUS");
		return ret;
	}
	
	// Queue
	
	public final jVar QueueOpen(Object queueName) {
		jVar varQueueName = toVar(queueName);
		jVar ret = functions.QueueOpen(varQueueName);
		session.get_runtimeStats().addMethodCall("QueueOpen");
		return ret;
	}
	
	public final jVar QueueCreateName(Object queueNameSrc) {
		jVar varQueueNameSrc = toVar(queueNameSrc);
		jVar ret = functions.QueueCreateName(varQueueNameSrc);
		session.get_runtimeStats().addMethodCall("QueueCreateName");
		return ret;
	}
	
	public final jVar QueueCreate() {
		jVar ret = functions.QueueCreate();
		session.get_runtimeStats().addMethodCall("QueueCreate");
		return ret;
	}
	
	public final jVar QueueGetName(Object queue) {
		jVar varQueue = toVar(queue);
		jVar ret = functions.QueueGetName(varQueue);
		session.get_runtimeStats().addMethodCall("QueueGetName");
		return ret;
	}
	
	public final long QueueGetCount(Object queueNameID) {
		jVar varQueueNameID = toVar(queueNameID);
		long ret = functions.QueueGetCount(varQueueNameID);
		session.get_runtimeStats().addMethodCall("QueueGetCount");
		return ret;
	}

	public final jVar QueuePush(Object queueNameID, Object  objectToPush) {
		jVar varQueueNameID = toVar(queueNameID);
		jVar varObjectToPush = toVar(objectToPush);
		jVar ret = functions.QueuePush(varQueueNameID, varObjectToPush);
		session.get_runtimeStats().addMethodCall("QueuePush");
		return ret;
	}

	public final jVar QueueForcePush(Object queueNameID, Object objectToPush) {
		jVar varQueueNameID = toVar(queueNameID);
		jVar varObjectToPush = toVar(objectToPush);
		jVar ret = functions.QueueForcePush(varQueueNameID, varObjectToPush);
		session.get_runtimeStats().addMethodCall("QueueForcePush");
		return ret;
	}
	
	public final jVar QueuePull(Object queueNameID) {
		jVar varQueueNameID = toVar(queueNameID);
		jVar ret = functions.QueuePull(varQueueNameID);
		session.get_runtimeStats().addMethodCall("QueuePull");
		return ret;
	}
		
	public final long QueueIsEmpty(Object queueNameID) {
		jVar varQueueNameID = toVar(queueNameID);
		session.get_runtimeStats().addMethodCall("QueueIsEmpty");
		return functions.QueueIsEmpty(varQueueNameID);
	}
	
	public final jVar QueueGetStatusQueue(Object sCurDte) {
		jVar varCurDate = toVar(sCurDte);
		jVar ret = functions.QueueGetStatusQueue(varCurDate);
		session.get_runtimeStats().addMethodCall("QueueGetStatusQueue");
		return ret;
	}
	
	public final jVar QueueReset(Object sQueueNameID) {
		jVar varQueueNameID = toVar(sQueueNameID);
		jVar ret = functions.QueueReset(varQueueNameID);
		session.get_runtimeStats().addMethodCall("QueueReset");
		return ret;
	}
	
	@Deprecated
    public final jVar QueueSetStatusQueueLoaded(Object arg) {
        return toVar(arg);
    }

}
