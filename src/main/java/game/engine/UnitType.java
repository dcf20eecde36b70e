package game.engine;

class UnitType {
    byte enemySide;
    byte startLife;
    byte frameSetIndex;
    byte followMode;
    byte horizontalMode;
    byte hitsPlayerSide;
    byte hitsEnemySide;
    byte group;
    byte verticalMode;
    byte destructible;
    byte offScreenX;
    byte offScreenY;
    byte flags;
    byte score;
    byte[] triggerIds = new byte[6];
}
