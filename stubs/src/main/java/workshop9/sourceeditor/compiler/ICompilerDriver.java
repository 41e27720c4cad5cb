// Stand-in for the IDE's compiler driver contract.
package workshop9.sourceeditor.compiler;

public interface ICompilerDriver {
}
