// Stand-in for WTP's runtime component type: the kind of a runtime component.
package org.eclipse.wst.common.project.facet.core.runtime;

public interface IRuntimeComponentType {
    String getId();
}
