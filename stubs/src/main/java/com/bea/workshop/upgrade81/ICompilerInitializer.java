// Stand-in for the host's hook that lets a plug-in set up the compiler service and its class path.
package com.bea.workshop.upgrade81;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;

import workshop9.sourceeditor.compiler.CompilerSvc;

public interface ICompilerInitializer {
    void initialize(CompilerSvc.I service);

    List<File> getClasspathContributions(IProject project);
}
