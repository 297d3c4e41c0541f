// Stand-in for the Crosswalk runtime's XWalkWebResourceRequest (not served): the WebView's request a resource client is asked about.
package org.xwalk.core;

import android.webkit.WebResourceRequest;

public class XWalkWebResourceRequest {

    final WebResourceRequest request;

    XWalkWebResourceRequest(WebResourceRequest request) {
        this.request = request;
    }
}
