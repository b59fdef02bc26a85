// Stand-in for the Nokia UI API's DirectGraphics: draws an image flipped (8192 horizontally,
// 16384 vertically) and/or turned counter-clockwise (90, 180, 270) through MIDP 2.0's
// Graphics.drawRegion. The turn is applied first, then the flips, as MapRenderer.drawTile
// places the result.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;

    // [mirrored][quarter turns counter-clockwise]
    private static final int[][] TRANSFORMS =
    {
        {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90},
        {Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270},
    };

    private final Graphics g;

    DirectGraphics(Graphics g)
    {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation)
    {
        int turns = (manipulation & 0xFFF) / 90;
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        // A vertical flip is a horizontal flip of the image turned by 180 degrees.
        if ((manipulation & FLIP_VERTICAL) != 0)
        {
            mirror = !mirror;
            turns += 2;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[mirror ? 1 : 0][turns % 4], x, y, anchor);
    }
}
