package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Stand-in for the gprinter SDK's ESC/POS command builder, written from its callers (XYPrint,
 * JBPrint): each add* appends the ESC/POS bytes its name says; text is encoded as GBK.
 */
public class EscCommand {
	public enum ENABLE { OFF, ON }
	public enum FONT { FONTA }
	public enum JUSTIFICATION { LEFT, CENTER }
	public enum HRI_POSITION { BELOW(2); final int v; HRI_POSITION(int v) { this.v = v; } }
	public enum WIDTH_ZOOM { MUL_1(0x00), MUL_2(0x10); final int v; WIDTH_ZOOM(int v) { this.v = v; } }
	public enum HEIGHT_ZOOM { MUL_1(0x00), MUL_2(0x01); final int v; HEIGHT_ZOOM(int v) { this.v = v; } }

	private final Vector<Byte> command = new Vector<Byte>();

	private void add(int... bytes) {
		for (int b : bytes) command.add((byte) b);
	}

	public Vector<Byte> getCommand() {
		return command;
	}

	/** ESC @ */
	public void addInitializePrinter() { add(0x1b, 0x40); }

	/** LF */
	public void addPrintAndLineFeed() { add(0x0a); }

	/** ESC d n */
	public void addPrintAndFeedLines(byte n) { add(0x1b, 0x64, n); }

	/** ESC a n */
	public void addSelectJustification(JUSTIFICATION j) { add(0x1b, 0x61, j.ordinal()); }

	/** ESC ! n: font B, emphasized, double height, double width, underline bits */
	public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
		add(0x1b, 0x21, font.ordinal() | emphasized.ordinal() << 3 | doubleHeight.ordinal() << 4
				| doubleWidth.ordinal() << 5 | underline.ordinal() << 7);
	}

	/** GS ! n */
	public void addSetCharcterSize(WIDTH_ZOOM w, HEIGHT_ZOOM h) { add(0x1d, 0x21, w.v | h.v); }

	/** GS P x y */
	public void addSetHorAndVerMotionUnits(byte x, byte y) { add(0x1d, 0x50, x, y); }

	/** ESC $ nL nH */
	public void addSetAbsolutePrintPosition(short n) { add(0x1b, 0x24, n & 0xff, n >> 8 & 0xff); }

	/** ESC p m t1 t2: drawer pulse */
	public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) { add(0x1b, 0x70, foot.v, t1, t2); }

	/** GS H n */
	public void addSelectPrintingPositionForHRICharacters(HRI_POSITION p) { add(0x1d, 0x48, p.v); }

	/** GS h n */
	public void addSetBarcodeHeight(byte n) { add(0x1d, 0x68, n); }

	/** GS w n */
	public void addSetBarcodeWidth(byte n) { add(0x1d, 0x77, n); }

	/** GS k 67 n d1..dn: EAN-13 from the first 12 digits (the printer adds the check digit) */
	public void addEAN13(String data) {
		byte[] d = (data.length() > 12 ? data.substring(0, 12) : data).getBytes(Charset.forName("US-ASCII"));
		add(0x1d, 0x6b, 67, d.length);
		for (byte b : d) command.add(b);
	}

	/** GS V 1: partial cut */
	public void addCutPaper() { add(0x1d, 0x56, 0x01); }

	public void addText(String text) {
		for (byte b : text.getBytes(Charset.forName("GBK"))) command.add(b);
	}

	/** GS v 0 m xL xH yL yH d...: the bitmap scaled to nWidth dots, dark pixels black */
	public void addRastBitImage(Bitmap bitmap, int nWidth, int mode) {
		if (bitmap == null) return;
		Bitmap b = nWidth == bitmap.getWidth() ? bitmap
				: Bitmap.createScaledBitmap(bitmap, nWidth, bitmap.getHeight() * nWidth / bitmap.getWidth(), false);
		int w = (b.getWidth() + 7) / 8, h = b.getHeight();
		add(0x1d, 0x76, 0x30, mode, w & 0xff, w >> 8, h & 0xff, h >> 8);
		for (byte d : rows(b, w)) command.add(d);
	}

	/** Packs a bitmap eight dots a byte, most significant bit first, one row after the other. */
	static byte[] rows(Bitmap b, int widthBytes) {
		byte[] data = new byte[widthBytes * b.getHeight()];
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int c = b.getPixel(x, y);
				if (Color.alpha(c) > 127 && Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11 < 12800)
					data[y * widthBytes + x / 8] |= 0x80 >> (x % 8);
			}
		return data;
	}
}
