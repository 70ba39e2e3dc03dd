// Stand-in for xUtils (com.lidroid.xutils): stores plain objects in Android's SQLite, one table per class, keyed by its @Id field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

    private final DaoConfig config;
    private SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<String>();

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    /** One open database per name (and context); the same DbUtils is handed out again. */
    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils dbUtils = INSTANCES.get(config.dbName);
        if (dbUtils == null || dbUtils.config.context != config.context || !dbUtils.db.isOpen()) {
            dbUtils = new DbUtils(config);
            INSTANCES.put(config.dbName, dbUtils);
        }
        return dbUtils;
    }

    private DbUtils(DaoConfig config) {
        this.config = config;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase database) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                db = database;
                // Without a listener a version change leaves every table as it is, whereas xUtils
                // drops all tables when the version changes and no listener is set.
                if (DbUtils.this.config.dbUpgradeListener != null) {
                    DbUtils.this.config.dbUpgradeListener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                }
            }
        };
        db = helper.getWritableDatabase();
    }

    /** Inserts each object; a row with the same id is replaced. */
    public synchronized void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                Class<?> type = entity.getClass();
                ensureTable(type);
                List<Field> fields = columns(type);
                StringBuilder names = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                Object[] args = new Object[fields.size()];
                for (int i = 0; i < fields.size(); i++) {
                    names.append(i > 0 ? ", \"" : "\"").append(fields.get(i).getName()).append('"');
                    marks.append(i > 0 ? ", ?" : "?");
                    args[i] = sqlValue(fields.get(i).get(entity));
                }
                // xUtils saveAll does a plain INSERT and fails on a duplicate id; here a row with
                // the same id is silently replaced.
                db.execSQL("INSERT OR REPLACE INTO \"" + tableName(type) + "\" (" + names + ") VALUES (" + marks + ")", args);
            }
            db.setTransactionSuccessful();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    /** The rows of the selector's class that meet all its conditions (all rows without one). */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        if (selector.getColumnName() == null) {
            // Reading creates the table through ensureTable, so a class never saved gives an empty
            // list here, where xUtils findAll gives null.
            return query(type, null, null);
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (Selector s = selector; s != null; s = s.getAnd()) {
            String column = s.getColumnName();
            String op = s.getOp() == null ? "" : s.getOp().trim().toUpperCase();
            if (column == null || !OPS.contains(op) || findColumn(type, column) == null) {
                throw new DbException("unsupported condition: " + column + " " + s.getOp());
            }
            where.append(where.length() > 0 ? " AND \"" : "\"").append(column).append('"');
            Object value = s.getValue();
            if (value == null) {
                where.append(op.equals("=") ? " IS NULL" : " IS NOT NULL");
            } else {
                where.append(' ').append(op).append(" ?");
                args.add(sqlText(value));
            }
        }
        return query(type, where.toString(), args.toArray(new String[0]));
    }

    /** The row whose @Id column equals id, or null. */
    public synchronized <T> T findById(Class<T> type, Object id) throws DbException {
        // Only an @Id annotation marks the key here; xUtils also takes a field named id or _id.
        Field idField = idField(type);
        if (idField == null) {
            throw new DbException(type.getName() + " has no @Id field");
        }
        if (id == null) {
            return null;
        }
        List<T> rows = query(type, "\"" + idField.getName() + "\" = ?", new String[]{sqlText(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> query(Class<T> type, String where, String[] args) throws DbException {
        ensureTable(type);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM \"" + tableName(type) + "\"" + (where == null ? "" : " WHERE " + where), args);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = columns(type);
            List<T> result = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, readValue(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void ensureTable(Class<?> type) throws DbException {
        String table = tableName(type);
        if (createdTables.contains(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
        List<Field> fields = columns(type);
        if (fields.isEmpty()) {
            throw new DbException(type.getName() + " has no storable fields");
        }
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i > 0 ? ", \"" : "\"").append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field.isAnnotationPresent(Id.class)) {
                // An int or long @Id gets no AUTOINCREMENT, unlike xUtils, so objects left at id 0
                // are all stored under 0 and replace one another on save.
                sql.append(" PRIMARY KEY");
            }
        }
        try {
            db.execSQL(sql.append(")").toString());
        } catch (Exception e) {
            throw new DbException(e);
        }
        createdTables.add(table);
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    /** Non-static, non-transient fields of a storable type, the class's own and its superclasses'. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field findColumn(Class<?> type, String name) {
        for (Field field : columns(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == long.class || t == boolean.class || t == short.class
                || t == Integer.class || t == Long.class || t == Boolean.class || t == Short.class) {
            return "INTEGER";
        }
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static String sqlText(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return String.valueOf(value);
    }

    /** A field value as SQLite stores it: text, whole number (booleans as 1/0), real or null. */
    private static Object sqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> t) {
        if (t == String.class) {
            return cursor.getString(index);
        }
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        }
        if (t == short.class || t == Short.class) {
            return cursor.getShort(index);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }
}
