/*
 * Stand-in for the okhttpfinal library (cn.finalteam), which is not served here; written from the
 * app's calls. A screen or service that sends requests names the key its calls are kept under.
 */
package cn.finalteam.okhttpfinal;

public interface HttpCycleContext {

    String getHttpTaskKey();
}
