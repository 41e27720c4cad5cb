// Stand-in for the IDE's upgrade step: runs the plug-in's registered upgraders over a workspace of 8.1 projects.
package com.bea.workshop.upgrade81;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Element;

import com.bea.compiler.IAst;
import com.bea.compiler.SourceAst;

import workshop9.document.DocumentSvc;
import workshop9.document.IDocument;
import workshop9.lang.java.JavaDocument;
import workshop9.sourceeditor.compiler.CompilerSvc;

/** Usage: UpgradeStart <workspace folder> [<8.1 application folder>]; each sub-folder of the workspace is a project. */
public class UpgradeStart {
    private final Map<String, Object> _shared = new HashMap<String, Object>();
    /** Requested SCM operations: {resource, operation, argument}. */
    private final List<Object[]> _operations = new ArrayList<Object[]>();

    public static void main(String[] args) {
        // XMLBeans logs through log4j, which has no provider here
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        new UpgradeStart().run(new File(args[0]), args.length > 1 && !args[1].isEmpty() ? new File(args[1]) : null);
    }

    public void run(File workspace, File application) {
        for (Element e : UpgradeSvc.extensions("com.bea.workshop.upgrade81.compilerInitializers"))
            ((ICompilerInitializer) UpgradeSvc.create(e)).initialize(CompilerSvc.get());
        List<IProject> projects = new ArrayList<IProject>();
        File[] folders = workspace.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
        Arrays.sort(folders);
        for (File folder : folders)
            projects.add(Workspace.project(folder));
        _shared.put(IUpgrader.PROP_ProjectImportList, projects);
        _shared.put(IUpgrader.PROP_SourceApplicationFolder, application == null ? null : application.getAbsolutePath());
        _shared.put(IUpgrader.PROP_ProjectSrcDestinationFolder, "WebContent");
        _shared.put(IUpgrader.PROP_WebProjectJavaSrcFolder, "src");
        List<Element> upgraders = UpgradeSvc.extensions("com.bea.workshop.upgrade81.upgraders");
        for (IProject project : projects)
            upgrade(project, "project", upgraders);
        for (IProject project : projects) {
            List<IFile> files = new ArrayList<IFile>();
            collect(project.getLocation().toFile(), project, files);
            for (IFile file : files)
                upgrade(file, file.getFileExtension(), upgraders);
        }
        for (IDocument doc : DocumentSvc.get().getOpenDocuments())
            ((JavaDocument) doc).onSave();
        for (Object[] operation : _operations)
            perform((IResource) operation[0], (IUpgrader.IUpgradeContext.SCMOperation) operation[1], (String) operation[2]);
    }

    private void collect(File folder, IProject project, List<IFile> files) {
        File[] children = folder.listFiles(f -> !f.getName().startsWith("."));
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory())
                collect(child, project, files);
            else
                files.add((IFile) Workspace.resource(child, project.getLocation().toFile(), IFile.class));
        }
    }

    /** Checks, then upgrades, the resource with each upgrader registered for its kind. */
    private void upgrade(IResource resource, String kind, List<Element> upgraders) {
        for (Element registered : upgraders) {
            if (!Arrays.asList(registered.getAttribute("kinds").split(" ")).contains(kind))
                continue;
            Context context = new Context(resource);
            String name = registered.getAttribute("class");
            try {
                IUpgrader upgrader = (IUpgrader) UpgradeSvc.create(registered);
                name = upgrader.getName();
                boolean claimed = upgrader.check(resource, context, resource instanceof IProject ? IUpgrader.CheckType.PROJECT : IUpgrader.CheckType.FILE);
                System.out.println("CHECK " + name + " " + resource.getFullPath() + ": " + (claimed ? "claimed" : "not claimed"));
                if (claimed)
                    upgrader.upgrade(resource, context, true);
            } catch (Throwable t) {
                System.out.println("THROWN " + name + " " + resource.getFullPath() + ": " + t);
            }
        }
    }

    /** RENAME takes "*.java" (same base name), "dir/*.java", "dir/Name.java" or a project-absolute path. */
    private void perform(IResource resource, IUpgrader.IUpgradeContext.SCMOperation operation, String argument) {
        File file = resource.getLocation().toFile();
        try {
            if (operation == IUpgrader.IUpgradeContext.SCMOperation.DELETE) {
                Files.deleteIfExists(file.toPath());
                System.out.println("DELETE " + resource.getFullPath());
                return;
            }
            String base = file.getName().substring(0, file.getName().lastIndexOf('.') < 0 ? file.getName().length() : file.getName().lastIndexOf('.'));
            File target = argument.startsWith("/") ? new File(resource.getProject().getLocation().toFile(), argument)
                    : new File(file.getParentFile(), argument.replace("*", base));
            if (target.equals(file))
                return;
            target.getParentFile().mkdirs();
            Files.move(file.toPath(), target.toPath());
            System.out.println("RENAME " + resource.getFullPath() + " -> " + resource.getProject().getLocation().toFile().toURI().relativize(target.toURI()));
        } catch (Exception e) {
            System.out.println("THROWN " + operation + " " + resource.getFullPath() + ": " + e);
        }
    }

    /** The context of one upgrader on one resource: shared properties, its own properties, messages and SCM requests. */
    private class Context implements IUpgrader.IUpgradeContext {
        private final IResource _target;
        private final Map<String, Object> _properties = new HashMap<String, Object>(_shared);

        Context(IResource target) {
            _target = target;
            Map<String, IAst> asts = new HashMap<String, IAst>();
            if (target instanceof IFile && Arrays.asList("java", "jws", "jcx", "jcs", "ctrl", "ejb").contains(target.getFileExtension())) {
                try {
                    String text = new String(Files.readAllBytes(target.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
                    asts.put(target.getFullPath().toOSString(), new SourceAst(text));
                } catch (Exception e) {
                    // not a Java source: no syntax tree
                }
            }
            _properties.put(IAst.class.getName(), asts);
        }

        public Object getProperty(String name) {
            return _properties.get(name);
        }

        public void setProperty(String name, Object value) {
            _properties.put(name, value);
        }

        public IResource getTarget() {
            return _target;
        }

        public IProgressMonitor getProgressMonitor() {
            return new NullProgressMonitor();
        }

        public void logMessage(String message, MessageType type) {
            System.out.println(type + " " + _target.getFullPath() + ": " + message);
        }

        public void logException(Throwable t) {
            System.out.println("EXCEPTION " + _target.getFullPath() + ": " + t);
        }

        public void requestSCMOperation(IResource resource, SCMOperation operation, Object[] args) {
            _operations.add(new Object[] { resource, operation, args == null ? null : String.valueOf(args[0]) });
        }

        public boolean hasSCMOperation(IResource resource, SCMOperation operation) {
            for (Object[] requested : _operations)
                if (requested[0].equals(resource) && requested[1] == operation)
                    return true;
            return false;
        }
    }
}
