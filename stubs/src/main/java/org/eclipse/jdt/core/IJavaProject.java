// Stand-in for JDT's Java project: its raw class path.
package org.eclipse.jdt.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IJavaProject {
    IClasspathEntry[] readRawClasspath();

    void setRawClasspath(IClasspathEntry[] entries, IProgressMonitor monitor) throws JavaModelException;
}
