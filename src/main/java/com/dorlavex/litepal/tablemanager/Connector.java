/*
 * Maps the mapped model classes onto SQLite tables by reflection. init stores the context and
 * closes any open helper, and getDatabase builds the helper from the asset on first use, so every
 * insert, update, delete, count or query made before init throws IllegalStateException. Opening
 * the database runs createOrUpgrade, which fits each table to the fields that columns() finds.
 * toValues turns a model into a row through those fields; query turns rows back into objects
 * through read. assignId gives the row id to baseObjId and to the model's own id field.
 */
package com.dorlavex.litepal.tablemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import com.dorlavex.litepal.crud.LitePalSupport;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the database described by assets/litepal.xml and maps the models onto its tables: one
 * table per mapped class (named after it), an "id" integer primary key, and one column per
 * non-static, non-transient field of type String, boolean, int, long, short, float or double
 * (and their boxes). Fields of other types (lists, nested beans) are not stored. A model's own
 * "id" field, when it has one, receives the row id.
 */
public class Connector {
    /**
     * Opened from the Context's assets, not from the file system.
     */
    private static final String CONFIG = "litepal.xml";
    /**
     * Holds the application context when there is one, so this static field does not keep an
     * Activity alive.
     */
    private static Context context;
    /**
     * Null until the first getDatabase after init; every method that touches it is synchronized on
     * the class.
     */
    private static SQLiteOpenHelper helper;

    public static synchronized void init(Context c) {
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
        // Dropping the helper makes the next getDatabase reopen the database through the new
        // context.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * getWritableDatabase creates or upgrades the file on first open, which runs onCreate or
     * onUpgrade below.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) has not been called");
            }
            helper = openHelper();
        }
        return helper.getWritableDatabase();
    }

    /**
     * Reads dbname, version and the mapping list from the asset.
     */
    private static SQLiteOpenHelper openHelper() {
        String name = null;
        // Used when the asset has no version tag.
        int version = 1;
        final List<Class<?>> models = new ArrayList<>();
        // A missing asset, bad XML, a non-numeric or missing version value, or an unknown class
        // name all end up in the IllegalStateException below.
        try (InputStream in = context.getAssets().open(CONFIG)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                // Other tags are skipped. A repeated dbname or version keeps the last value; each
                // mapping tag appends, so a duplicate class is simply fitted twice.
                switch (parser.getName()) {
                    case "dbname":
                        name = parser.getAttributeValue(null, "value");
                        break;
                    case "version":
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        break;
                    case "mapping":
                        models.add(Class.forName(parser.getAttributeValue(null, "class")));
                        break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/" + CONFIG + ": " + e, e);
        }
        if (name == null || name.isEmpty()) {
            throw new IllegalStateException("assets/" + CONFIG + " names no dbname");
        }
        // For example "sleep" opens "sleep.db", while "sleep.db" stays as it is.
        if (!name.endsWith(".db")) {
            name = name + ".db";
        }
        // Both callbacks run the same routine because "if not exists" and the column check serve a
        // new file and an old one alike.
        return new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createOrUpgrade(db, models);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                createOrUpgrade(db, models);
            }
        };
    }

    /**
     * Creates missing tables and adds the columns of fields that are new since the last version.
     */
    private static void createOrUpgrade(SQLiteDatabase db, List<Class<?>> models) {
        for (Class<?> model : models) {
            String table = tableName(model);
            // For a model with String mac and int state, this builds "create table if not exists
            // Model (id integer primary key autoincrement, mac text, state integer)".
            StringBuilder sql = new StringBuilder("create table if not exists " + table
                    + " (id integer primary key autoincrement");
            for (Field f : columns(model)) {
                sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            // Column names are lower-cased because SQLite treats them case-insensitively, so "Mac"
            // and "mac" count as the same column.
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
            }
            // This only adds columns; columns of removed fields, or of fields whose type changed,
            // stay in the table as they are.
            for (Field f : columns(model)) {
                if (!existing.contains(f.getName().toLowerCase())) {
                    db.execSQL("alter table " + table + " add column " + f.getName() + " " + sqlType(f.getType()));
                }
            }
        }
    }

    /**
     * Uses the simple name, so same-named classes in different packages map to one table.
     */
    public static String tableName(Class<?> model) {
        return model.getSimpleName();
    }

    private static boolean stored(Class<?> t) {
        return t == String.class || t == boolean.class || t == Boolean.class || t == int.class
                || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == float.class || t == Float.class || t == double.class
                || t == Double.class;
    }

    /**
     * Booleans and all integral types become integer, and float and double become real. Only types
     * that stored() accepts reach this method.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "text";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        return "integer";
    }

    /**
     * The stored fields of the model and its superclasses below LitePalSupport, "id" left out.
     */
    private static List<Field> columns(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        // The walk stops at LitePalSupport, so baseObjId never becomes a column; subclass fields
        // are collected before superclass fields.
        for (Class<?> c = model; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // An "id" field in any case is skipped because the table's own primary key fills
                // it.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || !stored(f.getType())
                        || "id".equalsIgnoreCase(f.getName())) {
                    continue;
                }
                // Lets toValues and query read and write private fields.
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Returns the first non-static field named "id" in any case, searching from the class upward,
     * or null if there is none.
     */
    private static Field idField(Class<?> model) {
        for (Class<?> c = model; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ("id".equalsIgnoreCase(f.getName()) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Boolean becomes 1 or 0, float and double become a double, other numbers become a long, and a
     * String goes as it is. For example Short 7 is stored as 7L, and a null boxed field is stored
     * as NULL.
     */
    private static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number && sqlType(f.getType()).equals("real")) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure, which save() reports as
     * false.
     */
    public static long insert(LitePalSupport model) {
        return getDatabase().insert(tableName(model.getClass()), null, toValues(model));
    }

    /**
     * Returns how many rows matched "id = ?", so 0 when the row is gone.
     */
    public static int update(LitePalSupport model, long id) {
        return getDatabase().update(tableName(model.getClass()), toValues(model), "id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Gives the object its row id: the base field and the model's own "id" field.
     */
    public static void assignId(LitePalSupport model, long id) {
        // baseObjId is set even when the model declares no id field.
        model.setBaseObjId(id);
        Field f = idField(model.getClass());
        if (f == null) {
            return;
        }
        try {
            // An int id takes the row id through an (int) cast, so ids above Integer.MAX_VALUE
            // wrap. An id of any other type is left untouched.
            if (f.getType() == int.class || f.getType() == Integer.class) {
                f.set(model, (int) id);
            } else if (f.getType() == long.class || f.getType() == Long.class) {
                f.set(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * conditions[0] is the where clause. A null or empty array gives no clause, so every row
     * matches.
     */
    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    /**
     * The remaining elements become the bind arguments. For example {"mac = ? and state = ?",
     * "ab", "1"} gives {"ab", "1"}, and a one-element array gives none.
     */
    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    public static int count(Class<?> model) {
        // count(*) always yields one row; the 0 covers a cursor that cannot move.
        try (Cursor c = getDatabase().rawQuery("select count(*) from " + tableName(model), null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public static int delete(Class<?> model, String[] conditions) {
        return getDatabase().delete(tableName(model), where(conditions), args(conditions));
    }

    public static <T> List<T> query(Class<T> model, String[] conditions, String orderBy, String limit) {
        List<T> rows = new ArrayList<>();
        // The field list is built once and reused for every row.
        List<Field> fields = columns(model);
        // A null column list selects all columns. The limit is the SQL LIMIT text, "1" for
        // findFirst.
        try (Cursor c = getDatabase().query(tableName(model), null, where(conditions), args(conditions),
                null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                T row = newInstance(model);
                for (Field f : fields) {
                    // Returns -1 when the table has no such column, and the field then keeps its
                    // constructor default.
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) {
                        f.set(row, read(c, i, f.getType()));
                    }
                }
                if (row instanceof LitePalSupport) {
                    // The id column always exists because createOrUpgrade creates every table with
                    // it.
                    assignId((LitePalSupport) row, c.getLong(c.getColumnIndexOrThrow("id")));
                }
                rows.add(row);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static <T> T newInstance(Class<T> model) {
        try {
            // getDeclaredConstructor also finds a private no-argument constructor, and
            // setAccessible allows calling it.
            java.lang.reflect.Constructor<T> constructor = model.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(model.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        // A primitive field cannot be set to null by reflection, so NULL becomes its zero. A boxed
        // field gets null.
        if (c.isNull(i)) {
            return t.isPrimitive() ? read0(t) : null;
        }
        if (t == String.class) {
            return c.getString(i);
        }
        if (t == boolean.class || t == Boolean.class) {
            // toValues stores booleans as 1 or 0, and any non-zero value reads as true.
            return c.getInt(i) != 0;
        }
        if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        }
        if (t == long.class || t == Long.class) {
            return c.getLong(i);
        }
        if (t == short.class || t == Short.class) {
            return c.getShort(i);
        }
        if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        // Only double and Double remain among the stored types.
        return c.getDouble(i);
    }

    /**
     * The zero (or false) of a primitive, for a NULL read into it.
     */
    private static Object read0(Class<?> t) {
        if (t == boolean.class) {
            return false;
        }
        if (t == long.class) {
            return 0L;
        }
        if (t == short.class) {
            return (short) 0;
        }
        if (t == float.class) {
            return 0f;
        }
        if (t == double.class) {
            return 0d;
        }
        // The zero for int, the only primitive left.
        return 0;
    }
}
