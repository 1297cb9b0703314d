package com.pelneren.qkad.base.wrapper;

import com.pelneren.qkad.base.crypt.UtilsCrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A whole file held in memory: {@link #load()} reads it (deciphering when encrypt is set) for
 * {@link #getInputStreamReader()}, and {@link #save()} writes what was written to
 * {@link #getOutputStream()} (enciphering when encrypt is set), replacing the file.
 */
public class FileWrapper {
	private final File mFile;
	private final boolean mEncrypt;
	private byte[] mData = new byte[0];
	private ByteArrayOutputStream mOutput = null;

	public FileWrapper(String fileName, boolean encrypt) {
		mFile = new File(fileName);
		mEncrypt = encrypt;
	}

	public boolean load() {
		FileInputStream input = null;
		try {
			input = new FileInputStream(mFile);
			byte[] data = readAll(input);
			byte[] plain = mEncrypt ? UtilsCrypt.decryptByteArray(data) : data;
			mData = plain == null ? new byte[0] : plain;
			return plain != null;
		} catch (IOException e) {
			mData = new byte[0];
			return false;
		} finally {
			close(input);
		}
	}

	/** The loaded content as UTF-8 text; empty when nothing was loaded. */
	public InputStreamReader getInputStreamReader() {
		return new InputStreamReader(new ByteArrayInputStream(mData), Charset.forName("UTF-8"));
	}

	/** A new buffer for the content that {@link #save()} writes. */
	public OutputStream getOutputStream() {
		mOutput = new ByteArrayOutputStream();
		return mOutput;
	}

	public boolean save() {
		byte[] data = mOutput == null ? mData : mOutput.toByteArray();
		if (mEncrypt) {
			data = UtilsCrypt.encryptByteArray(data);
		}
		FileOutputStream output = null;
		try {
			File dir = mFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			output = new FileOutputStream(mFile, false);
			output.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(output);
		}
	}

	static byte[] readAll(InputStream input) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] block = new byte[4096];
		int count;
		while ((count = input.read(block)) != -1) {
			buffer.write(block, 0, count);
		}
		return buffer.toByteArray();
	}

	private static void close(java.io.Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
