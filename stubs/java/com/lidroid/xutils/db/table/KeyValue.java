// Stand-in for xUtils 2 (com.lidroid.xutils): a plain key/value pair.
package com.lidroid.xutils.db.table;

public class KeyValue {
    private String key;
    private Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
