// Stand-in for xUtils (com.lidroid.xutils): a query for DbUtils.findAll: an entity class and one "column op value" condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String columnName;
    private String op;
    private Object value;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** op is one of = != <> < > <= >= like; the value is bound as an SQL parameter. */
    public Selector where(String columnName, String op, Object value) {
        this.columnName = columnName;
        this.op = op;
        this.value = value;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }
}
