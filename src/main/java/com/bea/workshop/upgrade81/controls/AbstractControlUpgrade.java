/*
 * Base upgrader shared by the control upgraders: it adjusts the annotations the base upgrader
 * builds for each member and rewrites callback handler methods into event handlers. For a class, a
 * Security annotation is taken out of the class's list and parked in the upgrade context. Each
 * later method without its own Security annotation gets that parked instance appended, so the
 * class must be processed before its methods in the same context. MessageBuffer and TimerSettings
 * annotations get default values filled in, and a control field whose type ends in "Factory"
 * raises a warning. Helpers also judge whether a dotted type name names an inner class, resolve
 * package names and look up messages in this class's resource bundle.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradeInfoHelper;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaPackage;
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.java.element.JavaVariable;
import workshop9.upgrade.SimpleJavaUpgrader;

public abstract class AbstractControlUpgrade extends SimpleJavaUpgrader
{	
	public AbstractControlUpgrade (String name)
	{
		super (name);
	}
	
	
	
	@Override
	protected JavaAnnotationInstance[] getAnnotationsFromMap (IUpgrader.IUpgradeContext context, JavaMember member, Map annotationMap, JavaDocTag[] tags)
	{
		// The base upgrader builds the list first; each branch below only filters, extends or
		// inspects it, and a member that is not a class, method or field gets it unchanged.
		JavaAnnotationInstance[] annos = super.getAnnotationsFromMap (context, member, annotationMap, tags);
		if (member instanceof JavaClass)
		{
			for (int i=0; i< annos.length; i++)
			{
				if (annos [i].getType().equals (SECURITY_ANNOTATION))
				{
					// The key joins this class's name with the annotation type, and the method
					// branch reads the instance back under the same key.
					context.setProperty (AbstractControlUpgrade.class.getName() + SECURITY_ANNOTATION, annos [i]);
				
					// Only the first Security annotation is removed. Example: for [A, Security, B]
					// with i = 1, the two copies give [A] and then [A, B].
					JavaAnnotationInstance[] remaining = new JavaAnnotationInstance [annos.length - 1];
				
					System.arraycopy (annos, 0, remaining, 0, i);
					System.arraycopy (annos, i+1, remaining,i, annos.length -i-1);
					return remaining;
				}
			}			
		}
		else if (member instanceof JavaMethod)
		{
			// MessageBuffer checks run over every annotation before the early return below, so
			// they apply even when the method has its own Security annotation.
			boolean securityAnnoOnMethod = false;
			for (int i=0; i< annos.length; i++)
			{
				if (annos [i].getType().equals (SECURITY_ANNOTATION))
					securityAnnoOnMethod = true;
				else if (annos [i].getType().equals (MESSAGE_BUFFER_ANNOTATION))
					checkMessageBufferAnnotation (annos [i]);
			}				
			
			// A method's own Security annotation wins, and the class-level one is not added.
			if (securityAnnoOnMethod)
				return annos;
		
			// This is set only while processing a class that carried Security; null means none was
			// seen in this context, and the list is returned as is.
			JavaAnnotationInstance securityAnno = (JavaAnnotationInstance)context.getProperty (AbstractControlUpgrade.class.getName() + SECURITY_ANNOTATION);
			
			if (securityAnno == null)
				return annos;		
			
			// The class-level instance goes last, e.g. two method annotations become a
			// three-element array ending in Security.
			JavaAnnotationInstance[] extended = new JavaAnnotationInstance [annos.length+1];
			System.arraycopy (annos, 0, extended, 0, annos.length);
			extended [annos.length] = securityAnno;
			
			return extended;
		}				
		else if (member instanceof JavaVariable)
		{						
			for (int i=0; i< annos.length; i++)
			{			
				// A Factory-typed control only produces a warning; the annotation itself is kept.
				if (annos[i].getType().equals (CONTROL_ANNOTATION))
				{
					String type = ((JavaVariable)member).getType();
					if (type.endsWith (CONTROL_FACTORY_SUFFIX))				
						warn (context, RSC_controlFactoryNotSupported, new Object[] {member.getName(), type});			
				}
				else if (annos[i].getType().equals(TIMER_SETTINGS_ANNOTATION))
					checkTimerSettingsAnnotation (annos[i]);
			}
		}
		
		return annos;
	}

	/**
	 * Adds retryCount = 0 and retryDelay = "0s" when the annotation lacks them, so the upgraded
	 * annotation always states both values; existing values are left alone.
	 */
	private void checkMessageBufferAnnotation (JavaAnnotationInstance anno)
	{
		List<JavaExpression> exps = anno.getChildrenByClass (JavaExpression.class);
		
		boolean isRetryCountDefined = false;
		boolean isRetryDelayDefined = false;
		
		for (JavaExpression exp : exps)
		{			
			if (exp.getName().equals (RETRY_COUNT))
				isRetryCountDefined = true;
			else if (exp.getName().equals(RETRY_DELAY))
				isRetryDelayDefined = true;				
		}
		
		if (!isRetryCountDefined)
		{							
			// The expression is created without a parent and is attached by addChild.
			JavaExpression exp = new JavaExpression (null);
			exp.setExpressionType ("int");
			exp.setIsArgument(true);
			exp.setName (RETRY_COUNT);
			exp.setValue("0");
			anno.addChild (exp);
		}
		
		if (!isRetryDelayDefined)
		{									
			JavaExpression exp = new JavaExpression (null);
			exp.setExpressionType ("String");
			exp.setIsArgument(true);
			exp.setName (RETRY_DELAY);	
			exp.setValue("0s");
			anno.addChild (exp);
		}
	}
	
	/**
	 * True when the name looks like Outer.Inner and no source file exists for the last segment.
	 * Example: for "pkg.Outer.Inner", the preceding segment "Outer" starts upper case, and if no
	 * Inner.java, Inner.jws or Inner.jcx exists anywhere under the source root, the result is
	 * true. A null or blank name gives false.
	 */
	protected boolean checkInnerClassFile(IUpgrader.IUpgradeContext context, String includeTypeName)
	{
		if (includeTypeName == null || includeTypeName.trim().length() == 0)
			return false;

		String typeClassName=includeTypeName.trim();
		
		// This is decided on the full trimmed name, before it is cut down to its last segment.
		boolean isPrecedingAMainClass = checkPrecedingSegmentAClass (typeClassName);

		if (includeTypeName.indexOf(".") != -1)
		{
			int idx = includeTypeName.lastIndexOf(".");
			typeClassName = includeTypeName.substring(idx + 1).trim();
		}

		UpgradeInfoHelper uphelper = new UpgradeInfoHelper(context);
		String sourceFolder = uphelper.getSourceRoot();

		// Because && stops early, the directory walk runs only when the preceding segment looks
		// like a class.
		return isPrecedingAMainClass && !findClassFile(new File(sourceFolder), typeClassName);
	}

	private boolean checkPrecedingSegmentAClass(String includeTypeName)
	{
		if (includeTypeName == null || includeTypeName.length() == 0)
			return false;

		if (includeTypeName.indexOf (".") == -1)
			return false;

		// The sole test for a class name is an upper-case first letter on the next-to-last
		// segment, so a package segment spelled with a capital also passes.
		String[] segs = includeTypeName.split("\\.");
		String precedingSeg = segs[segs.length - 2];

		return Character.isUpperCase(precedingSeg.charAt(0));
	}

	/**
	 * Depth-first search by file name only; a match in any subdirectory ends the walk.
	 */
	private boolean findClassFile(File path, String className)
	{
		File[] contents = path.listFiles();
		// not a directory or not readable
		if (contents == null)
			return false;
		for (File file : contents)
		{
			if (file.isDirectory())
			{
				if (findClassFile(file, className))
					return true;
			}
			else
			{
				if (file.getName().equals(className + ".java") ||
					 file.getName().equals(className + ".jws") ||
					 file.getName().equals(className + ".jcx"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Only the last dot is replaced, e.g. "pkg.Outer.Inner" becomes "pkg.Outer$Inner"; a null,
	 * blank or dotless name comes back unchanged.
	 */
	protected String convertInnerClassFromDotTo$(String typeName)
	{
		if (typeName == null || typeName.trim().length() == 0)
			return typeName;

		if (typeName.indexOf(".") == -1)
			return typeName;

		int idx = typeName.lastIndexOf(".");
		String firstPart = typeName.substring(0, idx);
		firstPart = firstPart + "$";
		String innerClass = typeName.substring(idx + 1);

		return firstPart + innerClass;
	}
	
	/**
	 * Adds coalesceEvents = false when the TimerSettings annotation does not set it; an existing
	 * value is kept.
	 */
	private void checkTimerSettingsAnnotation (JavaAnnotationInstance anno)
	{
	  List<JavaExpression> exps = anno.getChildrenByClass(JavaExpression.class);
		
		boolean isCoalesceEventsDefined = false;		
		
		for (JavaExpression exp : exps)
		{			
			if (exp.getName().equals (COALESCE_EVENTS))
			{
				isCoalesceEventsDefined = true;			
				break;
			}			
		}
		
		if (!isCoalesceEventsDefined)
		{							
			JavaExpression exp = new JavaExpression (null);
			exp.setExpressionType ("boolean");	
			exp.setIsArgument(true);
			exp.setName (COALESCE_EVENTS);
			exp.setValue ("false");		
			anno.addChild (exp);				
		}
	}
	
	/**
	 * Each method named field_onEvent or field_Event whose field carries a common:control or
	 * jc:control tag gets a requested EventHandler annotation naming the field, the field type's
	 * Callback event set and the event. A private method is also widened to protected.
	 */
	protected void upgradeCallbackHandler (JavaClass mainClass, IUpgrader.IUpgradeContext context)
	{				
		Iterator methodIt = mainClass.getChildrenByClass (JavaMethod.class).iterator();
		while (methodIt.hasNext())
		{			
			JavaMethod method = (JavaMethod)methodIt.next ();
			String methodName = method.getName();						
			
			// The searches start at index 1, so a leading underscore never counts as the
			// separator. Example: "timer1_onTimeout" gives index 6, field "timer1" and event
			// "onTimeout" (the "on" is kept); "svc_done" has no "_on", so underscore index 3 gives
			// "svc" and "done".
			int onCallbackIndex = methodName.indexOf ("_on", 1);
			int underscoreIndex = methodName.indexOf ('_',1);
			
			String controlVarName = null;
			String callbackMethodName = null;
			
			// The length checks need at least one character after "_on" or "_"; a name matching
			// neither form is skipped.
			if (onCallbackIndex > -1 && methodName.length() > onCallbackIndex +3)
			{
				controlVarName = methodName.substring(0, onCallbackIndex);
				callbackMethodName = methodName.substring (onCallbackIndex +1);				
			}
			else if (underscoreIndex > -1 && methodName.length() > underscoreIndex +1)
			{
				controlVarName = methodName.substring(0, underscoreIndex);
				callbackMethodName = methodName.substring (underscoreIndex +1);													
			}
			else
				continue;			
			
			// Every field is scanned, but only one whose name equals the prefix is examined; a
			// method that matches no control field gets no request.
			Iterator varIt = mainClass.getChildrenByClass (JavaVariable.class).iterator();
			while (varIt.hasNext())
			{
				JavaVariable var = (JavaVariable)varIt.next();
				if (!var.getName().equals(controlVarName))
					continue;
				
				JavaDocTag[] tags = get81Annotations (var);
				for (int i=0; i<tags.length; i++)
				{
					if (tags[i].getName().equals ("common:control") || tags[i].getName().equals ("jc:control"))
					{	
						// A name ending in onDeliveryFailure is not converted; an error is
						// reported for each control tag on the field instead.
						if (!methodName.endsWith(ON_DELIVERY_FAILURE))
						{
							// The warning marks handlers matched only by the plain underscore
							// form.
							if (onCallbackIndex == -1) //means '_' was used
							{
								warn (context, RSC_warnEventHandlerAdded, new Object[]{method.getName()});
							}
							
							JavaAnnotationInstance jai = JavaElementUtil.createSimpleAnnotationInstance ("org.apache.beehive.controls.api.events.EventHandler");
							
							JavaExpression exp = new JavaExpression (null);
							exp.setExpressionType ("String");
							exp.setIsArgument(true);
							exp.setName ("field");
							exp.setValue(controlVarName);
							jai.addChild (exp);	
							
							exp = new JavaExpression (null);
							exp.setExpressionType ("EXPRESSION");
							exp.setIsArgument(true);
							exp.setName ("eventSet");
							// Written as a class-literal expression on the field's declared type,
							// e.g. a field of type MyCtrl gives MyCtrl.Callback.class.
							exp.setValue(var.getType() + "." + "Callback.class");
							jai.addChild (exp);	
							
							exp = new JavaExpression (null);
							exp.setExpressionType ("String");
							exp.setIsArgument (true);
							exp.setName ("eventName");							
							exp.setValue (callbackMethodName);
							jai.addChild (exp);																																					
							
							requestAddChild (method, jai, getResource ("annotationNeedsAdding", new Object[]{"org.apache.beehive.controls.api.events.EventHandler"}));
							
							if (method.getAccess().equals(PRIVATE))						
								requestSetProperty (method, "access", PROTECTED, getResource (RSC_methodMadeProtected, new Object[] {method.getName()}));
							
							// Timer callbacks get an extra parameter; the test accepts the
							// qualified or simple TimerControl type, or an event name of exactly
							// "Timeout".
							if (var.getType().equals ("com.bea.control.TimerControl") || var.getType().equals ("TimerControl") || callbackMethodName.equals(TIMEOUT))
								upgradeTimerControlCallbackHandler (method);
							
							// Stopping at the first control tag gives each method at most one
							// EventHandler request per matching field.
							break;
						}
						else 
							error (context, RSC_onDeliveryFailureNoLongerSupported,new Object[]{});																						
					}
				}				
			}
		}				
	}
	
	/**
	 * Unlike upgradeCallbackHandler, only "common:control" counts here, so a field tagged only
	 * jc:control returns false.
	 */
	protected boolean isControlVariable(JavaVariable javaVariable)
	{
		boolean isControl = false;
		
		JavaDocTag[] fieldTags = get81Annotations (javaVariable);
		for (JavaDocTag fieldTag : fieldTags)
		{
			// Compare the tag to "common:control"
			if (fieldTag.getName().equals("common:control"))
			{
				isControl = true;
				break;
			}
		}
		return isControl;
	}	
	
	@Override
	protected String findResource (String name, Object ... args)
	{
		// When the inherited lookup finds nothing, this class's own bundle is tried; an exception
		// there leaves the result null.
		String rsc = super.findResource (name, args);		
		if (rsc == null)
		{
			try 
			{
				rsc = _resourceLoader.resource (name, args);
			}
			catch (Exception e)
			{
			}
		}
		return rsc;
	}

	protected String getPackage (JavaClass jclass)
	{
	  // Blocks until the document's parse tree is available, then reads the package declaration; a
	  // file with no package declaration yields null.
	  JavaUnit junit = (JavaUnit)jclass.getDocument().waitForRootElement();
	  
	  JavaPackage pkg = (JavaPackage)JavaElementUtil.getFirstChildByType (junit, JavaPackage.class);
	  if (pkg == null)
	    return null;
	  
	  return pkg.getName();
	}
	
	protected String getFullyQualifiedName (JavaClass jclass)
	{
    String pkg = getPackage (jclass);
    // Example: class Foo in package a.b gives "a.b.Foo"; with no package it is just "Foo".
    return pkg == null ? jclass.getName() : pkg + "." + jclass.getName();
	}
		
	private void upgradeTimerControlCallbackHandler (JavaMethod method)
	{
	  // The requested parameter is named data and typed java.io.Serializable.
	  JavaArgument arg = new JavaArgument();
		arg.setName (DATA);				
		arg.setType (Serializable.class.getName());
		requestAddChild (method, arg, getResource (RSC_methodParamNeedsAdding, new Object[]{DATA, method.getName()}));	
	}

	/**
	 * The RSC_ keys below are message names looked up through this loader in findResource.
	 */
	private static ResourceLoader _resourceLoader = new ResourceLoader (AbstractControlUpgrade.class);
	
	protected static final String RSC_methodParamNeedsAdding = "methodParamNeedsAdding";
	protected static final String RSC_methodMadeProtected = "methodMadeProtected";	
	protected static final String RSC_onDeliveryFailureNoLongerSupported = "onDeliveryFailureNoLongerSupported";
	protected static final String RSC_controlFactoryNotSupported = "controlFactoryNotSupported";
	protected static final String RSC_warnEventHandlerAdded="warnEventHandlerAdded";
	
	protected static final String SECURITY_ANNOTATION= "com.bea.control.annotations.Security";
	
	protected static final String MESSAGE_BUFFER_ANNOTATION="com.bea.control.annotations.MessageBuffer";
	protected static final String RETRY_COUNT= "retryCount";
	protected static final String RETRY_DELAY= "retryDelay";
	
	protected static final String TIMER_SETTINGS_ANNOTATION = "com.bea.control.TimerControl.TimerSettings";
	protected static final String COALESCE_EVENTS = "coalesceEvents";
	static final String RSC_callbackSecurityAddedToControl="callbackSecurityAddedToControl";
	
	private static final String CONTROL_ANNOTATION = "org.apache.beehive.controls.api.bean.Control";
	private static final String CONTROL_FACTORY_SUFFIX = "Factory";
	
	private static final String TIMEOUT = "Timeout";
	private static final String ON_DELIVERY_FAILURE = "onDeliveryFailure";
	private static final String DATA = "data";	
	private static final String PROTECTED = "protected";
	private static final String PRIVATE = "private";		
}
