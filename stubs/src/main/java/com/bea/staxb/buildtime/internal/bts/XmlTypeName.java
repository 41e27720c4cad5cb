// Stand-in for the host's XML type name: the "t=local@namespace" signature of a schema type.
package com.bea.staxb.buildtime.internal.bts;

import org.apache.xmlbeans.SchemaType;

public class XmlTypeName {

    private final String signature;

    private XmlTypeName(String signature) {
        this.signature = signature;
    }

    /** "t=local@namespace" for a named type, "t=anonymous" for an unnamed one. */
    public static XmlTypeName forSchemaType(SchemaType type) {
        return new XmlTypeName(type.getName() == null ? "t=anonymous"
                : "t=" + type.getName().getLocalPart() + "@" + type.getName().getNamespaceURI());
    }

    @Override
    public String toString() {
        return signature;
    }
}
