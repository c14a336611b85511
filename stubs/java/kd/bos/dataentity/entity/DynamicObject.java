/*
 * Stand-in for the host platform's DynamicObject, written from its callers: one query result row,
 * each column held as the text of its stored value. A missing or null value gives 0 from getLong
 * and getInt, false from getBoolean and null from the other getters; getDate reads yyyy-MM-dd.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.algo.Row;

public class DynamicObject implements Row {

    private final Map<String, String> values;

    public DynamicObject(Map<String, String> values) {
        this.values = values;
    }

    @Override
    public long getLong(String field) {
        String text = values.get(field);
        return text == null ? 0L : Long.parseLong(text);
    }

    @Override
    public String getString(String field) {
        return values.get(field);
    }

    public int getInt(String field) {
        String text = values.get(field);
        return text == null ? 0 : Integer.parseInt(text);
    }

    public boolean getBoolean(String field) {
        return Boolean.parseBoolean(values.get(field));
    }

    public BigDecimal getBigDecimal(String field) {
        String text = values.get(field);
        return text == null ? null : new BigDecimal(text);
    }

    public Date getDate(String field) {
        String text = values.get(field);
        try {
            return text == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a yyyy-MM-dd date in " + field + ": " + text, e);
        }
    }
}
