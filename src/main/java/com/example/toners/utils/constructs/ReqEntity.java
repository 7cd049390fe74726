/*
 * Holds one request envelope: type, session UUID, sign and a parameter map that callers fill
 * through getReqParam.
 */
package com.example.toners.utils.constructs;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求数据包：reqType、sessionUUID、reqParam、sign
 */
public class ReqEntity {
	private String reqType;
	private String sessionUUID;
	/**
	 * Created with the object, so callers can put or putAll into it without a null check.
	 */
	private Map<String, Object> reqParam = new HashMap<String, Object>();
	private String sign;

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public void setSessionUUID(String sessionUUID) {
		this.sessionUUID = sessionUUID;
	}

	public Map<String, Object> getReqParam() {
		return reqParam;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
