/*
 * Plain stand-in for the host platform's query filter: a property, a compare and a value. Only "in",
 * the compare the code uses, is matched.
 */
package kd.bos.orm.query;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String compare;

    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public boolean matches(DynamicObject object) {
        if (!"in".equals(compare)) {
            throw new UnsupportedOperationException("compare not supported: " + compare);
        }
        return ((Collection<?>) value).contains(object.get(property));
    }
}
