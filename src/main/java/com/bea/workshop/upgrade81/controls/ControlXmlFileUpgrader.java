package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.EclipseDomUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;

/**
 * The Control related xml file upgrader.
 * This handles xml file specific to external control impl
 */
public class ControlXmlFileUpgrader implements IUpgrader
{  

    /*
     * (non-Javadoc)
     * @see com.bea.workshop.upgrade81.IUpgrader#check(org.eclipse.core.resources.IResource, com.bea.workshop.upgrade81.IUpgrader.IUpgradeContext, com.bea.workshop.upgrade81.IUpgrader.CheckType)
     */
    public boolean check(IResource resource, IUpgradeContext context, CheckType type)
    {
       // look at just files
        if(resource.getType() == IResource.FILE)
        {
            // Check if we were able to find the project's web content folder
            String webFolder = (String)context.getProperty(IUpgrader.PROP_ProjectSrcDestinationFolder);
            // Without a destination folder property nothing can be placed, so no file is claimed.
            if(webFolder == null)
            {
                // something went wrong
                return false;
            }
            // file is not in the correct folder don't do any further processing
            if(!resource.getProjectRelativePath().toString().startsWith(webFolder))
            {
                return false;
            }
            File xmlFile = resource.getLocation().toFile();
            // The handler-config test runs before the WEB-INF test, so a handler chain file under
            // WEB-INF is still claimed and moved.
            if(isWSHandlerChainConfigFile(xmlFile))
            {
                context.logMessage(_resourceLoader.resource(RSC_moveHandler, new Object[] {xmlFile.getName()}), 
                    IUpgradeContext.MessageType.INFO); 
                return true;
            }
            else if(resource.getProjectRelativePath().toString().startsWith(webFolder + '/' + WEB_INF))
            {
                // we know we don't deal with these control xml files
                // don't bother with further processing
               return false;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.bea.workshop.upgrade81.IUpgrader#upgrade(org.eclipse.core.resources.IResource, com.bea.workshop.upgrade81.IUpgrader.IUpgradeContext, boolean)
     */
    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate)
    {
        if(resource.getType() == IResource.FILE)
        {
            String srcFolder = (String)context.getProperty(IUpgrader.PROP_WebProjectJavaSrcFolder);
            String webFolder = (String)context.getProperty(IUpgrader.PROP_ProjectSrcDestinationFolder);
             
            IFile rscFile = (IFile)resource;
            // makeAbsolute adds a leading slash, so the path looks like "/web/x/handlers.xml".
            String newFileName = rscFile.getProjectRelativePath().makeAbsolute().toPortableString();
            // webFolder is used as a regular expression and only its first match is replaced. With
            // webFolder "web" and srcFolder "src", "/web/x/handlers.xml" becomes
            // "/src/x/handlers.xml".
            newFileName = newFileName.replaceFirst(webFolder, srcFolder);
            context.logMessage(_resourceLoader.resource(RSC_movedHandler, new Object[] {rscFile.getName()}), 
                IUpgradeContext.MessageType.INFO);
            // The file is not moved here; a rename to the new path is requested from the context.
            context.requestSCMOperation(rscFile, IUpgradeContext.SCMOperation.RENAME, 
                    new Object[] {newFileName});
        }
    }
    
    public String getName()
    {
        return "Control XML file Upgrader";
    }

    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
        return Collections.EMPTY_LIST;
    }
    
    /**
     * To check if a file is a WSHandler configuration file
     */
    private boolean isWSHandlerChainConfigFile(File xmlFile)
    {
        try
        {
            Document doc = EclipseDomUtil.doc(new FileReader(xmlFile));
            String prefix = WebServiceUpgrader.getHandlerChainXmlPrefix(doc);
            // A namespace prefix "p" turns the tag into "p:wlw-handler-config", and an empty
            // prefix leaves it unqualified.
            prefix = (prefix.length() > 0) ? prefix + ":" : prefix;
            return doc.getElementsByTagName(prefix + WLW_HANDLER_CONFIG).getLength() > 0;
        }
        // we'll get an exception if the content is not XML
        catch(Throwable t) {
            // do nothing
        }
        return false;    
    }
    
    private static final ResourceLoader _resourceLoader = new ResourceLoader(ControlXmlFileUpgrader.class);
    private static final String WEB_INF = "WEB-INF";
    private static final String WLW_HANDLER_CONFIG = "wlw-handler-config";
    
    private static final String RSC_moveHandler = "moveHandler";
    private static final String RSC_movedHandler = "movedHandler";

}
