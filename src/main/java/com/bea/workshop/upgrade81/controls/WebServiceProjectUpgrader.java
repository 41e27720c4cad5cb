/*
 * Detects Eclipse projects that contain .jws files and installs the web service facets of a
 * WebLogic preset on them. check searches the project tree for a .jws file. upgrade then picks a
 * preset from the project's WebLogic runtime version, collects install actions for the preset
 * facets not yet present, sorts those actions and installs each in turn. Only the XMLBeans builder
 * facet gets a configuration object. Failures in either step go to the context's logException and
 * are not thrown.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.wls.core.WlsRuntimeUtil;
import com.bea.workshop.xmlbeans.core.XMLBeansBuilderFacetConfiguration;
import com.bea.workshop.xmlbeans.core.XMLBeansPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProject.Action;
import org.eclipse.wst.common.project.facet.core.IFacetedProject.Action.Type;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;

/**
 * Project upgrader plugin for WebServices.
 */
public class WebServiceProjectUpgrader implements IUpgrader {
  private static final String XML_BEANS_BUILDER_FEATURE = "workshop.xmlbeans.builder";
  private static final String WEB_SERVICE_PRESET_ID_92 = "wls.web.preset.annotatedWebServicesRecommended.9.2";
  private static final String WEB_SERVICE_PRESET_ID_10 = "wls.web.preset.annotatedWebServicesRecommended.10.0";
  private static final String JWS = ".jws";
  private static final String VERSION_92 = "9.2";

  public String getName() {
    return "WebService Project Upgrader";
  }
  
  public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore) {
    return Collections.EMPTY_LIST;
  }

  /**
   * Returns true only for a project resource with at least one .jws file somewhere beneath it; any
   * exception is logged and the result stays false.
   */
  public boolean check(IResource resource, IUpgradeContext context, CheckType type) {
    boolean status = false;
    try {
      if(resource.getType() == IResource.PROJECT){
        status = containsJWS(resource);
      }
    } catch(Exception e){
      context.logException(e);
    }
    return status;
  }

  /**
   * Depth-first search: the loop condition stops at the first match, so later members are not
   * visited. Resources that are neither containers nor files yield false.
   */
  private boolean containsJWS(IResource resource) throws CoreException{
    boolean found = false;
    if(resource instanceof IContainer){
      IResource[] contents = (( IContainer )resource).members();
      for(int i = 0; i < contents.length && !found; i++){
        found = containsJWS(contents[i]);
      }
    } else
    if(resource instanceof IFile){
      found = resource.getName().endsWith( JWS );
    }
    return found;
    
  }
  /**
   * A non-project resource fails the cast, and that exception, like any other, is logged rather
   * than propagated. firstUpdate is not used.
   */
  public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate) {
    try {
      addWebServiceFeatures(context, ( IProject )resource);
    } catch(Exception e){
      context.logException(e);
    }
  }

  private void addWebServiceFeatures(IUpgradeContext context, IProject project) throws CoreException {
    IFacetedProject facetedProject = ProjectFacetsManager.create(project);
    // The 10.0 preset is the default. Only a runtime whose version string equals "9.2" exactly
    // switches to the 9.2 preset, so a string like "9.2.1" still gets 10.0.
    String presetId = WEB_SERVICE_PRESET_ID_10;
    IRuntimeComponent wlsRuntime = WlsRuntimeUtil.getWlsRuntimeComponent(facetedProject);
    if (wlsRuntime.getRuntimeComponentVersion().getVersionString().equals(VERSION_92)) {
      presetId = WEB_SERVICE_PRESET_ID_92;
    }
    IPreset preset = ProjectFacetsManager.getPreset(presetId);
    List<Action> actionList = new ArrayList<Action>();
    for (Iterator i = preset.getProjectFacets().iterator(); i.hasNext();) {
      IProjectFacetVersion feature = (IProjectFacetVersion)i.next();
      if (facetedProject.hasProjectFacet(feature)) {
        // already installed
        continue;
      }

      Object config = null;
      // Every other facet is installed with a null config.
      if (feature.getProjectFacet().getId().equals( XML_BEANS_BUILDER_FEATURE )) {
        config = getDefaultXMLBeansBuilderConfiguration();
      }
       
      actionList.add(new Action(Type.INSTALL, feature, config));
    }
    
    // A copy of the facets already installed, passed to sort together with the pending actions so
    // they can be ordered relative to what the project already has.
    HashSet<IProjectFacetVersion> featureSet = new HashSet<IProjectFacetVersion>(facetedProject.getProjectFacets());

    ProjectFacetsManager.sort(featureSet, actionList);


    // Installs in sorted order. An exception stops the remaining installs and is logged by
    // upgrade, while facets installed before it stay in place.
    for( Action action : actionList ){
      facetedProject.installProjectFacet(action.getProjectFacetVersion(), action.getConfig(), null);
    }
  }


  /**
   * Builds a new builder configuration. It stores the prefs' own generation root and class root as
   * path preferences and sets the schema validation and annotation flags.
   */
  private XMLBeansBuilderFacetConfiguration getDefaultXMLBeansBuilderConfiguration() {
     XMLBeansBuilderFacetConfiguration config = new XMLBeansBuilderFacetConfiguration();
     XMLBeansPrefs prefs = config.getXMLBeansPrefs();
     prefs.setPrefFromPath("gen_root", prefs.getGenRoot());
     prefs.setPrefFromPath("default_output", prefs.getGenClassRoot());
     prefs.getPrefsNode().putBoolean("particle-valid-restriction", true);
     prefs.getPrefsNode().putBoolean("unique-particle-attribution", true);
     prefs.getPrefsNode().putBoolean("skip-annotations", false);
     prefs.getPrefsNode().putBoolean("validate-schemas", true);
     return config;
  }
  
}
