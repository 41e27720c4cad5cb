/*
 * Reports control source files as unsupported instead of upgrading them. check logs an error
 * naming the resource's full path and always returns false, so upgrade never has work and is left
 * empty. The name is fixed in the constructor, and the preference list is always empty. Message
 * text comes from this class's own resource loader through findResource.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * Control source files (.ctrl) are not longer supported
 * Report an error to the user
  */
public class CtrlDocumentUpgrade  implements IUpgrader
{
   private String _name;
    
    /** Constructor */
    public CtrlDocumentUpgrade()
    {
        _name = "Ctrl Document Upgrader";
    }

    /**
     * @see IUpgrader#getName()
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @see IUpgrader#getPreferences(Composite, IPreferenceStore)
     */
    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore)
    {
        return Collections.EMPTY_LIST;
    }

    /**
     * @see IUpgrader#check(IResource, IUpgrader.IUpgradeContext, IUpgrader.CheckType)
     */
    public boolean check(IResource resource, IUpgradeContext context, CheckType type)
    {
        // The message is looked up by key with the full path as its only argument; if the lookup
        // throws, findResource yields null and that null is what gets passed to logMessage.
        context.logMessage(findResource(RSC_ctrlNotSupported, resource.getFullPath().toString()), 
						   IUpgradeContext.MessageType.ERROR);
        return false;
    }

    /**
     * @see IUpgrader#upgrade(IResource, IUpgrader.IUpgradeContext, boolean)
     */
    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate)
    {
        // nothing to upgrade; check always returns false
    }

    /**
     * Any exception thrown by the loader is swallowed here, so a failed lookup returns null rather
     * than aborting the check.
     */
    protected String findResource(String name, Object... args)
    {
        String rsc = null;

        try {
            rsc = _resourceLoader.resource(name, args);
        }
        catch (Exception e) {
            ;
        }

        return rsc;
    }


    // resource keys
    private static ResourceLoader _resourceLoader = new ResourceLoader(CtrlDocumentUpgrade.class);
    private static final String RSC_ctrlNotSupported = "ctrlNotSupported";

}
