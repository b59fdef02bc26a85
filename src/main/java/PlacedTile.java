/**
 * One placed tile of a map frame.
 */
public class PlacedTile
{
    /** Source x, y, width, height in the tileset, then one unused short. */
    public short[] rect;
    public int x;
    /**
     * Filled in as part of the TileMap that MapRenderer.loadMap reads.
     */
    public int y;
    public int rotation;
}
