// Stand-in for the IDE's workspace: IProject, IFolder and IFile over folders and files, with only the methods the upgraders call.
package com.bea.workshop.upgrade81;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class Workspace {
    public static IProject project(File folder) {
        File project = folder.getAbsoluteFile();
        return (IProject) resource(project, project, IProject.class);
    }

    /** The resource of a file or folder of a project folder; type is IProject, IFolder or IFile. */
    public static IResource resource(File file, File project, Class<?> type) {
        final String relative = project.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
        final String fullPath = "/" + project.getName() + (relative.isEmpty() ? "" : "/" + relative);
        return (IResource) Proxy.newProxyInstance(Workspace.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            try {
                switch (method.getName()) {
                case "getName":
                    return file.getName();
                case "getLocation":
                    return new Path(file.getPath());
                case "getFullPath":
                    return new Path(fullPath);
                case "getProjectRelativePath":
                    return new Path(relative);
                case "getType":
                    return type == IProject.class ? IResource.PROJECT : type == IFolder.class ? IResource.FOLDER : IResource.FILE;
                case "getProject":
                    return resource(project, project, IProject.class);
                case "getParent":
                    File parent = file.getParentFile();
                    // IProject.getParent in Eclipse gives the workspace root, but this stub gives
                    // null for a project.
                    return type == IProject.class ? null : resource(parent, project, parent.equals(project) ? IProject.class : IFolder.class);
                case "exists":
                case "isAccessible":
                    return type == IFile.class ? file.isFile() : file.isDirectory();
                case "getFileExtension":
                    int dot = file.getName().lastIndexOf('.');
                    return dot < 0 ? null : file.getName().substring(dot + 1);
                case "getFile":
                    return resource(new File(file, args[0].toString()), project, IFile.class);
                case "getFolder":
                    return resource(new File(file, args[0].toString()), project, IFolder.class);
                case "members":
                    File[] children = file.listFiles();
                    Arrays.sort(children);
                    IResource[] members = new IResource[children.length];
                    for (int i = 0; i < children.length; i++)
                        members[i] = resource(children[i], project, children[i].isDirectory() ? IFolder.class : IFile.class);
                    return members;
                case "getContents":
                    return new FileInputStream(file);
                case "create":
                    // Eclipse's create fails when the resource exists or its parent is missing,
                    // but this stub makes missing folders and overwrites a file.
                    if (type == IFolder.class) {
                        file.mkdirs();
                        return null;
                    }
                    // a file is created with its contents, as setContents writes them
                case "setContents":
                    // Eclipse's setContents needs an existing file, but this stub creates it.
                    file.getParentFile().mkdirs();
                    Files.copy((InputStream) args[0], file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    return null;
                case "hashCode":
                    return file.hashCode();
                case "equals":
                    return args[0] instanceof IResource && ((IResource) args[0]).getLocation().toFile().equals(file);
                case "toString":
                    return fullPath;
                default:
                    throw new UnsupportedOperationException("Workspace stand-in: " + method.getName());
                }
            } catch (IOException e) {
                throw new CoreException(Status.error(e.toString(), e));
            }
        });
    }
}
