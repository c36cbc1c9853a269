/*
 * Creates or drops one database trigger per table listed in TAFJ_VOC, but only when the session's
 * database layer is Oracle. doIt reads the -d flag, opens a session and runtime, queries the VOC,
 * and for each qualifying row builds a trigger name and takes a statement template either from the
 * database-specific layer or, in drop mode, from the DROP template. Each table's statement runs on
 * its own Statement, so a failure is counted, logged and added to FailureList while the remaining
 * rows are still processed. A summary of counts, failed names and elapsed time is printed at the
 * end.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.runtime.jRunTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Optional;

public class CreateTriggersforTables {

    static final Logger logger = LoggerFactory.getLogger("DBIMPORT");

    private jSession          session = null;
    private jRunTime          jrt     = null;

    PreparedStatement pstmt = null;

    Statement ptriggerstmt = null;

    ArrayList<String> FailureList    = new ArrayList<String>();


    /**
     * Rows whose ISBLOB is 'D' are never returned, so those tables get no trigger work.
     */
    private final String sVocQuery  = "SELECT ORCLFILENAME,ISBLOB,OTHERATTRIBUTES FROM TAFJ_VOC WHERE ISBLOB <> 'D'";

    /**
     * This template has a single placeholder, and String.format ignores the second argument passed
     * below, so only the trigger name is filled in.
     */
    private final String sDropQuery = "DROP TRIGGER %s";

    private String TRIGGER_PREFIX = "TR_";

    private boolean bDropTriggers = false;

	public static void main(String[] args)
    {
        TAFJSystem.init(args, "RUNTIME");

        CreateTriggersforTables objCreateTriggersforTables = new CreateTriggersforTables();
        objCreateTriggersforTables.doIt(args);
    }


    private void doIt(String[] args) 
    {

        if(args.length > 0) {
            // A "-d" anywhere in the arguments switches the whole run from creating to dropping
            // triggers; every other argument is ignored here.
            for (String arg : args) {
                if("-d".equals(arg)) {
                    bDropTriggers = true;
                }
            }
        }
        session = new jSession();
        jrt = new jRunTime();
        jrt.init(session);

        T24JDBCConnection conn = session.getDB().getConductor().getConnection();

        if ( conn.getDbSpecific() instanceof OracleSpecific ) {
	
    		long lTTS = System.currentTimeMillis();

            int cntSuccess = 0;
            int cntFailure = 0;

            String sFilename = null, sIsBlob = null, sOthrConstants = null;

            try {
                
                pstmt = conn.prepareStatement(sVocQuery);

                ResultSet rs = pstmt.executeQuery();

                while (rs.next()) {
                    // A fresh Statement is made for each row and closed in the inner finally, so
                    // each table's statement is independent of the others.
                    ptriggerstmt = conn.createStatement();
                    conn.setAutoCommit(true);

                    sFilename = rs.getString(1);

                    String sTriggername = TRIGGER_PREFIX + sFilename;

                    sIsBlob = rs.getString(2);
                    sOthrConstants = rs.getString(3);

                    // keep only the first field (schema name) of the other attributes
                    sOthrConstants = sOthrConstants != null && sOthrConstants.indexOf(Constants.FM) >= 0 ? sOthrConstants.substring(0, sOthrConstants.indexOf(Constants.FM)) : sOthrConstants;

                    // Rows with a null name or type are skipped without being counted, as is the
                    // VOC table itself.
                    if (sFilename != null && sIsBlob != null && !"TAFJ_VOC".equals(sFilename)) {

                        System.out.println("Processing : " + sFilename);

                        String sDMLQuery = null;

                        try {

                            Optional<String> sDBTriggerStatement = Optional.empty();

                            if(bDropTriggers) {
                                sDBTriggerStatement = Optional.of(sDropQuery);
                            } else {
                                // Type "X" selects the XML trigger template and any other type
                                // selects the CLOB template; the database layer returns either one
                                // as an Optional.
                                sDBTriggerStatement = sIsBlob.equals("X") ? conn.getDbSpecific().getTableTriggerStatementXML() : conn.getDbSpecific().getTableTriggerStatementClob();
                            }

                            if (sDBTriggerStatement.isPresent()) {

                                // Oracle identifiers are limited to 30 characters
                                if (TRIGGER_PREFIX.length() + sFilename.length() > 30) {
                                    // Example with a 35-character table name: iHeadSize is 3 + 35
                                    // - 30 = 8, so the trigger name becomes the first 27
                                    // characters of the table name, without the TR_ prefix.
                                    int iHeadSize = TRIGGER_PREFIX.length() + sFilename.length() - 30;
                                    sTriggername = sFilename.substring(0, sFilename.length() - iHeadSize);
                                } 

                                // With no schema, the trigger and the table are named bare;
                                // otherwise both are qualified as schema.name, e.g.
                                // SCHEMA.TR_TABLE and SCHEMA.TABLE.
                                if(sOthrConstants == null || sOthrConstants.length() == 0)
                                    sDMLQuery = String.format(sDBTriggerStatement.get(), sTriggername, sFilename);
                                else
                                    sDMLQuery = String.format(sDBTriggerStatement.get(), sOthrConstants + "." + sTriggername, sOthrConstants + "." + sFilename);
                            } 

                            ptriggerstmt.executeQuery(sDMLQuery);

                            cntSuccess++;
                            
                        } catch (Exception e) {
                            
                            // Any exception for one table, SQL or otherwise, is counted here and
                            // the loop moves on to the next row.
                            cntFailure++;
                            e.printStackTrace();

                            logger.error("Failure with " + sFilename + " " + e.getMessage());
                            FailureList.add(sFilename);
                        }   
                        finally
                        {
                            if(ptriggerstmt != null) ptriggerstmt.close();
                        }		
                    }
                }
            }
            catch (SQLException e)
            {
                // Reached when the VOC query or row reading fails; the loop stops and the last
                // file name read is recorded, which is null if no row had been read yet.
                cntFailure++;

                FailureList.add(sFilename);
                e.printStackTrace();
            }
            finally
            {
                if(pstmt != null)
                {
                    try {
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

            }

            lTTS = System.currentTimeMillis() - lTTS;

            System.out.println("==============================================================================\n");
            System.out.println("Files processed  : " + cntSuccess + " / " + (cntSuccess + cntFailure) + "\n");
            System.out.println("Files with error : " + FailureList + "\n");

            // Elapsed milliseconds are split by integer division, e.g. 3,725,000 ms gives 3725 s,
            // printed as 1 Hrs 2 Mins 5 Secs.
            System.out.println("Total Time taken:  " + (lTTS/1000)/60/60 + " Hrs " +  ((lTTS/1000)/60)%60 + " Mins " +  (lTTS/1000) % 60 + " Secs \n");
            System.out.println("==============================================================================");
        } else {
            System.out.println("Not supported Database for creating triggers !");
        }
    }

}
