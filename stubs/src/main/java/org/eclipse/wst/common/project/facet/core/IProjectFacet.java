// Stand-in for WTP's project facet: what a facet version is a version of.
package org.eclipse.wst.common.project.facet.core;

public interface IProjectFacet {
    String getId();
}
