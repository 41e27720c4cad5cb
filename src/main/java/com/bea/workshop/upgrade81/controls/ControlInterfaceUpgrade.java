package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;

import java.util.Iterator;

import workshop9.control.ControlConstants;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaClass;

/**
 * Common parent class for upgrading control interface files.
 * This handles annotations that are common to all such classes.
 */
abstract public class ControlInterfaceUpgrade extends AbstractControlUpgrade
{
    protected static final String RSC_jmsCallbackUnsupported = "jmsCallbackUnsupported";  //$NON-NLS-1$
    
    private static final String CALLBACK = "Callback";                  //$NON-NLS-1$
    private static final String UNICAST = "unicast";                    //$NON-NLS-1$
    private static final String JMS_CONTROL = "com.bea.control.JMSControl";      //$NON-NLS-1$


    /** 
     * Basic constructor
     * @param name name for this upgrader for logging purposes
     */
    public ControlInterfaceUpgrade(String name)
    {
        super(name);
    }


    /**
     * Requests the callback interface annotation on a nested Callback interface,
     * unless the control extends JMSControl.
     */
    protected void upgradeCallback(IUpgrader.IUpgradeContext context, JavaClass mainClass)
    {
        // Add callback annotation
        Iterator classIt = mainClass.getChildrenByClass(JavaClass.class).iterator();
        while (classIt.hasNext())
        {
            JavaClass aClass = (JavaClass)classIt.next();
            // Only a nested interface named exactly "Callback" is treated as the callback
            // interface. Nested classes and other interfaces are skipped.
            if (aClass.getIsInterface() && aClass.getName().equals(CALLBACK))
            {
                // An interface that already has the callback interface annotation is left alone,
                // so running the upgrade again adds no duplicate.
                if( JavaElementUtil.findAnnotationInstance(aClass, ControlConstants.CALLBACK_INTERFACE_ANNO) == null )
                {

                    // but first check if the class implements JMSControl
                    String[] superInterfaces = mainClass.getSuperInterfaces();

                    for(int i =0; i < superInterfaces.length; i++)
                    {
                        // The super-interface may be written fully qualified or by simple name.
                        // The substring after the last dot turns "com.bea.control.JMSControl" into
                        // "JMSControl", so either spelling matches.
                        if ((superInterfaces[i].equals(JMS_CONTROL)) ||
                            (superInterfaces[i].
                                equals(JMS_CONTROL.substring(JMS_CONTROL.lastIndexOf(".")+1))))
                        {
                            // error out and don't add the annotation
                            // we can't support callbacks on JMS controls
                            error(context, RSC_jmsCallbackUnsupported, new Object[0]);
                            // This leaves the whole method, so no further nested class is examined
                            // after the error.
                            return;
                        }
                    }
                    
                    JavaAnnotationInstance eventSetAnno = JavaElementUtil.createSimpleAnnotationInstance(ControlConstants.CALLBACK_INTERFACE_ANNO);
                    // The added annotation carries unicast = true as a boolean expression.
                    eventSetAnno.addChild(JavaElementUtil.createSimpleJavaExpression(UNICAST, "true", "boolean")); //$NON-NLS-1$ //$NON-NLS-2$
                    requestAddChild(aClass, eventSetAnno, 
                                    getResource("annotationNeedsAdding", new Object[] {ControlConstants.CALLBACK_INTERFACE_ANNO})); //$NON-NLS-1$
                }
            }

        }
    }

    @Override
    protected String findResource(String name, Object... args) {
        // This class's own resources are consulted only when the parent finds none. A loader
        // exception yields null instead of propagating.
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

    private static ResourceLoader _resourceLoader = new ResourceLoader(ControlInterfaceUpgrade.class);
}
