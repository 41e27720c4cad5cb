// Stand-in for JDT's class path entry: one classpathentry element of a .classpath file.
package org.eclipse.jdt.core;

import org.w3c.dom.Element;

public interface IClasspathEntry {
    /**
     * JDT's IClasspathEntry has no getElement. Here an entry is nothing but its classpathentry
     * element.
     */
    Element getElement();
}
