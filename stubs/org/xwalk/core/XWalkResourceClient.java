// Stand-in for the Crosswalk runtime's XWalkResourceClient (not served): what XWalkView's WebViewClient hands on to.
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    // false: the view loads the url itself.
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    // null: the view fetches the resource itself.
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        return null;
    }
}
