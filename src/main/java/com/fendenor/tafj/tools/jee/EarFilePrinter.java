/*
 * Turns the configuration read by an EarFileParser into a plain-text report. The report goes to
 * standard output, or to the SANITYCHECK logger when run through logConfiguration.
 * printConfiguration writes header lines, then calls computeColumnLength to measure every value,
 * and only then builds padded format strings for three sections: the MDB/EJB table, per-bean
 * specific properties, and per-bean resource references. Widths are kept in the columnLength map,
 * which updateColumnLength fills and getFormattedColumnLength reads. The property order in
 * printConfiguration must match computeColumnLength, because the Nth property of a bean is padded
 * by the width measured for position N.
 */
package com.fendenor.tafj.tools.jee;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.tools.jee.earfile.ActivationSpec;
import com.fendenor.tafj.tools.jee.earfile.ContainerTransaction;
import com.fendenor.tafj.tools.jee.earfile.EJBConfiguration;
import com.fendenor.tafj.tools.jee.earfile.EnvEntry;
import com.fendenor.tafj.tools.jee.earfile.MDBConfiguration;
import com.fendenor.tafj.tools.jee.earfile.ResourceRef;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances carry state between calls: the output flag and the measured widths both persist, so a
 * reused printer keeps earlier widths and keeps logging once logConfiguration has run.
 */
public class EarFilePrinter
{
    /**
     * Chooses the logger over standard output and decides whether the core version is looked up;
     * only logConfiguration sets it, and nothing resets it to false.
     */
    private boolean           writeToLog   = false;
    Logger                    logger       = LoggerFactory.getLogger("SANITYCHECK");
    /**
     * Maps a column key (a getter-like string, or "getProperties()" followed by a position number)
     * to the largest length measured for it; it stays null until the first updateColumnLength call
     * and is never cleared.
     */
    Map<String, Integer>      columnLength ;

    /**
     * Switches this instance to logger output before building the same report that
     * printConfiguration prints.
     */
    public void logConfiguration( EarFileParser earFileParser)
    {
        writeToLog = true;
        printConfiguration( earFileParser);
    }

    /**
     * Builds the whole report in one StringBuilder and emits it with a single call at the end, so
     * the logger receives one multi-line message.
     */
    public void printConfiguration( EarFileParser earFileParser)
    {
        StringBuilder sb = new StringBuilder();
        // When printing to the console, TAFJSystem is not initialised and the report shows this
        // placeholder as the core version.
        String coreVs = "undefined";
        if (writeToLog) {
            // We must initialize TAFJSystem in order to get core version
            TAFJSystem.init(new String[0], null);
            coreVs = TAFJSystem.getInstance().getCoreVersion();
        }
        sb.append("Ear file:").append(earFileParser.getEarFileLocation());
        sb.append(" - Application server provider: ").append(earFileParser.getAppServer());

        // "%n" yields the platform line separator; two in a row below leave a blank line before
        // the table.
        sb.append(String.format("%n"));
        sb.append("TAFJJEE_MDB.jar version: ").append(earFileParser.getMdbJarVersion());

        sb.append(String.format("%n"));
        sb.append("TAFJJEE_EJB.jar version: ").append(earFileParser.getEjbJarVersion());

        sb.append(String.format("%n"));
        sb.append("Core version: ").append(coreVs);

        sb.append(String.format("%n"));
        sb.append(String.format("%n"));

        List<MDBConfiguration> mdbs = earFileParser.getMDBs();
        List<EJBConfiguration> ejbs = earFileParser.getEJBs();
        // Must run before any getFormattedColumnLength call, which would otherwise find no widths
        // and return empty formats.
        computeColumnLength(mdbs,ejbs);

        // [MDB part title
        String formattedMdb = getFormattedColumnLength("getBeanName()") + getFormattedColumnLength("getDestinationName()") +
                              getFormattedColumnLength("getReplyQueueName()") + getFormattedColumnLength("getConnectionFactoryName()") +
                              getFormattedColumnLength("getTransactionManagementMode()")+
                              getFormattedColumnLength("getFormatter()")+ getFormattedColumnLength("getEjbName()");


        // EJB column keys are registered only while measuring the ejbs list; with no EJBs these
        // formats are empty and the EJB half of the table drops out.
        String formattedEjb = getFormattedColumnLength("getEjbConfiguration().getTransactionManagementMode()") +
                              getFormattedColumnLength("getEjbConfiguration().getOfsSource()") +
                              getFormattedColumnLength("getEjbConfiguration().getOfsTimeout()") +
                              getFormattedColumnLength("getEjbConfiguration().getDataSource()");
        // Eleven labels fill seven MDB and four EJB specifiers; when a key was never measured its
        // specifier is missing, the labels shift left, and String.format ignores the surplus
        // arguments.
        sb.append(String.format(formattedMdb+formattedEjb, "MDB name", "Destination", "Reply queue", "Connection factory", "TX mode","Formatter","EJB name",
                "TX mode", "OFS source", "OFS timeout", "Data source"));
        sb.append(String.format("%n"));
        for (MDBConfiguration mdbConfiguration : mdbs) {
            // Each format is only a minimum width, so a longer value is printed in full and pushes
            // the rest of its row to the right.
            sb.append(String.format(formattedMdb, mdbConfiguration.getBeanName(), mdbConfiguration.getDestinationName(),
                    mdbConfiguration.getReplyQueueName(), mdbConfiguration.getConnectionFactoryName(),
                    mdbConfiguration.getTransactionManagementMode(),mdbConfiguration.getFormatter(),
                    mdbConfiguration.getEjbName()));
            // Without a linked EJB configuration the row stops after the EJB name column.
            if (mdbConfiguration.getEjbConfiguration() != null) {
                sb.append(String.format(formattedEjb, mdbConfiguration.getEjbConfiguration().getTransactionManagementMode(),
                        mdbConfiguration.getEjbConfiguration().getOfsSource(), mdbConfiguration.getEjbConfiguration().getOfsTimeout(),
                        mdbConfiguration.getEjbConfiguration().getDataSource()));
            }
            sb.append(String.format("%n"));
        }
        // EJB that are not linked to any MDB
        for (EJBConfiguration ejbConfiguration : ejbs) {
            if(ejbConfiguration.getMdbConfiguration()==null){
                // Six empty strings pad the MDB columns, so the bean name lands in the "EJB name"
                // column that computeColumnLength sized with it.
                sb.append(String.format(formattedMdb,"","","","","","",ejbConfiguration.getBeanName()));
                sb.append(String.format(formattedEjb,ejbConfiguration.getTransactionManagementMode(),
                ejbConfiguration.getOfsSource(),ejbConfiguration.getOfsTimeout(),ejbConfiguration.getDataSource()));
                sb.append(String.format("%n"));
            }
        }
        // ]End MDB part title

        // [MDB activation spec / env entries / threadpoll conf ActivationSpec,
        boolean firstProperty = true;
        for (MDBConfiguration mdbConfiguration : mdbs) {
            // A properties row is written only for an MDB that has at least one of these items;
            // other MDBs are skipped in this section.
            if (mdbConfiguration.getActivationSpec().size() > 0
                    || mdbConfiguration.getEnvEntries().size() > 0 || mdbConfiguration.getContainerTransactions().size()>0
                    || mdbConfiguration.getMaxThread()!=null || mdbConfiguration.getPoolName()!=null
                    || mdbConfiguration.getPoolMax()!=null || mdbConfiguration.getPoolMin()!=null
                    || mdbConfiguration.getIgnoreStuckThread()) {
                // firstProperty is shared with the EJB loop below, so the blank line and section
                // header appear once, before whichever bean comes first.
                if (firstProperty) {
                    sb.append(String.format("%n"));
                    firstProperty = false;
                    // The title reuses the bean name width, followed by a fixed 20-character
                    // column.
                    sb.append(String.format(getFormattedColumnLength("getBeanName()")+"%-20s", "Bean name",
                            "Specific properties"));
                    sb.append(String.format("%n"));
                }
                sb.append(String.format(getFormattedColumnLength("getBeanName()"), mdbConfiguration.getBeanName()));
                // Counts properties in print order; each position N has its own width key, shared
                // by the Nth property of every bean.
                int propertyNumber = 0;
                for (ActivationSpec act : mdbConfiguration.getActivationSpec()) {
                    propertyNumber++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber), act.getName() + ":" + act.getValue()));
                }
                for (EnvEntry env : mdbConfiguration.getEnvEntries()) {
                    propertyNumber++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber), env.getNameTrunc() + ":" + env.getValue()));
                }
                if(mdbConfiguration.getMaxThread()!=null) {
                    propertyNumber++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber), "maxThread:" + mdbConfiguration.getMaxThread()));
                }
                if(mdbConfiguration.getPoolName()!=null) {
                    propertyNumber++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber), "pool name:" + mdbConfiguration.getPoolName()));
                }
                if(mdbConfiguration.getPoolMin()!=null) {
                    propertyNumber++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber), "pool min:" + mdbConfiguration.getPoolMin()));
                }
                if(mdbConfiguration.getPoolMax()!=null) {
                    propertyNumber++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber), "pool max:" + mdbConfiguration.getPoolMax()));
                }
                // The flag is printed only when true, so its text is always "ignore stuck
                // thread:true".
                if(mdbConfiguration.getIgnoreStuckThread()) {
                    propertyNumber++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber), "ignore stuck thread:" + mdbConfiguration.getIgnoreStuckThread()));
                }
                // One container transaction can add two properties, one for its attribute and one
                // for its timeout, each taking the next position.
                for(ContainerTransaction containerTr: mdbConfiguration.getContainerTransactions()) {
                    if(containerTr.getTransactionAttribute()!=null) {
                        propertyNumber++;
                        sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber), containerTr.getMethodName() + ":" + containerTr.getTransactionAttribute()));
                    }
                    if(containerTr.getTransactionTimeout()!=null) {
                        propertyNumber++;
                        sb.append(String.format(getFormattedColumnLength("getProperties()"+propertyNumber),
                                containerTr.getMethodName() + ":" + containerTr.getTransactionTimeout().getTimeout()+ "-" +containerTr.getTransactionTimeout().getTimeoutUnit()));
                    }
                }
                sb.append(String.format("%n"));
            }
        }

        for (EJBConfiguration ejbConfiguration : ejbs) {
            // Unlike MDBs, EJBs have no activation specs, max thread or ignore-stuck-thread items,
            // so fewer conditions open a row.
            if( ejbConfiguration.getEnvEntries().size() > 0
                    || ejbConfiguration.getContainerTransactions().size()>0
                    ||ejbConfiguration.getPoolName()!=null
                    || ejbConfiguration.getPoolMax()!=null|| ejbConfiguration.getPoolMin()!=null){
                if (firstProperty) {
                    sb.append(String.format("%n"));
                    firstProperty = false;
                    sb.append(String.format(getFormattedColumnLength("getBeanName()")+"%-20s", "Bean name",
                            "Specific properties"));
                    sb.append(String.format("%n"));
                }
                sb.append(String.format(getFormattedColumnLength("getBeanName()"), ejbConfiguration.getBeanName()));
                // Counts from 1 again for each EJB, so EJB properties share position widths with
                // MDB properties.
                int cpt = 0;
                for (EnvEntry env : ejbConfiguration.getEnvEntries()) {
                    cpt++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+cpt), env.getNameTrunc() + ":" + env.getValue()));
                }
                if(ejbConfiguration.getPoolName()!=null) {
                    cpt++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+cpt), "pool name:" + ejbConfiguration.getPoolName()));
                }
                if(ejbConfiguration.getPoolMin()!=null) {
                    cpt++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+cpt), "pool min:" + ejbConfiguration.getPoolMin()));
                }
                if(ejbConfiguration.getPoolMax()!=null) {
                    cpt++;
                    sb.append(String.format(getFormattedColumnLength("getProperties()"+cpt), "pool max:" + ejbConfiguration.getPoolMax()));
                }
                for(ContainerTransaction containerTr: ejbConfiguration.getContainerTransactions()) {
                    if(containerTr.getTransactionAttribute()!=null) {
                        cpt++;
                        sb.append(String.format(getFormattedColumnLength("getProperties()"+cpt), containerTr.getMethodName() + ":" + containerTr.getTransactionAttribute()));
                    }
                    if(containerTr.getTransactionTimeout()!=null) {
                        cpt++;
                        sb.append(String.format(getFormattedColumnLength("getProperties()"+cpt),
                                containerTr.getMethodName() + ":" + containerTr.getTransactionTimeout().getTimeout()+ "-" +containerTr.getTransactionTimeout().getTimeoutUnit()));
                    }
                }
                sb.append(String.format("%n"));
            }
        }
        // ]End MDB activation spec / env entries

        // [MDB / EJB resources
        boolean firstResource = true;
        // firstResource plays the same role for the resources section as firstProperty does for
        // properties.
        for (MDBConfiguration mdbConfiguration : mdbs) {
            if (mdbConfiguration.getResourceRefs().size() > 0) {
                if (firstResource) {
                    sb.append(String.format("%n"));
                    firstResource = false;
                    sb.append(String.format(getFormattedColumnLength("getBeanName()")+"%-20s", "Bean name",
                            "Specific resources"));
                    sb.append(String.format("%n"));
                }
                sb.append(String.format(getFormattedColumnLength("getBeanName()"), mdbConfiguration.getBeanName()));
                for (ResourceRef resource : mdbConfiguration.getResourceRefs()) {
                    // All resource names share the single "getResourceRefs()" width, unlike
                    // properties, which have one width per position.
                    sb.append(String.format(getFormattedColumnLength("getResourceRefs()"), resource.getName()));
                }
                sb.append(String.format("%n"));
            }
        }
        for (EJBConfiguration ejbConfiguration : ejbs) {
            if ((ejbConfiguration.getResourceRefs().size() > 0)) {
                // EJB resource rows follow the MDB rows without a header or leading blank line of
                // their own.
                sb.append(String.format(getFormattedColumnLength("getBeanName()"), ejbConfiguration.getBeanName()));
                for (ResourceRef resourceRef : ejbConfiguration.getResourceRefs()) {
                    sb.append(String.format(getFormattedColumnLength("getResourceRefs()"), resourceRef.getName() ));
                }
                sb.append(String.format("%n"));
            }
        }
        // ]End MDB / EJB resources

        if (writeToLog) {
            // Logged at info level as one message.
            logger.info(sb.toString());
        } else {
            System.out.println(sb.toString());
        }
    }

    /**
     * Walks the same MDBs and EJBs in the same order as printConfiguration and records, for every
     * column key, the largest length seen; missing values record -1 so the key still exists and
     * still gets a format.
     */
    private void computeColumnLength( List<MDBConfiguration> mdbs, List<EJBConfiguration> ejbs )
    {

        for (MDBConfiguration mdbConfiguration : mdbs) {
            // Example: bean names of lengths 8 and 12 leave 12 under this key, which later becomes
            // "%-17s".
            updateColumnLength("getBeanName()",mdbConfiguration.getBeanName()!=null?mdbConfiguration.getBeanName().length():-1);
            updateColumnLength("getDestinationName()",mdbConfiguration.getDestinationName()!=null?mdbConfiguration.getDestinationName().length():-1);
            updateColumnLength("getReplyQueueName()",mdbConfiguration.getReplyQueueName()!=null?mdbConfiguration.getReplyQueueName().length():-1);
            updateColumnLength("getConnectionFactoryName()",mdbConfiguration.getConnectionFactoryName()!=null?mdbConfiguration.getConnectionFactoryName().length():-1);
            updateColumnLength("getTransactionManagementMode()",mdbConfiguration.getTransactionManagementMode()!=null?mdbConfiguration.getTransactionManagementMode().length():-1);
            updateColumnLength("getPoolName()",mdbConfiguration.getPoolName()!=null?mdbConfiguration.getPoolName().length():-1);
            updateColumnLength("getFormatter()",mdbConfiguration.getFormatter()!=null?mdbConfiguration.getFormatter().length():-1);
            updateColumnLength("getEjbName()",mdbConfiguration.getEjbName()!=null?mdbConfiguration.getEjbName().length():-1);
            int propertyNumber = 0;
            for (ActivationSpec act : mdbConfiguration.getActivationSpec()) {
                propertyNumber++;
                // Measures name plus value length without the ":" separator; -1 if either part is
                // null.
                updateColumnLength("getProperties()"+propertyNumber,(act.getName()!=null && act.getValue()!=null ?act.getName().length()+act.getValue().length():-1));
            }
            for (EnvEntry env : mdbConfiguration.getEnvEntries()) {
                propertyNumber++;
                updateColumnLength("getProperties()"+propertyNumber,(env.getNameTrunc()!=null && env.getValue()!=null?env.getNameTrunc().length()+env.getValue().length():-1));
            }
            if(mdbConfiguration.getMaxThread()!=null) {
                propertyNumber++;
                // These are measured on the full printed text, label included, because the label
                // is part of the cell.
                updateColumnLength("getProperties()"+propertyNumber, ("maxThread:" + mdbConfiguration.getMaxThread()).length());
            }
            if(mdbConfiguration.getPoolName()!=null) {
                propertyNumber++;
                updateColumnLength("getProperties()"+propertyNumber, ("pool name:" + mdbConfiguration.getPoolName()).length());
            }
            if(mdbConfiguration.getPoolMin()!=null) {
                propertyNumber++;
                updateColumnLength("getProperties()"+propertyNumber, ("pool min:" + mdbConfiguration.getPoolMin()).length());
            }
            if(mdbConfiguration.getPoolMax()!=null) {
                propertyNumber++;
                updateColumnLength("getProperties()"+propertyNumber, ("pool max:" + mdbConfiguration.getPoolMax()).length());
            }
            if(mdbConfiguration.getIgnoreStuckThread()) {
                propertyNumber++;
                updateColumnLength("getProperties()"+propertyNumber, ("ignore stuck thread:" + mdbConfiguration.getIgnoreStuckThread()).length());
            }
            for(ContainerTransaction containerTr: mdbConfiguration.getContainerTransactions()) {
                if(containerTr.getTransactionAttribute()!=null) {
                    propertyNumber++;
                    // Method name plus attribute length, again without the ":".
                    updateColumnLength("getProperties()"+propertyNumber, containerTr.getMethodName().length()+containerTr.getTransactionAttribute().length());
                }
                if(containerTr.getTransactionTimeout()!=null) {
                    propertyNumber++;
                    // Example: method "process" (7) with timeout "30" and unit "s" measures
                    // 7+2+1=10, giving "%-15s" for the printed "process:30-s".
                    updateColumnLength("getProperties()"+propertyNumber,
                            containerTr.getMethodName().length()+ (containerTr.getTransactionTimeout().getTimeout()!=null && containerTr.getTransactionTimeout().getTimeoutUnit()!=null?
                                    containerTr.getTransactionTimeout().getTimeout().length() + containerTr.getTransactionTimeout().getTimeoutUnit().length():-1));
                }
            }

            for (ResourceRef resource : mdbConfiguration.getResourceRefs()) {
                propertyNumber++;
                // Every resource name of every bean feeds one shared key.
                updateColumnLength("getResourceRefs()",resource.getName()!=null?resource.getName().length():-1);
            }
        }
        for (EJBConfiguration ejbConfiguration : ejbs) {
            // EJB lengths feed the same keys as MDB bean names, so the bean name column fits both
            // kinds.
            updateColumnLength("getBeanName()",ejbConfiguration.getBeanName()!=null?ejbConfiguration.getBeanName().length():-1);
            // The MDB columns are registered as well, so the table keeps its layout when there is no MDB.
            // An unlinked EJB prints its bean name in the "EJB name" column.
            updateColumnLength("getDestinationName()",-1);
            updateColumnLength("getReplyQueueName()",-1);
            updateColumnLength("getConnectionFactoryName()",-1);
            updateColumnLength("getTransactionManagementMode()",-1);
            updateColumnLength("getFormatter()",-1);
            // Sized with the EJB's own bean name, which printConfiguration puts in this column for
            // unlinked EJBs.
            updateColumnLength("getEjbName()",ejbConfiguration.getBeanName()!=null?ejbConfiguration.getBeanName().length():-1);
            updateColumnLength("getEjbConfiguration().getTransactionManagementMode()",ejbConfiguration.getTransactionManagementMode()!=null?ejbConfiguration.getTransactionManagementMode().length():-1);
            updateColumnLength("getEjbConfiguration().getPoolName()",ejbConfiguration.getPoolName()!=null?ejbConfiguration.getPoolName().length():-1);
            updateColumnLength("getEjbConfiguration().getOfsSource()",ejbConfiguration.getOfsSource()!=null?ejbConfiguration.getOfsSource().length():-1);
            updateColumnLength("getEjbConfiguration().getOfsTimeout()",ejbConfiguration.getOfsTimeout()!=null?ejbConfiguration.getOfsTimeout().length():-1);
            updateColumnLength("getEjbConfiguration().getDataSource()",ejbConfiguration.getDataSource()!=null?ejbConfiguration.getDataSource().length():-1);
            // Mirrors the EJB property order in printConfiguration: env entries, pool name, pool
            // min, pool max, then container transactions.
            int cpt = 0;
            for (EnvEntry env : ejbConfiguration.getEnvEntries()) {
                cpt++;
                updateColumnLength("getProperties()"+cpt,(env.getNameTrunc()!=null && env.getValue()!=null?env.getNameTrunc().length()+env.getValue().length():-1));
            }
            if(ejbConfiguration.getPoolName()!=null) {
                cpt++;
                updateColumnLength("getProperties()"+cpt, ("pool name:" + ejbConfiguration.getPoolName()).length());
            }
            if(ejbConfiguration.getPoolMin()!=null) {
                cpt++;
                updateColumnLength("getProperties()"+cpt, ("pool min:" + ejbConfiguration.getPoolMin()).length());
            }
            if(ejbConfiguration.getPoolMax()!=null) {
                cpt++;
                updateColumnLength("getProperties()"+cpt, ("pool max:" + ejbConfiguration.getPoolMax()).length());
            }
            for(ContainerTransaction containerTr: ejbConfiguration.getContainerTransactions()) {
                if(containerTr.getTransactionAttribute()!=null) {
                    cpt++;
                    updateColumnLength("getProperties()"+cpt, containerTr.getMethodName().length()+containerTr.getTransactionAttribute().length());
                }
                if(containerTr.getTransactionTimeout()!=null) {
                    cpt++;
                    updateColumnLength("getProperties()"+cpt, containerTr.getMethodName().length()+  (containerTr.getTransactionTimeout().getTimeout()!=null&&containerTr.getTransactionTimeout().getTimeoutUnit()!=null? containerTr.getTransactionTimeout().getTimeout().length()+containerTr.getTransactionTimeout().getTimeoutUnit().length():-1));
                }
            }
            for (ResourceRef resourceRef : ejbConfiguration.getResourceRefs()) {
                updateColumnLength("getResourceRefs()",resourceRef.getName()!=null?resourceRef.getName().length():-1);
            }
        }
    }
    /**
     * Lazily creates the map and keeps only the maximum per key; a first value of -1 still creates
     * the entry. Example: 8, then 3, then 12 leaves 12.
     */
    private void updateColumnLength(String key, int value){
        if(columnLength == null){
            columnLength = new HashMap<String, Integer>();
        }
        if(columnLength.get(key)==null || columnLength.get(key) < value){
            columnLength.put(key, value);
        }
    }
    /**
     * Turns a measured length into a left-aligned "%-Ns" specifier with extra padding, or into an
     * empty string for a key that was never measured.
     */
    private String getFormattedColumnLength(String key){
        Integer columnLengthValue = columnLength != null ? columnLength.get(key) : null;
        if (columnLengthValue != null) {
            Integer formattedColumnLengthValue;
            // Short values get 15 extra columns and longer ones get 5. Examples: -1 gives 14, 5
            // gives 20, and 6 gives 11.
            if (columnLengthValue <= 5) {
                formattedColumnLengthValue = columnLengthValue+15;
            } else {
                formattedColumnLengthValue = columnLengthValue+5;
            }

            return "%-"+formattedColumnLengthValue+"s";
        }
        // An empty format drops that column entirely, because String.format ignores arguments that
        // no specifier consumes.
        return "";
    }
}
