/*
 * Stand-in for afinal's AjaxParams (afinal is not served by a registry): the form fields that
 * FinalHttp posts.
 */
package net.tsz.afinal.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class AjaxParams {
	private final List<NameValuePair> fields = new ArrayList<NameValuePair>();

	public void put(String key, String value) {
		fields.add(new BasicNameValuePair(key, value));
	}

	public List<NameValuePair> getFields() {
		return fields;
	}
}
