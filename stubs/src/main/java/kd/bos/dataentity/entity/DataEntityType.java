/*
 * Plain stand-in for the host platform's entity type: only the entity name that the code reads.
 */
package kd.bos.dataentity.entity;

public class DataEntityType {

    private final String name;

    public DataEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
