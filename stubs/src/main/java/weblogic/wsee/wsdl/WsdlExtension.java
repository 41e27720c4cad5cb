// Stand-in for the host's WSDL extension element: common type of the SOAP and MIME extension objects.
package weblogic.wsee.wsdl;

public interface WsdlExtension {
}
