/*
 * Stand-in for the host platform's DataSet, written from its callers: a forward-only reader over
 * the rows a query gave.
 */
package kd.bos.algo;

import java.util.Iterator;

public class DataSet implements AutoCloseable {

    private final Iterator<? extends Row> rows;

    public DataSet(Iterator<? extends Row> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    @Override
    public void close() {
    }
}
