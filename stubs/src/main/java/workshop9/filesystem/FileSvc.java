// Stand-in for the IDE's file service: the IDE's own file handle for a URI or a workspace file.
package workshop9.filesystem;

import java.io.File;
import java.net.URI;

import com.bea.wlw.filesystem.IFile;

import workshop9.document.DocumentSvc;

public class FileSvc {
    private static final FileSvc INSTANCE = new FileSvc();

    public static FileSvc get() {
        return INSTANCE;
    }

    public IFile getIFile(URI uri) {
        final File file = new File(uri);
        return new IFile() {
            public URI getURI() {
                return file.toURI();
            }

            public String getName() {
                return file.getName();
            }

            /** Deletes the file and drops its open document. */
            public boolean delete() {
                DocumentSvc.get().close(file.toURI());
                return file.delete();
            }
        };
    }

    public IFile getIFile(org.eclipse.core.resources.IFile file) {
        return getIFile(file.getLocation().toFile().toURI());
    }
}
