/*
 * Stand-in for the sqlitefinal library (cn.finalteam), which is not served here; written from the
 * app's code: the first commit's column converters return INTEGER. The plain SQLite column types.
 */
package cn.finalteam.sqlitefinal.sqlite;

public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
