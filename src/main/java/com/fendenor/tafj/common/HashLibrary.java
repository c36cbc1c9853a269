/*
 * Static string hash functions, each mixing characters one at a time with shifts, multiplies or
 * XORs in wrapping int or long arithmetic. Only PJWHash hashes a derived string and returns its
 * result as decimal text.
 */
package com.fendenor.tafj.common;

import java.util.UUID;

public class HashLibrary {
	public static final int  MIN_LIMIT = 0;
	/**
	 * A static retry counter shared by every PJWHash call. It is 1 only during the single retry
	 * and is reset to 0 before any result is returned.
	 */
	private static int nRehash = 0;
	
	public static int  RSHash(String str)
	{
	    int b    = 378551;
	    int a    = 63689;
	    int hash = 0;
	    
	    for(int i = 0; i < str.length(); i++)
	    {
	        hash = hash * a + (int)str.charAt(i);
	        a    = a * b;
	    }

	    return hash;
	}
	
	public static int JSHash(String s) {
		int hash = 0x4E67C6A7;

		for (int i = 0; i < s.length(); i++)
		{
			hash ^= (hash << 5) + (int)s.charAt(i) + (hash >> 2);
		}

		return hash;
	}
	
	public static String  PJWHash(String str)
	{
	    int BitsInUnisgnedInt = (32);
	    // With 32 bits, these give ThreeQuarters 24, OneEighth 4 and HighBits 0xF0000000.
	    int ThreeQuarters     = (BitsInUnisgnedInt  * 3) / 4;
	    int OneEighth         = BitsInUnisgnedInt / 8;
	    int HighBits          =(0xFFFFFFFF) << (BitsInUnisgnedInt - OneEighth);
	    int hash              = 0;
	    int test              = 0;
	    // The input bytes, in the platform charset, become a name-based UUID, and its 36-character
	    // text is what gets hashed.
	    str = UUID.nameUUIDFromBytes(str.getBytes()).toString(); 
	    for(int i = 0; i < str.length(); i++)
	    {
	        hash = (hash << OneEighth) + (int)(str.charAt(i));

	        if((test = hash & HighBits)  != 0)
	        {
	         hash = (( hash ^ (test >> ThreeQuarters)) & (~HighBits));
	        }
	    }

	    // a zero hash is rehashed once from its own string value
	    if ((hash == 0) && (nRehash == 0))
	    {
	    	nRehash++;
	    	return  PJWHash(String.valueOf(hash));
	    }
	    nRehash = 0;
	    
	    return String.valueOf(hash);
	}
	
	public static long ELFHash(String s)
	{
	    long hash = 0;
	    long x    = 0;
	 
	    for(int i = 0; i < s.length(); i++)
	    {
	        hash = (hash << 4) + (long)s.charAt(i);
	 
	        // Whenever bits 28 to 31 fill, they are XORed back in 24 places lower and then
	        // cleared.
	        if((x = hash & 0xF0000000L) != 0)
	        {
	            hash ^= (x >> 24);
	            hash &= ~x;
	        }
	 
	    }
	    return hash;
	}
	
	public static long BKDRHash(String s)
	{
	    long hash = 0;
	    long seed = 131;//a prime number;
	 
	    for(int i = 0; i < s.length(); i++)
	    {
	        hash = (hash * seed) + (long)s.charAt(i);
	    }
	    return hash;
	}
	
	public static long  APHash(String s)
	{
	    long hash = 0xAAAAAAAA;
	    
	    for(int i = 0; i < s.length(); i++)
	    {
	        // Even and odd character positions use different mixing steps.
	        if ((i & 1) == 0)
	        {
	            hash ^= ((hash << 7) ^ (long)s.charAt(i) * (hash >> 3));
	        }
	        else
	        {
	            hash ^=~((hash << 11) + ((long)s.charAt(i)) ^ (hash >> 5));
	        }
	    }
	    return hash;
	}
}
