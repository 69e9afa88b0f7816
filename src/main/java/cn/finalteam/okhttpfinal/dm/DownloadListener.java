/*
 * Download callback base whose progress, finish and error hooks do nothing until overridden.
 */
package cn.finalteam.okhttpfinal.dm;

public class DownloadListener {

    public void onProgress(DownloadInfo info) {

    }

    public void onFinish(DownloadInfo info) {

    }

    public void onError(DownloadInfo info) {

    }

}
