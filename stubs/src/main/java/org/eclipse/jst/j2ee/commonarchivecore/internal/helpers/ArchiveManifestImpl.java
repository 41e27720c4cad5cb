// Stand-in for the J2EE tools' archive manifest over java.util.jar.Manifest.
package org.eclipse.jst.j2ee.commonarchivecore.internal.helpers;

import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class ArchiveManifestImpl extends Manifest implements ArchiveManifest {
    public ArchiveManifestImpl(Manifest manifest) {
        super(manifest);
    }

    public String[] getClassPathTokenized() {
        String classPath = getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
        return classPath == null || classPath.isBlank() ? new String[0] : classPath.trim().split("\\s+");
    }
}
