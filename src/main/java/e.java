/**
 * A tile map read by MapRenderer.loadMap: layers of animation frames of placed tiles.
 */
public class e
{
    /** [layer][frame][placement] */
    public b[][][] layers;
    /** Index of the tileset image in FightCanvas.mapImages. */
    public int imageIndex;
}
