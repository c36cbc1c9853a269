/*
 * Timing run that reads file names from a list and opens each resolved file through the reader
 * factory. It walks every record and decodes its data as ISO-8859-1, then writes each path, its
 * record count and its decoded character total to an output list. Per-file failures are printed
 * and skipped, and files of unrecognised type are skipped silently. Overall totals and the elapsed
 * minutes and seconds are printed at the end.
 */
package com.fendenor.tafj.reader.hash.hr;

import com.fendenor.tafj.reader.HashReaderFactory;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;
import com.fendenor.tafj.reader.UnknowFileTypeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class Test{
	public static void main(String[] args) {
		try {
			
			File fileList = new File("/home/user/FileList");
			File newFileList = new File("/home/user/NewFileList");
			
			FileWriter writer = null;
			writer = new FileWriter(newFileList);
			FileReader fr = new FileReader(fileList);
			BufferedReader br = new BufferedReader(fr);
			
			String line = null;

			File file = null;
			IRecord rec = null;
			IReader r = null;
			
			long tTotalSize=0;
			long tTotalRec=0;
			
			long count =0;
			long tDeb=System.currentTimeMillis();
			
			long currentFileSize=0;
			
			String charset="ISO-8859-1";
			
			while (( line = br.readLine()) != null){
				// Each list line is resolved as a child of a fixed base directory, and entries
				// that are not regular files are skipped.
				file = new File("/home/user/globus/200709/TestBase.data", line);
				if(file.isFile() ){
					r=null;
					try {
						r = HashReaderFactory.getReader(
								file, 
								false,
								null,
								true);
						
						
						String onePath=file.getAbsolutePath().replace("/./", "/");
						System.out.println(onePath);		
						if(writer!=null) writer.write(onePath+"\n");
						
						currentFileSize=0;
						count=0;

						// count and currentFileSize are reset for each file; the size sums decoded
						// string lengths, so it counts characters rather than raw bytes.
						while(r.hasMoreRecord()){
							count++;
							rec = r.getNextRecord();
							rec.getID();
							//All the Loading is here
							currentFileSize+=rec.getDataToString(charset).length();
						}
						
						r.close();

						if(writer!=null) writer.write(count+"\n");	
						if(writer!=null) writer.write(currentFileSize+"\n");
						tTotalRec+=count;	
						tTotalSize+=currentFileSize;	
						
					}catch (UnknowFileTypeException e) {}
					catch ( Exception e) {
						System.out.println("ERROR : "+file.getAbsolutePath()+" : ");
						e.printStackTrace();
					}
				}
			}

			if(writer!=null) writer.flush();
			if(writer!=null) writer.close();

			long duration = System.currentTimeMillis() - tDeb;
			System.out.println();
			System.out.println("=================================================");
			System.out.println(" Size : "+tTotalSize+" NbRec : "+tTotalRec);
			// For example, a duration of 125000 ms gives min 2 and sec 5, printed as 2'5''.
			long sec = (duration / 1000) % 60;
			long min = duration / 60000;
			System.out.println("Done in " + min + "'" + sec + "''");
			System.out.println("=================================================");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
