package com.cs.utils.net.request;

import com.cs.utils.net.IConnectListener;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the vendor HTTP library's request: URL, headers, optional body (POST) and the
 * listener that {@link com.cs.utils.net.HttpAdapter} reports to.
 */
public class THttpRequest {
    private final URI url;
    private final byte[] postData;
    private final IConnectListener listener;
    private final List<Header> headers = new ArrayList<>();
    private final HashMap<String, String> paramMap = new HashMap<>();
    private int protocol;

    public THttpRequest(String url, byte[] postData, IConnectListener listener) throws URISyntaxException {
        this.url = new URI(url);
        this.postData = postData;
        this.listener = listener;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public URI getUrl() {
        return url;
    }

    public List<Header> getHeader() {
        return headers;
    }

    public HashMap<String, String> getParamMap() {
        return paramMap;
    }

    public byte[] getPostData() {
        return postData;
    }

    public IConnectListener getListener() {
        return listener;
    }
}
