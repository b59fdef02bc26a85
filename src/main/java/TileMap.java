/**
 * A tile map read by MapRenderer.loadMap: layers of animation frames of placed tiles.
 */
public class TileMap
{
    /** [layer][frame][placement] */
    public PlacedTile[][][] layers;
    /** Index of the tileset image in FightCanvas.mapImages. */
    public int imageIndex;
}
