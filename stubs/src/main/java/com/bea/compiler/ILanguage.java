// Stand-in for the host compiler's language handle.
package com.bea.compiler;

public interface ILanguage {
}
