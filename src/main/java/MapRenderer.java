/*
 * Loads binary tile maps and draws their tiles through Nokia DirectGraphics. Constructing a
 * MapRenderer fills the static maps array with two TileMaps read by loadMap. drawTiles then picks
 * one animation frame of a layer from a time value and passes each placed tile to drawTile.
 * packRotation merges the caller's transform with the tile's stored rotation and mirror bits into
 * a DirectGraphics transform. drawTile uses that transform to place the whole tileset image under
 * a clip that shows only the tile's rectangle, taking the image from FightCanvas.mapImages by the
 * map's imageIndex.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// FIXME это не Map, а TileRender

public class MapRenderer
{

    public static TileMap[] maps;

    /**
     * Reads big-endian shorts in this order: a count of source rectangles of five shorts each,
     * then a layer count, then per layer a frame count, then per frame a tile count followed by
     * four shorts per tile. A stream that ends early throws an IOException, which propagates to
     * the caller.
     */
    public TileMap loadMap(String mapName, int mapIndex) throws IOException
    {
        //TODO кешировать тайлы, если они встречаются в нескольких слоях /
        InputStream in = getClass().getResourceAsStream("/" + mapName + ".ba");
        DataInputStream dataStream = new DataInputStream(in);

        short[][] tiles = new short[dataStream.readShort()][];
        for (int i = 0; i < tiles.length; i++)
        {
            tiles[i] = new short[5];
            for (int j = 0; j < 5; j++)
            {
                tiles[i][j] = dataStream.readShort();
            }
        }
        TileMap map = new TileMap();
        map.layers = new PlacedTile[dataStream.readShort()][][];
        for (int i = 0; i < map.layers.length; i++)
        {
            map.layers[i] = new PlacedTile[dataStream.readShort()][];
            for (int j = 0; j < map.layers[i].length; j++)
            {
                map.layers[i][j] = new PlacedTile[dataStream.readShort()];
                for (int k = 0; k < map.layers[i][j].length; k++)
                {
                    map.layers[i][j][k] = new PlacedTile();
                    // The first short indexes the rectangle table; the row array is shared by
                    // reference by every tile that uses it, and an index out of range throws
                    // ArrayIndexOutOfBoundsException.
                    map.layers[i][j][k].rect = tiles[dataStream.readShort()];
                    map.layers[i][j][k].x = dataStream.readShort();
                    map.layers[i][j][k].y = dataStream.readShort();
                    map.layers[i][j][k].rotation = dataStream.readShort();
                }
            }
        }
        map.imageIndex = mapIndex;
        dataStream.close();
        return map;
    }

    /**
     * Each construction reads both maps again and replaces the static maps array; drawTiles needs
     * one instance to have been built first.
     */
    MapRenderer() throws IOException
    {
        buffer = new int[4];
        maps = new TileMap[2];
        maps[0] = loadMap("alien_map", 0);
        maps[1] = loadMap("pred_map", 1);
    }

    private static int[] buffer;
    /**
     * Indexed by bits 3 to 5 of a tile's rotation: 0, 1, 2 and 4 give quarter turns and the other
     * values give -1.
     */
    private static int[] rotationAngles =
    {
        0, 90, 180, -1, 270, -1, -1, -1,
    };

    // Combines the layer transform with the tile's own rotation and mirror flags
    private static final int packRotation(int transformKey, int customRotation)
    {
        // Example: transformKey 8192 and customRotation 12 give bits 3 to 5 equal to 1, so 90
        // degrees, and (90 + 0) % 360 = 90. roll is 1, vMirror is 2, and (1 ^ 2) << 13 | 90 =
        // 24666. A -1 angle with no layer rotation stays -1, because Java's % keeps the sign, and
        // drawTile handles it in its default case.
        int rotation =
                (rotationAngles[(customRotation >> 3) & 0x7] +
                (transformKey & (0xFFF))) // rotation
                % 360;
        int roll =
                transformKey >> 13; // flip flags
        int hMirror =
                (customRotation & 2) >> 1; // horizontal mirror
        // vMirror is shifted to value 2 and hMirror to value 1, so after << 13 they become 8192
        // and 16384, the DirectGraphics horizontal and vertical flip values; XOR with roll toggles
        // flips that transformKey already requests.
        int vMirror =
                (customRotation & 4) >> 1; // vertical mirror
        return
                (roll ^ (hMirror | vMirror)) << 13 | rotation;
    }

    public static void drawTiles(DirectGraphics g2d, Graphics g, int screenX, int screenY, int mapIndex, int layer, int rotation, int time)
    {
        TileMap map = maps[mapIndex];
        PlacedTile[][] tileSet = map.layers[layer];
        // Frames advance every 100 time units and wrap around: with time 350 and three frames, 350
        // / 100 = 3 and 3 % 3 = 0, so frame 0 is drawn.
        PlacedTile[] tiles = tileSet[(time / 100) % tileSet.length];
        for (int i = 0; i < tiles.length; i++)
        {
            drawTile(g2d, g, screenX, screenY, tiles[i].rect, packRotation(rotation, tiles[i].rotation), FightCanvas.mapImages[map.imageIndex], tiles[i].x, tiles[i].y);
        }
    }

    private static void drawTile(DirectGraphics g2d, Graphics g, int screenX, int screenY, short[] tile, int rotation, Image tileset, int x, int y)
    {
        int ox,oy;
        int clX,clY;
        int clW,clH;
        int tsW = tileset.getWidth();
        int tsH = tileset.getHeight();
        // tile holds the source x, y, width and height in the tileset at indices 0 to 3. Each pair
        // of labels gives the same image: a horizontal flip equals a vertical flip plus 180
        // degrees, and both flips plus 180 degrees give no change, so 8192 and 16564 share a
        // layout.
        switch (rotation)
        {
          case 8192: case 16564: // hMirror
                              // Once mirrored, the tile's left edge lies tsW - tile[0] - tile[2]
                              // from the image's left, so subtracting that puts the tile at clX;
                              // the destination x is also mirrored around screenX.
                              ox = screenX - tile[2] + x - (tsW - tile[0] - tile[2]);
                              oy = screenY - y - tile[1];
                              clX = screenX - tile[2] + x;
                              clY = screenY - y;
                              clW = tile[2];
                              clH = tile[3];
                              break;
          case 0: case 24756:
                              // Tile positions are subtracted from the screen origin. With screenX
                              // 100, x 10 and tile[0] 32, ox = 58 and clX = 90, so tileset column
                              // 32 lands at screen column 90.
                              ox = screenX - x - tile[0];
                              oy = screenY - y - tile[1];
                              clX = screenX - x;
                              clY = screenY - y;
                              clW = tile[2];
                              clH = tile[3];
                              break;
          case 16384: case 8372: // vMirror
                              ox = screenX - x - tile[0];
                              oy = screenY - tile[3] + y - (tsH - tile[1] - tile[3]);
                              clX = screenX - x;
                              clY = screenY - tile[3] + y;
                              clW = tile[2];
                              clH = tile[3];
                              break;
          case 180: case 24576: //flip
                              ox = screenX - tile[2] + x - (tsW - tile[0] - tile[2]);
                              oy = screenY - tile[3] + y - (tsH - tile[1] - tile[3]);
                              clX = screenX - tile[2] + x;
                              clY = screenY - tile[3] + y;
                              clW = tile[2];
                              clH = tile[3];
                              break;
          case 24666: case 270: // rotated 270
                              ox = screenX - tile[3] + y - (tsH - tile[1] - tile[3]);
                              oy = screenY - x - tile[0];
                              clX = screenX - tile[3] + y;
                              clY = screenY - x;
                              clW = tile[3];
                              clH = tile[2];
                              break;
          case 24846: case 90: // rotated 90
                              ox = screenX - y - tile[1];
                              oy = screenY - tile[2] + x - (tsW - tile[0] - tile[2]);
                              clX = screenX - y;
                              clY = screenY - tile[2] + x;
                              clW = tile[3];
                              clH = tile[2];
                              break;
          case 8282: case 16654:
                              ox = screenX - tile[3] + y - (tsH - tile[1] - tile[3]);
                              oy = screenY - tile[2] + x - (tsW - tile[0] - tile[2]);
                              clX = screenX - tile[3] + y;
                              clY = screenY - tile[2] + x;
                              clW = tile[3];
                              clH = tile[2];
                              break;
          // Catches the remaining transforms, such as 16474 (vertical flip plus 90) and 8462
          // (horizontal flip plus 270), which transpose the tile with no extra offset, and the
          // negative values from packRotation.
          default:
                              ox = screenX - y - tile[1];
                              oy = screenY - x - tile[0];
                              clX = screenX - y;
                              clY = screenY - x;
                              clW = tile[3];
                              clH = tile[2];
        }



        // The whole tileset is drawn, offset so the tile's region falls on this rectangle, and the
        // clip limits the output to that one tile. The clip stays set after return, so later
        // drawing on g must reset it.
        g.setClip(clX, clY, clW, clH);
        g2d.drawImage(tileset, ox, oy, Graphics.TOP | Graphics.LEFT, rotation);
    }
}
