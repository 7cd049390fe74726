/*
 * Builds TSC label commands as text lines, but several option enums define fewer values than TSPL
 * accepts: DIRECTION has only 1 (backward) of 0 and 1, ROTATION only 0 of 0, 90, 180 and 270
 * degrees, and FONTMUL only 1 and 2 of the multipliers 1 to 10.
 */
package com.gprinter.command;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Stand-in for the gprinter SDK's TSC label command builder, written from its caller (JBPrint):
 * each add* appends the TSC command line its name says (text in GBK), ending in CR LF.
 */
public class LabelCommand {
	/** drawer pin 5: ESC p 1 / CASHDRAWER 1 */
	public enum FOOT { F5(1); final int v; FOOT(int v) { this.v = v; } }
	public enum DIRECTION { BACKWARD(1); final int v; DIRECTION(int v) { this.v = v; } }
	public enum MIRROR { NORMAL }
	public enum ROTATION { ROTATION_0 }
	public enum BITMAP_MODE { OVERWRITE }
	public enum FONTMUL { MUL_1(1), MUL_2(2); final int v; FONTMUL(int v) { this.v = v; } }
	public enum FONTTYPE { SIMPLIFIED_CHINESE("TSS24.BF2"); final String name; FONTTYPE(String n) { name = n; } }

	private final Vector<Byte> command = new Vector<Byte>();

	private void add(String line) {
		add(line.getBytes(Charset.forName("GBK")));
	}

	private void add(byte[] bytes) {
		for (byte b : bytes) command.add(b);
	}

	public Vector<Byte> getCommand() {
		return command;
	}

	public void addSize(int width, int height) { add("SIZE " + width + " mm," + height + " mm\r\n"); }

	public void addGap(int gap) { add("GAP " + gap + " mm,0 mm\r\n"); }

	public void addDirection(DIRECTION d, MIRROR m) { add("DIRECTION " + d.v + "," + m.ordinal() + "\r\n"); }

	public void addReference(int x, int y) { add("REFERENCE " + x + "," + y + "\r\n"); }

	public void addTear(EscCommand.ENABLE on) { add("SET TEAR " + on + "\r\n"); }

	public void addCls() { add("CLS\r\n"); }

	public void addText(int x, int y, FONTTYPE font, ROTATION r, FONTMUL xmul, FONTMUL ymul, String text) {
		add("TEXT " + x + "," + y + ",\"" + font.name + "\"," + r.ordinal() * 90 + "," + xmul.v + ","
				+ ymul.v + ",\"" + text + "\"\r\n");
	}

	/** BITMAP x,y,width in bytes,height,mode,data: a set bit is a white dot in TSC */
	public void addBitmap(int x, int y, BITMAP_MODE mode, int nWidth, Bitmap bitmap) {
		if (bitmap == null) return;
		Bitmap b = nWidth == bitmap.getWidth() ? bitmap
				: Bitmap.createScaledBitmap(bitmap, nWidth, bitmap.getHeight() * nWidth / bitmap.getWidth(), false);
		int w = (b.getWidth() + 7) / 8;
		byte[] data = EscCommand.rows(b, w);
		for (int i = 0; i < data.length; i++) data[i] = (byte) ~data[i];
		add("BITMAP " + x + "," + y + "," + w + "," + b.getHeight() + "," + mode.ordinal() + ",");
		add(data);
		add("\r\n");
	}

	public void addPrint(int m, int n) { add("PRINT " + m + "," + n + "\r\n"); }

	public void addSound(int level, int interval) { add("SOUND " + level + "," + interval + "\r\n"); }

	public void addCashdrwer(FOOT foot, int t1, int t2) { add("CASHDRAWER " + foot.v + "," + t1 + "," + t2 + "\r\n"); }
}
