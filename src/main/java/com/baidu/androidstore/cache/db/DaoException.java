/*
 * Unchecked wrapper that BaseDao and TableInfo use to rethrow reflection and JSON failures.
 */
package com.baidu.androidstore.cache.db;

public class DaoException extends IllegalStateException {

	public DaoException() {
	}

	public DaoException(String s) {
		super(s);
	}

	public DaoException(Throwable cause) {
		super(cause);
	}
}
