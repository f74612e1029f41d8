package kd.bd.mpdm.common.stockchange.utils;

import java.util.Set;

/**
 * @Description 备料变更单实体名称工具类
 */
public class EntityNameUtils {

    private static final Set<String> STOCK_CHANGE_NAMES = Set.of("pom_stockchange", "om_stockchange");

    /**
     * The entity names of all stock-change bills.
     */
    public static Set<String> getAllStockChangeName() {
        return STOCK_CHANGE_NAMES;
    }
}
