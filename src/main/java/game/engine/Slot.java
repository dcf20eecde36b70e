package game.engine;

class Slot {
	byte state;
	byte flag;
	short[] values = new short[2];
	byte kind;
	byte group;
	byte index;

	public Slot() {
		this.state = -1;
	}
}
