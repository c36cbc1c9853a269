/*
 * Works out the folder where generated component artefacts go, using a configured path pattern,
 * the component file and the component name. resolve reads the pattern from an enterprise or a
 * TAFC system property, converts its separators to the platform one and swaps "**" for a project
 * name built from the component name. A trailing "*" is stripped and turns on sub-folder
 * generation, and a relative result is taken against the component file's folder. Call resolve
 * before getFolder or generateSubFolders, which otherwise return null and false; resolve returns
 * the resolver so the calls can be chained.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyCompiler;

import java.io.File;

public class ComponentGenerationFolderResolver
{
    /**
     * Set by resolve to whether the pattern ended in "*".
     */
    private boolean generateSubFolders = false;
    private File fArtefacts = null;

    public final File getFolder()
    {
        return fArtefacts;
    }

    public final boolean generateSubFolders()
    {
        return generateSubFolders;
    }

    public ComponentGenerationFolderResolver resolve(File fComponent, String cmpName, boolean bEnterpriseGenerator)
    {
        String proposed = null;
        if (bEnterpriseGenerator)
        {
            proposed = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.enterprise.component.dir", "../../../build/**/generated/t24services/*");
            if (proposed == null || proposed.length() == 0)
                proposed = "../../../build/**/generated/t24services/*";
        }
        else
        {
            proposed = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.tafc.component.dir", ConstantsKeyCompiler.DEFAULT_PROP_TAFC_COMPONENT_DIR);
            if (proposed == null || proposed.length() == 0)
            {
                File fArtifacts = new File(TAFJSystem.findHome(),"tafc_components/**");
                proposed = fArtifacts.getAbsolutePath();
            }
        }
        // Both separator styles are mapped so that the "*" suffix check and File see one form.
        proposed = proposed.replace("/", ConstantsOS.FILE_SEP);
        proposed = proposed.replace("\\", ConstantsOS.FILE_SEP);
		String projectName = cmpName.replace('.', '_');
        if (projectName.endsWith("Service"))
        {
            String simpleName = projectName.substring(0, projectName.length() - "Service".length());
            // Backslashes become '/' so the "simpleName/" search also matches Windows paths.
            String absoluteComponentName = fComponent.getAbsolutePath().replace('\\', '/');
            if (absoluteComponentName.indexOf(simpleName + "/") >= 0)
            {
                projectName = simpleName;
            }
        }
        if (proposed != null)
        {
            proposed = proposed.replace("**", projectName);
            // Only a final "*" counts; it is removed before the File is built.
            generateSubFolders = proposed.endsWith("*");
            if (generateSubFolders)
            {
                proposed = proposed.substring(0, proposed.length() - 1);
            }
            File fArtifacts = new File(proposed);
            if (fArtifacts.isAbsolute())
            {
                fArtefacts = fArtifacts;
            }
            else
            {
                // Relative patterns are resolved against the folder holding the component file.
                fArtefacts = new File(fComponent.getParentFile(), proposed);
            }
        }
        else
        {
            fArtefacts = new File(fComponent.getParentFile().getParentFile().getParentFile().getParentFile(), "build" + File.separatorChar + fComponent.getParentFile().getParentFile().getName() + File.separatorChar + "generated" + File.separatorChar + "t24service");
        }
        return this;
    }
    
}
