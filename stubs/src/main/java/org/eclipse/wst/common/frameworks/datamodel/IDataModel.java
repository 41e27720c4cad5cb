// Stand-in for WTP's data model: the named properties of an operation.
package org.eclipse.wst.common.frameworks.datamodel;

public interface IDataModel {
    void setProperty(String name, Object value);

    Object getProperty(String name);

    void setBooleanProperty(String name, boolean value);

    boolean getBooleanProperty(String name);

    IDataModelOperation getDefaultOperation();
}
