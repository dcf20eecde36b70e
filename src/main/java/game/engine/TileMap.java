/*
 * Holds the level's tile grid, indexed [column][row], loads only the tile images the grid uses,
 * draws the part under the camera and answers collision queries. loadMap reads the grid, then
 * loadTiles scans it for used ids and sets GameState.tileWidth, then the map size is derived and
 * the door map is loaded. Queries take positions relative to the view center and add the world
 * offset and view center to get map pixels. They then look up a tile attribute and, for slopes,
 * the point's position within the tile.
 */
package game.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TileMap {

    TileInfo attributes=new TileInfo();   
    CollisionMap doors=new CollisionMap(); 
    int visibleCols=1;
    int visibleRows=1;
    int tileShift;
    byte mapCols;
    byte mapRows;
    byte[][] tileMap;
    /**
     * Tile ids index this array, so ids range over 0 to 63.
     */
    Image[] tileImages=new Image[64];
    Image background;
    boolean hasBackground=false;
    int col;
    int row;
    int tileIndex;
    int currentTile;
    int edgeOffset;
    int tileValue;
    int camTileX;
    int camTileY;
    int drawX;
    int drawY;
    int baseDrawX;

    public TileMap() {
        GameState.tileMap=this;
        mapCols=0;
        mapRows=0;
    }

    public boolean containsTile(int id) {
        for (row=0; row<mapRows; row++) {
            for (col=0; col<mapCols; col++) {
                if (tileMap[col][row]==id) return true;
            }
        }
        return false;
    }

    public void loadTiles() {
        try {
            background=ImageLoader.createImage("/tiles/bkg.png");
            hasBackground=true;
        } catch (Exception e) {
            hasBackground=false;
        }
        GameState.tileWidth=-1;
        // Old images are dropped and garbage collection is requested before the new set loads.
        for (tileIndex=0; tileIndex<64; tileIndex++) tileImages[tileIndex]=null;
        System.gc();
        for (tileIndex=0; tileIndex<64; tileIndex++) {
            if (containsTile(tileIndex)) {
                try {
                    tileImages[tileIndex]=ImageLoader.createImage("/tiles/til"+tileIndex+".png");
                    // The first tile image that loads sets the tile size. This one value serves
                    // both axes, so tiles are treated as square.
                    if (GameState.tileWidth==-1) GameState.tileWidth=(short)tileImages[tileIndex].getWidth();
                } catch (Exception e) {}
            }
        }
        // Tiles that fit on screen, e.g. 176/16 = 11 columns; drawing adds one more to cover a
        // partly shown tile.
        visibleCols=GameState.viewWidth/GameState.tileWidth;
        visibleRows=GameState.viewHeight/GameState.tileWidth;
        // 4 for 16-pixel tiles, 5 for any other size.
        tileShift=5;
        if (GameState.tileWidth==16) tileShift=4;
    }

    public void unloadTiles() {
        for (tileIndex=0; tileIndex<64; tileIndex++) tileImages[tileIndex]=null;
        tileMap=null;
        System.gc();
    }

    public void loadMap() {
        // Drops the previous grid before the next one is allocated.
        tileMap=null;
        System.gc();
        try {
            LimitedStream input=new LimitedStream("/data/m"+GameState.currentLevel+".a2s");
            // Layout: column count, row count, then the row bytes of each column in column order.
            mapCols=(byte)input.read();
            mapRows=(byte)input.read();
            tileMap=new byte[mapCols][mapRows];
            for (tileIndex=0; tileIndex<mapCols; tileIndex++) {
                input.read(tileMap[tileIndex], 0, mapRows);
            }
            input.close();
        } catch (Exception e) {}
        // Must follow the grid read, because loadTiles scans the grid and sets the tile width used
        // below.
        loadTiles();
        GameState.mapWidth=mapCols*GameState.tileWidth;
        GameState.mapHeight=mapRows*GameState.tileWidth;
        doors.load();
    }

    public void draw(Graphics g) {
        if (hasBackground) {
            drawWithBackground(g);
            return;
        }
        // Positions are scaled by 16, so >>4 gives pixels. With 16-pixel tiles and camera x 37,
        // drawX starts at -5 and drawing starts at column 2.
        camTileX=GameState.world.camera.pos[0]>>4;
        camTileY=GameState.world.camera.pos[1]>>4;
        drawX=-(camTileX%GameState.tileWidth);
        baseDrawX=-(camTileX%GameState.tileWidth);
        drawY=-(camTileY%GameState.tileWidth);
        camTileX/=GameState.tileWidth;
        camTileY/=GameState.tileWidth;
        for (row=camTileY; row<camTileY+visibleRows+1; row++) {
            drawX=baseDrawX;
            for (col=camTileX; col<camTileX+visibleCols+1; col++) {
                // Every tile is drawn here, id 0 included; the background variant skips id 0 so
                // the backdrop shows through.
                g.drawImage(tileImages[tileMap[col][row]], drawX, drawY, Graphics.TOP|Graphics.LEFT);
                drawX+=GameState.tileWidth;
            }
            drawY+=GameState.tileWidth;
        }
    }

    public void drawWithBackground(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
        camTileX=GameState.world.camera.pos[0]>>4;
        camTileY=GameState.world.camera.pos[1]>>4;
        drawX=-(camTileX%GameState.tileWidth);
        baseDrawX=-(camTileX%GameState.tileWidth);
        drawY=-(camTileY%GameState.tileWidth);
        camTileX/=GameState.tileWidth;
        camTileY/=GameState.tileWidth;
        for (row=camTileY; row<camTileY+visibleRows+1; row++) {
            drawX=baseDrawX;
            for (col=camTileX; col<camTileX+visibleCols+1; col++) {
                if (tileMap[col][row]!=0) g.drawImage(tileImages[tileMap[col][row]], drawX, drawY, Graphics.TOP|Graphics.LEFT);
                drawX+=GameState.tileWidth;
            }
            drawY+=GameState.tileWidth;
        }
    }

    public int tileAt(int x, int y) {
        // With worldOffsetX 100, center 88 and x -10, the map pixel is 178, which is column 11 at
        // 16 pixels.
        x+=(GameState.worldOffsetX+GameState.viewCenterX);
        y+=(GameState.worldOffsetY+GameState.viewCenterY);
        x/=GameState.tileWidth;
        y/=GameState.tileWidth;
        // Division truncates toward zero, so points up to one tile left of or above the map still
        // land in column or row 0; points further off return -1.
        if (x>=0 && x<mapCols && y>=0 && y<mapRows) {
            tileValue=tileMap[x][y];
            // Returns the tile's attribute from attributes, not its id.
            return attributes.data[tileValue];
        }
        return -1;
    }

    public boolean crossesTileBoundary(int x, int y) {
        // Both arguments are shifted by the vertical offset and compared by tile row, so the
        // result is true when they fall in different rows.
        if ((x+(GameState.worldOffsetY+GameState.viewCenterY))/GameState.tileWidth==(y+(GameState.worldOffsetY+GameState.viewCenterY))/GameState.tileWidth) return false;
        return true;
    }

    // Offset of the given point from the tile surface, by slope shape
    public int getSlopeOffset(int x, int y, int shape) {
        // Java's % keeps the sign, so a point left of or above the map gives -16. y is then raised
        // by 1, so the tile's top row counts as 1.
        x=(x+(GameState.worldOffsetX+GameState.viewCenterX))%GameState.tileWidth; if (x<0) return -16;
        y=(y+(GameState.worldOffsetY+GameState.viewCenterY))%GameState.tileWidth; if (y<0) return -16;
        y++;
        // Reuses the camTileX field as scratch for the tile width; draw recomputes it on each
        // call.
        camTileX=GameState.tileWidth;
        // With 16-pixel tiles, x 5 and y 9 (10 after the increment), shape 2 gives -10+5 = -5 and
        // shape 3 gives -10+11 = 1.
        if (shape==1) return -y;
        if (shape==2) return -y+x;
        if (shape==3) return -y+(camTileX-x);
        if (shape==4) return -y+(camTileX-(x>>1));
        if (shape==5) return -y+((camTileX>>1)-(x>>1));
        if (shape==6) return -y+(x>>1);
        if (shape==7) return -y+((camTileX>>1)+(x>>1));
        if (shape==8) return -y;
        if (shape==9) return -y+(camTileX>>1);
        if (shape==10) return -y;
        return 0;
    }

    public int getCollisionType(int x, int y) {
        currentTile=tileAt(x, y);
        // Attributes 0 and 10 give 0, and off-map (-1) and 1 give 1; other attributes are judged
        // by the slope offset.
        if (currentTile==0 || currentTile==10) return 0;
        if (currentTile==-1 || currentTile==1) return 1;
        edgeOffset=getSlopeOffset(x, y, currentTile);
        // Attribute 8 gives 3 when the offset lies in -5..0 and 4 otherwise.
        if (currentTile==8 && (edgeOffset<-5 || edgeOffset>0)) return 4;
        if (currentTile==8) return 3;
        if (edgeOffset==0) return 0;
        if (edgeOffset>0) return 0;
        // For other shapes, an offset of 0 or above gives 0, below -6 gives 1 and -6 to -1 gives
        // 2. The -5 from the shape 2 example gives 2, and the -16 value gives 1.
        if (edgeOffset<-6) return 1;
        if (edgeOffset<=0) return 2;
        return 0;
    }

    public int isClimbable(int x, int y) {
        currentTile=tileAt(x, y);
        // Only attribute 10 counts.
        if (currentTile==10) return 1;
        return 0;
    }

    public boolean isOnScreen(int axis, Sprite sprite) {
        if (axis==0) {
            // The position is in pixels from the view center. With center 88 and glyph width 24, a
            // sprite counts as on screen between -144 and 144. Any axis other than 0 or 1 counts
            // as on screen.
            if ((sprite.pos[0]>>4)>(GameState.viewCenterX+GameState.images.slots[sprite.frameSet].glyphWidth+32)) return false;
            if ((sprite.pos[0]>>4)<(-GameState.viewCenterX-GameState.images.slots[sprite.frameSet].glyphWidth-32)) return false;
            return true;
        }
        if (axis==1) {
            if ((sprite.pos[1]>>4)>(GameState.viewCenterY+GameState.images.slots[sprite.frameSet].glyphHeight+32)) return false;
            if ((sprite.pos[1]>>4)<(-GameState.viewCenterY-GameState.images.slots[sprite.frameSet].glyphHeight-32)) return false;
            return true;
        }
        return true;
    }
}
