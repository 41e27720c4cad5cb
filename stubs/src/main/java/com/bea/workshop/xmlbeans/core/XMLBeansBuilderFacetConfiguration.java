// Stand-in for the IDE's install configuration of the XMLBeans builder facet: settings held in a preferences node of its own.
package com.bea.workshop.xmlbeans.core;

import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;

public class XMLBeansBuilderFacetConfiguration
{
    private final XMLBeansPrefs prefs = new XMLBeansPrefs(new MemoryPreferences(null, ""));

    public XMLBeansPrefs getXMLBeansPrefs()
    {
        return prefs;
    }

    /** A preferences node kept in memory until the facet install stores it with the project. */
    private static class MemoryPreferences extends AbstractPreferences
    {
        private final Map<String, String> values = new TreeMap<String, String>();
        private final Map<String, MemoryPreferences> children = new TreeMap<String, MemoryPreferences>();

        MemoryPreferences(MemoryPreferences parent, String name)
        {
            super(parent, name);
        }

        protected void putSpi(String key, String value)
        {
            values.put(key, value);
        }

        protected String getSpi(String key)
        {
            return values.get(key);
        }

        protected void removeSpi(String key)
        {
            values.remove(key);
        }

        protected void removeNodeSpi()
        {
            values.clear();
        }

        protected String[] keysSpi()
        {
            return values.keySet().toArray(new String[0]);
        }

        protected String[] childrenNamesSpi()
        {
            return children.keySet().toArray(new String[0]);
        }

        protected AbstractPreferences childSpi(String name)
        {
            return children.computeIfAbsent(name, n -> new MemoryPreferences(this, n));
        }

        protected void syncSpi()
        {
        }

        protected void flushSpi()
        {
        }
    }
}
