/*
 * Decides which subroutine calls are recorded for unit tests and forwards recording events to a
 * chain of tUnitTestRecorderSubroutine delegates. init parses a ":"-separated list of subroutine
 * names, each with an optional "+level", and a list of components. dumpCall lets the current
 * delegate record the call, then may start a new delegate that holds the previous one. dumpReturn
 * switches to whichever delegate the current one returns. Cache, common, file and property events
 * reach only the current delegate, so nothing is recorded while none exists.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;

public class tUnitTestRecorder implements IUnitTestRecorder
{
    public static Logger      log                     = LoggerFactory.getLogger("UNITTEST");
    private final jSession    _session;
    private File              fDumpDirectory          = null;
    private final HashSet<String> subroutineToDump    = new HashSet<String>();
    private final HashSet<String> componentToDump     = new HashSet<String>();
    /**
     * Maps a subroutine name to the number of nested call levels to capture, taken from a "+N"
     * suffix.
     */
    private final HashMap<String,Integer> routineCaptureLevel        = new HashMap<String,Integer>();
    private tUnitTestHeader   _header                 = null;
    private tUnitTestRecorderSubroutine delegate      = null;
    private File              _fSaveAs                = null;
    private final boolean     _bStubMode;
    public static boolean     STORE_ALL               = false;

    public tUnitTestRecorder(jSession aSession) throws Exception
    {
        _session = aSession;
        String pSubroutinesToDump = null;

        String pSubroutinesToDump_ = null;
        String pSubroutinesToDump__ = null;
        String pComponentToDump_ = null;
        if (pSubroutinesToDump_ != null)
            pSubroutinesToDump = pSubroutinesToDump_;

        if (pSubroutinesToDump__ != null) {
            pSubroutinesToDump = ((pSubroutinesToDump != null) ? pSubroutinesToDump + ":" : "") + pSubroutinesToDump__;
        }

        init(pSubroutinesToDump,pComponentToDump_);
        // Stub mode only changes inTopSubroutine.
        _bStubMode = TAFJSystem.getInstance().getProperty("temn.tafj.utf.stub.mode", false);
    }
    
    public tUnitTestRecorder(jSession aSession,String pSubroutinesToDump) throws Exception
    {
        _session = aSession;
        init(pSubroutinesToDump,null);
        _bStubMode = TAFJSystem.getInstance().getProperty("temn.tafj.utf.stub.mode", false);
    }
    
    public void init(String pSubroutinesToDump,String pComponentToDump_) throws Exception
    {
        // With neither list given, the recorder refuses to exist: the constructors pass the
        // exception on to their caller.
        if (pSubroutinesToDump == null && pComponentToDump_ == null) {
            subroutineToDump.clear();
            routineCaptureLevel.clear();
            fDumpDirectory = null;
            throw new Exception("No UnitTest Recorder");
        }
        else {
            // Without the dump.directory property, tests are written under the TAFJ home in a
            // UnitTests folder.
            String dir = TAFJSystem.getInstance().getProperty("dump.directory");
            if (dir == null)
                this.fDumpDirectory = new File(TAFJSystem.getInstance().getHome(), "UnitTests");
            else
                this.fDumpDirectory = new File(dir);
            try {
                this.fDumpDirectory.mkdirs();
            }
            catch (Exception e) {
                throw new Exception("Failed to create directory '" + fDumpDirectory.getAbsolutePath() + "' for Unittest.");
            }

            if (pSubroutinesToDump != null) {
                // "ABC+2:DEF" adds ABC with capture level 2 and DEF with no level; entries add to
                // any names already present from an earlier init call.
                String[] array = pSubroutinesToDump.split(":");
                for (int i = 0; i < array.length; i++) {
                    int p = array[i].indexOf("+");
                    // p > 0 keeps an entry that starts with "+" whole, as a plain name.
                    if (p > 0) {
                        String name = array[i].substring(0, p);
                        subroutineToDump.add(name);
                        
                        int levelCapture = 0;
                        try {
                            // A non-numeric level is ignored: the name stays registered but gets
                            // no capture level.
                            levelCapture = Integer.parseInt(array[i].substring(p + 1));
                            routineCaptureLevel.put(name,levelCapture);
                        }
                        catch (Exception e) {
                        }
                    }
                    else
                        subroutineToDump.add(array[i]);
                }
            }
            else {
                // A call that gives only components clears any earlier subroutine list, so
                // matching then relies on components alone.
                subroutineToDump.clear();
                routineCaptureLevel.clear();
            }
            if (pComponentToDump_ != null) {
                String[] array = pComponentToDump_.split(":");
                for (int i = 0; i < array.length; i++) {
                    componentToDump.add(array[i]);
                }
            }
        }
    }

    protected boolean getStubMode()
    {
        return _bStubMode;
    }

    public void setHeader(tUnitTestHeader header)
    {
        this._header = header;
    }

    public tUnitTestHeader getHeader()
    {
        return _header;
    }

    private String NeedToDump(jRunTime aCaller)
    {
        // The BASIC name is checked before the alias, so the name is returned when both are
        // listed.
        String name = aCaller.getBASICName();
        String alias = aCaller.getAlias();

        if (subroutineToDump == null || subroutineToDump.size() == 0)
            return null;
        else if (subroutineToDump.contains(name))
            return name;
        else if (subroutineToDump.contains(alias))
            return alias;
        else
            return null;
    }
    
    private boolean NeedToDumpComponent(String name)
    {
        if (componentToDump == null || componentToDump.size() == 0 || name == null || name.length() == 0)
            return false;
        else {
            return componentToDump.contains(name);
        }
    }

    @Override
    public void setSaveAs(File aFile)
    {
        // A relative path keeps only its file name and is placed in the dump directory; for
        // example, "sub/t1" becomes <dump dir>/t1.
        if (!aFile.isAbsolute())
            aFile = new File(fDumpDirectory, aFile.getName());
        System.out.println("setSaveAs() : " + aFile.getAbsolutePath());

        this._fSaveAs = aFile;
        // The current delegate is updated at once; delegates created later get the file in
        // dumpCall.
        if (this.delegate != null)
            this.delegate.setSaveAs(aFile);
    }

    public File getSaveAs()
    {
        return _fSaveAs;
    }

    @Override
    public String getFileName()
    {
        if (this.delegate != null)
            return this.delegate.getFileName();
        else
            return null;
    }

    @Override
    public boolean inTopSubroutine()
    {
        // Outside stub mode, every call counts as the top subroutine.
        if (!_bStubMode)
            return true;
        if (this.delegate != null)
            return this.delegate.inTopSubroutine();
        else return false;
    }
    

    @Override
    public boolean inRecordMode()
    {
        if (this.delegate != null)
            return this.delegate.inRecordMode();
        else return false;
    }

    @Override
    public void dumpCall(jRunTime aCaller, jVar... aParams)
    {
        if (aParams == null)
            aParams = new jVar[0];
        
        Integer levelRecorder = 0;
        // The running delegate records this call first; its remaining capture level shows whether
        // the call needs its own recorder.
        if (this.delegate != null) {
            this.delegate.dumpCall(aCaller, aParams);
            levelRecorder = delegate.getCaptureInnerCallLevel();
        }
        
        //Is the UTF recorder must capture another UTF ?
        boolean isAllowedForNewInstance_evenIfSameComponent = NeedToDumpComponent(aCaller.getPackageBasic());
        if (this.delegate != null && this.delegate.getPackageBasic() != null && this.delegate.getPackageBasic().equals(aCaller.getPackageBasic()))
            isAllowedForNewInstance_evenIfSameComponent = false;  //Current running UTF recorder child cannot spawn another UTF recorder instance for same component  
        
        String name = NeedToDump(aCaller);
        if (levelRecorder > 0 || name != null || isAllowedForNewInstance_evenIfSameComponent)
        {            
            // A level not inherited from a parent comes from the "+N" setting plus one, or 1
            // without a setting. "ABC+2" gives 3, so the new delegate gets 2; a parent level of 2
            // gives the child 1, so depth shrinks with each nesting.
            if (levelRecorder == 0) {
                Integer level = routineCaptureLevel.get(aCaller.getBASICName());
                if (level != null) {
                    levelRecorder = level+1; //for all sub sub subroutine
                }
                else levelRecorder = 1;
            }
            
            // The previous delegate is passed in as the parent, forming a stack that dumpReturn
            // unwinds.
            this.delegate = new tUnitTestRecorderSubroutine(this._session, this.fDumpDirectory, this.delegate, aCaller, name,levelRecorder-1, this,isAllowedForNewInstance_evenIfSameComponent);
            this.delegate.setSaveAs(this._fSaveAs);
            // The new delegate records the same call that started it, so its recording begins with
            // its own entry call.
            this.delegate.dumpCall(aCaller, aParams);

        }
    }
    
    static SimpleDateFormat sdf = new SimpleDateFormat("HH.mm.ss SSS");
    
    @Override
    public void dumpReturn(jRunTime aCaller, jVar aFunctionReturn, jVar... aParams) throws Exception
    {
        if (this.delegate != null)
        {
            // The delegate returns itself while its subroutine is still running, or another
            // delegate once it has finished; if it changes, the new current one also sees the
            // return, and null stops recording.
            tUnitTestRecorderSubroutine _new = this.delegate.dumpSubroutineReturn(aCaller, aFunctionReturn, aParams);
            if (this.delegate != _new)
            {
                this.delegate = _new;
                if (this.delegate != null)
                    this.delegate.dumpSubroutineReturn(aCaller, aFunctionReturn, aParams);
            }
        }
    }

    @Override
    public void setCacheGet(String aGroup, String aName)
    {
        // This and the forwarding methods below do nothing while no delegate is recording.
        if (this.delegate != null)
            this.delegate.setCacheGet(aGroup, aName);
    }

    @Override
    public void setCacheSet(String aGroup, String aName, jVar value)
    {
        if (this.delegate != null)
            this.delegate.setCacheSet(aGroup, aName, value);
    }

    @Override
    public void setCommonUsed(String aName, int aType)
    {
        if (this.delegate != null)
            this.delegate.setCommonUsed(aName, aType);
    }

    @Override
    public void read(String aTable, String aId, String aValue)
    {
        if (this.delegate != null)
            this.delegate.read(aTable, aId, aValue);
    }

    @Override
    public void write(String aTable, String aId, String aValue)
    {
        if (this.delegate != null)
            this.delegate.write(aTable, aId, aValue);
    }

    @Override
    public void propertySet(String path, String key, Object value, String aName, int aType)           
    {
        if (this.delegate != null)
            this.delegate.propertySet(path, key, value, aName, aType);
    }
    
    @Override
    public void propertyGet(String path, String key, String aName, int aType)
    {
        if (this.delegate != null)
            this.delegate.propertyGet(path, key, aName, aType);
    }
    
    @Override
    public void propertySet(String path, String key, int[] index, Object value, String aName, int aType)
    {
        if (this.delegate != null)
            this.delegate.propertySet(path, key, index, value, aName, aType);
    }
    
    @Override
    public void propertyGet(String path, String key, int[] index, String aName, int aType)
    {
        if (this.delegate != null)
            this.delegate.propertyGet(path, key, index, aName, aType);
    }
    
    @Override
    public void propertyClear(String path, String key, String aName, int aType)
    {
        if (this.delegate != null)
            this.delegate.propertyClear(path, key, aName, aType);
    }


}
