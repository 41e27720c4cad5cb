// Stand-in for the host's callback-service annotation type; the plug-in only uses its class name.
package weblogic.jws;

public @interface CallbackService {
}
