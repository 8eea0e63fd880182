// Stand-in for the maker's database bundle: failure to reach a data store.
package com.zalnono.shared.database.exception;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
