/*
 * Stand-in for the okhttpfinal library (cn.finalteam), which is not served here; written from the
 * app's code: the first commit's DownloadListener names this type and nothing reads its members.
 */
package cn.finalteam.okhttpfinal.dm;

/**
 * This stub has no members, unlike the library's DownloadInfo, which carries a download's details.
 */
public class DownloadInfo {
}
