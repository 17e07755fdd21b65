package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for the WeChat open SDK's ConstantsAPI (the real SDK is not available): the command type
 * of a pay request/response, and the intent extras the stand-in pay app answers with.
 */
public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;

	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	public static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";

	private ConstantsAPI() {
	}
}
