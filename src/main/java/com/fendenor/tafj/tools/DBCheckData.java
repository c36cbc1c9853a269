/*
 * Holds the state that DBCheck fills from the command line and shares with every DBCheckThread it
 * starts, including the open report writer.
 */
package com.fendenor.tafj.tools;

import java.io.BufferedWriter;
import java.util.ArrayList;

public class DBCheckData {

    public ArrayList<String> projects  = new ArrayList<>();
    public ArrayList<String> params    = new ArrayList<>();
    public static int		nBLoop 	   = 1;
	public static int 		nBThread   = 1;
	public int 				indexThread= 1;
	public int				indexTable = 1;
	public BufferedWriter 	bufwOutput = null;
	
	public String arrayBigTable[][] = new String[100][2]; //100 tables maximum
    
}
