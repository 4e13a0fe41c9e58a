/*
 * Part of the LitePal stand-in (see org.litepal.LitePal): a chained query,
 * DataSupport.where(...).order(...).limit(...).find(Model.class).
 */
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class ClusterQuery {

    String[] conditions;
    String orderBy;
    String limit;

    ClusterQuery() {
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = TableMapper.db(modelClass);
        Cursor c = db.query(TableMapper.tableName(modelClass), null, TableMapper.clause(conditions),
                TableMapper.args(conditions), null, null, orderBy, limit);
        return TableMapper.read(c, modelClass);
    }

    public <T> T findFirst(Class<T> modelClass) {
        String saved = limit;
        limit = "1";
        try {
            List<T> list = find(modelClass);
            return list.isEmpty() ? null : list.get(0);
        } finally {
            limit = saved;
        }
    }
}
