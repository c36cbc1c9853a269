/*
 * Runs a multithreaded database check driven by command-line options and writes the results to a
 * timestamped CSV file in the TAFJ home directory. The constructor parses the options into one
 * DBCheckData that every task shares. checkdatabse writes the CSV header and hands the open writer
 * to that shared data. It then submits nBThread tasks, each running a DBCheckThread over that
 * data, and waits on them before the writer is closed.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DBCheck {

    /** format yyyy-MM-dd_HHmmss. */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

    private final ArrayList<String> projects  = new ArrayList<>();

    /**
     * Set only by -t; DBCheckData.nBThread is a separate field that this class never assigns.
     */
    private static int			nBThread = 1;
    
    private final DBCheckData data = new DBCheckData();
    
    public DBCheck(String[] args) {
        
        // The options -cf, -l and -t consume the next argument through ++i, and any other argument
        // is taken as a table name. For example "-t 4 -l 2 MY.TABLE" gives 4 threads, 2 loops and
        // params [MY.TABLE].
        for(int i = 0;i < args.length;i++){
            if(args[i].equals("-cf")){ //Input Project
                this.projects.add(args[++i]);
            } else if(args[i].equals("-l")){
                DBCheckData.nBLoop = Integer.parseInt(args[++i]);
            } else if(args[i].equals("-t")){
                nBThread = Integer.parseInt(args[++i]);
            } else {
                this.data.params.add(args[i]);
            }
        }
        
    }
 
    public static void main(String[] args) {
        TAFJSystem.init(args, "RUNTIME");

        new DBCheck(args).checkdatabse();
    }
    
    public void checkdatabse() {

        System.out.println("---------------------------------------------------------DB Check v2.0-----------------------------------------------------------------");
        System.out.print("Table(s)    : ");
        // With no table arguments the header reports that all VOC tables are covered.
        if(this.data.params.size() > 0){
            for(String para : this.data.params){
                System.out.print(para + " ");
            }
            System.out.println("");
        } else {
            System.out.println("All the VOC");
        }
        
        final File outputFile = new File(TAFJSystem.getInstance().getHome(),"DBCheck_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".csv");
        System.out.println("Output file : " + outputFile.getAbsolutePath());
        // The file is opened in append mode and, as a try resource, stays open until the wait loop
        // below has ended.
        try (BufferedWriter bufwOutput = new BufferedWriter(new FileWriter(outputFile, true))) {
            bufwOutput.write("Index,PICK TableName,RDBMS TableName,Type,Nb Records,Time Open [ms],Time Write [ms],Time Read [ms],Time Read Lock [ms],Time Delete [ms],Total Time [ms],Status");
            bufwOutput.newLine();
            bufwOutput.flush();
            
            // Set before any task is submitted, so each DBCheckThread sees the open writer.
            this.data.bufwOutput = bufwOutput;
            
            System.out.println("NB Thread   : " + nBThread);
            System.out.println("NB Loop     : " + DBCheckData.nBLoop);
            
            System.out.println("Logger      : database.log");
            System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");

            ExecutorService executor = Executors.newFixedThreadPool(nBThread);
            // One task is submitted per thread. Waiting on get() blocks until the
            // checks finish, so "[STARTED]" is printed after they have completed.
            ArrayList<Future<?>> submittedFutures = new ArrayList<>();
            for (int t = 0; t < nBThread; t++) {
                submittedFutures.add(executor.submit(new Runnable() {
                    public void run() {
                        new DBCheckThread(data).testDataBase();
                    }
                }));
            }
            try {
                for (Future<?> submittedFuture : submittedFutures) {
                    // get() blocks until that task ends and rethrows any failure wrapped in an
                    // ExecutionException, whose message is printed below.
                    submittedFuture.get();
                }
            } catch (InterruptedException ex) {
                System.err.println(ex.getMessage());
            } catch (ExecutionException ex) {
                System.err.println(ex.getMessage());
            }
            System.out.println("Thread : " + nBThread + "... [STARTED]");
            // Called once the waits are done, so the pool accepts no new tasks and its threads can
            // end.
            executor.shutdown();
        
        } catch (IOException ex1) {
            System.err.println(ex1.getMessage());
        }
        System.out.println("---------------------------------------------------------------------------------------------------------------------------------------");
    }
}
