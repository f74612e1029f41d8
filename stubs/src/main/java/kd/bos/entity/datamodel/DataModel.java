/*
 * Plain stand-in for the model that the host platform hands a form plug-in, built over a bill's header
 * DynamicObject. Header fields read and write the header; row-indexed fields read and write the rows
 * of the bill's entry "stockentry", a DynamicObjectCollection held in the header.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DataEntityType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataModel implements IDataModel {

    private static final String ENTRY = "stockentry";

    private final DynamicObject bill;

    public DataModel(DynamicObject bill) {
        this.bill = bill;
    }

    @Override
    public DataEntityType getDataEntityType() {
        return bill.getDataEntityType();
    }

    @Override
    public Object getValue(String name) {
        return bill.get(name);
    }

    @Override
    public Object getValue(String name, int row) {
        return getEntryEntity(ENTRY).get(row).get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        bill.set(name, value);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        getEntryEntity(ENTRY).get(row).set(name, value);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String name) {
        return (DynamicObjectCollection) bill.get(name);
    }
}
