/*
 * Value object for one chosen booking field. The constructor sets all five fields once, no method
 * changes them, and none of them has a getter.
 */
package com.bradetec.kingmo.bean.fuwu;

public class ServiceBookItem {

    private int typeId;
    private String typeName;
    private String serviceName;
    private String value;
    private String fieldType;

    public ServiceBookItem(int typeId, String typeName, String serviceName, String value, String fieldType) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.serviceName = serviceName;
        this.value = value;
        this.fieldType = fieldType;
    }

    /**
     * Two items are equal only when they have the same class, the same typeId and the same four
     * strings, with null matching only null. Because the check uses getClass, a subclass instance
     * never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServiceBookItem that = (ServiceBookItem) o;
        return typeId == that.typeId
                && equalsOrNull(typeName, that.typeName)
                && equalsOrNull(serviceName, that.serviceName)
                && equalsOrNull(value, that.value)
                && equalsOrNull(fieldType, that.fieldType);
    }

    /**
     * Combines the same five fields as equals using a multiplier of 31, with null strings counting
     * as 0, so equal items get equal hashes. For example, typeId 2 with all strings null gives 2 x
     * 31^4 = 1847042.
     */
    @Override
    public int hashCode() {
        int result = typeId;
        result = 31 * result + (typeName != null ? typeName.hashCode() : 0);
        result = 31 * result + (serviceName != null ? serviceName.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (fieldType != null ? fieldType.hashCode() : 0);
        return result;
    }

    private static boolean equalsOrNull(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
