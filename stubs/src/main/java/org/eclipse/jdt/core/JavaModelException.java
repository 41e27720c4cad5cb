// Stand-in for JDT's Java model exception: a failure to read or write the Java model.
package org.eclipse.jdt.core;

import org.eclipse.core.runtime.CoreException;

public class JavaModelException extends CoreException {
    private static final long serialVersionUID = 1L;

    public JavaModelException(CoreException exception) {
        super(exception.getStatus());
    }
}
