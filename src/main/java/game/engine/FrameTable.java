package game.engine;

class FrameTable {
	byte cols;
	byte rows;
	short[][] frames;

	public FrameTable() {
	}

	public void clear() {
		frames = null;
		System.gc();
	}

	public void load() {
		this.frames = null;
		System.gc();

		try {
			LimitedStream stream = new LimitedStream("/data/ac" + GameState.currentLevel + ".a2s");
			this.cols = (byte) stream.read();
			this.rows = (byte) stream.read();
			this.frames = new short[this.cols * this.rows][2];

			for (int i = 0; i < this.cols * this.rows; i++) {
				int lo = (byte) stream.read();
				int hi = (byte) stream.read();
				if (lo < 0) {
					lo += 256;
				}

				if (hi < 0) {
					hi += 256;
				}

				this.frames[i][0] = (short) (hi + (lo << 8));
				lo = (byte) stream.read();
				hi = (byte) stream.read();
				if (lo < 0) {
					lo += 256;
				}

				if (hi < 0) {
					hi += 256;
				}

				this.frames[i][1] = (short) (hi + (lo << 8));
			}

			stream.close();
		} catch (Exception ex) {
		}
	}
}
