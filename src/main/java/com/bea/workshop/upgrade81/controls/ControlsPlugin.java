package com.bea.workshop.upgrade81.controls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ControlsPlugin extends AbstractUIPlugin {
    //The shared instance.
    private static ControlsPlugin plugin;
    //Resource bundle.
    private ResourceBundle resourceBundle;
    public static final String PLUGIN_ID = "com.bea.workshop.upgrade81.controls";
    
    /**
     * The constructor.
     */
    public ControlsPlugin() {
        super();
        // The platform-created instance is recorded here so that getDefault can return it.
        plugin = this;
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After stop, getDefault returns null until the plugin is constructed again.
        plugin = null;
        resourceBundle = null;
    }

    /**
     * Returns the shared instance.
     */
    public static ControlsPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the plugin's resource bundle,
     * or null if it is missing.
     */
    public ResourceBundle getResourceBundle() {
        try {
            // The bundle is loaded lazily. When it is missing the field stays null, so every later
            // call tries again.
            if (resourceBundle == null)
                resourceBundle = ResourceBundle.getBundle("com.bea.workshop.upgrade81.controls.ControlsPluginResources");            
        } catch (MissingResourceException x) {
            resourceBundle = null;
        }
        return resourceBundle;
    }
    
    /**
     * Returns an image descriptor for the image file at the given
     * plug-in relative path.
     * 
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        // The path is resolved relative to this plugin's bundle, identified by PLUGIN_ID.
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
    
	/**
	 * Convenience method for logging unexpected exceptions.
	 */
	public static void logException(Throwable e) {
		// This requires a started plugin, because getDefault is dereferenced without a null check.
		ILog log = ControlsPlugin.getDefault().getLog();
		String msg = "Encountered an unexpected exception.";
		log.log(new Status(IStatus.ERROR, ControlsPlugin.PLUGIN_ID, 0, msg, e));
	}
}
