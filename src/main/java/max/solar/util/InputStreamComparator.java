/*
 * Compares two byte streams for equal content. Each stream is read through its own 4 KB buffer and
 * both advance one byte at a time. read returns 0 once a stream is exhausted, so equals checks the
 * end flags before the bytes to tell a real zero byte from the end of input.
 */
package max.solar.util;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamComparator {
	public static final int BUFFER_SIZE = 1024 * 4;
	private InputStream stream;
	private byte[] buffer;
	private int offset;
	private int size;
	private boolean terminated;
	public InputStreamComparator(InputStream stream){
		this.stream = stream;
		this.buffer = new byte[BUFFER_SIZE];
		this.offset = 0;
		this.size = 0;
		this.terminated = false;
	}
	public boolean equals(InputStreamComparator other) throws IOException {
		while(true) {
			byte b1 = this.read();
			byte b2 = other.read();
			// Streams of different lengths compare unequal as soon as the shorter one ends.
			if(this.terminated != other.terminated) return false;
			if(b1 != b2) return false;
			if(this.terminated && other.terminated) return true;
		}
	}
	public void close() throws IOException {
		this.stream.close();
	}
	private byte read() throws IOException {
		if(this.terminated){
			return 0;
		}
		if(this.offset < this.size){
			return this.buffer[this.offset ++];
		}
		readBuffer();
		if(this.terminated) return 0;
		return this.buffer[this.offset ++];
	}
	private void readBuffer() throws IOException{
		if(this.terminated == true) return;
		this.offset = 0;
		this.size = this.stream.read(buffer);
		if(this.size == -1) {
			this.terminated = true;
			return;
		}
	}
}
