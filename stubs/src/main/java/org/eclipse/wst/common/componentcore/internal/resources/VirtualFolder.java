// Stand-in for WTP's virtual folder of a project's component, over the workspace folder it maps to.
package org.eclipse.wst.common.componentcore.internal.resources;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;

public class VirtualFolder implements IVirtualFolder {
    private final IContainer _container;

    public VirtualFolder(IContainer container) {
        _container = container;
    }

    public boolean exists() {
        return _container.exists();
    }

    public IResource getUnderlyingResource() {
        return _container;
    }

    public IVirtualFolder getFolder(String path) {
        // The path maps straight onto a folder of the wrapped container, whereas WTP resolves
        // virtual paths through the component's resource mappings.
        return new VirtualFolder(_container.getFolder(new Path(path)));
    }

    public IVirtualFile getFile(IPath path) {
        IFile file = _container.getFile(path);
        return () -> file;
    }
}
