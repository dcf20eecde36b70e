package game.engine;

class FrameTable {
	byte cols;
	byte rows;
	short[][] cells;

	public FrameTable() {
	}

	public void clear() {
		cells = null;
		System.gc();
	}

	public void load() {
		this.cells = null;
		System.gc();

		try {
			LimitedStream stream = new LimitedStream("/data/ac" + GameState.currentLevel + ".a2s");
			this.cols = (byte) stream.read();
			this.rows = (byte) stream.read();
			this.cells = new short[this.cols * this.rows][2];

			for (int i = 0; i < this.cols * this.rows; i++) {
				int hi = (byte) stream.read();
				int lo = (byte) stream.read();
				if (hi < 0) {
					hi += 256;
				}

				if (lo < 0) {
					lo += 256;
				}

				this.cells[i][0] = (short) (lo + (hi << 8));
				hi = (byte) stream.read();
				lo = (byte) stream.read();
				if (hi < 0) {
					hi += 256;
				}

				if (lo < 0) {
					lo += 256;
				}

				this.cells[i][1] = (short) (lo + (hi << 8));
			}

			stream.close();
		} catch (Exception ex) {
		}
	}
}
