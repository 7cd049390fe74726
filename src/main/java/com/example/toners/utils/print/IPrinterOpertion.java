package com.example.toners.utils.print;

import android.content.Intent;

import com.android.print.sdk.PrinterInstance;

/**
 * 打印机操作接口类
 * 
 */
public interface IPrinterOpertion
{
	/**
	 * 关闭打印机
	 */
	void close();

	/**
	 * 打开打印机
	 */
	void open(Intent data);

	/**
	 * 选择打印机
	 */
	void chooseDevice();

	/**
	 * 获取打印机连接实例
	 * @return 打印机连接
	 */
	PrinterInstance getPrinter();

}
