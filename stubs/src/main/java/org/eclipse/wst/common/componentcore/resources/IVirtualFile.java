// Stand-in for WTP's virtual file: a file of a component's deployed layout.
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IFile;

public interface IVirtualFile {
    IFile getUnderlyingFile();
}
