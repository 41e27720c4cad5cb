// Stand-in for WTP's data model factory: a model of named properties whose operation its provider gives.
package org.eclipse.wst.common.frameworks.datamodel;

import java.util.HashMap;
import java.util.Map;

public class DataModelFactory {
    public static IDataModel createDataModel(IDataModelProvider provider) {
        return new IDataModel() {
            private final Map<String, Object> _properties = new HashMap<String, Object>();

            public void setProperty(String name, Object value) {
                _properties.put(name, value);
            }

            // Any name is accepted and an unset one gives null (false for booleans), unlike WTP's
            // data model, which rejects names its provider does not declare and takes defaults
            // from the provider.
            public Object getProperty(String name) {
                return _properties.get(name);
            }

            public void setBooleanProperty(String name, boolean value) {
                _properties.put(name, value);
            }

            public boolean getBooleanProperty(String name) {
                return Boolean.TRUE.equals(_properties.get(name));
            }

            public IDataModelOperation getDefaultOperation() {
                return provider.getDefaultOperation(this);
            }
        };
    }
}
