// Stand-in for the 8.1 XMLBeans base type com.bea.xml.XmlObject, looked for by name in third-party jars.
package com.bea.xml;

/**
 * Unlike XMLBeans' XmlObject, this stub declares no methods.
 */
public interface XmlObject {
}
