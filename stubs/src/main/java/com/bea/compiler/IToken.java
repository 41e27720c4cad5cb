// Stand-in for a token of the host compiler's token stream.
package com.bea.compiler;

public interface IToken {
    String getLexeme();

    int getEndingOffset();
}
