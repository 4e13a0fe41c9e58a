/*
 * Part of the LitePal stand-in (see org.litepal.LitePal): maps a model class to a table made
 * from its fields (and its superclasses' fields up to DataSupport) by reflection.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class TableMapper {

    /** The row id column every table has. */
    static final String ID = "id";

    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    /** Tables checked against their class, per opened database. */
    private static final Map<SQLiteDatabase, Set<String>> READY = new WeakHashMap<>();

    private TableMapper() {
    }

    static String tableName(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(Locale.US);
    }

    /** The database, with the table of cls made or given the columns it lacks. */
    static synchronized SQLiteDatabase db(Class<?> cls) {
        SQLiteDatabase db = LitePal.getDatabase();
        Set<String> ready = READY.get(db);
        if (ready == null) {
            ready = new HashSet<>();
            READY.put(db, ready);
        }
        String table = tableName(cls);
        if (!ready.contains(table)) {
            ensureTable(db, cls, table);
            ready.add(table);
        }
        return db;
    }

    private static void ensureTable(SQLiteDatabase db, Class<?> cls, String table) {
        List<Field> fields = columns(cls);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
        }
        sql.append(')');
        db.execSQL(sql.toString());

        // A model that gained fields since the table was made gets the new columns.
        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase(Locale.US));
            }
        } finally {
            c.close();
        }
        for (Field f : fields) {
            if (!existing.contains(f.getName().toLowerCase(Locale.US))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + ' ' + sqlType(f.getType()));
            }
        }
    }

    /** Stored fields of cls: instance fields of supported types, not transient, id excluded. */
    static synchronized List<Field> columns(Class<?> cls) {
        List<Field> list = FIELDS.get(cls);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                if (sqlType(f.getType()) == null) {
                    continue;
                }
                String lower = f.getName().toLowerCase(Locale.US);
                if (lower.equals(ID) || !names.add(lower)) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        list = Collections.unmodifiableList(list);
        FIELDS.put(cls, list);
        return list;
    }

    /** A field named id (long or int) in the model mirrors the row id. */
    static Field idField(Class<?> cls) {
        // Only a field named id counts here. LitePal also treats a field named _id as the row id.
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && f.getName().equalsIgnoreCase(ID)
                        && (f.getType() == long.class || f.getType() == int.class
                        || f.getType() == Long.class || f.getType() == Integer.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** Values of every stored field of the object. */
    static ContentValues toValues(Object obj) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(obj.getClass())) {
            put(values, f.getName(), f.get(obj));
        }
        return values;
    }

    /** Values of the fields that hold something other than their type's default. */
    static ContentValues toChangedValues(Object obj) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field f : columns(obj.getClass())) {
            Object v = f.get(obj);
            if (v == null || (v instanceof Number && ((Number) v).doubleValue() == 0)
                    || Boolean.FALSE.equals(v) || (v instanceof Character && (Character) v == 0)) {
                continue;
            }
            put(values, f.getName(), v);
        }
        return values;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Integer) {
            values.put(key, (Integer) v);
        } else if (v instanceof Long) {
            values.put(key, (Long) v);
        } else if (v instanceof Short) {
            values.put(key, (Short) v);
        } else if (v instanceof Byte) {
            values.put(key, (Byte) v);
        } else if (v instanceof Boolean) {
            values.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float) {
            values.put(key, (Float) v);
        } else if (v instanceof Double) {
            values.put(key, (Double) v);
        } else if (v instanceof Character) {
            values.put(key, String.valueOf(v));
        } else if (v instanceof Date) {
            values.put(key, ((Date) v).getTime());
        } else if (v instanceof byte[]) {
            values.put(key, (byte[]) v);
        }
    }

    /** Booleans in caller-built values are stored as 0/1, like the fields. */
    static ContentValues normalise(ContentValues in) {
        ContentValues out = new ContentValues();
        for (Map.Entry<String, Object> e : in.valueSet()) {
            put(out, e.getKey(), e.getValue());
        }
        return out;
    }

    /** Reads every row of the cursor into new objects of cls. */
    static <T> List<T> read(Cursor c, Class<T> cls) {
        List<T> result = new ArrayList<>();
        try {
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<Field> fields = columns(cls);
            Field idField = idField(cls);
            int idIndex = c.getColumnIndex(ID);
            while (c.moveToNext()) {
                T obj = ctor.newInstance();
                long rowId = c.getLong(idIndex);
                if (obj instanceof DataSupport) {
                    ((DataSupport) obj).baseObjId = rowId;
                }
                if (idField != null) {
                    setNumber(idField, obj, rowId);
                }
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) {
                        set(f, obj, c, i);
                    }
                }
                result.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("LitePal: cannot read " + cls.getName(), e);
        } finally {
            c.close();
        }
        return result;
    }

    static void setNumber(Field f, Object obj, long v) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == long.class || t == Long.class) {
            f.set(obj, v);
        } else {
            f.set(obj, (int) v);
        }
    }

    private static void set(Field f, Object obj, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(obj, null);
            }
            return;
        }
        if (t == int.class || t == Integer.class) {
            f.set(obj, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(obj, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(obj, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(obj, (byte) c.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(obj, c.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(obj, c.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(obj, c.getDouble(i));
        } else if (t == String.class) {
            f.set(obj, c.getString(i));
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            if (s != null && s.length() > 0) {
                f.set(obj, s.charAt(0));
            }
        } else if (t == Date.class) {
            f.set(obj, new Date(c.getLong(i)));
        } else if (t == byte[].class) {
            f.set(obj, c.getBlob(i));
        }
    }

    /** Splits LitePal-style conditions: the clause first, then its ? arguments. */
    static String clause(String[] conditions) {
        return (conditions == null || conditions.length == 0) ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) {
            return null;
        }
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }
}
