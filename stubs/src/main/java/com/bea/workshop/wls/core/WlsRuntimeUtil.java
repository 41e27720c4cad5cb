// Stand-in for the IDE's lookup of the server runtime component a faceted project targets.
package com.bea.workshop.wls.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

public class WlsRuntimeUtil
{
    /** Component type id of the Java runtime that a server runtime carries beside the server itself. */
    private static final String JRE_COMPONENT = "standard.jre";

    /**
     * Returns the server component of the project's primary target runtime: its first component
     * that is not the Java runtime.
     */
    public static IRuntimeComponent getWlsRuntimeComponent(IFacetedProject project) throws CoreException
    {
        IRuntime runtime = project.getPrimaryRuntime();
        if (runtime == null)
        {
            throw failure("The project " + project.getProject().getName() + " has no target runtime");
        }
        for (IRuntimeComponent component : runtime.getRuntimeComponents())
        {
            if (!JRE_COMPONENT.equals(component.getRuntimeComponentType().getId()))
            {
                return component;
            }
        }
        throw failure("The runtime " + runtime.getName() + " has no server component");
    }

    private static CoreException failure(String message)
    {
        return new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.wls.core", message));
    }
}
