/*
 * Upgrades control implementation sources. getUpgradeEditRequests first runs the parent's
 * requests. If the file has a main class, it then requests the control implementation annotation
 * when that is absent, a client annotation on each Callback-typed field that lacks one, and the
 * callback handler upgrade. For each method member, a common:message-buffer tag produces a
 * warning. Edits are requested rather than applied directly, and resource lookups fall back to
 * this class's loader.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;

import workshop9.control.ControlConstants;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaVariable;

/**
 * Upgrades JCS java source files.
 */
public class JcsDocumentUpgrade extends AbstractControlUpgrade
{
    private static ResourceLoader _resourceLoader = new ResourceLoader(JcsDocumentUpgrade.class);

    private static final String CALLBACK           = "Callback";        //$NON-NLS-1$
    private static final String DOT                = ".";               //$NON-NLS-1$

    // Other constants
    private static final String CONTROL_EVENT_CLIENT_ANNO = "org.apache.beehive.controls.api.events.Client"; //$NON-NLS-1$

    static final String RSC_messageBufferNoLongerLegalOnImpl = "messageBufferNoLongerLegalOnImpl"; //$NON-NLS-1$
    
    /** Basic constructor. */
    public JcsDocumentUpgrade()
    {
        super("JCS Document Upgrader");  //$NON-NLS-1$
    }

    /**
     * @see AbstractControlUpgrade#getUpgradeEditRequests(IFile, IUpgrader.IUpgradeContext)
     */
    @Override
    protected void getUpgradeEditRequests(IFile file, IUpgrader.IUpgradeContext context)
    {
        // The parent's requests come first. If no main class is found, the early return below
        // skips every addition in this method.
        super.getUpgradeEditRequests(file, context);
        JavaClass mainClass = getMainClass(file);
        if (mainClass == null)
        {
            return;
        }

        // Add simple control impl annotation
        if(JavaElementUtil.findAnnotationInstance(mainClass, ControlConstants.CONTROL_IMPL_ANNO) == null)
        {
            requestAddChild(mainClass, 
                            JavaElementUtil.createSimpleAnnotationInstance(ControlConstants.CONTROL_IMPL_ANNO), 
                            getResource("annotationNeedsAdding", new Object[] {ControlConstants.CONTROL_IMPL_ANNO})); //$NON-NLS-1$

        }
        
        // Add callback annotation
        upgradeCallbackClients(mainClass);
        
        upgradeCallbackHandler(mainClass, context);
    }
    
    /**
     * Check control methods for illegal common tags. 
     * @see AbstractControlUpgrade#getUpgradeEditRequest(JavaMember, IUpgrader.IUpgradeContext)
     */
    @Override
    protected void getUpgradeEditRequest(JavaMember member, IUpgrader.IUpgradeContext context)
    {
    	super.getUpgradeEditRequest(member, context);
        if (member instanceof JavaMethod)
        {
            // Only method members are scanned; other members get just the parent's per-member
            // handling.
            JavaDocTag[] tags = get81Annotations(member);
            for (JavaDocTag tag : tags)
            {
                // a @common:message-buffer tag on a method is no longer legal
                if (tag.getName().equals("common:message-buffer"))
                {
                    // A warning is issued for each matching tag, so a method with two such tags
                    // warns twice.
                    warn(context, RSC_messageBufferNoLongerLegalOnImpl, new Object[0]);
                }
            }
        }
    }
     
    
    protected void upgradeCallbackClients(JavaClass mainClass)
    {        
        // Add client annotations 
        Iterator varIt = mainClass.getChildrenByClass(JavaVariable.class).iterator();
        while (varIt.hasNext())
        {
            JavaVariable variable = (JavaVariable)varIt.next();
            // This matches a field typed as plain Callback or any qualified name ending in
            // ".Callback", e.g. "Foo.Callback", but not "MyCallback". Fields that already carry
            // the Client annotation are skipped, so a rerun adds no duplicate.
            if ((variable.getType().equals(CALLBACK) || variable.getType().endsWith(DOT + CALLBACK)) 
                 && (JavaElementUtil.findAnnotationInstance(variable, CONTROL_EVENT_CLIENT_ANNO) == null))
            {
                requestAddChild(variable, 
                                JavaElementUtil.createSimpleAnnotationInstance(CONTROL_EVENT_CLIENT_ANNO),
                                getResource("annotationNeedsAdding", new Object[] {CONTROL_EVENT_CLIENT_ANNO}));  //$NON-NLS-1$
            }
        }
    }
    
    
    @Override
    protected String findResource(String name, Object... args) {
        // Parent resources win; this class's loader is asked only on a null result, and its
        // exceptions leave null.
        String rsc = super.findResource(name, args);
        if (rsc == null) {
            try {
                rsc = _resourceLoader.resource(name, args);
            }
            catch (Exception ex) {
                // fail through and return null
            }
        }

        return rsc;
    }    
}
