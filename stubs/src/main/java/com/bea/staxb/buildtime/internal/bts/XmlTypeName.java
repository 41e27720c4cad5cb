// Stand-in for the host's XML type name: the "t=local@namespace" signature of a schema type.
package com.bea.staxb.buildtime.internal.bts;

import javax.xml.namespace.QName;
import org.apache.xmlbeans.SchemaType;

public class XmlTypeName {

    private final String signature;

    private XmlTypeName(String signature) {
        this.signature = signature;
    }

    /**
     * "t=local@namespace" for a named type, "e=..." / "a=..." for the type of a global element
     * or attribute document, and "t=" + "anonymous" for any other unnamed type.
     */
    public static XmlTypeName forSchemaType(SchemaType type) {
        QName name = type.getName();
        String kind = "t";
        if (name == null && type.isDocumentType()) {
            name = type.getDocumentElementName();
            kind = "e";
        } else if (name == null && type.isAttributeType()) {
            name = type.getAttributeTypeAttributeName();
            kind = "a";
        }
        return new XmlTypeName(name == null ? "t=anonymous" : kind + "=" + name.getLocalPart() + "@" + name.getNamespaceURI());
    }

    @Override
    public String toString() {
        return signature;
    }
}
