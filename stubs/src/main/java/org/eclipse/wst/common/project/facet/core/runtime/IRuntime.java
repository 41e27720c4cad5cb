// Stand-in for WTP's target runtime: a named runtime and its components.
package org.eclipse.wst.common.project.facet.core.runtime;

import java.util.List;

public interface IRuntime {
    String getName();

    List<IRuntimeComponent> getRuntimeComponents();
}
