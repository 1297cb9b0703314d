package com.pelneren.util;

import java.util.Iterator;

/**
 * Iterates over the pieces of a string split at one delimiter; an empty string has no pieces.
 */
public class SimpleStringSplitter implements Iterator<String> {
	private final String mString;
	private final char mDelimiter;
	private int mPosition = 0;

	public SimpleStringSplitter(String string, char delimiter) {
		mString = string;
		mDelimiter = delimiter;
	}

	@Override
	public boolean hasNext() {
		return mPosition < mString.length();
	}

	@Override
	public String next() {
		int end = mString.indexOf(mDelimiter, mPosition);
		if (end == -1) {
			end = mString.length();
		}
		String next = mString.substring(mPosition, end);
		mPosition = end + 1;
		return next;
	}
}
