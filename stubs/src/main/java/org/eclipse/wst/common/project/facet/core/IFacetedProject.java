// Stand-in for WTP's faceted project: the facets installed in a project and the runtime it targets.
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public interface IFacetedProject {
    IProject getProject();

    /** The runtime the project targets; null when it targets none. */
    IRuntime getPrimaryRuntime();

    boolean hasProjectFacet(IProjectFacetVersion facet);

    Set<IProjectFacetVersion> getProjectFacets();

    /** Installs the facet with its configuration (null for none) and records it in the project's settings. */
    void installProjectFacet(IProjectFacetVersion facet, Object config, IProgressMonitor monitor) throws CoreException;

    /** One step of a change to a project's facets. */
    public static final class Action {
        public enum Type {
            INSTALL
        }

        private final IProjectFacetVersion _facet;
        private final Object _config;

        /**
         * The type is dropped and the stub has no getType, unlike WTP's Action, which keeps it.
         */
        public Action(Type type, IProjectFacetVersion facet, Object config) {
            _facet = facet;
            _config = config;
        }

        public IProjectFacetVersion getProjectFacetVersion() {
            return _facet;
        }

        public Object getConfig() {
            return _config;
        }
    }
}
