/*
 * Stand-in for the host platform's OrgViewTypeEnum, written from its callers: each org view names
 * the bos_org boolean field that flags it.
 */
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {

    IS_INVENTORY("isinventory"),
    IS_PURCHASE("ispurchase");

    private final String fieldKey;

    OrgViewTypeEnum(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
