package game.engine;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ImageLoader {
	public static Image createImage(String path) throws IOException {
		if (!ResourceIndex.loaded) {
			try {
				return Image.createImage(path);
			} catch (Exception ex) {
				throw new IOException("hej");
			}
		} else if (ResourceIndex.loadResource(path)) {
			System.gc();

			try {
				return Image.createImage(ResourceIndex.buffer, 0, ResourceIndex.buffer.length);
			} catch (Exception ex) {
				throw new IOException("hej");
			}
		} else {
			throw new IOException("hej");
		}
	}
}
