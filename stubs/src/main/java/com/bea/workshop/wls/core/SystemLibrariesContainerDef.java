// Stand-in for the IDE's definition of a project's server system-libraries container (kept in the project's .settings).
package com.bea.workshop.wls.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SystemLibrariesContainerDef
{
    private final File file;
    private final List<String> libraries = new ArrayList<String>();

    SystemLibrariesContainerDef(File file) throws CoreException
    {
        this.file = file;
        if (file.isFile())
        {
            try
            {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                {
                    if (line.trim().length() > 0)
                    {
                        libraries.add(line.trim());
                    }
                }
            }
            catch (IOException e)
            {
                throw failure("Cannot read " + file, e);
            }
        }
    }

    /** Adds the library unless the container already holds it. */
    public void addLibrary(SystemLibrary library)
    {
        if (!libraries.contains(library.path))
        {
            libraries.add(library.path);
        }
    }

    public void save() throws CoreException
    {
        try
        {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), libraries, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw failure("Cannot write " + file, e);
        }
    }

    private static CoreException failure(String message, Throwable cause)
    {
        return new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.wls.core", message, cause));
    }
}
