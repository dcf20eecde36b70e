package game.engine;

class UnitType {
    byte active;
    byte startLife;
    byte frameSetIndex;
    byte followMode;
    byte horizontalMode;
    byte hitEnabled;
    byte hitMask;
    byte group;
    byte verticalMode;
    byte destructible;
    byte terrainFlag;
    byte terrainFlagY;
    byte flags;
    byte score;
    byte[] triggerIds = new byte[6];
}
