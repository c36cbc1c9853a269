package com.fendenor.tafj.basic;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

/**
 * Generates the Java source of table accessor methods (read, write, delete, exists and their
 * variants) for a component table.
 */
public class JavaTreeWalker extends TreeParser implements JavaTreeWalkerTokenTypes
	 , JavaTreeWalkerTypeInt{
	Analyser analyser;

	/**
	 * Walks one table declaration subtree and, outside guessing mode, prints the Java source of
	 * its accessor methods. It always emits the table, Read, Write, Delete, ReadU and Exists
	 * accessors; ReadUnique is emitted only when the optional second name is present, and
	 * CacheRead plus every Nau, Arc and His variant only when it is absent.
	 */
	public final  void publictablest(AST _t) throws RecognitionException  {
		
		// Input root, kept in the generated-walker style. It is not read again in this method.
		AST publictablest_AST_in = (_t == ASTNULL) ? null : (AST)_t;
		AST d = null;
		AST commonname = null;
		AST f = null;
		
		AST sFileName = null;
		String file = "";
		AST sTableName = null;
		
		while (!analyser.isComponent) return;
		
		int bFirstToken = 0;
		String sTemp = "";
		
		
		try {      // for error handling
			AST __t120 = _t;
			d = _t==ASTNULL ? null:(AST)_t;
			match(_t,139);
			_t = _t.getFirstChild();
			sTableName = _t;
			match(_t,70);
			_t = _t.getNextSibling();
			// The node after the table name is matched but not used for output.
			f = _t==ASTNULL ? null : (AST)_t;
			match(_t,50);
			_t = _t.getNextSibling();
			// A missing sibling is replaced by ASTNULL so the switch can read a type, and the
			// default branch then reports it as no viable alternative instead of failing on null.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The optional name is consumed only when it is present. Its presence alone decides
			// which accessor groups are generated below.
			case 51:
			{
				commonname = _t;
				match(_t,51);
				_t = _t.getNextSibling();
				break;
			}
			// With no optional name, the node here is already the file name, so nothing is
			// consumed and the match after the switch takes it.
			case 70:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(_t);
			}
			}
			// The file name must follow, whichever branch of the switch was taken. Its text is the
			// base of every file argument in the generated code.
			sFileName = _t;
			match(_t,70);
			_t = _t.getNextSibling();
			// Restores the saved root and steps to its sibling, so the walk resumes after the
			// whole declaration whatever was consumed inside it.
			_t = __t120;
			_t = _t.getNextSibling();
			
			
			
			// Output is printed only when guessing is zero. During a syntactic-predicate trial the
			// tree is matched but nothing is printed, so a trial cannot leave partial methods in
			// the output.
			if (inputState.guessing==0) {
			
			  file = sFileName.getText();
			  // Only a leading "F." is removed: "F.CUSTOMER" becomes "CUSTOMER". Every generated
			  // call adds "F." back, so both spellings of the name reach the runtime as
			  // "F.CUSTOMER".
			  if (file.startsWith("F.")) file = file.substring(2);
			
			  // This accessor and the _Read accessor have identical bodies apart from the method
			  // name, and both log the operation as "Read".
			  println("public jVar table" + sTableName.getText() + "(Object recordId, Object error) {");
			  println("    jVar jvRecord = jVarFactory.get();");
			  println("    jVar jvFilePtr = jVarFactory.get();");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  // The usage log names the program without a leading "component.". For example,
			  // "component.ACME.SERVICE" is logged as "ACME.SERVICE"; other names are logged
			  // unchanged.
			  sTemp = analyser.progName;
			  if (sTemp.startsWith("component."))
			    sTemp = sTemp.substring(10);
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Read\", \"" + file + "\");");
			  println("    }");
			  // In every generated accessor, unit-test sessions call the stub found under the
			  // routine name instead of the routine's INSTANCE. Both branches pass the same
			  // arguments, so a stub must accept the same signature as the routine it replaces.
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error);");
			  println("        return jvRecord;");
			  println("    } else {");
			  println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error);");
			  println("        return jvRecord;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  println("public jVar " + sTableName.getText() + "_Read(Object recordId, Object error) {");
			  println("    jVar jvRecord = jVarFactory.get();");
			  println("    jVar jvFilePtr = jVarFactory.get();");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Read\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error);");
			  println("        return jvRecord;");
			  println("    } else {");
			  println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error);");
			  println("        return jvRecord;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  if (commonname != null)
			  {
			    // Takes an extra retry argument that is passed through to the routine unchanged.
			    // It is emitted only for tables with the optional name.
			    println("public jVar " + sTableName.getText() + "_ReadUnique(Object recordId, Object error, Object retry) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadUnique\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READ.UNIQUE\").invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READ_UNIQUE_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    // Unlike the other read accessors, this one creates no file pointer and passes
			    // only the id, the record and the error to the cache routine.
			    println("public jVar " + sTableName.getText() + "_CacheRead(Object recordId, Object error) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"CacheRead\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"CACHE.READ\").invoke(\"F." + file + "\", jvRecordId, jvRecord, error);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        CACHE_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, error);");
			    println("        return jvRecord;");
			    println("    }");	
			    println("}");
			    
			    println("");
			  }
			  
			  // Write and Delete accessors always return null. Any outcome reaches the caller only
			  // through whatever the routine does with its arguments.
			  println("public jVar " + sTableName.getText() + "_Write(Object recordId, Object record) {");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Write\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.WRITE\").invoke(\"F." + file + "\", jvRecordId, record);");
			  println("        return null;");
			  println("    } else {");
			  println("        F_WRITE_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, record);");
			  println("        return null;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  println("public jVar " + sTableName.getText() + "_Delete(Object recordId) {");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Delete\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.DELETE\").invoke(\"F." + file + "\", jvRecordId);");
			  println("        return null;");
			  println("    } else {");
			  println("        F_DELETE_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId);");
			  println("        return null;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  println("public jVar " + sTableName.getText() + "_ReadU(Object recordId, Object error, Object retry) {");
			  println("    jVar jvRecord = jVarFactory.get();");
			  println("    jVar jvFilePtr = jVarFactory.get();");
			  println("    jVar jvRecordId = jVarFactory.get(recordId);");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadU\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"F.READU\").invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			  println("        return jvRecord;");
			  println("    } else {");
			  println("        F_READU_cl.INSTANCE(this.session).invoke(\"F." + file + "\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			  println("        return jvRecord;");
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  // Exists passes one string: the file name, then the runtime value sFM, then
			  // "NO.FATAL.ERROR". The result comes back in jvRet. sFM is not defined here, so the
			  // class receiving this source must provide it.
			  println("public jVar " + sTableName.getText() + "_Exists() {");
			  println("    jVar jvRet = jVarFactory.get();");
			  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			  
			  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"Exists\", \"" + file + "\");");
			  println("    }");
			  println("    if (this.session.isUnitTest()) {");  
			  println("        this.session.findStub(\"OPF\").invoke(\"F." + file + "\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			  println("        return jvRet;");
			  println("    } else {");
			  println("        OPF_cl.INSTANCE(this.session).invoke(\"F." + file + "\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			  println("        return jvRet;");	    
			  println("    }");
			  println("}");
			  
			  println("");
			  
			  if (commonname == null)
			  {
				  // The Nau accessors call the same routines as the plain ones but add "$NAU" to
				  // the file name, for example "F.CUSTOMER$NAU". The log still records the
				  // unsuffixed name, and the operation name tells the variants apart.
				  println("public jVar " + sTableName.getText() + "_ReadNau(Object recordId, Object error) {");
				  println("    jVar jvRecord = jVarFactory.get();");
				  println("    jVar jvFilePtr = jVarFactory.get();");
				  println("    jVar jvRecordId = jVarFactory.get(recordId);");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");  
				  println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "$NAU\", jvRecordId, jvRecord, jvFilePtr, error);");
				  println("        return jvRecord;");
				  println("    } else {");
				  println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\", jvRecordId, jvRecord, jvFilePtr, error);");
				  println("        return jvRecord;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			
			  if (commonname == null)
			  {
				  println("public jVar " + sTableName.getText() + "_WriteNau(Object recordId, Object record) {");
				  println("    jVar jvRecordId = jVarFactory.get(recordId);");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"WriteNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");  
				  println("        this.session.findStub(\"F.WRITE\").invoke(\"F." + file + "$NAU\", jvRecordId, record);");
				  println("        return null;");
				  println("    } else {");
				  println("        F_WRITE_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\", jvRecordId, record);");
				  println("        return null;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			  	  
			  if (commonname == null)
			  {
				  println("public jVar " + sTableName.getText() + "_DeleteNau(Object recordId) {");
				  println("    jVar jvRecordId = jVarFactory.get(recordId);");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"DeleteNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");
				  println("        this.session.findStub(\"F.DELETE\").invoke(\"F." + file + "$NAU\", jvRecordId);");
				  println("        return null;");
				  println("    } else {");
				  println("        F_DELETE_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\", jvRecordId);");
				  println("        return null;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			  
			  if (commonname == null)
			  {
				  println("public jVar " + sTableName.getText() + "_ReadUNau(Object recordId, Object error, Object retry) {");
				  println("    jVar jvRecord = jVarFactory.get();");
				  println("    jVar jvFilePtr = jVarFactory.get();");
				  println("    jVar jvRecordId = jVarFactory.get(recordId);");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadUNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");  
				  println("        this.session.findStub(\"F.READU\").invoke(\"F." + file + "$NAU\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
				  println("        return jvRecord;");
				  println("    } else {");
				  println("        F_READU_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
				  println("        return jvRecord;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			  
			  if (commonname == null)
			  {
				  println("public jVar " + sTableName.getText() + "_ExistsNau() {");
				  println("    jVar jvRet = jVarFactory.get();");
				  println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
				  
				  println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ExistsNau\", \"" + file + "\");");
				  println("    }");
				  println("    if (this.session.isUnitTest()) {");
				  println("        this.session.findStub(\"OPF\").invoke(\"F." + file + "$NAU\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
				  println("        return jvRet;");
				  println("    } else {");
				  println("        OPF_cl.INSTANCE(this.session).invoke(\"F." + file + "$NAU\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
				  println("        return jvRet;");
				  println("    }");
				  println("}");
				  
				  println("");
			  }
			  
			  if (commonname == null)
			  {			  
			    // The Arc accessors follow the Nau pattern with a "$ARC" suffix.
			    println("public jVar " + sTableName.getText() + "_ReadArc(Object recordId, Object error) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "$ARC\", jvRecordId, jvRecord, jvFilePtr, error);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\", jvRecordId, jvRecord, jvFilePtr, error);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_WriteArc(Object recordId, Object record) {");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"WriteArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.WRITE\").invoke(\"F." + file + "$ARC\", jvRecordId, record);");
			    println("        return null;");
			    println("    } else {");
			    println("        F_WRITE_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\", jvRecordId, record);");
			    println("        return null;");
			    println("    }");	    
			    println("}");
			    
			    println("");
			  }		
			    
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_DeleteArc(Object recordId) {");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"DeleteArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.DELETE\").invoke(\"F." + file + "$ARC\", jvRecordId);");
			    println("        return null;");
			    println("    } else {");
			    println("        F_DELETE_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\", jvRecordId);");
			    println("        return null;");
			    println("    }");	    
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_ReadUArc(Object recordId, Object error, Object retry) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadUArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READU\").invoke(\"F." + file + "$ARC\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READU_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_ExistsArc() {");
			    println("    jVar jvRet = jVarFactory.get();");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ExistsArc\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");
			    println("        this.session.findStub(\"OPF\").invoke(\"F." + file + "$ARC\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			    println("        return jvRet;");
			    println("    } else {");
			    println("        OPF_cl.INSTANCE(this.session).invoke(\"F." + file + "$ARC\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			    println("        return jvRet;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    // The His accessors follow the Nau pattern with a "$HIS" suffix.
			    println("public jVar " + sTableName.getText() + "_ReadHis(Object recordId, Object error) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READ\").invoke(\"F." + file + "$HIS\", jvRecordId, jvRecord, jvFilePtr, error);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READ_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\", jvRecordId, jvRecord, jvFilePtr, error);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_WriteHis(Object recordId, Object record) {");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"WriteHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.WRITE\").invoke(\"F." + file + "$HIS\", jvRecordId, record);");
			    println("        return null;");
			    println("    } else {");
			    println("        F_WRITE_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\", jvRecordId, record);");
			    println("        return null;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {		    
			    println("public jVar " + sTableName.getText() + "_DeleteHis(Object recordId) {");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"DeleteHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.DELETE\").invoke(\"F." + file + "$HIS\", jvRecordId);");
			    println("        return null;");
			    println("    } else {");
			    println("        F_DELETE_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\", jvRecordId);");
			    println("        return null;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_ReadUHis(Object recordId, Object error, Object retry) {");
			    println("    jVar jvRecord = jVarFactory.get();");
			    println("    jVar jvFilePtr = jVarFactory.get();");
			    println("    jVar jvRecordId = jVarFactory.get(recordId);");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ReadUHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");  
			    println("        this.session.findStub(\"F.READU\").invoke(\"F." + file + "$HIS\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    } else {");
			    println("        F_READU_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\", jvRecordId, jvRecord, jvFilePtr, error, retry);");
			    println("        return jvRecord;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			  
			  if (commonname == null)
			  {
			    println("public jVar " + sTableName.getText() + "_ExistsHis() {");
			    println("    jVar jvRet = jVarFactory.get();");
			    println("    if (jRunTime.logComponentUsageEnabled(this.session)){");
			    
			    println("         jRunTime.logComponentUsage(this.session, \"" + sTemp + "\", \"TABLE\", \"ExistsHis\", \"" + file + "\");");
			    println("    }");
			    println("    if (this.session.isUnitTest()) {");
			    println("        this.session.findStub(\"OPF\").invoke(\"F." + file + "$HIS\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			    println("        return jvRet;");
			    println("    } else {");
			    println("        OPF_cl.INSTANCE(this.session).invoke(\"F." + file + "$HIS\" + sFM + \"NO.FATAL.ERROR\", jvRet);");
			    println("        return jvRet;");
			    println("    }");
			    println("}");
			    
			    println("");
			  }
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing, an error is reported and the walk continues after the current
			// node, so one bad declaration does not stop the rest. Inside guessing, the exception
			// is rethrown so the predicate fails and another alternative can be tried.
			if (inputState.guessing==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		// Hands the position after the declaration, or after the error node, back to the calling
		// rule.
		_retTree = _t;
	}
}
