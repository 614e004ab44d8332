package com.welvario.android.swyftapi.db;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Turns table rows into model objects: each column is copied into the model field of the same
 * name. Columns without such a field are skipped.
 */
public class DbUtil {

    /**
     * One new instance of the prototype's class per row, in cursor order. The cursor is read to
     * its end and closed; a null cursor gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getObjectListFromTable(Cursor cursor, T prototype)
            throws IllegalAccessException, InstantiationException {
        ArrayList<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        Class<T> type = (Class<T>) prototype.getClass();
        String[] columns = cursor.getColumnNames();
        Field[] fields = new Field[columns.length];
        for (int i = 0; i < columns.length; i++) {
            fields[i] = findField(type, columns[i]);
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            T row = type.newInstance();
            for (int i = 0; i < columns.length; i++) {
                Field field = fields[i];
                if (field == null) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (fieldType == int.class || fieldType == Integer.class) {
                    field.set(row, cursor.getInt(i));
                } else if (fieldType == long.class || fieldType == Long.class) {
                    field.set(row, cursor.getLong(i));
                } else {
                    field.set(row, cursor.getString(i));
                }
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    /**
     * The instance field of the given name, made accessible, or null when the model has none.
     */
    static Field findField(Class<?> type, String name) {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
}
