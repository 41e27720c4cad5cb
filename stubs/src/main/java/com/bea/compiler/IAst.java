// Stand-in for the host compiler's syntax tree of a source file.
package com.bea.compiler;

public interface IAst {
    ITokenStream getTokenStream();

    INode getRoot();

    interface INode {
        int getStartingOffset();
    }
}
