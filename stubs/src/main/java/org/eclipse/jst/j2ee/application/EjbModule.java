// Stand-in for the J2EE model of an EJB module of an application.xml: the jar it names.
package org.eclipse.jst.j2ee.application;

public interface EjbModule {
    void setUri(String uri);

    String getUri();
}
