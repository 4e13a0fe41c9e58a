/*
 * Part of the LitePal stand-in (see org.litepal.LitePal): the base class of stored models and the
 * static query/update/delete entry points the app calls. Each model class has its own table,
 * named after the class, with an id row key and one column per stored field.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.List;

public abstract class DataSupport {

    /** Row id once saved or read; 0 while unsaved. */
    long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the object, or rewrites its row when it was saved or read before. */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = TableMapper.db(getClass());
            ContentValues values = TableMapper.toValues(this);
            String table = TableMapper.tableName(getClass());
            if (isSaved()) {
                db.update(table, values, TableMapper.ID + " = ?", new String[]{String.valueOf(baseObjId)});
                return true;
            }
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            baseObjId = rowId;
            Field idField = TableMapper.idField(getClass());
            if (idField != null) {
                TableMapper.setNumber(idField, this, rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes the fields holding non-default values into the row with the given id. */
    public synchronized int update(long id) {
        try {
            ContentValues values = TableMapper.toChangedValues(this);
            if (values.size() == 0) {
                return 0;
            }
            return TableMapper.db(getClass()).update(TableMapper.tableName(getClass()), values,
                    TableMapper.ID + " = ?", new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes this object's row; it is unsaved afterwards. */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        // Only this object's own row is removed here. LitePal's delete also removes the rows of
        // associated models that refer to this one.
        int n = delete(getClass(), baseObjId);
        baseObjId = 0;
        return n;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return new ClusterQuery().where(TableMapper.ID + " = ?", String.valueOf(id)).findFirst(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return new ClusterQuery().order(TableMapper.ID).find(modelClass);
        }
        StringBuilder in = new StringBuilder(TableMapper.ID).append(" IN (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = in.append(')').toString();
        return new ClusterQuery().where(conditions).order(TableMapper.ID).find(modelClass);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new ClusterQuery().order(TableMapper.ID).findFirst(modelClass);
    }

    /** conditions: a where clause with ? marks, then its arguments; none updates every row. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return TableMapper.db(modelClass).update(TableMapper.tableName(modelClass),
                TableMapper.normalise(values), TableMapper.clause(conditions), TableMapper.args(conditions));
    }

    /** conditions: a where clause with ? marks, then its arguments; none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return TableMapper.db(modelClass).delete(TableMapper.tableName(modelClass),
                TableMapper.clause(conditions), TableMapper.args(conditions));
    }

    public static int delete(Class<?> modelClass, long id) {
        return deleteAll(modelClass, TableMapper.ID + " = ?", String.valueOf(id));
    }
}
