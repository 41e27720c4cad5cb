// Stand-in for the IDE's language builder contract.
package workshop9.sourceeditor.compiler;

public interface ILanguageBuilder {
}
