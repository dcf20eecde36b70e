package game.engine;

// The level's placed units: a layer of cells that spawn their unit once the camera reaches them.
class Text {
    FrameTable layer = new FrameTable();
    byte script = 0;
    int col;
    int row;

    public Text() {
        GameState.placedUnits = this;
    }

    public void init() {
        layer.load();
    }

    public void reset() {
        if (layer.cells == null) return;
        for (col = Math.max(0, GameState.worldOffsetX / GameState.tileWidth - 1); col < layer.cols && col * GameState.tileWidth <= GameState.worldOffsetX + GameState.viewWidth + GameState.tileWidth; col++) {
            for (row = Math.max(0, GameState.worldOffsetY / GameState.tileWidth - 1); row < layer.rows && row * GameState.tileWidth <= GameState.worldOffsetY + GameState.viewHeight + GameState.tileWidth; row++) {
                short[] cell = layer.cells[col * layer.rows + row];
                if (cell[0] != 0) {
                    GameState.world.spawnUnit((byte) (cell[0] - 1), (byte) cell[1], (short) (col * GameState.tileWidth - GameState.viewCenterX),
                            (short) (row * GameState.tileWidth - GameState.viewCenterY), (byte) 0, (byte) 0, null);
                    cell[0] = 0;
                }
            }
        }
    }

    public void clear() {
        layer.clear();
    }
}
