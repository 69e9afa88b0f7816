/*
 * Callback type that receives a DbHelper plus the old and new version numbers.
 */
package cn.finalteam.sqlitefinal;

public interface DbUpgradeListener {

    void onUpgrade(DbHelper dbHelper, int oldVersion, int newVersion);
}
