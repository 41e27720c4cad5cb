// Stand-in for the host's external callback target annotation; the plug-in only uses the name of its nested CallbackSecurity.
package com.bea.control;

public @interface ExternalCallbackTarget {

    @interface CallbackSecurity {
    }
}
