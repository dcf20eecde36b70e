/*
 * Holds a level's units and their static type data and advances them each frame. The constructor
 * loads unit types, frame sets and triggers from resource streams into fixed arrays sized by
 * GameState counts, and loadLevel and unloadLevel set up and tear down per-level resources. Each
 * unfrozen frame the canvas calls updateCamera and then updateUnits, which runs each active unit's
 * script, updates the unit and then resolves collisions through resolveAllCollisions, checkOverlap
 * and resolveCollision; paint calls drawUnits. Positions are kept at 16 times their pixel value,
 * so >> 4 gives pixels.
 */
package game.engine;

import javax.microedition.lcdui.Graphics;

public class World {
    /**
     * After loading, entries whose startLife is 0 are null, except entry 0.
     */
    UnitType[] unitTypes = new UnitType[GameState.unitTypeCount];
    TileData[] frameSets = new TileData[GameState.frameSetCount];
    StatusBlock[] triggers = new StatusBlock[GameState.triggerCount];
    /**
     * Slot 0 holds the player: camera following, the drop-tile check and the player controller all
     * use playerUnits[0].
     */
    Sprite[] playerUnits = new Sprite[GameState.playerSlots];
    /**
     * spawnUnit divides these slots into thirds by group.
     */
    Sprite[] enemyUnits = new Sprite[GameState.enemySlots];
    /**
     * Its script moves the camera in updateCamera; init and clear are called on level load and
     * unload.
     */
    Text placedUnits = new Text();
    /**
     * A sprite used as the camera; its pos, clamped to the map, gives the view offset.
     */
    Sprite camera = new Sprite();
    /**
     * Shared loop counters used by most methods here, and by powerOfTwo for its result, so none of
     * these methods may run inside another's loop.
     */
    int row;
    int index;
    int spawnStart = 1;  // first slot searched; slot 0 is kept for type 0
    /**
     * Set in updateUnits and handed to the player controller.
     */
    boolean onDropTile;
    /**
     * Scratch box edges in pixels written by checkOverlap; being static, they are shared by every
     * World.
     */
    static int firstLeft;
    static int secondLeft;
    static int firstTop;
    static int secondTop;
    static int firstRight;
    static int secondRight;
    static int firstBottom;
    static int secondBottom;

    /**
     * Resets the camera's script and places the camera, then zeroes the scroll delta that
     * updateCamera just computed, so a fresh level starts with no scroll.
     */
    public void reset() {
        camera.scriptState.reset();
        updateCamera();
        GameState.scrollDx = 0;
        GameState.scrollDy = 0;
    }

    public void updateCamera() {
        // The old position is saved in scrollDx and scrollDy first; at the end each becomes old
        // minus new, the fixed-point scroll for this frame. A camera moving right from 1600 to
        // 1664 gives scrollDx = -64, which is 4 pixels.
        GameState.scrollDx = camera.pos[0];
        GameState.scrollDy = camera.pos[1];
        GameState.scripts.runScript(placedUnits.script, camera);
        camera.move();
        // While it follows a state-1 player, the camera is pushed by how far the player's pixel
        // position passes a margin. Shift binds looser than minus, so the pixel difference is
        // scaled back up by 16: player x 10 against left margin 16 moves the camera by (10 - 16)
        // << 4 = -96, which is 6 pixels left.
        if (GameState.cameraFollows && playerUnits[0].state == 1) {
            if (playerUnits[0].pos[0] >> 4 < GameState.cameraMargins[0]) {
                camera.pos[0] += (playerUnits[0].pos[0] >> 4) - GameState.cameraMargins[0] << 4;
            } else if (playerUnits[0].pos[0] >> 4 > GameState.cameraMargins[1]) {
                camera.pos[0] += (playerUnits[0].pos[0] >> 4) - GameState.cameraMargins[1] << 4;
            }

            if (playerUnits[0].pos[1] >> 4 < GameState.cameraMargins[2]) {
                camera.pos[1] += (playerUnits[0].pos[1] >> 4) - GameState.cameraMargins[2] << 4;
            } else if (playerUnits[0].pos[1] >> 4 > GameState.cameraMargins[3]) {
                camera.pos[1] += (playerUnits[0].pos[1] >> 4) - GameState.cameraMargins[3] << 4;
            }
        }

        // Clamped after following: not below 0, and on x not past mapWidth - viewWidth - tileWidth
        // pixels. A 400-pixel map, 176-pixel view and 16-pixel tiles give a limit of 208 pixels,
        // stored as 3328. The y limit also subtracts tileWidth.
        if (camera.pos[0] < 0) {
            camera.pos[0] = 0;
        }

        if (camera.pos[1] < 0) {
            camera.pos[1] = 0;
        }

        if (camera.pos[0] >> 4 >= GameState.mapWidth - GameState.viewWidth - GameState.tileWidth) {
            camera.pos[0] = GameState.mapWidth - GameState.viewWidth - GameState.tileWidth << 4;
        }

        if (camera.pos[1] >> 4 >= GameState.mapHeight - GameState.viewHeight - GameState.tileWidth) {
            camera.pos[1] = GameState.mapHeight - GameState.viewHeight - GameState.tileWidth << 4;
        }

        GameState.scrollDx = GameState.scrollDx - camera.pos[0];
        GameState.scrollDy = GameState.scrollDy - camera.pos[1];
        GameState.cameraPosX = camera.pos[0];
        GameState.cameraPosY = camera.pos[1];
        // These are the camera's pixel offsets; spawnUnit subtracts them from spawn coordinates.
        GameState.worldOffsetX = camera.pos[0] >> 4;
        GameState.worldOffsetY = camera.pos[1] >> 4;
    }

    public void spawnUnit(byte typeIndex, byte script, short x, short y, byte direction, byte speed, Sprite parent) {
        // Only type 0 may take player slot 0; other player-side types search from slot 1.
        spawnStart = 1;
        if (typeIndex == 0) {
            spawnStart = 0;
        }
        // enemySide 0 places the unit in playerUnits and any other value in enemyUnits. The first
        // slot with state 0 is used; if none is free, the call returns without spawning.
        if (unitTypes[typeIndex].enemySide == 0) {
            for (int slot = spawnStart; slot < GameState.playerSlots; slot++) {
                if (playerUnits[slot].state == 0) {
                    // The coordinates passed on have the camera's pixel offset subtracted.
                    playerUnits[slot].spawn(typeIndex, script, x - GameState.worldOffsetX,
                            y - GameState.worldOffsetY, direction, speed, parent);
                    return;
                }
            }
        } else {
            // The enemy-side search start depends on group: group 2 starts at one third, group 1
            // at two thirds and any other group at 0. With 30 slots, group 2 searches slots 10 to
            // 29 and group 1 searches 20 to 29.
            int firstSlot = 0;
            if (unitTypes[typeIndex].group == 2)
                firstSlot = GameState.enemySlots / 3;
            if (unitTypes[typeIndex].group == 1)
                firstSlot = (GameState.enemySlots / 3) * 2;
            for (int slot = firstSlot; slot < GameState.enemySlots; slot++) {
                if (enemyUnits[slot].state == 0) {
                    enemyUnits[slot].spawn(typeIndex, script, x - GameState.worldOffsetX,
                            y - GameState.worldOffsetY, direction, speed, parent);
                    return;
                }
            }
        }
    }

    public void updateUnits() {
        onDropTile = false;
        // Looks up the tile 2 pixels (32 fixed-point units) below the player's position; value 8
        // sets onDropTile, which goes to the player controller before any unit script runs.
        if (GameState.tileMap.tileAt(playerUnits[0].pos[0] >> 4, playerUnits[0].pos[1] + 32 >> 4) == 8) {
            onDropTile = true;
        }
        GameState.playerControl.update(playerUnits[0], onDropTile);
        index = 0;
        while (index < GameState.playerSlots) {
            // State 0 marks a free slot and is skipped; units in state 2 are not scripted but are
            // still updated. The state is checked again after the script, since running the script
            // may leave the unit at 0.
            if (playerUnits[index].state != 0) {
                if (playerUnits[index].state != 2) {
                    GameState.scripts.runScript(playerUnits[index].script, playerUnits[index]);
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
                    GameState.scripts.runScript(enemyUnits[index].script, enemyUnits[index]);
                }
                if (enemyUnits[index].state != 0) {
                    enemyUnits[index].update();
                }
            }
            index++;
        }
        // Collisions are resolved only after every unit has been updated.
        resolveAllCollisions();
    }

    public void drawUnits(Graphics graphics) {
        // Enemy-side units are drawn first and player-side ones after them, so the player side
        // appears on top; only units in state 1 are drawn.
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

    /**
     * Applies the outcome of a touch between two units according to their types' groups; first is
     * the player-side unit, or the later enemy slot, as resolveAllCollisions passes them.
     */
    public void resolveCollision(Sprite first, Sprite second) {
        // When both are group 2: if second's type has flag 8 and first's lacks flag 4, first
        // steers around second; if second has flag 4 and not flag 8, first aligns to it; otherwise
        // first loses one life if destructible and fires trigger event 1. The same is then done
        // with the roles swapped. Each early return skips the life checks at the end.
        if (unitTypes[first.typeIndex].group == 2 && unitTypes[second.typeIndex].group == 2) {
            if ((unitTypes[second.typeIndex].flags & 8) == 8) {
                if ((unitTypes[first.typeIndex].flags & 4) != 4) {
                    first.steerAround(this, true, second);
                    return;
                }
            } else {
                if ((unitTypes[second.typeIndex].flags & 4) == 4) {
                    first.alignTo(second);
                    return;
                }
                if (unitTypes[first.typeIndex].destructible == 1) {
                    first.life--;
                }
                first.fireTriggers(1, true);
                GameState.midlet.onEntityAdded(first);
                // When first is type 0, the hit is also reported to the midlet.
                if (first.typeIndex == 0) {
                    GameState.midlet.onEntityCollide(first, second);
                }
            }
            if ((unitTypes[first.typeIndex].flags & 8) == 8) {
                if ((unitTypes[second.typeIndex].flags & 4) != 4) {
                    second.steerAround(this, false, first);
                    return;
                }
            } else {
                if ((unitTypes[first.typeIndex].flags & 4) == 4) {
                    second.alignTo(first);
                    return;
                }
                if (unitTypes[second.typeIndex].destructible == 1) {
                    second.life--;
                }
                second.fireTriggers(1, true);
                GameState.midlet.onEntityAdded(second);
            }
        } else if (unitTypes[first.typeIndex].group == 1 && unitTypes[second.typeIndex].group == 2) {
            // Group 1 against group 2: the group 2 unit, if destructible, loses as much life as
            // the group 1 unit has, and a destructible group 1 unit drops to 0. For example, a
            // group 1 unit with life 3 hitting one with life 5 leaves it at 2.
            if (unitTypes[second.typeIndex].destructible == 1) {
                second.life -= first.life;
            }
            second.fireTriggers(1, true);
            GameState.midlet.onEntityAdded(second);
            if (unitTypes[first.typeIndex].destructible == 1) {
                first.life = 0;
            }
        } else if (unitTypes[first.typeIndex].group == 2 && unitTypes[second.typeIndex].group == 1) {
            // The same trade with the groups in the other order; here onEntityAdded is not called,
            // and onEntityCollide is called only when the first unit is type 0.
            if (unitTypes[first.typeIndex].destructible == 1) {
                first.life -= second.life;
            }
            first.fireTriggers(1, true);
            if (unitTypes[second.typeIndex].destructible == 1) {
                second.life = 0;
            }
            if (first.typeIndex == 0) {
                GameState.midlet.onEntityCollide(first, second);
            }
        } else if (unitTypes[first.typeIndex].group == 1 && unitTypes[second.typeIndex].group == 1) {
            // Two group 1 units both drop to 0 life, where destructible.
            if (unitTypes[first.typeIndex].destructible == 1) {
                first.life = 0;
            }
            if (unitTypes[second.typeIndex].destructible == 1) {
                second.life = 0;
            }
        } else if ((unitTypes[first.typeIndex].group == 2 && unitTypes[second.typeIndex].group == 4)
                || (unitTypes[second.typeIndex].group == 2 && unitTypes[first.typeIndex].group == 4)) {
            // Group 2 with group 4, either way round: a flag-4 unit makes the other align to it;
            // otherwise a destructible second unit drops to 0 life, and a type-0 first unit calls
            // onEntityInteract.
            if ((unitTypes[first.typeIndex].flags & 4) == 4) {
                second.alignTo(first);
                return;
            }
            if ((unitTypes[second.typeIndex].flags & 4) == 4) {
                first.alignTo(second);
                return;
            }
            if (unitTypes[second.typeIndex].destructible == 1) {
                second.life = 0;
            }
            if (first.typeIndex == 0) {
                GameState.midlet.onEntityInteract(first, second);
            }
        }

        // Deaths are reported, fire trigger event 2 and add the type's score first; slots are
        // freed only after both units are handled, so those callbacks still see both units in
        // their current state.
        if (first.life <= 0) {
            GameState.midlet.onEntityRemoved(first);
            first.fireTriggers(2, true);
            GameState.score += unitTypes[first.typeIndex].score;
            if (first.typeIndex == 0) {
                GameState.midlet.onEntityLand(first);
            }
        }

        if (second.life <= 0) {
            second.fireTriggers(2, true);
            GameState.midlet.onEntityRemoved(second);
            GameState.score += unitTypes[second.typeIndex].score;
        }

        if (first.life <= 0) {
            first.state = 0;
        }
        if (second.life <= 0) {
            second.state = 0;
        }
    }

    public void checkOverlap(Sprite first, Sprite second) {
        // Builds a pixel box from hitbox 0 of each unit's frame set, centered at pixel pos +
        // anchor - origin with extent as its half-size. With x 320 (20 px), anchor 8, origin 8 and
        // extent 4, the box runs from 16 to 24. A crouching player's top edge is shifted by
        // crouchOffset.
        if (first.typeIndex == 0 && PlayerController.crouching) {
            firstLeft = (first.pos[0] >> 4) + frameSets[first.frameSet].anchors[0][0]
                - frameSets[first.frameSet].extents[0][0] - frameSets[first.frameSet].origin[0];
            firstTop = (first.pos[1] >> 4) + frameSets[first.frameSet].anchors[0][1]
                - frameSets[first.frameSet].extents[0][1] - frameSets[first.frameSet].origin[1] + PlayerController.crouchOffset;
            firstRight = (first.pos[0] >> 4) + frameSets[first.frameSet].anchors[0][0]
                + frameSets[first.frameSet].extents[0][0] - frameSets[first.frameSet].origin[0];
            firstBottom = (first.pos[1] >> 4) + frameSets[first.frameSet].anchors[0][1]
                + frameSets[first.frameSet].extents[0][1] - frameSets[first.frameSet].origin[1];
        } else {
            firstLeft = (first.pos[0] >> 4) + frameSets[first.frameSet].anchors[0][0]
                - frameSets[first.frameSet].extents[0][0] - frameSets[first.frameSet].origin[0];
            firstTop = (first.pos[1] >> 4) + frameSets[first.frameSet].anchors[0][1]
                - frameSets[first.frameSet].extents[0][1] - frameSets[first.frameSet].origin[1];
            firstRight = (first.pos[0] >> 4) + frameSets[first.frameSet].anchors[0][0]
                + frameSets[first.frameSet].extents[0][0] - frameSets[first.frameSet].origin[0];
            firstBottom = (first.pos[1] >> 4) + frameSets[first.frameSet].anchors[0][1]
                + frameSets[first.frameSet].extents[0][1] - frameSets[first.frameSet].origin[1];
        }
        secondLeft = (second.pos[0] >> 4) + frameSets[second.frameSet].anchors[0][0]
            - frameSets[second.frameSet].extents[0][0] - frameSets[second.frameSet].origin[0];
        secondTop = (second.pos[1] >> 4) + frameSets[second.frameSet].anchors[0][1]
            - frameSets[second.frameSet].extents[0][1] - frameSets[second.frameSet].origin[1];
        secondRight = (second.pos[0] >> 4) + frameSets[second.frameSet].anchors[0][0]
            + frameSets[second.frameSet].extents[0][0] - frameSets[second.frameSet].origin[0];
        secondBottom = (second.pos[1] >> 4) + frameSets[second.frameSet].anchors[0][1]
            + frameSets[second.frameSet].extents[0][1] - frameSets[second.frameSet].origin[1];
        // On each axis the spans meet if an edge of either lies inside the other's half-open span
        // [low, high), and both axes must meet for resolveCollision to run. Boxes that only touch,
        // with one's right edge equal to the other's left edge, still count.
        if (((firstLeft >= secondLeft && firstLeft < secondRight)
            || (firstRight >= secondLeft && firstRight < secondRight)
            || (secondLeft >= firstLeft && secondLeft < firstRight)
            || (secondRight >= firstLeft && secondRight < firstRight))
            && ((firstTop >= secondTop && firstTop < secondBottom)
            || (firstBottom >= secondTop && firstBottom < secondBottom)
            || (secondTop >= firstTop && secondTop < firstBottom)
            || (secondBottom >= firstTop && secondBottom < firstBottom))) {
            resolveCollision(first, second);
        }
    }

    public void resolveAllCollisions() {
        // Tests each active enemy-side unit against the player-side units, then against the
        // enemy-side units in later slots, so each enemy pair is tested once.
        row = 0;
        while (row < GameState.enemySlots) {
            if (enemyUnits[row].state == 1
                && unitTypes[enemyUnits[row].typeIndex].hitsPlayerSide != 0) {
                index = 0;
                while (index < GameState.playerSlots) {
                    // A pair is tested only if each side's mask holds every bit of the other's
                    // group, that is (mask & group) == group. Mask 6 accepts group 2 (6 & 2 = 2)
                    // but not group 1 (6 & 1 = 0). The row unit's state is checked again on each
                    // pass because a collision can set it to 0.
                    if (playerUnits[index].state == 1
                        && enemyUnits[row].state == 1
                        && (unitTypes[playerUnits[index].typeIndex].hitsEnemySide
                        & unitTypes[enemyUnits[row].typeIndex].group)
                        == unitTypes[enemyUnits[row].typeIndex].group
                        && (unitTypes[enemyUnits[row].typeIndex].hitsPlayerSide
                        & unitTypes[playerUnits[index].typeIndex].group)
                        == unitTypes[playerUnits[index].typeIndex]
                        .group) {
                        checkOverlap(playerUnits[index], enemyUnits[row]);
                    }
                    index++;
                }
            }
            if (enemyUnits[row].state == 1
                && unitTypes[enemyUnits[row].typeIndex].hitsEnemySide != 0) {
                // Starting at row + 1 means a unit is never tested against itself.
                index = row + 1;
                while (index < GameState.enemySlots) {
                    if (enemyUnits[index].state == 1
                        && enemyUnits[row].state == 1
                        && (unitTypes[enemyUnits[index].typeIndex].hitsEnemySide
                        & unitTypes[enemyUnits[row].typeIndex].group)
                        == unitTypes[enemyUnits[row].typeIndex].group
                        && (unitTypes[enemyUnits[row].typeIndex].hitsEnemySide
                        & unitTypes[enemyUnits[index].typeIndex].group)
                        == unitTypes[enemyUnits[index].typeIndex]
                        .group) {
                        checkOverlap(enemyUnits[index], enemyUnits[row]);
                    }
                    index++;
                }
            }
            row++;
        }
    }

    /**
     * Doubles 1 as many times as the exponent: 3 gives 8, and 0 or a negative exponent gives 1. It
     * overwrites row and index.
     */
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
        // Clears the midlet's counters and releases images and tiles before clearing placedUnits.
        GameState.midlet.resetAllCounters();
        GameState.images.releaseAll();
        GameState.tileMap.unloadTiles();
        placedUnits.clear();
    }

    public void loadLevel() {
        GameState.midlet.resetAllCounters();
        // levelBit is 2 to the power of the current level, so level 2 gives 4.
        GameState.levelBit = powerOfTwo(GameState.currentLevel);
        GameState.images.loadForLevel();
        GameState.tileMap.loadMap();
        placedUnits.init();
        reset();
        GameState.levelEnded = false;
        GameState.placedUnits.reset();
        // The player's fall and jump speeds are zeroed before the midlet is notified, so a new
        // level starts without carried-over motion.
        playerUnits[0].fallSpeed = 0;
        playerUnits[0].jumpSpeed = 0;
        GameState.midlet.onEntityAnimate(playerUnits[0]);
    }

    public World() {
        // Registers itself as GameState.world, then fills every array with new objects before the
        // loaders run, because the loaders write into those objects.
        GameState.world = this;
        index = 0;
        while (index < GameState.unitTypeCount) {
            unitTypes[index] = new UnitType();
            index++;
        }
        index = 0;
        while (index < GameState.frameSetCount) {
            frameSets[index] = new TileData();
            index++;
        }
        index = 0;
        while (index < GameState.triggerCount) {
            triggers[index] = new StatusBlock();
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
        loadUnitTypes();
        loadFrameSets();
        loadTriggers();
    }

    public void loadUnitTypes() {
        // Reads 20 bytes per unit type in field order: 14 single fields, then 6 trigger ids. Each
        // int from read() is cast to byte, so 200 is kept as -56. An exception ends loading
        // quietly and leaves later entries at their defaults.
        try {
            LimitedStream stream = new LimitedStream("/data/o.a2s");
            index = 0;
            while (index < GameState.unitTypeCount) {
                unitTypes[index].enemySide = (byte) stream.read();
                unitTypes[index].startLife = (byte) stream.read();
                unitTypes[index].frameSetIndex = (byte) stream.read();
                unitTypes[index].followMode = (byte) stream.read();
                unitTypes[index].horizontalMode = (byte) stream.read();
                unitTypes[index].hitsPlayerSide = (byte) stream.read();
                unitTypes[index].hitsEnemySide = (byte) stream.read();
                unitTypes[index].group = (byte) stream.read();
                unitTypes[index].verticalMode = (byte) stream.read();
                unitTypes[index].destructible = (byte) stream.read();
                unitTypes[index].offScreenX = (byte) stream.read();
                unitTypes[index].offScreenY = (byte) stream.read();
                unitTypes[index].flags = (byte) stream.read();
                unitTypes[index].score = (byte) stream.read();
                unitTypes[index].triggerIds[0] = (byte) stream.read();
                unitTypes[index].triggerIds[1] = (byte) stream.read();
                unitTypes[index].triggerIds[2] = (byte) stream.read();
                unitTypes[index].triggerIds[3] = (byte) stream.read();
                unitTypes[index].triggerIds[4] = (byte) stream.read();
                unitTypes[index].triggerIds[5] = (byte) stream.read();
                if (unitTypes[index].startLife == 0 && index != 0) {
                    unitTypes[index] = null;
                }
                index++;
            }
            stream.close();
        } catch (Exception e) {}
        // A collection is requested after each loader, whether or not it finished.
        System.gc();
    }

    public void loadTriggers() {
        try {
            // Reads 9 bytes per trigger; a trigger whose unitType is 0 is replaced by null.
            LimitedStream stream = new LimitedStream("/data/c.a2s");
            index = 0;
            while (index < GameState.triggerCount) {
                triggers[index].unitType = (byte) stream.read();
                triggers[index].script = (byte) stream.read();
                triggers[index].period = (byte) stream.read();
                triggers[index].directionOffset = (byte) stream.read();
                triggers[index].offset[0] = (byte) stream.read();
                triggers[index].offset[1] = (byte) stream.read();
                triggers[index].event = (byte) stream.read();
                triggers[index].speed = (byte) stream.read();
                triggers[index].aimMode = (byte) stream.read();
                if (triggers[index].unitType == 0) {
                    triggers[index] = null;
                }
                index++;
            }
            stream.close();
        } catch (Exception e) {}
        System.gc();
    }

    public void loadFrameSets() {
        try {
            // Reads 47 bytes per frame set: a 2-byte origin, 3 hitboxes of anchor and extent at 4
            // bytes each, 8 animation entries of start, end, delay and mode at 4 bytes each, then
            // levelMask.
            LimitedStream stream = new LimitedStream("/data/i.a2s");
            index = 0;
            while (index < GameState.frameSetCount) {
                frameSets[index].origin[0] = (byte) stream.read();
                frameSets[index].origin[1] = (byte) stream.read();
                row = 0;
                while (row < 3) {
                    frameSets[index].anchors[row][0] = (byte) stream.read();
                    frameSets[index].anchors[row][1] = (byte) stream.read();
                    frameSets[index].extents[row][0] = (byte) stream.read();
                    frameSets[index].extents[row][1] = (byte) stream.read();
                    row++;
                }
                row = 0;
                while (row < 8) {
                    frameSets[index].frameStart[row] = (byte) stream.read();
                    frameSets[index].frameEnd[row] = (byte) stream.read();
                    frameSets[index].frameDelay[row] = (byte) stream.read();
                    frameSets[index].animMode[row] = (byte) stream.read();
                    row++;
                }
                frameSets[index].levelMask = (byte) stream.read();
                // A frame set with levelMask 0 is replaced by null.
                if (frameSets[index].levelMask == 0) {
                    frameSets[index] = null;
                }
                index++;
            }
            stream.close();
        } catch (Exception e) {}
        System.gc();
    }
}
