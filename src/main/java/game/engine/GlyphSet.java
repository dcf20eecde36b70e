package game.engine;

import javax.microedition.lcdui.Image;

class GlyphSet {
	Image[] images = new Image[16];
	int glyphWidth = 0;
	int glyphHeight = 0;
	boolean loaded = false;
	static int index;

	public GlyphSet() {
	}

	public void loadImages(int setIndex) {
		for (index = 0; index < 16; index++) {
			images[index] = null;
			try {
				images[index] = ImageLoader.createImage("/chars/img" + setIndex + "a" + index + ".png");
				loaded = true;
			} catch (Exception ex) {
				index = 16;
			}
		}

		try {
			glyphWidth = images[0].getWidth();
			glyphHeight = images[0].getHeight();
		} catch (Exception ex) {
		}
	}

	public void releaseImages() {
		for (index = 0; index < 16; index++) {
			images[index] = null;
		}

		loaded = false;
		System.gc();
	}
}
