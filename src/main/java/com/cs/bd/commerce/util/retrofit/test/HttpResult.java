/*
 * A generic wrapper whose subjects field holds the payload of type T.
 */
package com.cs.bd.commerce.util.retrofit.test;

public class HttpResult<T> {

	public T subjects;

	public T getSubjects() {
		return subjects;
	}
}
