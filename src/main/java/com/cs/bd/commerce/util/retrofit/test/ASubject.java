/*
 * A data holder with an id and a title; toString prints both inside braces.
 */
package com.cs.bd.commerce.util.retrofit.test;

public class ASubject {

	public String id;

	public String title;

	@Override
	public String toString() {
		return "{id=" + id + ", title=" + title + "}";
	}
}
