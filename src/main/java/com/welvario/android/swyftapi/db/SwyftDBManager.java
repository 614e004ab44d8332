package com.welvario.android.swyftapi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvario.android.swyftapi.model.dbmodels.Asset;
import com.welvario.android.swyftapi.model.dbmodels.Group;
import com.welvario.android.swyftapi.model.dbmodels.Pack;
import com.welvario.android.swyftapi.model.dbmodels.RegAnalytics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store. pack_table, group_table and asset_table hold what Splash fetched from
 * the server; their columns are the field names of Pack, Group and Asset. analytics_table holds
 * analytics events queued while offline.
 */
public class SwyftDBManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "swyft.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_PACK = "pack_table";
    public static final String TABLE_GROUP = "group_table";
    public static final String TABLE_ASSET = "asset_table";
    public static final String TABLE_ANALYTICS = "analytics_table";

    private static SwyftDBManager instance;
    private final Context context;

    /**
     * One manager per application: a new application (as each Robolectric test makes) gets its
     * own.
     */
    public static synchronized SwyftDBManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new SwyftDBManager(appContext);
        }
        return instance;
    }

    private SwyftDBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTable(TABLE_PACK, Pack.class, "id"));
        db.execSQL(createTable(TABLE_GROUP, Group.class, "groupId"));
        // an asset is keyed within its group (groupId carries TableAnnotationPK)
        db.execSQL(createTable(TABLE_ASSET, Asset.class, "assetId, " + keyOf(Asset.class)));
        db.execSQL("CREATE TABLE " + TABLE_ANALYTICS
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, JSON_COLOUMN TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PACK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSET);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANALYTICS);
        onCreate(db);
    }

    /**
     * CREATE TABLE with one column per instance field of the model: INTEGER for int fields,
     * TEXT for the rest.
     */
    private static String createTable(String table, Class<?> model, String primaryKey) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        for (Field field : columnFields(model)) {
            sql.append(field.getName())
                    .append(field.getType() == int.class ? " INTEGER, " : " TEXT, ");
        }
        return sql.append("PRIMARY KEY (").append(primaryKey).append("))").toString();
    }

    /** The primaryKey named by the model's TableAnnotationPK field. */
    private static String keyOf(Class<?> model) {
        for (Field field : model.getDeclaredFields()) {
            TableAnnotationPK pk = field.getAnnotation(TableAnnotationPK.class);
            if (pk != null) {
                return pk.primaryKey();
            }
        }
        return null;
    }

    private static List<Field> columnFields(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        for (Field field : model.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static ContentValues toValues(Object row) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columnFields(row.getClass())) {
            Object value = field.get(row);
            if (value == null) {
                values.putNull(field.getName());
            } else if (value instanceof Integer) {
                values.put(field.getName(), (Integer) value);
            } else {
                values.put(field.getName(), value.toString());
            }
        }
        return values;
    }

    /**
     * Inserts the model object as one row of tableName, each field into its column;
     * conflictAlgorithm is one of SQLiteDatabase's CONFLICT_ constants (5 = CONFLICT_REPLACE).
     */
    public long addRowsInTable(String tableName, Object row, int conflictAlgorithm)
            throws IllegalAccessException, IllegalArgumentException {
        return getWritableDatabase().insertWithOnConflict(tableName, null, toValues(row),
                conflictAlgorithm);
    }

    public Cursor getAllPacks() {
        return getReadableDatabase().query(TABLE_PACK, null, null, null, null, null, "rowid");
    }

    /** Packs whose active flag is 1. */
    public Cursor getActivePacks() {
        return getReadableDatabase().query(TABLE_PACK, null, "active = ?", new String[]{"1"},
                null, null, "rowid");
    }

    public Cursor getGroupByPackId(String packId) {
        return getReadableDatabase().query(TABLE_GROUP, null, "packId = ?", new String[]{packId},
                null, null, "rowid");
    }

    public Cursor getAssetsByGroupId(String groupId) {
        return getReadableDatabase().query(TABLE_ASSET, null, "groupId = ?", new String[]{groupId},
                null, null, "rowid");
    }

    /** Writes every field of the asset into its stored row. */
    public int updateAsset(Asset asset) {
        try {
            return getWritableDatabase().update(TABLE_ASSET, toValues(asset),
                    "assetId = ? AND groupId = ?", new String[]{asset.getAssetId(), asset.getGroupId()});
        } catch (IllegalAccessException e) {
            // fields are made accessible in columnFields
            throw new IllegalStateException(e);
        }
    }

    /** Writes every field of the group into its stored row. */
    public int updateGroup(Group group) {
        try {
            return getWritableDatabase().update(TABLE_GROUP, toValues(group), "groupId = ?",
                    new String[]{group.getGroupId()});
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Empties the pack, group and asset tables before a reload. Queued analytics stay.
     */
    public void clearAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PACK, null, null);
        db.delete(TABLE_GROUP, null, null);
        db.delete(TABLE_ASSET, null, null);
    }

    /** Stores one analytics event; returns its row id, or -1 on failure. */
    public long addNewAnalytics(RegAnalytics analytics) {
        ContentValues values = new ContentValues();
        values.put("JSON_COLOUMN", analytics.getJSON_COLOUMN());
        return getWritableDatabase().insert(TABLE_ANALYTICS, null, values);
    }

    public Cursor getAllAnalytics() {
        return getReadableDatabase().query(TABLE_ANALYTICS, null, null, null, null, null, "id");
    }

    public void deleteAnalyticsData() {
        getWritableDatabase().delete(TABLE_ANALYTICS, null, null);
    }
}
