// Stand-in for the IDE's project kind tests: the facets the facet manager finds installed in the project.
package com.bea.workshop.common.util.wtp;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public class WtpProjectUtil
{
    public static boolean isEarProject(IProject project) throws CoreException
    {
        return hasFacet(project, "jst.ear");
    }

    public static boolean isUtilityProject(IProject project) throws CoreException
    {
        return hasFacet(project, "jst.utility");
    }

    /** True when a version of the facet is installed in the project. */
    public static boolean hasFacet(IProject project, String facetId) throws CoreException
    {
        for (IProjectFacetVersion facet : ProjectFacetsManager.create(project).getProjectFacets())
        {
            if (facet.getProjectFacet().getId().equals(facetId))
            {
                return true;
            }
        }
        return false;
    }
}
