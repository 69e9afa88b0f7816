/*
 * Contract for turning one Java field type into a SQLite column value and back, from either a
 * Cursor or a string, and for naming the column type.
 */
package cn.finalteam.sqlitefinal.converter;

import android.database.Cursor;

import cn.finalteam.sqlitefinal.sqlite.ColumnDbType;

public interface ColumnConverter<T> {

    /**
     * 获得字段值
     */
    T getFieldValue(Cursor cursor, int index);

    /**
     * 获得字段值
     */
    T getFieldValue(String fieldStringValue);

    /**
     * 将对象字段值转换成数据库字段值
     */
    Object fieldValue2ColumnValue(T fieldValue);

    /**
     * 获得数据库列类型
     */
    ColumnDbType getColumnDbType();
}
