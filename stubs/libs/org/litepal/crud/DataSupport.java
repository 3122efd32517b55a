// Stand-in for LitePal's DataSupport: each subclass is a SQLite table whose columns are its fields.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof String) values.put(f.getName(), (String) v);
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else values.put(f.getName(), ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // LitePal stores the new row's id in the model's id field, but here the id is never
        // written back. ClusterQuery.find fills only declared non-static, non-transient fields, so
        // a model's id stays unset unless it declares one.
        return database(getClass()).insert(table(getClass()), null, values) != -1;
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery(column);
    }

    /**
     * conditions: a where clause with ? placeholders followed by its values, or none for all rows.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = null;
        if (conditions.length > 1) {
            args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
        }
        return database(modelClass).delete(table(modelClass), where, args);
    }

    public static class ClusterQuery {
        private final String orderBy;

        ClusterQuery(String orderBy) {
            this.orderBy = orderBy;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> rows = new ArrayList<>();
            try (Cursor c = database(modelClass).query(table(modelClass), null, null, null, null, null, orderBy)) {
                List<Field> fields = columns(modelClass);
                while (c.moveToNext()) {
                    T row = modelClass.newInstance();
                    for (Field f : fields) {
                        int i = c.getColumnIndex(f.getName().toLowerCase());
                        Class<?> t = f.getType();
                        if (t == String.class) f.set(row, c.getString(i));
                        else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
                        else if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
                        else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
                        else f.set(row, c.getDouble(i));
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return rows;
        }
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field f : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (helper == null || helperContext != context) {
            helperContext = context;
            // The database name and version are fixed, and each table is created on first use from
            // the class's fields. LitePal takes both from litepal.xml and upgrades the schema when
            // the version rises. Here CREATE TABLE IF NOT EXISTS leaves an existing table as it
            // is, so fields added later get no column.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(modelClass)
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(modelClass)) {
            Class<?> t = f.getType();
            sql.append(", ").append(f.getName().toLowerCase())
                    .append(t == String.class ? " TEXT" : t == double.class || t == float.class ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }
}
