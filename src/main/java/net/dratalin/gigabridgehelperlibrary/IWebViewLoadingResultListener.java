/*
 * Receives the outcome of a web page load from GHLWebViewClient.
 */
package net.dratalin.gigabridgehelperlibrary;

public interface IWebViewLoadingResultListener {
    void onLoadingPageSuccess();
    void onLoadingPageFailure();
}
