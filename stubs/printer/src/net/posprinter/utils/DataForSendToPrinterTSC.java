package net.posprinter.utils;

import java.nio.charset.Charset;

/**
 * Stand-in for the posprinter SDK's TSC command builder, written from its caller (PrintTicket):
 * each method returns the TSC command line its name says, ending in CR LF, in the charset set last.
 */
public class DataForSendToPrinterTSC {
	private static String charsetName = "gbk";

	public static void setCharsetName(String name) {
		charsetName = name;
	}

	private static byte[] line(String s) {
		return (s + "\r\n").getBytes(Charset.forName(charsetName));
	}

	public static byte[] sizeBymm(double width, double height) {
		return line("SIZE " + num(width) + " mm," + num(height) + " mm");
	}

	public static byte[] gapBymm(double gap, double offset) {
		return line("GAP " + num(gap) + " mm," + num(offset) + " mm");
	}

	public static byte[] cls() {
		return line("CLS");
	}

	public static byte[] text(int x, int y, String font, int rotation, int xmul, int ymul, String content) {
		return line("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xmul + "," + ymul + ",\"" + content + "\"");
	}

	public static byte[] print(int copies) {
		return line("PRINT " + copies);
	}

	private static String num(double d) {
		return d == (long) d ? (long) d + "" : d + "";
	}
}
