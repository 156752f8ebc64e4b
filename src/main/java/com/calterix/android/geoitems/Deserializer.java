package com.calterix.android.geoitems;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Reads the binary GeoItems format written by {@link Serializer}. A short stream throws
 * EOFException.
 */
public class Deserializer {

	private InputStream in;

	/**
	 * A missing file leaves no stream, so the first read throws.
	 */
	public Deserializer(File file) {
		try {
			in = new BufferedInputStream(new FileInputStream(file));
		} catch (IOException e) {
			in = null;
		}
	}

	public Deserializer(InputStream istream) {
		in = new BufferedInputStream(istream);
	}

	public void close() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	private byte[] readBytes(int count) throws IOException {
		byte[] data = new byte[count];
		int offset = 0;
		while (offset < count) {
			int read = in.read(data, offset, count - offset);
			if (read < 0) {
				throw new EOFException();
			}
			offset += read;
		}
		return data;
	}

	private ByteBuffer read(int size) throws IOException {
		return ByteBuffer.wrap(readBytes(size)).order(ByteOrder.LITTLE_ENDIAN);
	}

	public int readInt() throws IOException {
		return read(4).getInt();
	}

	/**
	 * Reads the next int and steps back, so it is read again by the following call.
	 */
	public int peekInt() throws IOException {
		in.mark(4);
		int value = readInt();
		in.reset();
		return value;
	}

	public double readDouble() throws IOException {
		return read(8).getDouble();
	}

	public boolean readAndTestObjectHashID(int id) throws IOException {
		return readInt() == id;
	}

	public boolean readAndTestVersion(short version) throws IOException {
		return read(2).getShort() == version;
	}

	public int readCount() throws IOException {
		return readInt();
	}

	public UUID readUUID() throws IOException {
		ByteBuffer buffer = read(16);
		return new UUID(buffer.getLong(), buffer.getLong());
	}

	/**
	 * Returns a string's UTF-16LE bytes as stored, without decoding them.
	 */
	public byte[] readUnicodeBytes() throws IOException {
		return readBytes(readInt());
	}
}
