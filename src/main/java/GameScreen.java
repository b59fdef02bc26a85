/*
 * Runs the menu and information screens of a 128 by 128 pixel game on a full-screen canvas.
 * setScreen stores the screen id and builds the state that screen needs: menu items cut from
 * '#'-terminated strings, wrapped text lines, or a count of selectable fighters. keyPressed reads
 * that id to move the highlight, go back, or hand the display to a new FightCanvas. paint draws
 * according to the same id, and shared records, scores, mode and images are read from FightCanvas
 * statics. One run method serves the scrolling, cursor-blink, story-timeout and exit-delay
 * threads, each chosen by screenId when it starts.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so that each helper thread can be started with new Thread(this); run decides
 * its job from screenId.
 */
public class GameScreen extends FullCanvas implements Runnable
{
    /**
     * Drops the fighters and images held by FightCanvas and asks for a collection before loading
     * the two images that every screen layout measures. A failed load is caught and ignored.
     */
    public GameScreen(MIDlet midlet, int screenId) {
        FightCanvas.clearImages();
        FightCanvas.player = null;
        FightCanvas.opponent = null;
        System.gc();

        try {
            FightCanvas.hudImage = Image.createImage("/elitelogo.png");
            FightCanvas.logoImage = Image.createImage("/AVP_logo.png");
        } catch (Exception e)
        {}

        this.midlet = midlet;
        // fontHeight is static and is only filled in here, so code that reads it needs a
        // GameScreen to have been built first.
        fontHeight = font.getHeight();
        // Centre of the 128 pixel screen; menus are centred on textX and spaced around textY.
        textX = 64;
        textY = 64;
        // Set to -1 before the first setScreen so the opening screen starts with entry 0
        // highlighted.
        nextScreen = -1;
        setScreen(screenId);
        // paint and keyPressed return at once while active is false, so it is set only after the
        // first screen is ready.
        active = true;
    }

    /**
     * Breaks str into lines at every '\n' and wherever the running font width would reach 118
     * pixels. Letters build up in word, and a space or newline moves the word into line. When a
     * character would overflow, line is emitted if it holds more than one character and the
     * pending word carries over to the next line; otherwise the word so far is emitted alone. For
     * example, "ab\ncd" gives "ab" at the newline and "cd" at the end. An empty string gives an
     * empty array.
     */
    public static final String[] wrapText(String str) {
        Vector strings = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            boolean newline = false;
            boolean letter = false;
            char ch = str.charAt(i);

            // A newline ends the current line even if it is short, and the width count restarts
            // from zero.
            if (ch == '\n') {
                newline = true;
                line.append(word.toString());
                strings.addElement(line.toString());
                line = new StringBuffer();
                word = new StringBuffer();
                width = 0;
            } else if (ch == ' ') {
                line.append(word.toString());

                word = new StringBuffer();
            } else {
                letter = true;
                word.append("" + ch);
            }

            // Checks the width before the character counts, so a line stays strictly under 118
            // pixels.
            if ((width + font.charWidth(ch)) < 118)
            {
                if (newline || letter)
                {
                    width += font.charWidth(ch);
                } else {
                    // Adds the space only when line already has text, so spaces at the start of a
                    // wrapped line are dropped.
                    if (line.length() > 0 || (ch != ' '))
                    {
                        line.append(ch);
                        width += font.charWidth(ch);
                    }
                    word = new StringBuffer();
                }
            } else {
                // Too wide: emit the finished line and keep the current word for the next one. If
                // line is nearly empty, the word itself is too long and is emitted on its own.
                if (line.length() > 1) {
                    strings.addElement(line.toString());
                    line = new StringBuffer();
                } else {
                    strings.addElement(word.toString());
                    word = new StringBuffer();
                }

                if (!newline && !letter && ch != ' ')
                {
                    word.append(ch);
                }

                // The new line starts out as wide as the word carried into it.
                width = font.stringWidth(word.toString());
            }

        }//for

        // Flushes the last word and line, because the loop only emits a line at a newline or an
        // overflow.
        if (word.length() > 0)
        {
            line.append(word.toString());
        }

        if (line.length() > 0)
        {
            strings.addElement(line.toString());
        }

        // Copies the Vector into a String array in order, one entry per emitted line.
        Enumeration e = strings.elements();
        String[] lines = new String[strings.size()];

        int i = 0;

        while (e.hasMoreElements())
        {
            lines[i++] = (String)e.nextElement();
        }

        return lines;
    }

    /**
     * Chooses the about and exit text from the current time. After the fixed moment stored in
     * limit, it returns the alternate text and sets expired. Before that moment, the exit screen
     * gets the short intro and any other caller gets the full one. The text is returned already
     * wrapped.
     */
    String[] loadIntroText() {
        Calendar c = Calendar.getInstance();
        // limit starts from now, and each field is then overwritten, so it no longer depends on
        // the current time.
        Calendar limit = Calendar.getInstance();

        limit.set(Calendar.DAY_OF_MONTH, 25);
        limit.set(Calendar.MONTH, 0);
        limit.set(Calendar.YEAR, 2005);
        limit.set(Calendar.HOUR, 0);
        limit.set(Calendar.MINUTE, 0);
        limit.set(Calendar.SECOND, 0);
        limit.set(Calendar.MILLISECOND, 0);

        if (limit.before(c))
        {
            expired = true;
            return wrapText(dvdText);
        }
        expired = false;
        return wrapText((screenId != EXIT_SCREEN ? introText : introTextShort));
    }

    /**
     * Switches to screenId and rebuilds its state under the canvas monitor, which also guards the
     * story thread's own switch. items, lines and centeredText are cleared first. The selection is
     * settled before the switch, so individual cases can override it. Plain menu screens fall
     * through to setItems. Screens with their own layout return early, which leaves items null.
     * The exit, name and story screens each start a helper thread after screenId is set.
     */
    public synchronized void setScreen(int screenId) {
        this.screenId = screenId;
        String menuItems = null;
        items = null;
        lines = null;
        centeredText = false;

        // nextScreen is -1 when nothing is pending, otherwise a menu index to select on the next
        // screen. On the character screen it becomes -2 so that case keeps the index instead of
        // defaulting to the last entry. The opponent screen always selects its last entry.
        if (nextScreen != -1) //selection to restore when returning to a menu
        {
            selected = nextScreen;
            if (screenId == CHARACTER_SCREEN) {
                nextScreen = -2; //keep the restored selection
            } else {
                nextScreen = -1;
            }
        } else {
            selected = 0;
        }

        switch (screenId) {
            case MAIN_SCREEN:
                {
                    menuItems = mainMenuItems;
                    break;
                }    
            case OPTIONS_SCREEN:
                {
                    // Index 0 means on and 1 means off, matching the order of soundStates. The
                    // trailing '#' makes setItems produce exactly one entry.
                    soundIndex = (FightCanvas.soundEnabled ? 0 : 1);
                    menuItems = soundLabel + soundStates[soundIndex] + '#';
                    break;
                }
            case SIDE_SCREEN:
                {
                    menuItems = sideItems;
                    break;
                }
            case GAMEMODE_SCREEN:
                {
                    menuItems = modeItems;
                    break;
                }    
            case OPPONENT_SCREEN:
                {
                    // Side 0 counts the alien record and side 1 the predator record. Records 2-3
                    // give 3 fighters, 4-5 give 4, 6-7 give 5 and 8-10 give 6; any other value
                    // gives 2. For example, record 5 gives 4 entries with index 3 highlighted.
                    int rank = (side == 0 ? FightCanvas.alienRecord : FightCanvas.predatorRecord);
                    switch (rank)
                    {
                        case 2:
                        case 3:
                        {
                            itemCount = 3;
                            break;
                        }
                        case 4:
                        case 5:
                        {
                            itemCount = 4;
                            break;
                        }
                        case 6:
                        case 7:
                        {
                            itemCount = 5;
                            break;
                        }
                        case 8:
                        case 9:
                        case 10:
                        {
                            itemCount = 6;
                            break;
                        }
                        default:
                        {
                            itemCount = 2;
                            break;
                        }
                    }//switch
                    selected = itemCount - 1;
                    // Returns before setItems because this screen draws one name for the selected
                    // index instead of a list.
                    repaint();
                    return;
                }            
            case ABOUT_SCREEN:
                {
                    lines = loadIntroText();
                    break;
                }
            case EXIT_SCREEN:
                {
                    // Records are written before the exit text is loaded and the closing thread
                    // starts.
                    FightCanvas.saveRecords();
                    lines = loadIntroText();
                    // For this screen the thread takes the EXIT_SCREEN branch of run(), which waits
                    // five seconds and then ends the MIDlet. Records are saved before that.
                    new Thread(this).start();
                    break;
                }
            case CHARACTER_SCREEN:
                {
                    int rank = (side == 0 ? FightCanvas.alienRecord : FightCanvas.predatorRecord);
                    // Same record ranges as the opponent screen with one entry fewer, from 1 up to 6
                    // at record 10.
                    switch (rank)
                    {
                        case 2:
                        case 3:
                        {
                            itemCount = 2;
                            break;
                        }
                        case 4:
                        case 5:
                        {
                            itemCount = 3;
                            break;
                        }
                        case 6:
                        case 7:
                        {
                            itemCount = 4;
                            break;
                        }
                        case 8:
                        case 9:
                        {
                            itemCount = 5;
                            break;
                        }
                        case 10:
                        {
                            itemCount = 6;
                            break;
                        }
                        default:
                        {
                            itemCount = 1;
                            break;
                        }
                    }//switch

                    // The value -2 was set above when the opponent screen passed back a selection.
                    // It is turned back into -1 and that index is kept. For example, going back
                    // with selectedStage 2 leaves 2 highlighted instead of the last entry.
                    if (nextScreen == -2)
                    {
                        nextScreen = -1;
                    } else {
                        selected = itemCount - 1;
                    }
                    
                    repaint();
                    return;
                }
            case RESUME_SCREEN:
                {
                    menuItems = resumeItems;
                    break;
                }
            case HELP_SCREEN:
            case CREDITS_SCREEN:
                {
                    // The text height counts fontHeight per line plus a 1 pixel gap between lines.
                    // The view is what remains of 121 pixels below the logo and above the HUD
                    // image, minus 6. For example, 20 lines at fontHeight 12 give 259; with images
                    // of 30 and 20 pixels, the view is 65 and maxScrollY is 194.
                    lines = (screenId == HELP_SCREEN ? wrapText(helpText) : wrapText(creditsText));
                    scrollY = 0;
                    int textHeight = fontHeight * lines.length + 1 * (lines.length - 1);
                    viewHeight = 121 - FightCanvas.hudImage.getHeight() - FightCanvas.logoImage.getHeight() - 6;
                    maxScrollY = (textHeight > viewHeight ? textHeight - viewHeight : 0);
                    if (maxScrollY > 0)
                    {
                        //leave room for the scroll arrows
                        viewHeight -= 16;
                        // With the arrows taking 16 pixels, the same example gives a view of 49
                        // and maxScrollY of 210.
                        maxScrollY = (textHeight > viewHeight ? textHeight - viewHeight : 0);
                    }
                    // Credits never scroll, and the view is set to the full screen height.
                    if (this.screenId == CREDITS_SCREEN)
                    {
                        maxScrollY = 0;
                        viewHeight = 128;
                    }
                    repaint();
                    return;
                }
            case HIGH_SCORE_SCREEN:
                {
                    repaint();
                    return;
                }
            case NAME_SCREEN:
                {
                    // Clears the multi-tap state for a new name. nameText holds the "!"
                    // placeholder that the capitalising step swaps out. The buffer is sized for
                    // the five-character limit. Nothing is painted here because the blink thread
                    // repaints every 300 ms.
                    cursorOn = true;
                    blinkRunning = true;
                    typing = false;
                    lastKeyTime = System.currentTimeMillis();
                    nameText = "!";
                    nameLength = 0;
                    lastKey = 0;

                    nameBuffer = new StringBuffer(5);
                    new Thread(this).start();
                    return;
                }
            case STORY_SCREEN:
                {
                    // With maxScrollY at 0 there are no arrows. A negative scrollY moves the text
                    // 10 pixels lower, because drawScrollText subtracts scrollY from its start
                    // position.
                    maxScrollY = 0;
                    scrollY = -10;
                    viewHeight = 128;
                    centeredText = true;
                    // The story thread compares against this time to leave the story after five
                    // seconds.
                    startTime = System.currentTimeMillis();
                    lines = wrapText(storyText);
                    repaint();
                    new Thread(this).start();
                    return;
                }
        }//switch

        setItems(menuItems);
        repaint();
    }

    /**
     * Counts the '#' terminators and cuts the text before each one into items, so
     * "Alien#Predator#" gives two entries. Any text after the last '#' is ignored. A null string
     * leaves an empty list.
     */
    private void setItems(String menuItems)
    {
        if (menuItems != null) {
            int itemCount = 0;

            for (int i = 0; menuItems.length() > i; i++) {
                if (menuItems.charAt(i) == '#') {
                    itemCount++;
                }
            }

            this.itemCount = itemCount;

            items = new String[itemCount];
            int start = 0;

            for (int i = 0; i < itemCount; i++) {
                items[i] = menuItems.substring(start, menuItems.indexOf("#", start));
                start = (menuItems.indexOf("#", start) + 1);
            }
        } else {
            itemCount = 0;
            items = null;
        }

        // Centres the list on textY. With 2 items and fontHeight 12, 64 - (2 * 15) / 2 gives 49.
        itemsY = (textY - (itemCount * (fontHeight + 3) / 2));
        if (screenId == MAIN_SCREEN)
        {
            //main menu starts below the logo
            itemsY = FightCanvas.logoImage.getHeight() + 5;
        }
    }

    /**
     * The indexes follow the order of mainMenuItems. keyPressed uses the same numbers in reverse
     * to highlight the entry the player came back from.
     */
    private void openMainItem()
    {
        switch (selected)
        {
            case 0:
            {
                setScreen(STORY_SCREEN);
                break;
            }
            case 1:
            {
                setScreen(OPTIONS_SCREEN);
                break;
            }
            case 2:
            {
                setScreen(HELP_SCREEN);
                break;
            }
            case 3:
            {
                setScreen(HIGH_SCORE_SCREEN);
                break;
            }
            case 4:
            {
                setScreen(ABOUT_SCREEN);
                break;
            }
            case 5:
            {
                setScreen(CREDITS_SCREEN);
                break;
            }
        }//switch
    }

    /**
     * Only entry 0 exists, and each press flips soundIndex between 0 and 1 and sets the shared
     * flag to match.
     */
    private void toggleSound()
    {
        switch (selected)
        {
            case 0:
            {
                soundIndex = (soundIndex + 1) % 2;

                if (soundIndex == 0) {
                    FightCanvas.soundEnabled = true;
                } else if (soundIndex == 1) {
                    FightCanvas.soundEnabled = false;
                }
                break;
            }
        }

        // The label is rebuilt directly in items without a '#', because the string has already
        // been split.
        items[0] = soundLabel + soundStates[soundIndex];
        repaint();
    }

    /**
     * The order of the checks matters. First an inactive canvas is ignored and the story is
     * skipped. Name entry then takes raw key codes. Soft key 2 goes back. Screens that only
     * display text stop, while help and credits scroll. Other keys move the highlight, and only
     * FIRE or soft key 1 reach the selection switch at the end.
     */
    protected void keyPressed(int key) {

        if (!active)
        {
            return;
        }

        if (screenId == STORY_SCREEN)
        {
            //any key skips the story
            setScreen(GAMEMODE_SCREEN);
            return;
        }

        int gameKey = getGameAction(key);

        if (screenId == NAME_SCREEN) {
            System.out.println(1000);
            handleNameKey(key);
            System.out.println(1001);
            return;
        }

        // Screen id 7 and the exit screen take no further input here.
        if (screenId == 7 || screenId == EXIT_SCREEN)
        {
            return;
        }

        // Soft key 2 is the back action, and on the main menu it starts the exit screen. Each case
        // picks the nextScreen index so the entry the player came from is highlighted again.
        if (key == KEY_SOFTKEY2) {
            switch (screenId)
            {
                case MAIN_SCREEN:
                {
                    setScreen(EXIT_SCREEN);
                    return;
                }
                case SIDE_SCREEN:
                {
                    // Highlights the current mode, with 0 for quick fight and 1 for championship.
                    if (FightCanvas.gameMode == 0)
                    {
                        nextScreen = 0;
                    } else {
                        nextScreen = 1;
                    }
                    setScreen(GAMEMODE_SCREEN);
                    return;
                }
                case RESULT_SCREEN:
                {
                    // Finds the first slot whose score is not above the player's, assuming a
                    // descending table. With {500,400,300,200,100}, a score of 350 stops at 2 and
                    // an equal score of 400 stops at 1. A score of 50 runs to 5 and leads straight
                    // to the main menu.
                    rankIndex = 0;

                    while (rankIndex < 5 &&
                        FightCanvas.score < FightCanvas.highScores[rankIndex])
                    {
                        rankIndex++;
                    }

                    if (rankIndex < 5) {
                        setScreen(NAME_SCREEN);
                    } else {
                        setScreen(MAIN_SCREEN);
                    }
                    return;
                }
                case OPPONENT_SCREEN:
                {
                    // The character screen restores this index instead of selecting its last
                    // entry.
                    nextScreen = FightCanvas.selectedStage;
                    setScreen(CHARACTER_SCREEN);
                    return;
                }
                case CHARACTER_SCREEN:
                {
                    // In a championship with saved progress for this side, back leads to the
                    // resume prompt; otherwise it goes to side selection with the side
                    // highlighted.
                    if (FightCanvas.gameMode == 1 && ((side == 0 && FightCanvas.alienBestLevel > 0) ||
                    (side == 1 && FightCanvas.predatorBestLevel > 0)))
                    {
                        setScreen(RESUME_SCREEN);
                    } else {
                        if (side == 0) {
                            nextScreen = 0;
                        } else {
                            nextScreen = 1;
                        }

                        setScreen(SIDE_SCREEN);
                    }
                    return;
                }
                case RESUME_SCREEN:
                {
                    if (side == 0) {
                        nextScreen = 0;
                    } else {
                        nextScreen = 1;
                    }
                    setScreen(SIDE_SCREEN);
                    return;
                }
                default:
                {
                    //highlight the main menu entry that opened this screen
                    switch (screenId)
                    {
                        case OPTIONS_SCREEN:
                        {
                            nextScreen = 1;
                            break;
                        }
                        case ABOUT_SCREEN:
                        {
                            nextScreen = 4;
                            break;
                        }
                        case HELP_SCREEN:
                        {
                            nextScreen = 2;
                            break;
                        }
                        case CREDITS_SCREEN:
                        {
                            nextScreen = 5;
                            break;
                        }
                        case HIGH_SCORE_SCREEN:
                        {
                            nextScreen = 3;
                            break;
                        }
                    }
                    setScreen(MAIN_SCREEN);
                    return;
                }
            }//switch
        }

        // These screens only respond to back, which was handled above.
        if (screenId == ABOUT_SCREEN || screenId == HIGH_SCORE_SCREEN)
        {
            return;
        }

        // Each up or down press starts a fresh thread and stores it in scrollThread. Because of
        // that, any older scroll loop sees it is no longer current and ends, so only one thread
        // moves the text.
        if (screenId == HELP_SCREEN || screenId == CREDITS_SCREEN)
        {
            if (gameKey == UP) {
                scrollUp = true;

                scrollThread = new Thread(this);
                scrollThread.start();
            }

            if (gameKey == DOWN) {
                scrollUp = false;

                scrollThread = new Thread(this);
                scrollThread.start();
            }
            return;
        }

        // Any key other than FIRE or soft key 1 is treated as navigation.
        if (gameKey != FIRE && key != KEY_SOFTKEY1) {
            if (screenId == CHARACTER_SCREEN || screenId == OPPONENT_SCREEN)
            {
                // Fighter screens browse sideways and wrap at both ends.
                if (gameKey == LEFT) {
                    selected--;
                    if (selected < 0) {
                        selected = itemCount -1;
                    }
                }

                if (gameKey == RIGHT) {
                    selected++;
                    if (selected >= itemCount) {
                        selected = 0;
                    }
                }
                repaint();
                return;
            }

            // The result screen has nothing to navigate.
            if (screenId == RESULT_SCREEN)
            {
                return;
            }

            // Up wraps from the first entry to the last.
            if (gameKey == UP) {
                selected--;

                if (selected < 0) {
                    selected = itemCount - 1;
                }
                
                repaint();
            } else if (gameKey == DOWN) {
                selected++;

                // The guard avoids a modulo by zero when the screen has no items.
                if (itemCount != 0) {
                    selected %= itemCount;
                }

                repaint();
            }
            return;
        }

        switch (screenId) {
            case MAIN_SCREEN:
                {
                    openMainItem();
                    break;
                }
            case OPTIONS_SCREEN:
                {
                    toggleSound();
                    break;
                }
            case SIDE_SCREEN:
                {
                    // Follows the order of sideItems: entry 0 is the alien and entry 1 the
                    // predator.
                    side = ((selected == 0) ? (byte) 0 : (byte) 1);

                    if (FightCanvas.gameMode == 1) //championship
                    {
                        if ((side == 0 && FightCanvas.alienBestLevel > 0) ||
                        (side == 1 && FightCanvas.predatorBestLevel > 0))
                        {
                            //a saved championship can be resumed
                            setScreen(RESUME_SCREEN);
                            break;
                        }
                        // A championship without saved progress starts at once. active is cleared
                        // before the fight canvas takes the display, so this screen stops painting
                        // and reacting to keys.
                        FightCanvas.selectStage(side);

                        active = false;

                        FightCanvas fight = new FightCanvas(midlet, side, 1);
                        Display.getDisplay(midlet).setCurrent(fight);
                        fight.start();
                        break;
                    }
                    setScreen(CHARACTER_SCREEN);
                    break;
                }
            case GAMEMODE_SCREEN:
                {
                    // Entry 0 of modeItems sets quick fight (mode 0); any other entry sets
                    // championship (mode 1).
                    FightCanvas.gameMode = (selected == 0 ? 0 : 1);
                    setScreen(SIDE_SCREEN);
                    break;
                }
            case OPPONENT_SCREEN:
                {
                    // The predator side uses the index as it is, and the alien side adds 6; for
                    // example, side 0 with entry 2 gives 8. The fight is started in mode 0.
                    FightCanvas.startCharacter = selected + (side == 1 ? 0 : 6);
                    active = false;

                    FightCanvas fight = new FightCanvas(midlet, side, 0);
                    Display.getDisplay(midlet).setCurrent(fight);
                    fight.start();
                    break;
                }
            case CHARACTER_SCREEN:
                {
                    // The chosen index is kept in selectedStage so the opponent screen can restore
                    // it when the player goes back. The fighter name comes from the player's own
                    // side list.
                    FightCanvas.selectedStage = selected;

                    if (side == 0)
                    {
                        FightCanvas.fighterName = FightCanvas.alienNames[selected];
                    } else {
                        FightCanvas.fighterName = FightCanvas.rankNames[selected];
                    }

                    setScreen(OPPONENT_SCREEN);
                    break;
                }
            case RESUME_SCREEN:
                {
                    // Entry 0 resumes. Any other entry clears the side's best level and saves the
                    // records before the fight starts.
                    if (selected != 0)
                    {
                        //new game: drop the saved progress
                        if (side == 0)
                        {
                            FightCanvas.alienBestLevel = 0;
                            FightCanvas.saveRecords();
                        } else {
                            FightCanvas.predatorBestLevel = 0;
                            FightCanvas.saveRecords();
                        }
                    }
                    FightCanvas.selectStage(side);

                    active = false;

                    FightCanvas fight = new FightCanvas(midlet, side, 1);
                    Display.getDisplay(midlet).setCurrent(fight);
                    fight.start();
                    break;
                }
        }//switch
    }

    /**
     * Releasing any key stops scrolling. The running loop sees the null after finishing its
     * current step.
     */
    protected void keyReleased(int key) {
        scrollThread = null;
    }

    /**
     * Shared by the help, credits and story screens. It draws the logo at the top and the HUD
     * image at the bottom right, raised by 17 pixels or by 4 on the story. Text starts below the
     * logo, shifted up by scrollY. When the text scrolls, up and down arrows are drawn, the view
     * is clipped and only the line range that can fall inside it is drawn. Otherwise the clip
     * simply starts below the logo.
     */
    private void drawScrollText(Graphics g)
    {
        g.drawImage(FightCanvas.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.drawImage(FightCanvas.hudImage, 126, 128 - (this.screenId == STORY_SCREEN ? 4 : 17), Graphics.BOTTOM | Graphics.RIGHT);

        int y = FightCanvas.logoImage.getHeight() + 3 - scrollY;
        int firstLine = 0;
        int lastLine = 128;

        if (maxScrollY != 0)
        {
            // An arrow is white while scrolling that way is still possible and black, the
            // background colour, at the limit. This makes it vanish.
            if (scrollY != 0)
            {
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0);
            }

            // Five lines from one tip fan out into a small filled triangle.
            for (int i = 0; i < 5; i++) {
                g.drawLine(64, FightCanvas.logoImage.getHeight() + 1, 62 + i, FightCanvas.logoImage.getHeight() + 6);
            }

            if (scrollY != maxScrollY)
            {
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(0);
            }

            for (int i = 0; i < 5; i++) {
                g.drawLine(62 + i, 121 - FightCanvas.hudImage.getHeight() - 8, 64, 121 - FightCanvas.hudImage.getHeight() - 3);
            }
            // Text moves down 8 pixels to clear the top arrow.
            y+=8;
            int minY = FightCanvas.logoImage.getHeight() + 6 + 5;
            int maxY = minY + viewHeight;
            g.setClip(0, minY, 128, viewHeight);

            //only the visible lines are drawn
            lastLine = (maxY - y) / (fontHeight + 1);
            // Line i starts at y + i * (fontHeight + 1). For example, with y 15, fontHeight 12 and
            // a view from 41 to 90, lastLine is 75 / 13 = 5 and firstLine is 14 / 13 = 1.
            firstLine = (minY - fontHeight - y) / (fontHeight + 1);
            if (firstLine < 0)
            {
                firstLine = 0;
            }
        } else {
            g.setClip(0, FightCanvas.logoImage.getHeight() + 3, 128, viewHeight);
        }

        g.setColor(0xFFFF00);
        // Stops at the end of lines as well as at lastLine, because lastLine can be past the end
        // of the array.
        for (int i = firstLine; i < lines.length && i <= lastLine; i++) {
            if (centeredText)
            {
                g.drawString(lines[i], 64, y + (fontHeight+1) * i, Graphics.HCENTER | Graphics.TOP);

            } else {
                g.drawString(lines[i], 5, y + (fontHeight+1) * i, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Centres the intro text near mid-screen by starting (n / 2 + 2) lines above row 64, and never
     * above the top. For example, 7 lines at fontHeight 12 start at y 4. Lines are packed
     * fontHeight apart with no gap.
     */
    private void drawAbout(Graphics g) {

        g.setColor(0xFFFFFF);

        int y = 64 - (lines.length / 2 + 2) * fontHeight;
        if (y < 0)
        {
            y = 0;
        }

        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 64, y + i * fontHeight, Graphics.HCENTER | Graphics.TOP);
        }

        g.drawString("(TM) & (c) 2004 Example Pictures.", 64, 113, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Draws the five stored names and scores as a block centred vertically. Each row is fontHeight
     * + 2 high, so at fontHeight 12 the block starts at (128 - 70) / 2 = 29. Names sit at x 10 and
     * scores are right-aligned at 118.
     */
    private void drawHighscores(Graphics g) {

        g.setColor(0x00FF00);
        g.drawString("Highscores", 64, 6, Graphics.HCENTER | Graphics.TOP);

        int y = (128 - (fontHeight + 2) * 5) / 2;

        for (int i = 0; i < 5; i++)
        {
            g.setColor(0xFFFF00);
            g.drawString(FightCanvas.highScoreNames[i], 10, y + i * (fontHeight + 2), Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFF0000);
            g.drawString(Integer.toString(FightCanvas.highScores[i]), 118, y + i * (fontHeight + 2), Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Draws the fight summary below the logo. The headline depends on FightCanvas.gameOver. The
     * first row sits fontHeight + 5 lower and each further row fontHeight + 3 below the one
     * before. The total time is shown as minutes and zero-padded seconds, so 125 becomes "2:05".
     */
    private void drawResults(Graphics g) {
        g.setColor(0xA0BB0A);
        g.drawImage(FightCanvas.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.drawString((FightCanvas.gameOver ? "You Won!" : "You Lost!"), 64, FightCanvas.logoImage.getHeight()+5 , Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xFF0FFF);
        g.drawString("Player won rounds:", 3, FightCanvas.logoImage.getHeight()+5 + (g.getFont().getHeight() +5), Graphics.TOP | Graphics.LEFT);
        g.drawString(Integer.toString(FightCanvas.roundWins), 125, FightCanvas.logoImage.getHeight()+5 + (g.getFont().getHeight() +5), Graphics.TOP | Graphics.RIGHT);
        g.drawString("Player lost rounds:", 3, FightCanvas.logoImage.getHeight()+5 + (g.getFont().getHeight() +5) + (g.getFont().getHeight() +3), Graphics.TOP | Graphics.LEFT);
        g.drawString(Integer.toString(FightCanvas.roundLosses), 125, FightCanvas.logoImage.getHeight()+5 + (g.getFont().getHeight() +5) + (g.getFont().getHeight() +3), Graphics.TOP | Graphics.RIGHT);
        g.drawString("Total time:", 3, FightCanvas.logoImage.getHeight()+5 + (g.getFont().getHeight() +5) + 2*(g.getFont().getHeight() +3), Graphics.TOP | Graphics.LEFT);
        g.drawString((FightCanvas.totalRoundTime/60)+":"+(FightCanvas.totalRoundTime%60 < 10 ? "0" : "")+(FightCanvas.totalRoundTime%60), 125, FightCanvas.logoImage.getHeight()+5 + (g.getFont().getHeight() +5) + 2*(g.getFont().getHeight() +3), Graphics.TOP | Graphics.RIGHT);
        g.drawString("Your score:", 3, FightCanvas.logoImage.getHeight()+5 + (g.getFont().getHeight() +5) + 3*(g.getFont().getHeight() +3), Graphics.TOP | Graphics.LEFT);
        g.drawString(Integer.toString(FightCanvas.score), 125, FightCanvas.logoImage.getHeight()+5 + (g.getFont().getHeight() +5) + 3*(g.getFont().getHeight() +3), Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * Shows the fixed promotional lines at the top and the wrapped intro text from y 61, with a
     * clip that covers the whole screen.
     */
    private void drawExitScreen(Graphics g) {

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        g.setClip(0, 0, 128, 128);

        g.setColor(0xFFFFFF);

        g.drawString("Alien vs. Predator", 64, 5, Graphics.HCENTER | Graphics.TOP);
        g.drawString("In cinemas worldwide", 64, 6+fontHeight, Graphics.HCENTER | Graphics.TOP);
        g.drawString("August 2004", 64, 8+2*fontHeight, Graphics.HCENTER | Graphics.TOP);
        g.drawString("film.example", 64, 9+3*fontHeight, Graphics.HCENTER | Graphics.TOP);

        for (int i=0; i<lines.length; i++)
        {
            g.drawString(lines[i], 64, 61 + i*fontHeight, Graphics.HCENTER | Graphics.TOP);
        }


        g.drawString("(TM) & (c) 2004 Example Pictures.", 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
    }

    private void drawSelection(Graphics g) {
        g.setColor(0x00ffff);

        String playerDrawName;
        // The opponent screen lists the other side's fighters, the character screen the player's
        // own. selected reaches at most 5, so both name arrays need six entries.
        if (screenId == OPPONENT_SCREEN)
        {
            g.drawString("Select opponent", textX, FightCanvas.logoImage.getHeight() + 3, Graphics.HCENTER | Graphics.TOP);
            if (side == 1)
            {
                playerDrawName = FightCanvas.alienNames[selected];
            } else
            {
                playerDrawName = FightCanvas.rankNames[selected];
            }
        } else
        {
            g.drawString("Select character", textX, FightCanvas.logoImage.getHeight() + 3, Graphics.HCENTER | Graphics.TOP);
            if (side == 1)
            {
                playerDrawName = FightCanvas.rankNames[selected];
            } else
            {
                playerDrawName = FightCanvas.alienNames[selected];
            }
        }
        // The name is drawn with its baseline on textY, in the middle of the screen; paint adds
        // the logo afterwards.
        g.drawString(playerDrawName, textX, textY, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Clears to black, then draws only the current screen. The story is checked before the splash,
     * so it shows even while FightCanvas.splashImage is set. On every other screen a splash
     * replaces the normal content. Soft-key labels are drawn next, then screen-specific content.
     * Any screen not matched below is a plain item menu and needs items to be set.
     */
    protected void paint(Graphics g) {

        if (!active)
        {
            return;
        }

        g.setFont(font);

        g.setClip(0, 0, 128, 128);

        g.setColor(0x00000000);
        g.fillRect(0, 0, 128, 128);

        
        if (screenId == STORY_SCREEN)
        {
            drawScrollText(g);
            return;
        }
        
        
        if (FightCanvas.splashImage != null)
        {
            g.drawImage(FightCanvas.splashImage, 64 - FightCanvas.splashImage.getWidth()/2, 54, Graphics.VCENTER | Graphics.LEFT);
            //draw copyright string
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("(TM) & (c) 2004 Example Pictures.", 64, 128 - g.getFont().getHeight() - 3, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("All Rights Reserved.", 64, 127, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }

        if (screenId == NAME_SCREEN)
        {
            drawNameEntry(g);
            return;
        }

        if (screenId == MAIN_SCREEN)
        {
            String menu = "Exit";
            font.stringWidth(menu);
            g.setColor(0x55CEFF);
            g.drawString(menu, 126, 126, Graphics.BOTTOM | Graphics.RIGHT);
            g.drawString("Select", 0, 128, Graphics.BOTTOM | Graphics.LEFT);
        } else if(screenId != EXIT_SCREEN) {
            String menu = "Back";
            font.stringWidth(menu);
            g.setColor(0x55CEFF);
            g.drawString(menu, 126, 126, Graphics.BOTTOM | Graphics.RIGHT);

            // "Select" appears only on screens that have something to choose.
            if(screenId != RESULT_SCREEN && screenId != ABOUT_SCREEN
            && screenId != CREDITS_SCREEN && screenId != HELP_SCREEN && screenId != HIGH_SCORE_SCREEN)
            {
                menu = "Select";
                font.stringWidth(menu);
                g.setColor(0x55CEFF);
                g.drawString(menu, 2, 126, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
        
        if (screenId == HIGH_SCORE_SCREEN)
        {
            drawHighscores(g);
            return;
        }

        if (screenId == HELP_SCREEN || screenId == CREDITS_SCREEN)
        {
            drawScrollText(g);
            return;
        }

        if (screenId == ABOUT_SCREEN)
        {
            drawAbout(g);
            return;
        }

        if (screenId == EXIT_SCREEN)
        {
            drawExitScreen(g);
            return;
        }

        if (screenId == RESULT_SCREEN)
        {
            drawResults(g);
            return;
        }
        
        if (screenId == OPPONENT_SCREEN || screenId == CHARACTER_SCREEN)
        {
            drawSelection(g);
            g.drawImage(FightCanvas.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        
        g.setColor(0x55CEFF);

        //draw items
        g.drawImage(FightCanvas.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(FightCanvas.hudImage, 126, 111, Graphics.BOTTOM | Graphics.RIGHT);

        int x = textX;
        int anchor = Graphics.TOP | Graphics.HCENTER;
        
        final int bottomAreaTop = 111;
        // The HUD image is right-anchored at x 126, so this is its left edge less a 2 pixel
        // margin.
        final int rightAreaLeft = 124 - FightCanvas.hudImage.getWidth();
        
        // The last item is centred at 64, so its right edge is (128 + width) / 2. The next line
        // gives the bottom of the whole list.
        int rightOfLastItem = (128 + font.stringWidth(items[items.length - 1])) / 2;
        final int tailOfLastItem = itemsY + itemCount * (fontHeight + 3);
        
        //move the main menu left when its last item would overlap the bottom logo
        if (screenId == MAIN_SCREEN && rightOfLastItem > rightAreaLeft && tailOfLastItem > bottomAreaTop)
        {
            // All entries are left-anchored at one x so the widest-placed last item ends at the
            // HUD's left margin. For example, with rightAreaLeft 84 and a last item 50 pixels
            // wide, x becomes 34.
            x = rightAreaLeft - font.stringWidth(items[items.length -1]);
            anchor = Graphics.TOP | Graphics.LEFT;
        }

        for (int i=0; i<itemCount; i++) {
            // The highlighted entry is drawn in white, and the colour goes back to the menu blue
            // for the rest.
            if (selected == i) {
                g.setColor(0xFFFFFF);
                g.drawString(items[i], x, itemsY + i * (fontHeight+3), anchor);
                g.setColor(0x55CEFF);
            } else {
                g.drawString(items[i], x, itemsY + i * (fontHeight+3), anchor);
            }
        }
    }

    public void run() {
        // One Runnable serves four kinds of thread, chosen from screenId when the thread starts.
        // setScreen therefore sets screenId before starting one. A thread that starts after its
        // screen was left finds another id and ends at once.
        switch (screenId)
        {

            case HELP_SCREEN:
            case CREDITS_SCREEN:
            {

                // Runs only while this thread is still the current scroll thread, so a new key
                // press or a release ends it. Each step moves 3 pixels and then pauses 50 ms.
                // Reaching either limit clamps the offset and ends the loop as well.
                while (scrollThread == Thread.currentThread())
                {
                    //move text
                    if (scrollUp) {
                        scrollY-=3;

                        if (scrollY < 0)
                        {
                            scrollY = 0;
                            scrollThread = null;
                        }
                    } else {
                        scrollY+=3;

                        if (scrollY > maxScrollY)
                        {
                            scrollY = maxScrollY;
                            scrollThread = null;
                        }
                    }

                    repaint();
                    serviceRepaints();

                    //rest
                    synchronized (this) {
                        try
                        {
                            // The timed wait on this canvas's monitor serves as the pause between
                            // steps.
                            wait(50);
                        } catch (InterruptedException ex)
                        {

                        }
                    }
                    
                } //while thread running

                break;
            }
            case NAME_SCREEN:
            {
                // Runs until blinkRunning is cleared by confirming the name or by hideNotify.
                blinkCursor();
                break;
            }

            case STORY_SCREEN:
            {
                //show the story for five seconds
                while (screenId == STORY_SCREEN && Math.abs(startTime - System.currentTimeMillis()) < 5000)
                {
                    // Painted outside the monitor: serviceRepaints waits for the event thread,
                    // which needs the monitor for setScreen when a key skips the story.
                    repaint();
                    serviceRepaints();
                    synchronized (this) {
                        try
                        {
                            wait(100);
                        } catch (InterruptedException ex)
                        {

                        }
                    }
                }

                // A key press may already have left the story. Only a run that times out switches
                // to the mode screen itself.
                if (screenId == STORY_SCREEN)
                {
                    setScreen(GAMEMODE_SCREEN);
                }

                break;
            }
            
            case EXIT_SCREEN:
            {
                synchronized (this)
                {
                    try
                    {
                        // The pause keeps the exit screen visible before the MIDlet is ended.
                        wait(5000);
                    } catch (InterruptedException ex)
                    {

                    }
                }

                midlet.notifyDestroyed();
            }
        }
    }

    /**
     * Multi-tap name entry of up to five characters. Soft key 1 confirms. Soft key 2 erases.
     * Pressing the same digit again while typing cycles the last character. Any other digit key
     * starts a new character. The first character is then forced to upper case.
     */
    protected void handleNameKey(int key) {

        if (key == KEY_SOFTKEY1) //OK
        {
            blinkRunning = false;

            String s = nameBuffer.toString();

            // A blank name is stored as "Player".
            if (s == null || s.trim().length() == 0)
            {
                s = "Player";
            }

            // Moves the entries from rankIndex down one slot and drops the fifth, so the new score
            // fits in. For example, rankIndex 2 copies 3 into 4 and 2 into 3.
            for (int i = 4; i > rankIndex; i--) {
                //slide down lower
                FightCanvas.highScoreNames[i] = FightCanvas.highScoreNames[i-1];
                FightCanvas.highScores[i] = FightCanvas.highScores[i-1];
            }

            FightCanvas.highScores[rankIndex] = FightCanvas.score;
            FightCanvas.highScoreNames[rankIndex] = s;

            setScreen(HIGH_SCORE_SCREEN);
            return;
        } else if (key == KEY_SOFTKEY2) { //erase

            // Erasing also ends typing, so the next press always starts a new character.
            if (nameLength > 0)
            {
                nameLength--;
                nameBuffer.deleteCharAt(nameLength);
                typing = false;
                repaint();
            }
            return;
        } else if (nameLength > 0 && typing && lastKey == key && key != KEY_NUM0 && key != KEY_NUM1) {
            //same key again: cycle through its letters and digit
            char c = nameBuffer.charAt(nameLength - 1);

            switch (key) {
                case KEY_NUM2:
                case KEY_NUM3:
                case KEY_NUM4:
                case KEY_NUM5:
                case KEY_NUM6:
                case KEY_NUM7:
                case KEY_NUM8:
                case KEY_NUM9:
                {
                    // Each key runs through its letters and then its digit before starting again.
                    // For example, key 2 goes a, b, c, 2, a and key 7 goes p, q, r, s, 7. The
                    // upper-case checks let a capitalised first letter continue the cycle.
                    if (c == '2') {
                        c = 'a';
                    } else if (c == 'c' || c == 'C') {
                        c = '2';
                    } else if (c == '3') {
                        c = 'd';
                    } else if (c == 'f' || c == 'F') {
                        c = '3';
                    } else if (c == '4') {
                        c = 'g';
                    } else if (c == 'i' || c == 'I') {
                        c = '4';
                    } else if (c == '5') {
                        c = 'j';
                    } else if (c == 'l' || c == 'L') {
                        c = '5';
                    } else if (c == '6') {
                        c = 'm';
                    } else if (c == 'o' || c == 'O') {
                        c = '6';
                    } else if (c == '7') {
                        c = 'p';
                    } else if (c == 's' || c == 'S') {
                        c = '7';
                    } else if (c == '8') {
                        c = 't';
                    } else if (c == 'v' || c == 'V') {
                        c = '8';
                    } else if (c == '9') {
                        c = 'w';
                    } else if (c == 'z' || c == 'Z') {
                        c = '9';
                    } else {
                        // Any other character moves to the next letter on the same key, so 'A'
                        // becomes 'B'.
                        c++;
                    }

                    break;
                }
            }
            if (nameBuffer.charAt(nameLength - 1) != c)
            {
                nameBuffer.setCharAt(nameLength - 1, c);
            }
            // Refreshing the time keeps typing true for another second in blinkCursor.
            lastKeyTime = System.currentTimeMillis();
        } else if(nameLength < 5) { //new character, not continuation of previous
            typing = true;

            switch (key) {
                case KEY_NUM0:
                {
                    nameBuffer.append('0');
                    break;
                }
                case KEY_NUM1:
                {
                    nameBuffer.append('1');
                    break;
                }                
                case KEY_NUM2:
                {
                    nameBuffer.append('a');
                    break;
                }
                case KEY_NUM3:
                {
                    nameBuffer.append('d');
                    break;
                }
                case KEY_NUM4:
                {
                    nameBuffer.append('g');
                    break;
                }
                case KEY_NUM5:
                {
                    nameBuffer.append('j');
                    break;
                }
                case KEY_NUM6:
                {
                    nameBuffer.append('m');
                    break;
                }
                case KEY_NUM7:
                {
                    nameBuffer.append('p');
                    break;
                }
                case KEY_NUM8:
                {
                    nameBuffer.append('t');
                    break;
                }
                case KEY_NUM9:
                {
                    nameBuffer.append('w');
                    break;
                }
                default:
                {
                    nameLength--;
                    typing = false;
                    break;
                }
            }

            nameLength++;
            lastKeyTime = System.currentTimeMillis();
        }

        // Runs on every key while the name has one character, including while it cycles, so the
        // first letter stays upper case. The "!" placeholder is replaced by the character and
        // upper-cased, then restored. For example, 'a' turns nameText into "A", puts 'A' in the
        // buffer and sets nameText back to "!".
        if (nameLength == 1)
        {
            //capitalise
            char c = nameBuffer.charAt(0);

            nameText = nameText.replace('!', c).toUpperCase();

            c = nameText.charAt(0);

            nameText = nameText.replace(c, '!');

            nameBuffer.setCharAt(0, c);
        }

        // Remembered so the next press of the same key cycles instead of adding a character.
        lastKey = key;
        repaint();
    }

    /**
     * Clearing the flag ends the blink loop when the canvas is hidden.
     */
    protected void hideNotify()
    {
        //stop thread
        blinkRunning = false;
    }

    /**
     * Only the name screen needs a blink thread, so only it gets a new one when shown again.
     */
    protected void showNotify()
    {
        //restart the thread that hideNotify stopped
        if (screenId == NAME_SCREEN)
        {
            blinkRunning = true;
            new Thread(this).start();
        }
    }

    /**
     * Draws "Name: " and the buffer with the baseline at y 64. While the blink phase is on, an
     * underline shows the cursor. If a character is still cycling, that last character is redrawn
     * underlined at its own position; otherwise an underlined space is drawn after the text. The
     * index s.length() + nameLength - 1 points at the last character of left.
     */
    protected void drawNameEntry(Graphics g) {

        String s = "Name: ";
        String left = s + nameBuffer.toString();

        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 128);

        g.setColor(0xF0F0F0);

        int x = 10;
        int y = 64;
        int w = g.getFont().stringWidth(left);

        if (cursorOn) {

            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

            g.drawString(left, x, y, Graphics.LEFT | Graphics.BASELINE);
            g.setFont(f);
            if (typing) {
                //redraw the character being typed underlined
                char c = left.charAt(s.length() + nameLength - 1);
                g.drawChar(c, x + w - f.charWidth(c), y, Graphics.LEFT | Graphics.BASELINE);
            } else {
                g.drawString(" ", x + w, y, Graphics.LEFT | Graphics.BASELINE);
            }
        } else {
            g.drawString(left, x, y, Graphics.LEFT | Graphics.BASELINE);
        }

        g.setFont(font);

        
        
        String msg = "Enter your name:";

        g.drawString(msg, 64, 4, Graphics.TOP | Graphics.HCENTER);

        msg = "OK";

        g.drawString(msg, 4, 124, Graphics.BOTTOM | Graphics.LEFT);

        msg = "Erase";

        g.drawString(msg, 124, 124, Graphics.BOTTOM | Graphics.RIGHT);

        System.out.println(2008);
    }

    /**
     * Flips the cursor and repaints every 300 ms until blinkRunning is cleared. typing runs out
     * one second after the last key, so the same key then starts a new character. With five
     * characters entered, the timeout is not applied.
     */
    public void blinkCursor() {

            while(blinkRunning) {
                if (typing)
                {
                    if (nameLength < 5) {
                        typing = (Math.abs(System.currentTimeMillis() - lastKeyTime) < 1000);
                    }
                }


                cursorOn = !cursorOn;
                repaint();

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {}
            }
    }

    /**
     * Values stored in screenId and tested by setScreen, keyPressed, paint and run.
     */
    private static final int MAIN_SCREEN = 0;
    private static final int OPTIONS_SCREEN = 1;
    private static final int SIDE_SCREEN = 2;
    private static final int GAMEMODE_SCREEN = 3;
    private static final int RESULT_SCREEN = 4;
    private static final int OPPONENT_SCREEN = 5;
    private static final int ABOUT_SCREEN = 6;
    private static final int EXIT_SCREEN = 8;
    private static final int CHARACTER_SCREEN = 9;
    private static final int RESUME_SCREEN = 10;
    private static final int HELP_SCREEN = 11;
    private static final int CREDITS_SCREEN = 12;
    private static final int HIGH_SCORE_SCREEN = 13;
    private static final int NAME_SCREEN = 14;
    private static final int STORY_SCREEN = 15;

    private boolean centeredText;//for drawstring.
    /**
     * Wrapped text for the about, exit, help, credits and story screens; it is null on menu
     * screens.
     */
    private String[] lines;
    /**
     * Scroll offset in pixels, kept between 0 and maxScrollY by the scroll loop. The story screen
     * sets it to -10.
     */
    private int scrollY, maxScrollY;
    private int viewHeight;

    private boolean scrollUp;
    /**
     * The single thread allowed to scroll. It is replaced on each press and cleared on release or
     * at a limit.
     */
    private Thread scrollThread;

    private int screenId;

    private MIDlet midlet;
    
    private long startTime;
    
    /**
     * Static, so it is shared by every GameScreen instance.
     */
    public static boolean active;//false once a fight has been started
    private static String introText = "It's our planet.\nIt's their war.\nWhoever wins...\nWe lose.\n\nSee it in cinemas\nfilm.example";
    private static String dvdText = "Alien vs. Predator DVD coming soon.\nVisit www.disc.example to learn more.";
    private static String introTextShort = "It's our planet.\nIt's their war.\nWhoever wins...\nWe lose.\n";

    private static String creditsText =
        "(TM) & (c) 2004 Example Pictures. All Rights Reserved.\nGame Developed by Sample Studio\nDemo Works\n(P) 2004 Example Publishing";
    private static String helpText =
        "AIM OF THE GAME\nDefeat two opponents, twice to gain extra powers and face more demanding opponents.\n" +
                "\nHOW TO PLAY\nD-pad Left or Keypad 4 to move Left.\nD-pad Right or Keypad 6 to move Right.\nD-pad Up or Keypad 2 to Jump.\nD-pad Down or Keypad 8 to Crouch.\nKeypad 5 to Punch / Bite.\nKeypad 7 to Kick.\nKeypad * to Block.\nSpecial Weapons / Moves :\nKeypad 9 - spear attack / low tail-whip\nKeypad 3 - throw disc / acid spit\nKeypad 1 - shoulder cannon / 360 tail-whip\nKeypad # - flying kick\nJump forwards (right) over the opponent:\nDouble click 6 and then 2.\nJump forwards (left) over the opponent:\nDouble click 4 and then 2.\n3-Hit Combination Moves (e.g. Punch, Kick, Punch): Extra Damage.\nThe left soft key invokes the pause menu while in-game.";
    private static String storyText = "Alien...Predator...\nWhich one is stronger, smarter, faster?\nYou choose a side and your gameplay decides...";
    private byte side;
    private int textX, textY;
    /**
     * Each menu entry ends with '#', and setItems relies on that to count and cut them.
     */
    public static String mainMenuItems = "New Game#Options#Help#Highscores#About#Credits#";
    public static String soundLabel = "Sound: ";
    public static String[] soundStates = {"on", "off"};
    public static String sideItems = "Alien#Predator#";
    public static String modeItems = "Quick fight#Championship#";
    public static String resumeItems = "Resume#New game#";
    /**
     * Index of the highlighted entry. On the fighter screens it is also the index into the name
     * arrays.
     */
    private int selected;
    private int nextScreen;
    /**
     * Number of selectable entries: list items on menus, fighters on the fighter screens.
     */
    private int itemCount;
    private int soundIndex;
    private String[] items;
    /**
     * Top y of the first menu item, computed by setItems.
     */
    private int itemsY;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Height of the shared font, set in the constructor.
     */
    public static int fontHeight;
    private boolean expired;

    //name entry
    private int rankIndex;
    /**
     * Loop flag for blinkCursor. rankIndex above is the high-score slot, 0 to 4, chosen when
     * leaving the result screen.
     */
    private boolean blinkRunning;
    /**
     * True while the last character can still be cycled by pressing the same key.
     */
    private boolean typing;
    private StringBuffer nameBuffer;
    private boolean cursorOn;
    private long lastKeyTime;
    private int lastKey;
    /**
     * Matches the length of nameBuffer and is kept in step by every add and erase.
     */
    private int nameLength;
    /**
     * Holds the "!" placeholder used only by the first-letter capitalising step.
     */
    private String nameText;
}
