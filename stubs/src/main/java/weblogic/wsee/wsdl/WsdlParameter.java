// Stand-in for the host's WSDL method parameter: one input part.
package weblogic.wsee.wsdl;

public class WsdlParameter {

    private final WsdlPart part;

    WsdlParameter(WsdlPart part) {
        this.part = part;
    }

    public WsdlPart getPrimaryPart() {
        return part;
    }
}
