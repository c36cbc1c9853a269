package com.fendenor.tafj.reader.hash.voc;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.reader.HashReaderFactory;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;
import com.fendenor.tafj.reader.IVocReader;
import com.fendenor.tafj.reader.UnknowFileTypeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds a map from VOC ids to the data and dict files their F records name, then derives a VOC id
 * and a unique table name for each file. Every file is keyed by its attribute text, so several VOC
 * records can share one J4File.
 */
public class HashVocReader implements IVocReader
{
    // Maximum length of a generated table name
    private static final int   MAX_TABLE_LENGTH      = 22;

    /**
     * The HashReader on the VOC
     */
    private IReader            _reader               = null;

    /**
     * the path on the VOC
     */
    private File               fVocPath              = null;

    /**
     * Logger on this object
     */
    private Logger             logger                = null;

    private final jSession _session;

    /**
     * contains the VOC item for each Voc Entry id.
     */
    private HashMap<String, J4VocItem> _vocItems =
    new HashMap<String, J4VocItem>(10000);

    /**
     * J4 files by name
     */
    private HashMap<String, J4File> _j4FileList =
    new HashMap<String, J4File>(10000);

    protected HashVocReader(jSession session)
    {
        _session = session;
    }

    /**
     * @return all the VOC items
     */
    public Collection<J4VocItem> getVocItems()
    {
        return _vocItems.values();
    }

    /**
     * returns a Collection of all J4File files
     *
     * @return
     */
    @Override
    public Collection<J4File> getFileList()
    {
        return _j4FileList.values();
    }

    /**
     * For a specific voc Entry retrieve the associate DATA file
     *
     * @param id
     * @return
     */
    public File getJ4DataFile(String id) throws IOException
    {
        File f = null;
        try
        {
            // A missing id gives a null item, and the NullPointerException is caught below and
            // reported as the same IOException as a missing data file.
            J4VocItem item = _vocItems.get(id);
            f = item.getDataFile();
            if (f == null)
            {
                // Error following
                throw new IOException("Cannot find '" + id + "' in Voc");
            }
        }
        catch (Exception e)
        {
            // Error following
            throw new IOException("Cannot find '" + id + "' in Voc");
        }
        return (f);
    }

    /**
     * For a specific voc Entry retrieve the associate dict file
     *
     * @param id
     * @return
     * @throws IOException
     */
    public File getJ4DictFile(String id) throws IOException
    {
        File f = null;
        try
        {
            // As for data files, an unknown id fails through the catch with the same message as a
            // record that has no dict clause.
            J4VocItem item = _vocItems.get(id);
            f = item.getDictFile();
            if (f == null)
            {
                // Error following
                throw new IOException("Cannot find '" + id + "' in Voc");
            }
        }
        catch (Exception e)
        {
            // Error following
            throw new IOException("Cannot find '" + id + "' in Voc");
        }
        return (f);
    }

    /**
     * collects all references in the voc class
     *
     * @param hashReader the reader on the VOC
     * @param recordIds the VOC ids to scan, or null to scan the whole VOC
     */
    private void scanVoc(IReader hashReader, String recordIds[])
    {
        File vocFile = hashReader.getFile();
        // This local shadows the field fVocPath, so the field set by the public constructor is not
        // used here.
        File fVocPath = vocFile.getParentFile();
        System.out.println("Scanning VOC ...");
        int nbDict = 0;
        int nbData = 0;
        int nbDictItems = 0;
        int nbDataItems = 0;
        int nbF = 0;

        int i = 0;
        // With a null list the loop runs until the reader reports no more records; otherwise it
        // visits each given id once.
        while ((recordIds == null) || (i < recordIds.length))
        {
            IRecord record = null;
            if (recordIds == null)
            {
                record = hashReader.getNextRecord();
            }
            else
            {
                // readVoc sizes the list to the entries it fills, so every entry is non-null.
                String voc = recordIds[i++].trim();
                record = hashReader.getRecord(voc);
            }
            if (record != null)
            {
                // only F type records are considered; we are looking for
                // the data (attribute 2) and dict (attribute 3) clauses
                if (record.startsWith('F'))
                {
                    ++nbF;
                    String id = record.getID();
                    J4VocItem j4vocItem = new J4VocItem(id);

                    // record the possible associations from each J4VocItem
                    // to the corresponding J4File object. This will ease hash file search
                    jVar jv = record.getDataTojVar("UTF-8");
                    // Attribute 2 holds the data file name; an empty value means the record has no
                    // data part and is skipped.
                    String dataAttr = _session.jvHelper.get(jv,2,false).toString();
                    if (dataAttr.length() > 0)
                    {
                        // Files are keyed by name only, so a name first seen as a dict stays a
                        // dict file even when a later record uses it as data; only a message is
                        // printed.
                        J4File dataFile = _j4FileList.get(dataAttr);
                        if (dataFile == null)
                        {
                            dataFile = new J4File(fVocPath, dataAttr, false);
                            ++nbData;
                            _j4FileList.put(dataAttr, dataFile);
                        }
                        else if (dataFile.isDictFile())
                        {
                            System.out.println("The VOC record '" + id
                                    + "' points on the data file : "
                                    + dataAttr
                                    + " Already referenced as a Dict file.");
                        }
                        ++nbDataItems;
                        dataFile.addVocReference(j4vocItem);
                    }
                    String dictAttr = _session.jvHelper.get(jv,3,false).toString();
                    if (dictAttr.length() > 0)
                    {
                        // Same rule as for data: the first use of a name fixes whether it is a
                        // dict or data file.
                        J4File dictFile = _j4FileList.get(dictAttr);
                        if (dictFile == null)
                        {
                            dictFile = new J4File(fVocPath, dictAttr, true);
                            ++nbDict;
                            _j4FileList.put(dictAttr, dictFile);
                        }
                        else if (!dictFile.isDictFile())
                        {
                            System.out.println("The VOC record '"
                                    + id
                                    + "' points on the dict file : "
                                    + dictAttr
                                    + " already referenced as a data file.");
                        }
                        ++nbDictItems;
                        dictFile.addVocReference(j4vocItem);
                    }
                }
            }
            if ((recordIds == null) && !hashReader.hasMoreRecord())
            {
                break; // we are finished
            }
        }

        System.out.println("Checking for VOC consistency ...");
        // We must assign the VOC Id and the Table name of each File.
        // Multiple VOC Ids can be associated to the same file.
        // For data files the Id will be selected based on the following rule :
        // 1. The VOC item whose Id is the name of the file.
        // 2. The VOC item is the one with the shortest Id (and whith no $ in it)
        for (J4File j4File : _j4FileList.values())
        {
            // After the scan, every file in the map has at least one reference, so get(0) and
            // getBestChoise are never given an empty vector.
            Vector j4Vec = j4File.getVocReferences(); // J4VocItem

            String vocId = null;
            if (j4Vec.size() > 1)
            {
                if (j4File.isDictFile())
                {
                    vocId = null;
                    Vector<String> dictFiles = new Vector<String>();
                    for (Iterator it = j4Vec.iterator(); it.hasNext();)
                    {
                        J4VocItem item = (J4VocItem) it.next();
                        String f = item.getId();
                        // For shared dict files, ids starting with "F." win; if none do, other F
                        // ids are renamed to that form, e.g. "FBNK.ACCOUNT" becomes "F.ACCOUNT".
                        if (f.startsWith("F."))
                        {
                            dictFiles.add(f);
                        }
                    }
                    if (dictFiles.size() == 0)
                    {
                        for (Iterator it = j4Vec.iterator(); it.hasNext();)
                        {
                            J4VocItem item = (J4VocItem) it.next();
                            String f = item.getId();
                            if (f.startsWith("F"))
                            {
                                int idx = f.indexOf('.');
                                if (idx > 0) f = "F." + f.substring(idx + 1);
                                if (!dictFiles.contains(f))
                                    dictFiles.add(f);
                            }
                        }
                    }
                    Vector<String> dictionaries = new Vector<String>();
                    if (dictFiles.size() > 0)
                    {
                        // Use the select Id
                        for (Iterator it = dictFiles.iterator(); it.hasNext();)
                        {
                            String id = (String) it.next();
                            // The text from the last '$' onward is dropped, so "F.X$HIS" and "F.X"
                            // give the same id and only the first is kept.
                            int dollarIdx = id.lastIndexOf('$');
                            if (dollarIdx >= 0)
                            {
                                id = id.substring(0, dollarIdx); // keep the original
                                // name
                            }
                            if (!dictionaries.contains(id))
                            {
                                dictionaries.add(id);
                            }
                        }
                        // Vector order follows insertion, so the chosen id depends on the order in
                        // which records were scanned.
                        vocId = dictionaries.get(0); // First VOC id
                    }
                    else
                    {
                        // use the directory+filename as name
                        String absPath = j4File.getAbsolutePath();
                        if (absPath == null || absPath.length() == 0)
                        {
                            // Skipping here leaves the VOC id null, which the check loop below
                            // reports.
                            continue; // We did a bad job here ...
                        }
                        // A trailing "]D" dict marker is removed before the last path element is
                        // taken as the id.
                        if (absPath.endsWith("]D"))
                        {
                            absPath = absPath.substring(0, absPath.length() - 2);
                        }
                        // extract the suffix of the path
                        absPath = absPath.replace('\\', '/');
                        int idx = absPath.lastIndexOf('/');
                        if (idx > 0)
                        {
                            absPath = absPath.substring(idx + 1);
                        }
                        vocId = absPath;
                    }
                    // Dict ids get a "D_" prefix so they do not clash with the data file of the
                    // same name.
                    j4File.setVocId("D_" + vocId);
                }
                else
                {
                    // data files : get the suggested
                    J4VocItem item1 = getBestChoise(j4File, j4Vec);
                    vocId = item1.getId();
                    j4File.setVocId(vocId);
                }
            }
            else
            {
                // Only one reference. We easily get the name
                if (j4File.isDictFile())
                {
                    // use the filename as name
                    J4File dictFile = ((J4VocItem) j4Vec.get(0)).getDictFile();
                    String name = dictFile.getName();
                    if (name.endsWith("]D"))
                    {
                        name = name.substring(0, name.length() - 2);
                    }
                    j4File.setVocId("D_" + name);
                }
                else
                {
                    // data files : get the suggested name (one file is suggested
                    // multiple time)
                    J4VocItem item1 = (J4VocItem) j4Vec.get(0);
                    j4File.setVocId(item1.getId());
                }
            }
        }

        // Only a message is printed; convertName below would then fail on a null id.
        for (J4File j4File : _j4FileList.values())
        {
            if (j4File.getVocId() == null)
            {
                System.out.println("**** Error !!! *****");
            }
        }

        // Now assign the table names (must be different for each file)
        HashSet<String> dbTableNames = new HashSet<String>(_j4FileList.size());

        for (J4File j4File : _j4FileList.values())
        {
            String tableName = convertName(j4File.getVocId());
            // Long names are cut to 19 characters and given a 3-digit suffix, e.g. a 30-character
            // name becomes its first 19 characters followed by "000", for 22 in all.
            if (tableName.length() > MAX_TABLE_LENGTH)
            {
                // findUnique returns null once all 1000 suffixes are taken, and setTableName then
                // stores null.
                tableName = findUnique(dbTableNames, tableName.substring(0, MAX_TABLE_LENGTH - 3));
            }
            else if (dbTableNames.contains(tableName))
            {
                // tableName should be unique
                if (tableName.length() > MAX_TABLE_LENGTH - 3)
                {
                    tableName = tableName.substring(0, MAX_TABLE_LENGTH - 3);
                }
                tableName = findUnique(dbTableNames, tableName);
            }
            j4File.setTableName(tableName);
            dbTableNames.add(tableName);
        }

        // Finally associates the vocItems to the J4VocItems.
        for (J4File j4File : _j4FileList.values())
        {
            Vector<J4VocItem> items = j4File.getVocReferences();
            for (J4VocItem item : items)
            {
                // A VOC item can be referenced by both its data and dict file; the first file
                // visited keeps the map entry, but it is the same object either way.
                if (!_vocItems.containsKey(item.getId()))
                {
                    _vocItems.put(item.getId(), item);
                }
            }
        }

        System.out.println("**********************************************************");
        System.out.println("Voc Analysis : ");
        System.out.println("Nb Files : " + (_j4FileList.size()));
        System.out.println("Nb Voc Records : " + (_vocItems.size()));
        System.out.println("Simulation of the VOC table after import : ");
        simulateImport();
        System.out.println("**********************************************************");
    }

    /**
     * Prints how many VOC records would have data and/or dict after import.
     */
    private void simulateImport()
    {
        // Only the presence of a value counts here; the strings stored are placeholders used to
        // tell data from dict references.
        HashMap<String, VocRecord>vocRecords = new HashMap<String, VocRecord>();
        for (J4File j4file : _j4FileList.values())
            for (J4VocItem item : j4file.getVocReferences())
            {
                VocRecord vocRecord = vocRecords.get(item.getId());
                if (vocRecord == null)
                {
                    vocRecord = new VocRecord();
                    vocRecords.put(item.getId(), vocRecord);
                }
                if (j4file.isDictFile())
                    vocRecord.orcldictname = "something";
                else
                    vocRecord.orclfilename = "something";
            }
        int n2 = 0, n1 = 0, nd = 0, n3 = 0;
        for (VocRecord vcrd : vocRecords.values())
        {
            if (vcrd.orcldictname != null)
            {
                if (vcrd.orclfilename != null)
                    ++n2;
                else
                    ++nd;
            }
            else if (vcrd.orclfilename != null)
                ++n1;
            else
                ++n3;
        }
        System.out.println(n2 + " records with data and dict");
        System.out.println(n1 + " records with data only");
        System.out.println(nd + " records with dict only");
        System.out.println(n3 + " records with nothing");
    }

    /**
     *
     * @param file
     * @param vr
     */
    private J4VocItem getBestChoise(J4File file, Vector<J4VocItem>vr)
    {
        // Exact name match wins at once; otherwise the shortest id without '$' is picked, with the
        // first one kept on a tie, and failing that the first reference.
        String filename = file.getName();
        // First see if we have a VOC item with exactly the name of the file
        J4VocItem select = null;
        for (J4VocItem item : vr)
        {
            if (item.getId().equals(filename))
            {
                return item;
            }
            else if (item.getId().lastIndexOf('$') < 0)
            {
                if (select != null)
                {
                    if (item.getId().length() < select.getId().length())
                    {
                        select = item;
                    }
                }
                else
                {
                    select = item;
                }
            }
        }
        if (select == null)
        {
            select = vr.get(0);
        }
        return select;
    }

    /**
     *
     * @param uniqueNames
     * @param prefix
     * @return
     */
    private String findUnique(HashSet<String> uniqueNames, String prefix)
    {
        // Lookup for the right tableName
        // it could be better to have this report the unique ids to the console : use loggers.
        int i = 0;
        for (; i < 1000; i++)
        {
            // Pads with zeros and keeps the last 3 digits, e.g. 7 gives "007" and 42 gives "042".
            String s = "000" + i;
            String suffix = s.substring(s.length() - 3);
            if (!uniqueNames.contains(prefix + suffix))
            {
                return prefix + suffix;
            }
        }
        System.out.println("**** Fatal Error in finding a unique key ****");
        return null;
    }

    /**
     * Allow set of logger
     * @param logger the new instance of logger
     */
    public void setLogger(Logger logger)
    {
        this.logger = logger;
    }

    /**
     * For a specific voc Entry retrieve the VOC record
     *
     * @param id
     * @return
     */
    public IRecord getVOCItem(String id)
    {
        return _reader.getRecord(id);
    }

    /**
     * The logger stays null until setLogger is called.
     */
    public HashVocReader(jSession session, File vocFile) throws IOException, UnknowFileTypeException
    {
        String sVocPath = vocFile.getParent();
        fVocPath = new File(sVocPath);
        _reader = HashReaderFactory.getReader(vocFile, false, null, true);
        _session = session;
    }

    /**
     * Get Vocs as a HashReader
     *
     * @return
     */
    public IReader getReader()
    {
        return _reader;
    }

    /**
     * Read The VOC
     *
     * @param vocNames Define the list of objects to convert. Define more than 1 object
     *            by separating with ,
     * @param needsConfirmation
     */
    public void readVoc(String vocNames, boolean needsConfirmation)
    {
        if (vocNames == null || vocNames.length() == 0)
        {
            scanVoc(_reader, null);
        }
        else
        {
            StringTokenizer stkVoc = new StringTokenizer(vocNames, ",");
            // Two spare slots are kept for the standard entries added when no confirmation is
            // needed.
            String[] recordIds = new String[stkVoc.countTokens() + (needsConfirmation ? 0 : 2)];
            int i = 0;
            while (stkVoc.hasMoreTokens())
            {
                recordIds[i++] = stkVoc.nextToken();
            }
            if (!needsConfirmation)
            {
                recordIds[i++] = "F.STANDARD.SELECTION";
                recordIds[i++] = "F.PGM.FILE";
            }
            scanVoc(_reader, recordIds);
        }
    }

    /**
     * Prompt a message to user
     *
     * @param sPromptText, the text to be displayed
     * @param sDefValue, a text to be displayed as default if user just hits ENTER
     * @return the text as introduced by user
     */
    public String prompt(String sPromptText, String sDefValue)
    {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        if (sDefValue == null || sDefValue.equals(""))
        {
            sDefValue = "";
            System.out.println(sPromptText);
        }
        else
        {
            System.out.println(sPromptText + "(Default : '" + sDefValue + "')");
        }
        try
        {
            String iptText = br.readLine();
            // readLine returns null at end of input, and the resulting NullPointerException is
            // caught and gives "".
            if (!iptText.equalsIgnoreCase(""))
                return iptText;
            else if ((sDefValue != null) && !sDefValue.equalsIgnoreCase(""))
                return sDefValue;
            else
                return iptText;
        }
        catch (Exception ne)
        {
            ne.printStackTrace();
            return "";
        }
    }


    /**
     * convert to upper case, replace separators with '_' or '#', and remove all the
     * non letter characters at the beginning
     * @param name
     * @return
     */
    private String convertName(String name)
    {
        String key = name.toUpperCase();
        key = key.replace('<', '_');
        key = key.replace('>', '_');
        key = key.replace(".", "_");
        key = key.replace('&', '_');
        key = key.replace('$', '#');
        // A '-' becomes two characters, so the name can grow longer than the input before the
        // length check in scanVoc.
        key = key.replace("-", "##");
        // Leading digits and symbols are removed so the name starts with a letter; a name with no
        // letter at all becomes empty.
        while (key.length() > 0 && !Character.isLetter(key.charAt(0)))
        {
            key = key.substring(1);
        }
        return key;
    }
}
