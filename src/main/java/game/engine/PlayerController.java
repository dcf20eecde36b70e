package game.engine;

class PlayerController {
    int animState = 0;
    static boolean pending = false;
    static int lastResult = 0;

    public PlayerController() {
        GameState.playerControl = this;
    }

    public void update(Sprite sprite, boolean flag) {
        if(sprite.state == 0)
            return;
        pending = false;

        if(sprite.speed > 0) {
            sprite.speed = 0;
            sprite.direction = 0;
        }
        animState = -1;

        // resolve target direction from held keys
        if(GameState.keyLeft) {
            if(GameState.sideKeyMode == 1) {
                animState = 96;
                GameState.midlet.getEntityState(sprite, 0, false);
            }
        } else if(GameState.keyRight && GameState.sideKeyMode == 1) {
            animState = 32;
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
                if(animState == 96)
                    animState = 80;
                else if(animState == 32)
                    animState = 48;
                else
                    animState = 64;
            } else if(GameState.upKeyMode == 2 && GameState.upPressed && sprite.fallSpeed == 0 && sprite.pauseTimer == 0)
                sprite.pauseTimer = GameState.jumpPower;
            if(GameState.upPressed && GameState.doorMode == 1 && sprite.fallSpeed == 0 && CollisionMap.checkCollision(sprite.pos[0], sprite.pos[1]) && GameState.midlet.canHandleKey(CollisionMap.hitIndex)) {
                sprite.pauseTimer = 0;
                CollisionMap.shiftPosition(sprite, sprite.pos[0], sprite.pos[1]);
                CollisionMap.fadeOffset = 0;
            }
            GameState.midlet.getEntityState(sprite, 2, false);
        } else if(GameState.keyDown) {
            if(GameState.downKeyMode == 1) {
                if(animState == 96)
                    animState = 112;
                else if(animState == 32)
                    animState = 16;
                else
                    animState = 0;
            } else if(GameState.downKeyMode == 2 && sprite.fallSpeed == 0 && sprite.pauseTimer == 0) {
                pending = true;
                animState = -1;
            }
            if(GameState.downPressed && GameState.dropMode == 1 && flag && sprite.fallSpeed == 0 && sprite.pauseTimer == 0) {
                sprite.pos[1] = sprite.pos[1] + 80;
                sprite.fallSpeed = GameState.gravity;
            }
            lastResult = GameState.midlet.getEntityState(sprite, 3, pending);
        }

        if(animState != -1) {
            sprite.direction = (byte)animState;
            sprite.speed = GameState.playerSpeed;
        } else if(!pending)
            GameState.midlet.onEntityUpdate(sprite);

        if(GameState.firePressed)
            GameState.midlet.onEntityHit(sprite, pending);

        GameState.playerX = sprite.pos[0];
        GameState.playerY = sprite.pos[1];
        GameState.midlet.onEntityDeath(sprite);
    }
}
