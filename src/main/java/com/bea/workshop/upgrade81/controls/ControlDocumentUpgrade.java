/*
 * Builds the edit requests that upgrade a control interface document. After the inherited
 * requests, callback handler methods are converted for any main class. The remaining steps run
 * only when the class extends Control: a ControlInterface annotation, a REQUIRED transaction
 * attribute on each method that lacks one, and the TransactionAttributeType import. Then
 * upgradeCallback runs, and an error flags a class named like its package.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;

import java.util.List;

import org.eclipse.core.resources.IFile;

import workshop9.control.ControlConstants;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaUnit;

public class ControlDocumentUpgrade extends ControlInterfaceUpgrade
{	
	public ControlDocumentUpgrade ()
	{
		super ("Control Interface Document Upgrader");
	}

	@Override
	protected void getUpgradeEditRequests (IFile file, IUpgrader.IUpgradeContext context)
	{
		// Inherited requests come first; the steps below add to them.
		super.getUpgradeEditRequests (file, context);
		
		JavaClass mainClass = getMainClass (file);
		if (mainClass == null)
			return;

		upgradeCallbackHandler (mainClass, context);
		
		// Either the qualified com.bea.control.Control or the bare name Control among the
		// super-interfaces counts as a match.
		if (!isControlInterface(mainClass))
			return;	
		
		if (JavaElementUtil.findAnnotationInstance (mainClass, CONTROL_INTERFACE_CLASS_ANNO) == null)
			requestAddChild (mainClass, JavaElementUtil.createSimpleAnnotationInstance (CONTROL_INTERFACE_CLASS_ANNO), getResource ("annotationNeedsAdding", new Object[]{CONTROL_INTERFACE_CLASS_ANNO}));
    // One annotation instance is built here and passed in the request for every method lacking a
    // transaction attribute.
    JavaAnnotationInstance transAttrAnno = JavaElementUtil.createSimpleAnnotationInstance (ControlConstants.TRANSACTION_ATTRIBUTE_ANNO, "TransactionAttributeType.REQUIRED");
	  
    List<JavaMethod> javaMethods = mainClass.getChildrenByClass(JavaMethod.class);
    for (JavaMethod method: javaMethods)
    {
		  if (JavaElementUtil.findAnnotationInstance (method, ControlConstants.TRANSACTION_ATTRIBUTE_ANNO) == null)
		  {			  
			  requestAddChild (method, transAttrAnno, getResource ("annotationNeedsAdding", new Object[]{ControlConstants.TRANSACTION_ATTRIBUTE_ANNO}));        	
		  }		  
    }
    
	  JavaUnit root = getJavaUnit(file);
	  // The import is requested only when no import with exactly this name exists, so an existing
	  // one is not duplicated.
	  if (findJavaImport(root, ControlConstants.TRANSACTION_ATTRIBUTE_TYPE) == null)
	  {
      JavaImport javaImport = new JavaImport();
      javaImport.setName(ControlConstants.TRANSACTION_ATTRIBUTE_TYPE);
      requestAddChild(root, javaImport, getResource ("importNeedsAdding", new Object[]{ControlConstants.TRANSACTION_ATTRIBUTE_TYPE}));
	  }

    upgradeCallback (context, mainClass);	  
	  
		// getPackage returns the full dotted name, so this matches only a one-segment package,
		// e.g. class orders in package orders.
		if (mainClass.getName().equals (getPackage (mainClass)))
			error (context, RSC_controlNameSameAsPackage, new Object[]{mainClass.getName()});
	}		
	
	/**
	 * The empty body means this upgrader requests no source-control operation for the file.
	 */
	@Override
	protected void requestSCMOperation (IFile file, IUpgrader.IUpgradeContext context)
	{
		
	}
	
	private boolean isControlInterface(JavaClass aClass) 
	{
		String[] superInterfaces = aClass.getSuperInterfaces();
		if (superInterfaces != null)
		{
			for (int i=0; i<superInterfaces.length; i++)
			{
				if (superInterfaces[i].equals(CLASS_Control) || superInterfaces[i].equals(CLASSNAME_Control))
					return true;				
			}					
		}
		return false;
	}
	
	/**
	 * Scans every import and returns the last one whose name matches exactly, or null if none
	 * does.
	 */
	private JavaImport findJavaImport(JavaUnit root, String importName)
	{
	  JavaImport javaImport = null;	  
	  	  
    List<JavaImport> imports = root.getChildrenByClass (JavaImport.class);
    
    for(JavaImport element : imports) {
      if(element.getName().equals(importName))
          javaImport = element;    
    }       

	  return javaImport;
	}
	
	@Override
	protected String findResource (String name, Object ... args)
	{
		// Same fallback as the inherited lookup, with this class's own bundle tried last.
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

	private static ResourceLoader _resourceLoader = new ResourceLoader (ControlDocumentUpgrade.class);	
	
	private static final String CONTROL_INTERFACE_CLASS_ANNO = ControlConstants.CONTROL_INTERFACE_ANNO;
	private static final String CLASS_Control="com.bea.control.Control";
	private static final String CLASSNAME_Control = "Control";
	private static final String RSC_controlNameSameAsPackage = "controlNameSameAsPackage";
}
