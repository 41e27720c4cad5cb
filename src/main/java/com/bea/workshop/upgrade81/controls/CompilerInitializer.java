/*
 * Prepares the compiler for upgraded controls: it has files with the extension "ejb" compiled as
 * Java, and contributes a controls jar packaged inside the controls plugin to the project
 * classpath.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.compiler.ILanguage;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.upgrade81.ICompilerInitializer;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import workshop9.sourceeditor.compiler.CompilerSvc;

public class CompilerInitializer implements ICompilerInitializer 
{
	public void initialize(CompilerSvc.I service) 
	{
		// Uses the global compiler service, not the passed-in one.
		ILanguage language = CompilerSvc.get().getJavelin().getJavaLanguage();
		CompilerSvc.get().getJavelin().setDefaultLanguageForExtension("ejb", language);
	}

	public List<File> getClasspathContributions(IProject project)
	{
		List<File> files = new ArrayList<File>();
		Bundle bundle = Platform.getBundle(ControlsPlugin.PLUGIN_ID);		
		URL url = bundle.getEntry(CONTROL_JAR);
		try {
			// Turns the bundle entry into a local file path; on any failure the exception is
			// logged and null, not an empty list, is returned.
			url = Platform.asLocalURL(url);
			files.add(new File(url.getPath()));
		} 
		catch (Exception e) {
			LoggingService.logException(ControlsPlugin.PLUGIN_ID, e);
			return null;
		} 
		return files;
	}

	private static final String CONTROL_JAR = "lib/wlw-81-controls.jar";
}
