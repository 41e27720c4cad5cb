// Stand-in for WTP's runtime component: one part of a runtime (a server, a Java runtime) at a version.
package org.eclipse.wst.common.project.facet.core.runtime;

public interface IRuntimeComponent {
    IRuntimeComponentType getRuntimeComponentType();

    IRuntimeComponentVersion getRuntimeComponentVersion();
}
