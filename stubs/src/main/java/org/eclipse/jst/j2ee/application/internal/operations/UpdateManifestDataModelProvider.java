// Stand-in for the J2EE tools' manifest update: writes a class path into a module's MANIFEST.MF.
package org.eclipse.jst.j2ee.application.internal.operations;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public class UpdateManifestDataModelProvider implements IDataModelProvider {
    /** Sets the Class-Path of MANIFEST_FILE to CLASSPATH_LIST, after the entries it has when MERGE is set. */
    public IDataModelOperation getDefaultOperation(IDataModel model) {
        return (monitor, info) -> {
            IFile file = (IFile) model.getProperty("UpdateManifestDataModel.MANIFEST_FILE");
            List<String> classPath = new ArrayList<String>((List<String>) model.getProperty("UpdateManifestDataModel.CLASSPATH_LIST"));
            try {
                Manifest manifest;
                try (InputStream in = file.getContents()) {
                    manifest = new Manifest(in);
                }
                String existing = manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                if (model.getBooleanProperty("UpdateManifestDataModel.MERGE") && existing != null)
                    classPath.addAll(0, Arrays.asList(existing.trim().split("\\s+")));
                manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, String.join(" ", classPath));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                manifest.write(out);
                file.setContents(new ByteArrayInputStream(out.toByteArray()), true, false, monitor);
                return Status.OK_STATUS;
            } catch (Exception e) {
                throw new ExecutionException("Cannot update " + file.getFullPath(), e);
            }
        };
    }
}
