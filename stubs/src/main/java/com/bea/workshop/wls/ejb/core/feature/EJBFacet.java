// Stand-in for the IDE's EJB facet: installed when the project's facet settings list it.
package com.bea.workshop.wls.ejb.core.feature;

import com.bea.workshop.common.util.EclipseDomUtil;

import java.io.File;
import java.io.FileReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EJBFacet
{
    private static final String FACET_ID = "jst.ejb";
    private static final String FACETS_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";

    public static boolean isInstalled(IProject project) throws CoreException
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
                if (FACET_ID.equals(((Element) installed.item(i)).getAttribute("facet")))
                {
                    return true;
                }
            }
            return false;
        }
        catch (Exception e)
        {
            throw new CoreException(new Status(IStatus.ERROR, "com.bea.workshop.wls.ejb.core",
                "Cannot read " + file, e));
        }
    }
}
