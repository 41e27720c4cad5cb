// Stand-in for the host's WSDL types section: each embedded schema as an XMLBeans SchemaDocument.
package weblogic.wsee.wsdl;

import java.util.List;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

public class WsdlTypes {

    private final List<SchemaDocument> schemas;

    WsdlTypes(List<SchemaDocument> schemas) {
        this.schemas = schemas;
    }

    /** One document per xsd:schema, in order; each carries the WSDL's namespace declarations. */
    public SchemaDocument[] getSchemaArray() {
        return schemas.toArray(new SchemaDocument[0]);
    }
}
