/*
 * Looks up base data for a service interface by running ORM queries through QueryServiceHelper and
 * turning each row into a plain map. Customer-material search tries up to three filter sets, each
 * broader than the last: customer, then customer group, then the code alone. It stops at the first
 * one that returns anything. Every tier goes through one DataSet reader, which then attaches
 * default sales units with a second, batched query. The paged list methods normalize page
 * arguments, build enable/status filters plus optional LIKE filters, load every match, and cut the
 * requested page in memory, mostly through buildPageResult. The class holds no mutable state, only
 * the logger and constants, so calls are independent.
 */
package kd.bd.sbd.mservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.sbd.mservice.api.IBaseDataSearchService;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * 基础资料查询服务实现类
 * <p>
 * 提供客商物料、货币等基础资料的查询能力
 * </p>
 */
public class BaseDataSearchServiceImpl implements IBaseDataSearchService {

    private static final Log log = LogFactory.getLog(BaseDataSearchServiceImpl.class);

    /** 客商物料基础资料实体名 */
    private static final String ENTITY_CUSTOMER_MATERIAL = "bd_customermaterial";

    /** 客商物料基础资料查询字段 */
    private static final String SELECT_FIELDS = 
            "entryentity.cusmat,entryentity.cusmatname,entryentity.cusmatmod," +
                    "entryentity.material.id,entryentity.material.number,entryentity.material.name,entryentity.material.modelnum";

    /** 物料销售信息实体名 */
    private static final String ENTITY_MATERIAL_SAL_INFO = "bd_materialsalinfo";

    /**
     * Reads customerNumber, customerGroupNumber and cusMaterialNumberList from the parameter map.
     * A missing key reads as null, and a value of another type fails the cast with
     * ClassCastException. Each tier returns as soon as it finds at least one row. So an unknown
     * customer, or a customer with no matching entries, widens the search to the group and finally
     * to every customer-material record carrying those codes.
     */
    @Override
    public List<Map<String, Object>> searchCustomerMaterial(Map<String, Object> parameter) {
        String customerNumber = (String) parameter.get("customerNumber");
        String customerGroupNumber = (String) parameter.get("customerGroupNumber");
        @SuppressWarnings("unchecked")
        List<String> cusMaterialNumberList = (List<String>) parameter.get("cusMaterialNumberList");

        // A null or empty code list ends the search before any query runs, and the caller gets an
        // immutable empty list.
        if (CollectionUtils.isEmpty(cusMaterialNumberList)) {
            return Collections.emptyList();
        }

        // 优先按客户查询
        if (StringUtils.isNotEmpty(customerNumber)) {
            // An unknown customer number yields an empty list here rather than an error, so
            // control falls through to the group tier.
            List<Map<String, Object>> result = queryByCustomerAndCusMat(customerNumber, cusMaterialNumberList);
            if (!result.isEmpty()) {
                return result;
            }
        }

        // 再按客户组查询
        if (StringUtils.isNotEmpty(customerGroupNumber)) {
            // Reached when no customer was given or the customer tier found nothing. An unknown
            // group number also yields an empty list and falls through to the code-only tier.
            List<Map<String, Object>> result = queryByCustomerGroupAndCusMat(customerGroupNumber, cusMaterialNumberList);
            if (!result.isEmpty()) {
                return result;
            }
        }

        // 兜底按客户物料编码查询
        return queryByCusMatNumber(cusMaterialNumberList);
    }

    /**
     * 按客户编码和客户物料编码查询
     */
    private List<Map<String, Object>> queryByCustomerAndCusMat(String customerNumber, List<String> cusMatNumber) {
        // 查询客户MasterId
        Long customerMasterId = getCustomerMasterIdByNumber(customerNumber);
        // Null means no bd_customer row has this number, so no customer-material query is run for
        // this tier.
        if (customerMasterId == null) {
            return Collections.emptyList();
        }

        // Compares against the customer's master id, so the lookup in getCustomerMasterIdByNumber
        // must return masterid rather than the row id for the two to line up.
        QFilter customerFilter = new QFilter("customer.fbasedataid.masterid", "=", customerMasterId);
        // 客户物料基础资料使用IN查询
        QFilter cusMatFilter = new QFilter("entryentity.cusmat", "in", cusMatNumber);
        // 基础数据使用生效等于"是"来过滤
        QFilter enableFilter = new QFilter("entryentity.isenable", "=", "1");
        // Like the group and code-only tiers, only records in status C match.
        QFilter statusFilter = new QFilter("status", "=", "C");

        return doQueryWithSaleUnit(customerFilter, cusMatFilter, enableFilter, statusFilter);
    }

    /**
     * 按客户组编码和客户物料编码查询
     */
    private List<Map<String, Object>> queryByCustomerGroupAndCusMat(String customerGroupNumber, List<String> cusMatNumber) {
        // 查询客户组ID
        Long customerGroupId = getCustomerGroupIdByNumber(customerGroupNumber);
        if (customerGroupId == null) {
            return Collections.emptyList();
        }
        // Compares the group by its row id, which is what getCustomerGroupIdByNumber returns.
        QFilter groupFilter = new QFilter("customergroup.fbasedataid.id", "=", customerGroupId);
        // 客户物料基础资料使用IN查询
        QFilter cusMatFilter = new QFilter("entryentity.cusmat", "in", cusMatNumber);
        // 基础数据使用生效等于"是"来过滤
        QFilter enableFilter = new QFilter("entryentity.isenable", "=", "1");
        // Limits this tier to records in status C, the same value the supplier and inventory-info
        // queries describe as audited.
        QFilter statusFilter = new QFilter("status", "=", "C");

        return doQueryWithSaleUnit(groupFilter, cusMatFilter, enableFilter, statusFilter);
    }

    /**
     * 按客户物料编码查询（兜底）
     */
    private List<Map<String, Object>> queryByCusMatNumber(List<String> cusMatNumber) {
        // With no customer or group filter, this tier matches entries from every enabled
        // customer-material record in status C. The same customer code may therefore yield rows
        // belonging to different customers.
        QFilter cusMatFilter = new QFilter("entryentity.cusmat", "in", cusMatNumber);
        QFilter enableFilter = new QFilter("entryentity.isenable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");

        return doQueryWithSaleUnit(cusMatFilter, enableFilter, statusFilter);
    }

    /**
     * 执行查询并补充销售单位信息
     */
    private List<Map<String, Object>> doQueryWithSaleUnit(QFilter... filters) {
        // resultList and materialIds grow in step, one map and one id per kept row. Ids can repeat
        // when several entries point at the same material.
        List<Map<String, Object>> resultList = new ArrayList<>();
        List<Long> materialIds = new ArrayList<>();

        // 使用DataSet查询
        try (DataSet ds = QueryServiceHelper.queryDataSet(
                "BaseDataSearchServiceImpl_query",
                ENTITY_CUSTOMER_MATERIAL,
                SELECT_FIELDS,
                filters,
                "")) {

            // If the helper returns no DataSet, an immutable empty list is returned.
            // Try-with-resources skips closing a null resource, so this path does not fail.
            if (ds == null) {
                return Collections.emptyList();
            }

            // Every selected field sits under entryentity, so each row is one matching entry. A
            // record with several matching entries contributes several items.
            while (ds.hasNext()) {
                Row row = ds.next();
                long materialId = row.getLong("entryentity.material.id");

                // Entries whose material id reads as 0 are dropped entirely, so they reach neither
                // the result nor the sales-unit lookup.
                if (materialId == 0L) {
                    continue;
                }

                Map<String, Object> item = new HashMap<>(8);
                item.put("cusMatNumber", row.getString("entryentity.cusmat"));
                item.put("cusMatName", row.getString("entryentity.cusmatname"));
                item.put("cusMatModel", row.getString("entryentity.cusmatmod"));
                // Stored as a boxed Long. The enrichment loop below casts it back to Long and uses
                // it as the key into the sales-info map.
                item.put("materialMasterId", materialId);
                item.put("materialNumber", row.getString("entryentity.material.number"));
                item.put("materialName", row.getString("entryentity.material.name"));
                item.put("specification", row.getString("entryentity.material.modelnum"));

                materialIds.add(materialId);
                resultList.add(item);
            }
        }

        // 查询物料的默认销售单位（使用IN查询）
        if (!materialIds.isEmpty()) {
            // One IN query fetches sales info for all collected ids instead of one query per row.
            // Duplicate ids are passed along unchanged.
            Map<Long, Map<String, Object>> salesInfoMap = querySalesUnitByMaterialIds(materialIds);
            for (Map<String, Object> item : resultList) {
                Long materialId = (Long) item.get("materialMasterId");
                Map<String, Object> salesUnit = salesInfoMap.get(materialId);
                // Items whose material has no enabled sales-info row keep only their seven
                // customer-material keys. The four sales-unit and materialId keys are absent
                // rather than null.
                if (salesUnit != null) {
                    item.put("salesUnitId", salesUnit.get("salesUnitId"));
                    item.put("salesUnitName", salesUnit.get("salesUnitName"));
                    item.put("salesUnitNumber", salesUnit.get("salesUnitNumber"));
                    // This materialId is the sales-info row id as a String. It is a different
                    // value from the Long materialMasterId taken from the customer-material entry.
                    item.put("materialId", salesUnit.get("materialId"));
                }
            }
        }

        return resultList;
    }

    /**
     * 批量查询物料的默认销售单位
     * 使用IN查询
     */
    private Map<Long, Map<String, Object>> querySalesUnitByMaterialIds(List<Long> materialIds) {
        // Keyed by material master id. The capacity hint is the id count, which can exceed the
        // number of distinct keys when ids repeat.
        Map<Long, Map<String, Object>> result = new HashMap<>(materialIds.size());

        QFilter masterIdFilter = new QFilter("masterid", "in", materialIds);
        QFilter enableFilter = new QFilter("enable", "=", "1");

        try (DataSet ds = QueryServiceHelper.queryDataSet(
                "BaseDataSearchServiceImpl_querySalInfo",
                ENTITY_MATERIAL_SAL_INFO,
                "id,masterid,salesunit.id,salesunit.name,salesunit.number",
                new QFilter[]{masterIdFilter, enableFilter},
                "")) {

            // A missing DataSet yields an empty map, so every item in doQueryWithSaleUnit simply
            // goes without sales-unit keys.
            if (ds == null) {
                return result;
            }

            while (ds.hasNext()) {
                Row row = ds.next();
                long masterId = row.getLong("masterid");

                Map<String, Object> saleInfo = new HashMap<>(2);
                saleInfo.put("salesUnitId", row.getLong("salesunit.id"));
                saleInfo.put("salesUnitName", row.getString("salesunit.name"));
                saleInfo.put("salesUnitNumber", row.getString("salesunit.number"));
                saleInfo.put("materialId", row.getString("id"));
                // When several enabled sales-info rows share one master id, each put overwrites
                // the previous one, so the last row read wins. No sort order is passed, so this
                // code does not fix which row that is.
                result.put(masterId, saleInfo);
            }
        }

        return result;
    }

    /**
     * 根据客户编码获取客户MasterId
     */
    private Long getCustomerMasterIdByNumber(String customerNumber) {
        // Exact equality on number. If several bd_customer rows match, only the first row the
        // DataSet yields is used.
        QFilter filter = new QFilter("number", "=", customerNumber);

        try (DataSet ds = QueryServiceHelper.queryDataSet(
                "BaseDataSearchServiceImpl_getCust",
                "bd_customer",
                "masterid",
                new QFilter[]{filter},
                "")) {

            if (ds != null && ds.hasNext()) {
                Row row = ds.next();
                return row.getLong("masterid");
            }
        }
        // Reached when no row matches or the DataSet is null. The caller treats null as "skip this
        // tier" and returns an empty list.
        return null;
    }

    /**
     * 根据客户组编码获取客户组ID
     */
    private Long getCustomerGroupIdByNumber(String customerGroupNumber) {
        QFilter filter = new QFilter("number", "=", customerGroupNumber);

        try (DataSet ds = QueryServiceHelper.queryDataSet(
                "BaseDataSearchServiceImpl_getCustGroup",
                "bd_customergroup",
                "id",
                new QFilter[]{filter},
                "")) {

            if (ds != null && ds.hasNext()) {
                Row row = ds.next();
                // Same first-row rule as the customer lookup. The row id is returned because the
                // group filter compares customergroup.fbasedataid.id.
                return row.getLong("id");
            }
        }
        return null;
    }

    /**
     * Paging is zero-based, so pageIndex 0 is the first page. This method slices inline instead of
     * calling buildPageResult. Number and name use prefix matching here (value%), while the other
     * list methods use contains matching (%value%).
     */
    @Override
    public Map<String, Object> queryCurrencyList(Integer pageIndex, Integer pageSize,
                                                  String number, String name) {
        // 处理分页参数默认值
        if (pageIndex == null || pageIndex < 0) {
            // A null or negative index becomes 0, and a null or non-positive size becomes 20. The
            // slice arithmetic below therefore never starts from a negative index or uses a zero
            // page size.
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 判断是否有查询条件
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        // Blank input counts as absent: a name of only spaces adds no filter. Non-blank values are
        // trimmed before they go into the pattern.
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询可用币别: pageIndex={}, pageSize={}, number={}, name={}",
                pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();
        // 筛选有效的数据（启用=1）
        filters.add(new QFilter("enable", "=", "1"));

        // 编码模糊查询
        if (hasNumberFilter) {
            // Prefix match: number " AB " is trimmed and becomes the pattern "AB%", so only codes
            // that start with AB qualify.
            filters.add(new QFilter("number", "like", number.trim() + "%"));
        }

        // 名称模糊查询
        if (hasNameFilter) {
            filters.add(new QFilter("name", "like", name.trim() + "%"));
        }

        // 执行查询（先查询所有，再分页）
        DynamicObjectCollection currencyCollection = QueryServiceHelper.query(
                "bd_currency",
                "id,number,name,amtprecision,priceprecision,sign,isshowsign",
                filters.toArray(new QFilter[0]),
                "id"
        );

        // 转换为 List<Map>
        List<Map<String, Object>> allCurrencyList = new ArrayList<>();
        if (currencyCollection != null && !currencyCollection.isEmpty()) {
            for (DynamicObject currency : currencyCollection) {
                Map<String, Object> currencyInfo = new HashMap<>();
                currencyInfo.put("id", String.valueOf(currency.getLong("id")));
                currencyInfo.put("number", currency.getString("number"));
                currencyInfo.put("name", currency.getString("name"));
                currencyInfo.put("amtprecision", currency.getInt("amtprecision"));
                currencyInfo.put("priceprecision", currency.getInt("priceprecision"));
                currencyInfo.put("sign", currency.getString("sign"));
                currencyInfo.put("isshowsign", currency.getBoolean("isshowsign"));
                allCurrencyList.add(currencyInfo);
            }
        }

        // 计算总数
        int totalCount = currencyCollection.size();
        // totalCount is the number of rows matched before paging, not the size of the page
        // returned.
        log.info("查询到币别总数: {}", totalCount);

        // 计算分页起始和结束位置
        int fromIndex = pageIndex * pageSize;
        List<Map<String, Object>> currencyList;
        
        // Worked slice: with 45 rows and pageSize 20, pageIndex 2 gives fromIndex 40 and toIndex
        // min(60, 45) = 45, so five items. pageIndex 3 gives fromIndex 60, which is at least 45,
        // so the page is empty.
        if (fromIndex >= totalCount) {
            // 超出范围，返回空列表
            currencyList = Collections.emptyList();
        } else {
            int toIndex = Math.min(fromIndex + pageSize, totalCount);
            // subList returns a view backed by allCurrencyList, not a copy. The page shares its
            // maps with the full list built above.
            currencyList = allCurrencyList.subList(fromIndex, toIndex);
        }

        // 构造返回结果
        Map<String, Object> result = new HashMap<>();
        // Echoes the normalized paging values, so a caller that sent null or -1 sees 0 and 20
        // back.
        result.put("list", currencyList);
        result.put("totalCount", totalCount);
        result.put("pageIndex", pageIndex);
        result.put("pageSize", pageSize);

        return result;
    }

    /**
     * Unlike the other list methods, this one requires an org id and scopes tax rates with the
     * base-data filter that BaseDataServiceHelper builds for that org. Results are ordered by
     * number, not id.
     */
    @Override
    public Map<String, Object> queryTaxRateList(Long orgId, Integer pageIndex, Integer pageSize,
                                                 String number, String name) {
        // 参数验证
        if (orgId == null) {
            // A null org id fails with a localized IllegalArgumentException before any logging or
            // querying.
            throw new IllegalArgumentException(ResManager.loadKDString("组织ID不能为空。", "BaseDataSearchServiceImpl_0", "bd-sbd-mservice"));
        }

        // 处理分页参数默认值
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 判断是否有查询条件
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询可用税率: orgId={}, pageIndex={}, pageSize={}, number={}, name={}",
                orgId, pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();
        
        // 使用BaseDataServiceHelper构建组织过滤条件
        QFilter orgFilter = BaseDataServiceHelper.getBaseDataFilter("bd_taxrate", orgId);
        // When the helper returns no filter, no org restriction applies. No enable filter is added
        // either, so every tax rate matching number and name is listed.
        if (orgFilter != null) {
            filters.add(orgFilter);
        }

        // 编码模糊查询（前后模糊）
        if (hasNumberFilter) {
            // Contains match: number "AB" becomes "%AB%", so AB may appear anywhere in the code.
            filters.add(new QFilter("number", "like", "%" + number.trim() + "%"));
        }

        // 名称模糊查询（前后模糊）
        if (hasNameFilter) {
            filters.add(new QFilter("name", "like", "%" + name.trim() + "%"));
        }

        // 执行查询（先查询所有符合条件的数据）
        DynamicObjectCollection taxRateCollection = QueryServiceHelper.query(
                "bd_taxrate",
                "id,number,name,taxrate,taxcategoryid.number,taxcategoryid.name,activedate,expdate",
                filters.toArray(new QFilter[0]),
                "number"
        );

        // 转换为 List<Map>
        List<Map<String, Object>> allTaxRateList = new ArrayList<>();
        if (taxRateCollection != null && !taxRateCollection.isEmpty()) {
            for (DynamicObject taxRate : taxRateCollection) {
                Map<String, Object> taxRateInfo = new HashMap<>();
                taxRateInfo.put("id", String.valueOf(taxRate.getLong("id")));
                taxRateInfo.put("number", taxRate.getString("number"));
                taxRateInfo.put("name", taxRate.getString("name"));
                // The rate stays a BigDecimal. Active and expiry dates are returned as read, and
                // this method does not filter on them.
                taxRateInfo.put("taxrate", taxRate.getBigDecimal("taxrate"));
                taxRateInfo.put("taxCategoryNumber", taxRate.getString("taxcategoryid.number"));
                taxRateInfo.put("taxCategoryName", taxRate.getString("taxcategoryid.name"));
                taxRateInfo.put("activeDate", taxRate.getDate("activedate"));
                taxRateInfo.put("expDate", taxRate.getDate("expdate"));
                allTaxRateList.add(taxRateInfo);
            }
        }

        // 计算总数
        int totalCount = allTaxRateList.size();
        // Counts the converted list rather than the collection, so a null collection gives 0 here.
        log.info("查询到税率总数: {}", totalCount);

        // 计算分页起始和结束位置
        int fromIndex = pageIndex * pageSize;
        List<Map<String, Object>> taxRateList;
        
        if (fromIndex >= totalCount) {
            // 超出范围，返回空列表
            taxRateList = Collections.emptyList();
        } else {
            int toIndex = Math.min(fromIndex + pageSize, totalCount);
            taxRateList = allTaxRateList.subList(fromIndex, toIndex);
        }

        // 构造返回结果
        Map<String, Object> result = new HashMap<>();
        result.put("list", taxRateList);
        result.put("totalCount", totalCount);
        result.put("pageIndex", pageIndex);
        result.put("pageSize", pageSize);

        return result;
    }

    /**
     * Passes the inventory view flag field, so only orgs carrying that flag are listed. The last
     * argument only labels the log line.
     */
    @Override
    public Map<String, Object> queryInvOrgList(Integer pageIndex, Integer pageSize,
                                               String number, String name) {
        // 按库存组织视图查询
        return queryOrgListByViewType(
                OrgViewTypeEnum.IS_INVENTORY.getFieldKey(),
                pageIndex, pageSize, number, name, "InvOrg");
    }

    /**
     * Same path as the inventory list, but with the purchase view flag field.
     */
    @Override
    public Map<String, Object> queryPurOrgList(Integer pageIndex, Integer pageSize,
                                               String number, String name) {
        // 按采购组织视图查询
        return queryOrgListByViewType(
                OrgViewTypeEnum.IS_PURCHASE.getFieldKey(),
                pageIndex, pageSize, number, name, "PurOrg");
    }

    /**
     * 根据组织视图类型查询组织列表（内部方法）
     *
     * @param viewTypeField 组织视图类型字段名
     * @param pageIndex 页码
     * @param pageSize 每页条数
     * @param number 组织编码（模糊查询）
     * @param name 组织名称（模糊查询）
     * @param orgTypeName 组织类型名称（用于日志）
     * @return 分页结果
     */
    private Map<String, Object> queryOrgListByViewType(String viewTypeField,
                                                        Integer pageIndex, Integer pageSize,
                                                        String number, String name,
                                                        String orgTypeName) {
        // 处理分页参数默认值
        if (pageIndex == null || pageIndex < 0) {
            // Same paging defaults as the public list methods. The normalized values go to
            // buildPageResult and are echoed in its result.
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 判断是否有查询条件
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        // After this log, filters are built so that the view flag must equal true and enable must
        // be 1. Number and name, when given, narrow further with contains matching.
        log.info("分页查询{}: pageIndex={}, pageSize={}, number={}, name={}",
                orgTypeName, pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();
        
        // 组织视图类型（库存组织或采购组织）- 必须为 true
        filters.add(new QFilter(viewTypeField, "=", true));
        
        // 启用状态 - 必须启用
        filters.add(new QFilter("enable", "=", "1"));

        // 编码模糊查询（前后模糊）
        if (hasNumberFilter) {
            filters.add(new QFilter("number", "like", "%" + number.trim() + "%"));
        }

        // 名称模糊查询（前后模糊）
        if (hasNameFilter) {
            filters.add(new QFilter("name", "like", "%" + name.trim() + "%"));
        }

        // 执行查询
        DynamicObjectCollection orgCollection = QueryServiceHelper.query(
                "bos_org",
                "id,number,name",
                filters.toArray(new QFilter[0]),
                "id"
        );

        // 转换为 List<Map>
        List<Map<String, Object>> allOrgList = new ArrayList<>();
        // Rows arrive ordered by id, which keeps page boundaries repeatable between calls while
        // the data does not change.
        if (orgCollection != null && !orgCollection.isEmpty()) {
            for (DynamicObject org : orgCollection) {
                Map<String, Object> orgInfo = new HashMap<>();
                orgInfo.put("id", String.valueOf(org.getLong("id")));
                orgInfo.put("number", org.getString("number"));
                orgInfo.put("name", org.getString("name"));
                allOrgList.add(orgInfo);
            }
        }

        // 构建并返回分页结果
        return buildPageResult(allOrgList, pageIndex, pageSize);
    }

    /**
     * Lists suppliers that are both in status C and enabled. Like the other list methods, it loads
     * every match before slicing, so query cost grows with the whole match count, not the page
     * size.
     */
    @Override
    public Map<String, Object> querySupplierList(Integer pageIndex, Integer pageSize,
                                                 String number, String name) {
        // 处理分页参数默认值
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 判断是否有查询条件
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询供应商: pageIndex={}, pageSize={}, number={}, name={}",
                pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();
        
        // 状态为审核通过（status='C'）
        filters.add(new QFilter("status", "=", "C"));
        
        // 启用状态为启用（enable='1'）
        filters.add(new QFilter("enable", "=", "1"));

        // 编码模糊查询（前后模糊）
        if (hasNumberFilter) {
            filters.add(new QFilter("number", "like", "%" + number.trim() + "%"));
        }

        // 名称模糊查询（前后模糊）
        if (hasNameFilter) {
            filters.add(new QFilter("name", "like", "%" + name.trim() + "%"));
        }

        // 执行查询（先查询所有符合条件的数据，再分页）
        DynamicObjectCollection supplierCollection = QueryServiceHelper.query(
                "bd_supplier",
                "id,number,name",
                filters.toArray(new QFilter[0]),
                "id"
        );

        // 转换为 List<Map>
        List<Map<String, Object>> allSupplierList = new ArrayList<>();
        if (supplierCollection != null && !supplierCollection.isEmpty()) {
            for (DynamicObject supplier : supplierCollection) {
                Map<String, Object> supplierInfo = new HashMap<>();
                supplierInfo.put("id", String.valueOf(supplier.getLong("id")));
                supplierInfo.put("number", supplier.getString("number"));
                supplierInfo.put("name", supplier.getString("name"));
                allSupplierList.add(supplierInfo);
            }
        }

        // 构建并返回分页结果
        return buildPageResult(allSupplierList, pageIndex, pageSize);
    }

    /**
     * Reads material inventory-info rows but filters on and returns the number and name of the
     * material each row points to through masterid. The returned id is the inventory-info row's
     * own id.
     */
    @Override
    public Map<String, Object> queryMaterialInvInfoList(Integer pageIndex, Integer pageSize,
                                                        String number, String name) {
        // 处理分页参数默认值
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 判断是否有查询条件
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询物料库存信息: pageIndex={}, pageSize={}, number={}, name={}",
                pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();
        
        // 状态为审核通过（status='C'）
        filters.add(new QFilter("status", "=", "C"));
        
        // 数据状态为生效状态（enable='1'）
        filters.add(new QFilter("enable", "=", "1"));

        // 编码模糊查询（针对物料编码，前后模糊）
        // 注意：使用 masterid.number 字段路径进行查询
        if (hasNumberFilter) {
            filters.add(new QFilter("masterid.number", "like", "%" + number.trim() + "%"));
        }

        // 名称模糊查询（针对物料名称，前后模糊）
        // 注意：使用 masterid.name 字段路径进行查询
        if (hasNameFilter) {
            filters.add(new QFilter("masterid.name", "like", "%" + name.trim() + "%"));
        }

        // 执行查询（先查询所有符合条件的数据，再分页）
        DynamicObjectCollection invInfoCollection = QueryServiceHelper.query(
                "bd_materialinventoryinfo",
                "id,masterid.number,masterid.name",
                filters.toArray(new QFilter[0]),
                "id"
        );

        // 转换为 List<Map>
        // 注意：返回的 number 和 name 来自物料基础资料（通过 masterid.number 和 masterid.name 获取）
        List<Map<String, Object>> allInvInfoList = new ArrayList<>();
        if (invInfoCollection != null && !invInfoCollection.isEmpty()) {
            for (DynamicObject invInfo : invInfoCollection) {
                Map<String, Object> invInfoMap = new HashMap<>();
                invInfoMap.put("id", String.valueOf(invInfo.getLong("id")));
                invInfoMap.put("number", invInfo.getString("masterid.number"));  // 物料编码
                invInfoMap.put("name", invInfo.getString("masterid.name"));      // 物料名称
                allInvInfoList.add(invInfoMap);
            }
        }

        // 构建并返回分页结果
        return buildPageResult(allInvInfoList, pageIndex, pageSize);
    }

    /**
     * A non-null materialId narrows units to the ids BaseDataServiceHelper returns for that
     * material and its base unit. A null materialId lists every unit matching number and name,
     * with no enable or status filter.
     */
    @Override
    public Map<String, Object> queryMeasureUnitList(Long materialId, Integer pageIndex, Integer pageSize,
                                                     String number, String name) {
        // 处理分页参数默认值
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 判断是否有查询条件
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询计量单位: materialId={}, pageIndex={}, pageSize={}, number={}, name={}",
                materialId, pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();
        
        // 如果提供了物料ID，使用标准方法过滤计量单位
        if (materialId != null) {
            // 1. 获取物料的基本信息
            QFilter materialFilter = new QFilter("id", "=", materialId);
            // The select aliases baseunit.id as baseUnitId, and that alias is the key read back
            // below. Renaming one requires renaming the other.
            DynamicObjectCollection materials = QueryServiceHelper.query(
                    "bd_material",
                    "id,baseunit.id baseUnitId",
                    new QFilter[]{materialFilter}
            );

            // 2. 获取物料基本单位ID
            long uomId = 0;
            // If the material is not found, uomId stays 0 and is still passed to the helper.
            if (materials != null && !materials.isEmpty()) {
                DynamicObject material = materials.get(0);
                uomId = material.getLong("baseUnitId");
            }

            // 3. 获取物料的辅计量单位ID列表
            List<Long> unitIds = BaseDataServiceHelper.getAssistMUListResult(materialId, uomId, "1", true);

            // 如果没有计量单位数据，直接返回空结果
            if (unitIds == null || unitIds.isEmpty()) {
                // This early return builds the same four keys as buildPageResult, so callers see
                // one shape whether or not units exist.
                Map<String, Object> result = new HashMap<>();
                result.put("list", Collections.emptyList());
                result.put("totalCount", 0);
                result.put("pageIndex", pageIndex);
                result.put("pageSize", pageSize);
                return result;
            }

            // 4. 添加计量单位过滤条件（输出过滤后的计量单位数据）
            filters.add(new QFilter("id", "in", unitIds));
        }

        // 编码模糊查询（前后模糊）
        if (hasNumberFilter) {
            filters.add(new QFilter("number", "like", "%" + number.trim() + "%"));
        }

        // 名称模糊查询（前后模糊）
        if (hasNameFilter) {
            filters.add(new QFilter("name", "like", "%" + name.trim() + "%"));
        }

        // 执行查询（先查询所有符合条件的数据，再分页）
        DynamicObjectCollection unitCollection = QueryServiceHelper.query(
                "bd_measureunits",
                "id,number,name",
                filters.toArray(new QFilter[0]),
                "id"
        );

        // 转换为 List<Map>
        List<Map<String, Object>> allUnitList = new ArrayList<>();
        if (unitCollection != null && !unitCollection.isEmpty()) {
            for (DynamicObject unit : unitCollection) {
                Map<String, Object> unitInfo = new HashMap<>();
                unitInfo.put("id", String.valueOf(unit.getLong("id")));
                unitInfo.put("number", unit.getString("number"));
                unitInfo.put("name", unit.getString("name"));
                allUnitList.add(unitInfo);
            }
        }

        // 构建并返回分页结果
        return buildPageResult(allUnitList, pageIndex, pageSize);
    }

    /**
     * Like the inventory and purchase org lists but with no view flag, so every enabled bos_org
     * row matching number and name is returned.
     */
    @Override
    public Map<String, Object> queryBosOrgList(Integer pageIndex, Integer pageSize,
                                               String number, String name) {
        // 处理分页参数默认值
        if (pageIndex == null || pageIndex < 0) {
            pageIndex = 0;
        }
        if (pageSize == null || pageSize <= 0) {
            pageSize = 20;
        }

        // 判断是否有查询条件
        boolean hasNumberFilter = number != null && !number.trim().isEmpty();
        boolean hasNameFilter = name != null && !name.trim().isEmpty();

        log.info("分页查询业务单元: pageIndex={}, pageSize={}, number={}, name={}",
                pageIndex, pageSize, number, name);

        // 构建查询条件
        List<QFilter> filters = new ArrayList<>();
        
        // 启用状态为"是"（enable='1'）- 必须启用
        filters.add(new QFilter("enable", "=", "1"));

        // 编码模糊查询（前后模糊）
        if (hasNumberFilter) {
            filters.add(new QFilter("number", "like", "%" + number.trim() + "%"));
        }

        // 名称模糊查询（前后模糊）
        if (hasNameFilter) {
            filters.add(new QFilter("name", "like", "%" + name.trim() + "%"));
        }

        // 执行查询（先查询所有符合条件的数据，再分页）
        DynamicObjectCollection orgCollection = QueryServiceHelper.query(
                "bos_org",
                "id,number,name",
                filters.toArray(new QFilter[0]),
                "id"
        );

        // 转换为 List<Map>
        List<Map<String, Object>> allOrgList = new ArrayList<>();
        if (orgCollection != null && !orgCollection.isEmpty()) {
            for (DynamicObject org : orgCollection) {
                Map<String, Object> orgInfo = new HashMap<>();
                orgInfo.put("id", String.valueOf(org.getLong("id")));
                orgInfo.put("number", org.getString("number"));
                orgInfo.put("name", org.getString("name"));
                allOrgList.add(orgInfo);
            }
        }

        // 构建并返回分页结果
        return buildPageResult(allOrgList, pageIndex, pageSize);
    }

    /**
     * 构建分页结果
     *
     * @param allList 全部数据列表
     * @param pageIndex 页码
     * @param pageSize 每页条数
     * @return 分页结果Map
     */
    private Map<String, Object> buildPageResult(List<Map<String, Object>> allList, int pageIndex, int pageSize) {
        // 计算总数
        int totalCount = allList.size();

        // 计算分页起始和结束位置
        int fromIndex = pageIndex * pageSize;
        List<Map<String, Object>> pageList;

        // For example, with 7 rows, pageIndex 0 and pageSize 20, fromIndex is 0 and toIndex is
        // min(20, 7) = 7, so all seven are returned. An empty allList always gives an empty page,
        // since 0 ≥ 0.
        if (fromIndex >= totalCount) {
            // 超出范围，返回空列表
            pageList = Collections.emptyList();
        } else {
            int toIndex = Math.min(fromIndex + pageSize, totalCount);
            // The page is a subList view of the caller's list, not a copy. Structurally changing
            // allList afterwards would invalidate the view.
            pageList = allList.subList(fromIndex, toIndex);
        }

        // 构造返回结果
        Map<String, Object> result = new HashMap<>();
        // "list", "totalCount", "pageIndex" and "pageSize" are the keys every paged method
        // returns, including the inline currency and tax-rate builders and the empty measure-unit
        // case.
        result.put("list", pageList);
        result.put("totalCount", totalCount);
        result.put("pageIndex", pageIndex);
        result.put("pageSize", pageSize);

        return result;
    }
}
