/*
 * Moves EJB jar settings from a project's src/build.properties into the EJB project properties.
 * check accepts only a project with the EJB facet installed that has that file, and logs an info
 * message when it does. upgrade repeats the project and facet test and calls
 * configJarSettingProperties, which loads the file, reads the existing project properties, adds or
 * overwrites the mapped keys and writes the whole map back. Exceptions in either public method are
 * passed to the context's logException instead of propagating.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.common.util.ResourceLoader;
import com.bea.workshop.upgrade81.IUpgrader;
import com.bea.workshop.wls.ejb.core.EJBProjectProperties;
import com.bea.workshop.wls.ejb.core.feature.EJBFacet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;

/**
 * Upgrades an EJB project. Converts the configuration in
 * src/build.properties into EJB project properties.
 */

public class EjbProjectUpgrader implements IUpgrader
{
    private static final ResourceLoader _resourceLoader = new ResourceLoader(EjbProjectUpgrader.class);
    /**
     * The path is relative to the project root and is resolved with IProject.getFile.
     */
    private static final String BUILD_PROPERTY_FILE = "src/build.properties";

    /**
     * These keys are read from build.properties; configJarSettingProperties copies each one under
     * a different project-property name.
     */
    private static final String CREATE_TABLES_PROPERTY = "ejbgen.jar-settings.create-tables";
    private static final String DISABLE_WARNING_PROPERTY = "ejbgen.jar-settings.disable-warning";
    private static final String CLIENT_JAR_PROPERTY = "ejbgen.jar-settings.ejb-client-jar";
    private static final String ENABLE_REDEPLOY_PROPERTY = "ejbgen.jar-settings.enable-bean-class-redeploy";
    private static final String EJB_PREFIX = "ejbgen.ejbPrefix";
    private static final String REMOTE_PREFIX = "ejbgen.remotePrefix";
    private static final String LOCAL_PREFIX = "ejbgen.localPrefix";
    private static final String REMOTE_HOME_PREFIX = "ejbgen.remoteHomePrefix";
    private static final String LOCAL_HOME_PREFIX = "ejbgen.localHomePrefix";
    private static final String VALUE_OBJECT_PREFIX = "ejbgen.valueObjectPrefix";
    private static final String EJB_SUFFIX = "ejbgen.ejbSuffix";
    private static final String REMOTE_SUFFIX = "ejbgen.remoteSuffix";
    private static final String LOCAL_SUFFIX = "ejbgen.localSuffix";
    private static final String REMOTE_HOME_SUFFIX = "ejbgen.remoteHomeSuffix";
    private static final String LOCAL_HOME_SUFFIX = "ejbgen.localHomeSuffix";
    private static final String VALUE_OBJECT_SUFFIX = "ejbgen.valueObjectSuffix";
    private static final String EJBC_FLAGS = "ejb.ejbcFlags";
    /**
     * These are the accepted create-tables values as written in build.properties; matching is case
     * sensitive because they are used as map keys.
     */
    private static final String UNSPECIFIED = "Unspecified";
    private static final String DISABLED = "Disabled";
    private static final String CREATEONLY = "CreateOnly";
    private static final String DROPANDCREATE = "DropAndCreate";
    private static final String DROPANDCREATEALWAYS = "DropAndCreateAlways";
    private static final String ALTERORCREATE = "AlterOrCreate";
    private static final String TRUE = "True";
    private static final String FALSE = "False";

    /**
     * Translates create-tables values to the upper-case form written to the project properties,
     * e.g. "DropAndCreate" becomes "DROP_AND_CREATE"; the map is filled once in the static block.
     */
    private static Map<String, String> createTableMap = new HashMap<String, String>();

    static
    {
        createTableMap.put(UNSPECIFIED, "UNSPECIFIED");
        createTableMap.put(DISABLED, "DISABLED");
        createTableMap.put(CREATEONLY, "CREATE_ONLY");
        createTableMap.put(DROPANDCREATE, "DROP_AND_CREATE");
        createTableMap.put(DROPANDCREATEALWAYS, "DROP_AND_CREATE_ALWAYS");
        createTableMap.put(ALTERORCREATE, "ALTER_OR_CREATE");
    }

    /**
     * @see IUpgrader#getName()
     */
    public String getName()
    {
        return "EJB Project Upgrader";
    }

    /**
     * @see IUpgrader#getPreferences(Composite, IPreferenceStore)
     */
    public List<FieldEditor> getPreferences(Composite parent, IPreferenceStore preferenceStore)
    {
        return Collections.emptyList();
    }

    /**
     * @see IUpgrader#check(IResource, IUpgradeContext, CheckType)
     */
    public boolean check(IResource resource, IUpgradeContext context, CheckType type)
    {
        try
        {
            // The cast is reached only when the type test passes, because && short-circuits; an
            // exception from the facet test is logged and the resource is declined.
            if (resource.getType() == IResource.PROJECT && EJBFacet.isInstalled((IProject) resource))
            {

                IFile file = ((IProject) resource).getFile(BUILD_PROPERTY_FILE);

                if (file.exists())
                {
                    context.logMessage(_resourceLoader.resource("configJarSettingProperties",new Object[] {}), IUpgradeContext.MessageType.INFO); //$NON-NLS-1$
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            context.logException(e);
        }
        return false;
    }

    /**
     * @see IUpgrader#upgrade(IResource, IUpgradeContext, boolean)
     */
    public void upgrade(IResource resource, IUpgradeContext context, boolean firstUpdate)
    {
        try
        {
            // This repeats check's conditions except the file test, which
            // configJarSettingProperties performs itself, so upgrade can be handed any resource.
            if (resource.getType() == IResource.PROJECT && EJBFacet.isInstalled((IProject) resource))
            {
        	    configJarSettingProperties((IProject) resource);
            }
        }
        catch (Exception e)
        {
            context.logException(e);
        }
    }

    /*
     * Configures Jar setting properties read from build.properties and writes
     * them to the EJB project properties.
     */
    private void configJarSettingProperties(IProject project) throws CoreException, IOException
    {
        // The guards are repeated here so the method does nothing for a non-EJB project or one
        // without the file, whoever calls it.
        if (!EJBFacet.isInstalled(project))
        {
            return;
        }

        IFile file = project.getFile(BUILD_PROPERTY_FILE);

        if (!file.exists())
        {
            return;
        }

        Properties buildProps = new Properties();
        // Properties.load reads the stream as ISO 8859-1 properties text; the stream is closed
        // after loading.
        InputStream contents = file.getContents();
        buildProps.load(contents);
        contents.close();

        // The existing project properties form the base map, so keys not touched below keep their
        // current values after writeProperties.
        Map<String, String> ejbProjProps = EJBProjectProperties.readProperties(project);

        // create-tables
        String propertyValue = buildProps.getProperty(CREATE_TABLES_PROPERTY);
        // A missing key gives null from getProperty and null again from the map. An unrecognised
        // value, such as "dropandcreate" in lower case, also gives null. Both cases fall back to
        // "UNSPECIFIED".
        propertyValue = createTableMap.get(propertyValue);
        if (propertyValue == null)
        {
            propertyValue = "UNSPECIFIED";
        }
        // createTables and beanClassRedeploy are always written, replacing any earlier value. The
        // other keys are written only when they are present in build.properties.
        ejbProjProps.put("jarSettings.createTables", propertyValue);

        // disable-warning
        propertyValue = buildProps.getProperty(DISABLE_WARNING_PROPERTY);
        // Values for disable-warning and client-jar are copied verbatim, with no case
        // normalisation.
        if (propertyValue != null)
        {
            ejbProjProps.put("jarSettings.disableWarning", propertyValue);
        }

        // client-jar
        propertyValue = buildProps.getProperty(CLIENT_JAR_PROPERTY);
        if (propertyValue != null)
        {
            ejbProjProps.put("jarSettings.ejbClientJar", propertyValue);
        }

        // enable-redeploy
        propertyValue = buildProps.getProperty(ENABLE_REDEPLOY_PROPERTY);

        // A missing value becomes "UNSPECIFIED". "true" in any letter case becomes "TRUE", and
        // "false" likewise becomes "FALSE". Any other text, such as "yes", is stored unchanged.
        if (propertyValue == null)
        {
            propertyValue = "UNSPECIFIED";
        }
        else if (propertyValue.equalsIgnoreCase(TRUE))
        {
            propertyValue = "TRUE";
        }
        else if (propertyValue.equalsIgnoreCase(FALSE))
        {
            propertyValue = "FALSE";
        }

        ejbProjProps.put("jarSettings.beanClassRedeploy", propertyValue);

        // ejb flags
        propertyValue = buildProps.getProperty(EJBC_FLAGS);
        if (propertyValue != null)
        {
            // The ejbc flags string is copied as is under "ejbc.flags".
            ejbProjProps.put("ejbc.flags", propertyValue);
        }

        // ejb prefix
        propertyValue = buildProps.getProperty(EJB_PREFIX);
        if (propertyValue != null)
        {
            // The naming prefix and suffix keys follow one pattern: the "ejbgen." key loses its
            // dot, so "ejbgen.ejbPrefix" is stored as "ejbgenejbPrefix". Each one is written only
            // when it is set.
            ejbProjProps.put("ejbgenejbPrefix", propertyValue);
        }

        // ejb suffix
        propertyValue = buildProps.getProperty(EJB_SUFFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenejbSuffix", propertyValue);
        }

        // remote prefix
        propertyValue = buildProps.getProperty(REMOTE_PREFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenremotePrefix", propertyValue);
        }

        // remote suffix
        propertyValue = buildProps.getProperty(REMOTE_SUFFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenremoteSuffix", propertyValue);
        }

        // remote home prefix
        propertyValue = buildProps.getProperty(REMOTE_HOME_PREFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenremoteHomePrefix", propertyValue);
        }

        // remote home suffix
        propertyValue = buildProps.getProperty(REMOTE_HOME_SUFFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenremoteHomeSuffix", propertyValue);
        }

        // local prefix
        propertyValue = buildProps.getProperty(LOCAL_PREFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenlocalPrefix", propertyValue);
        }

        // local suffix
        propertyValue = buildProps.getProperty(LOCAL_SUFFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenlocalSuffix", propertyValue);
        }

        // local home prefix
        propertyValue = buildProps.getProperty(LOCAL_HOME_PREFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenlocalHomePrefix", propertyValue);
        }

        // local home suffix
        propertyValue = buildProps.getProperty(LOCAL_HOME_SUFFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenlocalHomeSuffix", propertyValue);
        }

        // value object prefix
        propertyValue = buildProps.getProperty(VALUE_OBJECT_PREFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenvalueObjectPrefix", propertyValue);
        }

        // value object suffix
        propertyValue = buildProps.getProperty(VALUE_OBJECT_SUFFIX);
        if (propertyValue != null)
        {
            ejbProjProps.put("ejbgenvalueObjectSuffix", propertyValue);
        }

        // The full map, including entries read earlier and left untouched, is written back in one
        // call. A CoreException or IOException propagates to upgrade, which logs it.
        EJBProjectProperties.writeProperties(project, ejbProjProps);
    }
}
