// Stand-in for the host's upgrade service and extension registry: the plug-in's registrations, read from plugin.xml with DOM.
package com.bea.workshop.upgrade81;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import workshop9.upgrade.IControlUpgrader;

public class UpgradeSvc {
    private static final UpgradeSvc INSTANCE = new UpgradeSvc();
    private static List<Element> _extensions;

    public static UpgradeSvc get() {
        return INSTANCE;
    }

    /** A new control upgrader registered under that id, or null. */
    public IControlUpgrader getControlUpgrader(String id) {
        for (Element e : extensions("com.bea.workshop.upgrade81.controlUpgraders"))
            if (e.getAttribute("id").equals(id))
                return (IControlUpgrader) create(e);
        return null;
    }

    /** The elements registered at an extension point by every plugin.xml on the class path. */
    public static synchronized List<Element> extensions(String point) {
        if (_extensions == null) {
            _extensions = new ArrayList<Element>();
            try {
                Enumeration<URL> urls = UpgradeSvc.class.getClassLoader().getResources("plugin.xml");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("extension");
                        for (int i = 0; i < list.getLength(); i++)
                            _extensions.add((Element) list.item(i));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read plugin.xml", e);
            }
        }
        List<Element> elements = new ArrayList<Element>();
        for (Element extension : _extensions) {
            if (!extension.getAttribute("point").equals(point))
                continue;
            NodeList children = extension.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
                if (children.item(i) instanceof Element)
                    elements.add((Element) children.item(i));
        }
        return elements;
    }

    /** A new instance of the element's class attribute. */
    public static Object create(Element element) {
        try {
            return Class.forName(element.getAttribute("class")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + element.getAttribute("class"), e);
        }
    }
}
