// Stand-in for the IDE's server system-libraries classpath container: finds a project's container definition.
package com.bea.workshop.wls.core;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class SystemLibrariesContainer
{
    /** The definition is kept in this file under the project's .settings folder, one library a line. */
    static final String SETTINGS_FILE = ".settings/system-libraries.txt";

    public static SystemLibrariesContainerDef getContainerDef(IProject project) throws CoreException
    {
        File file = new File(project.getLocation().toFile(), SETTINGS_FILE);
        return new SystemLibrariesContainerDef(file);
    }
}
