// Stand-in for WTP's facet preset: a named set of facets installed together.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

public interface IPreset {
    Set<IProjectFacetVersion> getProjectFacets();
}
