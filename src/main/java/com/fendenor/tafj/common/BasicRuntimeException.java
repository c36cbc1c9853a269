/*
 * A runtime-side BasicException type whose constructor passes the error code, cause and parameters
 * unchanged to the parent.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.BasicException;

public class BasicRuntimeException extends BasicException {
	public BasicRuntimeException(BasicErrors errorCode, Exception delegate, Object[] params) {
		super(errorCode, delegate, params);
	}
}
