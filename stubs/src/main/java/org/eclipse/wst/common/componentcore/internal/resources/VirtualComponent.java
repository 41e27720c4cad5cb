// Stand-in for WTP's component of a project, kept in the project's component settings file.
package org.eclipse.wst.common.componentcore.internal.resources;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.bea.workshop.common.util.EclipseDomUtil;

public class VirtualComponent implements IVirtualComponent {
    private static final String COMPONENT_FILE = ".settings/org.eclipse.wst.common.component";
    private final IProject _project;
    private final File _settings;

    public VirtualComponent(IProject project, IPath runtimePath) {
        _project = project;
        _settings = new File(project.getLocation().toFile(), COMPONENT_FILE);
    }

    public String getName() {
        return _project.getName();
    }

    public IProject getProject() {
        return _project;
    }

    public IVirtualComponent getComponent() {
        return this;
    }

    /** The folder the settings deploy at "/" (a wb-resource element), else the project itself. */
    public IVirtualFolder getRootFolder() {
        if (_settings.isFile()) {
            NodeList resources = settings().getElementsByTagName("wb-resource");
            for (int i = 0; i < resources.getLength(); i++) {
                Element resource = (Element) resources.item(i);
                // Only the first wb-resource deployed at "/" is used; WTP's virtual root folder
                // spans every source folder mapped to that path.
                if (resource.getAttribute("deploy-path").equals("/"))
                    return new VirtualFolder(_project.getFolder(new Path(resource.getAttribute("source-path")).makeRelative()));
            }
        }
        return new VirtualFolder(_project);
    }

    /** Records a dependency of the project's module on a jar: a dependent-module element in its settings. */
    public void addReference(String archiveLocation, int dependencyType) {
        Document doc = settings();
        Element reference = (Element) doc.getElementsByTagName("wb-module").item(0).appendChild(doc.createElement("dependent-module"));
        reference.setAttribute("deploy-path", "/");
        reference.setAttribute("handle", "module:/classpath/" + archiveLocation);
        reference.appendChild(doc.createElement("dependency-type")).setTextContent(dependencyType == 0 ? "uses" : "consumes");
        try {
            EclipseDomUtil.write(doc, _settings);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + _settings, e);
        }
    }

    private Document settings() {
        try {
            return EclipseDomUtil.doc(new FileReader(_settings, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + _settings, e);
        }
    }
}
