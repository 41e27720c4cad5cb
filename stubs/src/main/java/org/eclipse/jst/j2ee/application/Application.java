// Stand-in for the J2EE model of an application.xml: its modules.
package org.eclipse.jst.j2ee.application;

import java.util.List;

public interface Application {
    List<Object> getModules();
}
