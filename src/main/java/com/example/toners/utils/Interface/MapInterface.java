/*
 * Callback that delivers a string-keyed Map result through resultMap.
 */
package com.example.toners.utils.Interface;

import java.util.Map;

/** 自定义接口 */
public interface MapInterface {
	void resultMap(Map<String, Object> map);
}
