// Stand-in for the IDE's own file handle.
package com.bea.wlw.filesystem;

import java.net.URI;

public interface IFile {
    URI getURI();

    String getName();

    boolean delete();
}
