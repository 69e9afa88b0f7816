/*
 * Maps a Boolean field to an INTEGER column, storing true as 1 and false as 0, with null kept as
 * null in both directions.
 */
package cn.finalteam.sqlitefinal.converter;

import android.database.Cursor;
import android.text.TextUtils;

import cn.finalteam.sqlitefinal.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {

    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        // Only a stored 1 reads as true, so 0, 2 or -1 all give false.
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }

    @Override
    public Boolean getFieldValue(String fieldStringValue) {
        if (TextUtils.isEmpty(fieldStringValue)) {
            return null;
        }
        // A one-character string is true only when it is "1"; longer strings go through
        // Boolean.valueOf, so only "true" in any case gives true.
        return fieldStringValue.length() == 1 ? "1".equals(fieldStringValue) : Boolean.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Boolean fieldValue) {
        return fieldValue == null ? null : (fieldValue ? 1 : 0);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }

}
