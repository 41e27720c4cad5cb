// Stand-in for WTP's virtual folder: a folder of a component's deployed layout.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IVirtualFolder {
    boolean exists();

    IResource getUnderlyingResource();

    IVirtualFolder getFolder(String path);

    IVirtualFile getFile(IPath path);
}
