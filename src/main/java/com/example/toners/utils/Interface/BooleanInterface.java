/*
 * Callback that delivers one boolean result through resultBoolean.
 */
package com.example.toners.utils.Interface;

/** 自定义接口 */
public interface BooleanInterface {
	void resultBoolean(boolean is);
}
