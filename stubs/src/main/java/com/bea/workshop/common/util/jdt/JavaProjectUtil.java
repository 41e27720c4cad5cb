// Stand-in for the IDE's Java project test: the Java nature listed in the project's .project file.
package com.bea.workshop.common.util.jdt;

import com.bea.workshop.common.util.EclipseDomUtil;

import java.io.File;
import java.io.FileReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaCore;
import org.w3c.dom.NodeList;

public class JavaProjectUtil
{
    public static boolean isJavaProject(IProject project)
    {
        File file = new File(project.getLocation().toFile(), ".project");
        if (!file.isFile())
        {
            return false;
        }
        NodeList natures;
        try
        {
            natures = EclipseDomUtil.doc(new FileReader(file)).getElementsByTagName("nature");
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        for (int i = 0; i < natures.getLength(); i++)
        {
            if (JavaCore.NATURE_ID.equals(natures.item(i).getTextContent().trim()))
            {
                return true;
            }
        }
        return false;
    }
}
