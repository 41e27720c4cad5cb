// Stand-in for WTP's data model operation.
package org.eclipse.wst.common.frameworks.datamodel;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IDataModelOperation {
    /**
     * Declares only execute, whereas WTP's interface extends IUndoableOperation.
     */
    IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;
}
