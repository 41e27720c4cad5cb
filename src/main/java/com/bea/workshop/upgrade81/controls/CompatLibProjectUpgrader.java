package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.wls.core.SystemLibrariesContainer;
import com.bea.workshop.wls.core.SystemLibrariesContainerDef;
import com.bea.workshop.wls.core.SystemLibrary;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * Adds the web services server jar and its client jar to the project's system library container.
 * The check always returns true, so every resource it is asked about is accepted.
 */
public class CompatLibProjectUpgrader implements IUpgrader
{
	public String getName ()
	{
		return "Backwards Compatible Library Project Upgrader";
	}
	
	public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore)
	{
		return Collections.emptyList();
	}
	
	public boolean check(IResource resource, IUpgradeContext context, CheckType type)
	{
		return true;
	}

	/**
	 * Any failure, including a missing container or a failed save, is logged to the context and
	 * not thrown. The info message is logged only after the save succeeds.
	 */
	public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate)
	{
		try
		{ 
			IPath jarPath = new Path("server/lib/webservices.jar");
			IPath clientJarPath = new Path("server/lib/webserviceclient.jar");
			
			IProject proj = context.getTarget().getProject();
			
			SystemLibrariesContainerDef def = SystemLibrariesContainer.getContainerDef (proj);
			
			def.addLibrary (new SystemLibrary (jarPath.toString()));
			def.addLibrary (new SystemLibrary (clientJarPath.toString()));
			def.save();

			context.logMessage (getResource (RSC_compat_jars), IUpgradeContext.MessageType.INFO);			
		}
		catch (Exception e)
		{
			context.logException (e);
		}
	}
	
	/**
	 * Returns the resource of the given name. If no such resource exists, an IllegalArgumentException is raised.
	 * @param name The name of the resource
	 * @param args Optional arguments associated with the resource.
	 * @return The named resource. Should never return null.
	 */
	protected String getResource (String name, Object ... args)
	{
		String rsc = findResource (name, args);
		if (rsc == null)
			throw new IllegalArgumentException ("Resource not found: "+ name);
		return rsc;
	}
	
	/** 
	 * @param name not empty
	 * @param args not null
	 * @return The resource associated with the given name or null if not found.
	 */
	protected String findResource (String name, Object ... args)
	{
		// Every loader exception becomes null, and getResource turns that null into an
		// IllegalArgumentException.
		try 
		{
			return _resourceLoader.resource (name, args);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	protected static ResourceLoader _resourceLoader = new ResourceLoader (CompatLibProjectUpgrader.class);
	protected static final String RSC_compat_jars="compat_jars";
}
