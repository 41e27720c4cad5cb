// Stand-in for the J2EE model's factory of application.xml parts.
package org.eclipse.jst.j2ee.application;

public interface ApplicationFactory {
    ApplicationFactory eINSTANCE = () -> new EjbModule() {
        private String _uri;

        public void setUri(String uri) {
            _uri = uri;
        }

        public String getUri() {
            return _uri;
        }
    };

    EjbModule createEjbModule();
}
