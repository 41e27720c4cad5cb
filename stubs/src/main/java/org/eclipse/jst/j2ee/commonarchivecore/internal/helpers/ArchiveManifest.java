// Stand-in for the J2EE tools' archive manifest: a MANIFEST.MF and its class path.
package org.eclipse.jst.j2ee.commonarchivecore.internal.helpers;

public interface ArchiveManifest {
    /** The entries of the Class-Path attribute; none when it has none. */
    String[] getClassPathTokenized();
}
