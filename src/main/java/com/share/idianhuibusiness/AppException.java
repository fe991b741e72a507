/*
 * Wraps a failed network request in one checked exception type; the private constructor leaves the
 * static factories to choose the message, and only the status-code form carries no cause.
 */
package com.share.idianhuibusiness;

/**
 * 网络请求异常
 */
public class AppException extends Exception {

	private AppException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The server answered with a status other than 200. */
	public static AppException http(int statusCode) {
		return new AppException("HTTP status " + statusCode, null);
	}

	public static AppException http(Exception e) {
		return new AppException("HTTP error", e);
	}

	public static AppException network(Exception e) {
		return new AppException("Network error", e);
	}
}
