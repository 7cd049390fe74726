package com.android.print.sdk;

import java.nio.charset.Charset;

/**
 * Stand-in for the com.android.print.sdk text table, written from its caller (PrintUtils): the
 * header and rows are split at the separator and each cell is padded to its column's width,
 * counted in printer columns (a GBK Chinese character takes two); a cell too wide goes on lines
 * of its own.
 */
public class Table {
	private final String regex;
	private final int[] widths;
	private final StringBuilder text = new StringBuilder();

	public Table(String column, String regex, int[] widths) {
		this.regex = regex;
		this.widths = widths;
		addRow(column);
	}

	public void addRow(String row) {
		String[] cells = row.split(regex, -1);
		int start = 0, at = 0;
		for (int i = 0; i < cells.length; i++) {
			if (at > start) {
				text.append('\n');
				at = 0;
			}
			for (; at < start; at++) text.append(' ');
			text.append(cells[i]);
			at += cells[i].getBytes(Charset.forName("GBK")).length;
			start += i < widths.length ? widths[i] : 0;
		}
		text.append('\n');
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
