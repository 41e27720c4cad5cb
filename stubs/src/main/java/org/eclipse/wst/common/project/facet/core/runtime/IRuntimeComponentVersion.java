// Stand-in for WTP's runtime component version.
package org.eclipse.wst.common.project.facet.core.runtime;

public interface IRuntimeComponentVersion {
    String getVersionString();
}
