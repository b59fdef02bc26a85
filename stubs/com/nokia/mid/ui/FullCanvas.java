// Stand-in for the Nokia UI API's FullCanvas (not served by any registry): a Canvas that takes
// the whole screen. The soft keys reach keyPressed as -6 (left) and -7 (right).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
