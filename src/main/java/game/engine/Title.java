package game.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Title {
    Image image;

    public Title() {
        reset();
    }

    public void reset() {
        try {
            image = ImageLoader.createImage("/pres/title.png");
        } catch (Exception e) {}
    }

    public void draw(Graphics g) {
        if (image != null) {
            g.drawImage(image, GameState.viewWidth >> 1, GameState.viewHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public boolean isFinished() {
        if (!GameState.firePressed) return false;
        image = null;
        System.gc();
        return true;
    }
}
