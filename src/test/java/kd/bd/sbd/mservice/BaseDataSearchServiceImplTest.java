/*
 * Drives IBaseDataSearchService through BaseDataServiceImpl against the JSON store that
 * QueryServiceHelper reads once per JVM, so every expected value below follows from that store's
 * contents. Each query result is a page map, and page() checks its totalCount and then pulls one
 * column out of its list. The nested groups cover each query, the customer-material fallback
 * tiers, how paging arguments are normalized, and the number and name filters.
 */
package kd.bd.sbd.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import kd.bd.sbd.mservice.api.IBaseDataSearchService;

/** Runs the service on the stand-in store stubs/data.json. */
class BaseDataSearchServiceImplTest {

    /**
     * JUnit Jupiter builds a new outer instance for each test by default, and the nested classes
     * share that instance's service.
     */
    private final IBaseDataSearchService service = new BaseDataSearchServiceImpl();

    /** The given key of every row in a list, in order. */
    private static List<Object> column(List<Map<String, Object>> rows, String key) {
        // A row without the key adds null, so the result is always as long as rows; tests that
        // need to tell a missing key from a null value use containsKey instead.
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            values.add(row.get(key));
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> page(Map<String, Object> result, String key, int totalCount) {
        // The int boxes to Integer, so a Long totalCount would fail this check. totalCount counts
        // every match and not just the page: page 1 of size 3 over four units still reports 4.
        assertEquals(totalCount, result.get("totalCount"));
        return column((List<Map<String, Object>>) result.get("list"), key);
    }

    /**
     * A null customer or group is stored as a null value rather than left out, and no codes gives
     * an empty cusMaterialNumberList.
     */
    private List<Map<String, Object>> search(String customer, String group, String... codes) {
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("customerNumber", customer);
        parameter.put("customerGroupNumber", group);
        parameter.put("cusMaterialNumberList", Arrays.asList(codes));
        return service.searchCustomerMaterial(parameter);
    }

    @Nested
    class Jobs {

        @Test
        void customerMaterialOfTheCustomerWithItsSalesUnit() {
            // CUS001's C-100 record is in status A, so the customer tier leaves it out.
            List<Map<String, Object>> rows = search("CUS001", "G01", "C-100", "C-400");
            assertEquals(Collections.singletonList("客户长螺栓"), column(rows, "cusMatName"));
            // Boxed types matter to assertEquals: materialMasterId must be a Long, while
            // materialId is expected as the String "8001".
            assertEquals(301L, rows.get(0).get("materialMasterId"));
            assertEquals("M8x20", rows.get(0).get("specification"));
            assertEquals("BOX", rows.get(0).get("salesUnitNumber"));
            assertEquals("8001", rows.get(0).get("materialId"));
        }

        @Test
        void enabledCurrencies() {
            Map<String, Object> result = service.queryCurrencyList(null, null, null, null);
            // Each page() call checks totalCount again before reading its column.
            assertEquals(Arrays.asList("CNY", "USD", "HKD", "DKK"), page(result, "number", 4));
            assertEquals(Arrays.asList(2, 2, 2, 2), page(result, "amtprecision", 4));
            assertEquals(Arrays.asList(true, true, false, false), page(result, "isshowsign", 4));
        }

        @Test
        void taxRatesOfTheOrgOrderedByNumber() {
            Map<String, Object> result = service.queryTaxRateList(100L, 0, 20, null, null);
            assertEquals(Arrays.asList("V06", "V13"), page(result, "number", 2));
            assertEquals(Arrays.asList("增值税", "增值税"), page(result, "taxCategoryName", 2));
        }

        @Test
        void inventoryOrgs() {
            // Org ids are expected as Strings here, unlike the Long material ids in the
            // customer-material rows.
            assertEquals(Arrays.asList("100", "200"), page(service.queryInvOrgList(0, 20, null, null), "id", 2));
        }

        @Test
        void purchaseOrgs() {
            assertEquals(Arrays.asList("100", "300"), page(service.queryPurOrgList(0, 20, null, null), "id", 2));
        }

        @Test
        void enabledBusinessOrgs() {
            assertEquals(Arrays.asList("100", "200", "300"), page(service.queryBosOrgList(0, 20, null, null), "id", 3));
        }

        @Test
        void auditedEnabledSuppliers() {
            assertEquals(Arrays.asList("601", "604"), page(service.querySupplierList(0, 20, null, null), "id", 2));
        }

        @Test
        void auditedEnabledMaterialInventoryInfoWithTheMaterialsNumber() {
            Map<String, Object> result = service.queryMaterialInvInfoList(0, 20, null, null);
            assertEquals(Arrays.asList("901", "902"), page(result, "id", 2));
            assertEquals(Arrays.asList("M001", "M002"), page(result, "number", 2));
        }

        @Test
        void allMeasureUnits() {
            assertEquals(Arrays.asList("21", "22", "23", "24"),
                    page(service.queryMeasureUnitList(null, 0, 20, null, null), "id", 4));
        }
    }

    @Nested
    class CustomerMaterialTiers {

        @Test
        void unknownCustomerOrOneWithoutMatchingEntriesFallsToTheAuditedRecordsOfTheGroup() {
            // G01 also holds CUS001's record in status A, which the group tier leaves out.
            List<Object> groupRows = Collections.singletonList("组螺母");
            assertEquals(groupRows, column(search("CUS999", "G01", "C-100"), "cusMatName"));
            assertEquals(groupRows, column(search("CUS002", "G01", "C-100"), "cusMatName"));
        }

        @Test
        void neitherFallsToTheAuditedRecordsOfEveryCustomer() {
            // The expected order of the two rows is part of the check.
            assertEquals(Arrays.asList("组螺母", "南方垫圈"), column(search(null, "G99", "C-100"), "cusMatName"));
        }

        @Test
        void disabledEntriesAreLeftOutOfEveryTier() {
            assertTrue(search("CUS001", "G01", "C-200").isEmpty());
        }

        @Test
        void emptyCodeListGivesAnEmptyList() {
            assertTrue(search("CUS001", "G01").isEmpty());
        }

        @Test
        void salesUnitIsAddedOnlyWhereTheMaterialHasAnEnabledSalesInfo() {
            // With no customer and no group, the search reaches the audited records of every
            // customer. Row 302 gains sales-unit keys, and row 303 gets neither salesUnitId nor
            // materialId.
            List<Map<String, Object>> rows = search(null, null, "C-100");
            assertEquals(Arrays.asList(302L, 303L), column(rows, "materialMasterId"));
            assertEquals(21L, rows.get(0).get("salesUnitId"));
            assertEquals("个", rows.get(0).get("salesUnitName"));
            assertFalse(rows.get(1).containsKey("salesUnitId"));
            assertFalse(rows.get(1).containsKey("materialId"));
        }
    }

    @Nested
    class Paging {

        @Test
        void nullOrNegativeIndexAndNonPositiveSizeReadAsFirstPageOfTwenty() {
            // A null or 0 size and a null or negative index all come back as pageIndex 0 and
            // pageSize 20, held as Integers.
            for (Map<String, Object> result : Arrays.asList(
                    service.queryMeasureUnitList(null, null, 0, null, null),
                    service.queryCurrencyList(-1, -5, null, null),
                    service.queryTaxRateList(100L, -2, null, null, null))) {
                assertEquals(0, result.get("pageIndex"));
                assertEquals(20, result.get("pageSize"));
            }
        }

        @Test
        void lastPartialPageAndPagePastTheEnd() {
            // With four units and size 3, page 0 holds 21 to 23 and page 1 holds only 24. Page 2
            // would start at offset 6, past the end, so its list is empty while totalCount stays
            // 4.
            assertEquals(Collections.singletonList("24"), page(service.queryMeasureUnitList(null, 1, 3, null, null), "id", 4));
            assertEquals(Collections.emptyList(), page(service.queryMeasureUnitList(null, 2, 3, null, null), "id", 4));
            assertEquals(Collections.singletonList("DKK"), page(service.queryCurrencyList(1, 3, null, null), "number", 4));
            assertEquals(Collections.emptyList(), page(service.queryCurrencyList(2, 3, null, null), "number", 4));
            // With two rates and size 1, page 1 holds V13 and page 2 is empty.
            assertEquals(Collections.singletonList("V13"), page(service.queryTaxRateList(100L, 1, 1, null, null), "number", 2));
            assertEquals(Collections.emptyList(), page(service.queryTaxRateList(100L, 2, 1, null, null), "number", 2));
        }
    }

    @Nested
    class Filters {

        @Test
        void currenciesMatchNumberAndNameByPrefixTheOtherListsByContains() {
            // " D " is trimmed before matching. HKD contains D but doesn't start with it, so the
            // prefix rule leaves only DKK. Supplier "01" is a contains match and hits only 601.
            assertEquals(Collections.singletonList("DKK"), page(service.queryCurrencyList(0, 20, " D ", null), "number", 1));
            assertEquals(Collections.emptyList(), page(service.queryCurrencyList(0, 20, null, "元"), "number", 0));
            assertEquals(Collections.singletonList("601"), page(service.querySupplierList(0, 20, "01", null), "id", 1));
            assertEquals(Collections.singletonList("100"), page(service.queryBosOrgList(0, 20, null, "总部"), "id", 1));
        }

        @Test
        void taxRatesNeedAnOrgId() {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> service.queryTaxRateList(null, 0, 20, null, null));
            // ResManager returns the text it is given, so the message is the literal Chinese
            // string.
            assertEquals("组织ID不能为空。", e.getMessage());
        }

        @Test
        void measureUnitsOfAMaterialAreItsBaseAndAssistantUnits() {
            // Material 301 has units 21, 22 and 23, drawn from its base unit and its assistunits
            // array through getAssistMUListResult.
            assertEquals(Arrays.asList("21", "22", "23"), page(service.queryMeasureUnitList(301L, 0, 20, null, null), "id", 3));
        }

        @Test
        void materialNotInTheStoreGivesAnEmptyPageWithTheFourKeys() {
            // getAssistMUListResult gives no units for a material missing from bd_material. The
            // page still carries list, totalCount, pageIndex and pageSize, with the given index
            // and size echoed back.
            Map<String, Object> result = service.queryMeasureUnitList(999L, 1, 5, null, null);
            assertEquals(Collections.emptyList(), page(result, "id", 0));
            assertEquals(1, result.get("pageIndex"));
            assertEquals(5, result.get("pageSize"));
        }
    }
}
