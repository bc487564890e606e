package com.cs.utils.net.response;

/**
 * Stand-in for the vendor HTTP library's response: the body of a successful request, as byte[].
 */
public interface IResponse {

    Object getResponse();
}
