// Stand-in for the IDE's EJB facet: installed when the project's facet settings list it.
package com.bea.workshop.wls.ejb.core.feature;

import com.bea.workshop.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class EJBFacet
{
    public static boolean isInstalled(IProject project) throws CoreException
    {
        return WtpProjectUtil.hasFacet(project, "jst.ejb");
    }
}
