/*
 * Holds one Basic equate: where it is defined, its value text, its flags, and a WhereData entry
 * for each use. The setEquateDefine overloads fill in the definition and set isInit. The
 * token-array forms also build valueEquate token by token, normalise zero-prefixed numbers inside
 * parentheses, and flag parenthesised tokens that are neither numbers nor quoted strings.
 * testEquateNotExpression uses that flag, the token array and the value text to decide whether the
 * value is a simple one. Ordering and equality of text use the name only.
 */
package com.fendenor.tafj.basic.intern;

import com.fendenor.tafj.basic.BasicToken;
import com.fendenor.tafj.common.util.Util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Equate Data hold the value of the equates EQU or TO of the 
 * Basic Programs 
 **/
public class EquateData extends Vector<WhereData> implements Comparable<Object>, Serializable {

	private static final long serialVersionUID = 5220355273581323861L;


	public String	nameFile, nameEquate, valueEquate;
    public BasicToken[] valueArrayToken;
    public int line;
    public int column;
    /**
     * Stays 0 until setType is called; the caller assigns its meaning.
     */
    public int type								=	0;
    public boolean isInit;
    public boolean isUsed;
    public boolean isLit;
    public boolean isFunction;
    public boolean isUserFunction;
    public boolean isBasicFunction; 
    /**
     * Set by the token-array setEquateDefine forms and read only by testEquateNotExpression; it is
     * never reset.
     */
    private boolean notHandleableFunction = false;
	
	
	
	public EquateData(){
		nameFile 				= 	"";
		nameEquate 				= 	"";
		valueEquate				= 	"";
		valueArrayToken			=	null;
		isInit   				= 	false;
		isUsed   				= 	false;
		isLit   				= 	false;
		isFunction				=	false;
		isUserFunction			=	false;
		isBasicFunction			=	false;
	}
	
	public boolean isBasicFunction() {
		return isBasicFunction;
	}

	public void setBasicFunction(boolean isBasicFunction) {
		this.isBasicFunction = isBasicFunction;
	}

	public boolean isUserFunction() {
		return isUserFunction;
	}

	public void setUserFunction(boolean isUserFunction) {
		this.isUserFunction = isUserFunction;
	}

	public boolean isFunction() {
		return isFunction;
	}

	public void setFunction(boolean isFunction) {
		this.isFunction = isFunction;
	}

	public void setEquateDefine(String name, 
                                int line, 
                                int column, 
                                String nameEquate, 
                                String value, 
                                boolean isLit){

		// The string form stores the value as given and leaves valueArrayToken null, and
		// testEquateNotExpression iterates that array.
		this.nameFile    		= 	name;
		this.nameEquate  		= 	nameEquate;
		this.line        		= 	line;
		this.column      		= 	column;
		this.valueEquate 		= 	value;
		this.isLit       		= 	isLit;
		this.isInit 			= 	true;
	}
	
	public void setEquateDefine(String name, 
                                int line, 
                                int column, 
                                String nameEquate, 
                                BasicToken[] value, 
                                boolean isLit){
		
		boolean isFunction =	false;

		this.nameFile    		= 	name;
		this.nameEquate  		= 	nameEquate;
		this.line        		= 	line;
		this.column      		= 	column;
		
		BasicToken xtoken;
		String tw;
		// Each token text is appended with a trailing space, so tokens A, +, 1 give "A + 1 ".
		// valueEquate is appended to rather than reset, so it grows from its current content.
		for (int i = 0; i < value.length; i++){
			xtoken = value[i];
			tw = xtoken.getText();
			
			// A "(" token turns function mode on and a ")" token turns it off; the "(" itself is
			// handled in function mode and the ")" outside it.
			if (tw.equals("(")){
				isFunction = true;
			}
			
			if (tw.equals(")")){
				isFunction = false;
			}

			if (isFunction){
				// Inside parentheses, a token starting with 0 is passed through
				// Util.removeHeadingZeros and must then parse as a long. If it does not, its
				// original text is appended and the token is left unchanged.
				if (tw.charAt(0) == '0'){
				
					tw = Util.removeHeadingZeros(tw);
	
					Long value_long = null;
					try{
			    		 value_long = Long.valueOf(Long.parseLong(tw));
					}catch(Exception e){
						valueEquate +=  xtoken.getText()+" ";
						continue; 
					}
					
					
					String tc = Util.checkLongLimits(tw);
					
					// A result longer than six characters gets an L suffix, e.g. 1234567 becomes
					// 1234567L. The token text is rewritten too, so valueArrayToken carries the
					// new form.
					if (tc.length() > 6)
						tc += "L";
					
					xtoken.setText(tc);
					
					valueEquate += tc+" ";
	
				}else{
					// A token inside parentheses that starts with a non-digit and is not a
					// double-quoted string marks the equate as not handleable.
					if(tw.matches("^[^\\d].*") && isFunction){
						if (!tw.startsWith("\"")) {
							notHandleableFunction = true;
						}
					}
					valueEquate += tw+" ";
				}
			}
			else
				valueEquate += tw+" ";

		}
		
		this.valueArrayToken 	= 	value;
		this.isLit       		= 	isLit;
		this.isInit 			= 	true;
	}
	
	
	public void addEquateUsed(String file, int line, int column, String name) {
		// Each use appends one location and marks the equate as used, whether or not it has been
		// defined yet.
		add(new WhereData( file, line, column, name));
		isUsed = true;
	}
	
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(nameEquate);
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public int compareTo(Object arg0) throws ClassCastException {
		// Orders by the "[name]" text of both objects.
		return toString().compareTo(arg0.toString());
	}

	/**
	 * @return the line
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @return the nameFile
	 */
	public String getNameFile() {
		return nameFile;
	}

	/**
	 * @return the isInit
	 */
	public boolean isInit() {
		return isInit;
	}
	
	/**
	 * Performs the same steps as the BasicToken[] form. At run time value must be an actual
	 * BasicToken[] array, because it is cast to that type at the end and the cast throws
	 * ClassCastException otherwise.
	 */
	public void setEquateDefine(String name, 
                                 int line, 
                                 int column, 
                                 String nameEquate, 
                                 Object[] value, 
                                 boolean isLit){
			
			boolean isFunction =  false;
			
			this.nameFile       = 	name;
			this.nameEquate     = 	nameEquate;
			this.line           = 	line;
			this.column         = 	column;
			
			BasicToken xtoken;
			String tw;
			for (int i = 0; i < value.length; i++){
				xtoken = (BasicToken) value[i];
				tw = xtoken.getText();
				
				if (tw.equals("(")){
					isFunction = true;
				}
				
				if (tw.equals(")")){
					isFunction = false;
				}

				if (isFunction){
					if (tw.charAt(0) == '0'){
					
						tw = Util.removeHeadingZeros(tw);
		
						Long value_long = null;
						try{
				    		 value_long = Long.valueOf(Long.parseLong(tw));
						}catch(Exception e){
							valueEquate +=  xtoken.getText()+" ";
							continue; 
						}
						
						
						String tc = Util.checkLongLimits(tw);
						
						if (tc.length() > 6)
							tc += "L";
						
						xtoken.setText(tc);
						
						valueEquate += tc+" ";
		
					}else{
						if(tw.matches("^[^\\d].*") && isFunction){
							if (!tw.startsWith("\"")) {
								notHandleableFunction = true;
							}
						}
						valueEquate += tw+" ";
					}
				}
				else
					valueEquate += tw+" ";

			}
			
			this.valueArrayToken 	= 	(BasicToken[]) value;
			this.isLit       		= 	isLit;
			this.isInit 			= 	true;
		}
	

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the nameEquate
	 */
	public String getNameEquate() {
		return nameEquate;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the valueEquate
	 */
	public String getValueEquate() {
		return valueEquate;
	}

	/**
	 * @return the isUsed
	 */
	public boolean isUsed() {
		return isUsed;
	}

	/**
	 * @return the isLit
	 */
	public boolean isLit() {
		return isLit;
	}

	/**
	 * @return the column
	 */
	public int getColumn() {
		return column;
	}									

	/**
	 * Copies the definition fields and appends the original's WhereData entries, shared rather
	 * than duplicated, to this list. valueArrayToken and the function flags keep their current
	 * values.
	 */
	public void clone(EquateData origEquateData) {
		nameFile 		= origEquateData.getNameFile();
		nameEquate 		= origEquateData.getNameEquate();
		valueEquate 	= origEquateData.getValueEquate();
		line			= origEquateData.getLine();
		column			= origEquateData.getColumn();
		type			= origEquateData.getType();
		isInit			= origEquateData.isInit();
		isUsed			= origEquateData.isUsed();
		isLit			= origEquateData.isLit();
		
		Iterator<WhereData> itr = origEquateData.iterator();
		while (itr.hasNext()) {
			super.add(itr.next());
		}
		
		
	}
	
	public String getOutline() {
		StringBuilder sb = new StringBuilder();
		sb.append(nameEquate);
		if(isLit == false){
			sb.append(" TO ");
		}else{
			sb.append(" LIT ");
		}
		sb.append(valueEquate);
		sb.append(" -> ");
		sb.append(nameFile);
		sb.append(" : ");
		sb.append(line);
		return sb.toString();
	}

	public boolean testEquateNotExpression() {
        int _opened = 0;
        
		// More than one "(" token marks the value as an expression. valueArrayToken must be
		// non-null here.
		for (BasicToken _token : valueArrayToken) {
			if(_token.getText().trim().equals("("))
				_opened++;
			if(_opened > 1)
				return false;
		}
		
		// Otherwise the value counts as an expression if it is flagged as not handleable or if its
		// text contains AND, OR, #, =, <, > or :. Only a value that passes every test returns
		// true.
		if (notHandleableFunction) {
			return false;
		} else if (valueEquate.contains("AND")) {
			return false;
		} else if (valueEquate.contains("OR")) {
			return false;
		} else if (valueEquate.contains("#")) {
			return false;
		} else if (valueEquate.contains("=")) {
			return false;
		} else if (valueEquate.contains("<")) {
			return false;
		} else if (valueEquate.contains(">")) {
			return false;
		} else if (valueEquate.contains(">=")) {
			return false;
		} else if (valueEquate.contains("<=")) {
			return false;
		} else if (valueEquate.contains(":")) {
			return false;
		} else {
			return true;
		}
	}
}
