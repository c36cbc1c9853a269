/*
 * Collects written bytes in memory. When built with a positive size, it keeps only the most recent
 * that-many bytes and drops the oldest as new ones arrive. Built with no argument, it grows
 * without limit like its parent. Both write overrides work directly on the inherited buf and
 * count.
 */
package com.fendenor.tafj.common.io;

import java.io.ByteArrayOutputStream;

public class BackgroundOutputStream extends ByteArrayOutputStream {
    
    private int _maxSize=1024;
    
    public BackgroundOutputStream() {
        super();
        // A cap of -1 turns off the limit, so every write goes to ByteArrayOutputStream unchanged.
        _maxSize=-1;
    }
    
    public BackgroundOutputStream(int size) {
        super(size);
        // The starting capacity equals the cap, so the capped paths can write into buf without
        // growing it.
        _maxSize=size;
    }
    
    @Override
    public synchronized void write(int i1){
        if (_maxSize>0) {
            // When the buffer is full, everything shifts left by one, the oldest byte is lost and
            // the new byte goes last.
            if (count==_maxSize) {
                System.arraycopy(buf, 1, buf, 0, _maxSize-1);
                buf[_maxSize-1]=(byte)i1;
            }
            else {
                buf[count]=(byte)i1;
                count=count+1;
            }
        }
        else {
            super.write(i1);
        }        
    }
    
    @Override
    public synchronized void write(byte[] ab)  { 
        write(ab,0,ab.length);
    }
    
    @Override
    public synchronized void write(byte [] buffer, int offset, int len){
        if (_maxSize>0) {
            if (len>_maxSize) {
                //Only copy last _maxSize bytes into buffer
                if (buf.length<_maxSize) {
                    buf=new byte[_maxSize];                    
                }
                System.arraycopy(buffer, offset+len-_maxSize, buf, 0, _maxSize);
                count=_maxSize;
            }
            else if (count+len>_maxSize) {
                //Count will be maxSize
                int shift=count+len-_maxSize;
                // Example with a cap of 20, count 10 and 14 new bytes: shift is 4, so the last 6
                // old bytes move to the front and the 14 new bytes follow them. Writing
                // "1234567890" then "abcdefghijklmn" thus leaves "567890abcdefghijklmn".
                int copySize=count-shift;
                System.arraycopy(buf, shift, buf, 0, copySize);
                System.arraycopy(buffer, offset, buf, copySize, len);
                count=_maxSize;
            }
            else {
                System.arraycopy(buffer, offset, buf, count, len);
                count=count+len;            
            }
        }
        else {
            super.write(buffer, offset, len);
        }        
    }
    
    public static void main(String [] args) {
        BackgroundOutputStream bis=new BackgroundOutputStream(20);
        try {
            bis.write("1234567890".getBytes());
            System.out.println(bis.toString());
            bis.write("abcdefghijklmn".getBytes());
            System.out.println(bis.toString());
            bis.write("nopqrstuvwxyz1234567890".getBytes());
            System.out.println(bis.toString());
            bis=new BackgroundOutputStream(50);
            bis.write("1234567890".getBytes());
            bis.write("1234567890".getBytes());
            bis.write("1234567890".getBytes());
            bis.write("1234567890".getBytes());
            System.out.println(bis.toString());
            bis.write("abcdefghijklmn".getBytes());
            System.out.println(bis.toString());
            bis.write("nopqrstuvwxyz1234567890".getBytes());
            System.out.println(bis.toString());
            bis.write(65);
            System.out.println(bis.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }        
        
    }
}
