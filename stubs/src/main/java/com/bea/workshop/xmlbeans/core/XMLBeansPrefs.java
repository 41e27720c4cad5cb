// Stand-in for the IDE's XMLBeans builder settings, read from and written to the preferences node it is given.
package com.bea.workshop.xmlbeans.core;

import java.util.prefs.Preferences;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class XMLBeansPrefs
{
    private static final String GEN_ROOT = "gen_root";
    private static final String DEFAULT_OUTPUT = "default_output";
    private static final String DEFAULT_GEN_ROOT = "xmlbeans/src";
    private static final String DEFAULT_GEN_CLASS_ROOT = "xmlbeans/classes";

    private final Preferences node;

    XMLBeansPrefs(Preferences node)
    {
        this.node = node;
    }

    /** Folder for the generated sources: the node's "gen_root", or the builder's default. */
    public IPath getGenRoot()
    {
        return new Path(node.get(GEN_ROOT, DEFAULT_GEN_ROOT));
    }

    /** Folder for the compiled classes: the node's "default_output", or the builder's default. */
    public IPath getGenClassRoot()
    {
        return new Path(node.get(DEFAULT_OUTPUT, DEFAULT_GEN_CLASS_ROOT));
    }

    public void setPrefFromPath(String key, IPath path)
    {
        node.put(key, path.toPortableString());
    }

    public Preferences getPrefsNode()
    {
        return node;
    }
}
