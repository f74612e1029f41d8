/*
 * Plain stand-in for the host platform's data service, over an in-memory store instead of a database.
 * save puts objects into the store by entity name and id; load returns copies, holding the selected
 * properties only, of the stored objects of an entity that match every filter.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    public static void save(DynamicObject... objects) {
        for (DynamicObject object : objects) {
            STORE.computeIfAbsent(object.getDataEntityType().getName(), name -> new LinkedHashMap<>())
                    .put(object.getPkValue(), object);
        }
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject object : STORE.getOrDefault(entityName, new HashMap<>()).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.matches(object))) {
                DynamicObject copy = new DynamicObject(entityName);
                for (String property : selectProperties.split(",")) {
                    copy.set(property.trim(), object.get(property.trim()));
                }
                result.add(copy);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }
}
