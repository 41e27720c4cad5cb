// Stand-in for the 8.1 control base type com.bea.control.ControlExtension, looked for by name in third-party jars.
package com.bea.control;

public interface ControlExtension {
}
