package com.calterix.android.geoitems;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Writes the binary GeoItems format read back by {@link Deserializer}. Numbers are little-endian,
 * a UUID is two longs (most, then least significant bits), and a string is an int byte count
 * followed by its UTF-16LE bytes.
 */
public class Serializer {

	private OutputStream out;

	/**
	 * A file that cannot be opened leaves no stream, so the first write throws.
	 */
	public Serializer(File file) {
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
		} catch (IOException e) {
			out = null;
		}
	}

	public void close() {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	private void write(int size, long value) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putLong(value);
		out.write(buffer.array(), 0, size);
	}

	public void writeInt(int value) throws IOException {
		write(4, value);
	}

	public void writeDouble(double value) throws IOException {
		write(8, Double.doubleToLongBits(value));
	}

	public void writeObjectHashID(int id) throws IOException {
		writeInt(id);
	}

	public void writeVersion(short version) throws IOException {
		write(2, version);
	}

	public void writeCount(int count) throws IOException {
		writeInt(count);
	}

	public void writeUUID(UUID uid) throws IOException {
		write(8, uid.getMostSignificantBits());
		write(8, uid.getLeastSignificantBits());
	}

	public void writeUnicodeString(String value) throws IOException {
		byte[] bytes = value.getBytes("UTF-16LE");
		writeInt(bytes.length);
		out.write(bytes);
	}
}
