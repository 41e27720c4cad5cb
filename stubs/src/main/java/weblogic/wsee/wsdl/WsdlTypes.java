// Stand-in for the host's WSDL types section: each embedded schema as an XMLBeans SchemaDocument.
package weblogic.wsee.wsdl;

import java.util.List;
import java.util.Objects;
import javax.xml.namespace.QName;
import org.apache.xmlbeans.impl.xb.xsdschema.ComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;

public class WsdlTypes {

    private final List<SchemaDocument> schemas;

    WsdlTypes(List<SchemaDocument> schemas) {
        this.schemas = schemas;
    }

    /** One document per xsd:schema, in order; each carries the WSDL's namespace declarations. */
    public SchemaDocument[] getSchemaArray() {
        return schemas.toArray(new SchemaDocument[0]);
    }

    /** True when the global element has a complex type (inline or named) holding a sequence or nothing. */
    boolean isWrapperElement(QName element) {
        ComplexType ct = null;
        for (SchemaDocument.Schema s : schemas(element)) {
            for (TopLevelElement e : s.getElementArray()) {
                if (element.getLocalPart().equals(e.getName())) {
                    ct = e.getComplexType();
                    QName type = e.getType();
                    for (SchemaDocument.Schema ts : type == null ? List.<SchemaDocument.Schema>of() : schemas(type)) {
                        for (TopLevelComplexType t : ts.getComplexTypeArray()) {
                            ct = type.getLocalPart().equals(t.getName()) ? t : ct;
                        }
                    }
                }
            }
        }
        return ct != null && (ct.getSequence() != null || ct.getAll() == null && ct.getChoice() == null
                && ct.getGroup() == null && ct.getComplexContent() == null && ct.getSimpleContent() == null);
    }

    private List<SchemaDocument.Schema> schemas(QName name) {
        return schemas.stream().map(SchemaDocument::getSchema)
                .filter(s -> name != null && name.getNamespaceURI().equals(Objects.toString(s.getTargetNamespace(), ""))).toList();
    }
}
