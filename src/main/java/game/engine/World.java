package game.engine;

import javax.microedition.lcdui.Graphics;

public class World {
    UnitType[] sprites = new UnitType[GameState.unitTypeCount];
    TileData[] tiles = new TileData[GameState.frameSetCount];
    StatusBlock[] items = new StatusBlock[GameState.triggerCount];
    Sprite[] playerUnits = new Sprite[GameState.playerSlots];
    Sprite[] enemyUnits = new Sprite[GameState.enemySlots];
    Text cursor = new Text();
    Sprite selection = new Sprite();
    int row;
    int index;
    int spawnStart = 1;  // first slot searched; slot 0 is kept for type 0
    boolean onSpecialTile;
    static int cameraLeft;
    static int cameraTop;
    static int cameraRight;
    static int cameraBottom;
    static int mapLeft;
    static int mapTop;
    static int mapRight;
    static int mapBottom;

    public void reset() {
        selection.tracker.reset();
        updateCamera();
        GameState.scrollDx = 0;
        GameState.scrollDy = 0;
    }

    public void updateCamera() {
        GameState.scrollDx = selection.pos[0];
        GameState.scrollDy = selection.pos[1];
        GameState.scripts.runScript(cursor.team, selection);
        selection.move();
        if (GameState.cameraFollows && playerUnits[0].state == 1) {
            if (playerUnits[0].pos[0] >> 4 < GameState.cameraMargins[0]) {
                selection.pos[0] += (playerUnits[0].pos[0] >> 4) - GameState.cameraMargins[0] << 4;
            } else if (playerUnits[0].pos[0] >> 4 > GameState.cameraMargins[1]) {
                selection.pos[0] += (playerUnits[0].pos[0] >> 4) - GameState.cameraMargins[1] << 4;
            }

            if (playerUnits[0].pos[1] >> 4 < GameState.cameraMargins[2]) {
                selection.pos[1] += (playerUnits[0].pos[1] >> 4) - GameState.cameraMargins[2] << 4;
            } else if (playerUnits[0].pos[1] >> 4 > GameState.cameraMargins[3]) {
                selection.pos[1] += (playerUnits[0].pos[1] >> 4) - GameState.cameraMargins[3] << 4;
            }
        }

        if (selection.pos[0] < 0) {
            selection.pos[0] = 0;
        }

        if (selection.pos[1] < 0) {
            selection.pos[1] = 0;
        }

        if (selection.pos[0] >> 4 >= GameState.mapWidth - GameState.viewWidth - GameState.tileWidth) {
            selection.pos[0] = GameState.mapWidth - GameState.viewWidth - GameState.tileWidth << 4;
        }

        if (selection.pos[1] >> 4 >= GameState.mapHeight - GameState.viewHeight - GameState.tileWidth) {
            selection.pos[1] = GameState.mapHeight - GameState.viewHeight - GameState.tileWidth << 4;
        }

        GameState.scrollDx = GameState.scrollDx - selection.pos[0];
        GameState.scrollDy = GameState.scrollDy - selection.pos[1];
        GameState.cameraPosX = selection.pos[0];
        GameState.cameraPosY = selection.pos[1];
        GameState.worldOffsetX = selection.pos[0] >> 4;
        GameState.worldOffsetY = selection.pos[1] >> 4;
    }

    public void spawnUnit(byte typeIndex, byte variant, short x, short y, byte dirA, byte dirB, Sprite parent) {
        spawnStart = 1;
        if (typeIndex == 0) {
            spawnStart = 0;
        }
        if (sprites[typeIndex].active == 0) {
            for (int slot = spawnStart; slot < GameState.playerSlots; slot++) {
                if (playerUnits[slot].state == 0) {
                    playerUnits[slot].spawn(typeIndex, variant, x - GameState.worldOffsetX,
                            y - GameState.worldOffsetY, dirA, dirB, parent);
                    return;
                }
            }
        } else {
            int firstSlot = 0;
            if (sprites[typeIndex].group == 2)
                firstSlot = GameState.enemySlots / 3;
            if (sprites[typeIndex].group == 1)
                firstSlot = (GameState.enemySlots / 3) * 2;
            for (int slot = firstSlot; slot < GameState.enemySlots; slot++) {
                if (enemyUnits[slot].state == 0) {
                    enemyUnits[slot].spawn(typeIndex, variant, x - GameState.worldOffsetX,
                            y - GameState.worldOffsetY, dirA, dirB, parent);
                    return;
                }
            }
        }
    }

    public void updateUnits() {
        onSpecialTile = false;
        if (GameState.tileMap.tileAt(playerUnits[0].pos[0] >> 4, playerUnits[0].pos[1] + 32 >> 4) == 8) {
            onSpecialTile = true;
        }
        GameState.playerControl.update(playerUnits[0], onSpecialTile);
        index = 0;
        while (index < GameState.playerSlots) {
            if (playerUnits[index].state != 0) {
                if (playerUnits[index].state != 2) {
                    GameState.scripts.runScript(playerUnits[index].team, playerUnits[index]);
                }
                if (playerUnits[index].state != 0) {
                    playerUnits[index].update();
                }
            }
            index++;
        }
        index = 0;
        while (index < GameState.enemySlots) {
            if (enemyUnits[index].state != 0) {
                if (enemyUnits[index].state != 2) {
                    GameState.scripts.runScript(enemyUnits[index].team, enemyUnits[index]);
                }
                if (enemyUnits[index].state != 0) {
                    enemyUnits[index].update();
                }
            }
            index++;
        }
        resolveAllCollisions();
    }

    public void drawUnits(Graphics graphics) {
        index = 0;
        while (index < GameState.enemySlots) {
            if (enemyUnits[index].state == 1) {
                enemyUnits[index].draw(graphics);
            }
            index++;
        }
        index = 0;
        while (index < GameState.playerSlots) {
            if (playerUnits[index].state == 1) {
                playerUnits[index].draw(graphics);
            }
            index++;
        }
    }

    public void resolveCollision(Sprite first, Sprite second) {
        if (sprites[first.typeIndex].group == 2 && sprites[second.typeIndex].group == 2) {
            if ((sprites[second.typeIndex].flags & 8) == 8) {
                if ((sprites[first.typeIndex].flags & 4) != 4) {
                    first.steerAround(this, true, second);
                    return;
                }
            } else {
                if ((sprites[second.typeIndex].flags & 4) == 4) {
                    first.alignTo(second);
                    return;
                }
                if (sprites[first.typeIndex].destructible == 1) {
                    first.life--;
                }
                first.fireTriggers(1, true);
                GameState.midlet.onEntityAdded(first);
                if (first.typeIndex == 0) {
                    GameState.midlet.onEntityCollide(first, second);
                }
            }
            if ((sprites[first.typeIndex].flags & 8) == 8) {
                if ((sprites[second.typeIndex].flags & 4) != 4) {
                    second.steerAround(this, false, first);
                    return;
                }
            } else {
                if ((sprites[first.typeIndex].flags & 4) == 4) {
                    second.alignTo(first);
                    return;
                }
                if (sprites[second.typeIndex].destructible == 1) {
                    second.life--;
                }
                second.fireTriggers(1, true);
                GameState.midlet.onEntityAdded(second);
            }
        } else if (sprites[first.typeIndex].group == 1 && sprites[second.typeIndex].group == 2) {
            if (sprites[second.typeIndex].destructible == 1) {
                second.life -= first.life;
            }
            second.fireTriggers(1, true);
            GameState.midlet.onEntityAdded(second);
            if (sprites[first.typeIndex].destructible == 1) {
                first.life = 0;
            }
        } else if (sprites[first.typeIndex].group == 2 && sprites[second.typeIndex].group == 1) {
            if (sprites[first.typeIndex].destructible == 1) {
                first.life -= second.life;
            }
            first.fireTriggers(1, true);
            if (sprites[second.typeIndex].destructible == 1) {
                second.life = 0;
            }
            if (first.typeIndex == 0) {
                GameState.midlet.onEntityCollide(first, second);
            }
        } else if (sprites[first.typeIndex].group == 1 && sprites[second.typeIndex].group == 1) {
            if (sprites[first.typeIndex].destructible == 1) {
                first.life = 0;
            }
            if (sprites[second.typeIndex].destructible == 1) {
                second.life = 0;
            }
        } else if ((sprites[first.typeIndex].group == 2 && sprites[second.typeIndex].group == 4)
                || (sprites[second.typeIndex].group == 2 && sprites[first.typeIndex].group == 4)) {
            if ((sprites[first.typeIndex].flags & 4) == 4) {
                second.alignTo(first);
                return;
            }
            if ((sprites[second.typeIndex].flags & 4) == 4) {
                first.alignTo(second);
                return;
            }
            if (sprites[second.typeIndex].destructible == 1) {
                second.life = 0;
            }
            if (first.typeIndex == 0) {
                GameState.midlet.onEntityInteract(first, second);
            }
        }

        if (first.life <= 0) {
            GameState.midlet.onEntityRemoved(first);
            first.fireTriggers(2, true);
            GameState.score += sprites[first.typeIndex].score;
            if (first.typeIndex == 0) {
                GameState.midlet.onEntityLand(first);
            }
        }

        if (second.life <= 0) {
            second.fireTriggers(2, true);
            GameState.midlet.onEntityRemoved(second);
            GameState.score += sprites[second.typeIndex].score;
        }

        if (first.life <= 0) {
            first.state = 0;
        }
        if (second.life <= 0) {
            second.state = 0;
        }
    }

    public void checkOverlap(Sprite first, Sprite second) {
        if (first.typeIndex == 0 && PlayerController.pending) {
            cameraLeft = (first.pos[0] >> 4) + tiles[first.frameSet].anchors[0][0]
                - tiles[first.frameSet].extents[0][0] - tiles[first.frameSet].origin[0];
            cameraRight = (first.pos[1] >> 4) + tiles[first.frameSet].anchors[0][1]
                - tiles[first.frameSet].extents[0][1] - tiles[first.frameSet].origin[1] + PlayerController.lastResult;
            mapLeft = (first.pos[0] >> 4) + tiles[first.frameSet].anchors[0][0]
                + tiles[first.frameSet].extents[0][0] - tiles[first.frameSet].origin[0];
            mapRight = (first.pos[1] >> 4) + tiles[first.frameSet].anchors[0][1]
                + tiles[first.frameSet].extents[0][1] - tiles[first.frameSet].origin[1];
        } else {
            cameraLeft = (first.pos[0] >> 4) + tiles[first.frameSet].anchors[0][0]
                - tiles[first.frameSet].extents[0][0] - tiles[first.frameSet].origin[0];
            cameraRight = (first.pos[1] >> 4) + tiles[first.frameSet].anchors[0][1]
                - tiles[first.frameSet].extents[0][1] - tiles[first.frameSet].origin[1];
            mapLeft = (first.pos[0] >> 4) + tiles[first.frameSet].anchors[0][0]
                + tiles[first.frameSet].extents[0][0] - tiles[first.frameSet].origin[0];
            mapRight = (first.pos[1] >> 4) + tiles[first.frameSet].anchors[0][1]
                + tiles[first.frameSet].extents[0][1] - tiles[first.frameSet].origin[1];
        }
        cameraTop = (second.pos[0] >> 4) + tiles[second.frameSet].anchors[0][0]
            - tiles[second.frameSet].extents[0][0] - tiles[second.frameSet].origin[0];
        cameraBottom = (second.pos[1] >> 4) + tiles[second.frameSet].anchors[0][1]
            - tiles[second.frameSet].extents[0][1] - tiles[second.frameSet].origin[1];
        mapTop = (second.pos[0] >> 4) + tiles[second.frameSet].anchors[0][0]
            + tiles[second.frameSet].extents[0][0] - tiles[second.frameSet].origin[0];
        mapBottom = (second.pos[1] >> 4) + tiles[second.frameSet].anchors[0][1]
            + tiles[second.frameSet].extents[0][1] - tiles[second.frameSet].origin[1];
        if (((cameraLeft >= cameraTop && cameraLeft < mapTop)
            || (mapLeft >= cameraTop && mapLeft < mapTop)
            || (cameraTop >= cameraLeft && cameraTop < mapLeft)
            || (mapTop >= cameraLeft && mapTop < mapLeft))
            && ((cameraRight >= cameraBottom && cameraRight < mapBottom)
            || (mapRight >= cameraBottom && mapRight < mapBottom)
            || (cameraBottom >= cameraRight && cameraBottom < mapRight)
            || (mapBottom >= cameraRight && mapBottom < mapRight))) {
            resolveCollision(first, second);
        }
    }

    public void resolveAllCollisions() {
        row = 0;
        while (row < GameState.enemySlots) {
            if (enemyUnits[row].state == 1
                && sprites[enemyUnits[row].typeIndex].hitEnabled != 0) {
                index = 0;
                while (index < GameState.playerSlots) {
                    if (playerUnits[index].state == 1
                        && enemyUnits[row].state == 1
                        && (sprites[playerUnits[index].typeIndex].hitMask
                        & sprites[enemyUnits[row].typeIndex].group)
                        == sprites[enemyUnits[row].typeIndex].group
                        && (sprites[enemyUnits[row].typeIndex].hitEnabled
                        & sprites[playerUnits[index].typeIndex].group)
                        == sprites[playerUnits[index].typeIndex]
                        .group) {
                        checkOverlap(playerUnits[index], enemyUnits[row]);
                    }
                    index++;
                }
            }
            if (enemyUnits[row].state == 1
                && sprites[enemyUnits[row].typeIndex].hitMask != 0) {
                index = row + 1;
                while (index < GameState.enemySlots) {
                    if (enemyUnits[index].state == 1
                        && enemyUnits[row].state == 1
                        && (sprites[enemyUnits[index].typeIndex].hitMask
                        & sprites[enemyUnits[row].typeIndex].group)
                        == sprites[enemyUnits[row].typeIndex].group
                        && (sprites[enemyUnits[row].typeIndex].hitMask
                        & sprites[enemyUnits[index].typeIndex].group)
                        == sprites[enemyUnits[index].typeIndex]
                        .group) {
                        checkOverlap(enemyUnits[index], enemyUnits[row]);
                    }
                    index++;
                }
            }
            row++;
        }
    }

    public int powerOfTwo(int exponent) {
        row = 1;
        index = 0;
        while (index < exponent) {
            row *= 2;
            index++;
        }
        return row;
    }

    public void unloadLevel() {
        GameState.midlet.resetAllCounters();
        GameState.images.updateSlots();
        GameState.tileMap.unloadTiles();
        cursor.clear();
    }

    public void loadLevel() {
        GameState.midlet.resetAllCounters();
        GameState.levelBit = powerOfTwo(GameState.currentLevel);
        GameState.images.syncSlots();
        GameState.tileMap.loadMap();
        cursor.init();
        reset();
        GameState.levelEnded = false;
        GameState.placedUnits.reset();
        playerUnits[0].fallSpeed = 0;
        playerUnits[0].pauseTimer = 0;
        GameState.midlet.onEntityAnimate(playerUnits[0]);
    }

    public World() {
        GameState.world = this;
        index = 0;
        while (index < GameState.unitTypeCount) {
            sprites[index] = new UnitType();
            index++;
        }
        index = 0;
        while (index < GameState.frameSetCount) {
            tiles[index] = new TileData();
            index++;
        }
        index = 0;
        while (index < GameState.triggerCount) {
            items[index] = new StatusBlock();
            index++;
        }
        index = 0;
        while (index < GameState.playerSlots) {
            playerUnits[index] = new Sprite();
            index++;
        }
        index = 0;
        while (index < GameState.enemySlots) {
            enemyUnits[index] = new Sprite();
            index++;
        }
        loadSpriteData();
        loadTileData();
        loadItemData();
    }

    public void loadSpriteData() {
        try {
            LimitedStream stream = new LimitedStream("/data/o.a2s");
            index = 0;
            while (index < GameState.unitTypeCount) {
                sprites[index].active = (byte) stream.read();
                sprites[index].startLife = (byte) stream.read();
                sprites[index].frameSetIndex = (byte) stream.read();
                sprites[index].followMode = (byte) stream.read();
                sprites[index].horizontalMode = (byte) stream.read();
                sprites[index].hitEnabled = (byte) stream.read();
                sprites[index].hitMask = (byte) stream.read();
                sprites[index].group = (byte) stream.read();
                sprites[index].verticalMode = (byte) stream.read();
                sprites[index].destructible = (byte) stream.read();
                sprites[index].terrainFlag = (byte) stream.read();
                sprites[index].terrainFlagY = (byte) stream.read();
                sprites[index].flags = (byte) stream.read();
                sprites[index].score = (byte) stream.read();
                sprites[index].triggerIds[0] = (byte) stream.read();
                sprites[index].triggerIds[1] = (byte) stream.read();
                sprites[index].triggerIds[2] = (byte) stream.read();
                sprites[index].triggerIds[3] = (byte) stream.read();
                sprites[index].triggerIds[4] = (byte) stream.read();
                sprites[index].triggerIds[5] = (byte) stream.read();
                if (sprites[index].startLife == 0 && index != 0) {
                    sprites[index] = null;
                }
                index++;
            }
            stream.close();
        } catch (Exception e) {}
        System.gc();
    }

    public void loadItemData() {
        try {
            LimitedStream stream = new LimitedStream("/data/c.a2s");
            index = 0;
            while (index < GameState.triggerCount) {
                items[index].prevX = (byte) stream.read();
                items[index].prevY = (byte) stream.read();
                items[index].mode = (byte) stream.read();
                items[index].counter = (byte) stream.read();
                items[index].buffer[0] = (byte) stream.read();
                items[index].buffer[1] = (byte) stream.read();
                items[index].flags = (byte) stream.read();
                items[index].timer = (byte) stream.read();
                items[index].phase = (byte) stream.read();
                if (items[index].prevX == 0) {
                    items[index] = null;
                }
                index++;
            }
            stream.close();
        } catch (Exception e) {}
        System.gc();
    }

    public void loadTileData() {
        try {
            LimitedStream stream = new LimitedStream("/data/i.a2s");
            index = 0;
            while (index < GameState.frameSetCount) {
                tiles[index].origin[0] = (byte) stream.read();
                tiles[index].origin[1] = (byte) stream.read();
                row = 0;
                while (row < 3) {
                    tiles[index].anchors[row][0] = (byte) stream.read();
                    tiles[index].anchors[row][1] = (byte) stream.read();
                    tiles[index].extents[row][0] = (byte) stream.read();
                    tiles[index].extents[row][1] = (byte) stream.read();
                    row++;
                }
                row = 0;
                while (row < 8) {
                    tiles[index].frameStart[row] = (byte) stream.read();
                    tiles[index].frameEnd[row] = (byte) stream.read();
                    tiles[index].frameDelay[row] = (byte) stream.read();
                    tiles[index].animMode[row] = (byte) stream.read();
                    row++;
                }
                tiles[index].count = (byte) stream.read();
                if (tiles[index].count == 0) {
                    tiles[index] = null;
                }
                index++;
            }
            stream.close();
        } catch (Exception e) {}
        System.gc();
    }
}
