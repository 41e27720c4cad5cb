// Stand-in for WTP's component core: the components of projects and of jars, and the references between them.
package org.eclipse.wst.common.componentcore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public class ComponentCore {
    public static IVirtualComponent createComponent(IProject project) {
        return new VirtualComponent(project, new Path("/"));
    }

    /** The component of a jar, named by its archive location. */
    public static IVirtualComponent createArchiveComponent(IProject project, String archiveLocation) {
        return new IVirtualComponent() {
            public String getName() {
                return archiveLocation;
            }

            public IProject getProject() {
                return project;
            }

            public IVirtualComponent getComponent() {
                return this;
            }

            public IVirtualFolder getRootFolder() {
                throw new UnsupportedOperationException("Component core stand-in: a jar has no root folder");
            }
        };
    }

    /** A reference from a project's component to a jar's; create records it in the project's component settings. */
    public static IVirtualReference createReference(IVirtualComponent from, IVirtualComponent to) {
        return new IVirtualReference() {
            private int _dependencyType;

            public void setDependencyType(int dependencyType) {
                _dependencyType = dependencyType;
            }

            public void create(int updateFlags, IProgressMonitor monitor) {
                ((VirtualComponent) from).addReference(to.getName(), _dependencyType);
            }
        };
    }
}
