/*
 * Callback that delivers one String result through resultString.
 */
package com.example.toners.utils.Interface;

/** 自定义接口 */
public interface TextInterface {
	void resultString(String results);
}
