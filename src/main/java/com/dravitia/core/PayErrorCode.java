package com.dravitia.core;

/**
 * The ordinal is the code sent to the script.
 */
public enum PayErrorCode {
	/**
	 * The codes are 0 to 3 in this order, so reordering or inserting changes what the script
	 * receives.
	 */
	PAY_SUCCESS,
	DEPENDENCE_APP_NOT_INSTALLED,
	INVALID_PARAMS,
	PAY_RESULT_UNKNOWN
}
