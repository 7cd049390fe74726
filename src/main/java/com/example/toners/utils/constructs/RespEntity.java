/*
 * Holds a reply envelope: result code, error code, message, session UUID and a list of parameter
 * maps, each read through a getter only.
 */
package com.example.toners.utils.constructs;

import java.util.List;
import java.util.Map;

/**
 * 返回数据包：resCode为"200"时成功
 */
public class RespEntity {
	private String resCode;
	private String resErrorCode;
	private String resMessage;
	private String sessionUUID;
	private List<Map<String, Object>> respParam;

	public String getResCode() {
		return resCode;
	}

	public String getResErrorCode() {
		return resErrorCode;
	}

	public String getResMessage() {
		return resMessage;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public List<Map<String, Object>> getRespParam() {
		return respParam;
	}
}
