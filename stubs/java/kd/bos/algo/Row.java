/*
 * Stand-in for the host platform's Row, written from its callers: one row of a DataSet.
 */
package kd.bos.algo;

public interface Row {

    long getLong(String field);

    String getString(String field);
}
