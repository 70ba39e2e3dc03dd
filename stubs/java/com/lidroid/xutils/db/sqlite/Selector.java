// Stand-in for xUtils (com.lidroid.xutils): a query for DbUtils.findAll: an entity class and "column op value" conditions joined by AND.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private String columnName;
    private String op;
    private Object value;
    private Selector and;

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

    /** One more condition that the rows must meet as well. */
    public Selector and(String columnName, String op, Object value) {
        Selector last = this;
        while (last.and != null) {
            last = last.and;
        }
        last.and = new Selector(entityType).where(columnName, op, value);
        return this;
    }

    /** The next condition, or null. */
    public Selector getAnd() {
        return and;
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
