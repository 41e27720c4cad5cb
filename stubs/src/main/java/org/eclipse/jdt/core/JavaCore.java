// Stand-in for JDT's Java core: a project's raw class path is the classpathentry list of its .classpath file.
package org.eclipse.jdt.core;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.bea.workshop.common.util.EclipseDomUtil;

public final class JavaCore {
    public static final String NATURE_ID = "org.eclipse.jdt.core.javanature";

    public static IJavaProject create(IProject project) {
        // JDT's JavaCore.create returns null for a null project, but this stub throws on one.
        File file = new File(project.getLocation().toFile(), ".classpath");
        return new IJavaProject() {
            /** The entries of the .classpath file; null when there is none or it cannot be read. */
            public IClasspathEntry[] readRawClasspath() {
                if (!file.isFile())
                    return null;
                try {
                    NodeList list = EclipseDomUtil.doc(new FileReader(file, StandardCharsets.UTF_8)).getElementsByTagName("classpathentry");
                    IClasspathEntry[] entries = new IClasspathEntry[list.getLength()];
                    for (int i = 0; i < entries.length; i++) {
                        Element entry = (Element) list.item(i);
                        entries[i] = () -> entry;
                    }
                    return entries;
                } catch (Exception e) {
                    return null;
                }
            }

            public void setRawClasspath(IClasspathEntry[] entries, IProgressMonitor monitor) throws JavaModelException {
                // JDT validates the entries and throws on an invalid class path, but this stub
                // writes them unchecked.
                try {
                    Document doc = EclipseDomUtil.docbuilder().newDocument();
                    Element classpath = (Element) doc.appendChild(doc.createElement("classpath"));
                    for (IClasspathEntry entry : entries)
                        classpath.appendChild(doc.importNode(entry.getElement(), true));
                    EclipseDomUtil.write(doc, file);
                } catch (Exception e) {
                    throw new JavaModelException(new CoreException(Status.error("Cannot write " + file + ": " + e, e)));
                }
            }
        };
    }

    /** A library entry for the jar at that path, exported to the projects that depend on this one when asked. */
    public static IClasspathEntry newLibraryEntry(IPath path, IPath sourceAttachmentPath, IPath sourceAttachmentRootPath, boolean isExported) {
        Element entry;
        try {
            // JDT records the source attachment paths on the entry, but this stub ignores both of
            // them.
            entry = EclipseDomUtil.docbuilder().newDocument().createElement("classpathentry");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (isExported)
            entry.setAttribute("exported", "true");
        entry.setAttribute("kind", "lib");
        entry.setAttribute("path", path.toPortableString());
        return () -> entry;
    }
}
