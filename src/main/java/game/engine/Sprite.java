/*
 * Runs one game object: spawning, per-tick movement in fixed-point coordinates, tile collision,
 * gravity, parent following, frame animation, trigger-driven spawning of children, damage and
 * drawing. update() is the per-tick entry: it calls followParent, then (while state is 1) animate,
 * move, resolveCollisions, applyGravity, trackParent and the periodic triggers, and finally
 * checkOnScreen. Per-type and per-frame-set data come from GameState.world tables indexed by
 * typeIndex and frameSet, and positions carry 4 fractional bits, so pos >> 4 is the pixel and 16
 * units are one pixel. The static scratch fields savedPos, stepX, stepY, temp and hitCode are
 * shared by every instance, so resolveCollisions depends on move having just run on the same
 * sprite. An instance can be spawned again, and each spawn takes a new serial from spawnCount,
 * which is how children detect that their parent object was respawned.
 */
package game.engine;

import javax.microedition.lcdui.Graphics;

public class Sprite
{
    /**
     * Scratch values held in static fields and shared by every Sprite; each method sets them
     * before use, so nothing in them carries over between calls.
     */
    static int hitCode;
    static byte tempByte;
    static int stepX;
    static int stepY;
    static int temp;
    /**
     * Global counter handed out as each spawn's serial and then incremented, so serials rise in
     * spawn order across all sprites.
     */
    public static int spawnCount = 0;
    /**
     * Serial of the parent at spawn time; followParent and trackParent compare it with
     * parent.serial, so if the parent object has been spawned again, the child is deactivated
     * instead of following the new occupant.
     */
    public int parentId;
    public Sprite parent;
    /**
     * Parent position in fixed point, recorded at spawn and at each trackParent; followParent
     * subtracts it so that the tick's own movement happens relative to the parent.
     */
    public int[] parentPos = new int[2];
    /**
     * 0 is inactive (update skips motion and checkOnScreen returns at once), 1 runs the full
     * per-tick chain, and 2 is set by a suspended parent or off-screen mode 2; it skips everything
     * but followParent and checkOnScreen.
     */
    public byte state;
    public byte typeIndex;
    public byte frameSet;
    public int serial = 0;
    public byte life;
    public byte animIndex;
    public byte frameTimer;
    public byte frame;
    /**
     * Either +1 or -1; only ping-pong animation (mode 2) turns it negative.
     */
    public byte frameStep = 1;
    /**
     * Per-slot flags for the unit type's six trigger slots; a slot takes part in fireTriggers when
     * its flag is set or the call is forced.
     */
    public boolean[] triggered = new boolean[6];
    /**
     * Ticks counted per slot for periodic (kind 0) triggers, reset to 0 after each spawn from that
     * slot.
     */
    public byte[] triggerCounts = new byte[6];
    // fixed-point position with 4 fractional bits
    public int[] pos = new int[2];
    /**
     * Heading in 1/128 turns; move wraps it into 0..127 before it indexes the trig table.
     */
    public byte direction = 0;
    public byte angle = 0;
    /**
     * Multiplied with the trig entry and divided by 16 to get the per-tick fixed-point step.
     */
    public short speed;
    public byte script;
    public SlotBuffer scriptState;
    /**
     * Jump and fall speeds are in fixed-point units per tick; a negative fallSpeed makes move
     * ignore both.
     */
    public byte jumpSpeed;
    public byte fallSpeed;
    /**
     * Collision codes from the last resolveCollisions; 0 means the probes found nothing.
     */
    public byte wallHit = 0;
    public byte floorHit = 0;
    /**
     * Position from before the latest move(), shared by every Sprite; resolveCollisions probes
     * from it and restores blocked axes from it.
     */
    static int[] savedPos = new int[2];
    /**
     * Scratch for the angle- and direction-based frame picking in animate.
     */
    int frameOffset = 0;
    int frameCalc = 0;
    
    /**
     * Starts inactive with a freshly reset script buffer; spawn must run before update does
     * anything beyond followParent.
     */
    public Sprite() {
        this.state = 0;
        this.scriptState = new SlotBuffer();
        this.scriptState.reset();
    }
    
    /**
     * Activates the sprite at pixel (x, y) and resets its animation, triggers and vertical speeds.
     * When a spawning sprite is given, the point is shifted by GameState.worldOffset and moved
     * back by the spawner's frame-set origin. For followMode 1, the child also records the
     * spawner, its serial and its position, so followParent and trackParent can carry it along.
     * Example: x 10, worldOffsetX 100 and a spawner origin x of 8 give x 102, stored as 1632.
     */
    public void spawn(final byte typeIndex, final byte script, int x, int y, final byte direction, final byte speed, final Sprite sprite) {
        this.scriptState.reset();
        this.state = 1;
        this.typeIndex = typeIndex;
        this.serial = spawnCount;
        ++spawnCount;
        this.script = script;
        this.direction = direction;
        this.speed = speed;
        // Life starts from the unit type's startLife; onDamaged counts it down.
        this.life = GameState.world.unitTypes[typeIndex].startLife;
        if (sprite != null) {
            final int worldX = x + GameState.worldOffsetX;
            final int worldY = y + GameState.worldOffsetY;
            x = worldX - GameState.world.frameSets[sprite.frameSet].origin[0];
            y = worldY - GameState.world.frameSets[sprite.frameSet].origin[1];
            if (GameState.world.unitTypes[typeIndex].followMode == 1) {
                this.parent = sprite;
                this.parentId = this.parent.serial;
                this.parentPos[0] = this.parent.pos[0];
                this.parentPos[1] = this.parent.pos[1];
            }
            else {
                this.parent = null;
            }
        }
        // Stored in fixed point: pixel 5 becomes 80.
        this.pos[0] = x << 4;
        this.pos[1] = y << 4;
        this.animIndex = 0;
        this.frameSet = GameState.world.unitTypes[this.typeIndex].frameSetIndex;
        this.frame = GameState.world.frameSets[this.frameSet].frameStart[0];
        // One tick longer than the frame delay, because animate decrements before testing, so the
        // first frame lasts delay + 1 calls: a delay of 3 gives 4 ticks, and later frames last 3.
        this.frameTimer = (byte)(GameState.world.frameSets[this.frameSet].frameDelay[0] + 1);
        this.frameStep = 1;
        this.triggered[0] = false;
        this.triggered[1] = false;
        this.triggered[2] = false;
        this.triggered[3] = false;
        this.triggered[4] = false;
        this.triggered[5] = false;
        this.triggerCounts[0] = 0;
        this.triggerCounts[1] = 0;
        this.triggerCounts[2] = 0;
        this.triggerCounts[3] = 0;
        this.triggerCounts[4] = 0;
        this.triggerCounts[5] = 0;
        this.jumpSpeed = 0;
        this.fallSpeed = 0;
    }
    
    /**
     * Records the old position in savedPos for resolveCollisions, wraps direction and angle by one
     * turn, then steps along the trig entry for the heading scaled by speed/16. Vertical speed
     * comes next: a positive fallSpeed moves down, otherwise a nonzero jumpSpeed moves up, and a
     * negative fallSpeed suppresses both.
     */
    public void move() {
        savedPos[0] = this.pos[0];
        savedPos[1] = this.pos[1];
        if (this.direction < 0) {
            this.direction += 128;
        }
        if (this.angle < 0) {
            this.angle += 128;
        }
        if (this.direction > 127) {
            this.direction -= 128;
        }
        if (this.angle > 127) {
            this.angle -= 128;
        }
        // The table holds an x,y pair per heading, hence the indices direction * 2 and direction *
        // 2 + 1.
        this.pos[0] += GameState.trig.data[this.direction << 1] * this.speed / 16;
        this.pos[1] += GameState.trig.data[(this.direction << 1) + 1] * this.speed / 16;
        if (this.fallSpeed >= 0) {
            if (this.fallSpeed != 0) {
                this.pos[1] += this.fallSpeed;
            }
            else if (this.jumpSpeed != 0) {
                this.pos[1] -= this.jumpSpeed;
            }
        }
    }
    
    /**
     * Probes tiles from the pre-move position in savedPos, one axis at a time, and reacts
     * according to the unit type's mode: 1 undoes that axis, 3 undoes it and reflects the heading,
     * and 2 calls onDamaged. horizontalMode drives a getCollisionType pass, and verticalMode
     * drives an isClimbable pass with the same reactions. Units with flag 0x2 use raised probes:
     * the vertical probe sits twice the frame origin's y above, and the sideways probe checks two
     * pixels above and then that raised height.
     */
    public void resolveCollisions() {
        this.floorHit = 0;
        this.wallHit = 0;
        // temp keeps the mode for the whole pass; collision codes 0, 3 and 4 are not treated as
        // blocking here.
        if ((temp = GameState.world.unitTypes[this.typeIndex].horizontalMode) != 0) {
            // Step recomputed from the heading move used, so each probe looks one step ahead from
            // savedPos along a single axis.
            stepX = GameState.trig.data[this.direction << 1] * this.speed / 16;
            stepY = GameState.trig.data[(this.direction << 1) + 1] * this.speed / 16;
            if ((GameState.world.unitTypes[this.typeIndex].flags & 0x2) != 0x2) {
                hitCode = GameState.tileMap.getCollisionType(savedPos[0] >> 4, savedPos[1] + stepY >> 4);
                if (hitCode != 0 && hitCode != 4 && hitCode != 3) {
                    if (temp == 1) {
                        this.pos[1] = savedPos[1];
                    }
                    else if (temp == 3) {
                        this.pos[1] = savedPos[1];
                        // Reflects the vertical component: 192 - d wraps to 64 - d; for example
                        // heading 40 becomes 152, stored as byte -104, which move wraps to 24.
                        this.direction = (byte)(96 + (96 - this.direction));
                    }
                    else if (temp == 2) {
                        this.onDamaged();
                    }
                }
                this.floorHit = (byte) hitCode;
            }
            else {
                // Probe raised by twice the frame origin's y; a hit there pushes the sprite one
                // pixel (16 units) down, stops any jump and starts a fall, so upward motion ends
                // at that tile.
                hitCode = GameState.tileMap.getCollisionType(savedPos[0] >> 4, (savedPos[1] + stepY >> 4) - (GameState.world.frameSets[this.frameSet].origin[1] << 1));
                if (hitCode != 0 && hitCode != 3 && hitCode != 4) {
                    // savedPos is updated too, so the sideways probes below start from the
                    // pushed-down position.
                    savedPos[1] += 16;
                    this.pos[1] = savedPos[1];
                    if (this.jumpSpeed != 0) {
                        this.jumpSpeed = 0;
                    }
                    if (this.fallSpeed == 0) {
                        this.fallSpeed = 1;
                    }
                    if (temp == 2) {
                        this.onDamaged();
                    }
                }
                this.floorHit = (byte) hitCode;
            }
            // Sideways check; stepX was computed before any reflection above, so it still follows
            // the heading used by move.
            if ((GameState.world.unitTypes[this.typeIndex].flags & 0x2) != 0x2) {
                hitCode = GameState.tileMap.getCollisionType(savedPos[0] + stepX >> 4, savedPos[1] >> 4);
                if (hitCode != 0 && hitCode != 4 && hitCode != 3) {
                    if (temp == 1) {
                        this.pos[0] = savedPos[0];
                    }
                    else if (temp == 3) {
                        this.pos[0] = savedPos[0];
                        // Reflects the horizontal component: 128 - d, so heading 40 becomes 88.
                        this.direction = (byte)(64 + (64 - this.direction));
                    }
                    else if (temp == 2) {
                        this.onDamaged();
                    }
                }
                this.wallHit = (byte) hitCode;
            }
            else {
                // First probe two pixels above savedPos, where code 2 also counts as free; only
                // when that is free does the second probe, raised by twice the frame origin's y,
                // decide.
                hitCode = GameState.tileMap.getCollisionType(savedPos[0] + stepX >> 4, (savedPos[1] >> 4) - 2);
                if (hitCode != 0 && hitCode != 2 && hitCode != 3 && hitCode != 4) {
                    if (temp == 1) {
                        this.pos[0] = savedPos[0];
                    }
                    else if (temp == 3) {
                        this.pos[0] = savedPos[0];
                        this.direction = (byte)(64 + (64 - this.direction));
                    }
                    else if (temp == 2) {
                        this.onDamaged();
                    }
                }
                else {
                    hitCode = GameState.tileMap.getCollisionType(savedPos[0] + stepX >> 4, (savedPos[1] >> 4) - (GameState.world.frameSets[this.frameSet].origin[1] << 1));
                    if (hitCode != 0 && hitCode != 3 && hitCode != 4) {
                        if (temp == 1) {
                            this.pos[0] = savedPos[0];
                        }
                        else if (temp == 3) {
                            this.pos[0] = savedPos[0];
                            this.direction = (byte)(64 + (64 - this.direction));
                        }
                        else if (temp == 2) {
                            this.onDamaged();
                        }
                    }
                }
                this.wallHit = (byte) hitCode;
            }
        }
        // second pass, only when the first one hit nothing
        if ((temp = GameState.world.unitTypes[this.typeIndex].verticalMode) != 0 && this.wallHit == 0 && this.floorHit == 0) {
            stepX = GameState.trig.data[this.direction << 1] * this.speed / 16;
            stepY = GameState.trig.data[(this.direction << 1) + 1] * this.speed / 16;
            if ((GameState.world.unitTypes[this.typeIndex].flags & 0x2) != 0x2) {
                hitCode = GameState.tileMap.isClimbable(savedPos[0] >> 4, savedPos[1] + stepY >> 4);
                if (hitCode != 0) {
                    if (temp == 1) {
                        this.pos[1] = savedPos[1];
                    }
                    else if (temp == 3) {
                        this.pos[1] = savedPos[1];
                        this.direction = (byte)(96 + (96 - this.direction));
                    }
                    else if (temp == 2) {
                        this.onDamaged();
                    }
                }
                this.floorHit = (byte) hitCode;
            }
            else {
                hitCode = GameState.tileMap.isClimbable(savedPos[0] >> 4, (savedPos[1] + stepY >> 4) - (GameState.world.frameSets[this.frameSet].origin[1] << 1));
                if (hitCode != 0) {
                    savedPos[1] += 16;
                    this.pos[1] = savedPos[1];
                    if (this.jumpSpeed != 0) {
                        this.jumpSpeed = 0;
                    }
                    if (this.fallSpeed == 0) {
                        this.fallSpeed = 1;
                    }
                    if (temp == 2) {
                        this.onDamaged();
                    }
                }
                this.floorHit = (byte) hitCode;
            }
            if ((GameState.world.unitTypes[this.typeIndex].flags & 0x2) != 0x2) {
                hitCode = GameState.tileMap.isClimbable(savedPos[0] + stepX >> 4, savedPos[1] >> 4);
                if (hitCode != 0) {
                    if (temp == 1) {
                        this.pos[0] = savedPos[0];
                    }
                    else if (temp == 3) {
                        this.pos[0] = savedPos[0];
                        this.direction = (byte)(64 + (64 - this.direction));
                    }
                    else if (temp == 2) {
                        this.onDamaged();
                    }
                }
                this.wallHit = (byte) hitCode;
            }
            else {
                hitCode = GameState.tileMap.isClimbable(savedPos[0] + stepX >> 4, (savedPos[1] >> 4) - 2);
                if (hitCode != 0) {
                    if (temp == 1) {
                        this.pos[0] = savedPos[0];
                    }
                    else if (temp == 3) {
                        this.pos[0] = savedPos[0];
                        this.direction = (byte)(64 + (64 - this.direction));
                    }
                    else if (temp == 2) {
                        this.onDamaged();
                    }
                }
                else {
                    hitCode = GameState.tileMap.isClimbable(savedPos[0] + stepX >> 4, (savedPos[1] >> 4) - (GameState.world.frameSets[this.frameSet].origin[1] << 1));
                    if (hitCode != 0) {
                        if (temp == 1) {
                            this.pos[0] = savedPos[0];
                        }
                        else if (temp == 3) {
                            this.pos[0] = savedPos[0];
                            this.direction = (byte)(64 + (64 - this.direction));
                        }
                        else if (temp == 2) {
                            this.onDamaged();
                        }
                    }
                }
                this.wallHit = (byte) hitCode;
            }
        }
    }
    
    /**
     * First half of the parent link, run before the tick's motion. For followMode 1, when the
     * parent still holds the recorded serial and is not inactive, the previous parent position is
     * subtracted so pos becomes relative; trackParent adds the parent's new position back after
     * motion. A suspended parent (state 2) suspends the child, and a gone or respawned parent
     * deactivates it. followMode 2 instead shifts the sprite by this tick's GameState scroll
     * deltas.
     */
    public void followParent() {
        if (GameState.world.unitTypes[this.typeIndex].followMode == 0) {
            return;
        }
        if (GameState.world.unitTypes[this.typeIndex].followMode == 1 && this.parent != null) {
            if (this.parent.serial == this.parentId && this.parent.state != 0) {
                if (this.parent.state == 2) {
                    this.state = 2;
                }
                else {
                    this.state = 1;
                    // Example: a child at 200 with the parent recorded at 160 becomes 40; if the
                    // parent ends the tick at 176, trackParent puts the child at 216 plus any
                    // movement of its own.
                    this.pos[0] -= this.parentPos[0];
                    this.pos[1] -= this.parentPos[1];
                }
            }
            else {
                this.state = 0;
            }
        }
        if (GameState.world.unitTypes[this.typeIndex].followMode == 2) {
            this.pos[0] += GameState.scrollDx;
            this.pos[1] += GameState.scrollDy;
        }
    }
    
    /**
     * Second half of the link, run after motion: it records the parent's current position and adds
     * it back to the relative pos left by followParent. Within update it runs only while state is
     * 1, so it always pairs with a subtraction made earlier in that tick.
     */
    public void trackParent() {
        if (GameState.world.unitTypes[this.typeIndex].followMode == 1 && this.parent != null) {
            if (this.parent.serial == this.parentId && this.parent.state != 0) {
                this.parentPos[0] = this.parent.pos[0];
                this.parentPos[1] = this.parent.pos[1];
                this.pos[0] += this.parentPos[0];
                this.pos[1] += this.parentPos[1];
            }
            else {
                this.state = 0;
            }
        }
    }
    
    /**
     * Switches to another animation of the current frame set and restarts it at its first frame,
     * stepping forward, with the same delay + 1 first-frame timing as spawn.
     */
    public void setAnimation(final byte animIndex) {
        this.animIndex = animIndex;
        this.frameTimer = (byte)(GameState.world.frameSets[this.frameSet].frameDelay[animIndex] + 1);
        this.frame = GameState.world.frameSets[this.frameSet].frameStart[animIndex];
        this.frameStep = 1;
    }
    
    /**
     * Advances the frame according to the animation's mode from the frame set. Mode 0 holds the
     * frame, and modes 5 and 6 pick it from angle or direction. The timed modes step every
     * frameDelay ticks; when they pass frameEnd they hold the last frame (4), deactivate the
     * sprite (3), restart at frameStart (1) or turn around (2).
     */
    public void animate() {
        if (GameState.world.frameSets[this.frameSet].animMode[this.animIndex] == 0) {
            return;
        }
        if (GameState.world.frameSets[this.frameSet].animMode[this.animIndex] == 5) {
            if (this.angle > 127) {
                this.angle -= 128;
            }
            if (this.angle < 0) {
                this.angle += 128;
            }
            // In modes 5 and 6, frameDelay is the width of one frame in 1/128 turns; adding half
            // of it rounds to the nearest frame, and the wrap maps headings near a full turn to
            // frame 0. Example: with width 16, angle 10 gives 18 / 16 = offset 1, and angle 120
            // gives 128, wrapped to 0, offset 0.
            this.frameCalc = this.angle + (GameState.world.frameSets[this.frameSet].frameDelay[this.animIndex] >> 1);
            if (this.frameCalc > 127) {
                this.frameCalc -= 128;
            }
            if (this.frameCalc < 0) {
                this.frameCalc += 128;
            }
            this.frameOffset = this.frameCalc / GameState.world.frameSets[this.frameSet].frameDelay[this.animIndex];
            this.frame = (byte)(GameState.world.frameSets[this.frameSet].frameStart[this.animIndex] + this.frameOffset);
            // Offsets beyond frameEnd are folded back by subtracting frameEnd.
            if (this.frame > GameState.world.frameSets[this.frameSet].frameEnd[this.animIndex]) {
                this.frame -= GameState.world.frameSets[this.frameSet].frameEnd[this.animIndex];
            }
            return;
        }
        if (GameState.world.frameSets[this.frameSet].animMode[this.animIndex] == 6) {
            if (this.direction > 127) {
                this.direction -= 128;
            }
            if (this.direction < 0) {
                this.direction += 128;
            }
            // Same rounding as mode 5, but driven by the heading.
            this.frameCalc = this.direction + (GameState.world.frameSets[this.frameSet].frameDelay[this.animIndex] >> 1);
            if (this.frameCalc > 127) {
                this.frameCalc -= 128;
            }
            if (this.frameCalc < 0) {
                this.frameCalc += 128;
            }
            this.frameOffset = this.frameCalc / GameState.world.frameSets[this.frameSet].frameDelay[this.animIndex];
            this.frame = (byte)(GameState.world.frameSets[this.frameSet].frameStart[this.animIndex] + this.frameOffset);
            if (this.frame > GameState.world.frameSets[this.frameSet].frameEnd[this.animIndex]) {
                this.frame -= GameState.world.frameSets[this.frameSet].frameEnd[this.animIndex];
            }
            return;
        }
        --this.frameTimer;
        if (this.frameTimer <= 0) {
            // Later frames last exactly frameDelay ticks.
            this.frameTimer = GameState.world.frameSets[this.frameSet].frameDelay[this.animIndex];
            this.frame += this.frameStep;
            if (this.frame > GameState.world.frameSets[this.frameSet].frameEnd[this.animIndex]) {
                if (GameState.world.frameSets[this.frameSet].animMode[this.animIndex] == 4) {
                    // Mode 4 steps back from the overshoot, so the last frame stays shown.
                    --this.frame;
                }
                else if (GameState.world.frameSets[this.frameSet].animMode[this.animIndex] == 3) {
                    this.state = 0;
                }
                else if (GameState.world.frameSets[this.frameSet].animMode[this.animIndex] == 1) {
                    this.frame = GameState.world.frameSets[this.frameSet].frameStart[this.animIndex];
                }
                else if (GameState.world.frameSets[this.frameSet].animMode[this.animIndex] == 2) {
                    // Ping-pong: stays on the last frame and steps backward; the branch below
                    // turns it forward again at frameStart.
                    this.frame = GameState.world.frameSets[this.frameSet].frameEnd[this.animIndex];
                    this.frameStep = -1;
                }
            }
            else if (this.frame < GameState.world.frameSets[this.frameSet].frameStart[this.animIndex]) {
                this.frame = GameState.world.frameSets[this.frameSet].frameStart[this.animIndex];
                this.frameStep = 1;
            }
        }
    }
    
    /**
     * Applies one hit: destructible units lose one life, fire their kind-1 triggers with force and
     * notify the midlet, and type 0 also gets a collide callback. The life test runs for every
     * unit, so a non-destructible type whose life is already 0 or below is also removed on its
     * first hit. At 0 or below, kind-2 triggers fire, the type's score is added, type 0 gets
     * onEntityLand while others get onEntityRemoved, and the sprite goes inactive.
     */
    public void onDamaged() {
        if (GameState.world.unitTypes[this.typeIndex].destructible == 1) {
            --this.life;
            this.fireTriggers(1, true);
            GameState.midlet.onEntityAdded(this);
            if (this.typeIndex == 0) {
                GameState.midlet.onEntityCollide(this, null);
            }
        }
        if (this.life <= 0) {
            this.fireTriggers(2, true);
            GameState.score += GameState.world.unitTypes[this.typeIndex].score;
            if (this.typeIndex == 0) {
                GameState.midlet.onEntityLand(this);
            }
            else {
                GameState.midlet.onEntityRemoved(this);
            }
        }
        if (this.life <= 0) {
            this.state = 0;
        }
    }
    
    /**
     * Spawns the block's unit at this sprite's pixel position plus the block offset, passing this
     * sprite as spawner, so spawn converts the point and may link the child. The heading is
     * directionOffset plus this heading by default, directionOffset plus angle for aimMode 4, or
     * for aimMode 2 the trig directionIndex from the first player unit's position and this one's,
     * without the offset.
     */
    public void spawnChild(final StatusBlock block) {
        stepX = this.pos[0] >> 4;
        stepY = this.pos[1] >> 4;
        temp = block.directionOffset + this.direction;
        if (block.aimMode == 4) {
            temp = block.directionOffset + this.angle;
        }
        else if (block.aimMode == 2) {
            temp = GameState.trig.directionIndex(GameState.world.playerUnits[0].pos[0], GameState.world.playerUnits[0].pos[1], this.pos[0], this.pos[1]);
        }
        // Coordinates are cast to short and the heading to byte, so a heading sum of 200 becomes
        // -56, which move wraps to 72.
        GameState.world.spawnUnit(block.unitType, block.script, (short)(stepX + block.offset[0]), (short)(stepY + block.offset[1]), (byte) temp, block.speed, this);
    }
    
    /**
     * Spawns from the trigger in the given slot at once, whatever its event kind or flag; an empty
     * slot does nothing.
     */
    public void trigger(final int index) {
        if (GameState.world.triggers[GameState.world.unitTypes[this.typeIndex].triggerIds[index]] != null) {
            this.spawnChild(GameState.world.triggers[GameState.world.unitTypes[this.typeIndex].triggerIds[index]]);
        }
    }
    
    /**
     * Spawns from each of the six slots whose trigger exists and matches kind, provided the slot
     * is flagged or force is set. Unforced kind 0 is periodic: the counter must pass period first,
     * so with period 3 the counts 1, 2 and 3 skip and the 4th call spawns, then counting starts
     * over.
     */
    public void fireTriggers(final int kind, final boolean force) {
        for (int i = 0; i < 6; ++i) {
            if ((this.triggered[i] || force) && GameState.world.triggers[GameState.world.unitTypes[this.typeIndex].triggerIds[i]] != null && GameState.world.triggers[GameState.world.unitTypes[this.typeIndex].triggerIds[i]].event == kind) {
                if (kind == 0 && !force) {
                    ++this.triggerCounts[i];
                    if (this.triggerCounts[i] <= GameState.world.triggers[GameState.world.unitTypes[this.typeIndex].triggerIds[i]].period) {
                        continue;
                    }
                    this.triggerCounts[i] = 0;
                }
                this.spawnChild(GameState.world.triggers[GameState.world.unitTypes[this.typeIndex].triggerIds[i]]);
            }
        }
    }
    
    /**
     * Looks two pixels below the position: codes 0 and 4 leave the sprite airborne and add gravity
     * to a non-negative fallSpeed, replacing anything 64 or above with maxFallSpeed. Otherwise the
     * sprite lands: falling stops, the fractional bits are dropped and the tile's slope offset is
     * added in whole pixels. The offset uses tile 0 when the code at the position is 4 and the
     * tile found there otherwise.
     */
    public void snapToGround() {
        stepX = this.pos[0] >> 4;
        stepY = this.pos[1] >> 4;
        hitCode = GameState.tileMap.getCollisionType(stepX, stepY + 2);
        if (hitCode == 0 || hitCode == 4) {
            if (this.fallSpeed >= 0) {
                this.fallSpeed += GameState.gravity;
            }
            if (this.fallSpeed >= 64) {
                this.fallSpeed = GameState.maxFallSpeed;
            }
            return;
        }
        hitCode = GameState.tileMap.getCollisionType(stepX, stepY);
        if (hitCode == 4) {
            this.fallSpeed = 0;
            // Example: y 1637 (pixel 102, fraction 5) becomes 1632 before the slope offset is
            // added.
            this.pos[1] -= (this.pos[1] & 0xF);
            this.pos[1] += GameState.tileMap.getSlopeOffset(stepX, stepY, 0) << 4;
        }
        else {
            this.fallSpeed = 0;
            hitCode = GameState.tileMap.tileAt(stepX, stepY);
            this.pos[1] -= (this.pos[1] & 0xF);
            this.pos[1] += GameState.tileMap.getSlopeOffset(stepX, stepY, hitCode) << 4;
        }
    }
    
    /**
     * Vertical speed update, run after collisions. Flag 0x2 units that are not jumping snap to or
     * fall toward the ground. Any jumping unit has positive falling cancelled and its jump slowed
     * by gravity each tick; once the jump reaches zero it starts falling at 1, which for flag 0x2
     * units hands over to snapToGround on the next tick. Example: jump 10 with gravity 3 goes 7,
     * 4, 1, then stops.
     */
    public void applyGravity() {
        if ((GameState.world.unitTypes[this.typeIndex].flags & 0x2) == 0x2 && this.jumpSpeed == 0) {
            this.snapToGround();
        }
        else if (this.jumpSpeed != 0) {
            if (this.fallSpeed > 0) {
                this.fallSpeed = 0;
            }
            this.jumpSpeed -= GameState.gravity;
            if (this.jumpSpeed <= 0) {
                this.jumpSpeed = 0;
                this.fallSpeed = 1;
            }
        }
    }
    
    /**
     * Applies the type's off-screen rules per axis, using isOnScreen with axis 0 and then axis 1:
     * mode 1 deactivates, and mode 2 suspends while off screen and resumes to state 1 once back.
     * Inactive sprites are skipped, so this never revives them. An off-screen X result returns
     * before the Y rule is checked.
     */
    public void checkOnScreen() {
        if (this.state == 0) {
            return;
        }
        if (!GameState.tileMap.isOnScreen(0, this)) {
            if (GameState.world.unitTypes[this.typeIndex].offScreenX == 1) {
                this.state = 0;
            }
            else if (GameState.world.unitTypes[this.typeIndex].offScreenX == 2) {
                this.state = 2;
            }
            return;
        }
        if (GameState.world.unitTypes[this.typeIndex].offScreenX == 2) {
            this.state = 1;
        }
        if (!GameState.tileMap.isOnScreen(1, this)) {
            if (GameState.world.unitTypes[this.typeIndex].offScreenY == 1) {
                this.state = 0;
            }
            else if (GameState.world.unitTypes[this.typeIndex].offScreenY == 2) {
                this.state = 2;
            }
        }
        else if (GameState.world.unitTypes[this.typeIndex].offScreenY == 2) {
            this.state = 1;
        }
    }
    
    public void update() {
        // Runs even in state 2, so a suspended child can follow its parent back to state 1 before
        // the state check below.
        this.followParent();
        if (this.state == 1) {
            this.animate();
            this.move();
            this.resolveCollisions();
            this.applyGravity();
            this.trackParent();
            this.fireTriggers(0, false);
        }
        this.checkOnScreen();
    }
    
    /**
     * The midlet's getPaintLayer decides: -2 draws nothing, -1 draws the current frame unless type
     * flag 0x1 is set, and any other value is used as the image index in this frame set's slot. In
     * both drawing cases the image is centred at the pixel position minus the frame origin plus
     * the view centre.
     */
    public void draw(final Graphics graphics) {
        temp = GameState.midlet.getPaintLayer(this, graphics);
        if (temp == -2) {
            return;
        }
        if (temp != -1) {
            graphics.drawImage(GameState.images.slots[this.frameSet].images[temp], (this.pos[0] >> 4) - GameState.world.frameSets[this.frameSet].origin[0] + GameState.viewCenterX, (this.pos[1] >> 4) - GameState.world.frameSets[this.frameSet].origin[1] + GameState.viewCenterY, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if ((GameState.world.unitTypes[this.typeIndex].flags & 0x1) == 0x0) {
            graphics.drawImage(GameState.images.slots[this.frameSet].images[this.frame], (this.pos[0] >> 4) - GameState.world.frameSets[this.frameSet].origin[0] + GameState.viewCenterX, (this.pos[1] >> 4) - GameState.world.frameSets[this.frameSet].origin[1] + GameState.viewCenterY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    /**
     * Moves this sprite out of an overlap described by the box edges in world (first*, second*),
     * which are set outside this method. Types with flag 0x8 shift by a whole box height, nudge
     * one pixel sideways when the horizontal overlap is under 8 pixels, then drop the fractional
     * bits. Other types move only when the needed shift is within 4 pixels (64 units), trying the
     * vertical shift first and otherwise the horizontal one.
     */
    public void steerAround(final World world, final boolean upward, final Sprite sprite) {
        if ((world.unitTypes[this.typeIndex].flags & 0x8) == 0x8) {
            if (upward) {
                if (world.secondBottom < world.firstTop) {
                    // The difference is computed before the shift, so a box 3 pixels tall moves
                    // the sprite up 48 units.
                    this.pos[1] -= world.firstBottom - world.firstTop << 4;
                    if (world.firstLeft < world.secondLeft && world.firstRight - world.secondLeft < 8) {
                        this.pos[0] -= 16;
                    }
                    if (world.firstLeft > world.secondLeft && world.secondRight - world.firstLeft < 8) {
                        this.pos[0] += 16;
                    }
                    if (this.fallSpeed > 0) {
                        this.fallSpeed = 0;
                    }
                }
                else if (world.secondBottom == world.firstTop) {
                    // Boxes exactly touching: sidestep one pixel, to the left when first starts at
                    // or left of second.
                    if (world.firstLeft <= world.secondLeft) {
                        this.pos[0] -= 16;
                    }
                    else {
                        this.pos[0] += 16;
                    }
                }
            }
            else if (world.firstTop < world.secondBottom) {
                this.pos[1] -= world.secondTop - world.secondBottom << 4;
                if (world.firstLeft < world.secondLeft && world.firstRight - world.secondLeft < 8) {
                    this.pos[0] += 16;
                }
                if (world.firstLeft > world.secondLeft && world.secondRight - world.firstLeft < 8) {
                    this.pos[0] -= 16;
                }
                if (this.fallSpeed > 0) {
                    this.fallSpeed = 0;
                }
            }
            else if (world.secondBottom == world.firstTop) {
                if (world.secondLeft <= world.firstLeft) {
                    this.pos[0] -= 16;
                }
                else {
                    this.pos[0] += 16;
                }
            }
            this.pos[0] -= (this.pos[0] & 0xF);
            this.pos[1] -= (this.pos[1] & 0xF);
            return;
        }
        if (world.secondBottom < world.firstTop) {
            // Compared in fixed units, so ±64 allows up to 4 pixels. Example: a height of 3 gives
            // -48, within range, and the sprite rises (3 - 1) << 4 = 32 units, one pixel less than
            // the full height.
            stepY = -(world.firstBottom - world.firstTop) << 4;
            if (stepY >= -64 && stepY <= 64) {
                this.pos[1] -= world.firstBottom - world.firstTop - 1 << 4;
                if (this.fallSpeed > 0) {
                    this.fallSpeed = 0;
                }
                return;
            }
        }
        else {
            // Downward case: push by the second box's height when it is within 4 pixels, ending a
            // jump and starting a fall.
            stepY = world.secondTop - world.secondBottom << 4;
            if (stepY >= -64 && stepY <= 64) {
                this.pos[1] += world.secondTop - world.secondBottom << 4;
                if (this.jumpSpeed != 0) {
                    this.jumpSpeed = 0;
                    if (this.fallSpeed == 0) {
                        this.fallSpeed = 1;
                    }
                }
                return;
            }
        }
        // Reached only when the vertical correction was out of range; the horizontal push uses the
        // same 4-pixel limit.
        if (world.firstLeft < world.secondLeft) {
            stepX = -(world.firstRight - world.secondLeft) << 4;
            if (stepX >= -64 && stepX <= 64) {
                this.pos[0] -= world.firstRight - world.secondLeft << 4;
            }
        }
        else {
            stepX = world.secondRight - world.firstLeft << 4;
            if (stepX >= -64 && stepX <= 64) {
                this.pos[0] += world.secondRight - world.firstLeft << 4;
            }
        }
    }
    
    /**
     * For flag 0x2 units, moves this sprite's pixel y onto the other sprite's pixel y, keeping the
     * fraction, when it is at most 8 pixels lower. A higher sprite is always pulled down, since
     * the difference is then negative. Example: pixel 105 against 100 gives 5, so pos[1] drops by
     * 80 units. A non-negative fallSpeed is then cleared.
     */
    public void alignTo(final Sprite sprite) {
        if ((GameState.world.unitTypes[this.typeIndex].flags & 0x2) != 0x2) {
            return;
        }
        stepY = (this.pos[1] >> 4) - (sprite.pos[1] >> 4);
        if (stepY > 8) {
            return;
        }
        this.pos[1] -= stepY << 4;
        if (this.fallSpeed >= 0) {
            this.fallSpeed = 0;
        }
    }
}
