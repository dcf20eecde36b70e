package game.engine;

class DirectionTable {
	static byte[] data = new byte[256];
	int dx;
	int absDx;
	int dy;
	int absDy;
	int sector;
	int direction;

	public DirectionTable() {
		GameState.trig = this;

		try {
			LimitedStream stream = new LimitedStream("/data/r.a2s");
			stream.read(data, 0, 256);
			stream.close();
		} catch (Exception ex) {
		}
	}

	public int directionIndex(int x1, int y1, int x2, int y2) {
		dx = x2 - x1;
		dy = y2 - y1;
		direction = 0;
		absDx = dx;
		absDy = dy;
		if (absDx < 0) {
			absDx = -absDx;
		}

		if (absDy < 0) {
			absDy = -absDy;
		}

		if (dx < 0) {
			if (dy < 0) {
				if (absDy > absDx) {
					sector = absDx * 1024 / absDy * 15 / 1024;
					direction = 0;
				} else if (absDy < absDx) {
					sector = 15 - absDy * 1024 / absDx * 15 / 1024;
					direction = 1;
				} else {
					sector = 15;
					direction = 0;
				}
			} else if (dy > 0) {
				if (absDy > absDx) {
					sector = 15 - absDx * 1024 / absDy * 15 / 1024;
					direction = 3;
				} else if (absDy < absDx) {
					sector = absDy * 1024 / absDx * 15 / 1024;
					direction = 2;
				} else {
					sector = 47;
					direction = 0;
				}
			} else {
				direction = 0;
				sector = 31;
			}
		} else if (dx > 0) {
			if (dy < 0) {
				if (absDy > absDx) {
					sector = 15 - absDx * 1024 / absDy * 15 / 1024;
					direction = 7;
				} else if (absDy < absDx) {
					sector = absDy * 1024 / absDx * 15 / 1024;
					direction = 6;
				} else {
					sector = 111;
					direction = 0;
				}
			} else if (dy > 0) {
				if (absDy > absDx) {
					sector = absDx * 1024 / absDy * 15 / 1024;
					direction = 4;
				} else if (absDy < absDx) {
					sector = 15 - absDy * 1024 / absDx * 15 / 1024;
					direction = 5;
				} else {
					sector = 79;
					direction = 0;
				}
			} else {
				direction = 0;
				sector = 95;
			}
		} else if (dy < 0) {
			sector = 0;
		} else {
			sector = 63;
		}

		direction *= 16;
		direction += sector;
		if (direction < 0) {
			direction += 128;
		}
		if (direction>128) {
			direction -=128;
		}

		return direction;
	}
}
