/*
 * Tests MftStockReturnData by building whole bills in memory, running invoke and comparing the
 * error text or confirm text it returns, or the demand dates it writes back into the model. Every
 * bill comes from bill(), with rows from row(), main() or child(). Each helper fills in a valid
 * default and lets a test override only the fields that matter. The @BeforeAll warehouses live in
 * a static store that all tests share, so location checks depend on that store and not on the
 * row's own warehouse object.
 */
package kd.mmc.pom.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static kd.mmc.pom.example.MftStockReturnDataExample.day;
import static kd.mmc.pom.example.MftStockReturnDataExample.object;

import java.math.BigDecimal;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class MftStockReturnDataTest {

    /**
     * A feed type of E switches off the component-equals-product check and, without
     * isconsiderloss, the wastage-formula check, so most rule tests use this type to isolate one
     * rule.
     */
    private static final DynamicObject NO_PRODUCT_CHECK = object("mpdm_transactout", 200L, "feedtype", "E");

    private static final DynamicObject PRODUCT_CHECK = object("mpdm_transactout", 201L, "feedtype", "A");

    private static final DynamicObject PRODUCT = object("bd_material", 500L);

    @BeforeAll
    static void storeWarehouses() {
        // Warehouse 1 has location management and warehouse 2 does not; row() uses warehouse 2 by
        // default, so default rows need no location.
        BusinessDataServiceHelper.save(object("bd_warehouse", 1L, "isopenlocation", true), object("bd_warehouse", 2L));
    }

    /**
     * The error text groups rows by rule, in a fixed rule order: missing material, warehouse,
     * backflush time, over-issue control. Rows show as 1-based indexes in brackets, so rows 1 and
     * 3 share one material message.
     */
    @Test
    void rowRulesListTheirRowsInTheCodesOrder() {
        assertEquals("第[1, 3]行分录组件编码必填。第[2]行分录倒冲为‘始终倒冲’,供货仓库必填。"
                        + "第[1]行分录倒冲为‘始终倒冲’,倒冲时机必填。第[3]行分录超发控制必填。",
                err(bill("pom_mftstock", NO_PRODUCT_CHECK, row("materialid", null, "backflushtime", null),
                        row("warehouseid", null), row("materialid", null, "overissuecontrl", null))));
    }

    /**
     * Plan 10 totals 60 + 30 = 90 and is reported at its main row 1; plan 11 totals 50 + 50 = 100
     * and passes.
     */
    @Test
    void replacementPlanNotTotallingHundredReportsItsMainRow() {
        assertEquals("第[1]行分录对应的替代方案使用比例之和不等于100%。", err(bill("pom_mftstock", NO_PRODUCT_CHECK,
                main(10L, 60), child(10L, 1, 30), main(11L, 50), child(11L, 1, 50))));
    }

    /**
     * The first bill passes even though 60 + 40 + 40 = 140, so two children of the same priority
     * are not simply summed. The second bill has no main row and passes at 60. The third bill has
     * the stock-change entity name and passes at 90.
     */
    @Test
    void replacementPlanRules() {
        assertEquals("", err(bill("pom_mftstock", NO_PRODUCT_CHECK, main(10L, 60), child(10L, 1, 40), child(10L, 1, 40))));
        assertEquals("", err(bill("pom_mftstock", NO_PRODUCT_CHECK, child(10L, 1, 30), child(10L, 2, 30))));
        assertEquals("", err(bill("pom_stockchange", NO_PRODUCT_CHECK, main(10L, 60), child(10L, 1, 30))));
    }

    /**
     * Row 2's material is a new object that shares only id 500 with PRODUCT, so the comparison
     * goes by id.
     */
    @Test
    void componentEqualToProductIsReported() {
        assertEquals("第[2]行分录对应的组件编码等于产品编码。",
                err(bill("pom_mftstock", PRODUCT_CHECK, row(), row("materialid", object("bd_material", 500L)))));
    }

    /**
     * On a stock-change bill the expected result reports only row 1. Its change type is A and its
     * productno (501) matches the default material 501. Row 2 has type B, and row 3's productno
     * 500 differs from 501. On a component list, materials are compared through masterid: row 2's
     * 601 matches the product's 601 although the ids 511 and 500 differ.
     */
    @Test
    void componentEqualsProductRules() {
        DynamicObject productMaterial = object("bd_material", 500L);
        assertEquals("", err(bill("pom_mftstock", NO_PRODUCT_CHECK, row("materialid", productMaterial))));
        assertEquals("", err(bill("pom_mftstock", object("mpdm_transactproduct", 202L, "stockmaterials", "B"),
                row("materialid", productMaterial))));
        assertEquals("第[1]行分录对应的组件编码等于产品编码。", err(bill("pom_mftstock",
                object("mpdm_transactproduct", 203L, "stockmaterials", "A"), row("materialid", productMaterial))));
        assertEquals("第[1]行分录对应的组件编码等于产品编码。", err(bill("pom_stockchange", PRODUCT_CHECK,
                row("entrychangetype", "A", "productno", object("bd_material", 501L)),
                row("entrychangetype", "B", "productno", object("bd_material", 501L)),
                row("entrychangetype", "A", "productno", PRODUCT))));
        DataModel componentList = bill("om_componentlist", PRODUCT_CHECK,
                row("materialid", object("bd_material", 510L, "masterid", object("bd_material", 600L))),
                row("materialid", object("bd_material", 511L, "masterid", object("bd_material", 601L))));
        componentList.setValue("productid", object("bd_material", 500L, "masterid", object("bd_material", 601L)));
        assertEquals("第[2]行分录对应的组件编码等于产品编码。", err(componentList));
    }

    /**
     * With a plan window from day(5) to day(18), the empty row 1 is filled with day(5) and row 2's
     * day(25) is clamped to day(18). Row 3's day(13) stays. The confirm text names rows 1 and 3
     * because day(5) and day(13) fall on a weekend, which is not a working day for CalendarUtils.
     * A seqfield of 2 copies row 2's date into demanddatefield.
     */
    @Test
    void demandDatesAreFilledClampedAndCheckedAgainstWorkingDays() {
        DataModel model = bill("pom_mftstock", NO_PRODUCT_CHECK, row(), row("demanddate", day(25)), row("demanddate", day(13)));
        model.setValue("orderentryid", object("pom_mftorder", 400L, "planbegintime", day(5), "planendtime", day(18)));
        model.setValue("seqfield", 2);
        MftStockReturnData data = invoke(model);
        assertEquals("第1, 3行分录需求日期不在工作日内，是否继续？", data.getConfirmstr().toString());
        assertEquals(Arrays.asList(day(5), day(18), day(13)), Arrays.asList(model.getValue("demanddate", 0),
                model.getValue("demanddate", 1), model.getValue("demanddate", 2)));
        assertEquals(day(18), model.getValue("demanddatefield"));
    }

    /**
     * A component list leaves an empty demand date empty. A stock-change bill fills it from the
     * row's own entryorderentryid order (begins day(7)), not from the header order (begins
     * day(8)).
     */
    @Test
    void demandDateRules() {
        DynamicObject order = object("pom_mftorder", 400L, "planbegintime", day(7), "planendtime", day(18));
        DataModel componentList = bill("om_componentlist", NO_PRODUCT_CHECK, row());
        componentList.setValue("orderentryid", order);
        invoke(componentList);
        assertNull(componentList.getValue("demanddate", 0));
        DataModel stockChange = bill("pom_stockchange", NO_PRODUCT_CHECK, row("entryorderentryid", order));
        stockChange.setValue("orderentryid", object("pom_mftorder", 401L, "planbegintime", day(8), "planendtime", day(18)));
        invoke(stockChange);
        assertEquals(day(7), stockChange.getValue("demanddate", 0));
    }

    /**
     * The row lacks the warehouse, backflush time, over-issue control and supply org, and has
     * stock allot on, yet issue mode C gives no error.
     */
    @Test
    void issueModeCSkipsTheModeABRules() {
        assertEquals("", err(bill("om_mftstock", NO_PRODUCT_CHECK, row("issuemode", "C", "warehouseid", null,
                "backflushtime", null, "overissuecontrl", null, "isstockallot", true, "supplymode", "bos_org",
                "supplyorgid", null))));
    }

    @Test
    void nullBackflushAndIssueModeAreReported() {
        assertEquals("第[1]行分录倒冲必填。第[2]行分录领送料方式必填。",
                err(bill("pom_mftstock", NO_PRODUCT_CHECK, row("isbackflush", null), row("issuemode", null))));
    }

    /**
     * Row 1 needs a location because stored warehouse 1 has locations; the object on the row only
     * carries the id. Row 3's warehouse 3 sets isopenlocation itself but is not in the store, and
     * it is reported as a missing warehouse instead. The warehouse message comes before the
     * location message.
     */
    @Test
    void locationIsRequiredOnlyForAStoredWarehouseWithLocations() {
        assertEquals("第[3]行分录倒冲为‘始终倒冲’,供货仓库必填。第[1]行分录倒冲为‘始终倒冲’且供货仓库启用了仓位管理,供货仓位必填。",
                err(bill("pom_mftstock", NO_PRODUCT_CHECK, row("warehouseid", object("bd_warehouse", 1L)), row(),
                        row("warehouseid", object("bd_warehouse", 3L, "isopenlocation", true)))));
    }

    /**
     * Each pair shows a rule firing and not firing. Stock allot is checked on om_mftstock but not
     * on pom_mftstock. The wastage formula is required only when the transaction type has
     * isconsiderloss, and never when the transaction type is null. An owner is required only for
     * supply mode bos_org, since row() sets no supplierid.
     */
    @Test
    void conditionalRowRules() {
        assertEquals("第[1]行分录物料启用备料调拨,调出组织必填。",
                err(bill("om_mftstock", NO_PRODUCT_CHECK, row("isstockallot", true), row())));
        assertEquals("", err(bill("pom_mftstock", NO_PRODUCT_CHECK, row("isstockallot", true))));
        assertEquals("第[1]行分录损耗计算公式必填。", err(bill("pom_mftstock",
                object("mpdm_transactout", 204L, "feedtype", "E", "isconsiderloss", true), row("wastagerateformula", null))));
        assertEquals("", err(bill("pom_mftstock", NO_PRODUCT_CHECK, row("wastagerateformula", null))));
        assertEquals("", err(bill("pom_mftstock", null, row("wastagerateformula", null))));
        assertEquals("第[1]行分录货主类型为业务单元，货主必填。", err(bill("pom_mftstock", NO_PRODUCT_CHECK,
                row("supplymode", "bos_org"), row("supplymode", "bd_supplier"))));
    }

    /**
     * ArrayUtils.addAll appends the overrides after the defaults, and object() sets pairs in
     * order, so an override replaces the default of the same name.
     */
    private static DynamicObject row(Object... properties) {
        return object("pom_mftstock_entry", null, ArrayUtils.addAll(new Object[]{"materialid", object("bd_material", 501L),
                "isbackflush", "B", "issuemode", "A", "warehouseid", object("bd_warehouse", 2L), "backflushtime", "A",
                "overissuecontrl", "A", "isstockallot", false, "wastagerateformula", "A",
                "supplyorgid", object("bos_org", 300L)}, properties));
    }

    /**
     * A main row has pid "0" and ismainreplace; its useratio counts toward the plan total.
     */
    private static DynamicObject main(Long planId, int useratio) {
        return row("replaceplan", object("pom_replaceplan", planId), "pid", "0", "ismainreplace", true,
                "useratio", new BigDecimal(useratio));
    }

    /**
     * A child row has pid "1" and a priority, linked to its main row only through the shared
     * replaceplan id.
     */
    private static DynamicObject child(Long planId, int priority, int useratio) {
        return row("replaceplan", object("pom_replaceplan", planId), "pid", "1", "priority", priority,
                "useratio", new BigDecimal(useratio));
    }

    /**
     * Every bill gets id 100, org 300 and PRODUCT (id 500). The caller can still change header
     * fields through setValue before invoke.
     */
    private static DataModel bill(String entityName, DynamicObject transactionType, DynamicObject... rows) {
        DynamicObjectCollection entry = new DynamicObjectCollection();
        entry.addAll(Arrays.asList(rows));
        return new DataModel(object(entityName, 100L, "transactiontypeid", transactionType,
                "org", object("bos_org", 300L), "productid", PRODUCT, "stockentry", entry));
    }

    /**
     * The constructor takes the entry's row count, read from the same model that invoke then works
     * on.
     */
    private static MftStockReturnData invoke(DataModel model) {
        return new MftStockReturnData(model.getEntryEntity("stockentry").size(), model).invoke(model);
    }

    private static String err(DataModel model) {
        return invoke(model).getErr().toString();
    }
}
