/*
 * Rewrites files not detected as UTF-8 so that bytes 0xFC to 0xFF become private-use characters,
 * walking directories recursively. doIt handles the arguments in order: -old switches every later
 * path to the character-based algorithm, and each other path is stored as currentDir and passed to
 * processFile. processFile detects each file's charset with ICU's CharsetDetector and skips files
 * detected as UTF-8. For other files it either splices three-byte sequences into the raw bytes or
 * maps each byte to a char and writes through a FileWriter. A file is rewritten only when one of
 * the target bytes was found.
 */
package com.fendenor.tafj.tools;

import com.ibm.icu.text.CharsetDetector;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Converts the 0xFC-0xFF bytes of non UTF-8 files (or of all files in a directory) to UTF-8.
 */
public class ConvertToUTF8 {

   /**
    * Absolute path of the argument being processed; processFile strips it from each file's path to
    * print a relative name.
    */
   String currentDir = null;
   /**
    * True selects the byte-splicing algorithm. -old clears it and nothing sets it back, so the old
    * algorithm holds for all later arguments.
    */
   boolean newMethod = true;

   public static void main(String[] args) {
      if (args.length > 0) {
         TAFJSystem.init(null, "RUNTIME");
         new ConvertToUTF8().doIt(args);
      } else {
         ConvertToUTF8.help();
      }
   }

   private void doIt(String[] args) {
      System.out.println("ConvertToUTF8");
      System.out.println("TAFJ Tools : Convert UD Record in UTF");
      System.out.println("Option : -old for old Algorytm");
      System.out.println("______________________________________________________________________________________________________________");
      
      // Arguments are taken in order, so paths given before -old still use the new algorithm.
      for (String pathName : args) {
         if (pathName.equals("-old")) {
            newMethod = false;
            System.out.println("Old Algorytm selected!");
            System.out.println("______________________________________________________________________________________________________________");
         } else {
            File f = new File(pathName);
            if (f.exists() && f.canRead()) {
               try {
                  currentDir = f.getAbsolutePath();
                  System.out.println("Processing " + f.getAbsolutePath() + " : ");
                  processFile(f);
                  System.out.println("______________________________________________________________________________________________________________");
               } catch (Exception e) {
                  try {
                     System.out.println(f.getCanonicalPath() + " : " + e.getMessage());
                  } catch (IOException ex) {
                     System.out.println(f.getAbsolutePath() + " : " + e.getMessage());
                  }
               }
            } else {
               try {
                  System.out.println(f.getCanonicalPath() + " doesn't exists or cannot be read.");
               } catch (IOException e) {
                  System.out.println(f.getAbsolutePath() + " doesn't exists or cannot be read.");
               }
            }
         }
      }
      System.out.println("Finished!");
   }

   private void processFile(File file) throws IOException {

      if (file.isDirectory()) {
         // Recurses into each directory entry; currentDir stays at the top argument, so printed
         // names are relative to it.
         for (File f : file.listFiles()) {
            processFile(f);
         }
      } else {
         FileInputStream fis = null;
         FileReader fr = null;
         try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file.getAbsoluteFile()));) {
            CharsetDetector c = new CharsetDetector();
            // The detector samples the stream and needs mark and reset support, which the
            // BufferedInputStream provides; only the name of the best match is used.
            c.setText(bis);
            String fileEncoding = c.detect().getName();

            // For a single file argument, currentDir is the file itself, so the printed relative
            // part is empty.
            System.out.print("Processing : ." + file.getAbsolutePath().substring(currentDir.length()) + " : ");
            System.out.print(" ->Encoding: " + fileEncoding);

            try {
               // Only a charset name starting with UTF-8 counts as already converted; every other
               // detected charset goes through a conversion.
               if (!fileEncoding.startsWith("UTF-8")) {
                  if (newMethod) {

                     byte[] byteFile = Files.readAllBytes(file.toPath());

                     // check for 0xFC-> 0xFF byte
                     boolean fileModified = false;
                     for (int i = 0; i < byteFile.length; i++) {
                        byte b = byteFile[i];
                        // As signed bytes, 0xFC to 0xFF are -4 to -1, so this range test picks
                        // exactly those four values.
                        if ((b < 0 && b >= -4)) {
                           // encode as the UTF-8 sequence of U+F8FC..U+F8FF
                           byteFile = addPos(byteFile, i, (byte) 0xEF);
                           // Worked case with bytes 41 FC 42 and i at 1: they become 41 EF FC 42,
                           // then 41 EF A3 FC 42, and the FC at index 3 is replaced by BC, giving
                           // 41 EF A3 BC 42. i ends on the replaced byte, so the scan resumes at
                           // 42.
                           i++;
                           byteFile = addPos(byteFile, i, (byte) 0xA3);
                           i++;
                           switch (b) {
                           case (byte) 0XFC:
                              b = (byte) 0XBC;
                              break;
                           case (byte) 0XFD:
                              b = (byte) 0XBD;
                              break;
                           case (byte) 0XFE:
                              b = (byte) 0XBE;
                              break;
                           case (byte) 0XFF:
                              b = (byte) 0XBF;
                              break;
                           }
                           byteFile[i] = b;
                           fileModified = true;
                        }
                     }

                     // The file is overwritten only if a byte changed; files without these bytes
                     // are left untouched.
                     if (fileModified) {
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(byteFile);
                        fos.flush();
                        fos.close();
                     }
                     System.out.println(" ... :Done!");
                  } else {

                     // The old algorithm reads the whole file into a byte array sized from the
                     // file length, and the char array has the same length.
                     int intLength = (int) file.length();
                     char[] cbuf = new char[intLength];
                     byte[] orgByte = new byte[intLength];
                     int off = 0;
                     int len = cbuf.length; // read everything
                     fr = new FileReader(file);

                     fis = new FileInputStream(file);
                     int n = 0;
                     while (len > 0) {
                        n = fis.read(orgByte, off, len);
                        off += n;
                        len -= n;
                     }
                     fr.close();
                     boolean fileModified = false;
                     for (int i = 0; i < cbuf.length; i++) {
                        // Bytes are made unsigned first. Values 0xFC to 0xFF are then ORed with
                        // 0xF800, so 0xFC becomes the char U+F8FC, and every other byte maps to
                        // the char with the same numeric value.
                        int u = orgByte[i];
                        if (u < 0) {
                           u = u + 256;
                        }
                        if (u >= 0XFC && u <= 0xFF) {
                           u = (u | 0xF800);
                           fileModified = true;
                        }
                        cbuf[i] = (char) u;
                     }

                     if (fileModified) {
                        // FileWriter encodes the chars with the platform default charset, so the
                        // output is UTF-8 only when that default is UTF-8.
                        FileWriter fw = new FileWriter(file);
                        fw.write(cbuf);
                        fw.flush();
                        fw.close();
                     }
                     System.out.println(" ... :Done!");
                  }
               } else {
                  System.out.println(" ... :Nothing to do!");
               }
            } catch (Exception e) {
               // A failure while converting one file is printed with its path and does not stop
               // the walk over the rest of the directory.
               System.out.println("File:" + file.getCanonicalPath() + "\t ->" + e.getMessage());
            }
         } catch (Exception e) {
            System.err.println(e.getMessage());
         } finally {
            if (fis != null) {
               fis.close();
            }
         }
      }
   }

   /**
    * Returns a new array one element longer, with addition at pos and the later bytes shifted
    * right: [1,2,3] with pos 1 and addition 9 gives [1,9,2,3]. pos must lie between 0 and
    * in.length, and each call copies the whole array.
    */
   public static byte[] addPos(byte[] in, int pos, byte addition) {
      byte[] result = new byte[in.length + 1];
      // before change :
      for (int i = 0; i < pos; i++) {
         result[i] = in[i];
      }
      // change :
      result[pos] = addition;

      // after change :
      for (int i = pos + 1; i < in.length + 1; i++) {
         result[i] = in[i - 1];
      }
      return result;
   }

   private static void help() {
      System.out.println("Usage :\n");
      System.out.println("Converts the (J4/JR) file/directory specified into UTF-8 format\n");
      System.out.println("tConvertToUTF8 <File Path Name | Directory Path Name>");
      // Exits the JVM with status 0 after printing the usage text.
      System.exit(0);
   }
}
