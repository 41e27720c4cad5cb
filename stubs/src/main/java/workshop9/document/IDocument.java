// Stand-in for the IDE's document contract.
package workshop9.document;

import java.net.URI;

public interface IDocument {
    URI getURI();

    boolean isEditable();

    boolean makeEditable();
}
