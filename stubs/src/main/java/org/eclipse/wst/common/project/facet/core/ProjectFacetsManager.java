// Stand-in for WTP's facet manager: a project's facets and runtime come from its facet settings file, the runtimes from the workspace's runtime definitions, the presets from plain data.
package org.eclipse.wst.common.project.facet.core;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.prefs.Preferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentType;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.bea.workshop.common.util.EclipseDomUtil;
import com.bea.workshop.xmlbeans.core.XMLBeansBuilderFacetConfiguration;

public final class ProjectFacetsManager {
    private static final String FACETS_FILE = ".settings/org.eclipse.wst.common.project.facet.core.xml";
    /** The runtime definitions, in the workspace folder that holds the projects. */
    private static final String RUNTIMES_FILE = ".metadata/runtimes.xml";

    public static IFacetedProject create(IProject project) throws CoreException {
        // A project without a facet settings file still gives an empty faceted project here, read
        // anew on each call; WTP's create gives null for a project that is not faceted.
        return new FacetedProject(project);
    }

    /** The preset of that id in presets.xml beside this class; null when there is none. */
    public static IPreset getPreset(String id) throws CoreException {
        Reader presets = new InputStreamReader(ProjectFacetsManager.class.getResourceAsStream("presets.xml"), StandardCharsets.UTF_8);
        for (Element preset : elements(read(presets).getDocumentElement(), "preset")) {
            if (!preset.getAttribute("id").equals(id))
                continue;
            Set<IProjectFacetVersion> facets = new LinkedHashSet<IProjectFacetVersion>();
            for (Element facet : elements(preset, "facet"))
                facets.add(new FacetVersion(facet.getAttribute("id"), facet.getAttribute("version"), facet.getAttribute("requires")));
            return () -> facets;
        }
        // WTP's getPreset instead throws IllegalArgumentException for an id it does not define.
        return null;
    }

    /** Orders the actions so that each comes after the facets it requires, those of the base set or of an earlier action. */
    public static void sort(Set<IProjectFacetVersion> base, List<IFacetedProject.Action> actions) {
        Set<String> present = new HashSet<String>();
        for (IProjectFacetVersion facet : base)
            present.add(facet.getProjectFacet().getId());
        List<IFacetedProject.Action> sorted = new ArrayList<IFacetedProject.Action>();
        while (!actions.isEmpty()) {
            IFacetedProject.Action next = actions.get(0);
            for (IFacetedProject.Action action : actions) {
                if (present.containsAll(((FacetVersion) action.getProjectFacetVersion())._requires)) {
                    next = action;
                    break;
                }
            }
            actions.remove(next);
            sorted.add(next);
            present.add(next.getProjectFacetVersion().getProjectFacet().getId());
        }
        actions.addAll(sorted);
    }

    private static Document read(Reader reader) throws CoreException {
        try {
            return EclipseDomUtil.doc(reader);
        } catch (Exception e) {
            throw new CoreException(Status.error("Cannot read facet settings: " + e, e));
        }
    }

    private static List<Element> elements(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        List<Element> elements = new ArrayList<Element>();
        for (int i = 0; i < list.getLength(); i++)
            elements.add((Element) list.item(i));
        return elements;
    }

    /** A facet at one version, with the ids of the facets it requires. */
    private static final class FacetVersion implements IProjectFacetVersion {
        private final String _id;
        private final String _version;
        private final List<String> _requires;

        FacetVersion(String id, String version, String requires) {
            _id = id;
            _version = version;
            _requires = requires.isEmpty() ? List.of() : List.of(requires.split(" "));
        }

        public IProjectFacet getProjectFacet() {
            return () -> _id;
        }

        public String getVersionString() {
            return _version;
        }

        public boolean equals(Object other) {
            return other instanceof FacetVersion && ((FacetVersion) other)._id.equals(_id) && ((FacetVersion) other)._version.equals(_version);
        }

        public int hashCode() {
            return Objects.hash(_id, _version);
        }
    }

    /** A project's facets and runtime as its facet settings file lists them: installed and runtime elements. */
    private static final class FacetedProject implements IFacetedProject {
        private final IProject _project;
        private final File _file;
        private final Set<IProjectFacetVersion> _facets = new LinkedHashSet<IProjectFacetVersion>();
        private IRuntime _runtime;

        FacetedProject(IProject project) throws CoreException {
            _project = project;
            _file = new File(project.getLocation().toFile(), FACETS_FILE);
            if (!_file.isFile())
                return;
            Element settings = read(reader(_file)).getDocumentElement();
            for (Element installed : elements(settings, "installed"))
                _facets.add(new FacetVersion(installed.getAttribute("facet"), installed.getAttribute("version"), ""));
            for (Element runtime : elements(settings, "runtime"))
                _runtime = runtime(new File(project.getLocation().toFile().getParentFile(), RUNTIMES_FILE), runtime.getAttribute("name"));
        }

        public IProject getProject() {
            return _project;
        }

        public IRuntime getPrimaryRuntime() {
            return _runtime;
        }

        public boolean hasProjectFacet(IProjectFacetVersion facet) {
            return _facets.contains(facet);
        }

        public Set<IProjectFacetVersion> getProjectFacets() {
            return new LinkedHashSet<IProjectFacetVersion>(_facets);
        }

        /** Adds an installed element to the settings file; the XMLBeans builder's settings go to the facet's preferences file. */
        public void installProjectFacet(IProjectFacetVersion facet, Object config, IProgressMonitor monitor) throws CoreException {
            // Runs no install delegate and checks no facet constraints, unlike WTP, where
            // installing validates the change and calls the facet's delegate with the config.
            try {
                Document doc = _file.isFile() ? EclipseDomUtil.doc(reader(_file)) : EclipseDomUtil.docbuilder().newDocument();
                if (doc.getDocumentElement() == null)
                    doc.appendChild(doc.createElement("faceted-project"));
                Element installed = doc.createElement("installed");
                installed.setAttribute("facet", facet.getProjectFacet().getId());
                installed.setAttribute("version", facet.getVersionString());
                doc.getDocumentElement().appendChild(installed);
                EclipseDomUtil.write(doc, _file);
                _facets.add(facet);
                if (config instanceof XMLBeansBuilderFacetConfiguration) {
                    Preferences prefs = ((XMLBeansBuilderFacetConfiguration) config).getXMLBeansPrefs().getPrefsNode();
                    StringBuilder text = new StringBuilder("eclipse.preferences.version=1\n");
                    for (String key : prefs.keys())
                        text.append(key).append('=').append(prefs.get(key, "")).append('\n');
                    Files.writeString(new File(_file.getParentFile(), facet.getProjectFacet().getId() + ".prefs").toPath(), text);
                }
            } catch (Exception e) {
                throw new CoreException(Status.error("Cannot install facet " + facet.getProjectFacet().getId() + ": " + e, e));
            }
        }

        private static Reader reader(File file) throws CoreException {
            try {
                return new FileReader(file, StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new CoreException(Status.error("Cannot read " + file, e));
            }
        }

        /** The runtime of that name in the workspace's runtime definitions; null when it is not defined. */
        private static IRuntime runtime(File definitions, String name) throws CoreException {
            if (!definitions.isFile())
                return null;
            for (Element runtime : elements(read(reader(definitions)).getDocumentElement(), "runtime")) {
                if (!runtime.getAttribute("name").equals(name))
                    continue;
                List<IRuntimeComponent> components = new ArrayList<IRuntimeComponent>();
                for (Element component : elements(runtime, "component")) {
                    IRuntimeComponentType type = () -> component.getAttribute("type");
                    IRuntimeComponentVersion version = () -> component.getAttribute("version");
                    components.add(new IRuntimeComponent() {
                        public IRuntimeComponentType getRuntimeComponentType() {
                            return type;
                        }

                        public IRuntimeComponentVersion getRuntimeComponentVersion() {
                            return version;
                        }
                    });
                }
                return new IRuntime() {
                    public String getName() {
                        return name;
                    }

                    public List<IRuntimeComponent> getRuntimeComponents() {
                        return components;
                    }
                };
            }
            return null;
        }
    }
}
