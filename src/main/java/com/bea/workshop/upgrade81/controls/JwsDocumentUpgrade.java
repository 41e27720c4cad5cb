/*
 * Converts a legacy JWS web-service source, whose settings live in Javadoc-style tags, into Java
 * annotations and queued source edits. The superclass collects tag-derived annotations per member,
 * then getAnnotationsFromMap adds transport, SOAP binding, callback, message-buffer, security and
 * WebResult annotations. Every annotation passes through the addAnnotation override, which
 * rewrites, rejects or enriches it. When the class-level WebService annotation is handled there,
 * the WSDL is parsed and its service, port, operation and binding data are stored as
 * upgrade-context properties, which method-level code then reads. getUpgradeEditRequests and
 * requestSCMOperation finish the class, its interfaces and the file's new location from the same
 * shared context properties.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.control.ExternalCallbackTarget;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import org.apache.xmlbeans.impl.xb.xsdschema.ComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.ExplicitGroup;
import org.apache.xmlbeans.impl.xb.xsdschema.LocalElement;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.jws.WebMethod;
import javax.jws.WebResult;
import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import weblogic.jws.Callback;
import weblogic.jws.CallbackService;
import weblogic.jws.Types;
import weblogic.wsee.util.NameValueList;
import weblogic.wsee.wsdl.WsdlBinding;
import weblogic.wsee.wsdl.WsdlBindingOperation;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlException;
import weblogic.wsee.wsdl.WsdlMessage;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlPart;
import weblogic.wsee.wsdl.WsdlPort;
import weblogic.wsee.wsdl.WsdlPortType;
import weblogic.wsee.wsdl.WsdlService;
import weblogic.wsee.wsdl.WsdlTypes;
import weblogic.wsee.wsdl.soap11.SoapAddress;
import weblogic.wsee.wsdl.soap11.SoapBinding;
import weblogic.wsee.wsdl.soap12.Soap12Binding;

import workshop9.control.ControlConstants;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationArrayMember;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaImport;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaMethod;
import workshop9.lang.java.element.JavaPackage;
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.java.element.JavaVariable;
import workshop9.sourceeditor.element.InvalidElementException;
import workshop9.upgrade.JavaEditRequest;
import workshop9.upgrade.SimpleJavaUpgrader;

/**
 * Holds almost no per-file state in fields; everything found while upgrading one source is passed
 * between methods through the upgrade context's properties, keyed by the PROP_ constants and by
 * this class's name plus DIR_NAME or FILE_NAME.
 */
public class JwsDocumentUpgrade extends WebServiceUpgrader {

	// Resource keys
	static final String RSC_uncapitalizeWebmethod = "uncapitalizeWebmethod";
	/**
	 * Message keys resolved through getResource; findResource below falls back to this class's own
	 * resource loader when the superclass finds no entry.
	 */
	static final String RSC_capitalizeWebservice = "capitalizeWebservice";
	static final String RSC_runAsClassOnly = "runAsClassOnly";
	static final String RSC_singlePrincipalClassOnly = "singlePrincipalClassOnly";
	static final String RSC_errorMovingFile = "errorMovingFile";
	static final String RSC_addingPackage = "addingPackage";
	static final String RSC_newEndpoint = "newEndpoint";
	static final String RSC_extractWsdl = "extractWsdl";
	static final String RSC_serialVerNeedsAdding = "serialVerNeedsAdding";
	static final String RSC_messageBufferDisabled = "messageBufferDisabled";
	static final String RSC_docPartWithType = "docPartWithType";
	static final String RSC_operationNotInWSDL = "operationNotInWSDL";
	static final String RSC_SOAP12 = "SOAP12";
	static final String RSC_SOAP12_Method = "SOAP12_Method";
	static final String RSC_SOAP12_RPCENC = "SOAP12_RPCENC";
	static final String RSC_SOAP11_AND_12 = "SOAP11_AND_12";
	static final String RSC_startFromJavaMixedBindings = "startFromJavaMixedBindings";
	static final String RSC_usingArrayOfDateAndArrayOfCalendar = "usingArrayOfDateAndArrayOfCalendar";
	static final String RSC_incompleteConv = "incompleteConv";
	static final String RSC_BadWsdlDefinition = "BadWsdlDefinition";
	static final String RSC_soap12WsdlNeedsToChange = "soap12WsdlNeedsToChange";
	static final String RSC_fullyQualifiedNameRequired = "fullyQualifiedNameRequired";
	static final String RSC_jmsPromotedToClassLevel = "jmsPromotedToClassLevel";
	static final String RSC_httpPromotedToClassLevel = "httpPromotedToClassLevel";
	/**
	 * Name of the field that AddSerialRequest checks for and, when it is absent, creates.
	 */
	private static final String FIELD_SerialVer = "serialVersionUID";
	/**
	 * Suffix for the context key, prefixed with this class's name, that holds the capitalized file
	 * name a renamed class must end up in; read by requestSCMOperation.
	 */
	private static final String FILE_NAME = "file_name";
	/**
	 * Suffix for the context key holding the package a default-package class is moved into; read
	 * for include-java-types names, the relative wsdlLocation, the handler path and the SCM
	 * rename.
	 */
	private static final String DIR_NAME = "dir_name";
	/**
	 * Access value given to the generated serialVersionUID field.
	 */
	private static final String ACCESS_PACKAGE = "package";

	/**
	 * The string is the upgrader's display name handed to the superclass.
	 */
	public JwsDocumentUpgrade() {
		super("Jws Document Upgrader");
	}

	/**
	 * Adds annotations that every web-service class, web method or callback method receives
	 * regardless of its tags. Each goes through this class's addAnnotation, so adding the
	 * WebService annotation here is also what triggers WSDL handling. Class-level work may move
	 * the class into a new package and schedule a rename; both choices are recorded in the context
	 * for requestSCMOperation. Method-level work adds include-java-types annotations and
	 * conversation phases.
	 */
	protected void addDefaultAnnotation(IUpgrader.IUpgradeContext context, JavaMember member, ArrayList<JavaAnnotationInstance> annos) {
		JavaDocTag[] tags = get81Annotations(member);
		if (tags != null) {
			checkForUnsupportedTags(context, tags);
		}

		// Only classes that implement WebService get the class defaults; other classes fall
		// through without any default annotation.
		if (member instanceof JavaClass && isWebService((JavaClass) member)) {
			// Add WebService annotation
			JavaClass jclass = (JavaClass) member;
			// Kept in a local so its expressions can be inspected after addAnnotation has filled
			// them in.
			JavaAnnotationInstance wsjai = JavaElementUtil.createSimpleAnnotationInstance(ControlConstants.JWS_CLASS_ANNO);
			addAnnotation(context, member, wsjai, annos);
			// Add UseWLW81BindingTypes annotation
			addAnnotation(context, member, JavaElementUtil
					.createSimpleAnnotationInstance(USE_81_BINDING_TYPES_ANNOTATION), annos);
			
			// Add Transactional and WLWRollbackOnCheckedException annotations
			addAnnotation(context, member, JavaElementUtil.createSimpleAnnotationInstance(CLASS_Transactional, "true"), annos);
			// Transactional is created with the value true, WLWRollbackOnCheckedException with no
			// value.
			addAnnotation(context, member, JavaElementUtil
					.createSimpleAnnotationInstance(CLASS_WLWRollbackOnCheckedException), annos);

			// Move class into a new package
			if (getPackage(jclass) == null) {
				// The context target is the source file being upgraded.
				IFile file = (IFile) context.getTarget();
				IProject proj = file.getProject();
				// getFileExtension returns the extension without its dot, so the dot stays in the
				// base: for Foo.jws this gives "Foo." and later appending "jws" rebuilds
				// "Foo.jws".
				String fileNameWithoutExtension = file.getName().substring(0,
						file.getName().length() - file.getFileExtension().length());

				// Check for existence of the new package name and existence of the file to be moved.
				int i = 1;
				// The first candidate is PACKAGE_webservice; the counter below makes the next
				// candidates webservice2, webservice3 and so on.
				String packageName = PACKAGE_webservice;
				// Null when the source sits at the project root; it then becomes "" and the
				// candidate paths start with '/'.
				String parentFolder = file.getProjectRelativePath().toFile().getParent();
				if (parentFolder == null) {
					parentFolder = "";
				}
				String toFileBase = parentFolder + '/' + packageName + '/' + fileNameWithoutExtension;
				// Example: for src/Foo.jws the probes are src/webservice/Foo.jws, .jcs, .jcx and
				// .java; if any exists, src/webservice2/Foo.* is tried next, and so on until no
				// probe matches.
				while (proj.getFile(toFileBase + "jws").exists() || proj.getFile(toFileBase + "jcs").exists()
						|| proj.getFile(toFileBase + "jcx").exists() || proj.getFile(toFileBase + "java").exists()) {
					packageName = PACKAGE_webservice + (++i);
					toFileBase = parentFolder + '/' + packageName + '/' + fileNameWithoutExtension;
				}

				// The package declaration is added through an edit request, not directly.
				addPackage(jclass, packageName);
				// Recorded only in this branch, so a present DIR_NAME property always means the
				// class was moved one folder deeper.
				context.setProperty(JwsDocumentUpgrade.class.getName() + DIR_NAME, packageName);
			}

			// Check to see if the service name begins with a lowercase.
			if (isLower(jclass)) {
				// If the existing JwsAnnotation does not have a ServiceName
				boolean hasServiceName = false;
				// These expressions can already include a serviceName that addAnnotation set, in
				// which case none is added here.
				List<JavaExpression> children = wsjai.getChildrenByClass(JavaExpression.class);
				for (JavaExpression child : children) {
					if (ATTR_serviceName.equals(child.getName())) {
						hasServiceName = true;
						break;
					}
				}
				if (!hasServiceName) {
					addStringExp(wsjai, ATTR_serviceName, jclass.getName());
				}
				addEditRequest(new RenameClassRequest(jclass));
				context.setProperty(JwsDocumentUpgrade.class.getName() + FILE_NAME, toUpper(jclass.getName()) + ".java");
			}
		} else if (member instanceof JavaMethod) {
			// Runs for every method, web method or not; it returns early when the main class
			// cannot be found.
			addIncludeJavaTypeAnnotations(context, (JavaMethod) member, tags, annos);
			
			// A web method of a conversational service that has no conversation tag gets a
			// Conversation annotation with phase NONE.
			if (isWebMethod(member)) {
				JavaMethod method = (JavaMethod) member;
				checkWSMethodForUseOfMap(context, method);
				// PROP_Conversational is written when the class's annotations pass through
				// addAnnotation; if it is still absent here, no phase annotation is added.
				if (Boolean.TRUE.equals(context.getProperty(PROP_Conversational))
						&& !hasConversationTag(member)) {
					JavaAnnotationInstance phaseNone = JavaElementUtil.createSimpleAnnotationInstance(
							CLASS_Conversation, "value", PHASE_NONE);
					addAnnotation(context, member, phaseNone, annos);
				}
			} else if (((JavaClass)member.getParent()).getName().equals(CALLBACK) 
					&& Boolean.TRUE.equals(context.getProperty(PROP_Conversational))
					&& !hasConversationTag(member)) {
				// A method of the inner class named CALLBACK in a conversational service, lacking
				// a conversation tag, gets phase CONTINUE instead.
				JavaAnnotationInstance phaseContinue = JavaElementUtil.createSimpleAnnotationInstance(
						CLASS_Conversation, "value", PHASE_CONTINUE);
				addAnnotation(context, member, phaseContinue, annos);
			}
		}
	}
	
	/**
	 * Turns the include-java-types attribute of parameter-xml and return-xml tags into a Types
	 * annotation holding an array literal of class names. Example: tokens "Item com.x.Y", where
	 * Item is an inner class of main class svc moved into package webservice and com.x.Y is not an
	 * inner class, give {"webservice.Svc$Item","com.x.Y"}. An unqualified name that is not an
	 * inner class is kept as written and produces a warning.
	 */
	protected void addIncludeJavaTypeAnnotations(IUpgrader.IUpgradeContext context, JavaMethod member, JavaDocTag[] tags, ArrayList<JavaAnnotationInstance> annos) {
		// check if there is use of the include-java-types attribute
		JavaClass mainClass = getMainClass((IFile) context.getTarget());
		if (mainClass == null) {
			return;
		}
		// marshal inner class names
		List<String> innerClassNames = new ArrayList<String>();
		// Only direct inner classes of the main class are collected; unqualified names are matched
		// against these.
		List<JavaClass> innerClasses = mainClass.getChildrenByClass(JavaClass.class);
		for (JavaClass clazz : innerClasses) {
			innerClassNames.add(clazz.getName());
		}

		for (JavaDocTag tag : tags) {
			if (tag != null && (tag.getName().endsWith(TAG_parameterXml) || tag.getName().endsWith(TAG_returnXml))) {
				List<JavaDocAttribute> attrs = tag.getChildrenByClass(JavaDocAttribute.class);
				// Get attribute child (if any) with name "include-java-types"
				for (JavaDocAttribute attr : attrs) {
					if (ATTR_includeJavaTypes.equals(attr.getName())) {
						StringTokenizer includeTypes = new StringTokenizer(attr.getValue());
						if (includeTypes.countTokens() > 0) {
							StringBuffer valueArrayString = new StringBuffer("{");
							int i = 0;

							while (includeTypes.hasMoreTokens()) {
								String type = includeTypes.nextToken();
								// Evaluated for every token but consulted only for dotted names,
								// which are then rewritten to the '$' form for nested classes.
								boolean isInnerClass = checkInnerClassFile(context, type);
								if (type.indexOf(".") == -1) {
									if (innerClassNames.contains(type)) {
										// if the include-java-type isn't fully qualified,
										// we will add the main class in the type
										// by the package and name it ends up with (DIR_NAME is set when it moves)
										String dirName = (String) context.getProperty(JwsDocumentUpgrade.class.getName() + DIR_NAME);
										// The main class name is capitalized because the class may
										// be renamed; DIR_NAME takes precedence over the current
										// package when the class is being moved.
										type = (dirName == null ? getPackage(mainClass) : dirName) + "." + toUpper(mainClass.getName()) + "$" + type;
									} else {
										// add fullyQualifiedNameRequired message
										warn(context, RSC_fullyQualifiedNameRequired, new Object[] { type });
									}
								} else if (isInnerClass) {
									type = convertInnerClassFromDotTo$(type);
								}
								// Commas go between entries only, so one token yields {"A"} with
								// no trailing comma.
								if (i > 0) {
									valueArrayString.append(",");
								}
								i++;
								valueArrayString.append("\"");
								valueArrayString.append(type);
								valueArrayString.append("\"");
							}
							valueArrayString.append("}");
							JavaAnnotationInstance includeTypesAnno = JavaElementUtil
									.createSimpleAnnotationInstance(Types.class.getName(), valueArrayString.toString());
							// A return-xml tag annotates the method; a parameter-xml tag annotates
							// the arguments instead.
							if (tag.getName().endsWith(TAG_returnXml)) {
								addAnnotation(context, member, includeTypesAnno, annos);
							} else {
								// The same annotation instance is requested on every argument
								// whose type shouldAddTypesAnnotationForType accepts, not only the
								// argument named by the tag.
								List<JavaArgument> args = member.getChildrenByClass(JavaArgument.class);
								for (JavaArgument arg : args) {
									if (shouldAddTypesAnnotationForType(arg.getType())) {
										requestAddChild(
												arg,
												includeTypesAnno,
												getResource("annotationNeedsAdding", new Object[] { Types.class.getName() }));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The superclass lookup wins; the local loader is asked only when it returns null, and any
	 * exception from the loader is swallowed, so the result can still be null.
	 */
	@Override
	protected String findResource(String name, Object... args) {
		String rsc = super.findResource(name, args);
		if (rsc == null) {
			try {
				rsc = _resourceLoader.resource(name, args);
			} catch (Exception e) {}
		}
		return rsc;
	}
	
	/**
	 * Intercepts each annotation before the superclass records it. On methods it handles
	 * capitalized WebMethod names and rejects SecurityIdentity and Conversational, which are
	 * class-only. On a web-service class it resolves the WebService annotation against the WSDL or
	 * sensible defaults, maps the start-user RunAs role to Conversational, and drops
	 * Conversational when the service is not conversational. Paths that return early never reach
	 * the superclass, so the annotation is not added.
	 */
	@Override
	protected void addAnnotation(IUpgrader.IUpgradeContext context, JavaMember member, JavaAnnotationInstance anno,
			ArrayList<JavaAnnotationInstance> annos) {
		String annoType = anno.getType();

		if (member instanceof JavaMethod) {
			JavaMethod method = (JavaMethod) member;
			// A capitalized web method such as GetQuote keeps "GetQuote" as its operationName
			// while a queued edit renames the Java method to getQuote.
			if (annoType.endsWith(CLASSNAME_WebMethod) && isUpper(method)) {
				if (isWebMethod(method)) {
					addStringExp(anno, ATTR_operationName, method.getName());
					addEditRequest(new RenameMethodRequest(method));
				}
			} else {
				if (annoType.endsWith(CLASSNAME_SecurityIdentity)) {
					// The error names the member stored in the context's TARGET_MEMBER property;
					// the annotation is dropped.
					error(context, RSC_runAsClassOnly, new Object[] { context.getProperty("TARGET_MEMBER") });
					return;
				} else if (annoType.endsWith(CLASSNAME_Conversational)) {
					error(context, RSC_singlePrincipalClassOnly, new Object[] { context
							.getProperty("TARGET_MEMBER") });
					return;
				}
			}
		} else if (member instanceof JavaClass && isWebService((JavaClass) member)) {
			// Determine early whether the web service is conversational, since the
			// conversation annotations depend on it.
			boolean isConversational = checkConversational((JavaClass) member, context);
			// Recomputed and stored on every class-level annotation, so the value is available to
			// methods handled afterwards and to getUpgradeEditRequests.
			context.setProperty(PROP_Conversational, isConversational);

			if (annoType.endsWith(CLASSNAME_WebService)) {

				String wsdlLocation = null;
				JavaExpression serviceExp = null;
				JavaExpression targetNamespaceExp = null;

				List<JavaExpression> children = anno.getChildrenByClass(JavaExpression.class);
				// Convert each JavaExpression contained in the annotation.
				List<String> cbMethodNames = new ArrayList<String>();
				IFile wsdlFile = null;
				for (JavaExpression child : children) {
					String childName = child.getName();
					if (ATTR_serviceName.equals(childName)) {
						serviceExp = child;
					} else if (ATTR_targetNamespace.equals(childName)) {
						targetNamespaceExp = child;
						// The annotation's namespace is stored now; extractInfoFromWsdl may later
						// overwrite it with the WSDL's own target namespace.
						context.setProperty(PROP_TargetNamespace, targetNamespaceExp.getValue());
					} else if (ATTR_wsdlLocation.equals(childName)) {
						wsdlLocation = child.getValue();
						if (wsdlLocation != null) {
							JavaClass jclass = (JavaClass) member;
							// if the package prefix is not empty then the jws
							// file was moved to a dir
							String packagePrefix = "";
							// Only whether this prefix is empty matters below; it is non-empty
							// exactly when the class is in the default package and therefore being
							// moved.
							if (getPackage(jclass) == null) {
								packagePrefix = (String) context
										.getProperty(JwsDocumentUpgrade.class.getName() + DIR_NAME) + File.separatorChar;
							}
							
							// Collect the names of the Callback methods
							List<JavaClass> innerClasses = jclass.getChildrenByClass(JavaClass.class);
							if (innerClasses != null && !innerClasses.isEmpty()) {
								for (JavaClass innerClass : innerClasses) {
									if (innerClass.getName().equals(CALLBACK)) {
										List<JavaMethod> cbMethods = innerClass.getChildrenByClass(JavaMethod.class);
										for (JavaMethod cbMethod : cbMethods) {
											cbMethodNames.add(cbMethod.getName());
										}
									}
								}
							}
							
							// A leading '#' marks a WSDL embedded in the source; it is written to
							// its own file and the attribute is replaced by that file's bare name.
							if (wsdlLocation.startsWith("#")) {
								wsdlLocation = wsdlLocation.substring(1);
								wsdlFile = extractWSDLIntoFile(context, wsdlLocation);
								if (wsdlFile != null) {
									String relativeWsdlFileName = wsdlFile.getName();
									child.setValue(relativeWsdlFileName);
									info(context, RSC_extractWsdl, new Object[] { relativeWsdlFileName });
								} else {
									error(context, RSC_BadWsdlDefinition, new Object[0]);
								}
							} else {
								// Otherwise the location is resolved relative to the folder that
								// holds the source file.
								IFile jwsSrcFile = (IFile) context.getTarget();
								wsdlFile = jwsSrcFile.getProject().getFile(
									jwsSrcFile.getProjectRelativePath().removeLastSegments(1).append(wsdlLocation));
							}
							// The source moves one folder deeper, so the relative location gains
							// "../", e.g. Svc.wsdl becomes ../Svc.wsdl.
							if (!packagePrefix.equals("")) {
								child.setValue("../" + child.getValue());
							}
						}
					}
				}
				
				if (wsdlFile != null) {
					// Fills the context with WSDL-derived properties (service name, ports,
					// operation map, bindings, result names and the HasWSDL flag) that later steps
					// read.
					extractInfoFromWsdl(wsdlFile, context, cbMethodNames);
					String serviceName = (String) context.getProperty(PROP_ServiceName);
					// The WSDL service name overrides any serviceName given in the annotation.
					if (serviceName != null) {
						if (serviceExp != null) {
							serviceExp.setValue(serviceName);
						} else {
							addStringExp(anno, ATTR_serviceName, serviceName);
						}
					}

					// convert targetNamespace
					String wsdlTargetNamespace = (String) context.getProperty(PROP_TargetNamespace);
					// The WSDL namespace is added only when the annotation had none; it is marked
					// default so mergeAnnotation can still replace it.
					if (wsdlTargetNamespace != null && targetNamespaceExp == null) {
						JavaExpression namespace = JavaElementUtil.createSimpleJavaExpression(ATTR_targetNamespace,
								wsdlTargetNamespace, null);
						namespace.setIsDefault(true);
						anno.addChild(namespace);
					}
				} else {
					// There is no WSDL file, so we must make up the service name
					// and targetNamespace.
					// As used here, ServiceName comes from the class name and
					// TargetNamespace is set to "http://www.openuri.org/".
					String serviceName = member.getName();
					// Marked default so that a serviceName from another WebService annotation can
					// replace it during mergeAnnotation.
					if (serviceExp != null) {
						serviceExp.setValue(serviceName);
						serviceExp.setIsDefault(true);
					} else {
						JavaExpression service = JavaElementUtil.createSimpleJavaExpression(ATTR_serviceName,
								serviceName, null);
						service.setIsDefault(true);
						anno.addChild(service);
					}

					if (targetNamespaceExp == null) {
						// Stored in the context as well, so later steps see the same namespace
						// that is written to the annotation.
						context.setProperty(PROP_TargetNamespace, DEFAULT_81_TARGET_NS);
						JavaExpression namespace = JavaElementUtil.createSimpleJavaExpression(ATTR_targetNamespace,
								DEFAULT_81_TARGET_NS, null);
						namespace.setIsDefault(true);
						anno.addChild(namespace);
					}
				}
			} else if (annoType.endsWith(CLASSNAME_RunAs)) {
				String role = null;
				List<JavaExpression> children = anno.getChildrenByClass(JavaExpression.class);
				// Parse the annotation looking only for the role expression.
				for (JavaExpression child : children) {
					String childName = child.getName();
					if (ATTR_role.equals(childName)) {
						role = child.getValue();
						// The RunAs is replaced by a Conversational annotation with
						// runAsStartUser=true; since this is not the Conversational branch below,
						// it is not filtered by isConversational.
						if (START_USER.equals(role)) {
							// Build a Conversational annotation with runAsStartUser=true
							anno = JavaElementUtil.createSimpleAnnotationInstance(CLASS_Conversational);
							anno.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_runAsStartUser, "true",
									"boolean"));							
						}
						break;
					}
				}
			} else if (annoType.endsWith(CLASSNAME_Conversational)) {
				// A Conversational annotation on a non-conversational service is discarded.
				if (!isConversational) {
					// We do not want a Conversational annotation here.
					return;
				}
			}
		}
		// Receives the possibly replaced annotation, e.g. the Conversational built from a
		// start-user RunAs.
		super.addAnnotation(context, member, anno, annos);
	}

	/**
	 * Runs after the superclass's edits and finishes the class as a whole. It removes the
	 * WebService import and interface, makes conversational classes Serializable with a
	 * serialVersionUID, and warns when a conversation has no start phase. When there is no WSDL it
	 * adds a class SOAP binding, adjusts a moved handler path, and reports SOAP 1.2 or
	 * date/calendar array issues. Every decision reads flags that earlier annotation processing
	 * left in the context.
	 */
	@Override
	protected void getUpgradeEditRequests(IFile file, IUpgrader.IUpgradeContext context) {
		super.getUpgradeEditRequests(file, context);

		JavaClass mainClass = getMainClass(file);
		if (mainClass == null) {
			return;
		}

		// Absent when no class-level annotation reached addAnnotation; it is then computed here
		// but not stored back.
		Boolean isConversational = (Boolean) context.getProperty(PROP_Conversational);
		if (isConversational == null) {
			isConversational = checkConversational(mainClass, context);
		}

		// Done before the import and interface changes below.
		upgradeCallbackHandler(mainClass, context);

		JavaUnit root = getJavaUnit(file);
		if (root == null) {
			return;
		}

		// Remove import statement for com.bea.jws.WebService
		List<JavaImport> imports = root.getChildrenByClass(JavaImport.class);
		// Only the first matching import is removed.
		for (JavaImport element : imports) {
			if (element.getName().equals(CLASS_WebService)) {
				requestRemoveChild(root, element, getResource("importNeedsRemoving", new Object[] { element
						.getName() }));
				break;
			}
		}

		List<String> newInterfaces = new ArrayList<String>();
		String[] interfaces = mainClass.getSuperInterfaces();
		if (interfaces == null) {
			interfaces = new String[0];
		}

		// Fix inheritance
		boolean updateInterfaces = false;
		boolean hasSerializable = false;
		// WebService is dropped, Serializable is noted and dropped for now, and every other
		// interface is kept in order; e.g. WebService, Foo gives [Foo].
		for (int i = 0; i < interfaces.length; i++) {

			if (interfaces[i].equals(CLASSNAME_WebService) || interfaces[i].equals(CLASS_WebService)) {
				updateInterfaces = true;
			} else if (interfaces[i].equals(CLASSNAME_Serializable) || interfaces[i].equals(Serializable.class.getName())) {
				hasSerializable = true;
			} else {
				newInterfaces.add(interfaces[i]);
			}
		}
		// for conversations class must add serializable with a serial version id
		if (isConversational && (!hasSerializable || updateInterfaces)) {
			newInterfaces.add(Serializable.class.getName());
			if (mainClass.getVariable(FIELD_SerialVer) == null) {
				addEditRequest(new AddSerialRequest(mainClass));
			}
		} else if (hasSerializable) {
			newInterfaces.add(Serializable.class.getName());
		}
		// When neither list has anything to change the interfaces are left untouched; dropping
		// WebService alone passes an empty array.
		if (newInterfaces.size() > 0) {
			updateInterfaces(mainClass, interfaces, newInterfaces.toArray(new String[newInterfaces.size()]));
		} else if (updateInterfaces) {
			updateInterfaces(mainClass, interfaces, new String[0]);
		}	
		
		// A conversation-lifetime tag triggers the start-phase check even if no member is
		// conversational.
		boolean hasConvLifetimeTag = false;
		JavaDocTag[] classTags = get81Annotations(mainClass);
		for (JavaDocTag tag : classTags) {
			if (tag.getName().endsWith(TAG_conversation_lifetime)) {
				hasConvLifetimeTag = true;
				break;
			}
		}		
		// Searches web methods and then callback methods for a conversation tag with phase=start;
		// if none has one, the conversation cannot begin and a warning is issued.
		if (hasConvLifetimeTag || isConversational ) {
			List<JavaMethod> cbMethods = new ArrayList<JavaMethod>();
			List<JavaClass> innerClassList = mainClass.getChildrenByClass(JavaClass.class);
			for (JavaClass innerClass : innerClassList) {
				if (innerClass.getName().equals(CALLBACK)) {
					cbMethods = innerClass.getChildrenByClass(JavaMethod.class);
					break;
				}
			}			
					
			List<JavaMethod> methods = mainClass.getChildrenByClass(JavaMethod.class);
			boolean hasStartConvMeth = false;
			for (JavaMethod method : methods) {
				if (!isWebMethod(method)) {
					continue;
				}
				JavaDocTag conv = getConversationTag(method);
				if (conv == null) {
					continue;
				}
				List<JavaDocAttribute> attrs = conv.getChildrenByClass(JavaDocAttribute.class);
				for (JavaDocAttribute attr : attrs) {
					if (ATTR_PHASE.equals(attr.getName()) && !hasStartConvMeth && VAL_START.equals(attr.getValue())) {
						hasStartConvMeth = true;
						break;
					}
				}
				if (hasStartConvMeth) {
					break;
				}
			}
			// Only methods of the first inner class named CALLBACK are searched here.
			for (JavaMethod method : cbMethods) {
				JavaDocTag conv = getConversationTag(method);
				if (conv == null) {
					continue;
				}
				List<JavaDocAttribute> attrs = conv.getChildrenByClass(JavaDocAttribute.class);
				for (JavaDocAttribute attr : attrs) {
					if (ATTR_PHASE.equals(attr.getName()) && !hasStartConvMeth && VAL_START.equals(attr.getValue())) {
						hasStartConvMeth = true;
						break;
					}
				}					
				if (hasStartConvMeth) {
					break;
				}
			}
			if (!hasStartConvMeth) {
				warn(context, RSC_incompleteConv, new Object[0]);
			}
		}
		
		// add SOAP binding annotation if no WSDL exists
		if (isWebService(mainClass) && !hasWSDL(context)) {
			if (!Boolean.TRUE.equals(context.getProperty(PROP_HasClassLevelProtocol))) {
				JwsBinding binding = null;
				// rpc/encoded only when methods carried RPC protocol tags and none carried
				// document ones; otherwise document/literal, and the null parameter style means
				// wrapped in JwsBinding.
				if (Boolean.TRUE.equals(context.getProperty(PROP_hasRPCTag)) &&
						!Boolean.TRUE.equals(context.getProperty(PROP_hasDOCTag))) {
					// rpc/encoded binding
					binding = new JwsBinding(RPC, ENCODED, null);
				} else {
					// doc/literal/wrapped
					binding = new JwsBinding(DOCUMENT, LITERAL, null);
				}
				JavaAnnotationInstance jai = binding.getClassSoapBindingAnnotation();
				requestAddChild(mainClass, jai, getResource("annotationNeedsAdding", new Object[] { jai.getType() }));
				
			}
			// Both flags set means methods used both styles, which one class-level binding cannot
			// express.
			if (Boolean.TRUE.equals(context.getProperty(PROP_hasRPCTag))
					&& Boolean.TRUE.equals(context.getProperty(PROP_hasDOCTag))) {
				warn(context, RSC_startFromJavaMixedBindings, new Object[0]);
			}
		}
		
		// update the handler name if one has been specified and the jws file was moved into a new package.
		String dirName = (String) context.getProperty(JwsDocumentUpgrade.class.getName() + DIR_NAME);
		if (dirName != null) {
			JavaExpression exp = (JavaExpression) context.getProperty(WebServiceUpgrader.class.getName()
			        + HANDLER_NAME);
			if (exp != null) {
				exp.setValue("../" + exp.getValue());
			}
		}
		
		// add message if there is WSDL and SOAP 1.2 operations are found
		if (isWebService(mainClass) && hasWSDL(context) 
				&& Boolean.TRUE.equals(context.getProperty(PROP_IsSoap12))) {
			error(context, RSC_soap12WsdlNeedsToChange, new Object[0]);
		}
		
		// add message if there is no WSDL but uses arrays of date and calendar
		if (isWebService(mainClass) && !hasWSDL(context) 
				&& Boolean.TRUE.equals(context.getProperty(PROP_DateArrayPresent))
			    && Boolean.TRUE.equals(context.getProperty(PROP_CalendarArrayPresent))) {			
			error(context, RSC_usingArrayOfDateAndArrayOfCalendar, new Object[0]);
		}
	}

	@Override
	protected void requestSCMOperation(IFile file, IUpgrader.IUpgradeContext context) {
		String dirName = (String) context.getProperty(JwsDocumentUpgrade.class.getName() + DIR_NAME);
		String fileName = (String) context.getProperty(JwsDocumentUpgrade.class.getName() + FILE_NAME);

		// If the directory and/or file name need to be changed, rename to ${dirname}/${filename}
		if (dirName == null && fileName == null) {
			super.requestSCMOperation(file, context);
		} else {
			StringBuffer buffer = new StringBuffer();

			if (dirName != null) {
				buffer.append(dirName + File.separatorChar);
			}

			if (fileName != null) {
				buffer.append(fileName);
			} else {
				buffer.append("*.java");
			}
			
			context.requestSCMOperation(file, IUpgrader.IUpgradeContext.SCMOperation.RENAME, new Object[] { buffer.toString() });
		}
	}

	/**
	 * Extends the tag-derived annotations for one member. The order is protocol/transport and SOAP
	 * binding, callback, message buffer, security, then WebResult for methods and the RunAs
	 * principal mapping. The returned array is a fresh copy of the extended list.
	 */
	@Override
	protected JavaAnnotationInstance[] getAnnotationsFromMap(IUpgrader.IUpgradeContext context, JavaMember member,
			Map annotationMap, JavaDocTag[] tags) {
		JavaAnnotationInstance[] annos = super.getAnnotationsFromMap(context, member, annotationMap, tags);
		ArrayList<JavaAnnotationInstance> annoList = new ArrayList<JavaAnnotationInstance>(Arrays.asList(annos));

		// Convert protocol annotations
		upgradeProtocolAnnotation(context, member, tags, annoList);

		// Convert callback methods
		upgradeCallback(context, member, annoList);

		// Convert messageBuffer annotations
		upgradeMessageBufferAnnotation(context, member, tags, annoList);
		
		upgradeSecurityRoles(context, member, tags, annoList);

		if (member instanceof JavaMethod) {
			// With a WSDL the result name comes from the map built by getOperationWebResultMap,
			// keyed by operation name; methods missing from it get no WebResult.
			if (hasWSDL(context)) {
				Map webResultMap = (Map) context.getProperty(PROP_WebResultMap);
				if (webResultMap != null) {
					String webResult = (String) webResultMap.get(member.getName());
					if (webResult != null) {
						JavaAnnotationInstance jai = JavaElementUtil.createSimpleAnnotationInstance(WebResult.class
								.getName());
						addStringExp(jai, ATTR_name, webResult);
						addAnnotation(context, member, jai, annoList);
					}
				}
			} else if (isWebMethod(member)) {
				// Without a WSDL a web method gets its name plus the suffix, e.g. getQuote gives
				// getQuoteResult.
				String webResult = member.getName() + RETURN_ELEMENT_SUFFIX;
				JavaAnnotationInstance jai = JavaElementUtil.createSimpleAnnotationInstance(WebResult.class.getName());
				addStringExp(jai, ATTR_name, webResult);
				addAnnotation(context, member, jai, annoList);
			}
			
			
			//check for arrayOfCalendar and arrayOfDate
			checkIfArrayOfCalendarOrArrayOfDateAreUsed(context, (JavaMethod)member);			
		}	
		
		// check if there is a weblogic.jws.security.RunAs, but no mapToPrincipal, if so add it
		for (JavaAnnotationInstance jai: annoList) {
			// Only the first RunAs in the list is inspected.
			if (jai.getType().equals(ANNO_runAs)) {				
				List<JavaExpression> expList = jai.getChildrenByClass(JavaExpression.class);
				String role = null;
				boolean hasMapToPrincipal = false;
				for (JavaExpression exp : expList) {
					if (exp.getName().equals(ATTR_role)) {
						role = exp.getValue();
					} else if (exp.getName().equals(ATTR_mapToPrincipal)) {
						hasMapToPrincipal = true;
					}
				}
				// mapToPrincipal gets the same value as role, e.g. role admin maps to principal
				// admin.
				if ((role != null) && (!hasMapToPrincipal)) {
					jai.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_mapToPrincipal,
							role, "java.lang.String"));
				}
				break;
			}
		}

		return annoList.toArray(new JavaAnnotationInstance[annoList.size()]);
	}
	
	/**
	 * Converts security tags. roles-allowed and roles-referenced become RolesAllowed and
	 * RolesReferenced, holding one SecurityRole or SecurityRoleRef per whitespace-separated role,
	 * so "admin user" gives two entries and an empty list none. callback-roles-allowed is converted
	 * only on control variables.
	 */
	private void upgradeSecurityRoles(IUpgrader.IUpgradeContext context, JavaMember member, JavaDocTag[] tags,
			ArrayList<JavaAnnotationInstance> annoList) {
		// Tags whose names contain ":security" are converted; the attribute name decides which
		// annotation is built.
		for (int i = 0; i < tags.length; i++) {
			if (tags[i].getName().contains(TAG_SECURITY)) {
				Iterator attrIt = tags[i].getChildrenByClass(JavaDocAttribute.class).iterator();
				while (attrIt.hasNext()) {
					JavaDocAttribute attr = (JavaDocAttribute) attrIt.next();
					if (attr.getName().equals(OLD_ATTR_rolesAllowed)) {
						StringTokenizer roles = new StringTokenizer(attr.getValue());
						
						// An empty or all-whitespace role list produces no annotation.
						if (roles.countTokens() == 0) {
							continue;
						}
						
						// Registered before its SecurityRole entries exist; the loop below fills
						// the same array member object that this annotation holds.
						JavaAnnotationInstance rolesAllowedAnno = new JavaAnnotationInstance(null);
						rolesAllowedAnno.setType(CLASS_RolesAllowed);
						rolesAllowedAnno.setIsArgument(false);
						rolesAllowedAnno.setIsDefault(false);
						JavaAnnotationArrayMember arr = new JavaAnnotationArrayMember(null);
						rolesAllowedAnno.addChild(arr);
						addAnnotation(context, member, rolesAllowedAnno, annoList);
						
						while (roles.hasMoreTokens()) {
							String role = roles.nextToken();
							JavaAnnotationInstance securityRoleAnno = JavaElementUtil.createSimpleAnnotationInstance(CLASS_SecurityRole);
							securityRoleAnno.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_role, role));
														
							arr.addChild(securityRoleAnno);
						}
					} else if (attr.getName().equals(OLD_ATTR_rolesReferenced)) {
						StringTokenizer roles = new StringTokenizer(attr.getValue());
						
						if (roles.countTokens() == 0) {
							continue;
						}
						
						JavaAnnotationInstance rolesReferencedAnno = new JavaAnnotationInstance(null);
						rolesReferencedAnno.setType(CLASS_RolesReferenced);
						rolesReferencedAnno.setIsArgument(false);
						rolesReferencedAnno.setIsDefault(false);
						JavaAnnotationArrayMember arr = new JavaAnnotationArrayMember(null);
						rolesReferencedAnno.addChild(arr);
						addAnnotation(context, member, rolesReferencedAnno, annoList);
						
						while (roles.hasMoreTokens()) {
							String role = roles.nextToken();
							JavaAnnotationInstance securityRoleAnno = JavaElementUtil.createSimpleAnnotationInstance(CLASS_SecurityRoleRef);
							securityRoleAnno.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_role, role));
														
							arr.addChild(securityRoleAnno);
						}
					} else if (attr.getName().equals(OLD_ATTR_callbackRolesAllowed)) {
						// For class-level callback-roles-allowed no annotation is built in this
						// branch; such values reach control variables through the check below.
						if (member instanceof JavaVariable) {
							addAnnotationForCallbackRolesAllowed(context, member, attr, annoList);
						} else if (member instanceof JavaClass) {
							
						}
						
					}
				}
			}
		}
		
		// if there is a control, check client class for control security
		// if there is client control security defined, convert it to an annotation
		if (member instanceof JavaVariable) {
			JavaVariable javaVariable = (JavaVariable)member;
			// For a control variable, callback-roles-allowed from the enclosing class's security
			// tag is copied onto the variable, with a warning naming it.
			if (isControlVariable(javaVariable)) {
				JavaClass javaClass = (JavaClass)javaVariable.getParent();
				
				JavaDocTag[] classTags = get81Annotations(javaClass);
				for (JavaDocTag classTag : classTags) {
					if (classTag.getName().contains(TAG_SECURITY)) {
						List<JavaDocAttribute> securityAttributes = classTag.getChildrenByClass(JavaDocAttribute.class);
						for (JavaDocAttribute securityAttribute: securityAttributes) {
							if (securityAttribute.getName().equals(OLD_ATTR_callbackRolesAllowed)) {
								addAnnotationForCallbackRolesAllowed(context, member, securityAttribute, annoList);
								warn(context, RSC_callbackSecurityAddedToControl, new Object[] { javaVariable.getName() });
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds a CallbackSecurity annotation with rolesAllowed as an array literal, merging with any
	 * CallbackSecurity already in the list. An existing one is removed and its array text is
	 * reopened. Example: existing {"a"} plus value "b c" yields {"a","b","c"}. With no existing
	 * annotation and no tokens the value is {}.
	 */
	protected void addAnnotationForCallbackRolesAllowed(IUpgrader.IUpgradeContext context, JavaMember member,
			JavaDocAttribute securityAttribute, ArrayList<JavaAnnotationInstance> annoList) {
		StringTokenizer roles = new StringTokenizer(securityAttribute.getValue());

		if (roles.countTokens() < 0) {
			return;
		}

		StringBuffer roleString = new StringBuffer("{");

		Iterator<JavaAnnotationInstance> existingAnnotations = annoList.iterator();
		while (existingAnnotations.hasNext()) {
			JavaAnnotationInstance existingAnno = existingAnnotations.next();
			if (existingAnno.getType() != null
					&& existingAnno.getType().equals(ExternalCallbackTarget.CallbackSecurity.class.getName())) {
				existingAnnotations.remove();

				// Assumes the existing annotation's first child is its rolesAllowed expression;
				// dropping the last character strips its closing brace.
				JavaExpression exp = (JavaExpression) existingAnno.getChild(0);
				roleString = new StringBuffer(exp.getValue().substring(0, exp.getValue().length() - 1));
				roleString.append(",");
			}
		}

		int i = 0;
		while (roles.hasMoreTokens()) {
			if (i > 0) {
				roleString.append(",");
			}
			i++;
			roleString.append("\"");
			roleString.append(roles.nextToken());
			roleString.append("\"");
		}
		roleString.append("}");
		JavaAnnotationInstance rolesAllowedAnno = JavaElementUtil.createSimpleAnnotationInstance(
				ExternalCallbackTarget.CallbackSecurity.class.getName(), ATTR_rolesAllowed, roleString.toString());

		addAnnotation(context, member, rolesAllowedAnno, annoList);
	}
	
	
	/**
	 * Checks the return type and every argument type.
	 */
	private void checkIfArrayOfCalendarOrArrayOfDateAreUsed(IUpgrader.IUpgradeContext context, JavaMethod method) {
		String methodType = method.getType();		
		checkIfTypeIsArrayOfCalendarOrArrayOfDate(context, methodType);
		
		List<JavaArgument> arguments = method.getChildrenByClass(JavaArgument.class);
		for (int i=0; i < arguments.size(); i++) {
			JavaArgument arg = arguments.get(i);
			String argtype = arg.getType();
			checkIfTypeIsArrayOfCalendarOrArrayOfDate(context, argtype);
		}		
	}
	
	/**
	 * Prefix matches, so Date[][] or java.util.Calendar[]... also set the flags; only array types
	 * are flagged, plain Date or Calendar is not.
	 */
	private void checkIfTypeIsArrayOfCalendarOrArrayOfDate(IUpgrader.IUpgradeContext context, String type) {
		if ((type.startsWith("java.util.Date[]")) || (type.startsWith("Date[]"))) {
			context.setProperty(PROP_DateArrayPresent, Boolean.TRUE);
		} else if ((type.startsWith("java.util.Calendar[]")) || (type.startsWith("Calendar[]"))) {
			context.setProperty(PROP_CalendarArrayPresent, Boolean.TRUE);
		}
	}
	
	/**
	 * When two WebService annotations are merged, a targetNamespace or serviceName in dest that
	 * was only a default takes src's value and default flag. A value set explicitly in dest is
	 * kept. The superclass merge then runs for every pair.
	 */
	@Override
	protected void mergeAnnotation(JavaAnnotationInstance dest, JavaAnnotationInstance src) {
		if (dest.getType().endsWith(CLASSNAME_WebService) && src.getType().endsWith(CLASSNAME_WebService)) {
			List<JavaExpression> destAttributes = dest.getChildrenByClass(JavaExpression.class);
			List<JavaExpression> srcAttributes = src.getChildrenByClass(JavaExpression.class);

			JavaExpression destNamespace = null;
			JavaExpression srcNamespace = null;
			
			JavaExpression destService = null;
			JavaExpression srcService = null;
			for (JavaExpression child : destAttributes) {
				if (ATTR_targetNamespace.equals(child.getName())) {
					destNamespace = child;
				} else if (ATTR_serviceName.equals(child.getName())) {
					destService = child;
				}
			}
			for (JavaExpression child : srcAttributes) {
				if (ATTR_targetNamespace.equals(child.getName())) {
					srcNamespace = child;
				} else if (ATTR_serviceName.equals(child.getName())) {
					srcService = child;
				}
			}

			if (destNamespace != null && destNamespace.getIsDefault() && srcNamespace != null) {
				destNamespace.setValue(srcNamespace.getValue());
				destNamespace.setIsDefault(srcNamespace.getIsDefault());
			}
			if (destService != null && destService.getIsDefault() && srcService != null) {
				destService.setValue(srcService.getValue());
				destService.setIsDefault(srcService.getIsDefault());
			}
		}

		super.mergeAnnotation(dest, src);
	}

	// This method converts the protocol annotations.
	// The strategy is to collect all of the enabled protocols, starting from http-soap,
	// and removing the ones that are disabled.
	// At the class level, the protocols enabled on web methods are promoted to the class,
	// with a warning for each promoted jms or http protocol.
	// When no protocols remain, the WLHttpTransport is written out explicitly.
	// Any jms protocol configures the JMS transport; the serviceUri and port names are
	// added to the transport annotations.
	private void upgradeProtocolAnnotation(IUpgrader.IUpgradeContext context, JavaMember member, JavaDocTag[] tags,
			ArrayList<JavaAnnotationInstance> annoList) {

		// Default is HTTP only
		List<String> protocols = new ArrayList<String>();
		// Enabled protocols form a list, not a set: an attribute set to true appends its name even
		// if already present, and false removes only one occurrence.
		protocols.add(ATTR_HTTP_SOAP);
		JavaDocTag protocolTag = null;
		for (int i = 0; i < tags.length; i++) {
			if (tags[i].getName().contains(TAG_PROTOCOL)) {
				// When several protocol tags exist, the last one is passed on as the tag that
				// supplies the soap style.
				protocolTag = tags[i];
				Iterator attrIt = tags[i].getChildrenByClass(JavaDocAttribute.class).iterator();
				while (attrIt.hasNext()) {
					JavaDocAttribute attr = (JavaDocAttribute) attrIt.next();
					if (attr.getValue().equals("true")) {
						protocols.add(attr.getName());
					} else if (attr.getValue().equals("false")) {
						protocols.remove(attr.getName());
					}
				}
			}
		}

		if (member instanceof JavaClass && isWebService((JavaClass) member)) {
			JavaClass jclass = (JavaClass) member;
			// At the class level, collect each method's protocols set true, then proceed normally
			JavaAnnotationInstance httpTransportAnno = null;
			JavaAnnotationInstance jmsTransportAnno = null;
			
			List<JavaMethod> methodList = jclass.getChildrenByClass(JavaMethod.class);
			// Protocols enabled on any web method and not yet in the class list are added, with a
			// warning that they now apply to the whole class.
			for (JavaMethod method : methodList) {
				if (isWebMethod(method)) {
					JavaDocTag[] methodTags = get81Annotations(method);

					for (int i = 0; i < methodTags.length; i++) {
						if (methodTags[i].getName().contains(TAG_PROTOCOL)) {
							Iterator attrIt = methodTags[i].getChildrenByClass(JavaDocAttribute.class).iterator();
							while (attrIt.hasNext()) {
								JavaDocAttribute attr = (JavaDocAttribute) attrIt.next();
								String attrName = attr.getName();
								if (attr.getValue().equals("true") && !protocols.contains(attrName)) {
									protocols.add(attrName);
									if (attrName.equals(ATTR_JMS_SOAP) || attrName.equals(ATTR_JMS_SOAP_12) || attrName.equals(ATTR_JMS_XML)) {
										warn(context, RSC_jmsPromotedToClassLevel, new Object[] { method.getName() });
									} else if (attrName.equals(ATTR_HTTP_SOAP) || attrName.equals(ATTR_HTTP_SOAP_12)) {
										warn(context, RSC_httpPromotedToClassLevel, new Object[] { method.getName() });
									}
								} 
							}
						}
					}					
				}
			}
			
			if (protocols.isEmpty()) {
				// At class level with no protocols, we need to write out
				// the default explicitly
				httpTransportAnno = JavaElementUtil.createSimpleAnnotationInstance(CLASS_WLHttpTransport);
			} else {
				// A later jms protocol replaces the transport built for an earlier one, and the
				// same holds for HTTP, so at most one transport of each kind is added.
				for (String protocol : protocols) {
					// Describe the transport protocol configuration chosen for this jws source
					try {
						// The resource key is "protocol." followed by the protocol attribute name;
						// a missing message is ignored.
						String msg = getResource(PROTOCOL + protocol, new Object[0]);
						context.logMessage(msg, IUpgrader.IUpgradeContext.MessageType.INFO);
					} catch (Exception e) {
						// nothing we can do in this case
					}
					if (protocol.equals(ATTR_JMS_SOAP) || protocol.equals(ATTR_JMS_SOAP_12)
							|| protocol.equals(ATTR_JMS_XML)) {
						String jmsQueue = DEFAULT_81_QUEUE;
						// The queue comes from the jms address found in the WSDL when it parses;
						// otherwise the default queue is used.
						JMSSoapUrl soapUrl = JMSSoapUrlFactory.parse((String) context.getProperty(PROP_jmsLocation));
						if (soapUrl != null) {
							jmsQueue = soapUrl.getJmsDestination();
						}
						jmsTransportAnno = JavaElementUtil.createSimpleAnnotationInstance(CLASS_WLJmsTransport);
						jmsTransportAnno.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_queue, jmsQueue));
						
   					} else {
   						httpTransportAnno = JavaElementUtil.createSimpleAnnotationInstance(CLASS_WLHttpTransport);
   					}
				}
			}

			// Both transports share the same serviceUri, e.g. package com.acme and class Svc give
			// com/acme/Svc.jws.
			String serviceUri = getServiceUri(context, jclass);
			if (jmsTransportAnno != null) {
				addStringExp(jmsTransportAnno, ATTR_serviceUri, serviceUri);
				String jmsPortName = (String) context.getProperty(PROP_jmsPort);
				// Port names exist only when the WSDL provided matching SOAP addresses.
				if (jmsPortName != null) {
					addStringExp(jmsTransportAnno, ATTR_portName, jmsPortName);
				}
				addAnnotation(context, member, jmsTransportAnno, annoList);
			}
			if (httpTransportAnno != null) {
				addStringExp(httpTransportAnno, ATTR_serviceUri, serviceUri);
				String httpPortName = (String) context.getProperty(PROP_httpPort);
				if (httpPortName != null) {
					addStringExp(httpTransportAnno, ATTR_portName, httpPortName);
				}
				addAnnotation(context, member, httpTransportAnno, annoList);
			}
			
			// The class and each web method both go through the binding selection, which treats
			// the two cases differently.
			addSOAPBindingAnnotation(context, member, annoList, protocols, protocolTag);
		} else if (member instanceof JavaMethod && isWebMethod(member)) {
			addSOAPBindingAnnotation(context, member, annoList, protocols, protocolTag);
		}
	}
	
	/**
	 * Chooses a SOAP style/use/parameter style and adds the binding annotations. The tag's
	 * soap-style attribute (last one wins, DOCUMENT if the tag lacks it, null with no tag) and the
	 * WSDL bindings in the context feed the choice. The PROP_hasRPCTag, PROP_hasDOCTag and
	 * class-level style flags it sets are later read by getUpgradeEditRequests. SOAP 1.2 protocols
	 * then decide between 1.1 annotations, errors and a SOAP 1.2 BindingType.
	 */
	protected void addSOAPBindingAnnotation(IUpgrader.IUpgradeContext context, JavaMember member,
			ArrayList<JavaAnnotationInstance> annoList, List<String> protocols, JavaDocTag protocolTag) {
		// Choose the soap style given by the protocol tag
		String tagSoapStyle = null;
		if (protocolTag != null) {
			Iterator attrIt = protocolTag.getChildrenByClass(JavaDocAttribute.class).iterator();
			while (attrIt.hasNext()) {
				JavaDocAttribute attr = (JavaDocAttribute) attrIt.next();
				if (attr.getName().equals(ATTR_SOAP_STYLE)) {
					tagSoapStyle = attr.getValue();
				}
			}
			if (tagSoapStyle == null) {
				// default style
				tagSoapStyle = DOCUMENT;
			}
		}
		
		// Get the soap bindings per operation from the WSDL
		HashMap<String, WSBinding> bindings = (HashMap<String, WSBinding>) context.getProperty(PROP_OperationBindings);
		// Compute the jws binding from the WSDL bindings, falling back to the protocol tag style
		JwsBinding binding = null;
		// Class level: with neither a WSDL nor a protocol tag, binding stays null and nothing is
		// added here; getUpgradeEditRequests adds the class binding later.
		if (member instanceof JavaClass) {
			// At the class level, we have special rules, without looking for same range of conditions
			if (bindings == null && tagSoapStyle == null) {
				// No wsdl file and no specified style: no binding is added here.
			} else {
				// A tag without a WSDL also records the class-level style so that untagged methods
				// inherit it.
				if (bindings == null && tagSoapStyle != null) {
					// We have a tagged protocol with no wsdl, and it is either RPC or DOC/literal
					if (RPC.equals(tagSoapStyle)) {
						binding = new JwsBinding(RPC, ENCODED, null);
						// Mark this protocol as used at the class level, since it is needed
						// later on to determine the style of a method which does not otherwise
						// specify one.
						context.setProperty(PROP_HasClassLevelProtocol, Boolean.TRUE);
						context.setProperty(PROP_ClassLevelProtocolStyle, JWS_STYLE_RPC);
					} else {
						// Literal, but which parameter style is indeterminate.
						// Mark this protocol as used at the class level
						binding = new JwsBinding(DOCUMENT, LITERAL, null);
						context.setProperty(PROP_HasClassLevelProtocol, Boolean.TRUE);
						context.setProperty(PROP_ClassLevelProtocolStyle, JWS_STYLE_DOCUMENT);
					}
				} else {
					// The bindings always determine the result, although they might be mixed.
					// An empty or mixed map cannot be held by one class annotation, so
					// document/literal/wrapped is used.
					if (bindings.isEmpty() || hasMixedBindings(bindings)) {
						// If there are mixed bindings, it is not possible to use the class level to
						// hold them.  The best choice at this point is document/literal.
						binding = new JwsBinding(DOCUMENT, LITERAL, null);
					} else {
						// The bindings are not mixed here, so any value stands for all of them.
						binding = new JwsBinding(bindings.values().iterator().next());
		
					}
				}
			}
		} else if (member instanceof JavaMethod) {
			// Method level: the WSDL binding for an operation with the method's name is used when
			// present.
			if (bindings != null) {
				WSBinding wsBinding = bindings.get(member.getName());
				// An operation missing from the WSDL is reported, and the tag rules below then
				// pick the binding.
				if (wsBinding == null) {
					// Operation not found in WSDL
					error(context, RSC_operationNotInWSDL, new Object[] { context.getProperty("TARGET_MEMBER") });
				} else {
					// If the style is doc/literal and there is a schema type system, then we must possibly change the parameterStyle
					// from wrapped to bare. If there is no schema type system, wrapped cannot be determined.
					if (wsBinding.getStyle().equals(DOCUMENT) && wsBinding.getUse().equals(LITERAL)) {
						SchemaTypeSystem sts = (SchemaTypeSystem) context.getProperty(PROP_SchemaTypeSystem);
						// Stored together with the bindings in extractInfoFromWsdl, so it is
						// present whenever bindings are.
						HashMap<String, WsdlOperation> operationMap = (HashMap<String, WsdlOperation>) context.getProperty(PROP_OperationMap);
						WsdlOperation wsdlOperation = operationMap.get(member.getName());
						String parameterStyle;
						if (sts != null && wsdlOperation != null) {
							// With schema information, the method's shape against the operation's
							// messages decides between wrapped and bare.
							if (isWrapped(context, (JavaMethod) member, wsdlOperation, wsdlOperation.getInput(), wsdlOperation.getOutput(), sts)) {
								parameterStyle = WRAPPED;
							} else {
								parameterStyle = BARE;
							}
						} else {
							// No schema type system or no operation results in the binding's parameter style.
							parameterStyle = wsBinding.getParameterStyle();
						}
						binding = new JwsBinding(DOCUMENT, LITERAL, parameterStyle);
					} else {
						binding = new JwsBinding(wsBinding);
					}
				}
			}
			
			// No WSDL binding: an explicit method tag style wins and is recorded as an RPC or
			// document tag.
			if (binding == null) {
				// method protocol tag is the two choices for a java binding method
				if (RPC.equals(tagSoapStyle)) {
					binding = new JwsBinding(RPC, ENCODED, null);
					context.setProperty(PROP_hasRPCTag, Boolean.TRUE);
				} else if (DOCUMENT.equals(tagSoapStyle)) {
					binding = new JwsBinding(DOCUMENT, LITERAL, null);
					context.setProperty(PROP_hasDOCTag, Boolean.TRUE);
				} else {
					// We have still not chosen a way to specify the soap binding, so use
					// the existing class protocol.
					if (Boolean.TRUE.equals(context.getProperty(PROP_HasClassLevelProtocol))) {
						String classLevelProtocolStyle = (String) context.getProperty(PROP_ClassLevelProtocolStyle);
						if (classLevelProtocolStyle.equals(JWS_STYLE_RPC)) {
							context.setProperty(PROP_hasRPCTag, Boolean.TRUE);
						} else {
							context.setProperty(PROP_hasDOCTag, Boolean.TRUE);
						}						
					} else {
						// The final fallback is document/literal/wrapped.
						binding = new JwsBinding(DOCUMENT, LITERAL, null);
						context.setProperty(PROP_hasDOCTag, Boolean.TRUE);
					}
				}
			}
		}
		
		if (binding != null) {
			// The protocol list starts with http-soap, so the SOAP 1.2-only path is reached only
			// when http-soap was set to false.
			if (protocols.contains(ATTR_JMS_SOAP_12) || protocols.contains(ATTR_HTTP_SOAP_12)) {
				if (protocols.contains(ATTR_JMS_SOAP) || protocols.contains(ATTR_HTTP_SOAP)) {
					error(context, RSC_SOAP11_AND_12, new Object[0]);
					// Both SOAP versions together: SOAP 1.2 entries are removed from the caller's
					// list and SOAP 1.1 annotations are written.
					protocols.remove(ATTR_JMS_SOAP_12);
					protocols.remove(ATTR_HTTP_SOAP_12);
					// just choose soap11 as the sure answer
					binding.addSOAPAnnotations(context, member, annoList, false);
				} else {
					// Recorded so getUpgradeEditRequests can report SOAP 1.2 combined with a WSDL.
					context.setProperty(PROP_IsSoap12, Boolean.TRUE);
					if (member instanceof JavaMethod) { 
						// A SOAP 1.2 method still gets SOAP 1.1 annotations together with an
						// error.
						warn(context, RSC_SOAP12, new Object[0]);
						error(context, RSC_SOAP12_Method, new Object[] { member.getName() });
						binding.addSOAPAnnotations(context, member, annoList, false);
					} else {
						// rpc/encoded cannot be combined with SOAP 1.2, so it gets SOAP 1.1
						// annotations and an error; any other class binding also gets the SOAP12
						// BindingType.
						if (binding.getStyle().equals(JWS_STYLE_RPC) 
								&& binding.getUse().equals(JWS_USE_ENCODED)) {
							warn(context, RSC_SOAP12, new Object[0]);
							error(context, RSC_SOAP12_RPCENC, new Object[0]);
							binding.addSOAPAnnotations(context, member, annoList, false);
						} else {
							warn(context, RSC_SOAP12, new Object[0]);
							binding.addSOAPAnnotations(context, member, annoList, true);
						}
					}
				}
			} else {
				binding.addSOAPAnnotations(context, member, annoList, false);
			}
		}
	}

	/**
	 * Converts message-buffer tags into a MessageBuffer annotation with retryDelay and retryCount,
	 * defaulting to "0s" and 0. An enable value of false, in any case, logs info and returns
	 * without any annotation, even if another message-buffer tag was seen. Buffered callbacks also
	 * become one-way.
	 */
	private void upgradeMessageBufferAnnotation(IUpgrader.IUpgradeContext context, JavaMember member, JavaDocTag[] tags,
			ArrayList<JavaAnnotationInstance> annoList) {
		// Find the messageBuffer
		JavaDocTag bufferTag = null;
		String retryCount = "0";
		String retryDelay = "0s";
		for (int i = 0; i < tags.length; i++) {
			if (tags[i].getName().contains(TAG_MESSAGEBUFFER)) {
				Iterator attrIt = tags[i].getChildrenByClass(JavaDocAttribute.class).iterator();
				while (attrIt.hasNext()) {
					JavaDocAttribute attr = (JavaDocAttribute) attrIt.next();
					// The enable attribute name must match exactly; the retry attribute names
					// match regardless of case.
					if (attr.getName().equals(ATTR_enable)) {
						if (attr.getValue().equalsIgnoreCase("false")) {
							info(context, RSC_messageBufferDisabled, new Object[] { context.getProperty("TARGET_MEMBER") });
							return;
						}
					} else if (attr.getName().equalsIgnoreCase(OLD_ATTR_retryCount)) {
						retryCount = attr.getValue();
					} else if (attr.getName().equalsIgnoreCase(OLD_ATTR_retryDelay)) {
						retryDelay = attr.getValue();
					}
				}
				// When several message-buffer tags exist, the last one's attribute values override
				// the earlier ones.
				bufferTag = tags[i];
			}
		}

		if (bufferTag != null) {
			JavaAnnotationInstance bufferAnno = JavaElementUtil.createSimpleAnnotationInstance(CLASS_MessageBuffer);
			addStringExp(bufferAnno, ATTR_retryDelay, retryDelay);
			addExp(bufferAnno, ATTR_retryCount, retryCount, "int");
			addAnnotation(context, member, bufferAnno, annoList);

			// On the callback class, each of its methods gets Oneway through an edit request; on a
			// single callback method it goes through addAnnotation.
			if (member instanceof JavaClass && member.getName().equals(CALLBACK)) {
				List<JavaMethod> cbMethods = member.getChildrenByClass(JavaMethod.class);
				
				for (JavaMethod meth : cbMethods) {
					JavaAnnotationInstance oneway = JavaElementUtil.createSimpleAnnotationInstance(CLASS_Oneway);
					requestAddChild(meth, oneway, null);
				}				
			} else if (member instanceof JavaMethod && ((JavaClass)member.getParent()).getName().equals(CALLBACK)) {
				JavaAnnotationInstance oneway = JavaElementUtil.createSimpleAnnotationInstance(CLASS_Oneway);
				addAnnotation(context, member, oneway, annoList);					
			}
		}
	}
	
	/**
	 * Parses the given wsdl file and stores the service, port, operation and binding
	 * information found in it as properties of the upgrade context.
	 * 
	 * @param wsdlFile - a valid IFile for a wsdl to be parsed.
	 */
	private void extractInfoFromWsdl(IFile wsdlFile, IUpgrader.IUpgradeContext context, List<String> callbackMethodNames) {
		// On a WsdlException or IOException the error is logged and reported, and the method
		// returns before HasWSDL is set.
		WsdlDefinitions definitions;
		try {
			// Parse the WSDL
			definitions = getWsdlDefinitionsInstance(wsdlFile);
		} catch (WsdlException e) {
			context.logException(e);
			error(context, RSC_BadWsdlDefinition, new Object[0]);
			return;
		} catch (IOException ioe) {
			context.logException(ioe);
			error(context, RSC_BadWsdlDefinition, new Object[0]);
			return;
		}

		// A null result also leaves HasWSDL unset, so later steps treat the class as having no
		// WSDL.
		if (definitions == null) {
			// Failed to parse the WSDL
			return;
		}
			
		// Sanity check the wsdl
		checkWsdl(definitions, context);
		
		// convert targetNamespace if the wsdl defines one
		String targetNamespace = definitions.getTargetNamespace();
		// A WSDL namespace overrides the one from the annotation.
		if (targetNamespace != null) {
			context.setProperty(PROP_TargetNamespace, targetNamespace);
		}

		HashMap<String, WsdlOperation> operationMap = new HashMap<String, WsdlOperation>();
		Iterator i = definitions.getServices();
		while (i.hasNext()) {
			WsdlService service = (WsdlService) i.next();
			String serviceName = service.getName().getLocalPart();
			// With several services, the last one's name and schema type system remain in the
			// context.
			context.setProperty(PROP_ServiceName, serviceName);

			try {
				SchemaTypeSystem sts = schemaTypeSystemForWsdlService(service);
				context.setProperty(PROP_SchemaTypeSystem, sts);
			} catch (XmlException x) {
				// On failure the schema type system property keeps whatever an earlier service
				// stored, or stays absent; method-level binding then falls back to the WSDL
				// parameter style.
				UpgradePlugin.logException(x);
			}

			Iterator j = service.getPorts();
			while (j.hasNext()) {
				WsdlPort port = (WsdlPort) j.next();

				// look for specific jms transport
				NameValueList extensions = port.getExtensions();
				Iterator k = extensions.values();
				while (k.hasNext()) {
					Object obj = k.next();
					if (obj instanceof SoapAddress) {
						SoapAddress address = (SoapAddress) obj;
						String location = address.getLocation();
						String portName = port.getName().getLocalPart();
						// If soap12 protocol mixed with soap11, prefer soap11.
						if (location.startsWith(JMS_PROTOCOL)) {
							// A port replaces the recorded one when it has no binding, or when its
							// SOAP binding is not SOAP 1.2 (for jms, only when its transport
							// protocol is also known). A SOAP 1.2 port is taken only when no port was
							// recorded yet, so SOAP 1.1 ports win. A null from getSoapBinding
							// counts as not SOAP 1.2.
							if (port.getBinding() == null
									|| (!(getSoapBinding(port.getBinding()) instanceof Soap12Binding) && !port
											.getBinding().getTransportProtocol().equals("unknown"))
									|| context.getProperty(PROP_jmsPort) == null)
							{
								context.setProperty(PROP_jmsPort, portName);
								context.setProperty(PROP_jmsLocation, location);
							}
						} else if (location.startsWith("http")) {
							// Same preference as for jms ports, without the transport-protocol
							// condition.
							if (port.getBinding() == null
									|| !(getSoapBinding(port.getBinding()) instanceof Soap12Binding)
									|| context.getProperty(PROP_httpPort) == null)
							{
								context.setProperty(PROP_httpPort, portName);
							}
						}
						// Overwritten for every SOAP address, so the last port's location remains.
						context.setProperty(PROP_Uri, location);
					}
				}

				WsdlPortType portType = port.getPortType();
				QName portTypeName = portType.getName();
				
				// Ports whose type name ends in HttpGet, HttpPost, HttpXML or JmsXML are skipped;
				// operations from the others are keyed by local name, a later port overwriting an
				// earlier one with the same name.
				if (portTypeName != null && portTypeName.getLocalPart() != null){
					if ((!portTypeName.getLocalPart().endsWith("HttpGet")) && (!portTypeName.getLocalPart().endsWith("HttpPost")) &&
							(!portTypeName.getLocalPart().endsWith("HttpXML")) && (!portTypeName.getLocalPart().endsWith("JmsXML"))) {
						
						Iterator operationIterator = port.getPortType().getOperations();
						while (operationIterator.hasNext()) {
							WsdlOperation wsdlOperation = (WsdlOperation) operationIterator.next();
							operationMap.put(wsdlOperation.getName().getLocalPart(), wsdlOperation);
						}
					}
				}				
			}
		}
		context.setProperty(PROP_OperationMap, operationMap);

		// Bindings, operations and result names are stored before HasWSDL is set to true.
		HashMap<String, WSBinding> operationsBindings = createOperationsBindingsMap(definitions);
		context.setProperty(PROP_OperationBindings, operationsBindings);
		context.setProperty(PROP_WebResultMap, getOperationWebResultMap(definitions, context, callbackMethodNames));

		context.setProperty(PROP_HasWSDL, Boolean.TRUE);
		
		checkForUnUpgradeableSchema(context, definitions);
	}
	
	/**
	 * Maps each operation name to the result element name the method's WebResult should use.
	 * Callback operations use their input message, others their output. A message with a part
	 * named "return" gets no entry. RPC style uses the part's name. Document style resolves the
	 * part's element: the first element in its complex type's sequence, by name or by ref. An
	 * element with no inline complex type uses its own name; an inline complex type without a
	 * usable sequence adds nothing. Example: output element getQuoteResponse with sequence [price]
	 * maps the operation to "price".
	 */
	private Map<String, String> getOperationWebResultMap(WsdlDefinitions definitions, IUpgrader.IUpgradeContext context, List<String> callbackOps) {
		Map<String,String> webResultMap = new HashMap<String, String>();
		List<WsdlBinding> soapBindings = getSoapBindings(definitions);
		for (WsdlBinding soapBinding : soapBindings) {
			String wsdlBindingStyle = getBindingStyle(soapBinding);
			
			WsdlPortType portType = soapBinding.getPortType();
			Iterator i = portType.getOperations();
			while(i.hasNext()) {
				WsdlOperation operation = (WsdlOperation) i.next();
				
				WsdlMessage resultMessage = null;
				if (callbackOps.contains(operation.getName().getLocalPart())) {
					resultMessage = operation.getInput();
				} else {
					resultMessage = operation.getOutput();
				}
				
				WsdlBindingOperation bindingOp = soapBinding.getOperation(operation.getName());
				String operationBindingStyle = getBindingStyle(bindingOp);
				// The operation's own style wins; an empty or missing one falls back to the
				// binding's style.
				if (operationBindingStyle == null || operationBindingStyle.equals("")) {
					operationBindingStyle = wsdlBindingStyle;
				}
				if (resultMessage != null && resultMessage.getPart(RETURN) == null) {
					Iterator j = resultMessage.getParts();
					
					while (j.hasNext()) {
						WsdlPart part = (WsdlPart) j.next();
						// With several parts, the last part's name remains in the map.
						if (operationBindingStyle.equals(RPC)) {
							webResultMap.put(operation.getName().getLocalPart(), part.getName());
						} else {
							TopLevelElement typeElement = null;
							QName element = part.getElement();
							if (element != null) {
								typeElement = getTypeElementByElementName(definitions, element);
							} else {
								error(context, RSC_docPartWithType, new Object[] { context.getProperty("TARGET_MEMBER"), part.getName() });
							}
							if (typeElement != null) {
								LocalElement complexTypeElement = getComplexTypeElement(typeElement, definitions);
								if (complexTypeElement == null) {
									if(typeElement.getComplexType() == null) {
										// this is to make sure we don't change the return name for one 
										// w/ a simple return value
										webResultMap.put(operation.getName().getLocalPart(), typeElement.getName());
									} 
								} else {
									String name;
									QName refElement = complexTypeElement.getRef();
									if (refElement == null) {
										name = complexTypeElement.getName();
									} else {
										name = refElement.getLocalPart();
									}			
									webResultMap.put(operation.getName().getLocalPart(), name);
								}	
							}
						}					
					}				
				}			
			}
		}
		return webResultMap;
	}
	
	/**
	 * Returns true at the first binding that differs from the one before it, by WSBinding.equals;
	 * zero or one binding is never mixed.
	 */
	private boolean hasMixedBindings(HashMap<String, WSBinding> bindingsMap) {
		if (bindingsMap.size() < 2) {
			return false;
		}
		Iterator<WSBinding> iter = bindingsMap.values().iterator();
		WSBinding prevBinding = iter.next();
		while (iter.hasNext()) {
			WSBinding curBinding = iter.next();
			if (!curBinding.equals(prevBinding)) {
				return true;
			}
			prevBinding = curBinding;
		}
		return false;
	}
	
	/**
	 * Returns the first element of the complex type's sequence, using the inline type or the named
	 * top-level type; null when the type is not found, has no sequence or the sequence is empty.
	 */
	private LocalElement getComplexTypeElement(TopLevelElement element, WsdlDefinitions definitions) {
		LocalElement[] complexTypeElements;
		ExplicitGroup group;
		ComplexType complexType = element.getComplexType();
		if(complexType == null) {
			QName qnameType = element.getType();
			complexType = getTopLevelComplexType(definitions, qnameType);
			if (complexType == null) {
				return null;
			}
		}
		group = complexType.getSequence();
		if (group == null) {
			return null;
		}
		complexTypeElements = group.getElementArray();
		if (complexTypeElements.length > 0) {
			return complexTypeElements[0];
		}
		return null;
	}
	
	/**
	 * Matches only the local name, not the namespace, and returns the first match across all
	 * embedded schemas.
	 */
	private TopLevelElement getTypeElementByElementName(WsdlDefinitions definitions, QName element) {
		WsdlTypes wsdlTypes = definitions.getTypes();
		SchemaDocument[] schemas = wsdlTypes.getSchemaArray();
		for (int i = 0; i < schemas.length; i++) {		
			TopLevelElement[] elements = schemas[i].getSchema().getElementArray();
			for (int j = 0; j < elements.length; j++) {
				if (element.getLocalPart().equals((elements[j].getName()))) {
					return elements[j];
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Unlike the element lookup, both the schema's target namespace and the local name must match.
	 */
	private TopLevelComplexType getTopLevelComplexType(WsdlDefinitions definitions, QName typeName) {
		if (typeName == null) {
			return null;
		}
		
		WsdlTypes wsdlTypes = definitions.getTypes();
		SchemaDocument[] schemas = wsdlTypes.getSchemaArray();
		
		for (int i = 0; i < schemas.length; i++) {
			SchemaDocument.Schema schemaDocument =  schemas[i].getSchema();
			
			String targetNamespace = schemaDocument.getTargetNamespace();
			if (targetNamespace != null && targetNamespace.equals(typeName.getNamespaceURI())) {
				TopLevelComplexType[] topLevelComplexTypes = schemaDocument.getComplexTypeArray();
				
				for (TopLevelComplexType topLevelComplexType : topLevelComplexTypes) {
					String complexTypeName = topLevelComplexType.getName();
	
					if (complexTypeName != null && complexTypeName.equals(typeName.getLocalPart())) {
	
						return topLevelComplexType;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns the first SoapBinding extension (a Soap12Binding included, as it extends
	 * SoapBinding), or null.
	 */
	private SoapBinding getSoapBinding(WsdlBinding binding) {
		NameValueList extensions = binding.getExtensions();
		Iterator k = extensions.values();
		while (k.hasNext()) {
			Object obj = k.next();
			if (obj instanceof SoapBinding) {
				return (SoapBinding) obj;
			}
		}
		return null;
	}

	// This method handles a class of type Callback.
	// The main point is to convert the CallbackHandler complex to a more JWS
	// structure.
	private void upgradeCallback(IUpgrader.IUpgradeContext context, JavaMember member, ArrayList<JavaAnnotationInstance> annoList) {
		if (member instanceof JavaClass && member.getName().equals(CALLBACK)) {
			JavaClass callback = (JavaClass) member;
			String[] superInterfaces = callback.getSuperInterfaces();
			ArrayList<String> newInterfaceList = new ArrayList<String>();
			if (superInterfaces != null) {
				newInterfaceList.addAll(Arrays.asList(superInterfaces));
				
				//remove ServiceControl and ServiceControl.Callback if necessary from superinterfaces
				for (int j = 0; j < superInterfaces.length; j++) {
					// ServiceControl is removed whether written fully qualified or as a suffix of
					// the qualified name; ServiceControl.Callback is removed in either of its two
					// spellings.
					if (superInterfaces[j].equals(CLASS_ServiceControl) || CLASS_ServiceControl.endsWith("." + superInterfaces[j])) {
						newInterfaceList.remove(superInterfaces[j]);
					}
					
					if (superInterfaces[j].equals("com.bea.control.ServiceControl.Callback") || superInterfaces[j].equals("ServiceControl.Callback")) {
						newInterfaceList.remove(superInterfaces[j]);
					}
				}
			}
			// CallbackInterface is always appended, even when the class had no superinterfaces and
			// the old list passed on is null.
			newInterfaceList.add(INTERFACE_Callback);
			
			// add interfaces
			updateInterfaces(callback, superInterfaces, newInterfaceList.toArray(new String[newInterfaceList.size()]));
			// add CallbackService
			JavaAnnotationInstance cbServiceAnno = JavaElementUtil.createSimpleAnnotationInstance(CallbackService.class
					.getName());
			addAnnotation(context, member, cbServiceAnno, annoList);
			
			JavaAnnotationInstance upgradedServiceAnno = JavaElementUtil.createSimpleAnnotationInstance(USE_81_BINDING_TYPES_ANNOTATION);
			addAnnotation(context, member, upgradedServiceAnno, annoList);		
			
			// Both checks only report problems; they change no annotations.
			checkForMixedBindingsOnCallback(context, callback);
			checkForSoap12OnCallbackMethods(context, callback);
		}

		// for control callback return objects
		if (member instanceof JavaVariable && ((JavaVariable) member).getType().equals(CALLBACK)) {
			JavaAnnotationInstance jai = JavaElementUtil.createSimpleAnnotationInstance(Callback.class.getName());
			// Forced fully qualified, as the simple name Callback is already used by the inner
			// class.
			jai.setMustBeFullyQualified(true);
			addAnnotation(context, member, jai, annoList);
		}
		// Adds @WebMethod to Callback methods.
		if (member instanceof JavaMethod) {
			JavaClass parentClass = SimpleJavaUpgrader.getParentClass(member);
			if (parentClass != null && parentClass.getName().equals(CALLBACK)) {
				JavaAnnotationInstance jai = JavaElementUtil.createSimpleAnnotationInstance(WebMethod.class.getName());
				addAnnotation(context, member, jai, annoList);
			}
		}
	}
	
	protected void checkForSoap12OnCallbackMethods(IUpgrader.IUpgradeContext context, JavaClass callback) {
		List<JavaMethod> callbackMethodList = callback.getChildrenByClass(JavaMethod.class);
		for (JavaMethod callbackMethod : callbackMethodList) {
			checkForSoap12OnCallbackMethod(context, callbackMethod);
		}
	}
	
	/**
	 * Rebuilds the method's protocol list like upgradeProtocolAnnotation but without the default
	 * http-soap entry, and reports any SOAP 1.2 protocol enabled on a callback method.
	 */
	protected void checkForSoap12OnCallbackMethod(IUpgrader.IUpgradeContext context, JavaMember member) {
		JavaDocTag[] tags = get81Annotations(member);
		List<String> protocols = new ArrayList<String>();
		for (int i = 0; i < tags.length; i++) {
			if (tags[i].getName().contains(TAG_PROTOCOL)) {
				Iterator attrIt = tags[i].getChildrenByClass(JavaDocAttribute.class).iterator();
				while (attrIt.hasNext()) {
					JavaDocAttribute attr = (JavaDocAttribute) attrIt.next();
					if (attr.getValue().equals("true")) {
						protocols.add(attr.getName());
					} else if (attr.getValue().equals("false")) {
						protocols.remove(attr.getName());
					}
				}
			}
		}
		if (protocols.contains(ATTR_JMS_SOAP_12) || protocols.contains(ATTR_HTTP_SOAP_12)) {
			error(context, RSC_SOAP12_Method, new Object[] { member.getName() });
		}
	}

	/**
	 * True when the class implements WebService by its qualified or simple name; a class without
	 * superinterfaces is not a web service.
	 */
	private boolean isWebService(JavaClass aClass) {
		String[] superInterfaces = aClass.getSuperInterfaces();

		if (superInterfaces != null) {
			for (int i = 0; i < superInterfaces.length; i++) {
				if (superInterfaces[i].equals(CLASS_WebService) || superInterfaces[i].equals(CLASSNAME_WebService)) {
					return true;
				}
			}
		}

		return false;
	}
	
	private boolean isWebMethod(JavaMember member) {
		JavaDocTag[] tags = get81Annotations(member);
		return isWebMethod(member, tags);
	}

	/**
	 * A web method is any method with a tag whose name contains ":operation"; fields and classes
	 * never qualify.
	 */
	private boolean isWebMethod(JavaMember member, JavaDocTag[] tags) {
		if (!(member instanceof JavaMethod)) {
			return false;
		}

		for (JavaDocTag tag : tags) {
			if (tag.getName().contains(TAG_OPERATION)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Waits for the document's root unit, then queues the package declaration as an edit.
	 */
	private void addPackage(JavaClass jclass, String packageStr) {
		JavaUnit junit = (JavaUnit) jclass.getDocument().waitForRootElement();
		JavaPackage newPkg = new JavaPackage();
		newPkg.setName(packageStr);
		requestAddChild(junit, newPkg, getResource(RSC_addingPackage, new Object[] { packageStr }));
	}

	/**
	 * Example: package com.acme and class Svc give com/acme/Svc.jws; a class in the default
	 * package gives just Svc.jws.
	 */
	private String getServiceUri(IUpgrader.IUpgradeContext context, JavaClass jclass) {
		String pkg = getPackage(jclass);
		if (pkg != null) {
			pkg = pkg.replace(".", "/");
			return pkg + "/" + jclass.getName() + "." + "jws";
		} else {
			return jclass.getName() + "." + "jws";
		}
	}

	/**
	 * A service is conversational when the class, any web method, or any method of the first inner
	 * class named CALLBACK has a conversation tag.
	 */
	private boolean checkConversational(JavaClass jclass, IUpgrader.IUpgradeContext context) {
		List<JavaMethod> cbMethods = new ArrayList<JavaMethod>();
		List<JavaClass> innerClassList = jclass.getChildrenByClass(JavaClass.class);
		for (JavaClass innerClass : innerClassList) {
			if (innerClass.getName().equals(CALLBACK)) {
				cbMethods = innerClass.getChildrenByClass(JavaMethod.class);
				break;
			}
		}		
		
		List<JavaMethod> methodList = jclass.getChildrenByClass(JavaMethod.class);
		boolean isConversational = hasConversationTag(jclass);

		if (methodList == null) {
			return isConversational;
		}

		for (JavaMethod method : methodList) {
			if (isWebMethod(method) && hasConversationTag(method)) {
				isConversational = true;
			}
		}
		for (JavaMethod method : cbMethods) {
			if (hasConversationTag(method)) {
				isConversational = true;
			}
		}
		return isConversational;
	}
	
	private boolean hasConversationTag(JavaMember member) {
		JavaDocTag tag = getConversationTag(member);
		return (tag != null);
	}

	/**
	 * Returns the first tag whose name ends with ":conversation".
	 */
	private JavaDocTag getConversationTag(JavaMember member) {
		JavaDocTag[] tags = get81Annotations(member);

		for (JavaDocTag tag : tags) {
			String name = tag.getName();
			if (name.endsWith(TAG_Conversation)) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * Only the first character changes; an empty string throws StringIndexOutOfBoundsException.
	 */
	private String toUpper(String string) {
		return Character.toUpperCase(string.charAt(0)) + string.substring(1);
	}

	private String toLower(String string) {
		return Character.toLowerCase(string.charAt(0)) + string.substring(1);
	}

	private boolean isLower(JavaMember member) {
		return Character.isLowerCase(member.getName().charAt(0));
	}

	private boolean isUpper(JavaMember member) {
		return Character.isUpperCase(member.getName().charAt(0));
	}

	/**
	 * True only once extractInfoFromWsdl has finished parsing; false if no WSDL was found or
	 * parsing failed.
	 */
	private Boolean hasWSDL(IUpgrader.IUpgradeContext context) {
		Boolean hasWSDL = (Boolean) context.getProperty(PROP_HasWSDL);
		if (hasWSDL == null) {
			hasWSDL = Boolean.FALSE;
		}
		return hasWSDL;
	}

	// Helper classes

	class AddSerialRequest extends JavaEditRequest {

		private JavaClass jclass;

		/**
		 * Queued edit that adds a serialVersionUID to a conversational class when the edit is
		 * performed.
		 */
		public AddSerialRequest(JavaClass jclass) {
			this.jclass = jclass;
		}

		public void performEdit(IUpgrader.IUpgradeContext aContext) throws InvalidElementException {
			addSerialVer(jclass);
		}

		private void addSerialVer(JavaClass mainClass) {
			// Checked again at edit time, so a field that already exists is never duplicated.
			JavaVariable javaVar = mainClass.getVariable(FIELD_SerialVer);
			String pkg = getPackage(mainClass);
			
			if (javaVar != null) {
				return;
			}
			
			// Derive the serial version from the characters of the class and package names
			String name = mainClass.getName();
			// The serial is the sum of the character codes of the class name and the package name,
			// e.g. class Ab in the default package gives 65 + 98 = 163, written as
			// serialVersionUID = 163L.
			int serial = 0;
			for (int i = 0; i < name.length(); i++) {
				serial += name.charAt(i);
			}
			if (pkg != null) {
				for (int i = 0; i < pkg.length(); i++) {
					serial += pkg.charAt(i);
				}
			}
			
			javaVar = new JavaVariable();
			// The initializer is carried in the variable name, so the declaration is written as a
			// single field with its value.
			javaVar.setName(FIELD_SerialVer + " = " + serial + "L");
			javaVar.setFinal(true);
			javaVar.setStatic(true);
			javaVar.setType("long");
			javaVar.setAccess(ACCESS_PACKAGE);
			
			try {
				mainClass.requestAddChild(javaVar);
			} catch (Exception e) {
				// A failed insertion is logged and leaves the class without the field.
				UpgradePlugin.logException(e);
			}
		}

		public String getDescription() {
			return getResource(RSC_serialVerNeedsAdding, new Object[0]);
		}
	}

	class RenameClassRequest extends JavaEditRequest {
		private JavaClass jclass;

		/**
		 * Queued edit that capitalizes the class name, e.g. fooService to FooService.
		 */
		public RenameClassRequest(JavaClass jclass) {
			this.jclass = jclass;
		}

		public void performEdit(IUpgrader.IUpgradeContext aContext) throws InvalidElementException {
			jclass.requestSetProperty("name", toUpper(jclass.getName()));
		}

		public String getDescription() {
			return getResource(RSC_capitalizeWebservice, new Object[] { jclass.getName(), toUpper(jclass.getName()) });
		}

		public int getPriority() {
			return 10;
		}
	}

	class RenameMethodRequest extends JavaEditRequest {
		private JavaMethod method;

		/**
		 * Queued edit that lowercases a method's first letter, e.g. GetQuote to getQuote.
		 */
		public RenameMethodRequest(JavaMethod method) {
			this.method = method;
		}

		public void performEdit(IUpgrader.IUpgradeContext aContext) throws InvalidElementException {
			method.requestSetProperty("name", toLower(method.getName()));
		}

		public String getDescription() {
			return getResource(RSC_uncapitalizeWebmethod, new Object[] { method.getName(),
					toLower(method.getName()) });
		}

		public int getPriority() {
			return 15;
		}
	}
	
	/**
	 * JwsBinding is the internal representation of a possible specification
	 * of the JWS style, which is the combination of SOAP style, use, and
	 * parameter style. While not all combinations can be translated, this class
	 * is castable to an appropriate JWS specification.
	 */
	protected class JwsBinding {
		
		public JwsBinding(WSBinding wsBinding) {
			this(wsBinding.getStyle(), wsBinding.getUse(), wsBinding.getParameterStyle());
		}
		
		/**
		 * Any style other than rpc, compared regardless of case, becomes document/literal; only
		 * "bare" gives BARE, and anything else, null included, gives WRAPPED. RPC never keeps a
		 * parameter style, and its use is literal only when asked, otherwise encoded.
		 */
		public JwsBinding(String commonStyle, String commonUse, String paramStyle) {
			if (RPC.equalsIgnoreCase(commonStyle)) {
				style = JWS_STYLE_RPC;
				parameterStyle = null;
				if (LITERAL.equalsIgnoreCase(commonUse)) {
					use = JWS_USE_LITERAL;
				} else {
					use = JWS_USE_ENCODED;
				}
			} else {
				style = JWS_STYLE_DOCUMENT;
				use = JWS_USE_LITERAL;
				if (BARE.equalsIgnoreCase(paramStyle)) {
					parameterStyle = JWS_PARAMSTYLE_BARE;
				} else {
					parameterStyle = JWS_PARAMSTYLE_WRAPPED;
				}
			}
		}
		
		/**
		 * For a class, the SOAPBinding goes on the class and is also requested on an inner class
		 * named CALLBACK, plus the SOAP12 BindingType when asked; for a method, the WebLogic
		 * method-level SOAPBinding is used.
		 */
		public void addSOAPAnnotations(IUpgrader.IUpgradeContext context, JavaMember member,
				ArrayList<JavaAnnotationInstance> annoList, boolean isSOAP12) {
			if (member instanceof JavaClass) {		
				addAnnotation(context,member, getClassSoapBindingAnnotation(), annoList);
				if (member instanceof JavaClass) {
					JavaClass jc = (JavaClass) member;
					List<JavaClass> innerClasses = jc.getChildrenByClass(JavaClass.class);
					for (JavaClass ji: innerClasses) {
						if (ji.getName().equals(CALLBACK)) {
							requestAddChild(ji, getClassSoapBindingAnnotation(), 
									getResource("annotationNeedsAdding", new Object[] { SOAPBinding.class.getName() }));
						}
					}
				}
				if (isSOAP12) {
					addAnnotation(context, member, getSOAP12Annotation(), annoList);
				}
			} else if (member instanceof JavaMethod) {
				addAnnotation(context, member, getMethodSoapBindingAnnotation(), annoList);
			}		
		}
	
		@Override
		public boolean equals(Object obj) {
			// Two bindings are equal when style, use and parameter style match, with null matching
			// only null.
			if (obj instanceof JwsBinding) {
				JwsBinding oBinding = (JwsBinding)obj;
				if (((style == null && oBinding.getStyle() == null) || 
					(style != null && style.equals(oBinding.getStyle()))) &&
					((use == null && oBinding.getUse() == null) || 
					 (use != null && use.equals(oBinding.getUse()))) &&
					 ((parameterStyle == null && oBinding.getParameterStyle() == null) || 
					  (parameterStyle != null && parameterStyle.equals(oBinding.getParameterStyle())))) {
					return true;
				}
			}
			return false;
		}

		public String getParameterStyle() {
			return parameterStyle;
		}

		public String getStyle() {
			return style;
		}

		public String getUse() {
			return use;
		}
		
		private JavaAnnotationInstance getClassSoapBindingAnnotation() {
			return getSoapBindingAnnotation(SOAPBinding.class.getName());
		}
		
		private JavaAnnotationInstance getMethodSoapBindingAnnotation() {
			return getSoapBindingAnnotation(CLASS_WLSOAPBinding);
		}
		
		private JavaAnnotationInstance getSOAP12Annotation() {
			return JavaElementUtil.createSimpleAnnotationInstance(CLASS_BindingType, BINDINGTYPE_SOAP12);
		}
		
		/**
		 * parameterStyle is written only for document style, so RPC annotations carry just style
		 * and use.
		 */
		private JavaAnnotationInstance getSoapBindingAnnotation(String annotationClass) {
			JavaAnnotationInstance soapBindingAnno = JavaElementUtil.createSimpleAnnotationInstance(annotationClass);
			
			soapBindingAnno.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_style, style, EXPRESSION));
			soapBindingAnno.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_use, use, EXPRESSION));
			if (style.equals(JWS_STYLE_DOCUMENT) && parameterStyle != null) {
				soapBindingAnno.addChild(JavaElementUtil.createSimpleJavaExpression(ATTR_parameterStyle, parameterStyle, EXPRESSION));
			}
			return soapBindingAnno;
		}
		
		/**
		 * These defaults are always overwritten by the constructor.
		 */
		private String style = JWS_STYLE_DOCUMENT;
		private String use = JWS_USE_LITERAL;
		private String parameterStyle = JWS_PARAMSTYLE_WRAPPED;
	}
	

	// Constants
	private static final String PROP_ServiceName = JwsDocumentUpgrade.class.getName() + "serviceName";
	/**
	 * Context property keys, each prefixed with this class's name.
	 */
	private static final String PROP_Uri = JwsDocumentUpgrade.class.getName() + "uri";
	private static final String PROP_jmsPort = JwsDocumentUpgrade.class.getName() + "jmsPort";
	private static final String PROP_jmsLocation = JwsDocumentUpgrade.class.getName() + "jmsLocation";
	private static final String PROP_httpPort = JwsDocumentUpgrade.class.getName() + "httpPort";
	/**
	 * Tag names are matched with contains or endsWith, so whatever prefix precedes the colon does
	 * not matter.
	 */
	private static final String TAG_MESSAGEBUFFER = ":message-buffer";
	private static final String TAG_OPERATION = ":operation";
	private static final String PROP_TargetNamespace = JwsDocumentUpgrade.class.getName() + "targetNamespace";
	private static final String PROP_OperationBindings = JwsDocumentUpgrade.class.getName() + "operationbindings";
	private static final String PROP_SchemaTypeSystem = JwsDocumentUpgrade.class.getName() + "schemaTypeSystem";
	private static final String PROP_OperationMap = JwsDocumentUpgrade.class.getName() + "operationMap";
	private static final String PROP_WebResultMap = JwsDocumentUpgrade.class.getName() + "WebResultMap";
	private static final String PROP_HasWSDL = JwsDocumentUpgrade.class.getName() + "HasWSDL";
	private static final String PROP_HasClassLevelProtocol = JwsDocumentUpgrade.class.getName() + "HasClassLevelProtocol";
	private static final String PROP_ClassLevelProtocolStyle = JwsDocumentUpgrade.class.getName() + "ClassLevelProtocolStyle";
	private static final String PROP_hasRPCTag = JwsDocumentUpgrade.class.getName() + "HasRPCTag";
	private static final String PROP_hasDOCTag = JwsDocumentUpgrade.class.getName() + "HasDOCTag";
	private static final String PROP_Conversational = JwsDocumentUpgrade.class.getName() + "Conversational";
	private static final String PROP_DateArrayPresent = JwsDocumentUpgrade.class.getName() + "DateArrayPresent";
	private static final String PROP_CalendarArrayPresent = JwsDocumentUpgrade.class.getName() + "CalendarArrayPresent";
	private static final String PROP_IsSoap12 = JwsDocumentUpgrade.class.getName() + "IsSoap12";
	private static final String TAG_Conversation = ":conversation";
	/**
	 * Matched with endsWith against class tag names.
	 */
	private static final String TAG_conversation_lifetime = "conversation-lifetime";
	/**
	 * Prefix of the resource key for each protocol's informational message.
	 */
	private static final String PROTOCOL = "protocol.";
	/**
	 * RunAs role value that is turned into Conversational with runAsStartUser.
	 */
	private static final String START_USER = "<start-user>";

	/**
	 * The WebService interface and import removed during the upgrade.
	 */
	private static final String CLASS_WebService = "com.bea.jws.WebService";
	private static final String CLASS_MessageBuffer = "weblogic.jws.MessageBuffer";
	private static final String CLASS_Oneway = "javax.jws.Oneway";
	private static final String CLASS_WLHttpTransport = "weblogic.jws.WLHttpTransport";
	private static final String CLASS_WLJmsTransport = "weblogic.jws.WLJmsTransport";
	private static final String CLASS_WLSOAPBinding = "weblogic.jws.soap.SOAPBinding";
	private static final String CLASS_BindingType = "weblogic.jws.Binding";
	private static final String CLASS_Conversation = "weblogic.jws.Conversation";
	private static final String CLASS_Transactional = "weblogic.jws.Transactional";
	private static final String CLASS_Conversational = "weblogic.jws.Conversational";
	private static final String CLASS_WLWRollbackOnCheckedException = "weblogic.jws.wlw.WLWRollbackOnCheckedException";
	private static final String INTERFACE_Callback = "weblogic.wsee.jws.CallbackInterface";
	/**
	 * Simple names matched with endsWith or equality, so both qualified and unqualified spellings
	 * are recognized.
	 */
	private static final String CLASSNAME_WebMethod = "WebMethod";
	private static final String CLASSNAME_Serializable = "Serializable";
	private static final String CLASSNAME_RunAs = "RunAs";
	private static final String CLASSNAME_SecurityIdentity = "SecurityIdentity";
	private static final String CLASSNAME_Conversational = "Conversational";
	private static final String CLASSNAME_WebService = "WebService";
	private static final String ATTR_operationName = "operationName";
	private static final String ATTR_serviceUri = "serviceUri";
	private static final String ATTR_serviceName = "serviceName";
	private static final String ATTR_wsdlLocation = "wsdlLocation";
	private static final String ATTR_use = "use";
	private static final String ATTR_style = "style";
	private static final String ATTR_parameterStyle = "parameterStyle";
	private static final String ATTR_name = "name";
	private static final String ATTR_targetNamespace = "targetNamespace";
	private static final String ATTR_enable = "enable";
	private static final String ATTR_retryCount = "retryCount";
	private static final String ATTR_retryDelay = "retryDelay";
	private static final String ATTR_queue = "queue";
	private static final String ATTR_runAsStartUser = "runAsStartUser";
	
	private static final String OLD_ATTR_retryCount = "retry-count";
	private static final String OLD_ATTR_retryDelay = "retry-delay";

	private static final String ATTR_portName = "portName";
	/**
	 * Fully qualified enum constants written verbatim into the generated SOAPBinding annotations.
	 */
	private static final String JWS_STYLE_RPC = "javax.jws.soap.SOAPBinding.Style.RPC";
	private static final String JWS_STYLE_DOCUMENT = "javax.jws.soap.SOAPBinding.Style.DOCUMENT";
	private static final String JWS_USE_LITERAL = "javax.jws.soap.SOAPBinding.Use.LITERAL";
	private static final String JWS_USE_ENCODED = "javax.jws.soap.SOAPBinding.Use.ENCODED";
	private static final String JWS_PARAMSTYLE_BARE = "javax.jws.soap.SOAPBinding.ParameterStyle.BARE";
	private static final String JWS_PARAMSTYLE_WRAPPED = "javax.jws.soap.SOAPBinding.ParameterStyle.WRAPPED";
	/**
	 * Value of the BindingType annotation added to SOAP 1.2 classes.
	 */
	private static final String BINDINGTYPE_SOAP12 = "weblogic.jws.Binding.Type.SOAP12";
	/**
	 * Conversation phases: NONE for untagged web methods, CONTINUE for untagged callback methods.
	 */
	private static final String PHASE_NONE = "weblogic.jws.Conversation.Phase.NONE";
	private static final String PHASE_CONTINUE = "weblogic.jws.Conversation.Phase.CONTINUE";
	private static final String ATTR_PHASE = "phase";
	private static final String VAL_START = "start";
	private static final String VAL_FINISH = "finish";
	private static final String EXPRESSION = "EXPRESSION";
	/**
	 * Base name for the package a default-package class is moved into; a number is appended on
	 * collision.
	 */
	private static final String PACKAGE_webservice = "webservice";
	/**
	 * Name of a result part that leaves an operation without a WebResult entry.
	 */
	private static final String RETURN = "return";
	/**
	 * Suffix for WebResult names of web methods when no WSDL is present.
	 */
	private static final String RETURN_ELEMENT_SUFFIX = "Result";
	
	private static final String ANNO_runAs = "weblogic.jws.security.RunAs";
	private static final String ATTR_role = "role";
	private static final String ATTR_mapToPrincipal = "mapToPrincipal";
	
	private static final String CLASS_RolesAllowed = "weblogic.jws.security.RolesAllowed";
	private static final String TAG_SECURITY = ":security";
	private static final String CLASS_SecurityRole = "weblogic.jws.security.SecurityRole";
	
	private static final String CLASS_RolesReferenced = "weblogic.jws.security.RolesReferenced";
	private static final String CLASS_SecurityRoleRef = "weblogic.jws.security.SecurityRoleRef";
	
	private static final String OLD_ATTR_rolesAllowed = "roles-allowed";
	private static final String OLD_ATTR_rolesReferenced = "roles-referenced";
	private static final String OLD_ATTR_callbackRolesAllowed = "callback-roles-allowed";
	
	private static final String ATTR_rolesAllowed = "rolesAllowed";
	/**
	 * Shared by all instances; used by findResource when the superclass has no message.
	 */
	private static ResourceLoader _resourceLoader = new ResourceLoader(JwsDocumentUpgrade.class);
}
