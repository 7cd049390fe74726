/*
 * Builds printer command byte arrays. Each method returns a new three-byte array holding a fixed
 * two-byte prefix plus the argument, except getESC_LF, which returns a single byte.
 */
package com.example.toners.utils.print;

public class JLUtils
{
	public static byte[] getESC_a(int n)
	{
		byte[] ESC_a = new byte[3];
		ESC_a[0] = 0x1b;
		ESC_a[1] = 0x61;
		// The int is narrowed to its low byte, so 0x102 is sent as 0x02.
		ESC_a[2] = (byte) n;
		return ESC_a;
	}

	public static byte[] getESC_GSn(int n)
	{
		byte[] ESC_GSn = new byte[3];
		ESC_GSn[0] = 0x1d;
		ESC_GSn[1] = 0x21;
		ESC_GSn[2] = (byte) n;
		return ESC_GSn;
	}

	public static byte[] getESC_3n(int n)
	{
		byte[] ESC_3n = new byte[3];
		ESC_3n[0] = 0x1b;
		ESC_3n[1] = 0x33;
		ESC_3n[2] = (byte) n;
		return ESC_3n;
	}

	public static byte[] getESC_LF()
	{
		byte[] ESC_LF = new byte[1];
		ESC_LF[0] = 0x0a;
		return ESC_LF;
	}

	public static byte[] getESC_gray(int n)
	{
		byte[] ESc_gray = new byte[3];
		ESc_gray[0] = 0x1b;
		ESc_gray[1] = 0x6d;
		ESc_gray[2] = (byte) n;
		return ESc_gray;
	}

	public static byte[] getESC_Mn(int n)
	{
		byte[] ESC_Mn = new byte[3];
		ESC_Mn[0] = 0x1b;
		ESC_Mn[1] = 0x4d;
		ESC_Mn[2] = (byte) n;
		return ESC_Mn;
	}
}
