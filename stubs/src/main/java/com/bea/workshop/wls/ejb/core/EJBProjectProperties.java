// Stand-in for the IDE's EJB project properties, kept in a properties file under the project's .settings.
package com.bea.workshop.wls.ejb.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class EJBProjectProperties
{
    private static final String SETTINGS_FILE = ".settings/ejb-project.properties";

    /** Returns the project's properties as a map the caller may change; empty when none are stored. */
    public static Map<String, String> readProperties(IProject project) throws CoreException, IOException
    {
        return toMap(load(file(project)));
    }

    /** Stores the given properties over the stored ones; stored keys missing from the map are kept. */
    public static void writeProperties(IProject project, Map<String, String> properties)
        throws CoreException, IOException
    {
        File file = file(project);
        Properties stored = load(file);
        stored.putAll(properties);

        Files.createDirectories(file.getParentFile().toPath());
        try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.ISO_8859_1))
        {
            for (Map.Entry<String, String> entry : toMap(stored).entrySet())
            {
                out.write(line(entry.getKey(), entry.getValue()));
            }
        }
    }

    private static File file(IProject project)
    {
        return new File(project.getLocation().toFile(), SETTINGS_FILE);
    }

    private static Properties load(File file) throws IOException
    {
        Properties properties = new Properties();
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                properties.load(in);
            }
        }
        return properties;
    }

    /** The properties as a sorted map. */
    private static Map<String, String> toMap(Properties properties)
    {
        Map<String, String> map = new TreeMap<String, String>();
        for (String key : properties.stringPropertyNames())
        {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }

    /** One escaped "key=value" line, as Properties writes it, without its date comment. */
    private static String line(String key, String value) throws IOException
    {
        Properties one = new Properties();
        one.setProperty(key, value);
        StringWriter text = new StringWriter();
        one.store(text, null);
        String stored = text.toString();
        return stored.substring(stored.indexOf('\n') + 1);
    }
}
