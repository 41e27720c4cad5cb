/*
 * Upgrades web service and service control source from the older tag-based form. Handler
 * annotations, handler-config XML and WSDL definitions go through this class, and problems are
 * reported as errors or warnings on the upgrade context. addAnnotation catches handler annotations
 * before the base class adds them. A file-based chain queues a ConvertHandlerConfigRequest edit
 * that rewrites the XML later, and a name-based chain is rewritten in place. The WSDL checks
 * compile the embedded schemas with XMLBeans on top of the SOAP encoding types and then walk each
 * operation's parts and types recursively. Other helpers pull inline WSDL out into files, collect
 * binding style and use per operation, and parse JMS SOAP URLs.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.compiler.IAst;
import com.bea.compiler.IToken;
import com.bea.compiler.ITokenStream;
import com.bea.staxb.buildtime.internal.bts.XmlTypeName;
import com.bea.workshop.common.util.EclipseDomUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import org.apache.xmlbeans.impl.schema.SoapEncSchemaTypeSystem;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaLocalAttribute;
import org.apache.xmlbeans.SchemaProperty;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeLoader;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.soap.SOAPArrayType;
import org.apache.xmlbeans.soap.SchemaWSDLArrayType;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import weblogic.wsee.util.NameValueList;
import weblogic.wsee.wsdl.WsdlBinding;
import weblogic.wsee.wsdl.WsdlBindingMessage;
import weblogic.wsee.wsdl.WsdlBindingOperation;
import weblogic.wsee.wsdl.WsdlDefinitions;
import weblogic.wsee.wsdl.WsdlException;
import weblogic.wsee.wsdl.WsdlExtension;
import weblogic.wsee.wsdl.WsdlFactory;
import weblogic.wsee.wsdl.WsdlMessage;
import weblogic.wsee.wsdl.WsdlMethod;
import weblogic.wsee.wsdl.WsdlOperation;
import weblogic.wsee.wsdl.WsdlParameter;
import weblogic.wsee.wsdl.WsdlPart;
import weblogic.wsee.wsdl.WsdlPortType;
import weblogic.wsee.wsdl.WsdlService;
import weblogic.wsee.wsdl.WsdlTypes;
import weblogic.wsee.wsdl.mime.MimeMultipartRelated;
import weblogic.wsee.wsdl.mime.MimePart;
import weblogic.wsee.wsdl.soap11.SoapBinding;
import weblogic.wsee.wsdl.soap11.SoapBindingOperation;
import weblogic.wsee.wsdl.soap11.SoapBody;
import weblogic.wsee.wsdl.soap11.SoapHeader;
import weblogic.wsee.wsdl.soap12.Soap12Binding;
import weblogic.wsee.wsdl.soap12.Soap12BindingOperation;

import workshop9.element.ITreeElement;
import workshop9.lang.java.JavaElementUtil;
import workshop9.lang.java.element.JavaAnnotationArrayMember;
import workshop9.lang.java.element.JavaAnnotationInstance;
import workshop9.lang.java.element.JavaArgument;
import workshop9.lang.java.element.JavaClass;
import workshop9.lang.java.element.JavaDocAttribute;
import workshop9.lang.java.element.JavaDocTag;
import workshop9.lang.java.element.JavaExpression;
import workshop9.lang.java.element.JavaMember;
import workshop9.lang.java.element.JavaMethod;
import workshop9.sourceeditor.compiler.javelinx.transitional.Parse81Annotations;
import workshop9.sourceeditor.element.InvalidElementException;
import workshop9.upgrade.JavaEditRequest;
import workshop9.upgrade.UpgradeHelper;

/**
 * Adds handler-annotation conversion, inline WSDL extraction and WSDL and signature checks to the
 * base control upgrade. Its static state (the resource loader and the SOAP encoding type system)
 * is built once per class load and shared by every instance.
 */
@SuppressWarnings("unchecked")
public class WebServiceUpgrader extends AbstractControlUpgrade
{
     
	public WebServiceUpgrader(String annotationType) {
		super(annotationType);
	}

	
	
    
    
    /**
     * Handler conversion happens only on class members, and it edits anno in place before the base
     * method runs, so super.addAnnotation sees the converted type and children. The test is
     * endsWith, so any type name ending in "HandlerChain" or "Handler" qualifies.
     */
    @Override
    protected void addAnnotation(IUpgrader.IUpgradeContext context, JavaMember member, JavaAnnotationInstance anno, ArrayList<JavaAnnotationInstance> newAnnotationsList) {
    	
    	if (member instanceof JavaClass) {
	    	JavaClass jclass = (JavaClass)member;
	    	if (anno.getType().endsWith(CLASS_HandlerChain) || anno.getType().endsWith(CLASS_Handler))
	    		upgradeHandlerAnnotation(context, jclass, anno); 
    	}
    	
    	// continue on with normal annotation creation process
    	super.addAnnotation(context, member, anno, newAnnotationsList);
    }
   
    
    /**
     * The base bundles take priority, so a key defined in both resolves to the base text. Any
     * exception from this class's own loader is swallowed, so an unknown key gives null here
     * rather than an error.
     */
    @Override
    protected String findResource(String name, Object...args) {
    	
    	// look in the base classes' resource bundles first
    	String rsc = super.findResource(name, args);
    	
    	// not found there: check this class's own resource bundle
    	if (rsc == null) {
			try {
				rsc = _resourceLoader.resource(name, args);
			} catch (Exception e) {}
    	}
    	
    	return rsc;
    }

	
	/**
	 * Passes a null type, which makes the new expression a plain string-valued member as
	 * createSimpleJavaExpression builds it.
	 */
	protected void addStringExp (JavaAnnotationInstance jai, String name, String value) {
		addExp(jai, name, value, null);
	}
	
	/**
	 * Appends the new expression as the annotation's last child, so members show up in the order
	 * these calls are made.
	 */
	protected void addExp (JavaAnnotationInstance jai, String name, String value, String type) {
		jai.addChild(JavaElementUtil.createSimpleJavaExpression(name, value, type));
	}
	
	/**
	 * A file attribute takes priority over a name attribute. With a file, the annotation itself is
	 * left unchanged and a deferred edit converts the referenced XML instead. With only a name,
	 * the chain is turned into a SOAPMessageHandlers annotation holding one SOAPMessageHandler per
	 * listed class. A name with no tokens leaves everything as it was.
	 */
	private void upgradeHandlerAnnotation(IUpgrader.IUpgradeContext context, JavaClass jclass, JavaAnnotationInstance anno) {
	
		String file = null;
		String handlerNames = null;
		JavaExpression handlerNamesExp = null;
		List<JavaExpression> list = anno.getChildrenByClass(JavaExpression.class);
		boolean isChain = anno.getType().endsWith(CLASS_HandlerChain);
		
		// When the same attribute appears more than once, the last occurrence is the one kept. The
		// name attribute counts only on a chain annotation, not on a plain Handler.
		for (JavaExpression exp : list) {
			if (ATTR_file.equals(exp.getName())) {
				file = exp.getValue();
				// The file expression is also recorded on the shared upgrade context. The key is
				// this class's name followed by HANDLER_NAME.
				context.setProperty(WebServiceUpgrader.class.getName() + HANDLER_NAME, exp);
			}
			else if (isChain && ATTR_name.equals(exp.getName())) {
				handlerNamesExp = exp;
				handlerNames = exp.getValue();
			}
		}

		// a @HandlerChain using a file attribute to specify the location of the handler-config.xml -- need to convert the file to the 10.0 format
		if (file != null)
			addEditRequest(new ConvertHandlerConfigRequest(file)); 
		else if (handlerNames != null) {  			// a @HandlerChain using Name attribute to specify handlers -- need to convert that to a series of @Handler annotations
			// DELIM is a single space, so only spaces separate names. For example, "a.B c.D" gives
			// two handlers, but a tab or comma stays inside a token.
			StringTokenizer toks = new StringTokenizer(handlerNames, DELIM);
			if (toks.countTokens() > 0) {
				// The type is switched and the name member removed before the array is attached,
				// so the rewritten annotation carries only the handler array.
				anno.setType(CLASS_SOAPMessageHandlers);
				anno.removeChild (handlerNamesExp);
				JavaAnnotationArrayMember arr = new JavaAnnotationArrayMember(null);
				anno.addChild(arr);  // must apply children here otherwise sub annotations will fail

				while (toks.hasMoreTokens()) {
	    			// Each token becomes one sub-annotation whose className member is the token
	    			// text as written. Order follows the name list.
	    			JavaAnnotationInstance jai = JavaElementUtil.createSimpleAnnotationInstance(CLASS_SOAPMessageHandler);
		    		addStringExp(jai, ATTR_className, toks.nextToken());
		    		arr.addChild(jai);
				}
			}
		}
		
	}
	
	/**
	 * Collects every soap-style that would apply in the callback and logs one error when more than
	 * one distinct style is found. The enclosing class's protocol tag counts on its own and also
	 * becomes the default for untagged methods; without it the default is "document". Example:
	 * class tagged rpc, all methods tagged document gives {rpc, document} and an error. A class
	 * with no tag and no tagged methods gives {document} and no error.
	 */
	protected void checkForMixedBindingsOnCallback (IUpgrader.IUpgradeContext context, JavaClass callback) {
		Set<String> bindingStylesUsedInCallback = new HashSet<String>();
		String defaultSoapStyle = DOCUMENT;
	
		// check the parent class for a 8.1 protocol tag
		ITreeElement parent = callback.getParent();
		if (parent instanceof JavaClass) {
			JavaClass parentClass = (JavaClass)parent;
			String tagSoapStyle = get81ProtocolSoapStyle(parentClass);
			if (tagSoapStyle != null) {
				bindingStylesUsedInCallback.add(tagSoapStyle);
				defaultSoapStyle = tagSoapStyle;
			}
		}
		
		// check all the callback methods for 81 protocol tags
		List<JavaMethod> callbackMethodList = callback.getChildrenByClass(JavaMethod.class);
		// A method without its own protocol tag counts as the default style, so untagged methods
		// can still clash with tagged ones.
		for (JavaMethod callbackMethod : callbackMethodList) {
			String tagSoapStyle = get81ProtocolSoapStyle(callbackMethod);
			if (tagSoapStyle != null)
				bindingStylesUsedInCallback.add(tagSoapStyle);
			else
				bindingStylesUsedInCallback.add(defaultSoapStyle);
		}
		
		// log an error if the callback uses multiple binding styles
		if (bindingStylesUsedInCallback.size() > 1)
			error (context, RSC_CallbackHasMixedBindings);
	}
	

	
	
	/**
	 * Returns the namespace prefix of the document element's name, or "" when it has none. For
	 * example, "hc:wlw-handler-config" gives "hc". The "*" element list is only used to reach the
	 * owner document, so a document with no elements also gives "".
	 */
	public static String getHandlerChainXmlPrefix (Document doc) {
		String prefix = "";
		NodeList nodes = doc.getElementsByTagName("*");
		// Each part of the chain is checked for null, so a missing document element falls through
		// to the empty prefix.
		if (nodes.getLength() > 0 && nodes.item(0).getOwnerDocument() != null && nodes.item(0).getOwnerDocument().getDocumentElement() != null) {
			String nodename = nodes.item(0).getOwnerDocument().getDocumentElement().getNodeName();
			if (nodename != null && nodename.indexOf(":")  != -1)
				prefix = nodename.substring(0, nodename.indexOf(":"));
		}
		return prefix == null ? "" : prefix;
	}
	
	
	
	
	
	/**
	 * 
	 * Find the old-style soap-style tag.
	 * 
	 * @param member
	 * @return the soap-style value of the member's protocol tag, or null
	 */
	protected String get81ProtocolSoapStyle (JavaMember member) {
		
		// get the annotation from member
        JavaDocTag[] tags = get81Annotations (member);
        
        // find the :protocol tag
        JavaDocTag protocolTag = null;
        // Only the first tag whose name contains ":protocol" is read, so "jws:protocol" and
        // "common:protocol" both qualify and any later protocol tag is ignored.
        for (int i=0; i < tags.length; i++) {
        	if (tags[i].getName().contains(TAG_PROTOCOL)) {
        		protocolTag = tags[i];
        		break;
        	}
        }
        
        // extract out its soap-style att
        String tagSoapStyle = null;
        // Gives null when there is no protocol tag, or when that tag has no soap-style attribute.
        if (protocolTag != null) {
    		Iterator attrIt = protocolTag.getChildrenByClass(JavaDocAttribute.class).iterator();
			// Every attribute is visited, so a repeated soap-style attribute resolves to its last
			// value.
			while (attrIt.hasNext()) {
				JavaDocAttribute attr = (JavaDocAttribute) attrIt.next();
				
				if (attr.getName().equals(ATTR_SOAP_STYLE))
					tagSoapStyle = attr.getValue();
				
			}
        }
        
		return tagSoapStyle;
	}
	
	
	/**
	 * Writes one inline WSDL from the target's parsed source to a file in wsdlDir and returns that
	 * file, or null when nothing matched or the AST is missing. The AST comes from a map stored on
	 * the context under IAst's class name and keyed by the target's OS path. Example: target
	 * "Foo.java" with suffix "Svc#1" is normalised to "Svc#1.wsdl", is matched against a define
	 * tag named "Svc#1" or "Svc#1.wsdl", and is written as "Foo_Svc_1.wsdl".
	 */
	protected File extractWSDLIntoFile (IUpgrader.IUpgradeContext context, File wsdlDir, String wsdlFileSuffix) {
        Map<String, IAst> astMap = (Map<String, IAst>) context.getProperty(IAst.class.getName());
        String targetName = context.getTarget().getFullPath().toOSString();
        IAst ast = astMap == null ? null : astMap.get(targetName);

		// The suffix check ignores case, but the ".wsdl" added to the tag name at the match step
		// is lower case and the comparison is exact. A suffix "Svc.WSDL" therefore only matches a
		// tag named exactly "Svc.WSDL".
		if (wsdlFileSuffix != null && !wsdlFileSuffix.toLowerCase().endsWith(EXT_WSDL))
			wsdlFileSuffix = wsdlFileSuffix + EXT_WSDL;
        
		// create a new wsdl file name, replacing any '#' in the suffix with '_'
		String wsdlFileName = removeExtension(context.getTarget().getName()) + "_" + wsdlFileSuffix.replace('#', '_');  
		
		
		File wsdlFile = null;
        
        // Nothing is written unless the AST for this exact target path was recorded on the context
        // beforehand.
        if (astMap == null || ast == null) {
            context.logMessage("Failed to extract inline WSDL.", IUpgrader.IUpgradeContext.MessageType.ERROR);
            return wsdlFile;
        }
        
        ITokenStream tokenStream = ast.getTokenStream();
        // The scan steps token by token, each time jumping to the current token's ending offset.
        // It stops at the end of the stream or at the first null token.
        int offset = ast.getRoot().getStartingOffset();
         
        // scan the tokens for the inline wsdl definition
        while (offset < tokenStream.getSize()) 
        {
            // The second argument is passed straight to getTokenAtOffset. Tokens with no lexeme
            // are skipped without parsing.
            IToken token = tokenStream.getTokenAtOffset(offset, true);
             
            if (token == null) 
                break;
                 
            String tokenString = token.getLexeme();
            if (tokenString == null) 
            {
                offset = token.getEndingOffset();
                continue;
            }
             
            // The test is a substring search on the raw token text, so any token mentioning a
            // define tag is parsed. A parse error is logged and the scan moves on instead of
            // stopping.
            if (tokenString.contains("common:define") || tokenString.contains("jws:define"))
            {
                // Only the tag named exactly "common:define" or "jws:define" is used; its "name"
                // and "value" attributes give the WSDL's name and text.
                Parse81Annotations.Parse81Result result = Parse81Annotations.parse(tokenString); 
                 
                if(result.hasError())
                {
                    context.logMessage("Failed to locate inline WSDL in the service control source file.", IUpgrader.IUpgradeContext.MessageType.ERROR);
                    offset = token.getEndingOffset();
                    continue;
                }
                 
                try
                {
                    JavaDocTag[] inlineWSDLTags = result.getTags();
                     
                    // We know there will be just one common:define tag, anyway, be vigilant
                    int wsdlTagsIndex=0;
                    // Picks the first tag whose name is exactly one of the two define names, and
                    // stops there.
                    for(; wsdlTagsIndex < inlineWSDLTags.length; wsdlTagsIndex++)
                    {
                        if(inlineWSDLTags[wsdlTagsIndex].getName().equals("common:define") ||
                           inlineWSDLTags[wsdlTagsIndex].getName().equals("jws:define"))
                            break;
                    }
                            
                    String wsdlName = "";
                    String wsdl = "";
                     
                    // Every child of the define tag is cast to a documentation attribute. A
                    // missing name leaves wsdlName empty, so that tag cannot match and the scan
                    // continues.
                    for(int childIndex = 0; childIndex < inlineWSDLTags[wsdlTagsIndex].getChildCount(); childIndex++)
                    {
                        JavaDocAttribute childAttribute = (JavaDocAttribute)inlineWSDLTags[wsdlTagsIndex].getChild(childIndex);
                        if(childAttribute.getName().equals(ATTR_name))
                        {
                            wsdlName = childAttribute.getValue();
                            if (!wsdlName.endsWith(EXT_WSDL))
                            	wsdlName = wsdlName + EXT_WSDL;
                        }
                        else if(childAttribute.getName().equals("value")) //$NON-NLS-1$
                        {
                            wsdl = childAttribute.getValue();
                        }
                    }
                    
                    // Only a define whose normalised name equals the normalised suffix is written,
                    // and the first match ends the scan. Defines for other WSDLs in the same file
                    // are passed over.
                    if (wsdlName.equals(wsdlFileSuffix)) {
                    	wsdlFile = new File(wsdlDir, wsdlFileName);
                        // FileWriter encodes with the platform default charset, whatever the XML
                        // declaration inside the WSDL says. An IOException here is logged and the
                        // scan goes on to later tokens.
                        FileWriter writer = new FileWriter(wsdlFile);
                        writer.write(wsdl);
                        writer.close();                        
                        break;
                    }
                     
                }
                catch (IOException ioe)
                {
                	context.logMessage("Failed to create WSDL file.", IUpgrader.IUpgradeContext.MessageType.ERROR);
                }  
                catch (Throwable t)
                {
                	context.logMessage("Failed to parse inline WSDL.", IUpgrader.IUpgradeContext.MessageType.ERROR);
                }
            }
             
            offset = token.getEndingOffset();
        }
		
		return wsdlFile;
	}
	
    
    /**
     * Reads the encoding from the XML declaration and defaults to UTF-8. For `<?xml version="1.0"
     * encoding="ISO-8859-1"?>` the text before "?>" splits on '=' into three pieces. The piece
     * containing "encoding" is followed by `"ISO-8859-1"` and, when another attribute comes next, by
     * its name, which is cut off at the first whitespace. With its double quotes removed that gives
     * ISO-8859-1. Only surrounding double quotes are removed.
     */
    private String extractWsdlEncoding(String wsdl) {
		
		// Used whenever no XML declaration with an encoding is found, including for null or blank
		// text.
		String encoding = "UTF-8";
		
		if(wsdl == null || wsdl.trim().length() == 0) {
			return encoding;
		}
		
		int startIndex = 0, endIndex = 0;
		// Only the first "<?xml" and the first "?>" after it are read. Text without both markers
		// keeps the default.
		if((startIndex = wsdl.indexOf("<?xml")) != -1 && (endIndex = wsdl.indexOf("?>", startIndex)) != -1) {
			String wline = wsdl.substring(startIndex, endIndex);
			String segs[] = wline.split("=");
			int len = segs.length;
			// Every piece is tested, so if "encoding" appears in more than one piece, the last one
			// with a following piece sets the result.
			for (int i=0; i< segs.length; i++) {
				if (segs[i].trim().indexOf("encoding") != -1)
					if ((i+1) <= (len-1)) {
						// An "encoding" piece that is the last piece, with nothing after "=",
						// leaves the previous value in place.
						encoding = segs[i+1].trim().split("\\s+")[0];
						if (encoding.charAt(0) == '"' && encoding.charAt(encoding.length()-1) == '"')
							encoding = encoding.substring(1,encoding.length()-1);
					}
			}
		}
		return encoding;
	}
	
	
	
	/**
	 * Does the same token scan as the File-returning overload, but stores the matching WSDL as a
	 * workspace file next to the target and returns it. It returns null when there is no match, no
	 * AST, or a parent that is neither a folder nor a project. The first matching define ends the
	 * scan.
	 */
	protected IFile extractWSDLIntoFile (IUpgrader.IUpgradeContext context, String wsdlFileSuffix) {
        Map<String, IAst> astMap = (Map<String, IAst>) context.getProperty(IAst.class.getName());
        String targetName = context.getTarget().getFullPath().toOSString();
        IAst ast = astMap == null ? null : astMap.get(targetName);

		// The same name normalisation as the File overload; for example, "Svc" is matched as
		// "Svc.wsdl" and stored as "<target base>_Svc.wsdl".
		if (wsdlFileSuffix != null && !wsdlFileSuffix.toLowerCase().endsWith(EXT_WSDL))
			wsdlFileSuffix = wsdlFileSuffix + EXT_WSDL;
        
		// create a new wsdl file name, replacing any '#' in the suffix with '_'
		String wsdlFileName = removeExtension(context.getTarget().getName()) + "_" + wsdlFileSuffix.replace('#', '_');  
		
		
		
        
        // Without the AST recorded on the context for this target, nothing is scanned and null is
        // returned after logging.
        if (astMap == null || ast == null) {
            context.logMessage("Failed to extract inline WSDL.", IUpgrader.IUpgradeContext.MessageType.ERROR);
            return null;
        }
        
        ITokenStream tokenStream = ast.getTokenStream();
        int offset = ast.getRoot().getStartingOffset();
         
        // scan the tokens for the inline wsdl definition
        while (offset < tokenStream.getSize()) 
        {
            IToken token = tokenStream.getTokenAtOffset(offset, true);
             
            if (token == null) 
                break;
                 
            String tokenString = token.getLexeme();
            if (tokenString == null) 
            {
                offset = token.getEndingOffset();
                continue;
            }
             
            if (tokenString.contains("common:define") || tokenString.contains("jws:define"))
            {
                Parse81Annotations.Parse81Result result = Parse81Annotations.parse(tokenString); 
                 
                if(result.hasError())
                {
                    context.logMessage("Failed to locate inline WSDL in the service control source file.", IUpgrader.IUpgradeContext.MessageType.ERROR);
                    offset = token.getEndingOffset();
                    continue;
                }
                 
                try
                {
                    JavaDocTag[] inlineWSDLTags = result.getTags();
                     
                    // We know there will be just one common:define tag, anyway, be vigilant
                    int wsdlTagsIndex=0;
                    for(; wsdlTagsIndex < inlineWSDLTags.length; wsdlTagsIndex++)
                    {
                        if(inlineWSDLTags[wsdlTagsIndex].getName().equals("common:define") ||
                           inlineWSDLTags[wsdlTagsIndex].getName().equals("jws:define"))
                            break;
                    }
                            
                    String wsdlName = "";
                    String wsdl = "";
                     
                    for(int childIndex = 0; childIndex < inlineWSDLTags[wsdlTagsIndex].getChildCount(); childIndex++)
                    {
                        JavaDocAttribute childAttribute = (JavaDocAttribute)inlineWSDLTags[wsdlTagsIndex].getChild(childIndex);
                        if(childAttribute.getName().equals(ATTR_name))
                        {
                            wsdlName = childAttribute.getValue();
                            if (!wsdlName.endsWith(EXT_WSDL))
                            	wsdlName = wsdlName + EXT_WSDL;
                        }
                        else if(childAttribute.getName().equals("value")) //$NON-NLS-1$
                        {
                            wsdl = childAttribute.getValue();
                        }
                    }
                    
					// The name test is exact, as in the File overload, so only the define named
					// like the requested suffix is stored.
					if (wsdlName.equals(wsdlFileSuffix)) {
						
						// get the parent folder of the file
						IFile wsdlFile = null;
						// A target directly under a project goes to the project root, and one
						// under a folder goes into that folder. Any other parent stops the
						// extraction with an error.
						IContainer targetParent = context.getTarget().getParent();
						if (targetParent instanceof IFolder)
							wsdlFile = ((IFolder)targetParent).getFile(wsdlFileName);
						else if (targetParent instanceof IProject)
							wsdlFile = context.getTarget().getProject().getFile(wsdlFileName);
						else {
		                    context.logMessage("Failed to create WSDL file.  Could not determine path to extract wsdl.", IUpgrader.IUpgradeContext.MessageType.ERROR);
		                    return null;
						}
		                
		                
					    // The bytes are produced with the charset named in the WSDL's own XML
					    // declaration, so the stored file matches what it declares. An unknown
					    // charset name throws an IOException, which is logged as a failed create
					    // while the scan continues.
					    String charSet = extractWsdlEncoding(wsdl);
					    InputStream wsdlStream = new ByteArrayInputStream(wsdl.getBytes(charSet));
					    try {
			                // An existing file is overwritten with force and history kept. A new
			                // file first gets its missing parent folder created, using the
			                // context's progress monitor.
			                if (wsdlFile.exists()) {
			                	wsdlFile.setContents(wsdlStream, true, true, null);
			                }
			                else {
			                    
			                    // create the parent folder if it does not exist yet
			                    if(wsdlFile.getParent() instanceof IFolder) {
			                    	IFolder parentFolder = (IFolder)wsdlFile.getParent();
			                        if(parentFolder != null && !parentFolder.exists()) 
			                            parentFolder.create(false, true, context.getProgressMonitor());
			                    }
			                    // The stream is consumed by create or setContents and closed in
			                    // the finally block either way.
			                    wsdlFile.create(wsdlStream, true, context.getProgressMonitor());
			                }
					    }
					    finally {
					    	wsdlStream.close();
					    }
		            	return wsdlFile;
					}
                     
                }
                catch (IOException ioe)
                {
                	context.logMessage("Failed to create WSDL file.", IUpgrader.IUpgradeContext.MessageType.ERROR);
                }  
                catch (Throwable t)
                {
                	context.logMessage("Failed to parse inline WSDL.", IUpgrader.IUpgradeContext.MessageType.ERROR);
                }
            }
             
            offset = token.getEndingOffset();
        }
		
		return null;
	}   
	
	
	/**
	 * Cuts at the last dot only when it is not the first character. For example, "a.b.java" gives
	 * "a.b", while ".project" and "Foo" come back unchanged.
	 */
	private String removeExtension(String fileName) {
		int lastDot = fileName.lastIndexOf('.');
		if (lastDot > 0)
			return fileName.substring(0, lastDot);
		else
			return fileName;
	}
	
	
	
	
	
	/**
	 * Returns true once it has logged the first blocking problem, and false when the WSDL passes.
	 * The checks run in this order: exactly one service, at least one supported binding, then no
	 * rpc/encoded operation under a SOAP 1.2 binding. Only the first failing check is reported.
	 */
	protected boolean checkWsdl (WsdlDefinitions defs, IUpgrader.IUpgradeContext context) {
		
		// exactly one service is expected
		Iterator serviceIter = defs.getServices();
		// A WSDL with no service fails here, before protocols are looked at.
		if (!serviceIter.hasNext()) {
			error(context, RSC_noServiceWsdl);
			return true;
		}
		
		// The first service is consumed only to test whether a second one follows.
		serviceIter.next();
		if (serviceIter.hasNext()) {
			error(context, RSC_multipleServiceWsdl);
			return true;
		}
		
		// Fails when isSupportedProtocol accepts none of the bindings.
		if (noSupportedProtocol(defs)) {
			error(context, RSC_noSupportedProtocols);
			return true;
		}
		
		
		// SOAP 1.2 rpc/encoded operations are not supported
		Iterator bindingIterator = defs.getBindings();
		// Null bindings and null operations are skipped. Only bindings carrying a SOAP 1.2 binding
		// extension have their operations examined.
		while (bindingIterator.hasNext()) {
			WsdlBinding binding = (WsdlBinding) bindingIterator.next();
			if (binding == null)
				continue;
			NameValueList extensions = binding.getExtensions();
			Iterator extIter = extensions.values();
			while (extIter.hasNext()) {
				Object extension = extIter.next();
				if (extension instanceof Soap12Binding) {
					Soap12Binding soapBinding = (Soap12Binding) extension;
					String style = soapBinding.getStyle();
					Iterator opIterator = binding.getOperations();
					while (opIterator.hasNext()) {
						WsdlBindingOperation operation = (WsdlBindingOperation) opIterator.next();
						if (operation == null)
							continue;
						NameValueList opExtensions = operation.getExtensions();
						Iterator opExtIter = opExtensions.values();
						while (opExtIter.hasNext()) {
							Object opExt = opExtIter.next();
							if (opExt instanceof SoapBindingOperation) {
								SoapBindingOperation soapBindingOperation = (SoapBindingOperation) opExt;
								String operationStyle = soapBindingOperation.getStyle();
								// An empty or missing operation style falls back to the binding's
								// style. Example: binding style "rpc", operation style "" gives
								// "rpc".
								if (operationStyle == null || operationStyle.equals(""))
									operationStyle = style;
								
								// The input message decides the use, and the output message is
								// used only when there is no input. An operation with neither is
								// skipped.
								WsdlBindingMessage message = operation.getInput();
								if (message == null) 
									message = operation.getOutput();
								
								if (message == null)
									continue;
								
								// use stays "" when no soap body extension is present, so such an
								// operation never matches "encoded". With several bodies, the last
								// one seen wins.
								String use = "";
								NameValueList msgExtensions = message.getExtensions();
								Iterator msgExtIter = msgExtensions.values();
								while (msgExtIter.hasNext()) {
									Object msgExt = msgExtIter.next();
									if (msgExt instanceof SoapBody) {
										SoapBody soapBody = (SoapBody) msgExt;
										use = soapBody.getUse();
									}
								}
								
								// Both comparisons are case-sensitive against "rpc" and "encoded".
								if (RPC.equals(operationStyle) && ENCODED.equals(use)) {
									error(context, RSC_SOAP12_RPCENC_WSDL);
									return true;
								}
							}
						}
					}
				}			
			}
		}	
		
		return false;
	}
	
	
	/**
	 * True only when no binding in the definitions passes isSupportedProtocol.
	 */
	protected boolean noSupportedProtocol (WsdlDefinitions defs) {
		int countSupportedBindings = 0;
		Iterator bindingIterator = defs.getBindings();
		while (bindingIterator.hasNext()) {
			WsdlBinding binding = (WsdlBinding) bindingIterator.next();
			if (isSupportedProtocol(binding))
				countSupportedBindings++;
		}		
		if (countSupportedBindings == 0)
			return true;
		return false;
	}	
	
	
	/**
	 * A binding is accepted when its type is exactly "SOAP11" or "SOAP12" and its transport begins
	 * with "http" or is exactly "jms". A null binding is rejected.
	 */
	protected boolean isSupportedProtocol (WsdlBinding wsdlBinding) {
		if (wsdlBinding != null) {
		
			// need to pull out protocol and binding type from the wsdlBinding
			String bindingType = wsdlBinding.getBindingType();
			// Any transport string beginning with "http" passes the first branch, so the test does
			// not tell apart the different forms that start this way.
			String transport = wsdlBinding.getTransportProtocol();
				
			// SOAP 1.1 and 1.2 over http are supported
			if (transport.startsWith("http")) {
				if (bindingType.equals("SOAP11") || bindingType.equals("SOAP12"))
					return true;
			}
			// SOAP 1.1 and 1.2 over jms are supported
			else if (transport.equals("jms")) {
				if (bindingType.equals("SOAP11") || bindingType.equals("SOAP12")) {
					return true;
				}
			}
		}
		return false;
	}	
	
	
	
	
	
	/**
	 * Turns a whitespace-separated attribute value into Java array-initializer text, using
	 * StringTokenizer's default delimiters (space, tab, newline, return, form feed). Example: "a.B
	 * c.D" gives {"a.B","c.D"}. A blank value gives null instead of "{}".
	 */
	protected String valueArrayStringFromAttribute(JavaDocAttribute attr) {
		StringTokenizer includeTypes = new StringTokenizer(attr.getValue());
		if (includeTypes.countTokens() <= 0)
			return null;
		StringBuffer includeTypesString = new StringBuffer("{");
		int i = 0;
		while (includeTypes.hasMoreTokens()) {
			if (i > 0)
				includeTypesString.append(",");
			i++;
			includeTypesString.append("\"");
			includeTypesString.append(includeTypes.nextToken());
			includeTypesString.append("\"");
		}
		includeTypesString.append("}");
		return includeTypesString.toString();
	}

	
	
	/**
	 * Returns false only for String and the primitive types other than void, plus their wrappers
	 * written as a simple or fully qualified java.lang name. Matching is on the whole string, so
	 * "int[]", "java.lang.String[]" or any user type returns true.
	 */
	protected boolean shouldAddTypesAnnotationForType (String argType) {
		return  !argType.equals("String") &&
				!argType.equals("boolean") && !argType.equals("byte") && !argType.equals("char") && !argType.equals("double") &&
				!argType.equals("float") &&!argType.equals("int") && !argType.equals("long") && !argType.equals("short") &&
				!argType.equals("Boolean") && !argType.equals("Byte") && !argType.equals("Character") && !argType.equals("Double") &&
				!argType.equals("Float") && !argType.equals("Integer") && !argType.equals("Long") && !argType.equals("Short") &&
				!argType.equals("java.lang.Boolean") && !argType.equals("java.lang.Byte") && !argType.equals("java.lang.Character") &&
				!argType.equals("java.lang.Double") && !argType.equals("java.lang.Float") && !argType.equals("java.lang.Integer") &&
				!argType.equals("java.lang.Long") && !argType.equals("java.lang.Short") && !argType.equals("java.lang.String")  ;
	}
	
	
	
	/**
	 * Reports at most one Map error per method. A map return type is reported and the parameters
	 * are not checked; otherwise the first map-typed parameter is reported and the loop stops.
	 */
	protected void checkWSMethodForUseOfMap (IUpgrader.IUpgradeContext context,
			JavaMethod method) {
		
		// check method return type	
		String returnVal = method.getType();
		// The error message argument is the method name, not the offending type.
		if (isTypeAMap (returnVal))
			error(context, RSC_MapNotSupported, method.getName());
		
		// iterate through parameter values
		else {
			List<JavaArgument> args = method.getChildrenByClass(JavaArgument.class);
			for (JavaArgument arg : args) {
				String paramType = arg.getType();
				if (isTypeAMap(paramType)) {
					error(context, RSC_MapNotSupported, method.getName());
					break;
				}
			}
		}
	}
	
	
	/**
	 * Compares the whole type string, so only these eight spellings count. A parameterised form
	 * such as "Map<String,String>" is not matched.
	 */
	protected boolean isTypeAMap (String type) {
		return type.equals("Map") || type.equals("java.util.Map") ||
			   type.equals("HashMap") || type.equals("java.util.HashMap") ||
			   type.equals("TreeMap") || type.equals("java.util.TreeMap") ||
			   type.equals("Hashtable") || type.equals("java.util.Hashtable");
	}


	
	
	/**
	 * 
	 * Compiles the schemas of the wsdl and reports header parts, parameter orders
	 * and schema types that cannot be upgraded.
	 * 
	 * @param context
	 * @param wsdlDefinitions
	 */
	   @SuppressWarnings("deprecation")
protected void checkForUnUpgradeableSchema (IUpgrader.IUpgradeContext context, 
											WsdlDefinitions wsdlDefinitions) {
		   
		   // Nothing is checked when the definitions have no types section, because the operation
		   // checks below need the compiled schema system.
		   try {  
			   SchemaTypeSystem sts = null;

			   WsdlTypes types = wsdlDefinitions.getTypes();
			   if (types != null) {
				   SchemaDocument[] schemaDocs = types.getSchemaArray();
				   // Each schema document is unwrapped to its schema element so that all of them
				   // compile together as one type system.
				   SchemaDocument.Schema[] tschemas = new SchemaDocument.Schema[schemaDocs.length];
				   int i = 0;
				   for (SchemaDocument sDoc : schemaDocs) {
					   tschemas[i++] = sDoc.getSchema();
				   }
				   // The SOAP encoding types serve as the base loader so that references to
				   // encoding types such as arrays resolve during compilation. Building them the
				   // first time can throw, and that ends the whole check through the outer catch.
				   SchemaTypeLoader baseTypeLoader = SoapEncodingTypes.getInstance().getSchemaTypeSystem();
				   XmlOptions xo = new XmlOptions();
				   xo.setCompileDownloadUrls();
				   xo.setLoadUseDefaultResolver();
				   xo.setCompileNoAnnotations();
				   // Remote schema imports may be downloaded during compilation, and annotations
				   // are left out of the compiled types. A compile error skips all later checks
				   // without a message.
				   sts = XmlBeans.compileXsd(tschemas, baseTypeLoader, xo);
			   
				   
				   // Only each operation's input message is checked for a SOAP 1.1 header.
				   Iterator bindingIterator = wsdlDefinitions.getBindings();
				   while (bindingIterator.hasNext()) {
					   WsdlBinding binding = (WsdlBinding) bindingIterator.next();
					   Iterator bindingOperationIterator = binding.getOperations();
					   while (bindingOperationIterator.hasNext()) {
						   WsdlBindingOperation op = (WsdlBindingOperation) bindingOperationIterator.next();
						   WsdlBindingMessage wsdlBindingMessage = op.getInput();
						   if (wsdlBindingMessage != null) {
							   
							   // Is there a soap 11 header?
							   WsdlExtension soapHeaderWsdlExtension = wsdlBindingMessage.getExtension(SOAP11HEADER);					   
							   if (soapHeaderWsdlExtension != null) {
								   SoapHeader soapHeader = (SoapHeader)soapHeaderWsdlExtension;
								   String part = soapHeader.getPart();
								   // Any named header part other than the three listed names gives
								   // a warning. The warning is issued for each such operation, so
								   // several operations give several identical warnings.
								   if (part != null && ! part.equals(START_HEADER) && ! part.equals(CONTINUE_HEADER) && ! part.equals(CALLBACK_HEADER)) {
									   warn(context, RSC_headerParametersNoLongerIgnored);
								   }								
							   }
						   }
					   }
				   }					    
	
				   // Every operation of every port type is checked, including port types that the
				   // bindings map skips.
				   Iterator wsdlPortTypeIterator = wsdlDefinitions.getPortTypes();
				   while (wsdlPortTypeIterator.hasNext()) {
					   WsdlPortType wsdlPortType = (WsdlPortType) wsdlPortTypeIterator.next();
					   Iterator wsdlOperationIterator = wsdlPortType.getOperations();
					   while (wsdlOperationIterator.hasNext()) {
						   WsdlOperation wsdlOperation = (WsdlOperation) wsdlOperationIterator.next();
						   // A non-empty parameterOrder attribute gives a warning for each
						   // operation that has one.
						   String parameterOrder = wsdlOperation.getParameterOrder();
						   if (parameterOrder != null && ! parameterOrder.equals("")) {
							   warn(context, RSC_parameterOrderNoLongerIgnored);
						   }				   
						   // Uses the compiled type system to check the types of the operation's
						   // result part and parameter parts.
						   checkOperation(wsdlOperation, sts, context);
					   }
				   }		
			   }
		   } catch (Exception e) {
			   // errors while checking the schema are ignored
		   }
		   
	   }		
	   
	   
	   
	   
	   
	   
	 
	   /**
	    * Xqueries and xml maps are not supported.  
	    */
	    protected void checkForUnsupportedTags (IUpgrader.IUpgradeContext context, JavaDocTag[] tags) {
	    	
	        // log warnings that Xquery is not supported
	        for (JavaDocTag tag : tags) {
	        	
	        	// skip null tags
	        	if (tag == null)
	        		continue;
	        	
	        	// Xquery check
	        	if (tag.getName().endsWith(TAG_parameterXml) || tag.getName().endsWith(TAG_returnXml))
	        		logXqueryWarning(context, tag);
	        }
	    }
		   
	   
	   /**
	     * Logs messages about use of xquery.
	     * @param context
	     * @param xmltag
	     */
	    private void logXqueryWarning(IUpgrader.IUpgradeContext context, JavaDocTag xmltag) {
	        // xquery attrs are errors, xml-map and schema-element attrs are warnings
	        List<JavaDocAttribute> attrs = xmltag.getChildrenByClass(JavaDocAttribute.class);
	        // Each attribute is tested against both groups on its own, so one tag can give both
	        // errors and warnings. Both messages receive the tag name and the attribute name.
	        for (JavaDocAttribute attr : attrs) {
	            if (ATTR_xquery.equals(attr.getName()) || ATTR_xqueryRef.equals(attr.getName()))
	                error (context, RSC_XQueryNotSupportedWsdlChange, xmltag.getName(), attr.getName());
	            if (ATTR_xmlMap.equals(attr.getName()) || ATTR_schemaElement.equals(attr.getName()))
	                warn (context, RSC_XQueryNotSupported, xmltag.getName(), attr.getName());
	        }
	    }
	   
	    
	    
	/////////////////////////////////
	// Cannot Upgrade WSDL methods
	/////////////////////////////////
	
	// qnames are defined in the soap namespace
	private final static QName 	soapEncodingArrayTypeQName = new QName("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
	
	/**
	 * QNames of simple types in the SOAP encoding namespace that checkQName reports as not
	 * upgradeable. They are matched on part types, element types, property types and array item
	 * types.
	 */
	private final static HashSet<QName> cantUpgradeTheseQNames;
	static {
		// The set is filled once when the class loads and only read afterwards.
		cantUpgradeTheseQNames = new  HashSet<QName>();
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "string"));
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "boolean"));
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "float"));
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "double"));
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "decimal"));
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "int"));
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "short"));
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "byte"));
		cantUpgradeTheseQNames.add (new QName("http://schemas.xmlsoap.org/soap/encoding/", "base64"));
		// The resource loader is created here, in the same static block. Because the field
		// declared further down has no initializer of its own, this assignment is not reset when
		// static initialization reaches that declaration.
		_resourceLoader = new ResourceLoader(WebServiceUpgrader.class);
	}	
	
	// soap header constants
	private static String SOAP11HEADER = "SOAP11-header";
	/**
	 * Header part names that the schema check accepts without a warning. Any other named header
	 * part on an input message gives one.
	 */
	private static String START_HEADER = "StartHeader";
	private static String CONTINUE_HEADER = "ContinueHeader";
	private static String CALLBACK_HEADER = "CallbackHeader";
	
	
	// miscellaneous SOAP constants
    protected static final String TRUE = "true";
    protected static final String FALSE = "false";    
    /**
     * Added with a case-sensitive endsWith to define-tag names, but tested case-insensitively on
     * requested suffixes.
     */
    protected static final String EXT_WSDL = ".wsdl";
    
	
	// resource keys
	protected static final String RSC_multipleServiceWsdl = "multipleServiceWsdl";
	/**
	 * Message keys passed to error and warn. Their texts come from the resource bundles that
	 * findResource searches.
	 */
	protected static final String RSC_noSupportedProtocols = "noSupportedProtocols";
	protected static final String RSC_noServiceWsdl = "noServiceWsdl";
	protected static final String RSC_SOAP12_RPCENC_WSDL = "SOAP12_RPCENC_WSDL";
	protected static final String RSC_convertHandlerConfig = "convertHandlerConfig";
	protected static final String RSC_noConfigFile = "noConfigFile";
	protected static final String RSC_processConfigFile = "processConfigFile";
	protected static final String RSC_cantUpgradeSchemaType = "cantUpgradeSchemaType"; 
	protected static final String RSC_cantFindSchemaType = "cantFindSchemaType";
	protected static final String RSC_parameterOrderNoLongerIgnored = "parameterOrderNoLongerIgnored";  
	protected static final String RSC_headerParametersNoLongerIgnored = "headerParametersNoLongerIgnored";  
	protected static final String RSC_XQueryNotSupported = "xQueryNotSupported";
	protected static final String RSC_XQueryNotSupportedWsdlChange = "xQueryNotSupportedWsdlChange";
	protected static final String RSC_MapNotSupported = "mapNotSupported";
	protected static final String RSC_CallbackHasMixedBindings = "callbackHasMixedBindings";
	
	
	// tags annotation names
	protected static final String TAG_PROTOCOL = ":protocol";

	
	// attribute names
	protected static final String ATTR_className = "className";
	/**
	 * Name of the handler annotation member that points at a handler-config XML file relative to
	 * the source file's folder.
	 */
	protected static final String ATTR_file = "file";
	protected static final String ATTR_name = "name"; 
	protected static final String ATTR_JMS_URL = "jms-url"; 
	protected static final String ATTR_JMS_SOAP = "jms-soap";
	protected static final String ATTR_JMS_SOAP_12 = "jms-soap12";
	protected static final String ATTR_JMS_XML = "jms-xml";
	protected static final String ATTR_HTTP_SOAP = "http-soap";
	protected static final String ATTR_HTTP_SOAP_12 = "http-soap12";
	/**
	 * Attribute of the protocol tag whose value get81ProtocolSoapStyle returns as written.
	 */
	protected static final String ATTR_SOAP_STYLE = "soap-style";
	
	
	// other
	protected static final String JMS_PROTOCOL = "jms:";
	
    // 8.1 defaults
	protected static final String DEFAULT_81_TARGET_NS 					= "http://www.openuri.org/";
	/**
	 * Destination used by a JMS URL when parsing finds none, for example in the relative form.
	 */
	protected static final String DEFAULT_81_QUEUE 						= "jws.queue";
	/**
	 * The factory assumed when a JMS URL gives none. JMSSoapUrl.toString leaves out a factory
	 * equal to this value.
	 */
	protected static final String DEFAULT_81_QUEUE_CONN_FACTORY 		= "weblogic.jws.jms.QueueConnectionFactory";
	
	// binding style and use values
	protected static final String RPC = "rpc"; 
	/**
	 * Default soap style for callbacks with no protocol tag, and the initial style of a WSBinding.
	 */
	protected static final String DOCUMENT = "document"; 
	protected static final String LITERAL = "literal"; 
	protected static final String ENCODED = "encoded"; 
	/**
	 * Parameter style recorded for an operation whose port type operation is found and reports it
	 * is not wrapped; otherwise "wrapped" is used.
	 */
	protected static final String BARE = "bare"; 
	protected static final String WRAPPED = "wrapped";
	
	protected static final String STYLE = "style"; 
	protected static final String USE = "use"; 
	protected static final String PARAMETER_STYLE = "parameterStyle"; 
	
	// other constants
	protected static final String CLASS_ServiceControl = "com.bea.control.ServiceControl";
	protected static final String NAME_ServiceControl = "ServiceControl";
	/**
	 * Suffix added to this class's name to form the context key that stores a handler annotation's
	 * file expression.
	 */
	protected static final String HANDLER_NAME = "handler_name";
	protected static final String USE_81_BINDING_TYPES_ANNOTATION = "weblogic.jws.wlw.UseWLW81BindingTypes";
	protected static final String CALLBACK = "Callback";  
	
  // HandlerChain upgrade constants
  private static final String CLASS_HandlerChain = "HandlerChain";
  /**
   * Matched with endsWith on annotation type names, so any type ending in "Handler" is treated as
   * a handler annotation.
   */
  private static final String CLASS_Handler = "Handler";
  /**
   * Fully qualified names used as the rewritten annotation's type and as the type of each
   * sub-annotation.
   */
  private static final String CLASS_SOAPMessageHandler = "javax.jws.soap.SOAPMessageHandler";
  private static final String CLASS_SOAPMessageHandlers = "javax.jws.soap.SOAPMessageHandlers";
  
  
  /**
   * Tag names matched with endsWith, so the same check applies to any prefix before them.
   */
  protected static final String TAG_parameterXml = "parameter-xml";
  protected static final String TAG_returnXml = "return-xml";
	
  private static final String ATTR_xmlMap = "xml-map";
  private static final String ATTR_xquery = "xquery";
  private static final String ATTR_xqueryRef ="xquery-ref";
  private static final String ATTR_schemaElement = "schema-element";
  
  protected static final String ATTR_includeJavaTypes = "include-java-types";
  
  
  /**
   * Separator for handler class names in a chain's name attribute; only the space character
   * counts.
   */
  private static final String		DELIM = " ";  

  /**
   * Filled in by the static block above and used by findResource when the base bundles have no
   * entry.
   */
  private static ResourceLoader _resourceLoader;


    
/**
 * 
 * Checks the result and parameter types of a wsdl operation.
 */
@SuppressWarnings("unchecked")
private void checkOperation (WsdlOperation wsdlOperation, SchemaTypeSystem sts, IUpgrader.IUpgradeContext context) {
	
	
	// check result type
	WsdlMethod wsdlMethod = wsdlOperation.getWsdlMethod();

	// checkParameters returns at once for a null part, so operations with no result part pass
	// through.
	WsdlPart wsdlResultPart = wsdlMethod.getResultPart();
	
	//Part will be null for one-way operations
	checkParameters (wsdlResultPart, sts, context);
	
	// check parameters
	Iterator wsdlParameterIterator = wsdlMethod.getParameters();
	// Only each parameter's primary part is checked, so any other parts of a parameter are not
	// examined.
	while (wsdlParameterIterator.hasNext()) {
		WsdlParameter wsdlParameter = (WsdlParameter) wsdlParameterIterator.next();

		WsdlPart wsdlParameterPart = wsdlParameter.getPrimaryPart();
		checkParameters (wsdlParameterPart, sts, context);
	}


	
}


/**
 * Checks one message part and ignores a null part.
 */
private void checkParameters (WsdlPart wsdlParameterPart, SchemaTypeSystem sts, IUpgrader.IUpgradeContext context) {
	if (wsdlParameterPart == null)
		return;

	// Parts declared by type have their type name checked even when the compiled system does not
	// define it. Parts declared by element are checked through the element's type, when the compiled
	// system defines the element.
	QName parameterSchemaTypeQName = wsdlParameterPart.getType();
	// For example, a part typed with the SOAP encoding string type is reported here even though it
	// is not defined in the compiled schemas.
	if (parameterSchemaTypeQName != null) {
		checkQName (parameterSchemaTypeQName, context);
		SchemaType parameterSchemaType  = sts.findType(parameterSchemaTypeQName);
		if (parameterSchemaType != null)
			checkParameter(parameterSchemaType, sts, context);
	}
	else {
		QName wsdlParameterPartElementQName = wsdlParameterPart.getElement();
		// An element missing from the compiled system ends the check for this part quietly, with
		// no error about the missing element.
		SchemaGlobalElement wsdlSchemaElement = sts.findElement(wsdlParameterPartElementQName);
		if (wsdlSchemaElement == null)
			return;
		SchemaType wsdlSchemaElementSchemaType = wsdlSchemaElement.getType();
		checkParameter (wsdlSchemaElementSchemaType, sts, context);
	}		
}


/**
 * Each top-level part gets a fresh visited set. A type shared by two parts is therefore walked,
 * and reported, once for each part.
 */
private void checkParameter (SchemaType schemaType, SchemaTypeSystem sts, IUpgrader.IUpgradeContext context) {
	HashSet<QName> circularCheck = new HashSet<QName>();
	checkParameter (schemaType, sts, context, circularCheck);
}



/**
 * Checks the type's own name first, then, for complex types, the item type of an array or each
 * property type. The name check comes before the simple-type return, so a listed simple type is
 * still reported. Anonymous types have a null name, which checkQName ignores.
 */
private void checkParameter (SchemaType schemaType, SchemaTypeSystem sts, IUpgrader.IUpgradeContext context, HashSet<QName> circularCheck) {
	if (schemaType == null)
		return;
	
	QName qname = schemaType.getName();
	checkQName (qname, context);
	
	if (schemaType.isSimpleType())
		return;

	// The SOAP array test runs before the literal array test because an encoded array may also
	// have the single repeating element of a literal array. Each type goes down exactly one of the
	// three paths.
	if (isSoapArray(schemaType)) {
		checkParameterSoapArray (schemaType, sts, context, circularCheck);
	}
	else if (isLiteralArray (schemaType)) {
		checkParameterLiteralArray (schemaType, sts, context, circularCheck);
	}
	else {
		checkParameterComplex(schemaType, sts, context, circularCheck);
	}
}


/**
 * Finds the item type of a SOAP-encoded array from its arrayType attribute and checks it. An item
 * type the compiled system does not define, such as a built-in type, only has its name checked;
 * one it defines is walked recursively with the same visited set.
 */
private void checkParameterSoapArray (SchemaType schemaType, SchemaTypeSystem sts, IUpgrader.IUpgradeContext context, HashSet<QName> circularCheck) {
	// check the item type of a soap encoded array

    SchemaLocalAttribute attr = schemaType.getAttributeModel().getAttribute(soapEncodingArrayTypeQName);


    // The attribute model must hold the arrayType attribute as a WSDL array-type attribute, which
    // is how XMLBeans exposes a wsdl:arrayType declaration on a restriction of the SOAP array.
    SOAPArrayType soapArrayType = ((SchemaWSDLArrayType) attr).getWSDLArrayType();
    if (soapArrayType != null) {
    	QName qname = soapArrayType.getQName();
		SchemaType itemSchemaType = sts.findType(qname);
		// For example, an array of the SOAP encoding int type is not defined in the compiled
		// system and is reported by its name.
		if (itemSchemaType == null) {
			checkQName (qname, context);
		}
		else {
			checkParameter(itemSchemaType, sts, context, circularCheck);
		}
    }
    else {
    	// without an arrayType attribute, take the type of a single element
		SchemaProperty[] props = schemaType.getElementProperties();
		SchemaType itemSchemaType = null;
		
		
		// Without an arrayType, an item type is taken only when there is exactly one element
		// property. With zero or several, nothing inside the array is checked.
		if (props.length == 1) {
			itemSchemaType = props[0].getType();
			checkParameter(itemSchemaType, sts, context, circularCheck);
		}
    }
}

/**
 * getLiteralArrayItemType gives a non-null item type here because isLiteralArray selected this
 * path.
 */
private void checkParameterLiteralArray (SchemaType schemaType, SchemaTypeSystem sts, IUpgrader.IUpgradeContext context, HashSet<QName> circularCheck) {
	SchemaType itemSchemaType = getLiteralArrayItemType(schemaType);
	checkParameter(itemSchemaType, sts, context, circularCheck);
}


/**
 * Walks every property of a complex type, attributes included. A named type is walked at most once
 * within one part's check. Example: A holds a B and B holds an A. A is added, then B, then A is
 * found in the set and the walk stops. Anonymous types are never recorded, so they are walked each
 * time they are reached.
 */
private void checkParameterComplex (SchemaType schemaType, SchemaTypeSystem sts, IUpgrader.IUpgradeContext context, HashSet<QName> circularCheck) {
	// circular reference check - keep a list of qname we have already seen
	QName qname = schemaType.getName();
	if (qname == null || ! circularCheck.contains(qname)) {
		if (qname != null)
			circularCheck.add(qname);	
			
		SchemaProperty[] schemaProperties = schemaType.getProperties();
		for (int i=0; i < schemaProperties.length; i++) {
			checkParameter (schemaProperties[i].getType(), sts, context, circularCheck);
		}
	}
}


/**
 * Logs one cantUpgradeSchemaType error, with the QName as argument, for each occurrence. The same
 * type reached from two places gives two errors.
 */
private void checkQName (QName qname, IUpgrader.IUpgradeContext context) {
	if (qname == null)
		return;
	if (cantUpgradeTheseQNames.contains(qname)) {
		error (context, RSC_cantUpgradeSchemaType, qname);
	}	
}




	/**
	 * True when the type matches the single-repeating-element form described at
	 * getLiteralArrayItemType.
	 */
	private static boolean isLiteralArray(SchemaType sType) {
        return getLiteralArrayItemType(sType) != null;
    }

	/**
	 * Walks up the base-type chain, so any type derived from the encoding Array type counts.
	 * Example: a type restricting the SOAP 1.1 encoding Array matches on its base after its own
	 * signature fails.
	 */
	private static boolean isSoapArray(SchemaType sType) {
        for (; sType != null; sType = sType.getBaseType()) {
        	// The signature of a global type starts with "t=" followed by the local name and "@"
        	// with the namespace. This lets the test match Array in the SOAP 1.1 encoding
        	// namespace, or in a W3C namespace ending in "/soap-encoding".
        	String signature = XmlTypeName.forSchemaType(sType).toString();
            if (signature.equals("t=Array@http://schemas.xmlsoap.org/soap/encoding/") ||
                    signature.startsWith("t=Array@http://www.w3.org/") && signature.endsWith("/soap-encoding"))
                    return true;
        }
	
    return false;
    }
	
	
    /**
     * Returns the item type when the type is a complex type whose content is exactly one element
     * property that can repeat; otherwise it returns null. XMLBeans reports an unbounded maxOccurs
     * as null, so unbounded counts as repeating. Example: one element with maxOccurs 5 is an array
     * of that element's type; maxOccurs 1 is not; one element plus one attribute is not, since
     * that makes two properties.
     */
    protected static SchemaType getLiteralArrayItemType(SchemaType sType) {
        // Simple types and complex types with simple content carry text rather than child
        // elements, so they cannot be arrays.
        if (sType.isSimpleType() || (sType.getContentType() == SchemaType.SIMPLE_CONTENT)) {// not pure array
            return null;
        }
        SchemaProperty[] prop = sType.getProperties();
        if (prop.length == 1 && !prop[0].isAttribute())   // is an array if only one non-attribute field
        {
        	BigInteger max = prop[0].getMaxOccurs();
            if (max != null && max.compareTo(BigInteger.ONE) <= 0)
                return null; // NOT array if not repeating
              
			return prop[0].getType();
		}
        else   // 0 or multiple elements
            return null;
    }
	
	
	
	
	
	
	
	 /**
	  * Holds, once per class load, the type system compiled from the SOAP 1.1 encoding schema
	  * resource on top of XMLBeans' built-in SOAP encoding types. checkForUnUpgradeableSchema uses
	  * it as the base loader.
	  */
	 protected static class SoapEncodingTypes {
		    /**
		     * Classpath location read through this class's getResourceAsStream; the leading '/'
		     * makes it absolute.
		     */
		    private static String SOAP_ENCODING_FILE = "/weblogic/wsee/wsdl/schema/soap-encoding-11.xsd";

	    /**
	     * Created on the first getInstance call that succeeds. If construction throws, it stays
	     * null and the next call tries again.
	     */
	    private static SoapEncodingTypes INSTANCE = null;

		    /**
		     * Creation throws IOException or XmlException when the schema cannot be read or
		     * compiled, and those reach the caller.
		     */
		    public static SoapEncodingTypes getInstance() throws IOException, XmlException {
		        if (INSTANCE == null) {
		            // build the instance with the system class loader as context loader
		            Thread th = Thread.currentThread();
		            ClassLoader cl = th.getContextClassLoader();
		            // The thread's context class loader is the system loader only while the type
		            // system is built, and the finally block always restores the caller's loader,
		            // even on failure.
		            try {
		                th.setContextClassLoader(ClassLoader.getSystemClassLoader());
		                INSTANCE = new SoapEncodingTypes();
		            } finally {
		                th.setContextClassLoader(cl);
		            }
		        }
		        return INSTANCE;
		    }

		    public SchemaTypeSystem getSchemaTypeSystem() {
		        return mTypeSystem;
		    }

		    private SchemaTypeSystem mTypeSystem;

		    /**
		     * Parses the bundled schema, then compiles it on the built-in encoding types so
		     * references inside it resolve.
		     */
		    private SoapEncodingTypes() throws XmlException, IOException {
		        InputStream soapxsd = SoapEncodingTypes.class
		            .getResourceAsStream(SOAP_ENCODING_FILE);

		        // AssertionError is an Error, so a caller that only catches Exception, such as
		        // checkForUnUpgradeableSchema, does not absorb it.
		        if (soapxsd == null) {
		            throw new AssertionError(SOAP_ENCODING_FILE + " is not in the classpath");
		        }

		        SchemaDocument schema;
		        try {
		            XmlOptions xo = new XmlOptions();
		            xo.setDocumentSourceName("http://schemas.xmlsoap.org/soap/encoding");
		            xo.setCompileDownloadUrls();
		            xo.setLoadUseDefaultResolver();
		            schema = SchemaDocument.Factory.parse(soapxsd, xo);
		        } finally {
		            if (soapxsd != null) {
		                soapxsd.close();
		            }
		        }

		        // The same compile options used for WSDL schemas elsewhere in this class:
		        // downloads allowed, default resolver, no annotations.
		        XmlOptions xo = new XmlOptions();
		        xo.setCompileDownloadUrls();
		        xo.setLoadUseDefaultResolver();
		        xo.setCompileNoAnnotations();
			    mTypeSystem = XmlBeans.compileXsd(
		            new SchemaDocument[] { schema }, SoapEncSchemaTypeSystem.get(), xo);
		    }
	    }	
	 
	 
	 
	 
	   
	   
   /**
  * Tests to see if @jws:operation _might_ be wrapped style.
  *
  * Serves to investigate the signature of the @jws:operation and compare to the
  * Pojo signature.  The wrapped style has signature requirements that can be
  * tested by this method.
  * @param context upgrade context
  * @param javaMethod the java method of the operation
  * @param wsdlOperation the wsdl operation
  * @param inMsg input message
  * @param outMsg output message
  * @param sts SchemaTypeSystem
  * @return boolean whether or not @jws:operation uses wrapped style.
  */
protected boolean isWrapped (IUpgrader.IUpgradeContext context, JavaMethod javaMethod, WsdlOperation wsdlOperation, 
		WsdlMessage inMsg, WsdlMessage outMsg, SchemaTypeSystem sts) {
	 
 	// operation already known to be wrapped
	if (wsdlOperation.isWrapped())
		return true;
 	

 	// An operation the WSDL model already reports as wrapped is accepted at once. Otherwise,
 	// without an input message there is nothing to compare.
 	if (inMsg == null)
 		return false;
 	

 	// Every test below must pass for the result to be true. Example: Java int f(int a, String b),
 	// with an input element of 2 properties and an output element of 1 property in the same
 	// namespace, passes.
 	WsdlMethod wsdlMethod = wsdlOperation.getWsdlMethod();
 	
 	
 	
 	// inMsg should be single part
	Iterator inParts = inMsg.getParts();
	// The input message must have exactly one part, and that part must be declared by element.
	if (!inParts.hasNext()) {
	    return false;
	}
	WsdlPart inPart = ((WsdlPart) inParts.next());
	if (inParts.hasNext()) {
		return false;
	}
	if (inPart.getElement() == null){
	    return false;
	}
	 
	
	// the number of wrapped parameters must match the number of java arguments
    int parameterCount = 0;
	// parameterCount is the sum of the property counts of each parameter's primary-part element.
	// An element not found in sts logs cantFindSchemaType and returns false.
	Iterator wsdlParameterIterator = wsdlMethod.getParameters();
	while (wsdlParameterIterator.hasNext()) {
		WsdlParameter wsdlParameter = (WsdlParameter) wsdlParameterIterator.next();
		
	    WsdlPart wsdlParameterPart = wsdlParameter.getPrimaryPart();
		QName wsdlParameterPartElementQName = wsdlParameterPart.getElement();
		SchemaGlobalElement wsdlSchemaElement = sts.findElement(wsdlParameterPartElementQName);
		if (wsdlSchemaElement == null) {
			error (context, RSC_cantFindSchemaType, wsdlParameterPartElementQName);
			return false;
		}
		SchemaType wsdlSchemaElementSchemaType = wsdlSchemaElement.getType();
        SchemaProperty[] schemaProperties = wsdlSchemaElementSchemaType.getProperties();
        
        // The loop adds the length of the properties array to the count.
        for (int i=0; i < schemaProperties.length; i++) {
        	parameterCount++;
        }
	}
	// Compares against the Java argument count, so a method with one more or one fewer argument
	// than wrapped children is not wrapped.
	int numArguments = javaMethod.getChildrenByClass(JavaArgument.class).size();
	if (numArguments != parameterCount)
		return false;
	
	
    // The outMessage may be null, as in a One Way operation
    // The outMessage must be single part
	if (outMsg != null) {
		// The output message, when present, must also have exactly one element part.
		Iterator outParts = outMsg.getParts();
		if (!outParts.hasNext()) {
		    return false;
		}
		WsdlPart outPart = ((WsdlPart) outParts.next());
		if (outParts.hasNext()) {
			return false;
		}
		if (outPart.getElement() == null){
		    return false;
		}
	 	

	    // the wrapped result must match the java return type
		WsdlPart wsdlResultPart = wsdlMethod.getResultPart();
		// The result element's properties must fit the Java return type. void needs 0 properties,
		// non-void needs exactly 1, and more than 1 always fails.
		String returnType = javaMethod.getType();
		QName wsdlReturnTypeQName = wsdlResultPart.getElement();
		SchemaGlobalElement wsdlSchemaElement = sts.findElement(wsdlReturnTypeQName);
		if (wsdlSchemaElement == null) {
			error (context, RSC_cantFindSchemaType, wsdlReturnTypeQName);
			return false;
		}
		SchemaType wsdlSchemaElementSchemaType = wsdlSchemaElement.getType();
		SchemaProperty[] schemaProperties = wsdlSchemaElementSchemaType.getProperties();
		
		if( returnType.equals("void") && schemaProperties.length != 0 )
			return false;
		if( schemaProperties.length == 0 && !returnType.equals("void") )
			return false;
		// After the two checks above this only catches non-void returns with several properties.
		if (schemaProperties.length > 1)
			return false;
		
		
	    // The input and output elements must share a namespace URI.
	    if( !inPart.getElement().getNamespaceURI().equals(outPart.getElement().getNamespaceURI()) )
	        return false;
	}
	
	
	return true;
}   
	   
	
	/**
	 * Compiles every schema under the service's definitions on XMLBeans' built-in SOAP encoding
	 * types directly, not on the bundled encoding schema. Definitions with no types compile an
	 * empty array, and schema errors reach the caller as XmlException.
	 */
	protected SchemaTypeSystem schemaTypeSystemForWsdlService(WsdlService service) throws XmlException {
		WsdlDefinitions wsdlDefinitions = service.getDefinitions();
		List<SchemaDocument> schemaDocs = new ArrayList<SchemaDocument>();
		
		WsdlTypes types;
		types = wsdlDefinitions.getTypes();
		if (types != null) {
				SchemaDocument[] sd = types.getSchemaArray();
			for (int i=0; i < sd.length; i++) {
				schemaDocs.add(sd[i]);
			}
		}
		SchemaDocument.Schema[] tschemas = new SchemaDocument.Schema[schemaDocs.size()];
		int i = 0;
		for (SchemaDocument sd : schemaDocs) {
			tschemas[i++] = sd.getSchema();
		}
		SchemaTypeLoader baseTypeLoader = SoapEncSchemaTypeSystem.get();
		XmlOptions xo = new XmlOptions();
		xo.setCompileDownloadUrls();
		xo.setLoadUseDefaultResolver();
    	xo.setCompileNoAnnotations();
		return XmlBeans.compileXsd(tschemas, baseTypeLoader, xo);
	}

	
	
	
	
	WsdlDefinitions getWsdlDefinitionsInstance (IFile wsdlFile) throws WsdlException, IOException {
		IPath wsdlPath = wsdlFile.getLocation();
		// The workspace file's file system location is made canonical and turned into a URL, so
		// relative imports inside the WSDL resolve against the real directory.
		URL  wsdlUrl = wsdlPath.toFile().getCanonicalFile().toURL();
		// The second argument is passed as given to the WSDL factory's parse method.
		return WsdlFactory.getInstance().parse(wsdlUrl.toExternalForm(), true);
	}	
	
	
	
	
	/**
	 * Maps each binding operation's local name to its effective style, use and parameter style.
	 * Bindings without a port type, and those whose port type name ends in HttpGet, HttpPost,
	 * HttpXML or JmsXML, are skipped. Several bindings can share operation names (for example SOAP
	 * 1.1 and 1.2 bindings of one port type). In that case the binding visited last wins.
	 */
	protected HashMap<String, WSBinding> createOperationsBindingsMap(WsdlDefinitions aDefinitions) {
		
		HashMap<String, WSBinding> 	operationsBindings 	= new HashMap<String, WSBinding>();
		Iterator 					bindingIterator 	= aDefinitions.getBindings();

		// iterate through each binding
		while (bindingIterator.hasNext()) {
			WsdlBinding binding = (WsdlBinding) bindingIterator.next();
			if (binding == null)
				continue;
			
			// Gives "" for a binding with no SOAP 1.1 or 1.2 extension, which also leaves
			// operations of that binding without a style fallback.
			String wsdlBindingSoapStyle = getBindingStyle(binding);
			
			// skip the http get/post and xml port types
			WsdlPortType portType = binding.getPortType();
			if (portType != null) {
				QName portTypeName = portType.getName();
				if (portTypeName != null && portTypeName.getLocalPart() != null && (
					portTypeName.getLocalPart().endsWith("HttpGet") || 
					portTypeName.getLocalPart().endsWith("HttpPost") ||
					portTypeName.getLocalPart().endsWith("HttpXML") || 
					portTypeName.getLocalPart().endsWith("JmsXML"))
					)
					continue;
				
				Iterator opIterator = binding.getOperations();
				while (opIterator.hasNext()) {
					WsdlBindingOperation operation = (WsdlBindingOperation) opIterator.next();
					if (operation == null)
						continue;
					
					// An empty operation style takes the binding's style. Example: binding "rpc",
					// operation "" gives "rpc".
					String wsdlOperationSoapStyle = getBindingStyle(operation);
						
					if (wsdlOperationSoapStyle == null || wsdlOperationSoapStyle.equals(""))
						wsdlOperationSoapStyle = wsdlBindingSoapStyle;
					
					// Use is taken from the input message, or from the output for an operation
					// with no input. With neither, getBindingUse gives "".
					WsdlBindingMessage message = operation.getInput();
					if (message == null) 
						message = operation.getOutput();
					
					String soapUse = getBindingUse(message);
					
					WsdlOperation wsdlOp = portType.getOperation (operation.getName());
					// Wrapped is assumed unless the port type operation is found and reports it is
					// not wrapped. An operation name missing from the port type stays wrapped.
					String soapParamStyle = WRAPPED;
					if (wsdlOp != null && ! wsdlOp.isWrapped())
						soapParamStyle = BARE;
					WSBinding bindingStruct = new WSBinding (wsdlOperationSoapStyle, soapUse, soapParamStyle);
					// Example: style "rpc", use "encoded", not wrapped is stored as
					// WSBinding("rpc", "encoded", "bare") under the operation's local name.
					operationsBindings.put(operation.getName().getLocalPart(), bindingStruct);
				}
			}
		}
		return operationsBindings;
	}
	
	
	/**
	 * Returns the style of the first SOAP 1.1 or 1.2 binding extension in iteration order, or ""
	 * when there is none. The value comes back from getStyle as is and may be null.
	 */
	protected String getBindingStyle (WsdlBinding binding) {

		// get the NVL out of the binding for the style
		NameValueList extensions = binding.getExtensions();
		Iterator extIter = extensions.values();
		while (extIter.hasNext()) {
			Object obj = extIter.next();
			if (obj instanceof SoapBinding) {
				SoapBinding soapBinding = (SoapBinding) obj;
				return soapBinding.getStyle();
			}
			else if (obj instanceof Soap12Binding) {
				Soap12Binding soapBinding = (Soap12Binding) obj;
				return soapBinding.getStyle();
			}
		}
		return "";
	}		
	
	
	
	/**
	 * Same lookup as the binding overload, for an operation's SOAP 1.1 or 1.2 operation extension.
	 */
	protected String getBindingStyle (WsdlBindingOperation operation) {

		// get the NVL out of the operation
		NameValueList extensions = operation.getExtensions();
		Iterator extIter = extensions.values();
		while (extIter.hasNext()) {
			Object obj = extIter.next();
			if (obj instanceof SoapBindingOperation) {
				SoapBindingOperation soapBindingOperation = (SoapBindingOperation) obj;
				return soapBindingOperation.getStyle();
			}
			else if (obj instanceof Soap12BindingOperation) {
				Soap12BindingOperation soapBindingOperation = (Soap12BindingOperation) obj;
				return soapBindingOperation.getStyle();
			}
		}
		return "";
	}		
	
	
	/**
	 * Reads the use from a soap body placed directly on the message. When there is none, it reads
	 * the first soap body found inside the parts of a MIME multipart-related extension. It gives
	 * "" for a null message or when no body is found.
	 */
	private String getBindingUse (WsdlBindingMessage message) {
		if (message == null)
			return "";
		
		// get the NVL out of the message
		NameValueList extensions = message.getExtensions();
		Iterator extIter = extensions.values();
		while (extIter.hasNext()) {
			Object obj = extIter.next();
			if (obj instanceof SoapBody) {
				SoapBody soapBody = (SoapBody) obj;
				return soapBody.getUse();
			}
		}
		
		// This second pass over the same extensions runs only after the first found no direct
		// body, so a direct body wins wherever it appears in the list.
		Iterator mimeIter = extensions.values();
		while (mimeIter.hasNext()) {
			Object obj = mimeIter.next();
			if (obj instanceof MimeMultipartRelated) {
				MimeMultipartRelated mime = (MimeMultipartRelated) obj;
				Iterator<MimePart> mimeParts = mime.getParts().iterator();
				while (mimeParts.hasNext()) {
					MimePart mimePart = mimeParts.next();
					NameValueList mimeExtensions = mimePart.getExtensions();
					Iterator mimeExtensionsIterator = mimeExtensions.values();
					while (mimeExtensionsIterator.hasNext()) {
						Object mimePartExtensionObj = mimeExtensionsIterator.next();
						if (mimePartExtensionObj instanceof SoapBody) {
							SoapBody soapBody = (SoapBody) mimePartExtensionObj;
							return soapBody.getUse();
						}
					}
				}
			}
		}
		return "";
	}		
	
	
	
	/**
	 * Collects bindings that carry a SOAP 1.1 or 1.2 extension, in definition order.
	 */
	protected List<WsdlBinding> getSoapBindings (WsdlDefinitions aDefinitions) {
		ArrayList<WsdlBinding> list = new ArrayList<WsdlBinding>();
		for (Iterator i = aDefinitions.getBindings(); i.hasNext();) {
			WsdlBinding binding = (WsdlBinding) i.next();

			// get the NVL out of the binding
			NameValueList extensions = binding.getExtensions();
			Iterator extIter = extensions.values();
			while (extIter.hasNext()) {
				Object obj = extIter.next();
				// The binding is added once for each SOAP extension it carries, not once per
				// binding.
				if (obj instanceof SoapBinding || obj instanceof Soap12Binding) {
					list.add(binding);
				}
			}
		}
		return list;
	}
	
	
    /**
     * 
     * Wrapper class holding binding styling info.
     * 
     *
     */
    protected static class WSBinding  {
        /**
         * These defaults are always replaced by the constructor, which requires all three
         * arguments to be non-null.
         */
        private String style = DOCUMENT;
        private String use = LITERAL;
        private String parameterStyle = WRAPPED;

        /**
         * Values are lowercased so that comparisons ignore case. For example, ("RPC", "Literal",
         * "Wrapped") equals ("rpc", "literal", "wrapped").
         */
        public WSBinding(String commonStyle, String commonUse, String paramStyle) {
            style = commonStyle.toLowerCase();
            use = commonUse.toLowerCase();
            parameterStyle = paramStyle.toLowerCase();
        }

        /**
         * Two bindings are equal when style, use and parameter style all match. Each field counts
         * as matching when both are null or both hold equal strings.
         */
        public boolean equals(Object obj) {
            if (obj instanceof WSBinding) {
                WSBinding oBinding = (WSBinding) obj;
                if (   ( style == null && oBinding.getStyle() == null || style != null && style.equals(oBinding.getStyle()) ) 
                		&&
                       ( use == null && oBinding.getUse() == null || use != null && use.equals(oBinding.getUse()) ) 
                		&&
                       ( parameterStyle == null && oBinding.getParameterStyle() == null || parameterStyle != null && parameterStyle.equals(oBinding.getParameterStyle()) ) )
                    return true;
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

     
    }
	
	
	
	
	
	
	
	/*
	 * ======================================================
	 * 
	 * 	Convert Handler Config Request 
	 * 
	 * =====================================================
	 * 
	 */
    class ConvertHandlerConfigRequest extends JavaEditRequest {
        
        /**
         * Starts as "hc" but is replaced in performEdit by the source document's root prefix,
         * possibly "". convertHandlerXml and cloneNode read it afterwards, so performEdit must set
         * it before they run.
         */
        private String handlerXmlPrefix = "hc";
        
        protected static final String WSDL_FILE_EXTENSION = ".wsdl";

        
        private static final String XMLNS                  = "xmlns";

        private static final String NAME_HandlerChain      = "handler-chain";
        private static final String NAME_HandlerConfig     = "handler-config";
        private static final String NAME_Handler           = "handler";
        private static final String NAME_WlwHandlerConfig  = "wlw-handler-config";
        private static final String NAME_HandlerChainName  = "handler-chain-name";
        private static final String NAME_HandlerName       = "handler-name";
        private static final String NAME_HandlerClass      = "handler-class";
        private static final String NAME_Name              = "name";

        private static final String PREFIX_Hc              = "hc";

        /**
         * Name of the scratch file that holds the serialized new document inside the upgrade temp
         * directory.
         */
        private static final String TEMP_File              = "temp.xml";
        private static final String NAMESPACE_J2ee         = "http://java.sun.com/xml/ns/j2ee";
        private static final String NAMESPACE_Jws          = "http://www.bea.com/xml/ns/jws";

        /**
         * Path of the handler-config file as written in the annotation, resolved against the
         * folder of the source file being upgraded.
         */
        private String file;

        public ConvertHandlerConfigRequest(String file) {
            this.file = file;
        }

        /**
         * Rewrites the handler-config file into the newer format in place, and only when it
         * contains a prefixed wlw-handler-config element. A missing file gives a noConfigFile
         * warning, and the read is still attempted. Any failure, including the read of a missing
         * file, ends with a processConfigFile warning carrying the exception message.
         */
        public void performEdit(IUpgrader.IUpgradeContext aContext) throws InvalidElementException {

            // find the original handler-config.xml file
            IFile jfile = (IFile) aContext.getTarget();
            // The target is cast to IFile, so the request needs a file target, and the config path
            // is taken relative to that file's folder.
            IContainer dir = jfile.getParent();
            IFile cfile = dir.getFile(new Path(file));
            if (!cfile.exists()) {
            	WebServiceUpgrader.this.warn(aContext, RSC_noConfigFile, cfile.getFullPath().toString());
            }
            
            try {
                Document doc = 
                	EclipseDomUtil.doc(new FileReader(cfile.getLocation().toFile()));

                
                // extract the prefix of the root element name
                String prefix = getHandlerChainXmlPrefix(doc);
                // Stores the bare prefix for the conversion helpers before a colon is added for
                // the element lookup. Example: root "hc:wlw-handler-config" gives "hc", and the
                // lookup uses "hc:wlw-handler-config".
                handlerXmlPrefix = prefix;
                if (prefix.length() > 0)
                    prefix = prefix + ':';
                
                // getElementsByTagName matches at any depth, not only the root, and a document
                // without such an element is left unchanged.
                NodeList elements = doc.getElementsByTagName(prefix + NAME_WlwHandlerConfig);
                if (elements.getLength() > 0) {
                    // The new root is hc:handler-config in the jws namespace. convertHandlerXml
                    // adds the namespace declarations as plain attributes.
                    Document newDoc = 
                    	EclipseDomUtil.docbuilder().getDOMImplementation()
                            .createDocument(NAMESPACE_Jws, PREFIX_Hc 		
                            		+ ':' 
                            		+ NAME_HandlerConfig, null);
                    convertHandlerXml(doc, newDoc);

                    // serialize the new document to a temp file and copy it into the config file
                    FileOutputStream fos = null;
                    InputStream is = null;
                    try {
                        // The temp file is written first and then read back, so the config file
                        // receives the serialized bytes whole.
                        File tempDir = UpgradeHelper.getTempDir(aContext, this.getClass());
                        File tempFile = new File(tempDir, TEMP_File);
                        fos = new FileOutputStream(tempFile);
                        // Serializes with a default OutputFormat, starting from the root element.
                        XMLSerializer serializer = new XMLSerializer(fos, new OutputFormat());
                        serializer.asDOMSerializer();
                        serializer.serialize(newDoc.getDocumentElement());
                        is = new FileInputStream(tempFile);
                        // With force false, Eclipse rejects the write when the workspace copy is
                        // out of sync with disk. That failure reaches the outer catch as a
                        // warning.
                        cfile.setContents(is, false, true, null);
                    } finally {
                        if (fos != null) try { fos.close(); } catch (Exception e) {}
                        if (is != null) try { is.close(); } catch (Exception e) {}
                    }
                }
            } catch (Exception e) {
                WebServiceUpgrader.this.warn(aContext, RSC_processConfigFile, e.getMessage());
            }
        }

        /**
         * Text shown for this edit, taken from the convertHandlerConfig resource with the file
         * path as argument.
         */
        public String getDescription() {
            return WebServiceUpgrader.this.getResource(RSC_convertHandlerConfig, file);
        }

        /**
         * Copies the old document's root children into the new root. Each child named prefix +
         * "handler-chain" becomes an hc:handler-chain, with an optional hc:handler-chain-name
         * taken from its name attribute. Inside it, prefix + "handler" children are converted by
         * upgradeHandlerNode and other children are cloned. Root children that are not chains are
         * cloned as they are, with the prefix stripped. Only the chain's name attribute is carried
         * over.
         */
        private void convertHandlerXml(Document doc, Document newDoc) throws Exception {
            
            // prefix is empty if the root element has none
            String prefix = handlerXmlPrefix.length() > 0 ? handlerXmlPrefix + ':' : handlerXmlPrefix;
            
            
            // declare the namespaces on the new root element
            Element newDocElement = newDoc.getDocumentElement();
            // The default namespace and the hc prefix are declared with setAttribute, so the
            // serializer writes them as ordinary attributes on the root.
            newDocElement.setAttribute(XMLNS, NAMESPACE_J2ee);
            newDocElement.setAttribute(XMLNS + ':' + PREFIX_Hc, NAMESPACE_Jws);
            
            // Only direct children of the source root are visited here. Deeper content is reached
            // through the recursive copies.
            NodeList handlerChains = doc.getDocumentElement().getChildNodes();
            
            for (int i=0; i < handlerChains.getLength(); i++) {
                
                Node handlerChain = handlerChains.item(i);

                
                // The match needs the exact source prefix. With prefix "hc", an unprefixed
                // "handler-chain" element is cloned rather than converted.
                if (handlerChain.getNodeName().equals(prefix + NAME_HandlerChain)) {
                    
                	// add in the namespace prefix to the top node
                    Element newHandlerChain = newDoc.createElement(PREFIX_Hc + ':' + NAME_HandlerChain);
                    // add in the handler-chain-name element
                    
                    NamedNodeMap attributes = handlerChain.getAttributes();
                    // A chain without a name attribute gets no handler-chain-name element.
                    Node name = attributes.getNamedItem(NAME_Name);
                    if (name != null && name.getNodeValue() != null) {
                        Element newHandlerChainName = newDoc.createElement(PREFIX_Hc + ':' + NAME_HandlerChainName);
                        Text text = newDoc.createTextNode(name.getNodeValue());
                        newHandlerChainName.appendChild(text);
                        newHandlerChain.appendChild(newHandlerChainName);
                    }

                    // add in all the hc namespace handler nodes
                    
                    NodeList handlers = handlerChain.getChildNodes();
                    for (int j=0; j < handlers.getLength(); j++) {
                        
                    	Node handler = handlers.item(j);
                        
                        // Whitespace text and comments between handlers are cloned too, so the
                        // layout of the source is kept.
                        if (!handler.getNodeName().equals(prefix + NAME_Handler)) {
                            cloneNode(handler, newHandlerChain, newDoc);
                        }
                        else {
                            upgradeHandlerNode(handler, newHandlerChain, newDoc);
                        }
                    }
                    // The new chain is attached after all its children are built, so it keeps its
                    // place among the cloned root children.
                    newDocElement.appendChild(newHandlerChain);
                }
                else
                    cloneNode(handlerChain, newDocElement, newDoc);
            }
        }

        /**
         * Builds an hc:handler and turns the handler-name and handler-class attributes into
         * unprefixed child elements, in that order. It then copies every child node. Other
         * attributes of the source handler are not copied.
         */
        private void upgradeHandlerNode(Node handler, Element parent, Document newDoc) {
            
        	Element newHandler = newDoc.createElement(PREFIX_Hc + ':' + NAME_Handler);
            parent.appendChild(newHandler);
            
            NamedNodeMap handlerAttribs = handler.getAttributes();
            
            // add in the handler name element
            Node handlerName = handlerAttribs.getNamedItem(NAME_HandlerName);
            // A missing attribute leaves out its element rather than writing an empty one.
            if (handlerName != null && handlerName.getNodeValue() != null) {
                Element newHandlerName = newDoc.createElement(NAME_HandlerName);
                Text text = newDoc.createTextNode(handlerName.getNodeValue());
                newHandlerName.appendChild(text);
                newHandler.appendChild(newHandlerName);
            }
            
            // add in the handler class element
            Node handlerClass = handlerAttribs.getNamedItem(NAME_HandlerClass);
            if (handlerClass != null && handlerClass.getNodeValue() != null) {
                Element newHandlerClass = newDoc.createElement(NAME_HandlerClass);
                Text text = newDoc.createTextNode(handlerClass.getNodeValue());
                newHandlerClass.appendChild(text);                
                newHandler.appendChild(newHandlerClass);
            }
            
            // clone any children nodes
            NodeList handlerChildren = handler.getChildNodes();
            // Children come after the name and class elements, so those two always lead the new
            // handler.
            for (int k=0; k < handlerChildren.getLength(); k++) {
                cloneNode(handlerChildren.item(k), newHandler, newDoc);
            }
        }

        /**
         * Deep-copies elements, text and comments into newDoc under parent. An element name
         * starting with the source prefix and a colon loses that prefix, so "hc:init-param"
         * becomes "init-param". Attributes are copied by qualified name without changing their
         * prefixes.
         */
        private void cloneNode(Node node, Element parent, Document newDoc) {
            
        	switch(node.getNodeType()) {
            case Node.ELEMENT_NODE:
                String nodeName = node.getNodeName();
                // With an empty source prefix, names are kept exactly as they are.
                if (handlerXmlPrefix.length() > 0 && nodeName.startsWith(handlerXmlPrefix + ':'))
                    nodeName = nodeName.substring(handlerXmlPrefix.length()+1);
                Element element = newDoc.createElement(nodeName);
                parent.appendChild(element);
                
                // set the attributes
                NamedNodeMap attrs = node.getAttributes();
                // setAttribute on the new element keeps each attribute's name and value but not
                // its namespace binding.
                for (int i=0; i < attrs.getLength(); i++) {
                    Attr attr = (Attr)attrs.item(i);
                    element.setAttribute(attr.getName(), attr.getValue());
                }
                
                // add in the children 
                NodeList children = node.getChildNodes();
                for (int i=0; i < children.getLength(); i++) {
                    cloneNode(children.item(i), element, newDoc);
                }
                break;
                
            // Text is copied by value.
            case Node.TEXT_NODE:
                Text text = newDoc.createTextNode(node.getNodeValue());
                parent.appendChild(text);
                break;
               
            // Comments are recreated with the same data.
            case Node.COMMENT_NODE:
            	Comment comment = newDoc.createComment(((Comment)node).getData());
                parent.appendChild(comment);
                break;                

            // Any other node type, such as CDATA sections or processing instructions, is left out
            // of the copy.
            default:
            	break;
            }
        }
    }
    
    
    //==============================
    // JMS Parser
    //==============================  
    protected static class JMSSoapUrl {

        /**
         * These defaults are always replaced by the constructor.
         */
        private String _jmsDestination = DEFAULT_81_QUEUE;
        private String _serviceURI = null;
        private String _hostAndPort = null;
        private String _parameters = "";
        private String _factory = null;
        /**
         * Selects the relative form in toString, which leaves out host, port and extra parameters.
         */
        boolean _isRelative = false;

        /**
         * Stores the parts exactly as given; JMSSoapUrlFactory.parse is the only builder shown.
         */
        protected JMSSoapUrl (String jmsDestination, String serviceURI, String hostAndPort, String parameters, String factory, boolean isRelative) {
            _jmsDestination = jmsDestination;
            _serviceURI = serviceURI;
            _hostAndPort = hostAndPort;
            _parameters = parameters;
            _isRelative = isRelative;
            _factory = factory;
        }

        public String getHostAndPort() { return _hostAndPort; }
        public String getJmsDestination() { return _jmsDestination; }
        public String getParameters() { return _parameters; }
        public String getServiceURI() { return _serviceURI; }
        public boolean isRelative() { return _isRelative; }
        public String getFactory() { return _factory; }

        public String toString() {

            StringBuffer url = new StringBuffer(JMS_PROTOCOL);
            // The service URI is written in the path and the destination in the URI parameter, the
            // reverse of where parse reads them.
            if (!_isRelative) {
                url.append("/").append("/").append(_hostAndPort).append(_serviceURI).append("?URI=").append(_jmsDestination).append(_parameters);
            }
            else {
                // Parameters are not written for a relative URL; parse never collects any in that
                // case.
                url.append(_serviceURI).append("?URI=").append(_jmsDestination);
            }

            // A factory is written out only when it differs from the 8.1 default, so the sample
            // in JMSSoapUrlFactory.parse gets no FACTORY parameter.
            if (_factory != null && !_factory.equals(DEFAULT_81_QUEUE_CONN_FACTORY))
                url.append("&FACTORY=").append(_factory);

            return url.toString();
        }
    }

    protected static class JMSSoapUrlFactory {

        public static JMSSoapUrl parse(String url) {

            // defaults
            String jmsDestination = DEFAULT_81_QUEUE;
            // Stays null when an absolute URL has no URI parameter.
            String serviceURI = null;
            String hostAndPort = null;
            String parameters = "";
            // Default factory, which toString leaves out again.
            String factory = DEFAULT_81_QUEUE_CONN_FACTORY;
            boolean isRelative = false;


            // ex. jms://host.example:7001/weblogic.jws.jms.QueueConnectionFactory/sample.queue?URI=/Calculator/services/CalculatorWSSoapPropertyJms&timeoutMillis=120000

            if (url != null && url.startsWith(JMS_PROTOCOL)) {
                // step 1: get the protocol part out of the way
                url = url.substring(JMS_PROTOCOL.length());

                // "//" right after the prefix marks the absolute form; anything else is treated as
                // relative.
                if (url.startsWith("//")) {
                    // ok, this is not a relative url
                    try {

                        // step 2: get the hostAndPort
                        // start after "//"
                        int i=2;
                        // Host and port are the text between "//" and the next '/'. For example,
                        // "//H:7001/F/Q?URI=s" gives "H:7001".
                        hostAndPort = url.substring(i, url.indexOf("/", i));

                        // step 3: get the factory out
                        i = url.indexOf("/", i)+1;
                        // The factory is the next path segment, up to the following '/'.
                        factory = url.substring(i, url.indexOf("/", i));

                        // step 4: get the destination 
                        i = url.indexOf("/", i)+1;
                        // The destination is the text after the factory, up to the first '?', so a
                        // destination containing '/' keeps it.
                        jmsDestination = url.substring(i, url.indexOf("?", i));

                        // step 5: decode parameters
                        // get the parameters and the uri out of there
                        i = url.indexOf("?", i)+1;
                        // Everything after the first '?' is split on '&'. Example:
                        // "URI=svc&t=5&x=1" gives serviceURI "/svc" and parameters "&t=5&x=1".
                        String parameters81 = url.substring(i);

                        StringTokenizer tokens = new StringTokenizer(parameters81, "&");
                        while (tokens.hasMoreTokens()) {
                            String token = tokens.nextToken();
                            // The URI value gets a leading '/' when it lacks one. All other
                            // parameters keep their order, each preceded by '&'.
                            if (token.startsWith("URI=")) {
                                serviceURI = token.substring("URI=".length());
                                if (!serviceURI.startsWith("/"))
                                    serviceURI = "/" + serviceURI;
                            }
                            else 
                                parameters = parameters + "&" + token;
                        }
                        isRelative = false;

                    }
                    catch (Exception e) {
                        // invalid format
                        return null;
                    }
                }
                else {
                    // relative url
                    isRelative = true;
                    // The whole remainder after "jms:", query included, becomes the service URI.
                    // Destination and factory keep their defaults.
                    serviceURI = url;
                }
                return new JMSSoapUrl(jmsDestination, serviceURI, hostAndPort, parameters, factory, isRelative);
            }
            return null;
        }
    }
		
}
