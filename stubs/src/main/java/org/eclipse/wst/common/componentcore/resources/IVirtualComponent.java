// Stand-in for WTP's virtual component: a deployable module of a project, or a jar.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IProject;

public interface IVirtualComponent {
    String getName();

    IProject getProject();

    IVirtualComponent getComponent();

    IVirtualFolder getRootFolder();
}
