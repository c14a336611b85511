/*
 * Stand-in for the host platform's BaseDataServiceHelper, written from its callers. Base-data rows
 * in the stand-in store list the orgs that may use them in a useorg array of org ids, and a
 * bd_material row lists its assistant units in an assistunits array.
 */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    /** Keeps the rows of the entity that the org may use. */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("useorg", "=", orgId);
    }

    /** The material's base unit (when not 0), then its assistant units; none for a material not in the store. */
    public static List<Long> getAssistMUListResult(Long materialId, long baseUnitId, String type, boolean enable) {
        List<Long> unitIds = new ArrayList<>();
        QFilter[] byMaterial = {new QFilter("id", "=", materialId)};
        if (QueryServiceHelper.query("bd_material", "id", byMaterial).isEmpty()) {
            return unitIds;
        }
        if (baseUnitId != 0L) {
            unitIds.add(baseUnitId);
        }
        for (DynamicObject unit : QueryServiceHelper.query("bd_material", "assistunits.id", byMaterial)) {
            unitIds.add(unit.getLong("assistunits.id"));
        }
        return unitIds;
    }
}
