// Stand-in for the IDE's project kind tests: facets listed in the project's facet settings file.
package com.bea.workshop.common.util.wtp;

import com.bea.workshop.common.util.EclipseDomUtil;

import java.io.File;
import java.io.FileReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WtpProjectUtil
{
    private static final String FACETS_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

    public static boolean isEarProject(IProject project) throws CoreException
    {
        return hasFacet(project, "jst.ear");
    }

    public static boolean isUtilityProject(IProject project) throws CoreException
    {
        return hasFacet(project, "jst.utility");
    }

    /** True when the project's facet settings file lists the facet as installed. */
    public static boolean hasFacet(IProject project, String facetId) throws CoreException
    {
        File file = new File(project.getLocation().toFile(), FACETS_FILE);
        if (!file.isFile())
        {
            return false;
        }
        try
        {
            NodeList installed = EclipseDomUtil.doc(new FileReader(file)).getElementsByTagName("installed");
            for (int i = 0; i < installed.getLength(); i++)
            {
                if (facetId.equals(((Element) installed.item(i)).getAttribute("facet")))
                {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.common.util",
                "Cannot read " + file, e));
        }
    }
}
