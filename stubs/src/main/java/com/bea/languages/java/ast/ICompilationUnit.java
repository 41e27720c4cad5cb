// Stand-in for the host compiler's Java compilation unit node.
package com.bea.languages.java.ast;

import com.bea.compiler.IAst;

public interface ICompilationUnit extends IAst.INode {
    /** The package; its toString is the dotted name. */
    Object getPackage();
}
