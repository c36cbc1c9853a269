/*
 * Turns a parsed table into the Java source text of a small class, returned as bytes for later
 * compilation. The class is named after the table with dots turned into underscores. It has two
 * static methods: one returns all constants packed into one delimited string, the other returns
 * the table name.
 */
package com.fendenor.tafj.component;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.component.parser.Constant;
import com.fendenor.tafj.component.parser.Table;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TableClassGenerator {

    static Logger logger = LoggerFactory.getLogger("COMPILER");

    public static ByteArrayOutputStream generateSource(Table table) {

        // Dots cannot appear in a Java class name, so "A.B" yields the class Table_A_B.
        String sClassNameAlphanum = table.tableName.replace('.', '_');
        
        StringBuilder builder = new StringBuilder();

        // The class body 
		builder.append("package com.fendenor.t24;").append("\n");
		builder.append("/**").append("\n");
		builder.append(" * This class is automatically generated and compiled when compiling a .component file (json structure).").append("\n");
		builder.append(" * please do not modify.").append("\n");
		builder.append(" */").append("\n");
		builder.append("public class Table_"+sClassNameAlphanum+" {").append("\n");
		builder.append("    public static String getFields() {").append("\n");
        StringBuilder fieldsBuilder = new StringBuilder();
		boolean firstField = true;
		// Each constant becomes name, jBCName and value joined by VM, and constants are joined by
		// FM; two constants give n1 VM j1 VM v1 FM n2 VM j2 VM v2.
		for (Constant aColumn : table.constants) {
        	if (!firstField) {
        		fieldsBuilder.append(ConstantsBasic.FM);
        	}
	        fieldsBuilder.append(aColumn.name+ConstantsBasic.VM+aColumn.jBCName+ConstantsBasic.VM+aColumn.getValue());
        	firstField = false;
		}
		// Field values are escaped before they go into the Java string literal of the generated
		// source.
		builder.append("        return \""+escapeJava(fieldsBuilder.toString())+"\";").append("\n");
		builder.append("    }").append("\n");
		builder.append("\n");
		builder.append("    public static String getTableName() {").append("\n");
		builder.append("        return \""+table.name+"\";").append("\n");
		builder.append("    }").append("\n");
		builder.append("}").append("\n");

        ByteArrayOutputStream aBAOS = new ByteArrayOutputStream();
		
		try {
			aBAOS.write(builder.toString().getBytes());
			aBAOS.flush();
		} catch (IOException ex) {
			// The error is only logged, and whatever bytes were written are still returned.
			logger.error("IOException in TableClassGenerator : ", ex);
		}
		
		return aBAOS;
    }

    /**
     * Only backslash, double quote, newline and carriage return are rewritten; for example, say
     * "hi" becomes say \"hi\" so the generated literal still compiles.
     */
    private static String escapeJava(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
