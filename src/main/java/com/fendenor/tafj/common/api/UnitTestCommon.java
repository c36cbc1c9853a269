package com.fendenor.tafj.common.api;

/**
 * Splits strings on one character, with U+21B7 as the shared default separator, kept both as a
 * char and as a one-character String.
 */
public class UnitTestCommon {
 
	public final static char ArraySeparatorChar='\u21b7';
	public final static String ArraySeparator=Character.toString(ArraySeparatorChar);
	
	/**
	 * Unlike String.split, this uses no regex and keeps empty pieces, including trailing ones. The
	 * first loop counts separators to size the array at count plus one, and the second fills it.
	 * With ',' as splitChar, "a,,b" gives ["a","","b"], "a," gives ["a",""], "" gives [""] and
	 * null gives an empty array.
	 */
	public static String[] splitIt( String data, char splitChar){
		if (data==null)
			return new String[0];

		int nbrSplit=1;
		char [] dataArray = data.toCharArray();
		//count the nbr of splitchar
		for (char c: dataArray){
			if (c==splitChar){
				nbrSplit++;
			}
		}
		String[] retItem = new String[nbrSplit];
		int startSubString=0;
		int j=0;
		for (int i=0; i<dataArray.length;i++){
			if (dataArray[i]==splitChar){
				retItem[j]=new String(dataArray,startSubString,i-startSubString);
				j++;
				startSubString=i+1;
			}
		}
		// Adds the text after the last separator, which is absent when the data ends with one.
		if (startSubString<dataArray.length){
			retItem[j]=new String(dataArray,startSubString,dataArray.length-startSubString);			
			j++;
		}
		// Fills the slot left when the data ends with a separator or is empty, so no element stays
		// null.
		while (j<retItem.length){
			retItem[j]="";
			j++;
		}
		return retItem;
	}


}
