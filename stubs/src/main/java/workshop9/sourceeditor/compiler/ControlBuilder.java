// Stand-in for the IDE's builder of control sources; the upgrade compiles nothing.
package workshop9.sourceeditor.compiler;

public class ControlBuilder implements ILanguageBuilder {
}
