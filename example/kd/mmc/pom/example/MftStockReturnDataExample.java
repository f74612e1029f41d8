/*
 * Example caller: does what a form plug-in of the host platform does with MftStockReturnData, over the
 * stand-in model from stubs/. A bill of three rows: row 1 is complete, row 2 lacks its material and
 * its always-backflush fields, row 3 has a demand date on a Saturday. The tests build their bills with
 * its object and day builders too.
 */
package kd.mmc.pom.example;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.pom.business.utils.MftStockReturnData;

public class MftStockReturnDataExample {

    public static void main(String[] args) {
        // Warehouse 1 has location management and warehouse 2 does not; rows 1 and 3 point at them
        // by id, and row 2 has no warehouse.
        BusinessDataServiceHelper.save(object("bd_warehouse", 1L, "isopenlocation", true), object("bd_warehouse", 2L));
        // Feed type A with isconsiderloss turns on the product and wastage checks. The order's
        // plan window, day(7) to day(18), bounds the demand dates. A seqfield of 1 picks row 1's
        // date for demanddatefield.
        DynamicObject bill = object("pom_mftstock", 100L,
                "transactiontypeid", object("mpdm_transactout", 200L, "feedtype", "A", "isconsiderloss", true),
                "org", object("bos_org", 300L),
                "orderentryid", object("pom_mftorder", 400L, "planbegintime", day(7), "planendtime", day(18)),
                "productid", object("bd_material", 500L),
                "seqfield", 1);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(row(object("bd_material", 501L), 1L, "A", null));
        rows.add(row(null, null, null, day(9)));
        rows.add(row(object("bd_material", 502L), 2L, "B", day(12)));
        bill.set("stockentry", rows);
        DataModel model = new DataModel(bill);

        // The 3 is the row count; invoke writes the demand dates back into the model, so the
        // values printed below are read after it runs.
        MftStockReturnData data = new MftStockReturnData(3, model).invoke(model);

        System.out.println("err: " + data.getErr());
        System.out.println("confirm: " + data.getConfirmstr());
        for (int index = 0; index < rows.size(); index++) {
            System.out.println("row " + (index + 1) + " demanddate: " + model.getValue("demanddate", index));
        }
        System.out.println("demanddatefield: " + model.getValue("demanddatefield"));
    }

    /**
     * overissuecontrl copies backflushtime, so row 2 lacks both. A null warehouseId gives no
     * warehouse at all, not an object with a null id.
     */
    private static DynamicObject row(DynamicObject material, Long warehouseId, String backflushtime, Date demanddate) {
        return object("pom_mftstock_entry", null, "materialid", material, "isbackflush", "B", "issuemode", "A",
                "warehouseid", warehouseId == null ? null : object("bd_warehouse", warehouseId),
                "location", object("bd_location", 600L), "backflushtime", backflushtime,
                "overissuecontrl", backflushtime, "isstockallot", false, "wastagerateformula", "A",
                "supplymode", "bos_org", "supplierid", object("bos_org", 700L),
                "supplyorgid", object("bos_org", 300L), "demanddate", demanddate);
    }

    /**
     * properties alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
     * A later pair overwrites an earlier pair of the same name, and id is set even when null.
     */
    public static DynamicObject object(String entityName, Long id, Object... properties) {
        DynamicObject object = new DynamicObject(entityName);
        object.set("id", id);
        for (int i = 0; i < properties.length; i += 2) {
            object.set((String) properties[i], properties[i + 1]);
        }
        return object;
    }

    /**
     * Midnight in the system default zone of a fixed month; a day outside that month throws
     * DateTimeException.
     */
    public static Date day(int dayOfDecember) {
        return Date.from(LocalDate.of(2026, 12, dayOfDecember).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
