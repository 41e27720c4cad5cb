// Stand-in for WTP's virtual reference: a dependency of one component on another.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IVirtualReference {
    void setDependencyType(int dependencyType);

    void create(int updateFlags, IProgressMonitor monitor);
}
