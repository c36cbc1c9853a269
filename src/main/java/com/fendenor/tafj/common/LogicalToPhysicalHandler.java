package com.fendenor.tafj.common;

import com.fendenor.tafj.common.constants.ConstantsBasic;

import java.util.Arrays;

public class LogicalToPhysicalHandler {
	
	/**
	 * Sort the matrix in ascending order using matrix[x,0] as comparison value.
	 * @param matrix : The matrix to sort
	 */
	private static void SortMatrixL2P (int[][] matrix)
	{
		
		// Checks first whether keys already ascend, so sorted input is left as is.
		int[] values = new int[matrix.length];
		boolean sorted = true;
		
		for (int i = 0 ; i < matrix.length ; i++)
		{
			values[i] = matrix[i][0];
			if (sorted && i > 0)
			{
				if (values[i] < values[i-1]) //not sorted
				{
					sorted = false;		//continue to fill the array
				}
			}
		}
		
		if (sorted) //already ordered
		{
			return;
		}
		
		Arrays.sort(values);
		int[][] sortedMatrix = new int[matrix.length][2];
		int i=0;
		
		for (int value : values)
		{
			for (int[] pair : matrix)
			{
				// If keys repeat, every slot for that key gets the last matching pair, so
				// duplicate pairs are lost.
				if (pair[0] == value)
				{
					sortedMatrix[i][0] = pair[0];
					sortedMatrix[i][1] = pair[1];
				}
			}
			i++;
		}
		for (int x=0 ; x < matrix.length ; x++)
		{
			matrix[x][0] = sortedMatrix[x][0];
			matrix[x][1] = sortedMatrix[x][1];
		}
	}
	
	
	/**
	 * Reverse operation of logicalToPhysical.
	 * 
	 * The algo use a new matrix to invert values and operate the standard logicalToPhysical method.
	 */
	public static String physicalToLogical (int[][] matrix, String r1)
	{
		// Swapping each pair lets the forward algorithm undo the mapping; {2,5} becomes {5,2}.
		int[][] reverseMatrix = new int[matrix.length][2];
		for (int i=0 ; i < matrix.length ; i++)
		{
			reverseMatrix[i][1] = matrix[i][0];
			reverseMatrix[i][0] = matrix[i][1];
		}
		
		return (logicalToPhysical(reverseMatrix,r1));
	}	
	
	/**
	 * Each matrix pair moves the field matrix[x][0] of the record to the position matrix[x][1].
	 * All other fields are copied in their order. Trailing field marks are removed.
	 * 
	 * Algo is simple but with care on ending fields, especially if there is some manipulation done.
	 */
	public static String logicalToPhysical (int[][] matrix,String r1)
	{
		if (matrix.length == 0)
		{
			return r1;
		}
		// Sorts the caller's array in place, so the matrix passed in is reordered.
		SortMatrixL2P(matrix);
		int maxR2 = 0;	//find the biggest number in the R2 side which is the last specific field to copy

		int [] l2pR2sorted = new int[matrix.length];	//create an array in order to sort R2 values (second element in matrix)
		for (int i = 0 ; i < matrix.length ; i++)
		{
			maxR2 = Math.max(maxR2, matrix[i][1]);
			l2pR2sorted[i] = matrix[i][1];
		}

		Arrays.sort(l2pR2sorted);
		int[][] l2pSortedR2 = new int[matrix.length][2];
		
		int i = 0;		
		int max = 0;
		for (int R2 : l2pR2sorted)
		{
			for (int[] pair : matrix)
			{
				// Reads matrix[i] rather than pair, but i stays fixed during the inner loop, so
				// max only covers the rows i reaches.
				max = Math.max(max, Math.max(matrix[i][0], matrix[i][1]));
				if (pair[1] == R2)
				{
					l2pSortedR2[i][0] = pair[0];
					l2pSortedR2[i][1] = pair[1]; 
				}
			}
			i++;
		}
		
		int countOfPairToDo = matrix.length;
		
		int l = r1.length();
		int count = 1;
	
		// Example: highest field 5 gives 7 slots, index 0 unused, 1..5 for field starts and 6 for
		// the end of the last field.
		max += 2; //the first +1 start counting mark from 0 and the second is the end of the last field
		int[] SM = new int[max];

		char[] rlArray = r1.toCharArray();
		// Room for the record plus maxR2 extra characters, enough for the mark padding added to
		// reach target positions.
		char[] cArray = new char[l + maxR2];
		// SM[n] holds the index of the mark before field n; field 1 starts after a virtual mark at
		// -1.
		SM[count] = -1;		
		for (i=0 ; i < l ; i++)
		{			
			if (rlArray[i] == ConstantsBasic.FM)
			{
				SM[++count] = i;
				// Grows SM in 200-slot steps before the next mark would overflow it, keeping one
				// spare slot for the end position.
				if (count == max - 2) //-1 as ++count, -1 as need an extra room for end
				{
					max += 200;
					int[] newSM = new int[max];
					System.arraycopy(SM, 0, newSM, 0, SM.length);
					SM = newSM;
				}	
			}
		}		
		SM[count + 1] = l;
		
		int pair = 0;
		int pairR2 = 0;
		int Pr1 = 0;
		int Pr2 = 1;
		int Pc  = 0;
		boolean toCopy = false;

		for (Pr1 = 1; Pr1 <= count ; Pr1++)
		{	
			if (Pr1 == ((pair < countOfPairToDo) ? matrix[pair][0] : 0)) //R1 match up, no copy to omit but go to next pair
			{
				pair++;
			}	
			else								//to copy from R1 to C2
			{
				if (toCopy)						//unless the first not to do the skip for the first field
				{
					cArray[Pc++] = ConstantsBasic.FM;		//add a mark in duplicate record
					Pr2++;
				}
				
				//now check if R2 is not exactly R1
				int start;
				int end;
				if (pairR2 < countOfPairToDo && Pr2 == l2pSortedR2[pairR2][1]) //R2 matches up, copy the mapped R1 field and retry the current one
					{
					start = SM[l2pSortedR2[pairR2][0]];
					end = SM[l2pSortedR2[pairR2][0] + 1];
					pairR2++;
					// Pr1 is decreased so the current source field is tried again at the next
					// output position.
					Pr1--;
					}
				else
					{
					start = SM[Pr1];
					end = SM[Pr1 + 1];
					}
					
				int len = end - start - 1;
				if (len > 0)
				{
					System.arraycopy(rlArray, start + 1, cArray, Pc, len);              
					Pc += len;
				}
				toCopy = true;
			}
		}
	
		// Mapped fields whose targets lie past the copied output are appended, padded with marks
		// up to their position.
		for (i = 0 ; i < countOfPairToDo; i++)
		{
			int R2 = 0 + l2pSortedR2[i][1];
			if (R2 >= Pr2)					//R2 has a field not between 1 and end of field in R1
			{
				while (Pr2 < R2)
				{
					cArray[Pc++] = ConstantsBasic.FM;
					Pr2++;  
				}
				int start = SM[l2pSortedR2[i][0]];
				int len = SM[l2pSortedR2[i][0] + 1] - start - 1;
				if (len > 0)
				{
					System.arraycopy(rlArray, start + 1, cArray, Pc, len);
					Pc += len;
				}
			}
		}	
		
		// Trims trailing marks and unfilled slots; if everything is trimmed, Pc ends at -1 and an
		// empty string is returned.
		while ((Pc >= 0) && ((cArray[Pc] == ConstantsBasic.FM) || (cArray[Pc] ==  (char) 0)))
		{
			Pc--;
		}
		
		return new String(cArray, 0, Pc + 1);
	}
}
