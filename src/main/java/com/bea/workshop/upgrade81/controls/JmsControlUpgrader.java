/*
 * Adjusts annotations for JMS control interfaces after the inherited tag mapping. For a class
 * whose super-interface is JMSControl, it adds transacted=false to the first
 * JMSControl.Destination annotation. When the file imports javax.jms.Message or javax.jms, it also
 * queues edits that retype Message to javax.jms.Message. The edits are not applied here: they go
 * into requestList, which each call clears and stores in the context under this class name plus
 * .EDIT_REQUEST, the key the JCX document upgrader reads to add them.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;

import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.java.element.JavaVariable;
import workshop9.upgrade.IJavaEditRequest;
import workshop9.upgrade.SimpleJavaUpgrader;

/**
 * This upgrader qualifies references to the Message type with javax.jms.Message when
 * javax.jms is imported, and marks the JMS control destination as not transacted.
 */
public class JmsControlUpgrader extends AbstractControlUpgrade {
	/**
	 * Creates the upgrader under its display name.
	 */
	public JmsControlUpgrader() {
		super("JMS Control Upgrader");
	}

	// allow appropriate upgrader to load resources for this upgrader by going to
	// the default declared resources first and then using the local resourceLoader if it's not found.
	protected String findResource(String pKey, Object... pArgs) {
		// Tries the inherited lookup first; a failure of the local loader gives null.
		String resource = super.findResource(pKey, pArgs);
		if (resource == null)
			try {
				resource = _resourceLoader.resource(pKey, pArgs);
			} catch (Exception ex) {
			}
		return resource;
	}

	private static ResourceLoader _resourceLoader = new ResourceLoader(JmsControlUpgrader.class);

	public JavaAnnotationInstance[] getAnnotationsForTags(IUpgrader.IUpgradeContext context, JavaMember member, JavaDocTag[] tags) {
		// The same list object is cleared and registered on every call, so the context holds only
		// the edits queued for the latest member.
		requestList.clear();
		context.setProperty(JmsControlUpgrader.class.getName() + ".EDIT_REQUEST", requestList);
		JavaAnnotationInstance[] annos = super.getAnnotationsForTags(context, member, tags);

		if (!(member instanceof JavaClass))
			return annos;

		JavaClass memberClass = (JavaClass)member;

		if (!isJMSControl(memberClass))
			return annos;

		// Discover if the javax.jms.Message or javax.jms import is present in the JCX file...
		IFile jmsControlFile = (IFile)context.getTarget();
		// Imports come from the unit of the file being upgraded, and only the exact names
		// javax.jms.Message and javax.jms count.
		JavaUnit unit = getJavaUnit(jmsControlFile);
		boolean importJMSMessage = false;
		List imports = unit.getChildrenByClass(JavaImport.class);
		for (Iterator it = imports.iterator(); it.hasNext();) {
			JavaImport imp = (JavaImport)it.next();
			if (imp.getName().equals(JAVAX_JMS_MESSAGE) || imp.getName().equals(JAVAX_JMS_PACKAGE)) {
				importJMSMessage = true;
				break;
			}
		}
		if (importJMSMessage) {
			// Replace all references to Message with javax.jms.Message...
			upgradeTypeReference(memberClass, MESSAGE, JAVAX_JMS_MESSAGE);
		}

		// Only the first Destination annotation is changed, with transacted added as a boolean
		// false expression.
		for (int i = 0; i < annos.length; i++)
			if (annos[i].getType().equals(ANNO_Destination)) {
				annos[i].addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_Transacted, FALSE, "boolean"));
				break;
			}

		return annos;
	}

	/**
	 * Matches by exact text, so only the bare name Message is retyped in fields, return types and
	 * parameters, including nested classes reached by recursion; each match queues a
	 * SetPropertyRequest on its type property.
	 */
	private void upgradeTypeReference(JavaClass clazz, String fromType, String toType) {
		List<JavaVariable> varList = clazz.getChildrenByClass(JavaVariable.class);
		for (JavaVariable var : varList) {
			String varType = var.getType();
			if (varType.equals(fromType))
				requestList.add(new SimpleJavaUpgrader.SetPropertyRequest(this, var, "type", toType, getResource("variableTypeNeedsUpdating",
						var.getName(), toType)));
		}

		List<JavaMethod> methodList = clazz.getChildrenByClass(JavaMethod.class);
		for (JavaMethod method : methodList) {
			String returnType = method.getType();
			if (returnType.equals(fromType))
				requestList.add(new SimpleJavaUpgrader.SetPropertyRequest(this, method, "type", toType, getResource("returnTypeNeedsUpdating",
						method.getName(), toType)));

			List<JavaArgument> argList = method.getChildrenByClass(JavaArgument.class);
			for (JavaArgument arg : argList) {
				String argType = arg.getType();
				if (argType.equals(fromType))
					requestList.add(new SimpleJavaUpgrader.SetPropertyRequest(this, arg, "type", toType, getResource("paramTypeNeedsUpdating",
							arg.getName(), toType)));
			}
		}

		List<JavaClass> classList = clazz.getChildrenByClass(JavaClass.class);
		for (JavaClass javaClass : classList) {
			upgradeTypeReference(javaClass, fromType, toType);
		}
	}

	/**
	 * Accepts either the simple name JMSControl or com.bea.control.JMSControl.
	 */
	private boolean isJMSControl(JavaClass aClass) {
		String[] superInterfaces = aClass.getSuperInterfaces();
		for (int i = 0; i < superInterfaces.length; i++) {
			if (superInterfaces[i].equals(CLASS_JMSControl) || superInterfaces[i].equals(NAME_JMSControl))
				return true;
		}
		return false;
	}

	/**
	 * Shared by getAnnotationsForTags and upgradeTypeReference; its contents last only until the
	 * next getAnnotationsForTags call.
	 */
	private List<IJavaEditRequest> requestList = new ArrayList<IJavaEditRequest>();
	private static final String JAVAX_JMS_MESSAGE = "javax.jms.Message";
	private static final String JAVAX_JMS_PACKAGE = "javax.jms";
	private static final String CLASS_JMSControl = "com.bea.control.JMSControl";
	private static final String NAME_JMSControl = "JMSControl";
	private static final String MESSAGE = "Message";
	private static final String ANNO_Destination = "JMSControl.Destination";
	private static final String ATTR_Transacted = "transacted";
	private static final String FALSE = "false";
}
