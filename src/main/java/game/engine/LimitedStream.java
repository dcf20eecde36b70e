package game.engine;

import java.io.IOException;
import java.io.InputStream;

class LimitedStream extends InputStream {
	InputStream source;
	int resourceIndex;
	int lastRead;
	int bytesRead = 0;

	public LimitedStream(String path) throws IOException {
		if (!ResourceIndex.loaded) {
			this.source = this.getClass().getResourceAsStream(path);
		} else {
			this.resourceIndex = ResourceIndex.indexOf(path);
			if (this.resourceIndex == -1) {
				throw new IOException("hej");
			}

			this.source = this.getClass().getResourceAsStream("/a2b" + ResourceIndex.resourceSet + ".cmt");
			if (ResourceIndex.resourceSet == 1) {
				ResourceIndex.skipBytes(ResourceIndex.pack1DataOffset + ResourceIndex.pack1Offsets[this.resourceIndex], this.source);
			} else {
				ResourceIndex.skipBytes(ResourceIndex.pack2DataOffset + ResourceIndex.pack2Offsets[this.resourceIndex], this.source);
			}

			this.bytesRead = 0;
		}
	}

	public int read() throws IOException {
		this.bytesRead++;
		if (ResourceIndex.resourceSet == 1) {
			if (!ResourceIndex.loaded || this.bytesRead <= ResourceIndex.pack1Sizes[this.resourceIndex]) {
				return this.source.read();
			}

			throw new IOException("hej");
		} else {
			if (!ResourceIndex.loaded || this.bytesRead <= ResourceIndex.pack2Sizes[this.resourceIndex]) {
				return this.source.read();
			}

			throw new IOException("hej");
		}
	}

	public int read(byte[] buf, int offset, int count) throws IOException {
		this.bytesRead += count;
		if (ResourceIndex.resourceSet == 1) {
			if (!ResourceIndex.loaded || this.bytesRead <= ResourceIndex.pack1Sizes[this.resourceIndex]) {
				return fill(this.source, buf, offset, count);
			}

			throw new IOException("hej");
		} else {
			if (!ResourceIndex.loaded || this.bytesRead <= ResourceIndex.pack2Sizes[this.resourceIndex]) {
				return fill(this.source, buf, offset, count);
			}

			throw new IOException("hej");
		}
	}

	// Reads until count bytes are in or the stream ends: a resource stream may hand over fewer in one read
	static int fill(InputStream source, byte[] buf, int offset, int count) throws IOException {
		int total = 0;
		int n = 0;
		while (total < count && (n = source.read(buf, offset + total, count - total)) > 0) {
			total += n;
		}

		return total == 0 ? n : total;
	}

	public int read(byte[] buf) throws IOException {
		this.lastRead = this.source.read(buf);
		this.bytesRead = this.bytesRead + this.lastRead;
		if (ResourceIndex.resourceSet == 1) {
			if (!ResourceIndex.loaded || this.bytesRead <= ResourceIndex.pack1Sizes[this.resourceIndex]) {
				return this.lastRead;
			}

			throw new IOException("hej");
		} else {
			if (!ResourceIndex.loaded || this.bytesRead <= ResourceIndex.pack2Sizes[this.resourceIndex]) {
				return this.lastRead;
			}

			throw new IOException("hej");
		}
	}

	public void close() throws IOException {
		this.source.close();
		this.source = null;
	}

	public void mark(int readLimit) {
		this.source.mark(readLimit);
	}

	public void reset() throws IOException {
		this.source.reset();
	}

	public long skip(long bytes) throws IOException {
		return this.source.skip(bytes);
	}

	public int available() throws IOException {
		return this.source.available();
	}

	public boolean markSupported() {
		return this.source.markSupported();
	}
}
