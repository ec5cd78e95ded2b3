package com.briteria.framework.util;

import com.briteria.framework.log.NLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ZlibUtil {

	/**
	 * @param is
	 * @param os
	 * @return the total size of the data read from is
	 * @throws IOException
	 */
	public static int deflateStream(InputStream is, OutputStream os)
			throws IOException {
		DeflaterOutputStream dos = new DeflaterOutputStream(os);
		int bufferSize = 4098;
		byte[] bytes = new byte[bufferSize];
		int n;
		int size = 0;
		try {
			while ((n = is.read(bytes)) >= 0) {
				if (n > 0) {
					dos.write(bytes, 0, n);
					size += n;
				}
			}
		} finally {
			dos.close();
		}

		return size;
	}

	public static void deflateRangeTo(byte[] bytes, int offset, int length,
			OutputStream os) throws IOException {
		DeflaterOutputStream dos = new DeflaterOutputStream(os);
		try {
			dos.write(bytes, offset, length);
		} finally {
			dos.close();
		}
	}

	public static byte[] deflateToBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(baos);
		int bufferSize = 4098;
		byte[] bytes = new byte[bufferSize];
		int n;

		try {
			while ((n = is.read(bytes)) >= 0) {
				if (n > 0) {
					dos.write(bytes, 0, n);
				}
			}
		} finally {
			// The stream must be closed before toByteArray(), because the deflater writes its
			// final block only on close.
			dos.close();
		}

		return baos.toByteArray();
	}

	public static byte[] deflateRange(byte[] bytes, int offset, int length)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		deflateRangeTo(bytes, offset, length, baos);

		return baos.toByteArray();
	}

	public static int inflateStream(InputStream is, OutputStream os)
			throws IOException {
		InflaterInputStream iis = new InflaterInputStream(is);
		int bufferSize = 2048;
		byte[] bytes = new byte[bufferSize];
		int n;
		int size = 0;
		try {
			// Closing the inflater also closes is.
			while ((n = iis.read(bytes)) >= 0) {
				if (n > 0) {
					os.write(bytes, 0, n);
					size += n;
				}
			}
		} finally {
			iis.close();
		}

		return size;
	}

	/**
	 * Returns the total size of the inflated data, or 0 if the range is not
	 * within bytes.
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @param os
	 * @return
	 * @throws IOException
	 */
	public static int inflateRangeTo(byte[] bytes, int offset, int length,
			OutputStream os) throws IOException {
		// Returns 0 both for an out-of-range slice and for data that inflates to nothing.
		if (bytes == null || bytes.length < (offset + length)) {
			return 0;
		}

		InflaterInputStream iis = new InflaterInputStream(
				new ByteArrayInputStream(bytes, offset, length));
		int bufferSize = 2048;
		byte[] decompressed = new byte[bufferSize];
		int n;
		int size = 0;
		try {
			while ((n = iis.read(decompressed)) >= 0) {
				os.write(decompressed, 0, n);
				size += n;
			}
		} finally {
			iis.close();
		}

		return size;
	}

	/**
	 * Inflates bytes into des, at most des.length bytes. 0 is returned if des
	 * is null or empty; otherwise the number of inflated bytes written into
	 * des is returned.
	 * 
	 * @param bytes
	 * @param des
	 * @return
	 */
	public static int inflateInto(byte[] bytes, byte[] des) {
		// Output longer than des is dropped. An IOException is logged and swallowed, and the bytes
		// copied so far are still returned.
		if (des == null || des.length == 0) {
			return 0;
		}

		InflaterInputStream iis = new InflaterInputStream(
				new ByteArrayInputStream(bytes));
		int bufferSize = 2048;
		byte[] decompressed = new byte[bufferSize];

		int n;
		int r = 0;
		try {
			while (r < des.length) {
				n = iis.read(decompressed);
				if (n < 0) {
					break;
				}
				n = Math.min(n, des.length - r);
				System.arraycopy(decompressed, 0, des, r, n);
				r += n;
			}
		} catch (IOException e) {
			NLog.printStackTrace(e);
		} finally {
			try {
				iis.close();
			} catch (IOException e) {
			}
		}

		return r;
	}

	/**
	 * 
	 * @param bytes
	 * @param offset
	 * @param length
	 * @return
	 * @throws IOException
	 */
	public static byte[] inflateRange(byte[] bytes, int offset, int length)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int size = inflateRangeTo(bytes, offset, length, baos);
		// Returns null both for a bad range and for an empty result. An empty array is never
		// returned.
		return size <= 0 ? null : baos.toByteArray();
	}

	/**
	 * 
	 * @param bytes
	 * @return
	 * @throws IOException
	 */
	public static byte[] inflateAll(byte[] bytes) throws IOException {
		// A null or empty input gives null rather than throwing.
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return inflateRange(bytes, 0, bytes.length);
	}

}
