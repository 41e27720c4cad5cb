// Stand-in for WTP's data model provider: the operation that carries out a model.
package org.eclipse.wst.common.frameworks.datamodel;

public interface IDataModelProvider {
    IDataModelOperation getDefaultOperation(IDataModel model);
}
