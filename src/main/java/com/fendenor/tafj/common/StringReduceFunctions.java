package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringReduceFunctions {
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");
    
    /**
     * Encodes the text as UTF-8, gzips it and Base64 encodes it with the standard alphabet. Null
     * or empty input, and any IOException, give an empty string.
     */
    static public String compress(String toBeCompressed) {
        String compressedString = "";
        if (toBeCompressed == null || toBeCompressed.isEmpty()) {
            return compressedString;
        }
        try {
            byte[] data = toBeCompressed.getBytes("UTF-8");
            ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(data);
            gos.flush();
            // close writes the gzip trailer, so it must run before toByteArray. Read earlier, the
            // bytes would be incomplete.
            gos.close();
            
            byte[] compressed = os.toByteArray();
            os.close();
            Base64.Encoder b64encoder = Base64.getEncoder();
            compressedString = b64encoder.encodeToString(compressed);
        } catch (IOException e) {
            logger.error("Error in COMPRESS: ", e);
        }
        return compressedString;
    }
    
    /**
     * Null or empty input gives an empty string. Invalid Base64 throws IllegalArgumentException,
     * which is not caught here.
     */
    static public String deCompress(String toBeDecompressed) {
        StringBuilder sb = new StringBuilder("");
        if (toBeDecompressed == null || toBeDecompressed.isEmpty()) {
            return sb.toString();
        }
        BufferedReader br = null;
        try {
            byte[] compressed = Base64.getDecoder().decode(toBeDecompressed);
            if(compressed.length >= 2 && isCompressed(compressed)) {
                ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
                GZIPInputStream gzipIn = new GZIPInputStream(bais);
                br = new BufferedReader(
                new InputStreamReader(gzipIn, "UTF-8"));                    
                int c;
                while ((c = br.read()) != -1) {
                     sb.append((char) c);
                }
            } else {
                //This means that it was not compressed, so we do not decompress
                sb.append(toBeDecompressed);
            }
        } catch (IOException e) {
            logger.error("Error in DECOMPRESS: ", e);
        } finally {
            if(br != null) {
               try {    
                   br.close();
               } catch (IOException e) {
                   logger.error("Error closing reader in DECOMPRESS: ", e);
               }
            }
        }
        return sb.toString();
    }
   
    /**
     * Detect if the buffer is in gzip format. Enough if we compare the
     * first 2 bytes with the gzip format specification.
     *
     * @param compressedContent the content to decompress
     *
     * @return true if buffer is compressed in gzip, false otherwise.
     */
    public static boolean isCompressed(byte[] compressedContent) {
        // Needs at least two bytes, or ArrayIndexOutOfBoundsException is thrown. GZIP_MAGIC is
        // stored low byte first, so a gzip stream starts 0x1f, 0x8b.
        return (compressedContent[0] == (byte) (GZIPInputStream.GZIP_MAGIC))
            && (compressedContent[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }
    
}
