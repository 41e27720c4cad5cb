// Stand-in for the host's types generator: only the type-family names the plug-in passes on.
package com.bea.control.servicecontrol.build.codegen;

public class TypesGenProcessor {
    public static final String XBEANS_TYPE_FAMILY = "xmlbeans";
    public static final String TYLAR_TYPE_FAMILY = "tylar";
}
