/*
 * Callback that delivers one Bundle result through resultBundle.
 */
package com.example.toners.utils.Interface;

import android.os.Bundle;

/** 自定义接口 */
public interface BundleInterface {
	void resultBundle(Bundle data);
}
