// Stand-in for the IDE's marker of a document related to another one.
package workshop9.document;

public interface IRelatedDocument {
}
