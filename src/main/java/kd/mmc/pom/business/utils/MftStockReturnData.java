/*
 * Checks a bill's entry rows in an IDataModel and builds two messages: an error text that lists
 * row numbers for each failed rule, and a confirmation text for rows whose demand date needed
 * attention against the working calendar. A caller builds the object with a row count and model,
 * calls invoke, then reads getErr and getConfirmstr; invoke returns this so the calls can be
 * chained. The private helpers read the "stockentry" collection through the stored model field,
 * while invoke reads the model it is passed. invoke also writes adjusted demand dates back into
 * the model as it checks each row.
 */
package kd.mmc.pom.business.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.common.mftorder.utils.CalendarUtils;
import kd.bd.mpdm.common.stockchange.utils.EntityNameUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.pom.common.mftorder.utils.PomDyObjUtil;

/**
 * @Description 生产领料生产退料单工具类
 */
public class MftStockReturnData {

    /**
     * Number of rows invoke checks, indexes 0 to rowcount-1; each reported row number is index+1.
     */
    private int rowcount;

    /**
     * Model read by getReplaceList and getEqualsMainList; only the two-argument constructor sets
     * it, so invoke's helper calls need that constructor.
     */
    private IDataModel model;

    /**
     * Error text, null until invoke runs and replaced by a new builder on each invoke call.
     */
    private StringBuilder err;

    /**
     * Confirmation text for demand-date rows, null until invoke runs and rebuilt on each call.
     */
    private StringBuilder confirmstr;

    public MftStockReturnData() {

    }

    public MftStockReturnData(int rowcount, IDataModel model) {
        this.rowcount = rowcount;
        this.model = model;
    }

    /**
     * Returns null if invoke has not been called yet; an empty builder means no rule failed.
     */
    public StringBuilder getErr() {
        return err;
    }

    public StringBuilder getConfirmstr() {
        return confirmstr;
    }

    /**
     * 校验分录字段，收集错误信息和需求日期确认信息
     */
    public MftStockReturnData invoke(IDataModel model) {
        // Each list collects 1-based row numbers failing one rule, so a single row can appear in
        // several messages.
        List<Integer> materialList = new ArrayList<>();
        List<Integer> warehouseList = new ArrayList<>();
        List<Integer> locationList = new ArrayList<>();
        List<Integer> backflushtimeList = new ArrayList<>();
        List<Integer> overissuecontrlList = new ArrayList<>();
        List<Integer> demanddateList = new ArrayList<>();
        List<Integer> outorgunitList = new ArrayList<>();
        List<Integer> wastagerateList = new ArrayList<>();
        List<Integer> supplierList = new ArrayList<>();
        List<Integer> supplyorgList = new ArrayList<>();
        List<Integer> isbackflushList = new ArrayList<>();
        List<Integer> issuemodeList = new ArrayList<>();
        List<Integer> replaceList = new ArrayList<>();
        List<Integer> equalsMainList = new ArrayList<>();
        // The replacement-ratio check runs only for entity names outside the stock-change set;
        // otherwise replaceList stays empty and adds no message.
        String stockName = model.getDataEntityType().getName();
        if (!EntityNameUtils.getAllStockChangeName().contains(stockName)) {
            replaceList = getReplaceList();
        }
        DynamicObject transactionType = (DynamicObject) model.getValue("transactiontypeid");
        String bizBomType = "";
        boolean checkMain = false;
        // The transaction type's entity name picks which field gates the product/component
        // equality check: feedtype "E" or stockmaterials "B" turns it off, and a null or other
        // type leaves it off.
        if (transactionType != null) {
            if ("mpdm_transactout".equals(transactionType.getDataEntityType().getName())) {
                bizBomType = transactionType.getString("feedtype");
                checkMain = !"E".equals(bizBomType);
            } else if ("mpdm_transactproduct".equals(transactionType.getDataEntityType().getName())) {
                bizBomType = transactionType.getString("stockmaterials");
                checkMain = !"B".equals(bizBomType);
            }
        }
        if (checkMain) {
            equalsMainList = getEqualsMainList(model.getDataEntityType().getName());
        }
        // Warehouse ids are gathered first so that all warehouses load in one query, not one per
        // row; rows with an empty id are skipped, and duplicate ids collapse to one map key.
        List<Object> wareHouseIdList = new ArrayList<Object>(16);
        for (int index = 0; index < rowcount; index++) {
            Object warehouse = model.getValue("warehouseid", index);
            Long wareHouseId = PomDyObjUtil.getDyObjId(warehouse);
            if (PomDyObjUtil.isNotEmptyId(wareHouseId)) {
                wareHouseIdList.add(wareHouseId);
            }
        }
        Map<Object, DynamicObject> wareHouseAndDynMap = new HashMap<Object, DynamicObject>(16);
        QFilter wareHouseFilter = new QFilter("id", "in", wareHouseIdList);
        // Only id and isopenlocation are loaded, as the location rule below needs just those.
        DynamicObject[] warehouses = BusinessDataServiceHelper.load("bd_warehouse", "id,isopenlocation", new QFilter[]{wareHouseFilter});
        for (DynamicObject warehouse : warehouses) {
            wareHouseAndDynMap.put(warehouse.getLong("id"), warehouse);
        }
        for (int index = 0; index < rowcount; index++) {
            DynamicObject materialMft = (DynamicObject) model.getValue("materialid", index);
            if (materialMft == null) {
                // A missing material is reported without skipping the row's other checks.
                materialList.add(index + 1);
            }
            String isbackflush = (String) model.getValue("isbackflush", index);
            // Backflush must be A, B or C; a null value also fails and is reported.
            if (!"A".equals(isbackflush) && !"B".equals(isbackflush) && !"C".equals(isbackflush)) {
               isbackflushList.add(index + 1);
            }
            String issuemode = (String) model.getValue("issuemode", index);
            Object warehouseObj = model.getValue("warehouseid", index);
            // A warehouse id not found by the query gives null here, the same as an empty
            // warehouse.
            DynamicObject warehouse = wareHouseAndDynMap.get(PomDyObjUtil.getDyObjId(warehouseObj));
            // The warehouse is required only when backflush is "B", which the message calls always
            // backflush, and issue mode is A or B.
            if (warehouse == null && "B".equals(isbackflush) && ("A".equals(issuemode) || "B".equals(issuemode))) {
                warehouseList.add(index + 1);
            }
            // Under the same backflush "B" and issue mode A or B condition, backflush timing must
            // be A or B.
            if ("B".equals(isbackflush) && ("A".equals(issuemode) || "B".equals(issuemode))) {
                String backflushtime = (String) model.getValue("backflushtime", index);
                if (!"A".equals(backflushtime) && !"B".equals(backflushtime)) {
                    backflushtimeList.add(index + 1);
                }
            }
            String overissuecontrl = (String) model.getValue("overissuecontrl", index);
            // Over-issue control must be A or B, but only for issue modes A and B.
            if (!"A".equals(overissuecontrl) && !"B".equals(overissuecontrl) && ("A".equals(issuemode) || "B".equals(issuemode))) {
                overissuecontrlList.add(index + 1);
            }
            // Location is required only when the loaded warehouse has isopenlocation set,
            // backflush is "B" and issue mode is A or B.
            if (warehouse != null && ("A".equals(issuemode) || "B".equals(issuemode))) {
                Boolean isopenlocation = warehouse.getBoolean("isopenlocation");
                if ("B".equals(isbackflush) && isopenlocation && model.getValue("location", index) == null) {
                    locationList.add(index + 1);
                }
            }
            //物料启用备料调拨时，调出组织必填。
            Boolean isstockallot = (Boolean) model.getValue("isstockallot", index);
            // The outgoing org is checked only on the om_mftstock entity for rows flagged
            // isstockallot.
            if (isstockallot && StringUtils.equals("om_mftstock", stockName)) {
                Object outorg = model.getValue("outorgunitid", index);
                if (outorg == null && ("A".equals(issuemode) || "B".equals(issuemode))) {
                    outorgunitList.add(index + 1);
                }
            }
            // The loss flag is read from the header transaction type on every row; when it is set,
            // each row needs wastage formula A or B.
            DynamicObject tran = (DynamicObject) model.getValue("transactiontypeid");
            boolean considerLoss = tran != null && tran.getBoolean("isconsiderloss");
            if (considerLoss) {
                String wastagerate = (String) model.getValue("wastagerateformula", index);
                if (!"A".equals(wastagerate) && !"B".equals(wastagerate)) {
                    wastagerateList.add(index + 1);
                }
            }
            String supplyfield = (String) model.getValue("supplymode", index);
            DynamicObject supply = (DynamicObject) model.getValue("supplierid", index);
            // A supplier is required when supplymode equals "bos_org" and issue mode is A or B.
            if ("bos_org".equals(supplyfield) && supply == null && ("A".equals(issuemode) || "B".equals(issuemode))) {
                supplierList.add(index + 1);
            }
            DynamicObject supplyorg = (DynamicObject) model.getValue("supplyorgid", index);
            if (supplyorg == null && ("A".equals(issuemode) || "B".equals(issuemode))) {
                supplyorgList.add(index + 1);
            }
            // Issue mode must be A, B or C; the other rules only check for A and B, so mode C
            // skips them.
            if (!"A".equals(issuemode) && !"B".equals(issuemode) && !"C".equals(issuemode)) {
                issuemodeList.add(index + 1);
            }

            // The demand date is filled or adjusted from the source order entry; the two
            // component-list entities skip this step entirely.
            Date demanddate = (Date) model.getValue("demanddate", index);
            DynamicObject orderdym = (DynamicObject) model.getValue("orderentryid");
            //系统通过工单计划日期和来源工单分录id自动填值。
            if (!StringUtils.equals(model.getDataEntityType().getName(), "om_componentlist") && !StringUtils.equals(model.getDataEntityType().getName(), "om_xxcomponentlist")) {
                // Stock-change entities take the order entry from each row, while other entities
                // use the single header field.
                if (EntityNameUtils.getAllStockChangeName().contains(model.getDataEntityType().getName())) {
                    orderdym = (DynamicObject) model.getValue("entryorderentryid", index);
                } else {
                    orderdym = (DynamicObject) model.getValue("orderentryid");
                }
                if (orderdym != null) {

                    Date planendtime = orderdym.getDate("planendtime");
                    Date planbegintime = orderdym.getDate("planbegintime");
                    // An empty demand date defaults to the plan begin time and is then clamped to
                    // the plan end; for example, an empty date with plan 3rd to 10th becomes the
                    // 3rd, and a date of the 12th becomes the 10th.
                    if (demanddate == null) {
                        demanddate = planbegintime;
                    }
                    if (demanddate.after(planendtime)) {
                        demanddate = planendtime;
                    }
                    DynamicObject org = (DynamicObject)model.getValue("org");
                    // If the calendar helper returns a different date, the row is listed for
                    // confirmation; the clamped date, not the helper's date, is still written to
                    // the row.
                    Date workDate = CalendarUtils.getRecentleWorkDate(org, demanddate);
                    if (!demanddate.equals(workDate)) {
                        model.setValue("demanddate", demanddate, index);
                        demanddateList.add(index + 1);
                    } else {
                        model.setValue("demanddate", demanddate, index);
                        // Only when the date already matches does the header display field get
                        // refreshed from the current row.
                        updateDemandDateView(model);
                    }
                }
            }
        }
        // Messages are appended in a fixed order, and each list prints through List.toString, so
        // rows 1 and 3 appear as "[1, 3]".
        err = new StringBuilder();
        if (!equalsMainList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录对应的组件编码等于产品编码。", "MftStockReturnData_15", "mmc-pom-business", new Object[0]), equalsMainList));
        }
        if (!replaceList.isEmpty()) {
            // The doubled %% makes String.format output a literal percent sign.
            err.append(String.format(ResManager.loadKDString("第%1$s行分录对应的替代方案使用比例之和不等于100%%。", "MftStockReturnData_16", "mmc-pom-business", new Object[0]), replaceList));
        }
        if (!materialList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录组件编码必填。", "MftStockReturnData_17", "mmc-pom-business", new Object[0]), materialList));
        }
        if (!warehouseList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录倒冲为‘始终倒冲’,供货仓库必填。", "MftStockReturnData_18", "mmc-pom-business", new Object[0]), warehouseList));
        }
        if (!locationList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录倒冲为‘始终倒冲’且供货仓库启用了仓位管理,供货仓位必填。", "MftStockReturnData_19", "mmc-pom-business", new Object[0]), locationList));
        }
        if (!backflushtimeList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录倒冲为‘始终倒冲’,倒冲时机必填。", "MftStockReturnData_20", "mmc-pom-business", new Object[0]), backflushtimeList));
        }
        if (!overissuecontrlList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录超发控制必填。", "MftStockReturnData_21", "mmc-pom-business", new Object[0]), overissuecontrlList));
        }
        if (!outorgunitList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录物料启用备料调拨,调出组织必填。", "MftStockReturnData_22", "mmc-pom-business", new Object[0]), outorgunitList));
        }
        if (!wastagerateList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录损耗计算公式必填。", "MftStockReturnData_23", "mmc-pom-business", new Object[0]), wastagerateList));
        }
        if (!supplierList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录货主类型为业务单元，货主必填。", "MftStockReturnData_24", "mmc-pom-business", new Object[0]), supplierList));
        }
        if (!supplyorgList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录供货库存组织必填。", "MftStockReturnData_25", "mmc-pom-business", new Object[0]), supplyorgList));
        }
        if (!isbackflushList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录倒冲必填。", "MftStockReturnData_26", "mmc-pom-business", new Object[0]), isbackflushList));
        }
        if (!issuemodeList.isEmpty()) {
            err.append(String.format(ResManager.loadKDString("第%1$s行分录领送料方式必填。", "MftStockReturnData_27", "mmc-pom-business", new Object[0]), issuemodeList));
        }
        confirmstr = new StringBuilder();
        if (!demanddateList.isEmpty()) {
            // Here the brackets are stripped, so rows 1 and 3 read as "1, 3" inside the question.
            confirmstr.append(String.format(ResManager.loadKDString("第%1$s行分录需求日期不在工作日内，是否继续？", "MftStockReturnData_28", "mmc-pom-business", new Object[0]), StringUtils.strip(demanddateList.toString(), "[]")));
        }
        // Returning this lets a caller chain invoke with the getters.
        return this;
    }

    /**
     * Copies the demand date of the row named by the 1-based header seqfield into demanddatefield;
     * for example, seqfield 2 reads row index 1. Nothing happens when seqfield is null.
     */
    private void updateDemandDateView(IDataModel model) {
        Object seqf = model.getValue("seqfield");
        if (seqf != null) {
            int i = (Integer) seqf;
            Date demand = (Date) model.getValue("demanddate", i - 1);
            model.setValue("demanddatefield", demand);
        }
    }

    /**
     * 获取替代方案使用比例之和不等于100%的主替代行号
     */
    private List<Integer> getReplaceList() {
        // The first pass collects each distinct replacement plan id, in order of first appearance,
        // by comparing primary-key strings.
        List<Integer> replaceList = new ArrayList<>();
        List<String> replaceIdList = new ArrayList<>();
        DynamicObjectCollection entryEntity = this.model.getEntryEntity("stockentry");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            DynamicObject replacePlan = entry.getDynamicObject("replaceplan");
            if (replacePlan != null) {
                boolean isUsed = false;
                for (int j = 0; j < replaceIdList.size(); j++) {
                    if (replaceIdList.get(j).equals(replacePlan.getPkValue().toString())) {
                        isUsed = true;
                    }
                }
                if (!isUsed) {
                    replaceIdList.add(replacePlan.getPkValue().toString());
                }
            }
        }
        // For each plan, the useratio of the main row (pid "0" and ismainreplace) is added to the
        // useratio of its child rows, each distinct child priority counted once.
        for (int m = 0; m < replaceIdList.size(); m++) {
            int parentIndex = -1;
            List<Integer> childList = new ArrayList<>(16);
            BigDecimal childUseratio = BigDecimal.ZERO;
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entry = entryEntity.get(i);
                DynamicObject replacePlan = entry.getDynamicObject("replaceplan");
                if (replacePlan != null) {
                    // If several main rows share a plan, the last one becomes parentIndex and
                    // every one of their ratios is added.
                    if (replacePlan.getPkValue().toString().equals(replaceIdList.get(m)) && "0".equals(entry.getString("pid")) && entry.getBoolean("ismainreplace")) {
                        parentIndex = i;
                        childUseratio = childUseratio.add(entry.getBigDecimal("useratio"));
                    }
                    if (replacePlan.getPkValue().toString().equals(replaceIdList.get(m)) && !"0".equals(entry.getString("pid"))) {
                        boolean isUsed = false;
                        // Child rows with a priority already counted are skipped; for example,
                        // main 60 plus two children of priority 1 at 40 totals 100, not 140.
                        Integer childPriority = entry.getInt("priority");
                        for (int j = 0; j < childList.size(); j++) {
                            if (childPriority.equals(childList.get(j))) {
                                isUsed = true;
                            }
                        }
                        if (!isUsed) {
                            childUseratio = childUseratio.add(entry.getBigDecimal("useratio"));
                            childList.add(childPriority);
                        }
                    }
                }
            }
            // compareTo ignores scale, so 100.00 passes; a plan with no main row is never
            // reported, whatever its total.
            if(childUseratio.compareTo(new BigDecimal(100))!= 0 && parentIndex !=-1){
                // The reported row is the main row's 1-based position in stockentry.
                replaceList.add(parentIndex + 1);
            }
        }
        return replaceList;
    }

    /**
     * 根据单据类型获取不符合组件编码与产品编码不能相等的行号
     */
    private List<Integer> getEqualsMainList(String entityName) {
        // Finds rows whose component equals the product, comparing primary-key strings; the
        // comparison depends on the entity name.
        List<Integer> equalsMainList = new ArrayList<>();
        DynamicObjectCollection entryEntity = this.model.getEntryEntity("stockentry");
        // For stock-change entities, only rows with entrychangetype "A" are checked, against each
        // row's own productno.
        if (EntityNameUtils.getAllStockChangeName().contains(entityName)) {
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entry = entryEntity.get(i);
                String changeType = entry.getString("entrychangetype");
                if ("A".equals(changeType)) {
                    String productId = "";
                    DynamicObject productDym = entry.getDynamicObject("productno");
                    if (productDym != null) {
                        productId = productDym.getPkValue().toString();
                    }
                    DynamicObject material= entry.getDynamicObject("materialid");
                    String materialId = "";
                    if (material != null) {
                        materialId = material.getPkValue().toString();
                    }
                    // When both the product and the material are empty, both strings stay "" and
                    // the row is still listed.
                    if (productId.equals(materialId)) {
                        equalsMainList.add(i + 1);
                    }
                }
            }
        }else if(entityName.equals("om_componentlist")){
            String productId = "";
            DynamicObject productDym = (DynamicObject)this.model.getValue("productid");
            if (productDym != null) {
                productId = productDym.getDynamicObject("masterid").getPkValue().toString();
            }
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entry = entryEntity.get(i);
                DynamicObject material= entry.getDynamicObject("materialid");
                String materialId = "";
                if (material != null) {
                    materialId = material.getDynamicObject("masterid").getPkValue().toString();
                }
                if (productId.equals(materialId)) {
                    equalsMainList.add(i + 1);
                }
            }
        }else {
            String productId = "";
            DynamicObject productDym = (DynamicObject)this.model.getValue("productid");
            if (productDym != null) {
                productId = productDym.getPkValue().toString();
            }
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject entry = entryEntity.get(i);
                DynamicObject material= entry.getDynamicObject("materialid");
                String materialId = "";
                if (material != null) {
                    materialId = material.getPkValue().toString();
                }
                if (productId.equals(materialId)) {
                    equalsMainList.add(i + 1);
                }
            }
        }
        return equalsMainList;
    }
}
