// Stand-in for the host's callback annotation type; the plug-in only uses its class name.
package weblogic.jws;

public @interface Callback {
}
