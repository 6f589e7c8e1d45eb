/*
 * Unchecked exception that carries an ErrorCode so validation failures can propagate without
 * throws clauses. Its message is null, so read error instead.
 */
package com.baidu.androidstore.passport.service;

import com.baidu.androidstore.passport.model.ErrorCode;

public class ValidationException extends RuntimeException {
	public ErrorCode error;

	public ValidationException(ErrorCode error) {
		this.error = error;

	}

}
