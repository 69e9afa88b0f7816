/*
 * Stand-in for the sqlitefinal library (cn.finalteam), which is not served here; written from the
 * app's code: the first commit's DbUpgradeListener only names this type.
 */
package cn.finalteam.sqlitefinal;

/**
 * This stub has no members, unlike the library's DbHelper, which runs database work.
 */
public class DbHelper {
}
