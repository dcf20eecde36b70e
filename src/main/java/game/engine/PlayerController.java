/*
 * Runs one frame of player input for a sprite and does nothing while its state is 0. Speed is
 * cleared, held keys pick a heading in steps of 16 (left 96, right 32, up 64, down 0, with
 * diagonals between), and the position is clamped to the view. Up then jumps or enters a door, and
 * down crouches or drops through a tile. A chosen heading becomes direction and speed; fire,
 * position publishing and the midlet hooks run last. The constructor registers the instance as
 * GameState.playerControl.
 */
package game.engine;

class PlayerController {
    int heading = 0;
    static boolean crouching = false;
    static int crouchOffset = 0;

    public PlayerController() {
        GameState.playerControl = this;
    }

    public void update(Sprite sprite, boolean onDropTile) {
        if(sprite.state == 0)
            return;
        crouching = false;

        if(sprite.speed > 0) {
            sprite.speed = 0;
            sprite.direction = 0;
        }
        // -1 means no movement this frame; at the end it also decides between the crouch case and
        // the idle update.
        heading = -1;

        // resolve target direction from held keys
        if(GameState.keyLeft) {
            if(GameState.sideKeyMode == 1) {
                heading = 96;
                GameState.midlet.getEntityState(sprite, 0, false);
            }
        } else if(GameState.keyRight && GameState.sideKeyMode == 1) {
            heading = 32;
            GameState.midlet.getEntityState(sprite, 1, false);
        }

        // clamp to bounds
        if(sprite.pos[0] >> 4 < -GameState.viewCenterX)
            sprite.pos[0] = -GameState.viewCenterX << 4;
        if(sprite.pos[0] >> 4 > GameState.viewCenterX)
            sprite.pos[0] = GameState.viewCenterX << 4;
        if(sprite.pos[1] >> 4 < -GameState.viewCenterY)
            sprite.pos[1] = -GameState.viewCenterY << 4;
        if(sprite.pos[1] >> 4 > GameState.viewCenterY)
            sprite.pos[1] = GameState.viewCenterY << 4;

        if(GameState.keyUp) {
            if(GameState.upKeyMode == 1) {
                if(heading == 96)
                    heading = 80;
                else if(heading == 32)
                    heading = 48;
                else
                    heading = 64;
            } else if(GameState.upKeyMode == 2 && GameState.upPressed && sprite.fallSpeed == 0 && sprite.jumpSpeed == 0)
                sprite.jumpSpeed = GameState.jumpPower;
            // Order matters: findDoor sets doorIndex and exitPos before canHandleKey and
            // moveThroughDoor read them; setting fadeOffset to 0 starts the wipe.
            if(GameState.upPressed && GameState.doorMode == 1 && sprite.fallSpeed == 0 && CollisionMap.findDoor(sprite.pos[0], sprite.pos[1]) && GameState.midlet.canHandleKey(CollisionMap.doorIndex)) {
                sprite.jumpSpeed = 0;
                CollisionMap.moveThroughDoor(sprite, sprite.pos[0], sprite.pos[1]);
                CollisionMap.fadeOffset = 0;
            }
            GameState.midlet.getEntityState(sprite, 2, false);
        } else if(GameState.keyDown) {
            if(GameState.downKeyMode == 1) {
                if(heading == 96)
                    heading = 112;
                else if(heading == 32)
                    heading = 16;
                else
                    heading = 0;
            } else if(GameState.downKeyMode == 2 && sprite.fallSpeed == 0 && sprite.jumpSpeed == 0) {
                crouching = true;
                heading = -1;
            }
            if(GameState.downPressed && GameState.dropMode == 1 && onDropTile && sprite.fallSpeed == 0 && sprite.jumpSpeed == 0) {
                // 80 units is 5 pixels, moving the sprite below the tile before the fall starts.
                sprite.pos[1] = sprite.pos[1] + 80;
                sprite.fallSpeed = GameState.gravity;
            }
            crouchOffset = GameState.midlet.getEntityState(sprite, 3, crouching);
        }

        // With no heading, crouching skips the idle update.
        if(heading != -1) {
            sprite.direction = (byte)heading;
            sprite.speed = GameState.playerSpeed;
        } else if(!crouching)
            GameState.midlet.onEntityUpdate(sprite);

        if(GameState.firePressed)
            GameState.midlet.onEntityHit(sprite, crouching);

        // Published after clamping and any door move.
        GameState.playerX = sprite.pos[0];
        GameState.playerY = sprite.pos[1];
        GameState.midlet.onEntityDeath(sprite);
    }
}
