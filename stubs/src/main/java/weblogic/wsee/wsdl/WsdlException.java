// Stand-in for the host's WSDL parse failure (a checked exception, not an IOException).
package weblogic.wsee.wsdl;

public class WsdlException extends Exception {

    public WsdlException(String message, Throwable cause) {
        super(message, cause);
    }
}
