package com.cs.utils.net;

import com.cs.utils.net.request.THttpRequest;
import com.cs.utils.net.response.IResponse;

import org.apache.http.HttpResponse;

/**
 * Stand-in for the vendor HTTP library's callback: the four events of one request.
 */
public interface IConnectListener {

    void onStart(THttpRequest request);

    void onFinish(THttpRequest request, IResponse response);

    void onException(THttpRequest request, int reason);

    void onException(THttpRequest request, HttpResponse response, int reason);
}
