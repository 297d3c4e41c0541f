// Stand-in for the Crosswalk runtime's XWalkWebResourceResponse (not served): a WebView resource response.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

import java.io.InputStream;

public class XWalkWebResourceResponse extends WebResourceResponse {

    public XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
