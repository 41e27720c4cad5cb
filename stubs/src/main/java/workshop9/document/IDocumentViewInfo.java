// Stand-in for the IDE's description of a document view.
package workshop9.document;

public interface IDocumentViewInfo {
}
