/*
 * Upgrades a legacy service-control source file. As the tags on each class and method are mapped
 * to annotations, the edits that cannot be expressed as a returned annotation go into one request
 * list, which is published on the upgrade context. For a service-control class it queues a request
 * that later regenerates the control from its WSDL. That request writes a temporary generated
 * control beside the source, loads it, and copies its imports, class annotations and per-method
 * annotations onto the original class, adding computed SOAPBinding annotations, and the temporary
 * file is deleted in a finally block. Callback interfaces get a super-interface edit and a
 * per-method annotation, and methods get Types annotations. WSDL parsing, type-family choice and
 * location URL rewriting are helpers on the generation path.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.compiler.IAst;
import com.bea.control.servicecontrol.build.codegen.ServiceControlGenProcessor;
import com.bea.control.servicecontrol.build.codegen.TypesGenProcessor;
import com.bea.languages.java.ast.ICompilationUnit;
import com.bea.workshop.common.util.EclipseDomUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.UpgradePlugin;
import org.apache.xmlbeans.impl.xb.xsdschema.ImportDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.SchemaTypeSystem;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import weblogic.jws.Types;
import weblogic.wsee.tools.source.JsTypeBase;
import weblogic.wsee.wsdl.WsdlBinding;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlException;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlPortType;
import weblogic.wsee.wsdl.WsdlService;

import workshop9.filesystem.FileSvc;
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
import workshop9.lang.java.element.JavaUnit;
import workshop9.lang.javadoc.element.V9JavaDocComment;
import workshop9.sourceeditor.compiler.CompilerSvc;
import workshop9.sourceeditor.element.InvalidElementException;
import workshop9.upgrade.IJavaEditRequest;
import workshop9.upgrade.JavaEditRequest;
import workshop9.upgrade.SimpleJavaUpgrader;

/**
 * Web service upgrader with additional Service Control specific upgrade.
 * Notably it generates the service control from its WSDL.
 */
public class ServiceControlUpgrader extends WebServiceUpgrader {

    /**
     * Shared by all instances because it is static. findResource resolves message keys through it,
     * and those keys name resources relative to this class.
     */
    protected static ResourceLoader _resourceLoader = new ResourceLoader(ServiceControlUpgrader.class);
    
    /**
     * The same list object is cleared and then re-published on the context by every
     * getAnnotationsForTags call. Whatever reads the requests from the context must therefore do
     * so before the next member is processed, because the next call empties what it stored.
     */
    private List<IJavaEditRequest> requestList = new ArrayList<IJavaEditRequest>();
    
    /**
     * The name passed to the superclass is this upgrader's display name.
     */
    public ServiceControlUpgrader() {
        super("Service Control Upgrader");
    }
    
    /**
     * Returns the annotations that the superclass map produces for the member's tags and queues
     * every other edit in requestList. A class that implements ServiceControl gets a queued
     * generation request plus early WSDL checks. A callback interface gets super-interface and
     * per-method annotation requests. A method gets Types annotation requests and a Map check. The
     * only path that skips the superclass mapping is a service control with no WSDL name, which
     * returns an empty array.
     */
    @Override
    public JavaAnnotationInstance[] getAnnotationsForTags(IUpgradeContext context, JavaMember member, JavaDocTag[] tags) {
        
        // Runs for every member, before the kind of member is examined, so unsupported tags are
        // reported even for members that get no other treatment.
        checkForUnsupportedTags(context, tags);
        
        // Clearing first means the requests queued for the previous member do not carry over into
        // this one.
        requestList.clear();
        context.setProperty(ServiceControlUpgrader.class.getName() + ".EDIT_REQUEST", requestList);
        
        if(member instanceof JavaClass) {
            JavaClass memberClass = (JavaClass) member;

            // The check looks only at the declared super-interfaces; see isServiceControl for the
            // two accepted spellings.
            if(isServiceControl(memberClass)) {
            
                String wsdlName = null;
                
                String linkSource = null;
                String linkAutoGen = null;
                
                // The tags are scanned in order, so if several tags carry a file attribute, the
                // last one wins.
                for(int i=0; i < tags.length; i++) {
                    // Matched by substring, so any tag name containing ":wsdl" is accepted.
                    if(tags[i].getName().contains(TAG_WSDL)) {
                        // Only the file attribute of a WSDL tag is used here; any other attributes
                        // on that tag are ignored.
                        List attrChildren = tags[i].getChildrenByClass(JavaDocAttribute.class);
                        for(Iterator attrIt=attrChildren.iterator(); attrIt.hasNext();) {
                            JavaDocAttribute attr = (JavaDocAttribute)attrIt.next();
                            if(attr.getName().equals(ATTR_file)) {
                               wsdlName = attr.getValue();
                            } 
                        }
                    } else if(tags[i].getName().equals(TAG_EDITOR_INFO_LINK)) {
                        // An editor link gives a candidate WSDL source together with an autogen
                        // flag. They are applied after the loop, so the order of tags does not
                        // matter for them.
                        List linkChildren = tags[i].getChildrenByClass(JavaDocAttribute.class);
                        for(Iterator attrIt = linkChildren.iterator(); attrIt.hasNext();) {
                            JavaDocAttribute attr = (JavaDocAttribute)attrIt.next();
                            if(attr.getName().equals(ATTR_autogen)) {
                                linkAutoGen = attr.getValue();
                            } else if(attr.getName().equals(ATTR_source)) {
                                linkSource = attr.getValue();
                            }
                        }
                    } else if(tags[i].getName().equals(TAG_LOCATION)) {
                        // The relative URLs are stored as context properties rather than locals.
                        // formatRelativeURLsInLocationAnnotation reads them back during
                        // generation, long after this method has returned.
                        List attrChildren = tags[i].getChildrenByClass(JavaDocAttribute.class);
                        for(Iterator attrIt=attrChildren.iterator(); attrIt.hasNext();) {
                            JavaDocAttribute attr = (JavaDocAttribute)attrIt.next();
                            if(attr.getName().equals(ATTR_jms_url)) {
                               context.setProperty(PROP_RelativeJMSLocation, attr.getValue());
                            } else if(attr.getName().equals(ATTR_http_url)) {
                                context.setProperty(PROP_RelativeHTTPLocation, attr.getValue());
                            }
                        }
                    }
                }

                // The linked source replaces the file attribute only when autogen equals TRUE, the
                // source ends with EXT_WSDL, and that file exists in the control's own folder. For
                // example, a control at src/pkg/Foo.jcx with source Bar.wsdl checks
                // src/pkg/Bar.wsdl.
                if (linkAutoGen != null && linkAutoGen.equals(TRUE) && linkSource != null &&
                        linkSource.endsWith(EXT_WSDL) &&
                        getRelativeExternalWsdlFile((IFile)context.getTarget(), linkSource).exists()) 
                {
                    wsdlName = linkSource;
                }

                if (wsdlName != null) {
                    // Generation is only queued here. It runs when the request's performEdit is
                    // executed, using the context, class and WSDL name captured now.
                    requestList.add(new GenerateServiceControlRequest(context, memberClass, wsdlName));
                }

                // without a WSDL there is nothing to generate
                if(wsdlName == null) {
                    // The early return skips getAnnotationsFromMap, so none of this class's tags
                    // are mapped to annotations when the WSDL name is missing.
                    error(context, RSC_wsdlNotSpecified, new Object[0]);
                    return new JavaAnnotationInstance[0];
                } 
                
                IFile svcCtlSrcFile = (IFile) context.getTarget();
                
                // The WSDL is parsed at tag time so problems can be reported before generation.
                // getWsdlDefinitions reports its own errors and returns null, in which case the
                // checks below are skipped.
                WsdlDefinitions wsdlDefinitions = getWsdlDefinitions(context, wsdlName, svcCtlSrcFile);  
                  
                if(wsdlDefinitions != null) {
                    // report unsupported WSDL features and schemas
                    checkWsdl(wsdlDefinitions, context);
                    
                    checkForUnUpgradeableSchema(context, wsdlDefinitions);
                }
                
            } else if (isCallbackInterface(memberClass)) {
                // make the callback interface extend ServiceControl.Callback
                requestList.add(new SimpleJavaUpgrader.SetPropertyRequest(this, memberClass, 
                                                "superInterfaces" , 
                                                new String[] {CALLBACK_CLASS_NAME}, 
                                                null));
                
                // now need to add the ExternalCallbackEvent annotation to all the methods
                List<JavaMethod> cbMethods = memberClass.getChildrenByClass(JavaMethod.class);
                
                // A fresh annotation instance is created for each method, so each AddChildRequest
                // gets its own element.
                for (JavaMethod cbMeth : cbMethods) {
                    JavaAnnotationInstance jai = JavaElementUtil.createSimpleAnnotationInstance(ANNO_EXT_CB_EVEN);
                    requestList.add(new SimpleJavaUpgrader.AddChildRequest(this, cbMeth, jai, 
                                                getResource("annotationNeedsAdding", new Object[]{jai.getType()})));
                }
                
                // This runs after the requests are queued, so its diagnostics do not depend on
                // whether those edits have been applied yet.
                checkForMixedBindingsOnCallback(context, memberClass);
            }
              
        } else if (member instanceof JavaMethod) {
            // The Types requests go into the same shared list as the class-level requests, which
            // is why the list is passed in explicitly.
            addIncludeJavaTypeAnnotations(context, (JavaMethod)member, tags, requestList);
            JavaMethod method = (JavaMethod) member;
            checkWSMethodForUseOfMap(context, method);
        }
        
        // Every path except the missing-WSDL case ends here, so the ordinary tag-to-annotation
        // mapping applies on top of the special handling above.
        return super.getAnnotationsFromMap(context, member, getMap(), tags);
    }

    /**
     * Adds @Types annotations for jc:parameter-xml or jc:return-xml tags that have
     * "include-java-types" set: to the method for return-xml, otherwise to the
     * arguments whose types need it.
     */
    protected void addIncludeJavaTypeAnnotations(IUpgradeContext context, JavaMethod member, 
                                                    JavaDocTag[] tags, List<IJavaEditRequest> requestList) 
                                                    {
        // The tag names are matched by suffix, so the parameter-xml and return-xml tags are found
        // whatever prefix they carry.
        for (JavaDocTag tag : tags) {
            if (tag != null && 
                (tag.getName().endsWith(TAG_parameterXml) || 
                 tag.getName().endsWith(TAG_returnXml))) {
                
               List<JavaDocAttribute> attrs = tag.getChildrenByClass(JavaDocAttribute.class);
               for (JavaDocAttribute attr : attrs) {
                   if (ATTR_includeJavaTypes.equals(attr.getName()))
                   {
                       //get name of class to add to types annotation
                       String valueArrayString = valueArrayStringFromAttribute(attr);
                       if (valueArrayString != null) {
                           JavaAnnotationInstance includeTypesAnno =   
                                   JavaElementUtil.createSimpleAnnotationInstance(Types.class.getName(),
                                                                                  valueArrayString);
                           // For return-xml the annotation goes on the method itself. For
                           // parameter-xml it goes on each argument that passes
                           // shouldAddTypesAnnotationForType, all of them receiving the one
                           // annotation instance built above.
                           if (tag.getName().endsWith(TAG_returnXml)) {
                               // add types annotation to method since its return-xml
                               requestList.add(new SimpleJavaUpgrader.AddChildRequest(this, member, 
                                                includeTypesAnno, 
                                                getResource("annotationNeedsAdding", 
                                                            new Object[]{Types.class.getName()})));
                              
                           } else {
                               // add types annotation to args that need it
                               List<JavaArgument> args = member.getChildrenByClass(JavaArgument.class);
                               for (JavaArgument arg : args) {
                                                               
                                   // Arguments whose type does not need a Types annotation are
                                   // skipped, so a method may end up with requests for only some
                                   // of its arguments.
                                   if (!shouldAddTypesAnnotationForType(arg.getType())) {
                                          continue;
                                   }
                               
                                   requestList.add(new SimpleJavaUpgrader.AddChildRequest(this, arg, 
                                               includeTypesAnno, 
                                               getResource("annotationNeedsAdding", 
                                                           new Object[]{Types.class.getName()})));
                               }
                           }
                       }
                   }
               }
            }
        }       
    }
    
    
  
    /**
     * Turns a dotted package into a relative path, one segment per package level; for example
     * com.acme.ctl becomes com/acme/ctl, which has three segments. Null or empty input means the
     * default package and returns null, which callers treat as "no segments to strip".
     */
    private IPath getRelativePackagePath(String packageName){
        if ((null == packageName) || ("".equals(packageName))) {
            return null;
        }
        String packageString = (packageName.contains(".")) ? packageName.replace('.', File.separatorChar) : packageName;
        return new Path(packageString);
    }

    /**
     * Matches a super-interface string exactly against the name built from SERVICE_CONTROL_PACKAGE
     * and SERVICE_CONTROL, or against SERVICE_CONTROL alone. Any other spelling of the interface
     * is not recognised.
     */
    private boolean isServiceControl(JavaClass aClass){
            // does this class declare that it is going to implement the "Service Control" interface?
            String [] superInterfaces = aClass.getSuperInterfaces();
            for(int i = 0; i < superInterfaces.length; i++){
                    if (superInterfaces[i].equals(SERVICE_CONTROL_PACKAGE + "." + SERVICE_CONTROL)
                                || superInterfaces[i].equals(SERVICE_CONTROL) ){
                            return true;
                    }
            }                               
            return false;
    }
    
    
    /**
     * find the resource message with a particular key in this class's resources.
     * @param name the key that identifies the resource string to be found.
     * @param args a list of substitutions that will be interpolated into the message.
     * @return the resource string, or null if it could not be found
     */
    @Override
    protected String findResource(String name, Object... args){
        // Any exception from the loader becomes null, so a missing key gives the caller null
        // instead of an exception.
        try {
            return _resourceLoader.resource(name, args);
        } catch(Exception e){
            return null;
        }
    }
    
 
    /**
     * Runs the whole regeneration. It locates the source root and the WSDL, parses and checks the
     * WSDL, chooses a type family, and runs the generator into a temporary file beside the
     * original. It then loads that file and merges its imports, annotations and Callback interface
     * into controlClass. Each failure it detects is reported through error and ends the method by
     * returning, while unexpected exceptions propagate to GenerateServiceControlRequest.
     */
    private void generateServiceControl(IUpgradeContext context, JavaClass controlClass, String wsdlName) throws Exception {

        // for temp file creation
        IFile generated9SvcCtlSrcFile = null;
        JavaClass generatedControlClass = null;
        com.bea.wlw.filesystem.IFile generatedControlFile = null;
        
        try {
        
                String packageName = getPackageName(context);
    
                IFile svcCtlSrcFile = (IFile) context.getTarget();
                // This is the absolute file-system location of the folder that holds the control
                // source, not a workspace path.
                IPath srcFolder = svcCtlSrcFile.getParent().getLocation();
    
                //Cleanout the extra packages
                IPath partialPackagePath = getRelativePackagePath(packageName);
                // Strips one trailing segment per package level to reach the source root. For
                // example, .../src/com/acme with package com.acme becomes .../src.
                if (partialPackagePath != null)
                    srcFolder = srcFolder.removeLastSegments(partialPackagePath.segmentCount());
    
                
                IFile wsdlFile = null;      
                IPath wsdlPath = null;
                    
                // A name starting with # refers to a WSDL embedded in the source file. That WSDL
                // is extracted to a file first, and the file's real name and location then replace
                // the id.
                if(wsdlName.startsWith("#")) {
                    // work with an inline WSDL file, extract it first
                    wsdlName = wsdlName.substring(1);
                    wsdlFile = extractWSDLIntoFile(context, wsdlName);
                    if (wsdlFile != null) {
                        wsdlName = wsdlFile.getName();
                        wsdlPath = wsdlFile.getLocation();
                    }
                } else {
                    // external WSDL file, relative to the folder of the control source
                    wsdlFile = svcCtlSrcFile.getProject().getFile(
                                svcCtlSrcFile.getProjectRelativePath().removeLastSegments(1).append(wsdlName));
                    // The WSDL is resolved against the control's folder within its project, and
                    // its absolute location is needed later for the generator's relative path.
                    wsdlPath = wsdlFile.getLocation();
                    if (!wsdlFile.exists()) {
                        error(context, RSC_wsdlNotFound, new Object[] {wsdlFile.getLocation().toOSString()});
                        return;
                    }
                }
    
                // For an external WSDL a missing file has already returned above, so this mainly
                // covers inline extraction that failed (null) or produced no file on disk.
                if(wsdlFile == null || !wsdlFile.exists()) {
                    if (wsdlFile != null) {
                        error(context, RSC_wsdlNotFound, new Object[] {wsdlFile.getLocation().toOSString()});
                        return;
                    } else {
                        error(context, RSC_unknownWsdlNotFound, new Object[0]);
                        return;
                    }
                }
                
                
                // check to see that the wsdl is a usable definition, if not, tell the user
                
                WsdlDefinitions definitions = null;
                // A parse failure is logged and reported but does not return here. The null check
                // that follows ends the method instead.
                try {
                    definitions = getWsdlDefinitionsInstance(wsdlFile);
                } catch (IOException ioe) {
                    context.logException(ioe);
                    error(context, RSC_BadWsdlDefinition, new Object[0]);
                } catch (WsdlException w) {
                    context.logException(w);
                    error(context, RSC_BadWsdlDefinition, new Object[0]);
                }
   
                // noSupportedProtocol is consulted only once parsing has succeeded; a true result
                // ends generation with nothing written.
                if (definitions == null || noSupportedProtocol(definitions)) {
                        return;
                }
                  
                // generate the control with ServiceControlGenProcessor
                
                String typeFamily = getTypeFamily(controlClass, wsdlFile);
                
                // do additional pre-flight check for types
    
                if (typeFamily.equals(TypesGenProcessor.XBEANS_TYPE_FAMILY) && containsImportWithoutLocation(wsdlFile, context)) {
                    // This is reached only for the XBeans family, when some schema import has a
                    // namespace but no location and no schema in the WSDL declares that namespace.
                    // Generation stops before anything is written.
                    error(context, RSC_importWithoutLocation, new Object[0]);
                    return;
                }
                    
                ServiceControlGenProcessor ctrlGenProcess = new ServiceControlGenProcessor();
                // Source and output roots are both the source root. The WSDL is passed relative to
                // that root, so it must lie under the root; otherwise makePathRelativeTo returns
                // null. The output uses EXT_TEMP_Jcx, so the generated control sits beside the
                // original under a name the next step can predict.
                ctrlGenProcess.process(srcFolder.toFile(), 
                        srcFolder.toFile(), 
                        makePathRelativeTo(wsdlPath, srcFolder).toString(), 
                                null, 
                                typeFamily, 
                                packageName,
                                controlClass.getName(), 
                                false,
                                EXT_TEMP_Jcx, null);
                
                // load the generated control
                generated9SvcCtlSrcFile = svcCtlSrcFile.getParent().getFile(new Path(controlClass.getName() + EXT_TEMP_Jcx));

                // The compiler service is refreshed on the new file before it is loaded; otherwise
                // the lookup below could miss the freshly written source.
                CompilerSvc.get().refreshFile(generated9SvcCtlSrcFile.getLocation().toFile().toURI());
                generatedControlFile = FileSvc.get().getIFile(generated9SvcCtlSrcFile);
                // A null main class means the generated file could not be read as a class.
                // Generation is reported as failed, and the finally block still deletes the file.
                generatedControlClass = getMainClass(generatedControlFile);
                
                if(generatedControlClass == null) {
                    error(context, RSC_failedServiceControlGeneration, new Object[] {getFullyQualifiedName(controlClass) });
                    return;
                }
                
                // Imports go first, so the annotations and Callback interface copied afterwards
                // can resolve against the imports the generated file used.
                copyImports(generatedControlFile, controlClass.getDocument().getIFile());
                
                List<JavaAnnotationInstance> newSvcCtlClassAnnos = replicateAnnotation(generatedControlClass);
                
                // Each generated class annotation is added unless the class already has one of the
                // same type (see addAnnotation). Location annotations are rewritten before being
                // added.
                for(JavaAnnotationInstance anno : newSvcCtlClassAnnos) {
                    // warn SoapBinding Changed    
                    if(anno.getType().equals(ANNO_SOAP12) || anno.getType().equals(ANNO_JMS_SOAP12)){
                        warn(context, RSC_soap12WsdlNeedsToChange, new Object[0]);
                    }
    
                    if(!anno.getType().equals(ANNO_LOCATION)) {
                        addAnnotation(controlClass, anno);
                    } else {
                        // first determine if we are dealing with JMS
                        boolean jmsSoapProtocol = false;
                        // The protocol annotation may come before or after Location in the list,
                        // so the whole list is scanned, not just the annotations already seen.
                        for(JavaAnnotationInstance anno1 : newSvcCtlClassAnnos) {
                            String annoType = anno1.getType();
                           if(annoType.equals(ANNO_JMS_SOAP) || annoType.equals(ANNO_JMS_SOAP12)) {
                               jmsSoapProtocol = true;
                               break;
                           }
                        } 
                        JavaAnnotationInstance locationAnno = anno;
                        if(jmsSoapProtocol) {
                            // need to format the URL of the JMS Soap Protocol URL
                            locationAnno = formatJmsSoapURLInLocationAnnotation(context, anno);
                        }
                        
                        //upgrade relative url to absolute url
                        locationAnno = formatRelativeURLsInLocationAnnotation(context, locationAnno, 
                                                                              (String) context.
                                                                              getProperty(PROP_RelativeHTTPLocation), 
                                                                              (String) context.
                                                                              getProperty(PROP_RelativeJMSLocation));
                        
                        addAnnotation(controlClass, locationAnno);
                    }
            
                }


                // Only the first service in the WSDL supplies the schema type system that
                // isWrapped later uses.
                WsdlService service = (WsdlService)definitions.getServices().next();
                SchemaTypeSystem sts = schemaTypeSystemForWsdlService(service);
                                  
                // build list or operations and their bindings.
                HashMap<String, WSBinding> operationsBindings = createOperationsBindingsMap(definitions);
                // Collects, in method order, the SOAPBinding annotation built for each generated
                // method that matched an original method and a SOAP operation.
                List<JavaAnnotationInstance> bindingsUsed = new ArrayList<JavaAnnotationInstance>();
                
                copyAndAddMethodAnnotations(context, generatedControlClass, controlClass, sts, definitions, operationsBindings, bindingsUsed);
                
                // add binding annotation to control class based on one used on methods.
                if (!(bindingsUsed.isEmpty())) {
                    // The class-level binding is the first method's binding, whatever the other
                    // methods use; if no method matched, the class gets none.
                    addAnnotation(controlClass, bindingsUsed.get(0));
                } 
                
                // add annotation to indicate types are 8.1
                addAnnotation(controlClass, 
                              JavaElementUtil.createSimpleAnnotationInstance(USE_81_BINDING_TYPES_ANNOTATION));
        
                // Callback class handling
                                
                if (!(hasCallbackInterface(controlClass))) {
                
                /*
                * add public interface Callback extends com.bea.control.ServiceControl.Callback{ }
                */
                        
                JavaClass callbackClass = generatedControlClass.getClass(CALLBACK);
                
                // remove javadoc
                List<V9JavaDocComment> childrenToRemove = callbackClass.getChildrenByClass(V9JavaDocComment.class);
                
                // The generated Callback is stripped of its doc comments and its methods before
                // being moved, so the control gains an interface declaration with no body members.
                for (Iterator<V9JavaDocComment> it = childrenToRemove.iterator(); it.hasNext();) {
                        callbackClass.removeChild(it.next());
                }
                
                //remove generated methods
                List<JavaMethod> methodsToRemove = callbackClass.getChildrenByClass(JavaMethod.class);
                
                for (JavaMethod meth : methodsToRemove) {
                 callbackClass.removeChild(meth);
                }
                
                // add interface to control class
                JavaElementUtil.requestAddChildAndImports(controlClass, callbackClass);
                
                }
                
        } finally {
            // delete generated file and unload the class indicators
            
            generatedControlClass = null;
            // The finally block runs on every early return and on exceptions. Once the generated
            // file has been opened as a filesystem file, it is removed even when merging failed
            // part-way.
            generated9SvcCtlSrcFile = null;
            
            if (generatedControlFile != null) {
                try {
                    // A failed delete is swallowed so that it cannot replace an exception already
                    // propagating from the try block.
                    generatedControlFile.delete();
                } catch (Exception e) {
                     // deleting it can cause out of sync message, its ok cause it will actually get deleted
                    
                }
                generatedControlFile = null;
            }
            
        }
    }

    /**
     * Returns the part of path below parent, with the device cleared so the result is truly
     * relative. For example, parent C:/ws/src and path C:/ws/src/pkg/a.wsdl give pkg/a.wsdl. It
     * returns null if either argument is null or parent is not a prefix of path.
     */
    private IPath makePathRelativeTo(IPath path, IPath parent) {
        if(path == null || parent == null || !parent.isPrefixOf(path)) {
            return null;
        }
        IPath result = path.removeFirstSegments(parent.segmentCount());
        result = result.setDevice(null);
        return result;
    }
    
    // look through the the xsd:imports for any import without a schema location. This is an invalid case
    private boolean containsImportWithoutLocation(IFile wsdlFile, IUpgradeContext context) {
        // check to see that the wsdl is a usable definition, if not, tell the user
        WsdlDefinitions definitions = null;
        try {
            // The WSDL is parsed again here instead of reusing the caller's definitions. A parse
            // failure reports the error and leaves definitions null, so the method returns false.
            definitions = getWsdlDefinitionsInstance(wsdlFile);
        } catch (IOException i) {
            context.logException(i);
            error(context, RSC_BadWsdlDefinition, new Object[0]);
        } catch (WsdlException w) {
            context.logException(w);
            error(context, RSC_BadWsdlDefinition, new Object[0]);
        }
        
        try {
            if(definitions != null) {
                // get all the schemas
                SchemaDocument[] schemas = definitions.getTypes().getSchemaArray();
                // look through all the schemas
                for(int i=0; i < schemas.length; i++) {
                    // look through all the imports
                    ImportDocument.Import[] imports = schemas[i].getSchema().getImportArray();
                    for(int y=0; y < imports.length; y++) {
                        // Only imports that name a namespace but give no location count. An import
                        // with neither is ignored, as is any import with a location.
                        if(imports[y].getSchemaLocation() == null && imports[y].getNamespace() != null) {
                            // check for url that is not specified in a schemaLocation
                            if(!isSchemaIncluded(imports[y].getNamespace(),schemas)) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            UpgradePlugin.logException(e);
            //Something is wrong with the wsdl definition, no need to fail
            return false;
        }
            
        return false;
    }

    /**
     * Compares the import namespace with each schema's target namespace using equals, so a schema
     * with no target namespace never satisfies an import.
     */
    private boolean isSchemaIncluded(String importSchemaNamespace, SchemaDocument[] schemas) {
        for(SchemaDocument schemaDocument : schemas){
            // the import is satisfied by a schema of the WSDL with a matching target namespace
            if ((importSchemaNamespace.equals(schemaDocument.getSchema().getTargetNamespace()))) {
                return true;
            }
        }
   
        return false;
    }
    

    /**
     * Builds a new Location annotation with the same properties. Every array member is copied
     * header-only and refilled with its expressions, whose values have been parsed and
     * re-serialised through JMSSoapUrlFactory. Only array members are carried over, not plain
     * expression children of the original.
     */
    private JavaAnnotationInstance formatJmsSoapURLInLocationAnnotation(
                                               IUpgradeContext context, 
                                               JavaAnnotationInstance locationAnno) {
 
        JavaAnnotationInstance newLocationAnno = cloneJavaAnnotationInstancePropertiesOnly(locationAnno);
        
        List<JavaAnnotationArrayMember> arrayMemberList = locationAnno.getChildrenByClass(JavaAnnotationArrayMember.class);
        for(JavaAnnotationArrayMember arrayMember : arrayMemberList) {
            List<JavaExpression> expList = arrayMember.getChildrenByClass(JavaExpression.class);
            JavaAnnotationArrayMember newArrayMember = cloneJavaAnnotationArrayMemberPropertiesOnly(arrayMember);
            for(JavaExpression exp : expList) {
               // first we have to parse the string
                String url = null;
               JMSSoapUrl soapUrl = JMSSoapUrlFactory.parse(exp.getValue());
               if (soapUrl != null) {
                   url = soapUrl.toString();
               }
               
               // If parsing returns null, the user is warned and the original text is kept, so one
               // bad URL does not drop the entry from the array.
               if(url == null) {
                   //failed to format properly, tell them it may not work at runtime
                   warn(context, RSC_failedFormatJmsSoapURL, new Object[]{exp.getValue()});
                   url = exp.getValue(); //leave it as is
               }
               JavaExpression newExp = cloneJavaExpression(exp);
               newExp.setValue(url);
               newArrayMember.addChild(newExp);
            }
            newLocationAnno.addChild(newArrayMember);
        }
        
        return newLocationAnno;
    }
    
    /**
     * Turns the relative http-url and jms-url from the jc:location tag into absolute URLs. It
     * returns the annotation untouched when neither is set or when it has no "urls" member. The
     * returned annotation holds only the rebuilt "urls" member, which starts empty, so the converted
     * URLs take the place of the existing ones.
     */
    private JavaAnnotationInstance formatRelativeURLsInLocationAnnotation(
            IUpgradeContext context,
            JavaAnnotationInstance locationAnno, String httpUrl, String jmsUrl) {
        
        // With no relative URL from a jc:location tag, the generated annotation is used exactly as
        // produced.
        if ( (null==httpUrl) && (null==jmsUrl)) {
            return locationAnno;
        }
        
        JavaAnnotationArrayMember urls = null;
        
        List<JavaAnnotationArrayMember> arrayMemberList = locationAnno.getChildrenByClass(JavaAnnotationArrayMember.class);
        // If several members are named urls, the last one seen is the one cloned.
        for(JavaAnnotationArrayMember arrayMember : arrayMemberList) {
            if (!arrayMember.getName().equals(ATTR_urls)){//only deal with the "urls" property of this annotation
                continue;
            }   
            urls = cloneJavaAnnotationArrayMemberPropertiesOnly(arrayMember);
        }

        if (null == urls) {
            return locationAnno;
        }

        // Turns the package into a path prefix with a trailing slash: com.acme becomes com/acme/.
        // The default package stays empty, so no stray slash is added.
        String packagePath = getPackageName(context);
        packagePath = packagePath.replace('.', '/');
        if (!packagePath.equals("")) {
            packagePath += '/';
        }
        
        JavaAnnotationInstance newLocationAnno = cloneJavaAnnotationInstancePropertiesOnly(locationAnno);

        // A relative URL gets the package prefix and http:, so Svc.jws in com.acme becomes
        // http:com/acme/Svc.jws. A leading slash means it is relative to the root: /Svc.jws
        // becomes http:Svc.jws. Anything starting with http, https included, is kept as is.
        if (null != httpUrl) {
            if (!httpUrl.startsWith("http")) {
                if (!httpUrl.startsWith("/")) {
                    httpUrl = packagePath + httpUrl;
                } else {
                    httpUrl = httpUrl.substring(1);
                }
                httpUrl = "http:" + httpUrl;
            }

            urls.addChild(JavaElementUtil.createSimpleJavaExpression(null, httpUrl));
        }

        // The original is kept so that a failed parse falls back to the value exactly as the tag
        // gave it, without the jms: and package prefix added below.
        String originalJMSUrl = jmsUrl;
        if (null != jmsUrl) {
            String formatedJMSUrl = null;
            if (jmsUrl.startsWith("jms:///")) {
                formatedJMSUrl = jmsUrl;
            } else {
                if (!jmsUrl.startsWith("jms")) {
                    jmsUrl = "jms:" + packagePath + jmsUrl;
                }

                JMSSoapUrl soapUrl = JMSSoapUrlFactory.parse(jmsUrl);
                if (soapUrl != null) {
                    formatedJMSUrl = soapUrl.toString();
                }

                if (formatedJMSUrl == null) {
                    formatedJMSUrl = originalJMSUrl;
                }
            } 
            urls.addChild(JavaElementUtil.createSimpleJavaExpression(null, formatedJMSUrl));
        }

        newLocationAnno.addChild(urls);

        return newLocationAnno;
    }

    
    /**
     * Pairs each generated method with an original method. The pair is found by converting the
     * original's name with JsTypeBase.getJavaName and lowering its first letter; for example, if
     * that yields GetQuote, the comparison uses getQuote. A paired original gets copies of the
     * generated method's annotations, plus a SOAPBinding built from the operation's binding and,
     * when the name changed, an EndpointMethodName.
     */
    private void copyAndAddMethodAnnotations(IUpgradeContext context, JavaMember fromMember, JavaMember toMember, SchemaTypeSystem sts, 
                     WsdlDefinitions wsdlDefinitions, HashMap<String, WSBinding> operationsBindings, List<JavaAnnotationInstance> bindingsUsed) throws InvalidElementException {
        
        List<JavaMethod> fromMethodList = fromMember.getChildrenByClass(JavaMethod.class);
        List<JavaMethod> toMethodList = toMember.getChildrenByClass(JavaMethod.class);
        
        for (JavaMethod fromMethod : fromMethodList) {
            JavaMethod methodFound = null;
            String originalToMethodName = null;
            String mangledToMethodName = null;
            // The first original method whose converted name matches wins. The two name variables
            // keep the last examined method's values, but they are read only when a match was
            // found.
            for (JavaMethod toMethod : toMethodList) {
                originalToMethodName = toMethod.getName();
                mangledToMethodName = JsTypeBase.getJavaName(originalToMethodName);
                mangledToMethodName = Character.toLowerCase(mangledToMethodName.charAt(0)) + mangledToMethodName.substring(1);           
                if (fromMethod.getName().equals(mangledToMethodName)) {
                    methodFound = toMethod;
                    break;
                }
            }
            
            if (methodFound != null) {
                // copy the annotations
                copyAnnotations(fromMethod, methodFound);
                
                // now add the binding anno as well
                WsdlOperation wsdlOperation = getOperationForMethod(methodFound, wsdlDefinitions);
                
                if (wsdlOperation != null) {
                    
                    // The binding map is keyed by the operation's local name, as built by
                    // createOperationsBindingsMap.
                    WSBinding binding = operationsBindings.get(wsdlOperation.getName().getLocalPart());
                    String style;
                    // Any style other than rpc is treated as document, and any use other than
                    // ENCODED as literal.
                    if (binding.getStyle().equals(RPC)) {
                        style = ANNO_SERVICE_CONTROL_STYLE_RPC;
                    } 
                    else {
                        style = ANNO_SERVICE_CONTROL_STYLE_DOCUMENT;
                    }
                    String use;
                    if (binding.getUse().equals(ENCODED)) {
                        use = ANNO_SERVICE_CONTROL_USE_ENCODED;
                    } 
                    else {
                        use = ANNO_SERVICE_CONTROL_USE_LITERAL;
                    }   
                
                    // add the annotation 
                    JavaAnnotationInstance soapBindingAnno = 
                        JavaElementUtil.createSimpleAnnotationInstance(ANNO_SERVICE_CONTROL_SOAP_BINDING);
                    soapBindingAnno.addChild(
                        JavaElementUtil.createSimpleJavaExpression(STYLE, style, "EXPRESSION"));
                    soapBindingAnno.addChild(
                           JavaElementUtil.createSimpleJavaExpression(USE, use, "EXPRESSION"));
                           
                    // The parameter style is added only for document style, and isWrapped decides
                    // it from the operation's messages and the schema type system.
                    if (style.equals(ANNO_SERVICE_CONTROL_STYLE_DOCUMENT)) {
                    
                        boolean isWrapped = isWrapped(context, methodFound, wsdlOperation, wsdlOperation.getInput(), 
                                                                wsdlOperation.getOutput(), sts);
                        String parameterStyle ;
                        if (isWrapped) { 
                            parameterStyle = ANNO_SERVICE_CONTROL_PARAMETERSTYLE_WRAPPED;
                        } else {
                            parameterStyle = ANNO_SERVICE_CONTROL_PARAMETERSTYLE_BARE;
                        }         
                        soapBindingAnno.addChild(JavaElementUtil.createSimpleJavaExpression(PARAMETER_STYLE, parameterStyle, "EXPRESSION"));          
                    }
                    
                    addAnnotation(methodFound, soapBindingAnno);
                    bindingsUsed.add(soapBindingAnno);
                    
                    // if we are under the same name already skip this step
                    if (!(mangledToMethodName.equals(originalToMethodName))) {
                        addEndpointMethodNameAnnotation(fromMethod, methodFound);  
                    }
                    
                }
            }
        }   
    }
    /**
     * Walks every binding's port type, skipping null entries and port types whose local name ends
     * in HttpGet, HttpPost, HttpXML or JmsXML. It returns the first operation whose local name
     * equals the method name exactly, or null when there is none. A port type shared by several
     * bindings is scanned once per binding.
     */
    protected WsdlOperation getOperationForMethod(JavaMethod javaMethod, WsdlDefinitions definitions) {    
        
        // find the operation by going through only the soap port types, not the http and jms xml ones
        Iterator bindingIterator = definitions.getBindings();
        while (bindingIterator.hasNext()) {
                    WsdlBinding binding = (WsdlBinding)bindingIterator.next();
                    if(binding == null) {
                        continue;
                    }
                    WsdlPortType portType = binding.getPortType();
                    if(portType == null) {
                        continue;
                    }
                    QName portTypeName = portType.getName();
                    if(portTypeName == null || portTypeName.getLocalPart() == null) {
                        continue;
                    }
                    if (portTypeName.getLocalPart().endsWith("HttpGet") ||
                        portTypeName.getLocalPart().endsWith("HttpPost") ||
                        portTypeName.getLocalPart().endsWith("HttpXML") ||
                        portTypeName.getLocalPart().endsWith("JmsXML")) {
                            continue;   // skip these portypes, we are only interested in the soap ones
                    }

                    Iterator i = portType.getOperations();
                    while(i.hasNext()) {
                        WsdlOperation operation = (WsdlOperation) i.next();
                        if(operation.getName().getLocalPart().equals(javaMethod.getName())) {
                            return operation;
                        }
                    }
                }
                
                return null;
    }
    
    /**
     * Only directly nested classes are examined, and the first that isCallbackInterface accepts is
     * enough.
     */
    private boolean hasCallbackInterface(JavaMember toMember) throws InvalidElementException {
        
        List<JavaClass> toClassList = toMember.getChildrenByClass(JavaClass.class);
        if (toClassList == null) {
            return false;
        }
        // look for inner class
        for (JavaClass c : toClassList) {
            if (isCallbackInterface(c)) {
                return true;
            }   
        }   
 
        return false;
    }
    
    /**
     * Deep-copies the class annotations of the generated control. SOAPBinding annotations are
     * skipped here because copyAndAddMethodAnnotations builds its own from the WSDL bindings and
     * adds the first one to the class.
     */
    private List<JavaAnnotationInstance> replicateAnnotation(JavaMember fromMember) {
        List<JavaAnnotationInstance> clonedAnnos = new ArrayList<JavaAnnotationInstance>();
        
        List<JavaAnnotationInstance> annos = fromMember.getChildrenByClass(JavaAnnotationInstance.class);
        for(JavaAnnotationInstance anno : annos) {
                if (anno.getType().endsWith(ANNO_SERVICE_CONTROL_SOAP_BINDING)) {
                        continue;       // don't do this for soap binding they aren't right
                } 
                
                clonedAnnos.add(cloneJavaAnnotationInstance(anno));
            }
        
        return clonedAnnos;     
    }
    
    /**
     * Each annotation is deep-cloned before being added, so the original member never shares
     * elements with the temporary file that is about to be deleted.
     */
    private void copyAnnotations(JavaMember fromMember, JavaMember toMember) throws InvalidElementException {
    
          List<JavaAnnotationInstance> annos = fromMember.getChildrenByClass(JavaAnnotationInstance.class);
          for(JavaAnnotationInstance anno : annos) {
            addAnnotation(toMember, cloneJavaAnnotationInstance(anno));
          }
    }
    
    private void addEndpointMethodNameAnnotation(JavaMember fromMember, JavaMember toMember) throws InvalidElementException {
    // The method name is wrapped in double quotes so the annotation value is a string literal, for
    // example "getQuote".
    JavaAnnotationInstance epAnno = JavaElementUtil.createSimpleAnnotationInstance(ANNO_ENDPOINT_METHOD, "\"" + 
                                                                                           fromMember.getName() + "\"");
        addAnnotation(toMember, epAnno);
    }
    
    /**
     * Adds to the control's unit every import of the temporary unit whose name is not already
     * present, comparing names as exact strings. Thus java.util.* and java.util.List count as
     * different imports.
     */
    private void copyImports(com.bea.wlw.filesystem.IFile fromFile, com.bea.wlw.filesystem.IFile toFile) throws InvalidElementException {
                
        JavaUnit tempUnit = getJavaUnit(fromFile);
        JavaUnit controlUnit = getJavaUnit(toFile);
        
        List<JavaImport> tempImportList = tempUnit.getChildrenByClass(JavaImport.class);
        List<JavaImport> controlImportList = controlUnit.getChildrenByClass(JavaImport.class);
        
        for (JavaImport tempImport : tempImportList) {
                boolean exists = false;
                for (JavaImport controlImport : controlImportList) {
                        if (controlImport.getName().equals(tempImport.getName())) {
                                exists = true;
                                break;
                        }
                }
                if (!exists) {
                        // add import to control
                        JavaImport newImport = new JavaImport();
                        newImport.setName(tempImport.getName());
                        controlUnit.requestAddChild(newImport);
                }       

        }
    }
    
    /**
     * Skips the new annotation when the member already has one whose type equals the new type, or
     * is its unqualified tail. Existing ServiceControl.Location blocks a new
     * com.bea.control.ServiceControl.Location, but an existing qualified name does not block a new
     * short one.
     */
    private void addAnnotation(JavaMember member, JavaAnnotationInstance annotation) throws InvalidElementException{
        ArrayList<String> existingAnnos = new ArrayList<String>();
        Iterator anIt = member.getChildrenByClass(JavaAnnotationInstance.class).iterator();
        
        while(anIt.hasNext()){
            existingAnnos.add(((JavaAnnotationInstance)anIt.next()).getType());
        }

        String newName = annotation.getType();
        
        for(String exName : existingAnnos){
            if (newName.equals(exName) || newName.endsWith("." + exName)) {
                return;
            }
        }
        
        JavaElementUtil.requestAddChildAndImports(member, annotation);
    }
    
    /**
     * Copies the name, argument and default flags and type, but no children; callers add only the
     * members they want.
     */
    private JavaAnnotationInstance cloneJavaAnnotationInstancePropertiesOnly(JavaAnnotationInstance original) {
        JavaAnnotationInstance copy = JavaElementUtil.createSimpleAnnotationInstance(original.getName());
        copy.setIsArgument(original.getIsArgument());
        copy.setIsDefault(original.getIsDefault());
        copy.setType(original.getType());
        
        return copy;
    }
    
    /**
     * The clone holds all expression children first and then all array members, so the original's
     * interleaving of the two kinds is not kept.
     */
    private JavaAnnotationInstance cloneJavaAnnotationInstance(JavaAnnotationInstance original) {
        JavaAnnotationInstance copy = cloneJavaAnnotationInstancePropertiesOnly(original);
        
        List<JavaExpression> expList = original.getChildrenByClass(JavaExpression.class);
        for (JavaExpression exp : expList) {
                copy.addChild(cloneJavaExpression(exp));
        }
        
        List<JavaAnnotationArrayMember> arrayMemberList = original.getChildrenByClass(JavaAnnotationArrayMember.class);
        for (JavaAnnotationArrayMember arrayMember : arrayMemberList) {
            copy.addChild(cloneJavaAnnotationArrayMember(arrayMember));
        }
        
        return copy;
    }
    
    private JavaAnnotationArrayMember cloneJavaAnnotationArrayMember(JavaAnnotationArrayMember original) {
        JavaAnnotationArrayMember copy = cloneJavaAnnotationArrayMemberPropertiesOnly(original);
        
        List<JavaExpression> expList = original.getChildrenByClass(JavaExpression.class);
        for (JavaExpression exp : expList) {
                copy.addChild(cloneJavaExpression(exp));
        }
        
        return copy;
    }
    
    private JavaAnnotationArrayMember cloneJavaAnnotationArrayMemberPropertiesOnly(JavaAnnotationArrayMember original) {
        // The copy is created with a null parent and is attached later by addChild.
        JavaAnnotationArrayMember copy = new JavaAnnotationArrayMember(null);
        copy.setIsArgument(original.getIsArgument());
        copy.setIsDefault(original.getIsDefault());
        copy.setName(original.getName());
        return copy;
    }
    
    private JavaExpression cloneJavaExpression(JavaExpression original) {
        // Every scalar property is copied, so the clone can have its value replaced without
        // touching the original.
        JavaExpression copy = new JavaExpression(null);
        
        copy.setExpressionType(original.getExpressionType());
        copy.setName(original.getName());
        copy.setIsArgument(original.getIsArgument());
        copy.setValue(original.getValue());
        copy.setIsDefault(original.getIsDefault());
        
        return copy;
    }
    
    // a control is xbean if the wsdl is document-style and literal and the control
    // has no Serializable static inner class, otherwise its tylar.
    private String getTypeFamily(JavaClass svcCtlClass, IFile wsdlFile) {
        // This is computed before the file is read, because a Serializable static nested class
        // forces tylar even for a document-literal WSDL.
        boolean hasComplexTypeInnerClass = hasComplexTypeInnerClass(svcCtlClass);
        Document doc = null;
        FileReader wsdlXml = null;
        try {
            doc = EclipseDomUtil.doc(wsdlXml = new FileReader(wsdlFile.getLocation().toFile()));
            // DOM tag names include any prefix. Only unprefixed types, binding, operation, input
            // and output elements match here, while binding, operation and body children are found
            // by suffix, which catches prefixed SOAP elements.
            if(doc.getElementsByTagName(WSDL_TYPES).getLength() == 0) {
                return TypesGenProcessor.TYLAR_TYPE_FAMILY; //there is no schema, so must not be xbean
            }
            NodeList bindings = doc.getElementsByTagName(WSDL_BINDING);
            for(int i=0; i < bindings.getLength(); i++) {
                Node binding = bindings.item(i);
                NodeList children = binding.getChildNodes();
                for(int j=0; j < children.getLength(); j++) {
                    Node child = children.item(j);
                    String nodeName = child.getNodeName();
                    if(nodeName != null) {
                        // A binding-level style of rpc decides tylar at once. Document style at
                        // this level is not remembered, and only an operation's own style feeds
                        // the document-literal test below.
                        if(nodeName.endsWith(WSDL_BINDING)) {
                            Node style = child.getAttributes().getNamedItem(WSDL_STYLE);
                            if(style!= null) {
                                String styleValue = style.getNodeValue();
                                if(styleValue != null && styleValue.equals(RPC)) {
                                    return TypesGenProcessor.TYLAR_TYPE_FAMILY; // rpc style
                                }
                            }
                        } else if(nodeName.equals(WSDL_OPERATION)) {
                            NodeList opNodes = child.getChildNodes();
                            String styleValue = null;
                            for(int k=0; k < opNodes.getLength(); k++) {
                                Node opNode = opNodes.item(k);
                                String opNodeName = opNode.getNodeName();
                                if(opNodeName != null) {
                                    // styleValue is set only by the operation's own SOAP operation
                                    // element. If that element is missing or comes after the
                                    // input, styleValue is still null when the body is reached,
                                    // which yields tylar.
                                    if(opNodeName.endsWith(WSDL_OPERATION)) {
                                        Node style = opNode.getAttributes().getNamedItem(WSDL_STYLE);
                                        if(style!= null) {
                                            styleValue = style.getNodeValue();
                                            if(styleValue != null && styleValue.equals(RPC)) {
                                                return TypesGenProcessor.TYLAR_TYPE_FAMILY;  // rpc style
                                            }
                                        }
                                    } 
                                    if(opNodeName.equals(WSDL_INPUT) || opNodeName.equals(WSDL_OUTPUT)) {
                                        NodeList inputNodes = opNode.getChildNodes();
                                        for(int l=0; l < inputNodes.getLength(); l++) {
                                            Node inputNode = inputNodes.item(l);
                                            String inputNodeName = inputNode.getNodeName();
                                            if(inputNodeName != null && inputNodeName.endsWith(WSDL_BODY)) {
                                                Node use = inputNode.getAttributes().getNamedItem(WSDL_USE);
                                                if(use!= null) {
                                                    String useValue = use.getNodeValue();
                                                    // The first body with a use attribute decides the
                                                    // family for the whole WSDL: literal with an
                                                    // operation style of document gives XBeans (unless a
                                                    // Serializable nested class exists), and anything
                                                    // else gives tylar.
                                                    if(LITERAL.equals(useValue) && DOCUMENT.equals(styleValue)) {
                                                        
                                                        // a Serializable static inner class makes it type tylar.
                                                        
                                                        if(hasComplexTypeInnerClass) {
                                                            return TypesGenProcessor.TYLAR_TYPE_FAMILY;
                                                        } 
                                                        
                                                        return TypesGenProcessor.XBEANS_TYPE_FAMILY; // literal, document style
                                                    } else {
                                                        return TypesGenProcessor.TYLAR_TYPE_FAMILY; // not literal, or not document style
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
        } finally {
            // Closing runs whether or not parsing succeeded; any exception from parsing or closing
            // is swallowed, and the method falls through to tylar.
            try{
                wsdlXml.close();
            } catch(Exception e) {
            }
        }
        // Reached when no body with a use attribute was found, or when reading or parsing the file
        // failed.
        return TypesGenProcessor.TYLAR_TYPE_FAMILY; //binding not found
    }

    /**
     * True only for a nested class that is static and lists Serializable among its
     * super-interfaces, by full or simple name.
     */
    private boolean hasComplexTypeInnerClass(JavaClass svcCtlClass) {
        List<JavaClass> classList = svcCtlClass.getChildrenByClass(JavaClass.class);
        // look for inner class
        for (JavaClass innerClass : classList) {
            String [] superInterfaces = innerClass.getSuperInterfaces();
            if (superInterfaces == null) {
                continue;
            }
            for(int j = 0; j < superInterfaces.length; j++){
                if ((superInterfaces[j].equals(Serializable.class.getName()) ||
                        superInterfaces[j].equals(Serializable.class.getSimpleName())) &&
                              innerClass.getStatic()) {
                    return true;
                }
            }
        }

        return false;
    }   

    private String getPackageName(IUpgradeContext context) {
        // The context must hold a map of syntax trees under the IAst class name, keyed by the
        // target's full path in OS form. A missing entry, or a root that is not a compilation
        // unit, gives the empty string, meaning the default package.
        @SuppressWarnings("unchecked")
        Map<String, IAst> astMap = (Map<String, IAst>)context.getProperty(IAst.class.getName());
        
        IAst ast = astMap.get(context.getTarget().getFullPath().toOSString());      
        if(ast != null && ast.getRoot() instanceof ICompilationUnit) {
            return ((ICompilationUnit)ast.getRoot()).getPackage().toString();
        }
               
        return "";
    }
    
    /**
     * True for an interface named CALLBACK, or for one extending the callback by its full or
     * ServiceControl-qualified name. Classes that are not interfaces are always rejected.
     */
    private boolean isCallbackInterface(JavaClass javaClass) {
        if (!javaClass.getIsInterface()) {
                return false;
        }

        if (javaClass.getName().equals(CALLBACK)) {
                return true;
        }
                
        String[] superInterfaces = javaClass.getSuperInterfaces();
        if (superInterfaces == null) {
                return false;
        }
                        
        for (int i = 0; i < superInterfaces.length; i++) {
            if (superInterfaces[i].equals(CALLBACK_CLASS_NAME_FULLY_QUALIFIED) ||
                    superInterfaces[i].equals(CALLBACK_CLASS_NAME)) {
                    return true;
        }
        }

        return false;
    }
    
    /**
     * Finds the WSDL the same way generateServiceControl does, but reports a missing external file
     * by its workspace path. An inline WSDL is therefore extracted here at tag time and again at
     * generation time. Parse errors are logged and reported, and null is returned.
     */
    private WsdlDefinitions getWsdlDefinitions(IUpgradeContext context, String wsdlName, IFile svcCtlSrcFile) {
        
        IFile wsdlFile = null;
        
        // look for wsdl/#id
        if(wsdlName.startsWith("#")) {
            // this wsdl is inline in the java file
            wsdlName = wsdlName.substring(1);
            wsdlFile = extractWSDLIntoFile(context, wsdlName);
            if (wsdlFile == null){
                return null;
            }
        } else {
            // assume a relative path
            wsdlFile = getRelativeExternalWsdlFile(svcCtlSrcFile, wsdlName);
            if(!wsdlFile.exists()) {
                error(context, RSC_wsdlNotFound, new Object[] {wsdlFile.getFullPath().toString()});
                return null;
            }
        }
        
        WsdlDefinitions definitions = null;
        try {
            definitions = getWsdlDefinitionsInstance(wsdlFile);
        } catch (WsdlException e) {
            context.logException(e);
            error(context, RSC_BadWsdlDefinition, new Object[0]);
        } catch (IOException ioe) {
            context.logException(ioe);
            error(context, RSC_BadWsdlDefinition, new Object[0]);
        }
        
        return definitions;
    }
    
    private IFile getRelativeExternalWsdlFile(IFile svcCtlSrcFile, String wsdlName) {
        // The WSDL name is appended to the folder's project path as text, so Bar.wsdl beside
        // src/pkg/Foo.jcx becomes src/pkg/Bar.wsdl in the same project.
        String wsdlProjRelativePath = svcCtlSrcFile.getParent().getProjectRelativePath().
                                                    addTrailingSeparator().toString() + wsdlName;
        
        return svcCtlSrcFile.getProject().getFile(wsdlProjRelativePath);
    }
    
    /**
     * Defers generation until edits are applied. The state is captured when the tags are read, and
     * performEdit uses the captured context, not the one it receives.
     */
    protected class GenerateServiceControlRequest extends JavaEditRequest {

        private IUpgradeContext context;
        private JavaClass controlClass;
        private String wsdlName;
        
        public GenerateServiceControlRequest(IUpgradeContext context, JavaClass controlClass, String wsdlName) {
            this.context = context;
            this.controlClass = controlClass;
            this.wsdlName = wsdlName;
        }
        
        public void performEdit(IUpgradeContext aContext) throws InvalidElementException {
            try {
                // Any Throwable, including those from the generator, is logged and reported with
                // its message, so a failed generation never reaches the code applying the edits.
                generateServiceControl(context, controlClass, wsdlName);
            } catch (Throwable e){
                context.logException(e);
                error(context, RSC_generationError, new Object[]{e.getMessage()});
            }
        }

        public String getDescription() {
            // The description comes from this class's resources; it is null if the key cannot be
            // resolved.
            return getResource(RSC_extractAndGenerate, new Object[0]);
        }       
    }
    
    /* Constants */

    private static final String PROP_RelativeJMSLocation = ServiceControlUpgrader.class.getName() + "PROP_RelativeJMSLocation";
                
    /**
     * The key is the class name followed directly by the suffix, with no separator, and it matches
     * the key used when the jc:location tag was read.
     */
    private static final String PROP_RelativeHTTPLocation = ServiceControlUpgrader.class.getName() + "PROP_RelativeHTTPLocation";                                                                   

    /**
     * Used with contains, not equals, so the tag is found under any prefix.
     */
    private static final String TAG_WSDL = ":wsdl";
    
    private static final String TAG_EDITOR_INFO_LINK = "editor-info:link";
    
    private static final String ATTR_autogen = "autogen";
    
    private static final String ATTR_source = "source";
    
    private static final String TAG_LOCATION = "jc:location";
        
    /**
     * The generated file is named after the control class with this suffix, and it is deleted once
     * the merge finishes.
     */
    private static final String EXT_TEMP_Jcx = ".temp.jcx";     
        
    private static final String WSDL_TYPES = "types";
    
    private static final String WSDL_BINDING = "binding";
    
    private static final String WSDL_STYLE = "style";
        
    private static final String WSDL_OPERATION = "operation";
        
    private static final String WSDL_BODY = "body";
        
    private static final String WSDL_USE = "use";
    
    private static final String WSDL_INPUT = "input";
    
    private static final String WSDL_OUTPUT = "output";
    
    /**
     * Compared both against style attributes read from the DOM and against the style reported by a
     * WSBinding.
     */
    private static final String RPC = "rpc";
    
    private static final String DOCUMENT = "document";
    
    private static final String LITERAL = "literal";    
    
    private static final String SERVICE_CONTROL_PACKAGE = "com.bea.control";
    
    private static final String SERVICE_CONTROL = "ServiceControl";
    
    private static final String CALLBACK_CLASS_NAME_FULLY_QUALIFIED = "com.bea.control.ServiceControl.Callback";
    
    private static final String CALLBACK_CLASS_NAME = "ServiceControl.Callback";
    
    /**
     * The annotation types in this group are compared with equals against the types the generator
     * writes, so they must match its spelling exactly.
     */
    private static final String ANNO_SOAP12 = "ServiceControl.HttpSoap12Protocol";
    
    private static final String ANNO_LOCATION = "ServiceControl.Location";

    private static final String ANNO_WSDL = "ServiceControl.WSDL";

    private static final String ANNO_JMS_SOAP = "ServiceControl.JmsSoapProtocol";

    private static final String ANNO_JMS_SOAP12 = "ServiceControl.JmsSoap12Protocol";
    
    private static final String ANNO_EXT_CB_EVEN = "ServiceControl.ExternalCallbackEvent";
    
    /**
     * These are the full enum constant names written as expression values into the SOAPBinding
     * annotations built for each method.
     */
    private static final String ANNO_SERVICE_CONTROL_STYLE_RPC = "com.bea.control.ServiceControl.SOAPBinding.Style.RPC";
        
    private static final String ANNO_SERVICE_CONTROL_STYLE_DOCUMENT = "com.bea.control.ServiceControl.SOAPBinding.Style.DOCUMENT";
    
    private static final String ANNO_SERVICE_CONTROL_USE_ENCODED = "com.bea.control.ServiceControl.SOAPBinding.Use.ENCODED";
    
    private static final String ANNO_SERVICE_CONTROL_USE_LITERAL = "com.bea.control.ServiceControl.SOAPBinding.Use.LITERAL";
    
    /**
     * Used both to filter class-level annotations by suffix and to create each method's
     * SOAPBinding annotation.
     */
    private static final String ANNO_SERVICE_CONTROL_SOAP_BINDING = "ServiceControl.SOAPBinding";
    
    private static final String ANNO_SERVICE_CONTROL_PARAMETERSTYLE_WRAPPED = "com.bea.control.ServiceControl.SOAPBinding.ParameterStyle.WRAPPED";
    
    private static final String ANNO_SERVICE_CONTROL_PARAMETERSTYLE_BARE = "com.bea.control.ServiceControl.SOAPBinding.ParameterStyle.BARE";
    
    private static final String ATTR_SERVICE = "service";
    
    private static final String ATTR_jms_url = "jms-url";

    private static final String ATTR_http_url = "http-url";
    
    private static final String ATTR_urls = "urls"; 
    
    private static final String ANNO_ENDPOINT_METHOD = "ServiceControl.EndpointMethodName";
                
    
    /**
     * The RSC constants are message keys resolved through findResource against this class's
     * resource loader.
     */
    private static final String RSC_wsdlNotSpecified = "wsdlNotSpecified";
    
    private static final String RSC_extractAndGenerate = "extractAndGenerate";
    
    private static final String RSC_generationError = "generationError";
    
    private static final String RSC_wsdlNotFound = "wsdlNotFound";
    
    private static final String RSC_unknownWsdlNotFound = "unknownWsdlNotFound";
    
    private static final String RSC_failedFormatJmsSoapURLSvcNameNotFound = "failedFormatJmsSoapURLSvcNameNotFound";
    
    private static final String RSC_failedFormatJmsSoapURL = "failedFormatJmsSoapURL";
    
    private static final String RSC_soap12WsdlNeedsToChange = "soap12WsdlNeedsToChange";
    
    private static final String RSC_importWithoutLocation = "importWithoutLocation";
        
    private static final String RSC_BadWsdlDefinition = "BadWsdlDefinition";
    
    private static final String RSC_failedServiceControlGeneration = "failedServiceControlGeneration";
}
