/*
 * Finds jars in workspace projects that need attention after an upgrade and turns each finding
 * into a request that is either reported or carried out. For an EAR project, jars in the content
 * root and in APP-INF/lib whose names match a referenced EJB or utility project are queued for
 * deletion. EJB jars named in the source application.xml are queued to be added as EAR and module
 * dependencies and to Java project classpaths. Every scanned project is then searched for jars
 * holding control or XmlBean classes, which produce warnings. check() only logs the queued
 * requests, upgrade() executes them, and both rebuild the shared request list, ignore list and
 * deployed-EJB list from scratch on each call.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.EclipseDomUtil;
import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.common.util.jdt.JavaProjectUtil;
import com.bea.workshop.common.util.wtp.WtpProjectUtil;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.upgrade81.IUpgrader.IUpgradeContext.MessageType;
import com.bea.workshop.upgrade81.IUpgrader.IUpgradeContext.SCMOperation;
import com.bea.workshop.upgrade81.UpgradePlugin;
import com.bea.workshop.wls.ejb.core.feature.EJBFacet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jst.j2ee.application.Application;
import org.eclipse.jst.j2ee.application.ApplicationFactory;
import org.eclipse.jst.j2ee.application.EjbModule;
import org.eclipse.jst.j2ee.application.internal.operations.UpdateManifestDataModelProvider;
import org.eclipse.jst.j2ee.commonarchivecore.internal.helpers.ArchiveManifest;
import org.eclipse.jst.j2ee.commonarchivecore.internal.helpers.ArchiveManifestImpl;
import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.resources.VirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import workshop9.upgrade.UpgradeHelper;

/**
 * Update jars that contain Controls or XmlBeans.
 */
public class ThirdPartyJarUpgrader implements IUpgrader
{
   /**
    * Supplies the localized message texts by key, and the comma-separated list read under the key
    * ignoreJARs.
    */
   private final static ResourceLoader _resourceLoader = new ResourceLoader(ThirdPartyJarUpgrader.class);

   private static final String DOT                = ".";  //$NON-NLS-1$
   private static final String COMMA              = ","; //$NON-NLS-1$
   private static final String JAR                = "jar"; //$NON-NLS-1$
   /**
    * File name endings accepted as source for a control class when looking for it in the
    * workspace.
    */
   private static final String[] SOURCE_EXTENSIONS = { ".java", ".jcx", ".jcs" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

   private static final String CLASS              = ".class"; //$NON-NLS-1$
   private static final String APP_INF_LIB        = "APP-INF/lib"; //$NON-NLS-1$
   private static final String META_INF           = "META-INF"; //$NON-NLS-1$
   private static final String APPLICATION_XML    = "application.xml";    //$NON-NLS-1$
   private static final String SLASH            = "/";     //$NON-NLS-1$
   private static final String EJB_JAR_XML      = "ejb-jar.xml";     //$NON-NLS-1$

   private static final String EJB              = "ejb";  //$NON-NLS-1$
   /**
    * Base types a jar class must be assignable to in order to count as a control.
    */
   private static final String[] CONTROL_CLASSES  = { "com.bea.control.Control", //$NON-NLS-1$
                                                      "com.bea.control.ControlExtension" };  //$NON-NLS-1$
   private static final String[] XML_BEAN_CLASSES = { "com.bea.xml.XmlObject" }; //$NON-NLS-1$
   /**
    * Requests queued by the current check or upgrade pass, in the order they will be reported or
    * executed; null until addUpgradeRequest creates it and set back to null when the pass ends.
    */
   private List<IUpgradeRequest> upgradeRequestList;
   /**
    * Simple file names of jars to skip: filled lazily by ignoreJAR from the resource list, then
    * extended by addToIgnoreJAR with jars already queued for deletion.
    */
   private List <String>  jarsToIgnore;
   /**
    * Filled by getEJBJarsDeployedIn81, which must run before processJarsInEarContent reads this
    * list.
    */
   private List<String>   ejbJarsDeployedIn81; // List of ejb jars referenced in the 8.1 app XML


   /*
    * @see com.bea.workshop.upgrade81.IUpgrader#getName()
    */
   public String getName()
   {
      return "Third Party JAR Upgrader";
   }

   /*
    * @see com.bea.workshop.upgrade81.IUpgrader#getPreferences(org.eclipse.swt.widgets.Composite,
    *      org.eclipse.jface.preference.IPreferenceStore)
    */
   public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore)
   {
      // This upgrader offers no preference editors.
      return Collections.emptyList();
   }

   /*
    * @see com.bea.workshop.upgrade81.IUpgrader#check(org.eclipse.core.resources.IResource,
    *      com.bea.workshop.upgrade81.IUpgrader.IUpgradeContext, com.bea.workshop.upgrade81.IUpgrader.CheckType)
    */
   public boolean check(IResource resource, IUpgradeContext context, CheckType checkType)
   {
      try
      {
         // Start from an empty queue so that only requests found in this pass are reported.
         upgradeRequestList = null;

         // Must come before getUpgradeRequests, because processing the EAR content reads
         // ejbJarsDeployedIn81.
         getEJBJarsDeployedIn81(context);
         
         getUpgradeRequests(resource, context);

         // Returns true only when at least one request was queued; each request is logged through
         // report() and none is executed here.
         if (upgradeRequestList != null && upgradeRequestList.size() > 0)
         {
            for (IUpgradeRequest request: upgradeRequestList)
            {
               request.report(context);
            }

            return true;
         }

         return false;
      }
      catch (Exception e)
      {
         // Any failure is logged and the check answers that nothing needs upgrading.
         context.logException(e);
         return false;
      }
      finally
      {
         // Clearing the fields makes the next call rebuild the ignore list and the deployed-EJB
         // names, and the temporary jar copies made under this class's temp folder are handed to
         // UpgradeHelper for deletion.
         upgradeRequestList     = null;
         jarsToIgnore           = null;
         ejbJarsDeployedIn81    = null;
         UpgradeHelper.deleteTempFiles(context,  getClass());
      }
   }

   /*
    * @see com.bea.workshop.upgrade81.IUpgrader#upgrade(org.eclipse.core.resources.IResource,
    *      com.bea.workshop.upgrade81.IUpgrader.IUpgradeContext, boolean)
    */
   public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate)
   {
      try
      {
         upgradeRequestList = null;
         getEJBJarsDeployedIn81(context);
         getUpgradeRequests(resource, context);

         if (upgradeRequestList != null && upgradeRequestList.size() > 0)
         {
            for (IUpgradeRequest request: upgradeRequestList)
            {
               // Requests run in queue order, so for an EAR the deletions and dependency additions
               // come before the warnings from the jar scans; an exception thrown out of a request
               // skips the ones after it and is logged below.
               request.execute(context);
            }
         }
      }
      catch (Exception e)
      {
         context.logException(e);
      }
      finally
      {
         upgradeRequestList  = null;
         jarsToIgnore        = null;
         ejbJarsDeployedIn81 = null;
         UpgradeHelper.deleteTempFiles(context,  getClass());
      }
   }

   /**
    * Queues requests for one project: only projects are handled, EARs first get their own jar
    * folders processed, then each referenced project is handled by recursion, and finally this
    * project is scanned for control and XmlBean jars.
    */
   private void getUpgradeRequests(IResource resource, IUpgradeContext context) throws CoreException, IOException
   {
      if (resource.getType() != IResource.PROJECT)
      {
         return;
      }

      IProject project = (IProject)resource;

      // now verify that all jars in contents of the EAR and APP-INF/lib
      // jars are referenced in the application.xml and the project
      // .classpath file
      IProject[] refProjects = null;

      if (WtpProjectUtil.isEarProject(project))
      {
         // The import list holds the projects brought in with this EAR, the EAR itself included.
         List<IProject> refList = (List<IProject>)context.getProperty(
               IUpgrader.PROP_ProjectImportList);
         // copy into an array, not including "this" project
         if (refList != null && refList.size() > 1)
         {
            // Example: a list of [ear, web, ejb] gives a two-element array holding web and ejb; a
            // list holding only the EAR leaves refProjects null.
            refProjects = new IProject[refList.size() -1];
            int i = 0;

            for (IProject refProj : refList)
            {
               if (! refProj.getName().equals(project.getName()))  // get this project out of the list
               {
                  refProjects[i++] = refProj;
               }
            }
         }

         // jars in the root of the EAR content
         processJarsInEarContent(
               project,
               refProjects,
               context);

         // jars in APP-INF/lib are references as utilities 
         // therefore do not allow them in the App
         processJarsInAppInfLib(
               project,
               refProjects,
               context);
      }

      // recurse into the referenced projects of EAR projects
      if (refProjects != null)
      {
         // A referenced project that is not an EAR keeps refProjects null inside its own call, so
         // it only runs the two jar scans on itself.
         for (int i = 0; i < refProjects.length; i++)
         {
            getUpgradeRequests(refProjects[i], context);
         }

      }

      // check if utility projects for EAR
      // or process projects that exist
      // as separate archives for non-EAR projects
      check3rdPartyControlJars(project, refProjects, context);
      // Both scans run after the EAR folders were processed, so jars already queued for deletion
      // are in jarsToIgnore and are skipped.
      check3rdPartyXmlBeanJars(project, refProjects, context);
   }

   /*
    * Warn about jars in the project that contain controls whose source
    * is found neither in the project nor in its referenced projects.
    */
   private void check3rdPartyControlJars(IProject project, IProject [] refProjects, IUpgradeContext context)
      throws CoreException, IOException
   {
      // The map holds, for each jar with at least one class assignable to a control base type, the
      // names of those classes; it is null when no such jar exists.
      Map<IFile, String []> map = findJarsWithClasses(
            project,
            CONTROL_CLASSES,  // class names
            context);
      if (map == null)
         return;

      Iterator<IFile> jarIterator = map.keySet().iterator();
      
      // recurse the project to find any jar files. Test each jar to see if it 
      // contains controls interfaces or extension classes.
      while (jarIterator.hasNext())
      {
         IFile jar = jarIterator.next();
         String [] classes = map.get(jar);
         // verify the controls in the jar library.
         for (int j=0; j < classes.length; j++)
         {
            // For an EAR the source is looked for only in the referenced projects; for any other
            // project, only in the project itself.
            IProject sourceInProject = null;

            // verify the controls in the jar library.
            if (refProjects != null)
            {
               for (int k = 0; k < refProjects.length; k++)
               {
                  // Example: "com.acme.MyCtl" is found by a file such as com/acme/MyCtl.jcx
                  // anywhere in the project tree.
                  if (containsFile(refProjects[k], classes[j], SOURCE_EXTENSIONS))
                  {
                     sourceInProject = refProjects[k];
                     break;
                  }
               }
            }
            else 
            {
               if (containsFile(project, classes[j], SOURCE_EXTENSIONS))
               {
                  sourceInProject = project;
               }
            }
            // The first control class with no source found yields a warning and the break ends the
            // check of this jar, so each jar gives at most one control warning.
            if (sourceInProject == null)
            {
               String message = _resourceLoader.resource("ProjectContains81ControlJar", new Object [] {
                  project.getName(),
                  jar.getName(),
                  classes[j]
               }); 
               addUpgradeRequest (new WarningRequest(message));
               break;
            }
         }
      }
   }

   /*
    * Warn about jars in the project that contain XmlBeans.
    */

   private void check3rdPartyXmlBeanJars(IProject project, IProject [] refProjects, IUpgradeContext context)
      throws CoreException, IOException
   {
      // Every jar holding a class assignable to XmlObject is warned about; no source lookup is
      // done.
      Map<IFile, String []> map = findJarsWithClasses(
            project,
            XML_BEAN_CLASSES,  // class names
            context);

      if (map == null)
         return;

      Iterator<IFile> jarIterator = map.keySet().iterator();
      
      // each jar found in the project contains XmlBean classes.
      while (jarIterator.hasNext())
      {
         IFile jar = jarIterator.next();
         // findJarsWithClasses only stores jars with at least one matching class, so index 0 below
         // always exists.
         String [] classes = map.get(jar);

         // if we got this far, then there was a match 
         // build war message with message string with
         // the first class match name
         String message = _resourceLoader.resource("ProjectContainWLSXmlBeanJar", new Object [] {
               project.getName(),
               jar.getName(),
               classes[0]
         }); 
         addUpgradeRequest (new WarningRequest(message));
      }
   }

   /*
    * Jars in the root of the ear that match an EJB project are deleted.
    * EJB jars that were deployed in 8.1 are added as dependencies of the
    * EAR, to the application.xml and to the referenced Java projects.
    */
   private void processJarsInEarContent(IProject earProject, 
         IProject[] refProjects,
         IUpgradeContext context) 
   throws CoreException
   {
      
      // Works on the EAR's component root folder, its content folder.
      IVirtualComponent vc = ComponentCore.createComponent(earProject);
      IVirtualFolder earContent = vc.getRootFolder();
      
      if (! earContent.exists())
      {
         return;
      }
       
      // The root folder is virtual, so its underlying resource may be missing or not a folder;
      // only a real IFolder is scanned.
      IResource earContentRsc = earContent.getUnderlyingResource();

      // content folder is virtual so might not exist as a folder
      if (! (earContentRsc instanceof IFolder) )
         return;
      
      IFolder earFolder = (IFolder)earContentRsc;
      
      if (! earFolder.exists())
      {
         return;
      }
      
      // Only the direct members of the content folder are checked; subfolders are not visited.
      IResource[] members = earFolder.members();

      // The prefix given to project names created by the upgrade; adding it to the jar's base name
      // lets the name be compared with project names.
      String projectPrefix = (String)context.getProperty(IUpgrader.PROP_ProjectPrefix);

      for (int i=0; i < members.length; i++)
      {
         if (members[i] instanceof IFile)
         {
            IFile file = (IFile)members[i];
            
            if (file.getFileExtension() != null &&
                  file.getFileExtension().equals(JAR) // jar file
                  && ! ignoreJAR(context, file))
            {
               // find if the file name matches one of the referenced projects
               String jarName = file.getName();
               // The extension check above guarantees the name ends with ".jar", so four
               // characters can be cut; with prefix "app_", "Orders.jar" becomes "app_Orders",
               // which is compared with each EJB project's name.
               jarName = jarName.substring(0, jarName.length() - 4); // remove jar extension
               
               if (projectPrefix != null)
               {
                  jarName = projectPrefix + jarName; // add back the 8.1 prefix if any
               }

               boolean deleteJar = false;

               for (int j=0; refProjects != null && j < refProjects.length; j++)
               {
                  // the jar is built from an EJB project, so delete it
                  if (EJBFacet.isInstalled(refProjects[j]) && jarName.equals(refProjects[j].getName()))
                  {
                     // Deletion is only queued here, and marking the jar as ignored keeps the
                     // later folder and class scans from queuing anything else for it.
                     addUpgradeRequest (new FileDeleteRequest(file));
                     addToIgnoreJAR(file); // do not process this jar again
                     deleteJar = true;
                     break;
                  }
               }
               
               try
               {
                  // isEJBJar copies the jar to a temp file and looks for META-INF/ejb-jar.xml; it
                  // runs only when the jar was not just queued for deletion.
                  if (! deleteJar && isEJBJar( file, context ))
                  {
                     // EJB jar deployed in 8.1: reference it from the EAR
                     // and from the referenced Java projects.
                     if ( ejbJarsDeployedIn81.contains(file.getName()) )
                     {
                        // Reached when the jar's file name, such as "Orders.jar", equals a text
                        // taken from an ejb element of the source application.xml; the archive
                        // component name is "lib/" followed by the jar's absolute workspace path.
                        IVirtualComponent earVC = 
                           ComponentCore.createComponent(earProject);
                        String libDir = "lib" + SLASH; //$NON-NLS-1$
                        IVirtualComponent jarVC = ComponentCore.createArchiveComponent(earProject, libDir +
                              file.getFullPath().makeAbsolute());

                        // add the dependency to the ear
                        addUpgradeRequest (new AddJarToEARModuleDependencyRequest(earVC, jarVC));
                        // add the appropriate moduleref to the application.xml
                        addUpgradeRequest (new AddEJBJarToAppXMLRequest(earProject, file));
      
                        // add it to all of the projects
                        for (int j = 0; refProjects != null && j < refProjects.length; j++)
                        {
                           // Each referenced Java project gets two requests: a manifest Class-Path
                           // entry and a .classpath library entry.
                           if (JavaProjectUtil.isJavaProject(refProjects[j]))
                           {
                              // A component rooted at "/" of the referenced project; its request
                              // reaches META-INF/MANIFEST.MF through this root.
                              IVirtualComponent refProjectVC = new VirtualComponent(refProjects[j], 
                                    new Path(SLASH));
                              // add it to all of the projects that are java projects.
                              addUpgradeRequest (new AddJarToJ2EEModuleDependencyRequest(refProjectVC, jarVC));
      
                              // add to the .classpath
                              addUpgradeRequest (new AddJarToJavaProjectClasspathRequest(refProjects[j], file));
                           }
                        }
                     }
                  }
               }
               catch (CoreException e)
               {
                  // this shouldn't happen so log an exception and continue if
                  // it does occur
                  UpgradePlugin.logException(e);
               }
               catch (IOException e)
               {
                  // this shouldn't happen so log an exception and continue if
                  // it does occur
                  UpgradePlugin.logException(e);
               }
            }
         }
      }
   }

   /*
    * Jars in the APP-INF/lib of the ear that match a utility project
    * are deleted.
    */
   private void processJarsInAppInfLib(IProject earProject, 
         IProject[] refProjects,
         IUpgradeContext context) 
   throws CoreException
   {
      // Handles APP-INF/lib below the EAR root folder the same way as the content root, but
      // matches utility projects and only queues deletions.
      IVirtualComponent vc = ComponentCore.createComponent(earProject);
      IVirtualFolder appInfLib = vc.getRootFolder().getFolder(APP_INF_LIB);

      if (! appInfLib.exists())
      {
         return;
      }

      // As with the content root, only an underlying IFolder is scanned, and only its direct
      // members.
      IResource appInfLibRsc = appInfLib.getUnderlyingResource();
      
      if (! (appInfLibRsc instanceof IFolder) )
         return;
      
      IFolder libFolder = (IFolder)appInfLibRsc;

      IResource[] members = libFolder.members();

      String projectPrefix = (String)context.getProperty(IUpgrader.PROP_ProjectPrefix);
      for (int i=0; i < members.length; i++)
      {
         if (members[i] instanceof IFile)
         {
            IFile file = (IFile)members[i];
            
            if (file.getFileExtension() != null &&
                  file.getFileExtension().equals(JAR) // jar file
                  && ! ignoreJAR(context, file))
            {
               // find if the file name matches one of the referenced projects
               String jarName = file.getName();
               // Same name rule as in the content root: cut ".jar", then put the project prefix in
               // front if one is set.
               jarName = jarName.substring(0, jarName.length() - 4); // remove jar extension

               if (projectPrefix != null)
               {
                  jarName = projectPrefix + jarName; // add back the 8.1 prefix if any
               }

               for (int j=0; refProjects != null && j < refProjects.length; j++)
               {
                  // the jar is built from a utility project, so delete it
                  if (WtpProjectUtil.isUtilityProject(refProjects[j]) &&
                        jarName.equals(refProjects[j].getName()))
                  {
                     addUpgradeRequest (new FileDeleteRequest(file));
                     // Keeps the class scans that follow from reporting on a jar that will be
                     // deleted.
                     addToIgnoreJAR(file); // do not process this jar again
                     break;
                  }
               }
            }
         }
      }
   }

   /**
    * Walks the resource tree depth first and returns a map from each matching jar to the names of
    * its matching classes. Containers whose names start with a dot are not entered. Child maps are
    * merged into one, and null rather than an empty map means no jar matched.
    */
   private Map<IFile, String []> findJarsWithClasses(IResource resource, String [] classes, IUpgradeContext context)
      throws CoreException, IOException
   {
      Map <IFile, String []>returnMap = null;
      if (resource instanceof IContainer &&
            // skip hidden resources
            ! resource.getName().startsWith(DOT))
      {
         IContainer container= (IContainer)resource;
         IResource[] contents= container.members();
         for (int i= 0; i < contents.length; i++)
         {
             Map<IFile, String []> map = findJarsWithClasses(contents[i], classes, context); // any IContainers will get handled here
             if (map != null)
             {
                if (returnMap == null)
                     returnMap = new HashMap<IFile, String []>();
                returnMap.putAll(map);
             }
         }
      }
      else if(resource instanceof IFile)
      {
         
         IFile file = (IFile)resource;
         // The extension must be exactly lowercase "jar"; ignored jars and jars already queued for
         // deletion are not opened.
         if (file.getFileExtension() != null &&
            file.getFileExtension().equals(JAR)
            && ! ignoreJAR(context, file))
         {
            // handle jar file.
            String [] returnClasses = findClassesInJar(file, classes, context);
            // findClassesInJar returns an empty array rather than null, so the length test is
            // enough.
            if (returnClasses.length > 0)
            {
               if (returnMap == null)
                  returnMap = new HashMap<IFile, String []>();
               returnMap.put(file, returnClasses);
            }
         }
      }
      return returnMap;
   }

   /**
    * Returns true when the jar's simple name is in jarsToIgnore or a delete of this file was
    * already requested from the context. The list is built once per pass, under a lock on this
    * object, from the comma-separated ignoreJARs resource. Because names are compared without
    * their folder, a listed name skips same-named jars in every folder.
    */
   private boolean ignoreJAR(IUpgradeContext context, IFile jar)
   {
      synchronized(this) {
         if (jarsToIgnore == null)
         {
            String ignoreJars = _resourceLoader.resource("ignoreJARs", new Object[0]);
            StringTokenizer st = new StringTokenizer(ignoreJars, COMMA);
            jarsToIgnore = new ArrayList<String>();
            int cnt = st.countTokens();
            for (int i=0; i < cnt; i++)
            {
               jarsToIgnore.add(st.nextToken());

            }
         }
      }

      // also has this operation already been requested on this file
      return jarsToIgnore.contains(jar.getName()) ||
         context.hasSCMOperation(jar, SCMOperation.DELETE);

   }

   /**
    * Depends on jarsToIgnore already existing; both callers reach it only after ignoreJAR has
    * built the list for the same jar. A name is added at most once.
    */
   private void addToIgnoreJAR(IFile jar)
   {
      if (! jarsToIgnore.contains(jar.getName()))
      {
         jarsToIgnore.add(jar.getName());  // add jar
      }
      
   }

   /**
    * Reports whether the jar has an entry named META-INF/ejb-jar.xml, compared without regard to
    * case. The workspace file is copied to a local file first because JarFile needs a
    * java.io.File.
    */
   private boolean isEJBJar(IFile jarFile, IUpgradeContext context)  throws CoreException, IOException
   {
      // copy the jar to a temp file
      File tempDir = UpgradeHelper.getTempDir(context,  getClass());

      // The copy is named after the jar and is deleted in the finally block whether or not the
      // entry is found.
      File tmpFile = new File(tempDir, jarFile.getName());
      
      copyFile(jarFile, tmpFile);

      // now iterate the jar
      JarFile jar = new JarFile(tmpFile);
      
      try
      {
         Enumeration<JarEntry> entries = jar.entries();
         
         while (entries.hasMoreElements())
         {
            JarEntry entry = entries.nextElement();
            
            // found the ejb-jar.xml file
            if (entry.getName().equalsIgnoreCase(META_INF+SLASH+EJB_JAR_XML))
            {
               return true;
            }
         }
      }
      finally
      {
         // The jar is closed before its temp file is deleted, since an open file cannot be removed
         // on every platform.
         jar.close();
         // remove the temp file when done.
         tmpFile.delete();
      }
      return false;
   }

   private void getEJBJarsDeployedIn81(IUpgradeContext context)
   {
      // Always set to a new list, so callers get an empty list, not null, when application.xml is
      // missing or fails to parse.
      ejbJarsDeployedIn81 = new ArrayList<String>();

      // Read the application.xml
      String appRootDir = (String)context.getProperty(IUpgrader.PROP_SourceApplicationFolder);
      // Reads META-INF/application.xml under the source application folder held in the context.
      File applicationXML = new File(appRootDir,META_INF+File.separator+APPLICATION_XML);

      if(!applicationXML.exists())
         return;

      FileReader applicationXMLIS = null;
      try
      {
         // Parse the app xml file
         Document doc = EclipseDomUtil.doc(applicationXMLIS = new FileReader(applicationXML));
         // Each ejb element's first child is its text, so <ejb>Orders.jar</ejb> gives
         // "Orders.jar".
         NodeList nodeList = doc.getElementsByTagName(EJB);
         
         for(int i=0; i<nodeList.getLength(); i++)
         {
            Node node = nodeList.item(i);
            String ejbJar = node.getFirstChild().getNodeValue(); // ejb 
            
            // The test has no dot, so any text ending in the letters "jar" is kept.
            if( ejbJar.endsWith(JAR) )
            {
               ejbJarsDeployedIn81.add(ejbJar);
            }
         }
      }
      catch (Throwable e)
      {
         // Parse errors are logged and the names collected so far are kept.
         UpgradePlugin.logException(e);
      }
      finally
      {
         try
         {
            applicationXMLIS.close();
         }
         catch (Throwable ignored)
         {
         }
      }
   }

   /**
    * Copies the jar to a temp file and opens it with a URLClassLoader whose parent is this
    * plugin's loader. Each class entry is loaded by name and tested against every base type in
    * classes. Returns the names of matching classes, or an empty array if none match or the jar
    * cannot be read. The temp copy is left for the deleteTempFiles call at the end of check or
    * upgrade.
    */
   private
   String[] findClassesInJar(IFile iFile, String[] classes, IUpgradeContext context)
      throws CoreException, IOException
   {
      // first find out the classes included in the jar
      File tempDir = UpgradeHelper.getTempDir(context,  getClass());
      File file = new File(tempDir, iFile.getName());

      copyFile(iFile, file);
      ArrayList<String> list = null;
      URL url = file.toURL();
      URLClassLoader classLoader = URLClassLoader.newInstance 
         (new URL[] {url}, getClass().getClassLoader());
      JarFile jar= null;
      try
      {
         jar = new JarFile(file);
         Enumeration<JarEntry> entries = jar.entries();

         while (entries.hasMoreElements())
         {
            JarEntry entry = entries.nextElement();
            String entryName = entry.getName();

            // Example: the entry "com/acme/MyCtl.class" becomes the class name "com.acme.MyCtl".
            if (entryName.endsWith(CLASS))
            {
               // remove the class extension
               entryName = entryName.substring(0, entryName.length() - CLASS.length());
               // replace '/' separator with '.'
               entryName = entryName.replace('/', '.');

               try
               {
                  // loadClass does not run static initializers. The parent is this plugin's class
                  // loader, so the base classes in CONTROL_CLASSES and XML_BEAN_CLASSES resolve
                  // through the plugin or from the scanned jar itself. If neither has them, the
                  // exception is swallowed and the jar yields no matches.
                  Class<?> loadedClass = classLoader.loadClass(entryName);

                  // A class assignable to two of the listed base types is added once for each.
                  for (int i=0; i < classes.length; i++)
                  {
                     // The base type is loaded through the same loader, so it is compared with the
                     // scanned class inside one class loader.
                     Class<?> baseClass = classLoader.loadClass(classes[i]);
                     if (baseClass.isAssignableFrom(loadedClass))
                     {
                        if (list == null)
                           list = new ArrayList<String>();
                        list.add(loadedClass.getName());
                     }
                  }
               }
               catch (Throwable ignored)
               {
                  // ignore
               }
            }
         }
      }
      catch (Throwable t)
      {
         // error reading jar
         String message =_resourceLoader.resource(
               "errorReadingJar", new Object[]{
               iFile.getFullPath().toString()
         });
         // A failure while reading the jar logs a warning with its workspace path; classes matched
         // before the failure are still returned.
         context.logMessage(message, MessageType.WARNING);
      }
      finally
      {
         // Closing the class loader lets go of its hold on the temp jar; close errors are ignored.
         try { jar.close(); }catch (Throwable ignored){}
         try { classLoader.close(); }catch (Throwable ignored){}
      }
      if (list == null)
         return new String [0];
      return list.toArray(new String[list.size()]);
   }

   /**
    * Splits a qualified class name on dots before the tree search, so "com.acme.MyCtl" becomes
    * ["com", "acme", "MyCtl"]; a name without a dot stays a single element.
    */
   private boolean containsFile(IResource resource, String fileName, String [] extensions)
      throws CoreException
   {
      String[] fileNameComponents = { fileName };
      
      if (fileName.indexOf(DOT) != -1)
      {
         StringTokenizer tokens= new StringTokenizer(fileName, DOT);
         fileNameComponents = new String[tokens.countTokens()];
         
         for (int i = 0; i < fileNameComponents.length; i++)
         {
            fileNameComponents[i] = tokens.nextToken();
         }
      }
      return containsFile(resource, fileNameComponents, extensions);
   }
   
   /**
    * Read buffer size for copyFile, in bytes.
    */
   private static final int FILECOPYBUFSIZE = 2048; 
   /**
    * Streams the workspace file's contents into dst, replacing any existing file; both streams are
    * closed in finally and errors on close are ignored.
    */
   private void copyFile(IFile src, File dst)
      throws CoreException, IOException
   {
      InputStream in = null;
      FileOutputStream out = null;

      try
      {
         in = src.getContents();
         out =  new FileOutputStream(dst);

         byte[] buf = new byte[FILECOPYBUFSIZE];
         int len;
         // read returns -1 at the end of the stream, which ends the loop.
         while ((len = in.read(buf)) > 0)
         {
            out.write(buf, 0, len);
         }
      }
      finally 
      {
         try 
         { 
            if (in != null) in.close();
         }
         catch (Exception ignore) {}

         try 
         {  
            if (out!= null) out.close();
         }
         catch (Exception ignore) {}
      }
   }

   /**
    * Searches depth first and returns at the first match, without entering containers whose names
    * start with a dot. A file matches when its name starts with the last component and ends with
    * one of the extensions. When there are package components, the parent folders must carry those
    * names, innermost first.
    */
   private boolean containsFile(IResource resource, String[] fileNameComponents, String [] extensions)
      throws CoreException
   {
      boolean found = false;
      if (resource instanceof IContainer &&
            // don't recurse into SCC data folders and other hidden files
            ! resource.getName().startsWith(DOT))
      {
         IContainer container= (IContainer)resource;
         IResource[] contents= container.members();
         for (int i= 0; i < contents.length && ! found ; i++)
         {
             found = found || containsFile(contents[i], fileNameComponents, extensions); // any IContainers will get handled here
             if (found)
                return found;
         }
      }
      else if(resource instanceof IFile)
      {
         // look for one of the extensions in the list
         String resourceName = resource.getName();
         
         // The file name need only begin with the simple class name, so "MyCtlImpl.java" also
         // passes this test.
         if (resourceName.startsWith(fileNameComponents[fileNameComponents.length - 1])) 
         {
            for (int i=0; i < extensions.length; i++)

            {
               found = resourceName.endsWith(extensions[i]);
               if (found)
               {
                  break;
               }
            }
            if (found)
            {
               if (fileNameComponents.length < 2)
               {
                  return found;
               }
               else 
               {
                  // check that the parent folders match the package
                  IResource parent = resource.getParent();
                  // Example: for ["com", "acme", "MyCtl"] the parent must be named acme and the
                  // grandparent com; folders above that, such as src, are not checked.
                  for (int j=fileNameComponents.length - 2; j >= 0; j--)
                  {
                     found = parent.getName().equals(fileNameComponents[j]);
                     if (! found)
                        return found;
                     parent = parent.getParent();
                  }
               }
            }
            return found;
         }
      }
      return found;
   }

   /**
    * The list is created lazily under a lock on this object, and each add then locks the list
    * itself; the order of adds is the order of report and execute.
    */
   private void addUpgradeRequest(IUpgradeRequest request)
   {
      synchronized (this)
      {
         if (upgradeRequestList == null)
         {
            upgradeRequestList = new ArrayList<IUpgradeRequest>();
         }
      }

      synchronized (upgradeRequestList)
      {
         upgradeRequestList.add(request);
      }
   }

   /**
    * Executing only asks the context for an SCM delete of the file; from then on ignoreJAR treats
    * the file as handled through hasSCMOperation.
    */
   private class FileDeleteRequest implements IUpgradeRequest
   {
      private IFile file;

      public FileDeleteRequest(IFile file)
      {
         this.file = file;
      }

      public void execute(IUpgradeContext context)
      {
         context.requestSCMOperation(file, SCMOperation.DELETE, null);
      }

      public void report(IUpgradeContext context)
      {
         String message = _resourceLoader.resource("deleteFile", new Object[] {
               file.getName()
         });
         context.logMessage(message, MessageType.INFO);
      }
   }

   /**
    * Logs the same text as a warning when reported and when executed, so the warning also appears
    * during upgrade.
    */
   private class WarningRequest implements IUpgradeRequest
   {
      private String message;
      public WarningRequest(String message)
      {
         this.message = message;
      }
      public void execute(IUpgradeContext context)
      {
         context.logMessage(message, MessageType.WARNING);
      }
      public void report(IUpgradeContext context)
      {
         context.logMessage(message, MessageType.WARNING);
      }

   }

   /**
    * Interface for upgrade requests
    */
   private interface IUpgradeRequest
   {
      /**
       * Execute the upgrade request
       *
       * @param context
       */
      void execute(IUpgradeContext context);

      /**
       * Report the upgrade request
       *
       * @param context
       */
      void report(IUpgradeContext context);

   }

   /**
    * Adds the archive component as a reference of the EAR component; any failure is logged to the
    * plugin and does not stop later requests.
    */
   private class AddJarToEARModuleDependencyRequest implements IUpgradeRequest
   {
      private IVirtualComponent ear;
      private IVirtualComponent jar;

      public AddJarToEARModuleDependencyRequest(IVirtualComponent ear, IVirtualComponent jar)
      {
         this.ear         = ear;
         this.jar       = jar;
      }

      public void execute(IUpgradeContext context)
      {
         try
         {
            IVirtualReference ref = ComponentCore.createReference(ear, jar);
            ref.setDependencyType(0);
            ref.create(0, null);
         }
         catch (Throwable e)
         {
            UpgradePlugin.logException(e);
         }
      }
      
      public void report(IUpgradeContext context)
      {
         String message = _resourceLoader.resource(
               "addJarToModuleDependency", new Object[] {
                     jar.getName(),
                     ear.getName()
         });
         context.logMessage(message, MessageType.INFO);
      }
   }

   /**
    * Puts the jar's file name on the Class-Path of the referenced project's META-INF/MANIFEST.MF,
    * running the manifest update operation from WTP.
    */
   private class AddJarToJ2EEModuleDependencyRequest implements IUpgradeRequest
   {
      private IVirtualComponent project;
      private IVirtualComponent jar;

      public AddJarToJ2EEModuleDependencyRequest(IVirtualComponent project, IVirtualComponent jar)
      {
         this.project     = project;
         this.jar       = jar;
      }

      public void execute(IUpgradeContext context)
      {
         try
         {
            // add the jar to the manifest class path of the module
            // get the manifest.mf
            String dependentProjName = project.getProject().getName();
            IVirtualFile vf = project.getRootFolder().getFile(new Path("META-INF/MANIFEST.MF")); //$NON-NLS-1$
            IFile manifestmf = vf.getUnderlyingFile();
            // call the operation here
            IDataModel updateManifestDataModel =
               DataModelFactory.createDataModel(new UpdateManifestDataModelProvider());
            updateManifestDataModel.setProperty(
                  "UpdateManifestDataModel.PROJECT_NAME", dependentProjName); //$NON-NLS-1$

            updateManifestDataModel.setBooleanProperty(
                  "UpdateManifestDataModel.MERGE", false); //$NON-NLS-1$

            // The operation writes to the MANIFEST.MF file found under the project's root folder.
            updateManifestDataModel.setProperty(
                  "UpdateManifestDataModel.MANIFEST_FILE", manifestmf); //$NON-NLS-1$

            // now find if the file name is matched do not add it again
            // if it isnt ecounted do add it
            ArchiveManifest manifest = getArchiveManifest(manifestmf);
            // If the manifest cannot be read, getArchiveManifest returns null and nothing is
            // written.
            if (manifest != null)
            {
               String [] cp = manifest.getClassPathTokenized();
               List<String> cpList = new ArrayList<String>();
               // remove the leading path 
               String newCp = jar.getComponent().getName();
               // Only the part after the last slash is kept. Example: a name ending in
               // "/Orders.jar" gives "Orders.jar", and a Class-Path of [a.jar, Orders.jar, b.jar]
               // becomes [a.jar, b.jar, Orders.jar], with the jar listed once, at the end.
               newCp = newCp.substring(newCp.lastIndexOf(SLASH) + 1);
               // keep all entries but remove duplicates 
               for (int i=0; i < cp.length; i++)
               {
                  if (! cp[i].equals(newCp) )
                  {
                     cpList.add(cp[i]);
                  }
               }
               cpList.add(newCp);
               updateManifestDataModel.setProperty(
                     "UpdateManifestDataModel.CLASSPATH_LIST", cpList); //$NON-NLS-1$
               // The full list is passed, existing entries included, with MERGE set to false.
               updateManifestDataModel.getDefaultOperation().execute(null, null);     
            }
         }
         catch (Throwable e)
         {
            UpgradePlugin.logException(e);
         }
      }
      
      public void report(IUpgradeContext context)
      {
         String message = _resourceLoader.resource(
               "addJarToModuleDependency", new Object[] {
                     jar.getName(),
                     project.getName()
         });
         context.logMessage(message, MessageType.INFO);
      }
      
      /**
       * Wraps the parsed manifest; any read or parse failure gives null, and the stream is closed
       * in every case.
       */
      private ArchiveManifest getArchiveManifest(IFile manifestFile)
      throws ExecutionException
      {
         InputStream in = null;
         try
         {
            in = manifestFile.getContents();
            return new ArchiveManifestImpl(new Manifest(in));
         }
         catch (Throwable e)
         {
            return null;
         }
         finally
         {
            if( in != null ) 
            {
               try
               {
                  in.close();
               } 
               catch( IOException e ) {
                  // no op
               }
            }
         }

      }

   }
 
   /**
    * Adds the jar as an exported library entry, by its absolute workspace path, to the raw
    * classpath of a Java project.
    */
   private class AddJarToJavaProjectClasspathRequest implements IUpgradeRequest
   {
      private IProject project;
      private IFile jar;

      public AddJarToJavaProjectClasspathRequest(IProject project, IFile jar)
      {
         this.project = project;
         this.jar     = jar;
      }

      public void execute(IUpgradeContext context)
      {
         IJavaProject javaProject = JavaCore.create(project);
         // A project with no Java model, or no readable raw classpath, is left unchanged.
         if (javaProject == null)
            return;
               
         IClasspathEntry[] cpEntries = javaProject.readRawClasspath();
         if (cpEntries == null)
            return;

         // stored raw class path
         ArrayList<IClasspathEntry> cpList = new ArrayList<IClasspathEntry>(Arrays.asList(cpEntries));

         cpList.add(JavaCore.newLibraryEntry(jar.getFullPath().makeAbsolute(), null , null, true /* *export the type library entry */));
         
         // The existing entries keep their order and the new library entry goes last.
         cpEntries = cpList.toArray(new IClasspathEntry[cpList.size()]);
      
         try
         {
            // A failure is shown to the user as an error, using toString when the exception has no
            // message, and is also logged to the plugin.
            javaProject.setRawClasspath(cpEntries, null);
         }
         catch (JavaModelException e)
         {
            // should never happen 
            // but log exception if it does
            context.logMessage( e.getMessage() == null ? e.toString() : e.getMessage(), 
                  MessageType.ERROR);
            UpgradePlugin.logException(e);
         }
   
      }
      
      public void report(IUpgradeContext context)
      {
         String message = _resourceLoader.resource(
               "addJarToProjectClasspath", new Object[] {
                     jar.getName(),
                     project.getProject().getName()
         });
         context.logMessage(message, MessageType.INFO);
      }

   }

   /**
    * Adds an EJB module whose uri is the jar's file name to the EAR's application model and saves
    * it. This method has no catch, so a failure reaches the catch in upgrade, which skips the
    * requests after it.
    */
   private class AddEJBJarToAppXMLRequest implements IUpgradeRequest
   {
      private IProject project;
      private IFile jar;

      public AddEJBJarToAppXMLRequest(IProject project, IFile jar)
      {
         this.project = project;
         this.jar     = jar;
      }

      public void execute(IUpgradeContext context)
      {
         // add an ejb module for the jar to the application.xml
         EARArtifactEdit earEdit = null;
         try
         {
            earEdit = EARArtifactEdit.getEARArtifactEditForWrite(project);
            Application app = earEdit.getApplication();
            List modules = app.getModules();
            EjbModule ejbModule = ApplicationFactory.eINSTANCE.createEjbModule();
            ejbModule.setUri(jar.getName());
            modules.add(ejbModule);
            earEdit.saveIfNecessary(null);
         }
         finally
         {
            // The edit is disposed in finally so it is released even when reading or saving the
            // model fails.
            if (earEdit != null)
            {
               earEdit.dispose();
            }
         }
      }
      
      public void report(IUpgradeContext context)
      {
         String message = _resourceLoader.resource(
               "addJarToAppXML", new Object[] {
                     jar.getName(),
                     project.getProject().getName()
         });
         context.logMessage(message, MessageType.INFO);
      }

   }

}
