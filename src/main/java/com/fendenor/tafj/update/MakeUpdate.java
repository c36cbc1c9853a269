/*
 * Builds a distributable update package for one module. It reads the text returned by Version for
 * the release directory to find the module's revision and branch, then rewrites the module's
 * template XML with that revision and the revisions of its dependencies. The result is written as
 * update.xml into a new directory, the module jar and its dependency jars are copied beside it,
 * and the directory is jarred. main derives the template and release paths from TAFJ_ROOT and
 * -module before calling doIt. The version text must be parsed first because its revisions are
 * spliced into the template lines.
 */
package com.fendenor.tafj.update;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.util.JarUtilities;
import com.fendenor.tafj.version.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarOutputStream;

/**
 * Makes an update to be run by the update engine including all relevant jars and the update.xml file
 * To run MakeUpdate
 * java com.fendenor.tafj.update.MakeUpdate -module <<Module to build update>>
 * Will create a jar of the update to be distributed
 * 
 */
public class MakeUpdate {
	
	/**
	 * Set only by main; doIt receives the same values as parameters instead of reading these.
	 */
	private static String fileTemplate=null;
	private static String module=null;
	/**
	 * Read once from the environment when the class loads; main exits with status 1 when it is
	 * unset or empty.
	 */
	private static String TAFJ_ROOT = System.getenv("TAFJ_ROOT");
	
	/**
	 * Prefix of component names in both the version text and the template; its three characters
	 * are stripped again when dependency jar names are built.
	 */
	private static final String FJ = "FJ_";

	/**
	 * Example: TAFJ_ROOT=/opt/t with -module TAFJCore gives template /opt/t/TAFJBuild/TAFJCore.xml
	 * and release directory /opt/t/ReleaseDir.
	 */
	public static void main (String [] args){
		
		String updateDir="";
		if(args!=null){
			for(int i=0;i<args.length;i++){
				// The loop keeps scanning, so when -module appears more than once the last value
				// wins.
				if("-module".equalsIgnoreCase(args[i]))
					module=args[i+1];
				if("-help".equalsIgnoreCase(args[i])){
					usage();
					System.exit(0);
				}
			}	
			
		}
		if(TAFJ_ROOT==null || TAFJ_ROOT.length()==0){
			System.out.println("TAFJ_ROOT must be set.");
			System.exit(1);
		}

		if(module==null || module.length()==0){
			System.out.println("Module must be specified.");
			usage();
			System.exit(1);
		}
		fileTemplate=TAFJ_ROOT+File.separator+"TAFJBuild"+File.separator+module+".xml";
		updateDir=TAFJ_ROOT+File.separator+"ReleaseDir";
		MakeUpdate mu =new MakeUpdate();
		mu.doIt( module,fileTemplate,updateDir);
	}

	public void doIt(String mod,String template,String baseDirectory){
		
		ArrayList<String> resultList =new ArrayList<String>();
		ArrayList<String> versionList=new ArrayList<String>();
		// Maps each dependency name found in the template to its line and its index in resultList,
		// so revisions from the version text can later overwrite that exact entry.
		Map<String,LineInt> map=new HashMap<String,LineInt>();
		FileInputStream in=null;
		String userDir=TAFJSystem.getInstance().getProperty("user.dir");
		System.out.println(userDir);
		String libFileName = baseDirectory+File.separator+"lib";
		int tapVersion=0;
		String platform=null;
		try {
			Version tv = new Version();
			// Every line of the result is kept in versionList for the dependency pass further
			// down.
			String result = tv.doIt( baseDirectory,null);
			
			ByteArrayInputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader 	br 	= new BufferedReader(isr);		
			String line=null;
			int i =0;
			int revPlace=0;
			String temp=null;
			 while ((line=br.readLine())!=null){
				 versionList.add(line);
				 // Example: a line holding name="FJ_TAFJCore" rev="1234" branch="R13_SP1" yields
				 // tapVersion 1234 and platform R13_SP1. The leading quote is dropped and the
				 // value runs to the next quote. If several lines match, the last one wins.
				 if(line.contains(FJ+mod)){
					 
					 revPlace = line.indexOf("rev=");
					 if(revPlace==-1)
						 throw new Exception(FJ+mod+" not found in tVersion");
					 temp = line.substring(revPlace+("rev=").length(),line.length()).trim();
					 temp=temp.substring(1,temp.length());					 
					 tapVersion=Integer.parseInt(temp.substring(0,temp.indexOf("\"")));
					 temp = line.substring(line.indexOf("branch=")+("branch=").length(),line.length()).trim();
					 temp=temp.substring(1,temp.length());
					 platform=temp.substring(0,temp.indexOf("\""));
				 }
				 i++;

			 }
			 br.close();
			 isr.close();
			 
			in=new FileInputStream(template);
		    isr=new InputStreamReader(in);
			 br=new BufferedReader(isr);		
			LineInt lineInt=null;
			String newLine=null;
			String compReady=null;
			i=0;
			 while ((line=br.readLine())!=null){
				 // Replaces the revision value on the module's own template line. Example:
				 // revision="0"/> becomes revision="1234"/>, because t keeps everything up to and
				 // including the opening quote and the tail keeps everything from the closing
				 // quote on.
				 if(line.contains(FJ+mod)){
					 revPlace = line.indexOf("revision=");
					 if(revPlace==-1)
						 throw new Exception(FJ+mod+" not found in tVersion");
					 String t = line.substring(0,revPlace+("revision=").length()+1);
					 line = line.substring(revPlace+("revision=").length(),line.length()).trim();
					 line=line.substring(1,line.length());
					 
					 int quote = line.indexOf("\"");
					 
					 line=t+tapVersion+line.substring(quote,line.length());

				 }
				 resultList.add(line);
				 newLine=null;
				 // The index recorded is resultList.size()-1, the line just added. A repeated
				 // dependency name overwrites the earlier map entry.
				 if((newLine=findDependencyName(line))!=null){
			 		 lineInt=new LineInt(line,resultList.size()-1);
				 	 map.put(newLine, lineInt);
				 }
				 
			 }
			 br.close();
			 isr.close();
			 // Remove and add at the same index keep the list size unchanged, so positions stored
			 // in the map stay valid while lines are swapped.
			 Iterator<String> listItr = versionList.iterator();			 
			 while(listItr.hasNext()){
				 line=listItr.next();

				 newLine=findDependencyName(line);
				 if(newLine!=null){
					 lineInt=map.get(newLine);
					 if(lineInt!=null){
						 newLine=findReplaceRevision(lineInt.getLine(),line);	
						 resultList.remove(lineInt.getPosition());
						 resultList.add(lineInt.getPosition(),newLine);						 
					 }		 
				 }				 
			 }
			 // Example: branch R13_SP1 with revision 1234 for TAFJCore gives the directory
			 // R13_FJ_TAFJCore_1234_SP1, relative to the working directory. Only the first two
			 // underscore-separated parts are used.
			 String versionPlatformTmp[] = platform.split("_");
			 if(versionPlatformTmp.length<2)
				 throw new Exception("Branch/platform incorrect "+versionPlatformTmp[0]);
			 
			 String newDirName=versionPlatformTmp[0]+"_"+FJ+mod+"_"+tapVersion+"_"+versionPlatformTmp[1];
			 File newDir = new File(newDirName);
			 // mkdir returns false when the directory already exists; this is only reported, and
			 // the existing directory is reused.
			 boolean sucess=newDir.mkdir();
			 System.out.println();
			 if(sucess)
				 System.out.println("Created "+newDir.getAbsolutePath());
			 
			 
			 
			 File libDir = new File(newDirName+File.separator+"lib");
			 File plugDir = new File(newDirName+File.separator+"lib"+File.separator+"plugins");
			 File extDir = new File(newDirName+File.separator+"ext");
			 // TAFJIODeamon/lib is created together with its TAFJIODeamon parent folder.
			 File ioDir = new File(newDirName+File.separator+"TAFJIODeamon"+File.separator+"lib");
			 
			 sucess=libDir.mkdir();
			 if(sucess)
				 System.out.println("Created "+libDir.getAbsolutePath());
			 sucess=plugDir.mkdir();
			 if(sucess)
				 System.out.println("Created "+plugDir.getAbsolutePath());
			 sucess=extDir.mkdir();
			 if(sucess)
				 System.out.println("Created "+extDir.getAbsolutePath());
			 sucess=ioDir.mkdirs();
			 if(sucess)
				 System.out.println("Created "+ioDir.getAbsolutePath());
			 
			 byte[] buf = new byte[2048];
			 // Each fragment of update.xml is also echoed to standard output as it is written.
			 FileOutputStream fo = new FileOutputStream(newDir+File.separator+"update.xml");				
			 BufferedOutputStream bos = new BufferedOutputStream(fo, buf.length);			 
			 System.out.println();
			 System.out.println("UPDATE.XML");
			 System.out.println();
			 String outLine = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
			 System.out.print(outLine);
			 bos.write(outLine.getBytes());
			 
			 outLine = "<update xmlns=\"http://www.fendenor.com/update/jaxb\">\n";
			 System.out.print(outLine);
			 bos.write(outLine.getBytes());
			 
			 outLine = "<description>T24 Update for the Component "+mod+" </description>\n";
			 System.out.print(outLine);
			 bos.write(outLine.getBytes());
			 
			 outLine = "<libraries>\n";
			 System.out.print(outLine);
			 bos.write(outLine.getBytes());
			 
			 // Stylesheet and ivy-module lines are skipped. The info line becomes an opening
			 // library element. Example: <info organisation="o" module="FJ_X" revision="1234"/>
			 // becomes <library org="o" name="FJ_X" revision="1234">, which the fixed </library>
			 // written after the loop closes.
			 listItr=resultList.iterator();
			 while (listItr.hasNext()){
				 compReady=listItr.next();
				 compReady = compReady.trim();		
				 if( compReady.startsWith("<?xml-stylesheet") || compReady.contains("ivy-module"))
					 continue;
				 else if(compReady.startsWith("<info organisation")){
					    compReady=compReady.replace("<info organisation","<library org");
					    compReady=compReady.replace("module","name");
					    compReady=compReady.replace("/>", ">");
				 }
				 System.out.println(compReady);
				 bos.write(compReady.getBytes());
				 bos.write('\n');
			 }
			 outLine = "</library>\n";
			 System.out.print(outLine);
			 bos.write(outLine.getBytes());
			 
			 outLine = "</libraries>\n";
			 System.out.print(outLine);
			 bos.write(outLine.getBytes());
			 
			 outLine = "</update>\n";
			 System.out.print(outLine);
			 bos.write(outLine.getBytes());
					 			 
			 bos.flush();
			 bos.close();
			 fo.close();

			 in=null;
			 // Where the module jar is taken from and copied to depends on its name: com.fendenor
			 // modules go to lib/plugins, TAFJBASIC to ext, TAFJIODeamon to its own lib, and
			 // anything else to lib.
			 if(mod.startsWith("com.fendenor")){
			 	File source=new File(libFileName+File.separator+"plugins"+File.separator+mod+".jar");
			 	System.out.println("Copying module "+source.getAbsolutePath()+" to "+libDir);
			 	copyLib(source,plugDir.getAbsolutePath()+File.separator+mod+".jar");
			 }else if(mod.contains("TAFJBASIC")){
				 	File source=new File(baseDirectory+File.separator+"ext"+File.separator+mod+".jar");
				 	System.out.println("Copying module "+source.getAbsolutePath()+" to "+extDir);
				 	copyLib(source,extDir.getAbsolutePath()+File.separator+mod+".jar");
			 }else if(mod.contains("TAFJIODeamon")){
				 	File source=new File(baseDirectory+File.separator+"TAFJIODeamon"+File.separator+"lib"+File.separator+mod+".jar");
				 	System.out.println("Copying module "+source.getAbsolutePath()+" to "+ioDir);
				 	copyLib(source,ioDir.getAbsolutePath()+File.separator+mod+".jar");
			 }
			 else{	  
			 	File source=new File(libFileName+File.separator+mod+".jar");
			 	System.out.println("Copying module "+source.getAbsolutePath()+" to "+libDir);
				copyLib(source,libDir.getAbsolutePath()+File.separator+mod+".jar");
			 }
			 
			 // Each dependency jar name is the map key without the FJ_ prefix. For example,
			 // FJ_com.fendenor.foo becomes com.fendenor.foo and is copied into lib/plugins; other
			 // names go to lib.
			 String dependency = null;
				Iterator<Map.Entry<String, LineInt>> itr = map.entrySet().iterator();	
				while (itr.hasNext()){
					temp = itr.next().getKey();					
					dependency = temp.substring(3,temp.length());					
					in=null;
					if(dependency.startsWith("com.fendenor")){
						File source=new File(libFileName+File.separator+"plugins"+File.separator+dependency+".jar");
						System.out.println("Copying dependency "+source.getAbsolutePath()+" to "+plugDir);
					 	copyLib(source,plugDir.getAbsolutePath()+File.separator+dependency+".jar");
					}
					else{
						File source=new File(libFileName+File.separator+dependency+".jar");
						System.out.println("Copying dependency "+source.getAbsolutePath()+" to "+libDir);
					 	copyLib(source,libDir.getAbsolutePath()+File.separator+dependency+".jar");
					}
					
				}
				
				// at this point the new directory holds all the libs; jar up the directory
				
				 System.out.println("Creating jar "+newDirName+".jar with "+newDir);
				 // The jar is written next to the directory as <newDirName>.jar. JarUtilities
				 // receives the directory and the open stream, and the stream is closed here
				 // afterwards.
				 JarOutputStream jout = new JarOutputStream(new FileOutputStream(newDirName+".jar"));				
				 JarUtilities jutil = new JarUtilities();
				 jutil.jarIt(newDir, jout);				
				 jout.close();				
				
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Copies the source file byte for byte in 2048-byte chunks, replacing any file at the
	 * destination path. A missing source throws FileNotFoundException to the caller.
	 */
	public void copyLib(File source,String newJarLibDir) throws IOException{
		FileInputStream	in 		= new FileInputStream(source.getAbsolutePath());
		BufferedInputStream is=new BufferedInputStream(in);
		byte[] buf = new byte[2048];
		FileOutputStream fo = new FileOutputStream(newJarLibDir);				
		BufferedOutputStream bos = new BufferedOutputStream(fo, buf.length);
		
		int bytes;
		while ((bytes = is.read(buf)) != -1){
			bos.write(buf, 0, bytes);			
		}
		
		bos.flush();
		bos.close();
		is.close();
		in.close();			 

	}
	
	/**
	 * Only lines containing <dependency are examined. The line is split on whitespace, and the
	 * first token starting with name= gives its value. Example: name="FJ_Foo" yields FJ_Foo, taken
	 * between the first quote and the token's last character. Otherwise the result is null.
	 */
	private String findDependencyName(String line){
		String name=null;
		
		if(line.contains("<dependency")){

			StringTokenizer st = new StringTokenizer(line);
			String token;
			while (st.hasMoreTokens()){
				token=st.nextToken();
				if(token.startsWith("name="))
					return token.substring(token.indexOf("\"")+1,token.length()-1);
			}

		}		
		return name;
	}
		
	/**
	 * Takes the rev value from the version line newString and splices it into the template line
	 * replacing. Example: template <dependency name="FJ_A" rev="1"/> with version rev="57" gives
	 * <dependency name="FJ_A" rev="57"/>. Throws when the version line has no rev=.
	 */
	private String findReplaceRevision(String replacing,String newString) throws Exception{
		int rev=-1;
		int tapVersion=0;
		String line=null;
		 rev = newString.indexOf("rev=");
		 if(rev==-1)
			 throw new Exception(newString+"--rev not found in tVersion");
		 newString = newString.substring(rev+("rev=").length(),newString.length()).trim();
		 newString=newString.substring(1,newString.length());
		 tapVersion=Integer.parseInt(newString.substring(0,newString.indexOf("\"")));
		 rev = replacing.indexOf("rev=");
		 line = replacing.substring(0,rev+("rev=").length()+1);
		 newString = replacing.substring(rev+("rev=").length(),replacing.length()).trim();
		 newString=newString.substring(1,newString.length());						 
		 int quote = newString.indexOf("\"");					 
		 newString=line+tapVersion+newString.substring(quote,newString.length());		 
		return newString;		 
	}
	
	public static void usage(){
		System.out.println("java com.fendenor.tafj.update.MakeUpdate -module <<Module to build update>>");
		System.out.println("\t -module\tModule you want to build the update for (ex TAFJCore).  Will look in TAFJ_ROOT/TAFJBuild at the xml file for module specified.");

	}
	/**
	 * Pairs a template line with its index in resultList; inner class, so instances belong to a
	 * MakeUpdate instance.
	 */
	class LineInt{
		String line=null;
		int position=-1;
		
		public LineInt(String theline, int pos){
			line=theline;
			position=pos;
		}
		
		public String getLine(){
			return line;
		}
		public int getPosition(){
			return position;
		}
	}
	


}
