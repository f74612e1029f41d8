package kd.mmc.pom.common.mftorder.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 动态对象取值工具类
 */
public class PomDyObjUtil {

    /**
     * Returns the id of a DynamicObject (its primary key) or of a number as a Long; anything else,
     * null included, gives 0.
     */
    public static Long getDyObjId(Object obj) {
        if (obj instanceof DynamicObject) {
            return getDyObjId(((DynamicObject) obj).getPkValue());
        }
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        return 0L;
    }

    /**
     * An id is empty when it is null or 0.
     */
    public static boolean isNotEmptyId(Long id) {
        return id != null && id != 0L;
    }
}
