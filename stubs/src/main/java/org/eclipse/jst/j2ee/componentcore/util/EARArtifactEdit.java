// Stand-in for the J2EE tools' edit model of an EAR: the modules of META-INF/application.xml under the EAR's root folder.
package org.eclipse.jst.j2ee.componentcore.util;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.j2ee.application.Application;
import org.eclipse.jst.j2ee.application.EjbModule;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.bea.workshop.common.util.EclipseDomUtil;

public class EARArtifactEdit {
    private final File _file;
    private final Document _doc;
    /** The module elements of the file, then the modules added since it was read. */
    private final List<Object> _modules = new ArrayList<Object>();

    private EARArtifactEdit(File file) {
        _file = file;
        try {
            _doc = EclipseDomUtil.doc(new FileReader(file, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        NodeList modules = _doc.getDocumentElement().getElementsByTagName("module");
        for (int i = 0; i < modules.getLength(); i++)
            _modules.add(modules.item(i));
    }

    public static EARArtifactEdit getEARArtifactEditForWrite(IProject project) {
        return new EARArtifactEdit(ComponentCore.createComponent(project).getRootFolder()
                .getFile(new Path("META-INF/application.xml")).getUnderlyingFile().getLocation().toFile());
    }

    public Application getApplication() {
        return () -> _modules;
    }

    /** Writes a module element for each EJB module added, before the security roles. */
    public void saveIfNecessary(IProgressMonitor monitor) {
        boolean added = false;
        // Only EJB modules added to the list reach the file here; a module removed from the list
        // stays in application.xml, whereas WTP saves every change made to the model.
        for (int i = 0; i < _modules.size(); i++) {
            if (!(_modules.get(i) instanceof EjbModule))
                continue;
            Element module = _doc.createElement("module");
            module.appendChild(_doc.createElement("ejb")).setTextContent(((EjbModule) _modules.get(i)).getUri());
            Node roles = _doc.getDocumentElement().getElementsByTagName("security-role").item(0);
            _modules.set(i, _doc.getDocumentElement().insertBefore(module, roles));
            added = true;
        }
        try {
            if (added)
                EclipseDomUtil.write(_doc, _file);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + _file, e);
        }
    }

    /**
     * Does nothing in this stub, unlike WTP's ArtifactEdit, where dispose releases the access to
     * the shared edit model that getEARArtifactEditForWrite took.
     */
    public void dispose() {
    }
}
