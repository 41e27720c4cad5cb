// Stand-in for the host compiler's token stream of a source file.
package com.bea.compiler;

public interface ITokenStream {
    int getSize();

    /** The token at or after the offset, or null past the last one. */
    IToken getTokenAtOffset(int offset, boolean forward);
}
