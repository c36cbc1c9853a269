package com.fendenor.t24;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;
import com.fendenor.tafj.util.JarUtilities;
import com.fendenor.tafj.util.TarUtilities;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for T24.UPDATE.INSTALLER, the host application's BASIC program that installs an update.
 * T24Updater (through Updater.doItT24_newT24) runs it with
 * EXECUTE "T24.UPDATE.INSTALLER -installpath DIR -updatefile FILE -unjar" and reads what it prints.
 * Shaped like the compiler's output for a PROGRAM. It does what that caller needs: it unpacks the
 * update (a "*jar" file, else a tar; FILE as given, else in DIR) into the runtime's current directory
 * (temn.tafj.runtime.directory.current), where the caller takes the jars from the folder named
 * after the update, and prints "Success: ..." or "Fail: ...". The host's own loading of the
 * update's records is not rebuilt.
 */
public class T24_UPDATE_INSTALLER_cl extends jRunTime {

    public static jRunTime INSTANCE(jSession session) {
        jRunTime prg = session.getRuntimeCache("T24_UPDATE_INSTALLER_cl");
        if (prg == null) {
            prg = new T24_UPDATE_INSTALLER_cl();
            prg.init(session);
        }
        return prg;
    }

    public jVar invoke(Object... args) {
        String installpath = null;
        String updatefile = null;
        for (int i = 0; i < args.length - 1; i++) {
            if ("-installpath".equals(String.valueOf(args[i]))) {
                installpath = String.valueOf(args[i + 1]);
            }
            if ("-updatefile".equals(String.valueOf(args[i]))) {
                updatefile = String.valueOf(args[i + 1]);
            }
        }
        if (installpath == null || updatefile == null) {
            CRT("Fail: Incorrect arguments");
            return jVarFactory.get();
        }
        File update = new File(updatefile);
        if (!update.exists()) {
            update = new File(installpath, updatefile);
        }
        File current = new File(TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current",
                ConstantsKeyRunner.DEFAULT_CURRENT_DIR));
        try {
            current.mkdirs();
            if (update.getName().endsWith("jar")) {
                new JarUtilities(update).Extract(current);
            } else {
                TarUtilities.Extract(update, current);
            }
            CRT("Success: " + update.getName() + " unpacked in " + current.getAbsolutePath());
        } catch (IOException e) {
            CRT("Fail: " + e.getMessage());
        }
        return jVarFactory.get();
    }

    public String getBASICName() {
        return "T24.UPDATE.INSTALLER";
    }
}
