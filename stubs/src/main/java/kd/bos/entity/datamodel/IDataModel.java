/*
 * Plain stand-in for the host platform's data model of a bill: only the members the code calls.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DataEntityType;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DataEntityType getDataEntityType();

    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String name);
}
