/*
 * Stand-in for the host platform's QueryServiceHelper, written from its callers: it runs the ORM
 * queries over a small JSON store instead of a database. The store is one JSON object, entity name
 * to an array of rows, read once from the file named by system property stubs.data (default
 * stubs/data.json). A reference field holds the referenced row's fields inline as an object, and
 * an entry or multi-select field holds an array of objects. A dotted path walks objects; an object
 * at the end of a path stands for its id. When a selected field starts with an array field, each
 * element of that array gives a row of its own, and paths into that field read the element; a
 * filter on any other array holds when any element matches.
 */
package kd.bos.servicehelper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    private static JsonNode store;

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields,
                                       QFilter[] filters, String orderBy) {
        return new DataSet(query(entityName, selectFields, filters, orderBy).iterator());
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, "");
    }

    /** selectFields is comma separated, each "path" or "path alias"; orderBy is one field, ascending. */
    public static DynamicObjectCollection query(String entityName, String selectFields,
                                                QFilter[] filters, String orderBy) {
        String[] fields = selectFields.split(",");
        String[][] columns = new String[fields.length][];
        for (int i = 0; i < fields.length; i++) {
            columns[i] = fields[i].trim().split("\\s+");
        }
        List<Scope> matches = new ArrayList<>();
        for (JsonNode row : store().path(entityName)) {
            String arrayField = selectedArrayField(row, columns);
            Iterable<JsonNode> elements = arrayField == null
                    ? Collections.<JsonNode>singletonList(null) : row.get(arrayField);
            for (JsonNode element : elements) {
                Scope scope = new Scope(row, arrayField, element);
                if (scope.meets(filters)) {
                    matches.add(scope);
                }
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            matches.sort(Comparator.comparing(scope -> first(scope.read(orderBy)),
                    Comparator.nullsFirst(QueryServiceHelper::compareValues)));
        }

        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Scope scope : matches) {
            Map<String, String> values = new HashMap<>();
            for (String[] pathAndAlias : columns) {
                JsonNode value = first(scope.read(pathAndAlias[0]));
                values.put(pathAndAlias[pathAndAlias.length - 1], value == null ? null : value.asText());
            }
            result.add(new DynamicObject(values));
        }
        return result;
    }

    private static synchronized JsonNode store() {
        if (store == null) {
            File file = new File(System.getProperty("stubs.data", "stubs/data.json"));
            try {
                store = new ObjectMapper().readTree(file);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read the stand-in store " + file, e);
            }
        }
        return store;
    }

    /** The first selected field that is an array in this row, or null. */
    private static String selectedArrayField(JsonNode row, String[][] columns) {
        for (String[] pathAndAlias : columns) {
            String field = pathAndAlias[0].split("\\.")[0];
            if (row.path(field).isArray()) {
                return field;
            }
        }
        return null;
    }

    private static JsonNode first(List<JsonNode> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static int compareValues(JsonNode a, JsonNode b) {
        if (a.isNumber() && b.isNumber()) {
            return a.decimalValue().compareTo(b.decimalValue());
        }
        return a.asText().compareTo(b.asText());
    }

    /** One candidate result row: a store row and, when a selected array field expands it, one element. */
    private static final class Scope {

        private final JsonNode row;
        private final String arrayField;
        private final JsonNode element;

        Scope(JsonNode row, String arrayField, JsonNode element) {
            this.row = row;
            this.arrayField = arrayField;
            this.element = element;
        }

        boolean meets(QFilter[] filters) {
            for (QFilter filter : filters) {
                boolean held = false;
                for (JsonNode value : read(filter.getProperty())) {
                    held = held || filter.test(value.asText());
                }
                if (!held) {
                    return false;
                }
            }
            return true;
        }

        /** Every value the path reaches: arrays give each element, an object at the end its id. */
        List<JsonNode> read(String path) {
            String[] parts = path.trim().split("\\.");
            List<JsonNode> values = new ArrayList<>();
            if (parts[0].equals(arrayField)) {
                walk(element, parts, 1, values);
            } else {
                walk(row, parts, 0, values);
            }
            return values;
        }

        private static void walk(JsonNode node, String[] parts, int next, List<JsonNode> values) {
            if (node == null || node.isNull()) {
                return;
            }
            if (node.isArray()) {
                for (JsonNode item : node) {
                    walk(item, parts, next, values);
                }
            } else if (next < parts.length) {
                walk(node.get(parts[next]), parts, next + 1, values);
            } else if (!node.isObject()) {
                values.add(node);
            } else {
                walk(node.get("id"), parts, next, values);
            }
        }
    }
}
