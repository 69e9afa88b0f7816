/*
 * Checks two column converters against rows of an in-memory MatrixCursor and against string input,
 * then checks the value each writes back and the column type it declares. Each cursor check adds
 * every row first and then walks the rows with moveToFirst and moveToNext, so the asserts must
 * stay in row order.
 */
package cn.finalteam.sqlitefinal.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import cn.finalteam.sqlitefinal.sqlite.ColumnDbType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColumnConverterTest {

    @Test
    public void booleanColumnRules() {
        BooleanColumnConverter c = new BooleanColumnConverter();
        MatrixCursor cursor = new MatrixCursor(new String[]{"v"});
        cursor.addRow(new Object[]{1});
        cursor.addRow(new Object[]{0});
        // A stored 2 reads back as false, not true, and a SQL null stays null rather than becoming
        // false.
        cursor.addRow(new Object[]{2});
        cursor.addRow(new Object[]{null});
        cursor.moveToFirst();
        assertEquals(true, c.getFieldValue(cursor, 0));
        cursor.moveToNext();
        assertEquals(false, c.getFieldValue(cursor, 0));
        cursor.moveToNext();
        assertEquals(false, c.getFieldValue(cursor, 0));
        cursor.moveToNext();
        assertNull(c.getFieldValue(cursor, 0));

        // From text, "1" and "TRUE" give true while "0", "t" and "yes" give false; empty and null
        // text both give null.
        assertEquals(true, c.getFieldValue("1"));
        assertEquals(false, c.getFieldValue("0"));
        assertEquals(false, c.getFieldValue("t"));
        assertEquals(true, c.getFieldValue("TRUE"));
        assertEquals(false, c.getFieldValue("yes"));
        assertNull(c.getFieldValue(""));
        assertNull(c.getFieldValue((String) null));

        assertEquals(1, c.fieldValue2ColumnValue(true));
        assertEquals(0, c.fieldValue2ColumnValue(false));
        assertNull(c.fieldValue2ColumnValue(null));
        assertEquals(ColumnDbType.INTEGER, c.getColumnDbType());
    }

    @Test
    public void charColumnRules() {
        CharColumnConverter c = new CharColumnConverter();
        MatrixCursor cursor = new MatrixCursor(new String[]{"v"});
        cursor.addRow(new Object[]{65});
        // A code point above the Latin range, stored as its int value, must come back as the same
        // char.
        cursor.addRow(new Object[]{(int) '单'});
        cursor.addRow(new Object[]{null});
        cursor.moveToFirst();
        assertEquals(Character.valueOf('A'), c.getFieldValue(cursor, 0));
        cursor.moveToNext();
        assertEquals(Character.valueOf('单'), c.getFieldValue(cursor, 0));
        cursor.moveToNext();
        assertNull(c.getFieldValue(cursor, 0));

        // From text only the first character is used, so "ABC" yields 'A'; empty text has no first
        // character and yields null.
        assertEquals(Character.valueOf('A'), c.getFieldValue("ABC"));
        assertNull(c.getFieldValue(""));
        assertNull(c.getFieldValue((String) null));

        // Writing back stores the char's int value, 65 for 'A', which matches the INTEGER column
        // type.
        assertEquals(65, c.fieldValue2ColumnValue('A'));
        assertNull(c.fieldValue2ColumnValue(null));
        assertEquals(ColumnDbType.INTEGER, c.getColumnDbType());
    }
}
