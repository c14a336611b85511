package kd.bd.sbd.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 基础资料查询服务
 */
public interface IBaseDataSearchService {

    /** 按客户、客户组或客户物料编码查询客商物料及默认销售单位 */
    List<Map<String, Object>> searchCustomerMaterial(Map<String, Object> parameter);

    /** 分页查询可用币别 */
    Map<String, Object> queryCurrencyList(Integer pageIndex, Integer pageSize, String number, String name);

    /** 分页查询组织可用税率 */
    Map<String, Object> queryTaxRateList(Long orgId, Integer pageIndex, Integer pageSize, String number, String name);

    /** 分页查询库存组织 */
    Map<String, Object> queryInvOrgList(Integer pageIndex, Integer pageSize, String number, String name);

    /** 分页查询采购组织 */
    Map<String, Object> queryPurOrgList(Integer pageIndex, Integer pageSize, String number, String name);

    /** 分页查询供应商 */
    Map<String, Object> querySupplierList(Integer pageIndex, Integer pageSize, String number, String name);

    /** 分页查询物料库存信息 */
    Map<String, Object> queryMaterialInvInfoList(Integer pageIndex, Integer pageSize, String number, String name);

    /** 分页查询计量单位（可按物料过滤） */
    Map<String, Object> queryMeasureUnitList(Long materialId, Integer pageIndex, Integer pageSize, String number, String name);

    /** 分页查询业务单元 */
    Map<String, Object> queryBosOrgList(Integer pageIndex, Integer pageSize, String number, String name);
}
