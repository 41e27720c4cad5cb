// Stand-in for the host's upgrader contract: the IDE's upgrade step checks, then upgrades, each resource.
package com.bea.workshop.upgrade81;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

public interface IUpgrader {
    /** List of the IProjects of the import, the EAR project included. */
    String PROP_ProjectImportList = "ProjectImportList";
    /** Prefix of the 8.1 project names, or null. */
    String PROP_ProjectPrefix = "ProjectPrefix";
    /** Project-relative web content folder. */
    String PROP_ProjectSrcDestinationFolder = "ProjectSrcDestinationFolder";
    /** Absolute path of the 8.1 application folder. */
    String PROP_SourceApplicationFolder = "SourceApplicationFolder";
    /** Project-relative Java source folder of a web project. */
    String PROP_WebProjectJavaSrcFolder = "WebProjectJavaSrcFolder";

    enum CheckType { PROJECT, FILE }

    String getName();

    List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore);

    boolean check(IResource resource, IUpgradeContext context, CheckType type);

    void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate);

    /** Properties, messages and requested SCM operations of one upgrade target. */
    interface IUpgradeContext {
        enum MessageType { INFO, WARNING, ERROR }

        enum SCMOperation { RENAME, DELETE }

        Object getProperty(String name);

        void setProperty(String name, Object value);

        IResource getTarget();

        IProgressMonitor getProgressMonitor();

        void logMessage(String message, MessageType type);

        void logException(Throwable t);

        void requestSCMOperation(IResource resource, SCMOperation operation, Object[] args);

        boolean hasSCMOperation(IResource resource, SCMOperation operation);
    }
}
