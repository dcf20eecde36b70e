package game.engine;

import java.io.InputStream;

class ResourceIndex {
	static boolean loaded = false;
	static int resourceSet = 0;
	static int cmdCount = 0;
	static int cmdDataOffset = 0;
	static int tableCount = 0;
	static int tableDataOffset = 0;
	static byte nameLength;
	static byte scratch;
	static byte firstByte;
	static byte secondByte;
	static char[] nameChars;
	static int loopIndex;
	static int entryIndex;
	static String[] cmdNames;
	static int[] cmdSizes;
	static int[] cmdOffsets;
	static String[] tableNames;
	static int[] tableSizes;
	static int[] tableOffsets;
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
			cmdCount = (stream.read() & 0xFF) << 24;
			cmdCount |= (stream.read() & 0xFF) << 16;
			cmdCount |= (stream.read() & 0xFF) << 8;
			cmdCount |= stream.read() & 0xFF;
			cmdDataOffset = (stream.read() & 0xFF) << 24;
			cmdDataOffset |= (stream.read() & 0xFF) << 16;
			cmdDataOffset |= (stream.read() & 0xFF) << 8;
			cmdDataOffset |= stream.read() & 0xFF;
			cmdDataOffset = 8;
			cmdNames = new String[cmdCount];
			cmdSizes = new int[cmdCount];
			cmdOffsets = new int[cmdCount];
			entryIndex = 0;

			while (entryIndex < cmdCount) {
				nameLength = (byte) stream.read();
				cmdDataOffset++;
				nameChars = new char[nameLength];
				loopIndex = 0;

				while (loopIndex < nameLength) {
					firstByte = (byte) stream.read();
					secondByte = (byte) stream.read();
					nameChars[loopIndex] = (char) (firstByte + secondByte);
					cmdDataOffset++;
					cmdDataOffset++;
					loopIndex++;
				}

				cmdNames[entryIndex] = new String(nameChars);
				cmdSizes[entryIndex] = (stream.read() & 0xFF) << 24;
				cmdSizes[entryIndex] |= (stream.read() & 0xFF) << 16;
				cmdSizes[entryIndex] |= (stream.read() & 0xFF) << 8;
				cmdSizes[entryIndex] |= stream.read() & 0xFF;
				cmdDataOffset += 4;
				cmdOffsets[entryIndex] = (stream.read() & 0xFF) << 24;
				cmdOffsets[entryIndex] |= (stream.read() & 0xFF) << 16;
				cmdOffsets[entryIndex] |= (stream.read() & 0xFF) << 8;
				cmdOffsets[entryIndex] |= stream.read() & 0xFF;
				cmdDataOffset += 4;
				entryIndex++;
			}

			stream.close();
			stream = this.getClass().getResourceAsStream("/a2b2.cmt");
			tableCount = (stream.read() & 0xFF) << 24;
			tableCount |= (stream.read() & 0xFF) << 16;
			tableCount |= (stream.read() & 0xFF) << 8;
			tableCount |= stream.read() & 0xFF;
			tableDataOffset = (stream.read() & 0xFF) << 24;
			tableDataOffset |= (stream.read() & 0xFF) << 16;
			tableDataOffset |= (stream.read() & 0xFF) << 8;
			tableDataOffset |= stream.read() & 0xFF;
			tableDataOffset = 8;
			tableNames = new String[tableCount];
			tableSizes = new int[tableCount];
			tableOffsets = new int[tableCount];
			entryIndex = 0;

			while (entryIndex < tableCount) {
				nameLength = (byte) stream.read();
				tableDataOffset++;
				nameChars = new char[nameLength];
				loopIndex = 0;

				while (loopIndex < nameLength) {
					firstByte = (byte) stream.read();
					secondByte = (byte) stream.read();
					nameChars[loopIndex] = (char) (firstByte + secondByte);
					tableDataOffset++;
					tableDataOffset++;
					loopIndex++;
				}

				tableNames[entryIndex] = new String(nameChars);
				tableSizes[entryIndex] = (stream.read() & 0xFF) << 24;
				tableSizes[entryIndex] |= (stream.read() & 0xFF) << 16;
				tableSizes[entryIndex] |= (stream.read() & 0xFF) << 8;
				tableSizes[entryIndex] |= stream.read() & 0xFF;
				tableDataOffset += 4;
				tableOffsets[entryIndex] = (stream.read() & 0xFF) << 24;
				tableOffsets[entryIndex] |= (stream.read() & 0xFF) << 16;
				tableOffsets[entryIndex] |= (stream.read() & 0xFF) << 8;
				tableOffsets[entryIndex] |= stream.read() & 0xFF;
				tableDataOffset += 4;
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

		while (loopIndex < cmdCount) {
			if (cmdNames[loopIndex].equals(path)) {
				return loopIndex;
			}

			loopIndex++;
		}

		resourceSet = 2;
		loopIndex = 0;

		while (loopIndex < tableCount) {
			if (tableNames[loopIndex].equals(path)) {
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
				skipBytes(cmdDataOffset + cmdOffsets[entryIndex], stream);
				buffer = new byte[cmdSizes[entryIndex]];
				LimitedStream.fill(stream, buffer, 0, buffer.length);
				stream.close();
				stream = null;
			} else {
				skipBytes(tableDataOffset + tableOffsets[entryIndex], stream);
				buffer = new byte[tableSizes[entryIndex]];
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
