package game.engine;

import java.io.InputStream;

class ResourceIndex {
	static boolean loaded = false;
	static int resourceSet = 0;
	static int pack1Count = 0;
	static int pack1DataOffset = 0;
	static int pack2Count = 0;
	static int pack2DataOffset = 0;
	static byte nameLength;
	static byte scratch;
	static byte firstByte;
	static byte secondByte;
	static char[] nameChars;
	static int loopIndex;
	static int entryIndex;
	static String[] pack1Names;
	static int[] pack1Sizes;
	static int[] pack1Offsets;
	static String[] pack2Names;
	static int[] pack2Sizes;
	static int[] pack2Offsets;
	static ResourceIndex instance;
	static byte[] buffer;
	static int spare;
	static int lastByte;

	// Parses .cmt files into separate name/size/offset tables. File layout:
	// 8-byte header, then for each entry: nameLen, then byte pairs whose sum
	// gives each name character, then uint32 BE size and offset.
	public ResourceIndex() {
		instance = this;

		try {
			InputStream stream = this.getClass().getResourceAsStream("/a2b1.cmt");
			pack1Count = (stream.read() & 0xFF) << 24;
			pack1Count |= (stream.read() & 0xFF) << 16;
			pack1Count |= (stream.read() & 0xFF) << 8;
			pack1Count |= stream.read() & 0xFF;
			pack1DataOffset = (stream.read() & 0xFF) << 24;
			pack1DataOffset |= (stream.read() & 0xFF) << 16;
			pack1DataOffset |= (stream.read() & 0xFF) << 8;
			pack1DataOffset |= stream.read() & 0xFF;
			pack1DataOffset = 8;
			pack1Names = new String[pack1Count];
			pack1Sizes = new int[pack1Count];
			pack1Offsets = new int[pack1Count];
			entryIndex = 0;

			while (entryIndex < pack1Count) {
				nameLength = (byte) stream.read();
				pack1DataOffset++;
				nameChars = new char[nameLength];
				loopIndex = 0;

				while (loopIndex < nameLength) {
					firstByte = (byte) stream.read();
					secondByte = (byte) stream.read();
					nameChars[loopIndex] = (char) (firstByte + secondByte);
					pack1DataOffset++;
					pack1DataOffset++;
					loopIndex++;
				}

				pack1Names[entryIndex] = new String(nameChars);
				pack1Sizes[entryIndex] = (stream.read() & 0xFF) << 24;
				pack1Sizes[entryIndex] |= (stream.read() & 0xFF) << 16;
				pack1Sizes[entryIndex] |= (stream.read() & 0xFF) << 8;
				pack1Sizes[entryIndex] |= stream.read() & 0xFF;
				pack1DataOffset += 4;
				pack1Offsets[entryIndex] = (stream.read() & 0xFF) << 24;
				pack1Offsets[entryIndex] |= (stream.read() & 0xFF) << 16;
				pack1Offsets[entryIndex] |= (stream.read() & 0xFF) << 8;
				pack1Offsets[entryIndex] |= stream.read() & 0xFF;
				pack1DataOffset += 4;
				entryIndex++;
			}

			stream.close();
			stream = this.getClass().getResourceAsStream("/a2b2.cmt");
			pack2Count = (stream.read() & 0xFF) << 24;
			pack2Count |= (stream.read() & 0xFF) << 16;
			pack2Count |= (stream.read() & 0xFF) << 8;
			pack2Count |= stream.read() & 0xFF;
			pack2DataOffset = (stream.read() & 0xFF) << 24;
			pack2DataOffset |= (stream.read() & 0xFF) << 16;
			pack2DataOffset |= (stream.read() & 0xFF) << 8;
			pack2DataOffset |= stream.read() & 0xFF;
			pack2DataOffset = 8;
			pack2Names = new String[pack2Count];
			pack2Sizes = new int[pack2Count];
			pack2Offsets = new int[pack2Count];
			entryIndex = 0;

			while (entryIndex < pack2Count) {
				nameLength = (byte) stream.read();
				pack2DataOffset++;
				nameChars = new char[nameLength];
				loopIndex = 0;

				while (loopIndex < nameLength) {
					firstByte = (byte) stream.read();
					secondByte = (byte) stream.read();
					nameChars[loopIndex] = (char) (firstByte + secondByte);
					pack2DataOffset++;
					pack2DataOffset++;
					loopIndex++;
				}

				pack2Names[entryIndex] = new String(nameChars);
				pack2Sizes[entryIndex] = (stream.read() & 0xFF) << 24;
				pack2Sizes[entryIndex] |= (stream.read() & 0xFF) << 16;
				pack2Sizes[entryIndex] |= (stream.read() & 0xFF) << 8;
				pack2Sizes[entryIndex] |= stream.read() & 0xFF;
				pack2DataOffset += 4;
				pack2Offsets[entryIndex] = (stream.read() & 0xFF) << 24;
				pack2Offsets[entryIndex] |= (stream.read() & 0xFF) << 16;
				pack2Offsets[entryIndex] |= (stream.read() & 0xFF) << 8;
				pack2Offsets[entryIndex] |= stream.read() & 0xFF;
				pack2DataOffset += 4;
				entryIndex++;
			}

			stream.close();
			loaded = true;
		} catch (Exception e) {
		}
	}

	public static int indexOf(String path) {
		int lastSlash = path.lastIndexOf('/');
		path = path.substring(lastSlash + 1);
		resourceSet = 1;
		loopIndex = 0;

		while (loopIndex < pack1Count) {
			if (pack1Names[loopIndex].equals(path)) {
				return loopIndex;
			}

			loopIndex++;
		}

		resourceSet = 2;
		loopIndex = 0;

		while (loopIndex < pack2Count) {
			if (pack2Names[loopIndex].equals(path)) {
				return loopIndex;
			}

			loopIndex++;
		}

		return -1;
	}

	public static void skipBytes(int count, InputStream stream) {
		try {
			loopIndex = 0;

			while (loopIndex < count) {
				lastByte = stream.read();
				loopIndex++;
			}

			System.gc();
		} catch (Exception e) {
		}
	}

	public static boolean loadResource(String path) {
		int entryIndex = ResourceIndex.indexOf(path);
		if (entryIndex == -1) {
			return false;
		}

		try {
			InputStream stream = instance.getClass().getResourceAsStream("/a2b" + ResourceIndex.resourceSet + ".cmt");
			if (ResourceIndex.resourceSet == 1) {
				skipBytes(pack1DataOffset + pack1Offsets[entryIndex], stream);
				buffer = new byte[pack1Sizes[entryIndex]];
				LimitedStream.fill(stream, buffer, 0, buffer.length);
				stream.close();
				stream = null;
			} else {
				skipBytes(pack2DataOffset + pack2Offsets[entryIndex], stream);
				buffer = new byte[pack2Sizes[entryIndex]];
				LimitedStream.fill(stream, buffer, 0, buffer.length);
				stream.close();
				stream = null;
			}

			return true;
		} catch (Exception e) {
			buffer = null;
			e.printStackTrace();
			return false;
		}
	}
}
