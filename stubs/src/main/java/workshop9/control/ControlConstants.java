// Stand-in for the IDE's control constants: the annotation types of the annotated control model.
package workshop9.control;

public interface ControlConstants {
    String CONTROL_INTERFACE_ANNO = "org.apache.beehive.controls.api.bean.ControlInterface";
    String CONTROL_EXTENSION_ANNO = "org.apache.beehive.controls.api.bean.ControlExtension";
    String CONTROL_IMPL_ANNO = "org.apache.beehive.controls.api.bean.ControlImplementation";
    String CALLBACK_INTERFACE_ANNO = "org.apache.beehive.controls.api.events.EventSet";
    String TRANSACTION_ATTRIBUTE_ANNO = "javax.ejb.TransactionAttribute";
    String TRANSACTION_ATTRIBUTE_TYPE = "javax.ejb.TransactionAttributeType";
    String JWS_CLASS_ANNO = "javax.jws.WebService";
}
