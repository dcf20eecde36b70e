package game.engine;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TextBox {

    static Font font;
    static int index;
    static int lineCount;
    /**
     * Holds 20 boxes of 20 lines each. A 21st line throws inside the read loop and is caught, so
     * the box keeps its first 20 lines.
     */
    static String[][] lines=new String[20][20];
    static short[] boxY=new short[20];
    static boolean[] scrollable=new boolean[20];
    static int[] showTime=new int[20];
    static int[] timeLeft=new int[20];
    static byte[] scrollPos=new byte[20];
    static short[] boxWidth=new short[20];
    static byte[] visibleLines=new byte[20];
    static byte[] lineTotal=new byte[20];
    static short boxHeight=0;
    static short selectedBox=-1;
    static byte lineHeight=0;
    static short boxLeft;
    static short boxTop;
    static short itemY;
    static int innerWidth;
    static int innerHeight;
    static int clipX;
    static int clipY;
    static int clipWidth;
    static int clipHeight;
    static short scrollOffset;
    static Image arrowUp;
    static Image arrowDown;
    String currentLine;

    public TextBox() {
        GameState.textBox=this;
        try {
            arrowUp=ImageLoader.createImage("/pres/au.png");
            arrowDown=ImageLoader.createImage("/pres/ad.png");
        } catch (Exception e) {}
        // The font must exist before loadTexts, because box widths are measured with it.
        font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight=(byte)font.getHeight();
        loadTexts();
        System.gc();
    }

    public static void resetScroll() {
        for (index=0; index<20; index++) {
            if (lines[index][0]!=null) {
                scrollPos[index]=0;
            }
        }
    }

    public void loadTexts() {
        // Declared outside the loop, so when a box's settings file fails to read, that box reuses
        // the values of the previous box.
        byte time=-1;
        byte visible=1;
        byte align=0;
        byte scrollFlag=0;
        for (index=0; index<20; index++) {
            boxWidth[index]=0;
            try {
                LimitedStream input=new LimitedStream("/text/ta"+index+".a2s");
                time=(byte)input.read();
                visible=(byte)input.read();
                scrollFlag=(byte)input.read();
                align=(byte)input.read();
                
                short hi=(byte)input.read();
                short lo=(byte)input.read();
                if (hi<0) hi+=256;
                if (lo<0) lo+=256;
                short value=(short)((hi<<8)+lo);
                input.close();
            } catch (Exception e) {}
            // Reset for each box. If the line file cannot be opened or its first read fails,
            // currentLine stays empty, the box is skipped below and its width stays 0.
            currentLine="";
            lineCount=0;
            try {
                DataInputStream input=new DataInputStream(new LimitedStream("/text/t"+index+"l"+GameState.language+".a2s"));
                while (!currentLine.equals("_END")) {
                    currentLine=input.readUTF();
                    if (!currentLine.equals("_END")) {
                        lines[index][lineCount]=currentLine;
                        // boxWidth tracks the widest line in pixels, title included.
                        if (font.stringWidth(lines[index][lineCount])>boxWidth[index]) {
                            boxWidth[index]=(short)font.stringWidth(lines[index][lineCount]);
                        }
                        lineCount++;
                    }
                }
                input.close();
            } catch (Exception e) {}
            if (currentLine.equals("")) continue;
            // Adds 16 pixels of padding to the widest line.
            boxWidth[index]+=16;
            if (align==0) {
                boxY[index]=2;
                // Top-aligned boxes are cut to fit the screen. With height 208 and line height 13
                // the limit is 178, so 15 requested lines (195) become 178/13 = 13.
                if (visible*lineHeight>=GameState.viewHeight-(lineHeight<<1)-4) {
                    visible=(byte)((GameState.viewHeight-4-(lineHeight<<1))/lineHeight);
                }
            } else if (align==1) {
                // Centered: with height 208, line height 13 and 4 visible lines, 104 - 39 - 2 =
                // 63.
                boxY[index]=(short)((GameState.viewHeight>>1)-((lineHeight*(visible+2))>>1)-2);
            } else if (align==2) {
                // Bottom-aligned, with the same numbers: 208 - 78 - 4 = 126.
                boxY[index]=(short)(GameState.viewHeight-(lineHeight*(visible+2))-4);
            }
            showTime[index]=time;
            timeLeft[index]=time;
            scrollPos[index]=0;
            visibleLines[index]=visible;
            lineTotal[index]=(byte)lineCount;
            if (scrollFlag==1) {
                scrollable[index]=true;
            } else {
                scrollable[index]=false;
            }
        }
        System.gc();
    }

    public void selectBox(int box) {
        // The byte cast wraps numbers above 127, so 200 is stored as -56.
        selectedBox=(short)(byte)box;
        scrollPos[box]=0;
        timeLeft[box]=showTime[box];
    }

    public static void drawBox(Graphics g, int box) {
        boxHeight=(short)(visibleLines[box]*lineHeight);
        boxTop=boxY[box];
        g.setFont(font);
        // Centered horizontally: a view width of 176 and a box width of 100 give x = 88 - 50 = 38.
        boxLeft=(short)((GameState.viewWidth>>1)-(boxWidth[box]>>1));

        if (!lines[box][0].equals("-")) {
            g.setColor(GameState.titleFillColor);
            g.fillRect(boxLeft, boxTop, boxWidth[box], lineHeight+4);
            g.setColor(GameState.titleBorderColor);
            g.drawRect(boxLeft, boxTop, boxWidth[box], lineHeight+4);
            g.setColor(GameState.textColor);
            g.drawString(lines[box][0], boxLeft+2, boxTop+2, Graphics.TOP|Graphics.LEFT);
            boxTop+=lineHeight+4;
        }
        itemY=boxTop;
        g.setColor(GameState.boxFillColor);
        g.fillRect(boxLeft, boxTop, boxWidth[box], boxHeight+4);
        g.setColor(GameState.boxBorderColor);
        g.drawRect(boxLeft, boxTop, boxWidth[box], boxHeight+4);
        // Saves the caller's clip so the body can be clipped to the box interior and then
        // restored.
        clipX=g.getClipX();
        clipY=g.getClipY();
        clipWidth=g.getClipWidth();
        clipHeight=g.getClipHeight();
        innerWidth=boxWidth[box]-1;
        innerHeight=boxHeight+2;
        // Shrinks the interior so it ends at the saved clip's width and height, measured from the
        // origin.
        if (boxLeft+1+innerWidth>clipWidth) innerWidth=clipWidth-(boxLeft+1);
        if (boxTop+1+innerHeight>clipHeight) innerHeight=clipHeight-(boxTop+1);
        g.setClip(boxLeft+1, boxTop+1, innerWidth, innerHeight);
        boxLeft++;
        boxTop++;
        // From here boxHeight holds the scroll range, lineTotal minus 2 rows: 6 lines at 13 pixels
        // give 52.
        boxHeight=(short)((lineTotal[box]-2)*lineHeight);
        // A blinkColor of 0 hides the highlight. The bar sits on the chosen row while unscrolled
        // and otherwise stays on the last visible row, since scrolling keeps the chosen row at the
        // bottom. It uses the scrollOffset left by the previous update or draw.
        if (scrollable[box] && GameState.blinkColor!=0) {
            g.setColor(GameState.blinkColor);
            if (scrollOffset==0) {
                g.fillRect(boxLeft, boxTop+1+(scrollPos[box]*lineHeight), boxWidth[box], lineHeight+2);
            } else {
                g.fillRect(boxLeft, boxTop+1+((visibleLines[box]-1)*lineHeight), boxWidth[box], lineHeight+2);
            }
        }
        boxTop-=scrollOffset;
        for (index=1; index<lineTotal[box]; index++) {
            g.setColor(GameState.textColor);
            g.drawString(lines[box][index], boxLeft+1, boxTop+1, Graphics.TOP|Graphics.LEFT);
            boxTop+=lineHeight;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);

        if (scrollable[box]) {
            // Recomputed from scrollPos: with 3 visible rows, row 4 and line height 13, (4+1-3)*13
            // = 26 pixels.
            scrollOffset=0;
            if (scrollPos[box]+1>=visibleLines[box]) {
                scrollOffset=(short)((scrollPos[box]+1-visibleLines[box])*lineHeight);
            }
            // The down arrow shows while the chosen row is before the last scrollable row and the
            // body has at least as many rows as fit; the up arrow shows once scrolled.
            if (scrollOffset>=0 && scrollPos[box]<(boxHeight/lineHeight) && (boxHeight/lineHeight)>=visibleLines[box]) {
                g.drawImage(arrowDown, boxLeft+boxWidth[box]-6, itemY-6+(visibleLines[box]*lineHeight), Graphics.TOP|Graphics.LEFT);
            }
            if (scrollOffset>0 && (boxHeight/lineHeight)>visibleLines[box]) {
                g.drawImage(arrowUp, boxLeft+boxWidth[box]-6, itemY+1, Graphics.TOP|Graphics.LEFT);
            }
        } else {
            // Non-scrollable boxes place arrows by pixel offset alone: down until the offset
            // reaches the range minus the visible height, up once the offset is above 0.
            if ((boxHeight/lineHeight)>=visibleLines[box]) {
                if (scrollOffset>=0 && scrollOffset<boxHeight-((visibleLines[box])*lineHeight)) {
                    g.drawImage(arrowDown, boxLeft+boxWidth[box]-6, itemY-6+(visibleLines[box]*lineHeight), Graphics.TOP|Graphics.LEFT);
                }
                if (scrollOffset>0) {
                    g.drawImage(arrowUp, boxLeft+boxWidth[box]-6, itemY+1, Graphics.TOP|Graphics.LEFT);
                }
            }
        }
    }

    public static void drawBoxOrSelected(Graphics g, int box) {
        // -1 means the selected box; nothing is drawn when no box is selected.
        if (box==-1) {
            if (selectedBox==-1) return;
            drawBox(g, selectedBox);
        } else {
            drawBox(g, box);
        }
    }

    public static int updateScroll(int box) {
        // A timer already at 0 returns 0 without reading input.
        if (timeLeft[box]==0) return 0;
        // Fire or the left soft key consumes the press and returns the chosen row, which stays 0
        // for non-scrollable boxes.
        if (GameState.firePressed || GameState.softLeftPressed) {
            GameState.firePressed=false;
            GameState.softLeftPressed=false;
            return scrollPos[box];
        }
        boxHeight=(short)((lineTotal[box]-2)*lineHeight);
        if (scrollable[box]) {
            if (GameState.upPressed && scrollPos[box]>0) scrollPos[box]--;
            // Down stops once scrollPos*lineHeight exceeds boxHeight-4. With 6 lines at 13 pixels
            // (range 52), row 3 (39) may step to 4 but row 4 (52) may not, so rows 0 to 4 cover
            // the 5 body lines.
            if (scrollPos[box]*lineHeight<=boxHeight-4 && GameState.downPressed) scrollPos[box]++;
            scrollOffset=0;
            if (scrollPos[box]+1>=visibleLines[box]) {
                scrollOffset=(short)((scrollPos[box]+1-visibleLines[box])*lineHeight);
            }
        } else {
            if ((boxHeight/lineHeight)>=visibleLines[box]) {
                if (scrollOffset>=0 && scrollOffset<boxHeight-((visibleLines[box]-1)*lineHeight)) {
                    // Non-scrollable text moves 2 pixels per update while a key is held.
                    if (GameState.keyDown) scrollOffset+=2;
                }
                if (scrollOffset>0) {
                    if (GameState.keyUp && scrollOffset>0) scrollOffset-=2;
                }
            }
            // Timed boxes return 99 while time remains. The tick that reaches 0 falls through to
            // -1, and later calls return 0. With a time of -1 the counter goes negative and never
            // reaches 0, so the box returns -1 every tick.
            timeLeft[box]--;
            if (timeLeft[box]>0) return 99;
        }
        return -1;
    }

    public static int updateSelected(int box) {
        if (box==-1) {
            if (selectedBox==-1) return 0;
            // The shared static index holds the result. Results 99 and -1 keep the box open and
            // return 1. Any other result, a chosen row or 0 from an expired timer, goes to onTouch
            // with the box number, then the selection is cleared.
            if ((index=updateScroll(selectedBox))!=-1) {
                if (index==99) return 1;
                GameState.midlet.onTouch(selectedBox, index);
                selectedBox=-1;
                return 0;
            } else {
                return 1;
            }
        }
        // With an explicit box, the raw updateScroll code is returned.
        return updateScroll(box);
    }
}
