/*
 * Stand-in for the host platform's DynamicObjectCollection, written from its callers: a list of
 * query result rows.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}
