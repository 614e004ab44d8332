package com.welvario.android.swyftapi.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the model field whose column (primaryKey) belongs to its table's primary key, beside the
 * row's own id. SwyftDBManager reads it when it creates asset_table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableAnnotationPK {
    String primaryKey();
}
