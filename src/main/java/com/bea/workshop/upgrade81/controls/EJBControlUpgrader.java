/*
 * Extends the shared control upgrade for EJB controls. After the parent converts a member's tags
 * into annotations, a class member is checked for a security annotation stored in the upgrade
 * context, and if one is found an error naming the class is logged. Message lookup falls back to
 * this class's own resources when the parent finds none.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;

import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaMember;

/**
 * EJBControlUpgrader
 */
public class EJBControlUpgrader extends AbstractControlUpgrade
{
    private static ResourceLoader _resourceLoader = new ResourceLoader(EJBControlUpgrader.class);
	private static final String RSC_securityAnnoNotUpgraded = "securityAnnoNotUpgraded";

    /**
     * Basic constructor
     */
    public EJBControlUpgrader()
    {
        super("EJB Control Upgrader");
    }
    
    /**
     * @see AbstractControlUpgrade#getAnnotationsForTags(IUpgrader.IUpgradeContext, JavaMember, JavaDocTag[])
     */
    @Override
    public JavaAnnotationInstance[] getAnnotationsForTags(IUpgrader.IUpgradeContext context, JavaMember member, JavaDocTag[] tags)
    {
        JavaAnnotationInstance[] annos = super.getAnnotationsForTags(context, member, tags);
        if (member instanceof JavaClass)
        {
			// Check for the existence of a Security annotation.  These have not
			// been upgraded, and they must be removed.
			JavaAnnotationInstance secAnno = (JavaAnnotationInstance)context.getProperty(AbstractControlUpgrade.class.getName() + SECURITY_ANNOTATION);
			// The context key is AbstractControlUpgrade's class name plus SECURITY_ANNOTATION, so
			// a value is found only if something set it under that exact key; the returned
			// annotations are the same either way.
			if (secAnno != null)
			{
                                String paramVals[] = {getFullyQualifiedName((JavaClass)member)};
				context.logMessage(getResource(RSC_securityAnnoNotUpgraded, paramVals), IUpgrader.IUpgradeContext.MessageType.ERROR);
			}
        }
        return annos;
    }

    @Override
    protected String findResource(String name, Object... args) {
        // Parent resources take priority; this class's loader is asked only when the parent
        // returns null, and any exception it throws also ends in null.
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
