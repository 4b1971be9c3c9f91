/*
 * Static UI layer for a 480 by 320 screen. initData reads two tables from the "ud" file: modules
 * (an image region, or a marker block with no image) and frames (lists of modules placed around a
 * centre). Images come from "ur" and are loaded or released per object. A stack of screen ids,
 * frameManager, decides what runs: setCurrent pushes a screen or rewinds to it and calls
 * initFrame. doLogic sends input to the top screen's do_ method and returns its result. paint
 * draws every stacked screen from the bottom up. Shared helpers for paged lists, menus, baskets,
 * wrapped text and fades keep their state in small arrays or static fields that persist between
 * calls.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import jme2droid.lcdui.Graphics;
import jme2droid.lcdui.Image;

public class GameUI
{

    private static String[][] STR_LIST_HEAD;
    private static final String STR_NONE = "";
    private static final String STR_SLASH = "/";
    private static final String STR_COMMA = "，";
    private static final String STR_COLON = "：";
    private static final String STR_ETC = "..";
    private static final String BLANK = " ";
    public static final int FONT_COLOR = 0xffffff;
    /**
     * Colour constants are packed RGB integers, some written in decimal, and are handed to
     * CGame.setColor or fill helpers as they are.
     */
    public static final int FONT_COLOR_A_ITEM_BOARD = 798520;
    public static final int FONT_COLOR_A_ITEM_CONTENT = 15832078;
    public static final int FONT_COLOR_A_ITEM_SELECTED = 5744123;
    public static final int COLOR_EQUIP_HAS_PRO = 7900665;
    public static final int COLOR_EQUIP_HAS_NO_PRO = 0xffffff;
    public static final int BLOCK_A_ITEM_BACK_COLOR = 1920347;
    public static final int COLOR_LIST_SELECTED = 1920347;
    public static final int FONT_COLOR_MENU_TEXT_SELECTED = 0xffffff;
    public static final int FONT_COLOR_MENU_UNSELECTED = 10526880;
    public static final int COLOR_TRANSPARENT = -536264124;
    public static final int QI_COLOR = 23295;
    public static final int XUE_COLOR = 14753053;
    /**
     * These three values are packed frame positions. 262144 is object 4, state 0, frame 0, and the
     * next two are frames 1 and 2 of the same state, which is why showDialogBoard can draw type
     * directly. getDialogBlock treats any value other than LEFT or RIGHT as the prompt layout.
     */
    public static final int DLG_TYPE_RIGHT = 262145;
    public static final int DLG_TYPE_PROMPT = 262146;
    public static final int DLG_TYPE_LEFT = 262144;
    /**
     * Selectors for getDialogBlock's blockType. They map to slots 2, 1 and 3 of its internal
     * table, not to slots 0, 1 and 2.
     */
    public static final int DLG_NAME_BLOCK = 0;
    public static final int DLG_CONTENT_BLOCK = 1;
    public static final int DLG_HEAD_IMAGE_BLOCK = 2;
    /**
     * Indexes into str_mainMenu and mainMenuArea. do_mainMenu steps over INDEX_MORE_GAME when
     * moving, and show_mainMenu does not draw it.
     */
    public static final int INDEX_NEW_GAME = 0;
    public static final int INDEX_LOAD_GAME = 1;
    public static final int INDEX_MORE_GAME = 2;
    public static final int INDEX_SOUND = 3;
    public static final int INDEX_HELP = 4;
    public static final int INDEX_ABOUT = 5;
    public static final int INDEX_EXIT = 6;
    public static final int DLG_BLOCK_BACK_COLOR = 1920347;
    /**
     * Resource file names passed to CGame.getFileStream: "ud" holds module and frame data, "ur"
     * holds the image count and the image bytes.
     */
    public static final String FN_DATA = "ud";
    public static final String FN_IMAGE = "ur";
    /**
     * Slot layout of the int[] basket state used by initBasket, doBasket and drawBasket. A caller
     * must allocate BASKET_PRO_LENGTH ints. The methods index with literal numbers, so these names
     * must stay in step with them.
     */
    public static final byte BASKET_PRO_LENGTH = 8;
    public static final byte BASKET_PARA_CUR_INDEX = 0;
    public static final byte BASKET_PARA_CAPACITY = 1;
    public static final byte BASKET_PARA_SHOW_ITEM = 2;
    public static final byte BASKET_PARA_ROW_NUM = 3;
    public static final byte BASKET_PARA_COL_NUM = 4;
    public static final byte BASKET_PARA_START_INDEX = 5;
    public static final byte BASKET_PARA_ACTION = 6;
    public static final byte BASKET_PARA_SELECT_INDEX = 7;
    public static final byte BASKET_ACTION_SELECT = 0;
    public static final byte BASKET_ACTION_EXCU = 1;
    /**
     * Module table from "ud". For an image module, slot 0 is an index into drawImg, slots 1 to 4
     * are the source x, y, width and height, and an optional slot 5 is a transform value passed to
     * CGame.drawImage. For a marker module, slot 0 is negative and getAllSignPos reads width and
     * height from slots 4 and 5.
     */
    public static short nDrawPos[][];
    /**
     * Images by index. A null entry means not loaded, and loadResource uses that to decide what to
     * read. showFrameAt assumes every image a drawn frame needs is present.
     */
    private static Image drawImg[];
    /**
     * Indexed [object][state][frame]. Each frame is a flat run of triples: module index, x offset,
     * y offset. The offsets are measured from the frame's centre.
     */
    public static short uiFrames[][][][];
    /**
     * Maps the decimal string of a packed frame position to that frame's marker blocks. Each block
     * is {type, x, y, w, h} in screen pixels, and getAllSignPos fills the map once.
     */
    private static Hashtable htSignPos;
    /**
     * Returned by doList, doMenu and doBasket. Both values are negative so they never collide with
     * the 0 that means no action.
     */
    private static final int REACTION_OK = -1;
    private static final int REACTION_CANCEL = -2;
    public static final int DANDER_COLOR = 0;
    private static final int SB_WIDTH = 6;
    private static final int COLUMN_WIDTH = dConfig.SF_WIDTH * 3;
    private static final int SB_WIDTH_GAP = 3;
    /**
     * Slot layout of the byte[] list state. The slots hold: the row within the visible window, the
     * page, the page count, items per page, items on the last page, the header id, the column
     * count, the logical column count, and a scroll offset. The current index is page * capacity +
     * row + offset. Every value is a byte, so counts and indexes must stay within -128 to 127.
     */
    private static final byte LIST_PRO_LENGTH = 9;
    private static final byte LIST_PARA_SCREEN_INDEX = 0;
    private static final byte LIST_PARA_PAGE_INDEX = 1;
    private static final byte LIST_PARA_NUM_PAGES = 2;
    private static final byte LIST_PARA_PAGE_CAPACITY = 3;
    private static final byte LIST_PARA_NUM_ITEMS_LAST_PAGE = 4;
    private static final byte LIST_PARA_HEAD_ID = 5;
    private static final byte LIST_PARA_NUM_COLUMNS = 6;
    private static final byte LIST_PARA_LOG_NUM_COL = 7;
    private static final byte LIST_PARA_PAGE_START = 8;
    /**
     * Slot layout of the byte[] menu state used by initMenu and doMenu. MENU_TYPE_H and
     * MENU_TYPE_V choose which key codes move the cursor.
     */
    private static final byte MENU_PROPERTIES_LENGTH = 3;
    private static final byte MENU_PARA_CUR_INDEX = 0;
    private static final byte MENU_PARA_NUM_ITEMS = 1;
    private static final byte MENU_PARA_TYPE = 2;
    private static final byte MENU_TYPE_H = 0;
    private static final byte MENU_TYPE_V = 1;
    /**
     * Scratch offsets for the title CG. buf_x1 and buf_x2 slide two figures apart by up to 40
     * pixels. buf_y1 and buf_y2 are the inner edges of black bars above and below.
     */
    private static int buf_x1;
    private static int buf_x2;
    private static int buf_y1;
    private static int buf_y2;
    private static int[] blockTempList;
    private static int[] tlib;
    private static final int[] blockTempSB;
    /**
     * drawAnimCursor moves cursor_cur_color one step per call toward cursor_dest_color, then swaps
     * the target at each end.
     */
    private static int cursor_cur_color;
    private static int cursor_dest_color;
    private static int[][] curBlock;
    /**
     * Shared scratch block used by the showFrameIn(x, y) overload. Its contents are overwritten on
     * every call.
     */
    private static int[] BLOCK_POINT;
    private static final int effect_length = 4;
    private static int effect_timer;
    private static int tip_index;
    /**
     * Whole-screen block in the usual {type, x, y, w, h} layout, so showFrameIn centres a frame at
     * (240, 160).
     */
    public static final int[] BLOCK_SCREEN;
    /**
     * Stack of screen ids, with fmPointer at the top entry and -1 when empty. curFrame and
     * preFrame are the top entry and the one below it.
     */
    private static int[] frameManager;
    private static int fmPointer;
    private static int curFrame;
    private static int nextFrame;
    private static int preFrame;
    private static XHero curHero;
    /**
     * Scratch block references overwritten by many draw methods. They hold only whatever block was
     * fetched last, and nothing relies on them across frames.
     */
    private static int[] tb;
    private static int[][] blocks;
    /**
     * Two independent full-screen fade layers. The Back layer is painted first by drawBack and the
     * Forward layer last by drawForward. Alpha runs from 0 to 255, and FADE_IN raises it while
     * FADE_OUT lowers it.
     */
    private static final byte FADE_NONE = -1;
    private static final byte FADE_IN = 0;
    private static final byte FADE_OUT = 1;
    private static byte fadeForward;
    private static byte fadeBack;
    private static int fadeSpeedForward;
    private static int fadeSpeedBack;
    private static int alphaForward;
    private static int alphaBack;
    private static int colorForward;
    private static int colorBack;
    /**
     * Title CG step from 0 to 15. draw_titleCG advances it, and do_titleCG reports completion at
     * 15.
     */
    private static int cgStep;
    /**
     * Pan offset for the CG photos. It grows by one per drawn frame.
     */
    private static int buf_pos;
    /**
     * General frame counter for the CG. It drives the typewriter reveal, fixed waits and a small
     * frame animation, and is reset at several step changes.
     */
    private static int frameCounter;
    private static final byte IMG_IDX_NUM0 = 1;
    private static final byte IMG_IDX_NUM1 = 2;
    /**
     * Screen ids held on the frame stack. initFrame, exitFrame, doFrame and show each switch on
     * these values.
     */
    public static final int FN_TITLE_CG = 0;
    public static final int FN_MAIN_MENU = 1;
    public static final int FN_GAME_MENU = 2;
    public static final int FN_GAME_LOADING = 3;
    public static final int FN_GAME_RUNNING = 4;
    public static final int FN_ROLE_SELECT = 5;
    /**
     * Indexes into str_gameMenu, matched by the switch in do_gameMenu.
     */
    private static final int GAME_MENU_RESUME = 0;
    private static final int GAME_MENU_SOUND = 1;
    private static final int GAME_MENU_HELP = 2;
    private static final int GAME_MENU_RETURN_TO_MAIN_MENU = 3;
    
    /**
     * Packed frame positions, built as object << 16 | state << 8 | frame. Each _SHADOW constant
     * adds 1 to the frame byte, so it names the next frame of the same state.
     */
    private static final int FP_CHARACTER_1 = GameUI.generateFramePos(0, 2, 0);
    private static final int FP_CHARACTER_1_SHADOW = FP_CHARACTER_1 + 1;
    private static final int FP_CHARACTER_2 = GameUI.generateFramePos(0, 3, 0);
    private static final int FP_CHARACTER_2_SHADOW = FP_CHARACTER_2 + 1;
    private static final int FP_CHARACTER_3 = GameUI.generateFramePos(0, 4, 0);
    private static final int FP_CHARACTER_3_SHADOW = FP_CHARACTER_3 + 1;
    private static final int FP_CHARACTER_4 = GameUI.generateFramePos(0, 5, 0);
    private static final int FP_CHARACTER_5 = GameUI.generateFramePos(0, 6, 0);
    private static final int FP_PHOTO_1 = GameUI.generateFramePos(0, 0, 0);
    private static final int FP_PHOTO_2 = GameUI.generateFramePos(0, 1, 0);
    /**
     * The five CG frames in object 1 carry marker blocks. draw_titleCG reads these blocks through
     * getBlocks to place photos, text and bars.
     */
    private static final int FP_CG_PART_1 = GameUI.generateFramePos(1, 0, 0);
    private static final int FP_CG_PART_2 = GameUI.generateFramePos(1, 1, 0);
    private static final int FP_CG_PART_3 = GameUI.generateFramePos(1, 2, 0);
    private static final int FP_CG_PART_4 = GameUI.generateFramePos(1, 3, 0);
    private static final int FP_CG_PART_5 = GameUI.generateFramePos(1, 4, 0);
    public static final int FP_MAIN_MENU = GameUI.generateFramePos(2, 0, 0);
    public static final int FP_HELP_ABOUT = GameUI.generateFramePos(2, 2, 0);
    /**
     * Menu labels. Only the array length is read here, as the wrap limit for main-menu navigation.
     */
    public static String[] str_mainMenu;
	/**
	 *  New Game
	 */
	public static boolean is_New_Game = false;
	/**
	 * Continue Game
	 */
	public static boolean is_Continue_Game = false;
    /**
     * Selected main-menu item. init_mainMenu sets it to -1 so nothing is selected until the first
     * move.
     */
    public static int mainMenu_curIndex;
    private static boolean isKeyPressR;
    private static boolean isKeyPressL;
    /**
     * {x, y, w, h} for each main-menu item in screen pixels. Unlike the five-slot blocks, there is
     * no leading type slot here.
     */
    public static final short mainMenuArea[][] = {
		{350, 30, 110, 40},
		{370, 74, 110, 40},
		{1, 1, 1, 1},// 占位项，不绘制
		{350, 118, 110, 40},
		{370, 162, 110, 40},
		{350, 206, 110, 40},
		{370, 250, 110, 40},
	};
	
    public static int mainMenuLen = 7;
    public static boolean bShowHelp;
    /**显示退出提示*/
    public static boolean bShowExitPrompt;
    /**显示关于*/
    public static boolean bShowAbout;
    /**帮助文字滚动位置*/
	public static int timerhelp = 60;

    /**
     * All game-menu frames sit in object 3, state 0. Each item has a normal frame followed by its
     * _SELECT frame at the next frame index.
     */
    public static final int FP_GAME_MENU = GameUI.generateFramePos(3, 0, 0);
    public static final int FP_SELECT_BAR = GameUI.generateFramePos(3, 0, 1);
    public static final int FP_NEW_GAME = GameUI.generateFramePos(3, 0, 2);
    public static final int FP_NEW_GAME_SELECT = GameUI.generateFramePos(3, 0, 3);
    public static final int FP_CONTINUE_GAME = GameUI.generateFramePos(3, 0, 4);
    public static final int FP_CONTINUE_GAME_SELECT = GameUI.generateFramePos(3, 0, 5);
    public static final int FP_SAVE_GAME = GameUI.generateFramePos(3, 0, 6);
    public static final int FP_SAVE_GAME_SELECT = GameUI.generateFramePos(3, 0, 7);
    public static final int FP_SOUND_ON = GameUI.generateFramePos(3, 0, 8);
    public static final int FP_SOUND_ON_SELECT = GameUI.generateFramePos(3, 0, 9);
    public static final int FP_SOUND_OFF = GameUI.generateFramePos(3, 0, 10);
    public static final int FP_SOUND_OFF_SELECT = GameUI.generateFramePos(3, 0, 11);
    public static final int FP_ABOUT = GameUI.generateFramePos(3, 0, 12);
    public static final int FP_ABOUT_SELECT = GameUI.generateFramePos(3, 0, 13);
    public static final int FP_HELP = GameUI.generateFramePos(3, 0, 14);
    public static final int FP_HELP_SELECT = GameUI.generateFramePos(3, 0, 15);
    public static final int FP_EXIT_GAME = GameUI.generateFramePos(3, 0, 16);
    public static final int FP_EXIT_GAME_SELECT = GameUI.generateFramePos(3, 0, 17);
    public static final int FP_RETURN_TO_MAIN_MENU = GameUI.generateFramePos(3, 0, 18);
    public static final int FP_RETURN_TO_MAIN_MENU_SELECT = GameUI.generateFramePos(3, 0, 19);
    /**
     * Only its length is read here, as the wrap limit for game-menu navigation.
     */
    private static String[] str_gameMenu;
    public static int gameMenu_curIndex;
    private static int[] gameMenu_blockIDs;
    /**
     * While set, the return-to-main-menu prompt is shown and do_gameMenu handles only confirm and
     * cancel.
     */
    public static boolean isReturnMainMenu;
    private static final int FP_GAME_LOADING;
    private static final int FP_GAME_LOADING_2;
    private static final int FP_LOADING_EFFECT;
    public static final int FP_GAME_RUNNING;
    public static final int FP_HERO_BLOOD_RED;
    public static final int FP_ENEMY_BLOOD_BASE;
    public static final int FP_ENEMY_BLOOD_1;
    public static final int FP_ENEMY_BLOOD_2;
    public static final int FP_ENEMY_BLOOD_3;
    public static final int FP_ENEMY_BLOOD_4;
    public static final int FP_ENEMY_BLOOD_5;
    public static final int FP_ENEMY_HEAD;
    public static final int FP_HERO_BLOOD_1;
    public static final int FP_HERO_BLOOD_2;
    private static final short[] ASC_DLG;
    /**
     * Enemy blood frames, ordered as the base frame followed by frames 5 down to 1.
     */
    public static final int[] bloods;
    /**
     * One row per enemy bar: {head frame, current HP, total HP, draws left}. drawGameRunUI skips
     * rows whose last slot is 0 and lowers that slot by one each draw.
     */
    public static int[][] blood_bar;
    private static int bloodNotEnoughWarn;
    /**
     * showSeriesAttackStep chooses between two digit frame sets: 0 while the number first appears
     * and 1 afterwards.
     */
    public static byte showSeriesAttackStep;
    public static int seriesAttackNum;
    public static final int FP_ROLE_SELECT;
    public static final int FP_ROLE_1;
    public static final int FP_ROLE_1_TO_2;
    public static final int FP_ROLE_2;
    public static final int FP_ROLE_2_TO_1;
    /**
     * role_index is the highlighted role, 0 or 1. The two flags are set while a switch animation
     * plays, and frameIndex steps through that animation or the idle loop.
     */
    public static byte role_index;
    public static boolean bRole1To2;
    public static boolean bRole2To1;
    private static int frameIndex;

    public static int shop_curIndex;

    public GameUI()
    {
    }

    /**
     * Same as the five-argument form, then overrides slot 7, which that form always sets to 1.
     */
    private static void initList(byte list[], int num, int pageCapacity, byte head, byte num_columns, int logical_num_column)
    {
        initList(list, num, pageCapacity, head, num_columns);
        list[7] = (byte)logical_num_column;
    }

    /**
     * Derives the paging from an item count. With 7 items and a capacity of 3 there are 3 pages
     * and 1 item on the last page. With 6 items there are 2 pages and 3 on the last. With 0 items
     * there are 0 pages, which the move and draw methods treat as an empty list. pageCapacity must
     * be non-zero or the division throws.
     */
    private static void initList(byte list[], int num, int pageCapacity, byte head, byte num_columns)
    {
        list[0] = 0;
        list[8] = 0;
        list[1] = 0;
        byte num_pages = (byte)(num / pageCapacity);
        if(num % pageCapacity != 0)
            num_pages++;
        list[2] = num_pages;
        list[3] = (byte)pageCapacity;
        byte last_page_items = (byte)(num % pageCapacity);
        // An exact multiple leaves the remainder at 0, so the last page is counted as full
        // instead. An empty list keeps 0.
        if(num != 0 && num % pageCapacity == 0)
            last_page_items = list[3];
        list[4] = last_page_items;
        list[5] = head;
        list[6] = num_columns;
        list[7] = 1;
    }

    /**
     * Rebuilds the item count from the paging. For 3 pages of capacity 3 with 1 on the last page,
     * the count is (3 - 1) * 3 + 1 = 7.
     */
    private static int getListTotalItemNum(byte list[])
    {
        return list[2] != 0 ? (list[2] - 1) * list[3] + list[4] : 0;
    }

    /**
     * Re-pages for a new count while keeping capacity, header and columns, then replays single
     * move-down steps from the top. The loop stops at min(old index, new total - 1), so the cursor
     * stays where it was, or lands on the last item if the list shrank. Slot 7 is reset to 1.
     */
    private static void updateList(byte list[], int num)
    {
        int old_index = getListCurrentIndex(list);
        initList(list, num, list[3], list[5], list[6]);
        int i = 0;
        while(i < old_index && i < getListTotalItemNum(list) - 1) 
        {
            listActionMoveDown(list);
            i++;
        }
    }

    /**
     * Polls keys once per call. Key codes 2 and 1 move down and up. Only when neither is pressed
     * are codes 328192 and 131072 checked for OK and cancel, so a confirm in the same tick as a
     * move is ignored.
     */
    private static int doList(byte list[])
    {
        if(Key.IsKeyPressed(2))
            listActionMoveDown(list);
        else
        if(Key.IsKeyPressed(1))
            listActionMoveUp(list);
        else
        {
            if(Key.IsKeyPressed(328192))
                return REACTION_OK;
            if(Key.IsKeyPressed(131072))
                return REACTION_CANCEL;
        }
        return 0;
    }

    /**
     * Moves the cursor up one item. It scrolls the window when the cursor is already on the first
     * visible row, and wraps from item 0 to the last item. It does nothing on an empty list and
     * always returns 0.
     */
    private static final int listActionMoveUp(byte list[])
    {
        if(list[2] > 0)
        {
            int index = 0;
            list[0]--;
            index = getListCurrentIndex(list);
            // Wrapping past the first item. With a single page, the cursor goes to the last filled
            // row. Otherwise the window is aligned so the last item sits on the bottom row.
            if(index < 0)
            {
                list[1] = (byte)(list[2] - 1);
                if(list[2] == 1)
                {
                    list[0] = (byte)(getItemsOfCurPage(list) - 1);
                    list[8] = 0;
                } else
                {
                    list[0] = (byte)(list[3] - 1);
                    // Example with 7 items, capacity 3 and 3 pages. The page becomes 2 and the row
                    // 2, so the offset is 6 - 6 - 2 = -2. The index is then 2 * 3 + 2 - 2 = 6, the
                    // last item, with the window showing items 4 to 6.
                    int page_start = getListTotalItemNum(list) - 1 - list[3] * list[1] - list[0];
                    list[8] = (byte)page_start;
                }
            } else
            {
                // The row went above the window, so the row is put back and the window shifts up
                // one item instead. When the offset reaches -capacity, the page decreases and the
                // offset returns to 0. That represents the same index, because page * capacity -
                // capacity equals (page - 1) * capacity.
                if(list[0] < 0)
                {
                    list[0]++;
                    list[8]--;
                    if(list[8] <= -list[3])
                    {
                        list[1]--;
                        list[8] = 0;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Moves the cursor down one item. It scrolls the window when the cursor is on the last visible
     * row, and wraps to item 0 after the last item. It does nothing on an empty list.
     */
    private static final int listActionMoveDown(byte list[])
    {
        if(list[2] > 0)
        {
            int index = 0;
            list[0]++;
            index = getListCurrentIndex(list);
            if(index > getListTotalItemNum(list) - 1)
            {
                list[0] = 0;
                list[1] = 0;
                list[8] = 0;
            } else
            {
                // Example with capacity 3 at index 2 (page 0, row 2, offset 0). The row becomes 3
                // and is clamped to 2, and the offset becomes 1. Since the offset is positive, the
                // page becomes 1 and the offset -2, which gives index 3 + 2 - 2 = 3. The window
                // now starts at item 1, so items 1 to 3 are shown.
                if(list[0] > list[3] - 1)
                {
                    list[0] = (byte)(list[3] - 1);
                    list[8]++;
                    if(list[8] > 0)
                    {
                        list[1]++;
                        list[8] = (byte)(-list[3] + 1);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The last page may be partly filled, so it reports slot 4 instead of the capacity.
     */
    private static byte getItemsOfCurPage(byte list[])
    {
        return (byte)(list[1] != list[2] - 1 ? list[3] : list[4]);
    }

    /**
     * The absolute item index. The first visible item is page * capacity + offset, and the row
     * counts from there.
     */
    private static int getListCurrentIndex(byte list[])
    {
        return list[1] * list[3] + list[0] + list[8];
    }

    private static void resetList(byte list[])
    {
        list[1] = 0;
        list[8] = 0;
        list[0] = 0;
    }

    /**
     * Draws one window of up to capacity rows, starting at page * capacity + offset and stopping
     * at the last item. blocks[i] is the screen block for row i, so it needs at least capacity
     * entries. Passing -1 for a colour or frame skips that step. Only type 0 draws text, taken
     * from items[index].
     */
    private static void drawList(Graphics g, byte list[], String items[], int blocks[][], int sel_pos, int unsel_pos, int sel_color, int unsel_color, int sel_font_color, int unsel_font_color, int anchor, 
			int type, boolean need_draw_select)
    {
        if(list[2] <= 0)
            return;
        byte list_page_index = list[1];
        byte list_page_capacity = list[3];
        g.setFont(dConfig.F_SMALL_DEFAULT);
        for(int i = 0; i < list[3]; i++)
        {
            int index = list_page_capacity * list_page_index + list[8] + i;
            if(index >= getListTotalItemNum(list))
                return;
            if(i == list[0] && need_draw_select)
            {
                if(sel_color != -1)
                    fillBlock(g, blocks[i], sel_color);
                if(sel_pos != -1)
                    showFrameIn(g, sel_pos, blocks[i]);
                if(sel_font_color != -1)
                    CGame.setColor(sel_font_color);
            } else
            {
                if(unsel_color != -1)
                    fillBlock(g, blocks[i], unsel_color);
                if(unsel_pos != -1)
                    showFrameIn(g, unsel_pos, blocks[i]);
                if(unsel_font_color != -1)
                    CGame.setColor(unsel_font_color);
            }
            if(type == 0)
            {
                // Centres the text vertically in the row: block y + (block height - font height) /
                // 2.
                int draw_y = blocks[i][2] + (blocks[i][4] - g.getFont().getHeight()) / 2;
                // Anchor 1 places text 1 pixel inside the left edge, anchor 2 places it 1 pixel
                // inside the right edge, and anchor 0 centres it. Any other value draws no text.
                switch(anchor)
                {
                case 1:
                    int draw_x = blocks[i][1] + 1;
                    CGame.drawString(items[index], draw_x, draw_y, 20);
                    break;

                case 2:
                    draw_x = blocks[i][1] + blocks[i][3] - 1;
                    CGame.drawString(items[index], draw_x, draw_y, 24);
                    break;

                case 0:
                    draw_x = blocks[i][1] + blocks[i][3] / 2;
                    CGame.drawString(items[index], draw_x, draw_y, 17);
                    break;
                }
            }
        }

    }

    /**
     * Draws a double-outlined track with a square knob. The knob's centre is the top edge + height
     * * cur / (count - 1). With a height of 100, 5 items and item 2 selected, the knob sits 50
     * pixels down. A single item keeps it at the top, and a count of 0 draws only the track.
     */
    private static final void drawScrollBar(Graphics g, int num_items, int cur_item, int block[])
    {
        fillBlock(g, block, 16435021);
        drawBlock(g, block, 10936059);
        drawBlock(g, block[1] + 1, block[2] + 1, block[3] - 2, block[4] - 2, 10936059);
        if(num_items > 0)
        {
            int pos_x = block[1] + block[3] / 2;
            int pos_y = block[2];
            if(num_items != 1)
                pos_y += (block[4] * cur_item) / (num_items - 1);
            CGame.setColor(16435021);
            g.fillRect(pos_x - 4, pos_y - 4, 8, 8);
            CGame.setColor(0);
            g.fillRect(pos_x - 3, pos_y - 3, 6, 6);
            CGame.setColor(16435021);
            g.fillRect(pos_x - 2, pos_y - 2, 4, 4);
        }
    }

    /**
     * Outlines the block in the current cursor colour, then moves that colour one step, so one
     * call per frame makes it pulse. Each step adds or removes 20303 (0x4F4F), which changes the
     * two low bytes together. Going up, the sequence is 0xff0000, 0xff4f4f, 0xff9e9e, 0xffeded,
     * then clamped to 0xffffff, after which the direction flips.
     */
    public static final void drawAnimCursor(Graphics g, int block[])
    {
        drawBlock(g, block, cursor_cur_color);
        if(cursor_dest_color == 0xff0000)
        {
            cursor_cur_color -= 20303;
            if(cursor_cur_color <= 0xff0000)
            {
                cursor_cur_color = 0xff0000;
                cursor_dest_color = 0xffffff;
            }
        } else
        {
            cursor_cur_color += 20303;
            if(cursor_cur_color >= 0xffffff)
            {
                cursor_cur_color = 0xffffff;
                cursor_dest_color = 0xff0000;
            }
        }
    }

    private static void initMenu(byte menu[], int num_items, int type)
    {
        menu[0] = 0;
        menu[1] = (byte)num_items;
        menu[2] = (byte)type;
    }

    /**
     * Type 0 moves with key codes 4 and 8 and type 1 with 1 and 2, and both wrap at the ends. With
     * 4 items at index 0, moving back gives 3. Confirm and cancel are checked after any movement
     * in the same call, so both can happen in one tick.
     */
    private static int doMenu(byte menu[])
    {
        int reValue = 0;
        if(menu[1] > 0)
        {
            if(menu[2] == 0 && Key.IsKeyPressed(4) || menu[2] == 1 && Key.IsKeyPressed(1))
                menu[0] = --menu[0] < 0 ? (byte)(menu[1] - 1) : menu[0];
            if(menu[2] == 0 && Key.IsKeyPressed(8) || menu[2] == 1 && Key.IsKeyPressed(2))
                menu[0] = ++menu[0] <= menu[1] - 1 ? menu[0] : 0;
        }
        if(Key.IsKeyPressed(328192))
            reValue = REACTION_OK;
        else
        if(Key.IsKeyPressed(131072))
            reValue = REACTION_CANCEL;
        return reValue;
    }

    /**
     * The visible capacity is rows * columns. Slot 5 is the absolute index of the top-left visible
     * cell, and the select slot starts at -1.
     */
    private static final void initBasket(int basket[], int total_item, int row, int col)
    {
        basket[0] = 0;
        basket[1] = total_item;
        basket[3] = row;
        basket[4] = col;
        basket[2] = row * col;
        basket[5] = 0;
        basket[6] = 0;
        basket[7] = -1;
    }

    /**
     * Cell i shows item i + start index. The cell whose item equals the cursor gets a triple
     * shadow outline.
     */
    private static final void drawBasket(Graphics g, int basket[], int blocks[][], short frames[], String info[])
    {
        int start_index = basket[5];
        for(int i = 0; i < blocks.length; i++)
        {
            if(i + start_index == basket[0])
                drawShadowBlock(g, blocks[i], 10675500, 2854105, 10675500);
            short frame = -1;
            if(i + start_index < frames.length)
                frame = frames[i + start_index];
            String text = null;
            if(info != null && i + start_index < info.length)
                text = info[i + start_index];
        }

    }

    /**
     * Up and down move by a whole row (the column count), left and right by one item. Each
     * accepted key is consumed with Key.InitKey. The window then scrolls one row when the cursor
     * leaves it, and a move before item 0 or past the last item is undone. Example: with 4
     * columns, start 0, 8 visible cells and the cursor at 6, moving down gives 10, which is past
     * cell 7, so the start becomes 4 if 10 is a valid item.
     */
    private static final int doBasket(int basket[])
    {
        int result = 0;
        int buf_index = basket[0];
        if(Key.IsKeyPressed(1))
        {
            buf_index -= basket[4];
            Key.InitKey();
        } else
        if(Key.IsKeyPressed(2))
        {
            buf_index += basket[4];
            Key.InitKey();
        } else
        if(Key.IsKeyPressed(4))
        {
            buf_index--;
            Key.InitKey();
        } else
        if(Key.IsKeyPressed(8))
        {
            buf_index++;
            Key.InitKey();
        }
        // This check runs only after the key handling, so with no key pressed the cursor and
        // window stay as they are.
        if(buf_index < basket[5])
            if(buf_index < 0)
                buf_index = basket[0];
            else
                basket[5] -= basket[4];
        else
        if(buf_index > basket[5] + basket[2] - 1)
            if(buf_index > basket[1] - 1)
                buf_index = basket[0];
            else
                basket[5] += basket[4];
        basket[0] = buf_index;
        if(Key.IsKeyPressed(328192))
        {
            result = REACTION_OK;
            Key.InitKey();
        } else
        if(Key.IsKeyPressed(131072))
        {
            result = REACTION_CANCEL;
            Key.InitKey();
        } else
        {
            result = 0;
        }
        return result;
    }

    /**
     * Sets slot 1, the total item count that doBasket bounds the cursor with. The cursor and
     * window are left as they are.
     */
    public static final void setBasketCapacity(int basket[], int num)
    {
        basket[1] = num;
    }

    private static final void updataBasket(int basket[])
    {
    }

    /**
     * readDataInfo must run before getAllSignPos and before any load or draw, since they all index
     * nDrawPos, uiFrames and drawImg. A value of -1 marks an empty stack slot.
     */
    public static void initData()
    {
        readDataInfo();
        // Three frame ids and the stack pointer at -1 mean no screen is active, so paint draws
        // nothing and doLogic returns -1 until setCurrent is called.
        nextFrame = -1;
        curFrame = -1;
        preFrame = -1;
        fmPointer = -1;
        for(int i = frameManager.length - 1; i >= 0; i--)
            frameManager[i] = -1;

        getAllSignPos();
    }

    /**
     * -1 for object, state and frame matches every frame, so every image any frame uses is read.
     */
    public static void loadAllResource()
    {
        loadResource(-1, -1, -1);
    }

    /**
     * After this drawImg itself is null, not only its entries. Loading or drawing needs
     * readDataInfo, through initData, to size the array again.
     */
    public static void releaseAllResource()
    {
        drawImg = null;
    }

    /**
     * File "ud" holds a short count of modules, each being a short length followed by that many
     * shorts. Then comes uiFrames as nested counted arrays: object, state, frame, shorts. From
     * "ur" only the leading image count is read here, to size drawImg. A read error is only
     * printed, leaving later arrays null.
     */
    private static void readDataInfo()
    {
        try
        {
            DataInputStream dis = CGame.getFileStream(FN_DATA);
            int i = 0;
            int j = 0;
            int k = 0;
            // Every count and value is read as a big-endian short through DataInputStream, so the
            // file layout must match exactly or every later read shifts.
            nDrawPos = new short[dis.readShort()][];
            for(i = 0; i < nDrawPos.length; i++)
            {
                nDrawPos[i] = new short[dis.readShort()];
                for(j = 0; j < nDrawPos[i].length; j++)
                    nDrawPos[i][j] = dis.readShort();

            }

            uiFrames = new short[dis.readShort()][][][];
            for(i = 0; i < uiFrames.length; i++)
            {
                uiFrames[i] = new short[dis.readShort()][][];
                for(j = 0; j < uiFrames[i].length; j++)
                {
                    uiFrames[i][j] = new short[dis.readShort()][];
                    for(k = 0; k < uiFrames[i][j].length; k++)
                    {
                        uiFrames[i][j][k] = new short[dis.readShort()];
                        for(int n = 0; n < uiFrames[i][j][k].length; n++)
                            uiFrames[i][j][k][n] = dis.readShort();

                    }

                }

            }

            dis.close();
            dis = CGame.getFileStream(FN_IMAGE);
            drawImg = new Image[dis.readShort()];
            dis.close();
        }
        catch(Exception ex)
        {
            System.out.println("readDataInfo()");
        }
    }

    /**
     * "ur" layout: the first short (the count readDataInfo used) is skipped, then comes a short
     * entry count, and each entry is a short id, an int byte length and that many bytes of image
     * data. Entries that were not requested, or are already loaded, are skipped by their length so
     * the stream stays aligned. Passing null for ids loads every entry. A read failure is only
     * printed.
     */
    private static void readPicInfo(String file, int ids[])
    {
        try
        {
            DataInputStream dis = CGame.getFileStream(file);
            dis.readShort();
            int i = 0;
            short loop = dis.readShort();
            for(i = 0; i < loop; i++)
            {
                int id = dis.readShort();
                int fileLen = dis.readInt();
                boolean bLoad = false;
                if(ids != null)
                {
                    for(int j = 0; j < ids.length; j++)
                        if(ids[j] == id)
                        {
                            bLoad = true;
                            break;
                        }

                } else
                {
                    bLoad = true;
                }
                // 已加载的图片跳过
                if(bLoad && drawImg[id] == null)
                {
                    // readFully reads exactly fileLen bytes, leaving the stream at the next
                    // entry's header.
                    byte data[] = new byte[fileLen];
                    dis.readFully(data);
                    drawImg[id] = Image.createImage(data, 0, data.length);
                } else
                {
                    dis.skip(fileLen);
                }
            }

            dis.close();
        }
        catch(Exception ex)
        {
            System.out.println("readPicInfo()");
        }
    }

    /**
     * -1 in any argument matches every object, state or frame. The method collects the image index
     * of each image module in the matching frames that is not loaded yet, then reads them all in
     * one pass over "ur". An index may be listed twice, which does no harm because readPicInfo
     * only checks membership.
     */
    public static void loadResource(int objID, int state, int frameID)
    {
        Vector v_img = new Vector();
        for(int o = 0; o < uiFrames.length; o++)
            if(o == objID || objID == -1)
            {
                short objData[][][] = uiFrames[o];
                for(int s = 0; s < objData.length; s++)
                    if(s == state || state == -1)
                    {
                        short stateData[][] = objData[s];
                        for(int f = 0; f < stateData.length; f++)
                            if(f == frameID || frameID == -1)
                            {
                                short frameData[] = stateData[f];
                                // Frames are flat triples, so stepping by 3 visits each module
                                // index and skips its x and y offsets.
                                for(int i = 0; i < frameData.length; i += 3)
                                {
                                    int mi = frameData[i];
                                    int img_index = nDrawPos[mi][0];
                                    // Marker modules have no image, so there is nothing to load
                                    // for them.
                                    if(img_index < 0)
                                        continue;
                                    if(drawImg[img_index] == null)
                                        v_img.addElement(new int[] {
                                            img_index
                                        });
                                }

                            }

                    }

            }

        int ids[] = new int[v_img.size()];
        for(int i = 0; i < ids.length; i++)
            ids[i] = ((int[])v_img.elementAt(i))[0];

        readPicInfo(FN_IMAGE, ids);
    }

    /**
     * Uses the same selection as loadResource and clears the drawImg entries the matching frames
     * use. An image shared with another object is cleared too, so that object needs loadResource
     * again before it draws.
     */
    public static void releaseResource(int objID, int state, int frameID)
    {
        for(int o = 0; o < uiFrames.length; o++)
            if(o == objID || objID == -1)
            {
                short objData[][][] = uiFrames[o];
                for(int s = 0; s < objData.length; s++)
                    if(s == state || state == -1)
                    {
                        short stateData[][] = objData[s];
                        for(int f = 0; f < stateData.length; f++)
                            if(f == frameID || frameID == -1)
                            {
                                short frameData[] = stateData[f];
                                for(int i = 0; i < frameData.length; i += 3)
                                {
                                    int mi = frameData[i];
                                    int img_index = nDrawPos[mi][0];
                                    if(img_index < 0)
                                        continue;
                                    if(drawImg[img_index] != null)
                                        drawImg[img_index] = null;
                                }

                            }

                    }

			}

	}

    private static int getFrameCount(int objID, int actionID)
    {
        return uiFrames[objID][actionID].length;
    }

    /**
     * Each field of a packed position is 8 bits wide, so objects, states and frames above 255
     * cannot be encoded. For example, 0x070200 splits into object 7, state 2, frame 0.
     */
    private static int getObjID(int framePos)
    {
        return framePos >> 16 & 0xff;
    }

    private static int getActionID(int framePos)
    {
        return framePos >> 8 & 0xff;
    }

    private static int getFrameID(int framePos)
    {
        return framePos >> 0 & 0xff;
    }

    /**
     * Returns null when the frame has no marker blocks, so callers that index the result depend on
     * the frame carrying markers.
     */
    public static int[][] getBlocks(int pos)
    {
        return (int[][])htSignPos.get(String.valueOf(pos));
    }

    // 收集各帧中标记块（图片索引为负的模块）的屏幕区域
    private static void getAllSignPos()
    {
        htSignPos = new Hashtable();
        Hashtable htIndexTemp = new Hashtable();
        for(int i = 0; i < nDrawPos.length; i++)
            if(nDrawPos[i][0] < 0)
                htIndexTemp.put(String.valueOf(i), nDrawPos[i]);

        // With no marker modules at all, htSignPos stays empty and getBlocks returns null for
        // every position.
        if(htIndexTemp.size() == 0)
            return;
        for(int id = 0; id < uiFrames.length; id++)
        {
            for(int s = 0; s < uiFrames[id].length; s++)
            {
                for(int f = 0; f < uiFrames[id][s].length; f++)
                {
                    Vector vInfoTemp = new Vector();
                    int subImgNum = uiFrames[id][s][f].length / 3;
                    if(subImgNum == 0)
                        subImgNum = 1;
                    for(int k = 0; k < subImgNum; k++)
                    {
                        String strKey = String.valueOf(uiFrames[id][s][f][k * 3]);
                        if(htIndexTemp.containsKey(strKey))
                        {
                            short nDrawPosTemp[] = (short[])htIndexTemp.get(strKey);
                            // The block's type slot keeps the marker's negative slot-0 value, so a
                            // block can be told apart by which marker produced it.
                            int blockType = nDrawPosTemp[0];
                            int w = nDrawPosTemp[4];
                            int h = nDrawPosTemp[5];
                            int xOff = uiFrames[id][s][f][k * 3 + 1];
                            int yOff = uiFrames[id][s][f][k * 3 + 2];
                            // Marker offsets are relative to the screen centre (240, 160), and the
                            // block's top-left corner is the centre + offset - half its size. With
                            // width 100, height 40 and offsets (10, -20), the block sits at x 200,
                            // y 120.
                            int sx = xOff - (w >> 1) + 240;
                            int sy = yOff - (h >> 1) + 160;
                            vInfoTemp.addElement(new int[] {
                                blockType, sx, sy, w, h
                            });
                        }
                    }

                    if(vInfoTemp.size() != 0)
                    {
                        int aAryTemp[][] = new int[vInfoTemp.size()][5];
                        for(int i = 0; i < aAryTemp.length; i++)
                            aAryTemp[i] = (int[])vInfoTemp.elementAt(i);

                        // The key is packed the same way as generateFramePos, so getBlocks(FP_...)
                        // finds the frame's blocks.
                        htSignPos.put(String.valueOf(id << 16 | s << 8 | f), aAryTemp);
                    }
                }

            }

        }

    }

    /**
     * (x, y) is the frame's centre. Each image module is drawn with its own centre at (x + xOff, y
     * + yOff), which is why half its width and height are subtracted before drawing with anchor
     * 20. Marker modules are not drawn, but their two offset shorts are still consumed to keep the
     * triple alignment.
     */
    public static void showFrameAt(Graphics g, int framePos, int x, int y)
    {
        int objID = framePos >> 16 & 0xff;
        int state = framePos >> 8 & 0xff;
        int frameID = framePos >> 0 & 0xff;
        int xMid = x;
        int yMid = y;
        short framData[] = uiFrames[objID][state][frameID];
        int k = 0;
        for(int len = framData.length; k < len;)
        {
            int subImgID = framData[k++];
            short moduleData[] = nDrawPos[subImgID];
            if(moduleData[0] < 0)
            {
                k += 2;
            } else 
			{
				int subImgTurnInfo = 0;
				// Only modules stored with a sixth short carry a transform value. Shorter ones
				// draw untransformed.
				if(moduleData.length > 5) {
					subImgTurnInfo = moduleData[5];
				}
				int xOff = framData[k++];
				int yOff = framData[k++];
				// Prints the module, object, state and frame ids when the image is not loaded,
				// then goes on to the draw call.
				if(drawImg[moduleData[0]] == null) {
					System.out.println((new StringBuilder("UI image=null! subImgID=")).append(subImgID).toString());
					System.out.println((new StringBuilder("\tid=")).append(objID).append("  state=").append(state).append("  frameID=").append(frameID).toString());
				}
				CGame.drawImage(g, drawImg[moduleData[0]],  moduleData[1], moduleData[2], moduleData[3], moduleData[4], xMid + xOff - (moduleData[3] >> 1), yMid + yOff - (moduleData[4] >> 1), 20, subImgTurnInfo);
			}
		}

	}

    /**
     * Wraps (x, y) as a zero-size block, so the block centre is exactly (x, y) and the frame is
     * centred there. It reuses the shared BLOCK_POINT array.
     */
    private static void showFrameIn(Graphics g, int framePos, int x, int y)
    {
        BLOCK_POINT[1] = x;
        BLOCK_POINT[2] = y;
        BLOCK_POINT[3] = 0;
        BLOCK_POINT[4] = 0;
        showFrameIn(g, framePos, BLOCK_POINT);
    }

    /**
     * Centres the frame on the block, using half of its width and height.
     */
    public static void showFrameIn(Graphics g, int framePos, int block[])
    {
        showFrameAt(g, framePos, block[1] + (block[3] >> 1), block[2] + (block[4] >> 1));
    }

    public static void showFrameInScreenCenter(Graphics g, int pos)
    {
        showFrameIn(g, pos, BLOCK_SCREEN);
    }

    /**
     * Outlines each block in curBlock with a random colour and labels it "B" plus its index, then
     * restores the previous colour. It does nothing when curBlock is null.
     */
    private static void drawRectSigned(Graphics g)
    {
        if(curBlock == null)
        {
            return;
        } else
        {
            int preColor = g.getColor();
            Random r = new Random();
            for(int i = 0; i < curBlock.length; i++)
            {
                CGame.setColor(r.nextInt());
                g.drawRect(curBlock[i][1], curBlock[i][2], curBlock[i][3], curBlock[i][4]);
                CGame.drawString((new StringBuilder("B")).append(i).toString(), curBlock[i][1] + 2, curBlock[i][2] + 2, 20);
            }

            CGame.setColor(preColor);
            return;
        }
    }

    /**
     * Turns a block and an anchor into the reference point that anchor needs. For example, 20
     * gives the top-left corner, 3 the centre, 33 the bottom middle and 40 the bottom-right. 65
     * gives the centre shifted down by dConfig.SF_DELTA_BASELINE. Unlisted anchors give (0, 0).
     */
    private static int[] getXY(int block[], int anchor)
    {
        int p[] = new int[2];
        switch(anchor)
        {
        default:
            break;

        case 20:
            p[0] = block[1];
            p[1] = block[2];
            break;

        case 6:
            p[0] = block[1];
            p[1] = block[2] + (block[4] >> 1);
            break;

        case 36:
            p[0] = block[1];
            p[1] = block[2] + block[4];
            break;

        case 17:
            p[0] = block[1] + (block[3] >> 1);
            p[1] = block[2];
            break;

        case 3:
            p[0] = block[1] + (block[3] >> 1);
            p[1] = block[2] + (block[4] >> 1);
            break;

        case 33:
            p[0] = block[1] + (block[3] >> 1);
            p[1] = block[2] + block[4];
            break;

        case 24:
            p[0] = block[1] + block[3];
            p[1] = block[2];
            break;

        case 10:
            p[0] = block[1] + block[3];
            p[1] = block[2] + (block[4] >> 1);
            break;

        case 40:
            p[0] = block[1] + block[3];
            p[1] = block[2] + block[4];
            break;

        case 65:
            p[0] = block[1] + (block[3] >> 1);
            p[1] = (block[2] + (block[4] >> 1)) + dConfig.SF_DELTA_BASELINE;
            break;
        }
        return p;
    }

    /**
     * A null string draws nothing. The same anchor goes to drawString, so the point getXY computed
     * matches the way the text is anchored.
     */
    public static void drawStringIn(Graphics g, String s, int block[], int anchor)
    {
        if(s == null)
        {
            return;
        } else
        {
            int p[] = getXY(block, anchor);
            CGame.drawString(s, p[0], p[1], anchor);
            return;
        }
    }

    public static void drawImageIn(Graphics g, Image img, int block[], int anchor)
    {
        int p[] = getXY(block, anchor);
        g.drawImage(img, p[0], p[1], anchor);
    }

    /**
     * Wraps text by character width using CGame.custonFont, breaking at '&' or when a line would
     * exceed w. Each finished line is drawn at its row + counter, so changing counter scrolls the
     * text vertically. A charNum of 0 or more cuts the text to that many characters, which
     * draw_titleCG uses for a typewriter reveal, and -1 draws everything. The return value is the
     * height used, one font height + 1 per line.
     */
    public static int drawScrollString(Graphics g, String str, int counter, int x, int y, int w, int h, int anchor, int charNum)
    {
        char lineBreak = '&';
        String line_buf = null;
        int cur_width = 0;
        int sx = x;
        int sy = y;
        int max_width = w;
        int total_height = 0;
        int space = 1;
        int i = 0;
        int lineStart = 0;
        int lineEnd = 0;
        if(charNum >= 0 && charNum < str.length())
            str = str.substring(0, charNum);
        for(i = 0; i < str.length(); i++)
        {
            // The width is added before the checks below, so a '&' briefly counts its own width
            // before the reset on a line break.
            cur_width += CGame.custonFont.stringWidth(String.valueOf(str.charAt(i)));
            if(str.charAt(i) == lineBreak)
            {
                lineEnd = i;
                line_buf = str.substring(lineStart, lineEnd);
                lineStart = lineEnd + 1;
                cur_width = 0;
            } else
            if(cur_width > max_width)
            {
                i--;
                lineEnd = i;
                line_buf = str.substring(lineStart, lineEnd + 1);
                cur_width = 0;
                lineStart = lineEnd + 1;
            } else
            if(i == str.length() - 1)
            {
                lineEnd = i;
                line_buf = str.substring(lineStart, lineEnd + 1);
                cur_width = 0;
            }
            if(line_buf != null)
            {
                g.setClip(x, y, w, h);
                // Anchor 20 draws from x, and 17 centres each line on x + w / 2. With any other
                // anchor nothing is drawn, but the rows still advance and count toward the height.
                switch(anchor)
                {
                default:
                    break;

                case 20:
                    CGame.drawString(line_buf, sx, sy + counter, anchor);
                    break;

                case 17:
                    sx = x + w / 2;
                    CGame.drawString(line_buf, sx, sy + counter, anchor);
                    break;
                }
                sy += CGame.custonFont.getHeight() + space;
                total_height = sy;
                line_buf = null;
                // The clip is reset to the full screen after every line, so any clip the caller
                // set is not kept.
                g.setClip(0, 0, 480, 320);
            }
        }

        return total_height - y;
    }

    public static int drawScrollString(Graphics g, String str, int counter, int x, int y, int w, int h, int anchor)
    {
        return drawScrollString(g, str, counter, x, y, w, h, anchor, -1);
    }

    public static int drawScrollString(Graphics g, String str, int counter, int block[], int anchor)
    {
        return drawScrollString(g, str, counter, block[1], block[2], block[3], block[4], anchor);
    }

    public static int drawScrollString(Graphics g, String str, int counter, int block[], int anchor, int charNum)
    {
        return drawScrollString(g, str, counter, block[1], block[2], block[3], block[4], anchor, charNum);
    }

    /**
     * Lays characters top to bottom in columns, starting at the block's right edge and moving left
     * by the width of 'W' plus space for each new column. A '&' or running out of height starts a
     * new column, and counter shifts everything horizontally. It returns the total width used by
     * column breaks, or -1 when the block is shorter than one line or the string is empty.
     */
    public static int drawScrollStringH(Graphics g, String str, int counter, int block[], int space, int fontStyle, int color1, int color2)
    {
        if(block[4] < g.getFont().getHeight())
            return -1;
        if(str == null || str.length() == 0)
            return -1;
        int i = 0;
        int total_w = 0;
        int drawX = block[1] + block[3];
        int drawY = block[2];
        int cur_h = 0;
        do
        {
            if(i >= str.length())
                break;
            int buf_h = cur_h;
            buf_h += g.getFont().getHeight();
            // No room below, so it starts a new column and the i-- retries this character there.
            // The height check at the top guarantees one character fits in an empty column, so the
            // retry always places it.
            if(buf_h > block[4] && str.charAt(i) != '&')
            {
                drawY = block[2];
                drawX -= space;
                drawX -= g.getFont().charWidth('W');
                total_w += g.getFont().charWidth('W') + space;
                cur_h = 0;
                i--;
            } else
            if(str.charAt(i) == '&')
            {
                drawY = block[2];
                drawX -= space;
                drawX -= g.getFont().charWidth('W');
                total_w += g.getFont().charWidth('W') + space;
                cur_h = 0;
            } else
            {
                g.setClip(block[1], block[2], block[3], block[4]);
                // Style 1 draws the character offset by 2 pixels in color2 and then in place in
                // color1. Style 2 hands it to Tools.drawArtFont, and style 0 draws it once in
                // color1.
                switch(fontStyle)
                {
                case 1:
                    CGame.setColor(color2);
                    g.drawChar(str.charAt(i), drawX + 2 + counter, drawY + 2 + cur_h, 24);
                    CGame.setColor(color1);
                    g.drawChar(str.charAt(i), drawX + counter, drawY + cur_h, 24);
                    break;

                case 2:
                    Tools.drawArtFont(g, String.valueOf(str.charAt(i)), drawX + counter, drawY + cur_h, 24, color1, color2);
                    break;

                case 0:
                    CGame.setColor(color1);
                    g.drawChar(str.charAt(i), drawX + counter, drawY + cur_h, 24);
                    break;
                }
                g.setClip(0, 0, 480, 320);
                cur_h = buf_h;
            }
            i++;
        } while(true);
        return total_w;
    }

    public static void setCurrentHero(XHero h)
    {
        curHero = h;
    }

    /**
     * Returns the top screen's result code, or -1 when the stack is empty, because doFrame matches
     * no case.
     */
    public static int doLogic()
    {
        return doFrame(curFrame);
    }

    /**
     * Draws every stacked screen from the bottom up, so a screen pushed over another is painted on
     * top of it.
     */
    public static void paint(Graphics g)
    {

        for(int i = 0; i <= fmPointer; i++)
            show(g, frameManager[i]);

    }

    /**
     * If the screen is already on the stack, everything above it is dropped without calling
     * exitFrame, and it becomes the top. Otherwise it is pushed. initFrame runs in both cases, so
     * the screen's state is reset. Example: with stack [1, 2], setCurrent(1) leaves the pointer at
     * 0, curFrame 1 and preFrame -1. The stack has 15 slots.
     */
    public static void setCurrent(int frameName)
    {
        boolean exist = false;
        int i = 0;
        do
        {
            if(i > fmPointer)
                break;
            if(frameManager[i] == frameName)
            {
                exist = true;
                fmPointer = i;
                curFrame = frameManager[fmPointer];
                if(fmPointer > 0){
                preFrame = frameManager[fmPointer - 1];
                }
                else{
                preFrame = -1;
                }
                break;
            }
            i++;
        } while(true);
        if(!exist)
        {
            preFrame = curFrame;
            curFrame = frameName;
            fmPointer++;
            frameManager[fmPointer] = curFrame;
        }
        initFrame(curFrame);
    }

    /**
     * Goes through setCurrent, so the screen below is initialised again, not resumed with its old
     * state.
     */
    public static void setPreFrame()
    {
        setCurrent(preFrame);
    }

    /**
     * Pops the top screen and calls exitFrame on it once the stack has been updated. Popping an
     * empty stack keeps the pointer at -1 and leaves curFrame at -1.
     */
    public static void hideCurrent()
    {
        preFrame = curFrame;
        fmPointer--;
        if(fmPointer >= 0)
        {
            curFrame = frameManager[fmPointer];
        }
        else
        {
            curFrame = -1;
            if(fmPointer < -1)
                fmPointer = -1;
        }
        exitFrame(preFrame);
	}

	public static final void fillBlock(Graphics g, int[] block, int color) {
		fillBlock(g, block[1], block[2], block[3], block[4], color);
	}

	public static final void fillBlock(Graphics g, int x, int y, int w, int h,
			int color) {
		// Saves and restores the graphics colour, so callers keep their text colour after a fill.
		int old_color = g.getColor();
		CGame.setColor(color);
		g.fillRect(x, y, w, h);
		CGame.setColor(old_color);
	}

    /**
     * Type 0 draws the top and left edges in 0xffffff and the right and bottom edges in 0. Type 1
     * swaps the two. Any other type draws nothing and leaves the colour changed.
     */
    public static final void drawShadowBlock(Graphics g, int tempBlock[], int type)
    {
        if(type == 0)
        {
            CGame.setColor(0xffffff);
            g.drawLine(tempBlock[1], tempBlock[2], tempBlock[1], tempBlock[2] + tempBlock[4]);
            g.drawLine(tempBlock[1], tempBlock[2], tempBlock[1] + tempBlock[3], tempBlock[2]);
            CGame.setColor(0);
            g.drawLine(tempBlock[1] + tempBlock[3], tempBlock[2], tempBlock[1] + tempBlock[3], tempBlock[2] + tempBlock[4]);
            g.drawLine(tempBlock[1], tempBlock[2] + tempBlock[4], tempBlock[1] + tempBlock[3], tempBlock[2] + tempBlock[4]);
        } else
        if(type == 1)
        {
            CGame.setColor(0);
            g.drawLine(tempBlock[1], tempBlock[2], tempBlock[1], tempBlock[2] + tempBlock[4]);
            g.drawLine(tempBlock[1], tempBlock[2], tempBlock[1] + tempBlock[3], tempBlock[2]);
            CGame.setColor(0xffffff);
            g.drawLine(tempBlock[1] + tempBlock[3], tempBlock[2], tempBlock[1] + tempBlock[3], tempBlock[2] + tempBlock[4]);
            g.drawLine(tempBlock[1], tempBlock[2] + tempBlock[4], tempBlock[1] + tempBlock[3], tempBlock[2] + tempBlock[4]);
        }
	}

	public static final void drawBlock(Graphics g, int[] block,
			int color) {
		drawBlock(g, block[1], block[2], block[3], block[4], color);
	}

	public static final void drawBlock(Graphics g, int x, int y, int w, int h,
			int color) {
		int old_color = g.getColor();
		CGame.setColor(color);
		// drawRect covers w + 1 by h + 1 pixels, so subtracting 1 keeps the outline inside the
		// block's own w by h area.
		g.drawRect(x, y, w - 1, h - 1);
		CGame.setColor(old_color);
	}

	public static final void drawShadowBlock(Graphics g, int[] block) {
		drawShadowBlock(g, block, 11133695, 7121108, 337757);
	}

    /**
     * Three nested outlines, each 1 pixel further in, so the block needs a width and height of at
     * least 4.
     */
    public static final void drawShadowBlock(Graphics g, int block[], int color1, int color2, int color3)
    {
        drawBlock(g, block, color1);
        drawBlock(g, block[1] + 1, block[2] + 1, block[3] - 2, block[4] - 2, color2);
        drawBlock(g, block[1] + 2, block[2] + 2, block[3] - 4, block[4] - 4, color3);
    }

    /**
     * Every element must be a String, or the cast throws ClassCastException.
     */
    protected static final String[] getStringAry(Vector v)
    {
        String sTemp[] = new String[v.size()];
        for(int i = 0; i < sTemp.length; i++)
            sTemp[i] = (String)v.elementAt(i);

        return sTemp;
    }

    /**
     * Copies each inner Vector into a String array and then empties the outer Vector. The inner
     * Vectors are left as they are.
     */
    protected static final String[][] getStringAryTwo(Vector v)
    {
        String sTemp[][] = new String[v.size()][];
        for(int i = 0; i < sTemp.length; i++)
            sTemp[i] = getStringAry((Vector)v.elementAt(i));

        v.removeAllElements();

        return sTemp;
    }

    /**
     * Parses the digits before the first space. A non-numeric prefix is logged and gives 0. A
     * string with no space makes substring throw, and that exception is not caught here.
     */
    private static int readID(String s)
    {
        int i = 0;
        try
        {
            i = Integer.parseInt(s.substring(0, s.indexOf(" ")), 10);
        }
        catch(NumberFormatException ex)
        {
            ex.printStackTrace();
        }
        return i;
    }

    /**
     * Returns the text after the first space. With no space, indexOf gives -1, so the whole string
     * is returned. Any exception gives a fixed fallback string.
     */
    private static String readName(String s)
    {
        String s1;
        try
        {
            s1 = s.substring(s.indexOf(" ") + 1);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            s1 = "\u65E0\u540D\u79F0";
        }
        return s1;
    }

    public static void initFrame(int frameName)
    {
        switch(frameName)
        {
        case FN_TITLE_CG:
            init_titleCG();
            break;

        case FN_MAIN_MENU:
            init_mainMenu();
            break;

        case FN_GAME_MENU:
            init_gameMenu();
            break;

        case FN_GAME_LOADING:
            init_gameLoading();
            break;

        case FN_GAME_RUNNING:
            init_gameRunning();
            break;

        case FN_ROLE_SELECT:
            init_roleSelect();
            break;
        }
    }

    public static void exitFrame(int frameName)
    {
        switch(frameName)
        {
        case FN_TITLE_CG:
            destroy_titleCG();
            break;

        case FN_MAIN_MENU:
            destroy_mainMenu();
            break;

        case FN_GAME_MENU:
            destroy_gameMenu();
            break;

        case FN_GAME_LOADING:
            destroy_gameLoading();
            break;

        case FN_GAME_RUNNING:
            destroy_gameRunning();
            break;

        case FN_ROLE_SELECT:
            destroy_roleSelect();
            break;
        }
    }

    /**
     * Unknown ids, including -1, leave the result at -1.
     */
    private static int doFrame(int frameName)
    {
        int re_value = -1;
        switch(frameName)
        {
        case FN_TITLE_CG:
            re_value = do_titleCG();
            break;

        case FN_MAIN_MENU:
            re_value = do_mainMenu();
            break;

        case FN_GAME_MENU:
            re_value = do_gameMenu();
            break;

        case FN_GAME_LOADING:
            re_value = do_gameLoading();
            break;

        case FN_GAME_RUNNING:
            re_value = do_gameRunning();
            break;

        case FN_ROLE_SELECT:
            re_value = do_roleSelect();
            break;
        }
        return re_value;
    }

    private static void show(Graphics g, int frameName)
    {
        switch(frameName)
        {
        case FN_TITLE_CG:
            draw_titleCG(g);
            break;

        case FN_MAIN_MENU:
            draw_mainMenu(g);
            break;

        case FN_GAME_MENU:
            draw_gameMenu(g);
            break;

        case FN_GAME_LOADING:
            draw_gameLoading(g);
            break;

        case FN_GAME_RUNNING:
            draw_gameRunning(g);
            break;

        case FN_ROLE_SELECT:
            draw_roleSelect(g);
            break;
        }
    }

    /**
     * Example: generateFramePos(7, 2, 0) = 7 << 16 | 2 << 8 = 458752 + 512 = 459264. getObjID,
     * getActionID and getFrameID split this value back into 7, 2 and 0.
     */
    private static int generateFramePos(int objIndex, int actionIndex, int frameIndex)
    {
        return objIndex << 16 | actionIndex << 8 | frameIndex;
    }

    /**
     * Starts the CG with the forward layer fully opaque and fading out, and with the back layer
     * opaque in colour 0, so the first scene appears out of it.
     */
    public static void init_titleCG()
    {
        cgStep = 0;
        frameCounter = 0;
        setFadeForward(FADE_OUT, 1000, 0);
        alphaBack = 255;
        colorBack = 0;
    }

    public static void destroy_titleCG()
    {
    }

    /**
     * Only reports progress. The steps are advanced by draw_titleCG, so the CG moves on only while
     * it is being painted.
     */
    public static int do_titleCG()
    {
        return cgStep != 15 ? 0 : 1;
    }

    /**
     * A 16-step sequence advanced on each paint. Each step draws its frames, advances its counters
     * and moves on when a fade finishes or a counter runs out. The back layer is drawn first and
     * the forward fade last, over everything. Positions come from the marker blocks of the CG
     * frames, so those frames must carry the block indexes used below.
     */
    public static void draw_titleCG(Graphics g)
    {
        drawBack(g);
        switch(cgStep)
        {
        case 0:
            blocks = getBlocks(FP_CG_PART_1);
            tb = blocks[2];
            showFrameAt(g, FP_PHOTO_1, tb[1] + tb[3] / 2 - buf_pos, tb[2] + tb[4] / 2);
            buf_pos++;
            // Caps the pan so the photo's centre stops at screen x 240. With block 2 centred at x
            // 400, buf_pos stops at 160.
            if(buf_pos > tb[1] + tb[3] / 2 - 240)
                buf_pos = tb[1] + tb[3] / 2 - 240;
            showFrameInScreenCenter(g, FP_CG_PART_1);
            if(isFadeOverForward())
                cgStep = 1;
            break;

        case 1:
            blocks = getBlocks(FP_CG_PART_1);
            tb = blocks[2];
            showFrameAt(g, FP_PHOTO_1, tb[1] + tb[3] / 2 - buf_pos, tb[2] + tb[4] / 2);
            buf_pos++;
            if(buf_pos > tb[1] + tb[3] / 2 - 240)
                buf_pos = tb[1] + tb[3] / 2 - 240;
            showFrameInScreenCenter(g, FP_CG_PART_1);
            CGame.setColor(0xffffff);
            // frameCounter acts as charNum, revealing one more character per draw.
            drawScrollString(g, "\u5f20\u5b81\u53d7\u96c7\u67aa\u6740\u4e86\u4e00\u9999\u6e2f\u7537\u5b50\u9003\u5f80\u5185\u5730\uff0c\u56db\u4f4d\u540d\u6355\u5728\u7ecf\u5386\u4e86\u6f2b\u957f\u7684\u8ffd\u8e2a\u7ec8\u4e8e\u5728\u8352\u6f20\u53d1\u73b0\u4e86\u9003\u4ea1\u7684\u5f20\u5b81\u548c\u5b59\u9759\u2026\u2026", 0, blocks[1], 20, frameCounter);
            frameCounter++;
            // Waits 10 frames after the full text is shown before fading the forward layer in over
            // the scene.
            if(frameCounter - "\u5f20\u5b81\u53d7\u96c7\u67aa\u6740\u4e86\u4e00\u9999\u6e2f\u7537\u5b50\u9003\u5f80\u5185\u5730\uff0c\u56db\u4f4d\u540d\u6355\u5728\u7ecf\u5386\u4e86\u6f2b\u957f\u7684\u8ffd\u8e2a\u7ec8\u4e8e\u5728\u8352\u6f20\u53d1\u73b0\u4e86\u9003\u4ea1\u7684\u5f20\u5b81\u548c\u5b59\u9759\u2026\u2026".length() > 10)
            {
                cgStep = 2;
                setFadeForward(FADE_IN, 1000, 0);
                frameCounter = 0;
            }
            break;

        case 2:
            blocks = getBlocks(FP_CG_PART_1);
            tb = blocks[2];
            showFrameAt(g, FP_PHOTO_1, tb[1] + tb[3] / 2 - buf_pos, tb[2] + tb[4] / 2);
            buf_pos++;
            if(buf_pos > tb[1] + tb[3] / 2 - 240)
                buf_pos = tb[1] + tb[3] / 2 - 240;
            showFrameInScreenCenter(g, FP_CG_PART_1);
            CGame.setColor(0xffffff);
            drawScrollString(g, "\u5f20\u5b81\u53d7\u96c7\u67aa\u6740\u4e86\u4e00\u9999\u6e2f\u7537\u5b50\u9003\u5f80\u5185\u5730\uff0c\u56db\u4f4d\u540d\u6355\u5728\u7ecf\u5386\u4e86\u6f2b\u957f\u7684\u8ffd\u8e2a\u7ec8\u4e8e\u5728\u8352\u6f20\u53d1\u73b0\u4e86\u9003\u4ea1\u7684\u5f20\u5b81\u548c\u5b59\u9759\u2026\u2026", 0, blocks[1], 20, -1);
            if(isFadeOverForward())
            {
                cgStep = 3;
                setFadeForward(FADE_OUT, 1000, 0);
            }
            break;

        case 3:
            blocks = getBlocks(FP_CG_PART_2);
            tb = blocks[2];
            // Pans the second photo upward. Unlike the first, there is no cap, so it keeps moving
            // for as long as steps 3 to 5 last.
            showFrameAt(g, FP_PHOTO_2, tb[1] + tb[3] / 2, tb[2] + tb[4] / 2 - buf_pos);
            tb = blocks[3];
            buf_pos++;
            showFrameInScreenCenter(g, FP_CG_PART_2);
            if(isFadeOverForward())
                cgStep = 4;
            break;

        case 4:
            blocks = getBlocks(FP_CG_PART_2);
            tb = blocks[2];
            showFrameAt(g, FP_PHOTO_2, tb[1] + tb[3] / 2, tb[2] + tb[4] / 2 - buf_pos);
            buf_pos++;
            showFrameInScreenCenter(g, FP_CG_PART_2);
            CGame.setColor(0xffffff);
            drawScrollString(g, "\u4e00\u573a\u4e09\u65b9\u52bf\u529b\u7684\u8f83\u91cf\uff0c\u5728\u897f\u90e8\u7684\u8352\u6f20\u4e0a\u5c55\u5f00\uff0c\u6b63\u4e49\u4e0e\u90aa\u6076\uff0c\u5728\u6e05\u51b7\u7684\u6708\u5149\u4e4b\u4e0b\u5448\u73b0\u51fa\u5f02\u6837\u7684\u5f62\u6001\u2026\u2026", 0, blocks[1], 20, frameCounter);
            frameCounter++;
            if(frameCounter - "\u4e00\u573a\u4e09\u65b9\u52bf\u529b\u7684\u8f83\u91cf\uff0c\u5728\u897f\u90e8\u7684\u8352\u6f20\u4e0a\u5c55\u5f00\uff0c\u6b63\u4e49\u4e0e\u90aa\u6076\uff0c\u5728\u6e05\u51b7\u7684\u6708\u5149\u4e4b\u4e0b\u5448\u73b0\u51fa\u5f02\u6837\u7684\u5f62\u6001\u2026\u2026".length() > 10)
            {
                cgStep = 5;
                setFadeForward(FADE_IN, 1000, 0);
                frameCounter = 0;
            }
            break;

        case 5:
            blocks = getBlocks(FP_CG_PART_2);
            tb = blocks[2];
            showFrameAt(g, FP_PHOTO_2, tb[1] + tb[3] / 2, tb[2] + tb[4] / 2 - buf_pos);
            buf_pos++;
            showFrameInScreenCenter(g, FP_CG_PART_2);
            CGame.setColor(0xffffff);
            drawScrollString(g, "\u4e00\u573a\u4e09\u65b9\u52bf\u529b\u7684\u8f83\u91cf\uff0c\u5728\u897f\u90e8\u7684\u8352\u6f20\u4e0a\u5c55\u5f00\uff0c\u6b63\u4e49\u4e0e\u90aa\u6076\uff0c\u5728\u6e05\u51b7\u7684\u6708\u5149\u4e4b\u4e0b\u5448\u73b0\u51fa\u5f02\u6837\u7684\u5f62\u6001\u2026\u2026", 0, blocks[1], 20, -1);
            if(isFadeOverForward())
            {
                cgStep = 6;
                setFadeForward(FADE_OUT, 1000, 0);
                // Sets the back colour that step 6 raises each frame.
                colorBack = 15066597;
            }
            break;

        case 6:
            blocks = getBlocks(FP_CG_PART_3);
            tb = blocks[2];
            showFrameAt(g, FP_CHARACTER_2_SHADOW, tb[1] + tb[3] / 2 + buf_x1, tb[2] + tb[4] / 2);
            tb = blocks[1];
            showFrameIn(g, FP_CHARACTER_1_SHADOW, tb[1] + tb[3] / 2 - buf_x2, tb[2] + tb[4] / 2);
            buf_x1++;
            buf_x2++;
            if(buf_x1 > 40)
                buf_x1 = 40;
            if(buf_x2 > 40)
                buf_x2 = 40;
            // Adds 0x010101, one to each colour byte. 15066597 is 0xE5E5E5, so reaching 0xffffff
            // takes 255 - 229 = 26 frames, after which step 7 begins.
            colorBack += 65793;
            if(colorBack >= 0xffffff)
                colorBack = 0xffffff;
            if(colorBack == 0xffffff)
                cgStep = 7;
            break;

        case 7:
            blocks = getBlocks(FP_CG_PART_3);
            tb = blocks[2];
            showFrameAt(g, FP_CHARACTER_2, tb[1] + tb[3] / 2 + buf_x1, tb[2] + tb[4] / 2);
            tb = blocks[1];
            showFrameIn(g, FP_CHARACTER_1, tb[1] + tb[3] / 2 - buf_x2, tb[2] + tb[4] / 2);
            // Blacks out the band from the bottom of block 1 to the bottom of the screen.
            fillBlock(g, 0, tb[2] + tb[4], 480, 320 - (tb[2] + tb[4]), 0);
            buf_x1++;
            buf_x2++;
            if(buf_x1 > 40)
                buf_x1 = 40;
            if(buf_x2 > 40)
                buf_x2 = 40;
            frameCounter++;
            // Waits until both figures have finished sliding and 20 frames have passed.
            if(buf_x1 == 40 && buf_x2 == 40 && frameCounter > 20)
            {
                cgStep = 8;
                setFadeForward(FADE_IN, 1000, 0);
                frameCounter = 0;
            }
            break;

        case 8:
            blocks = getBlocks(FP_CG_PART_3);
            tb = blocks[2];
            showFrameAt(g, FP_CHARACTER_2, tb[1] + tb[3] / 2 + buf_x1, tb[2] + tb[4] / 2);
            tb = blocks[1];
            showFrameIn(g, FP_CHARACTER_1, tb[1] + tb[3] / 2 - buf_x2, tb[2] + tb[4] / 2);
            fillBlock(g, 0, 0, 480, buf_y1, 0);
            fillBlock(g, 0, tb[2] + tb[4], 480, 320 - (tb[2] + tb[4]), 0);
            if(isFadeOverForward())
            {
                cgStep = 9;
                // Both bars start at the screen centre. Step 9 opens them by 4 pixels per frame.
                buf_y2 = buf_y1 = 160;
                setFadeForward(FADE_OUT, 1000, 0);
            }
            break;

        case 9:
            blocks = getBlocks(FP_CG_PART_4);
            tb = blocks[1];
            showFrameIn(g, FP_CHARACTER_3_SHADOW, tb);
            fillBlock(g, 0, 0, 480, buf_y1, 0);
            fillBlock(g, 0, buf_y2, 480, 320 - buf_y2, 0);
            buf_y1 -= 4;
            buf_y2 += 4;
            // Moves on only when the fade has finished and the bars have cleared the bottom of
            // block 3 and the top of block 2.
            if(isFadeOverForward() && buf_y1 <= blocks[3][2] + blocks[3][4] && buf_y2 >= blocks[2][2])
                cgStep = 10;
            break;

        case 10:
            blocks = getBlocks(FP_CG_PART_4);
            tb = blocks[1];
            showFrameIn(g, FP_CHARACTER_3, tb);
            fillBlock(g, 0, 0, 480, buf_y1, 0);
            fillBlock(g, 0, tb[2] + tb[4], 480, 320 - (tb[2] + tb[4]), 0);
            frameCounter++;
            if(frameCounter > 20)
            {
                frameCounter = 0;
                setFadeForward(FADE_IN, 1000, 0);
                cgStep = 11;
            }
            break;

        case 11:
            if(isFadeOverForward())
            {
                cgStep = 12;
                setFadeForward(FADE_OUT, 1000, 0);
            }
            break;

        case 12:
            blocks = getBlocks(FP_CG_PART_5);
            tb = blocks[0];
            fillBlock(g, 0, 0, 480, buf_y1, 0);
            fillBlock(g, 0, blocks[2][2], 480, 320 - blocks[2][2], 0);
            showFrameIn(g, FP_CHARACTER_5, tb);
            if(isFadeOverForward())
                cgStep = 13;
            break;

        case 13:
            blocks = getBlocks(FP_CG_PART_5);
            tb = blocks[0];
            // Adding frameCounter / 5 to the position steps the frame byte. Over 15 frames this
            // shows frames 0, 1 and 2 for 5 frames each, so that state needs at least three
            // frames.
            showFrameIn(g, FP_CHARACTER_5 + frameCounter / 5, tb);
            fillBlock(g, 0, 0, 480, buf_y1, 0);
            fillBlock(g, 0, blocks[2][2], 480, 320 - blocks[2][2], 0);
            frameCounter++;
            if(frameCounter >= 15)
            {
                cgStep = 14;
                setFadeForward(FADE_IN, 1000, 0);
            }
            break;

        case 14:
            if(isFadeOverForward())
                cgStep = 15;
            break;
        }
        drawForward(g);
    }

    /**
     * Back-layer counterpart of drawForward, drawn before the scene so the scene sits on top of
     * it.
     */
    private static void drawBack(Graphics g)
    {
        Tools.fillPolygon(g, 0, 0, 480, 320, (alphaBack << 24) + colorBack);
        if(fadeBack == FADE_IN)
        {
            alphaBack += fadeSpeedBack;
            if(alphaBack > 255)
                alphaBack = 255;
        } else
        if(fadeBack == FADE_OUT)
        {
            alphaBack -= fadeSpeedBack;
            if(alphaBack < 0)
                alphaBack = 0;
        }
    }

    /**
     * Fills the screen with the colour at the current alpha, packed as ARGB with alpha in the top
     * byte, then steps alpha toward its target. FADE_IN raises alpha toward opaque and FADE_OUT
     * lowers it toward clear. The clamps land on exactly 255 or 0, which the isFadeOver checks
     * test with ==.
     */
    private static void drawForward(Graphics g)
    {
        Tools.fillPolygon(g, 0, 0, 480, 320, (alphaForward << 24) + colorForward);
        if(fadeForward == FADE_IN)
        {
            alphaForward += fadeSpeedForward;
            if(alphaForward > 255)
                alphaForward = 255;
        } else
        if(fadeForward == FADE_OUT)
        {
            alphaForward -= fadeSpeedForward;
            if(alphaForward < 0)
                alphaForward = 0;
        }
    }

    /**
     * Resets alpha to the fade's start value (0 for FADE_IN, 255 for FADE_OUT) and sets the step
     * per draw to 17850 / ms. With 1000 ms the step is 17, so 15 draws cover 255 exactly. A ms
     * above 17850 gives a step of 0, and a ms of 0 throws.
     */
    private static void setFadeForward(byte type, int ms, int color)
    {
        if(type == FADE_IN)
            alphaForward = 0;
        else
        if(type == FADE_OUT)
            alphaForward = 255;
        colorForward = color;
        fadeForward = type;
        fadeSpeedForward = 17850 / ms;
    }

    /**
     * FADE_NONE never counts as finished, so a caller waiting on it would wait indefinitely.
     */
    private static boolean isFadeOverForward()
    {
        return fadeForward == FADE_IN && alphaForward == 255 || fadeForward == FADE_OUT && alphaForward == 0;
    }

    /**
     * Back-layer counterpart of setFadeForward, with the same step formula.
     */
    private static void setFadeBack(byte type, int ms, int color)
    {
        if(type == FADE_IN)
            alphaBack = 0;
        else
        if(type == FADE_OUT)
            alphaBack = 255;
        colorBack = color;
        fadeBack = type;
        fadeSpeedBack = 17850 / ms;
    }

    private static boolean isFadeOverBack()
    {
        return fadeBack == FADE_IN && alphaBack == 255 || fadeBack == FADE_OUT && alphaBack == 0;
    }


    /**
     * Clears the selection and the help, about, new-game and no-save overlays. bShowExitPrompt
     * keeps its value.
     */
    private static void init_mainMenu()
    {
        mainMenu_curIndex = -1;
        isKeyPressL = false;
        isKeyPressR = false;
        bShowAbout = false;
        bShowHelp = false;
        is_New_Game = false;
        is_Continue_Game = false;
    }

    private static void destroy_mainMenu()
    {
    }

    /**
     * Prompts are checked first, so while one is open it takes all input. The result codes are: 6
     * after confirming the new-game prompt or choosing new game, 7 after a save is loaded, -1
     * while the new-game or no-save prompt is pending, and 0 otherwise.
     */
    private static int do_mainMenu()
    {
        int result = 6;
        if(is_New_Game)
        {
        	if(Key.IsKeyPressed(328192))
        	{
				Key.InitKey();
				is_New_Game = false;
				CGame.delRecord();
			} else
			{
				if(Key.IsKeyPressed(131072))
				{
					Key.InitKey();
					is_New_Game = false;
				}
				result = -1;
			}
        } else
        if(is_Continue_Game)
        {
        	if(Key.IsKeyPressed(131072))
        	{
				Key.InitKey();
				is_Continue_Game = false;
			}
			result = -1;
        }else        
		if(bShowExitPrompt)
        {
        	// Confirming the exit prompt calls destroyApp(true) on the MIDlet.
        	if(Key.IsKeyPressed(328192))
				CMIDlet.midlet.destroyApp(true);
			else
			if(Key.IsKeyPressed(131072))
				bShowExitPrompt = false;
			result = 0;
        } else
        if(bShowAbout)
        {
        	if(Key.IsKeyPressed(131072))
        	{
				Key.InitKey();
				bShowAbout = false;
			}
			result = 0;
        } else
        if(bShowHelp)
        {
        	if(Key.IsKeyPressed(131072))
        	{
				Key.InitKey();
				bShowHelp = false;
			}
			result = 0;
        } else
        {
        	// Key codes 260 and 1032 move left and right, stepping over INDEX_MORE_GAME and
        	// wrapping. From index 3, moving left gives 2, which is skipped, so the result is 1.
        	// From the initial -1, moving left gives -2, which wraps to 6.
        	if(Key.IsKeyPressed(260))
        	{
				Key.InitKey();
				isKeyPressL = true;
				mainMenu_curIndex--;
				if(mainMenu_curIndex == INDEX_MORE_GAME)
				mainMenu_curIndex--;
				if(mainMenu_curIndex < 0)
					mainMenu_curIndex = str_mainMenu.length - 1;
			}
			if(Key.IsKeyPressed(1032))
			{
				Key.InitKey();
				isKeyPressR = true;
				mainMenu_curIndex++;
				if(mainMenu_curIndex == INDEX_MORE_GAME)
				mainMenu_curIndex++;
				if(mainMenu_curIndex >= str_mainMenu.length)
					mainMenu_curIndex = 0;
			}
			// Acts on the current index. The initial -1 matches no case, so confirm does nothing
			// until an item is selected.
			if(Key.IsKeyPressed(328192))
			{
				Key.InitKey();
				switch(mainMenu_curIndex)
				{
				case INDEX_NEW_GAME:
					// When a save exists and CGame.isActiveStory is false, the record is deleted.
					// Either way the method returns 6.
					if(CGame.isHaveLevel() && !CGame.isActiveStory)
						{
					is_New_Game = false;
						CGame.delRecord();
						}
					return result;

				case INDEX_LOAD_GAME:
					// With a save, it reads the level. A saved level of 4 with no active story
					// deletes the record and shows the no-save prompt, and any other level returns
					// 7. With no save, the prompt is shown.
					if (CGame.isHaveLevel()) {
						CGame.readLevel();
						if (CGame.nowLevel==4 && !CGame.isActiveStory) {
					is_Continue_Game = true;
							CGame.delRecord();
						} else {
							return 7;
						}
					}else
					{
						is_Continue_Game = true;
					}
					break;

				case INDEX_MORE_GAME:
					CGame.platformRequest(CMIDlet.midlet,
							CGame.midletUrl);
					break;

				// Music and sound flags are switched together. Turning them on plays the select
				// sound and restarts the current music.
				case INDEX_SOUND:
					if(CGame.soundInstance.mIsMusicOn)
					{
						CGame.soundInstance.mIsMusicOn = false;
						CGame.soundInstance.mIsSoundOn = false;
						CGame.soundInstance.StopMusic();
					} else
					{
						CGame.soundInstance.mIsMusicOn = true;
						CGame.soundInstance.mIsSoundOn = true;
						CGame.soundInstance.PlaySound(SoundID.SOUND_XUANZE);
						CGame.soundInstance.PlaySound(CGame.soundInstance.mCurMusicId);
					}
					break;

				case INDEX_HELP:
					bShowHelp = true;
					timerhelp = 20;
					break;

				case INDEX_ABOUT:
					bShowAbout = true;
					break;
				case INDEX_EXIT:
					bShowExitPrompt = true;
					break;
				}
			}
			result = 0;
		}
		return result;
	}

    /**
     * For each item: the background is drawn with anchor 6 at the item's left x and vertical
     * centre, the highlight is drawn only while CGame.isPress is set and the item is selected, and
     * the label is centred. The sound item shows soundImg[1] when music is on and soundImg[0] when
     * it is off.
     */
    private static void show_mainMenu(Graphics g)
    {
        g.setClip(0, 0, 480, 320);
        for(int i = 0; i < mainMenuLen; i++)
        {
        	//取图片贴图位置的中心和锚点作为图片的位置信息
        	if(i!=INDEX_MORE_GAME){//i==2时不处理，跳过，声音按钮单独处理
        	int cw = mainMenuArea[i][0]+(mainMenuArea[i][2]>>1);
        	int ch = mainMenuArea[i][1]+(mainMenuArea[i][3]>>1);
			g.drawImage(CGame.mainmenuBG, mainMenuArea[i][0], ch, 6);
			if(CGame.isPress&&mainMenu_curIndex == i)
            	g.drawImage(CGame.fontSelect, cw, ch, 3);
			if(i==INDEX_SOUND){
			//声音按钮单独处理
				if(CGame.soundInstance.mIsMusicOn){
            		g.drawImage(CGame.soundImg[1], cw,ch,3);
            	}else{
					g.drawImage(CGame.soundImg[0], cw,ch,3);
            	}
			}
			else
			g.drawImage(CGame.mainMenu[i], cw, ch, 3);
        	}
        }

    }

    /**
     * Draw order is the cover, the items, help or about, and then the prompts. A prompt therefore
     * paints over everything else.
     */
    private static void draw_mainMenu(Graphics g)
    {
        CGame.cls(g, 0);
        g.drawImage(CGame.fengMianTemp, 0, 0, 0);
        show_mainMenu(g);
        if(bShowHelp || bShowAbout)
            showHelpOrAbout(g, bShowHelp);
		if(bShowExitPrompt)
        {
            g.drawImage(CGame.gameBg, 240, 160, 3);
            CGame.setColor(0xffffff);
            CGame.drawString("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f", 240, 160 - g.getFont().getHeight() / 2, 17);
            CGame.drawButton(g, true, true, false);
        }
        if(is_New_Game){
            g.drawImage(CGame.gameBg, 240, 160, 3);
            CGame.setColor(0xffffff);
            CGame.drawString("\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863\uff1f", 240, 160 - g.getFont().getHeight() / 2, 17);
            CGame.drawButton(g, true, true, false);
        }
		if (is_Continue_Game) {
			g.drawImage(CGame.gameBg, 240, 160, 3);
			CGame.setColor(0xffffff);
			CGame.drawString("无存档", 240, 160 - g.getFont().getHeight()
					/ 2, 17);
			CGame.drawButton(g, false, true, false);
		}
	}

    /**
     * Uses a fixed text box at (130, 38) of 220 by 244 pixels. Help scrolls upward 2 pixels per
     * draw, starting 20 pixels down. The about text is drawn still at the top. drawScrollString
     * resets the clip after each line, and this method resets it again at the end.
     */
    private static void showHelpOrAbout(Graphics g, boolean isHelp)
    {
        g.drawImage(CGame.gameBg,240,160,3);
        CGame.setColor(0xffffff);
        int block[] = new int[5];
        block[1] = 130;
        block[2] = 38;
        block[3] = 220;
        block[4] = 244;
        tb=block;
        g.setClip(tb[1], tb[2], tb[3], tb[4]);
        if(isHelp)
        {
            int len = drawScrollString(g, "&\u83dc\u5355\u64cd\u4f5c&\u70b9\u51fb\u9009\u9879:\u9009\u62e9\u76f8\u5e94\u9009\u9879\uff0c\u70b9\u51fb\u786e\u5b9a\uff1a\u786e\u5b9a,\u70b9\u51fb\u8fd4\u56de\uff1a\u8fd4\u56de&\u6e38\u620f\u64cd\u4f5c&\u70b9\u51fb\u865a\u62df\u6309\u952e\u4e0a\u4e0b\u5de6\u53f3\uff1a\u56db\u65b9\u5411\u79fb\u52a8,\u70b9\u51fb\u865a\u62df\u8dd1\u52a8\u6309\u952e\u4eba\u7269\u8dd1\u52a8\uff0c\u8dd1\u52a8\u4e2d\u70b9\u51fb\u653b\u51fb\u56fe\u6807\u53ef\u53d1\u52a8\u8dd1\u52a8\u653b\u51fb,&\u70b9\u51fb\u653b\u51fb\u56fe\u6807\uff1a\u666e\u901a\u653b\u51fb,\u70b9\u51fb\u6280\u80fd\u56fe\u6807:&\u70b9\u51fb\u5c4f\u5e55\uff1a\u5bf9\u8bdd&\u6e38\u620f\u4e2d\u70b9\u51fb\u5c4f\u5e55\u53f3\u4e0a\u65b9\u83dc\u5355\u56fe\u6807\u8c03\u51fa\u6e38\u620f\u83dc\u5355&\u6e38\u620f\u53ea\u9002\u7528\u4e8e\u6a2a\u5c4f&\u6e38\u620f\u53ea\u9002\u7528\u89e6\u6478", timerhelp, tb, 17);
            timerhelp -= 2;
            // Once the text's bottom is more than 10 pixels above the box top, the counter jumps
            // to the box height (244) and the text re-enters from the bottom.
            if(timerhelp < -len - 10)
                timerhelp = tb[4];
        } else
        {
            drawScrollString(g, "\u5ba2\u670d\u7535\u8bdd\uff1a400-555-0100", 0, tb, 17);
        }
        g.setClip(0, 0, 480, 320);
        CGame.drawButton(g, false, true, false);
    }

    private static void init_gameMenu()
    {
        gameMenu_curIndex = -1;
        isReturnMainMenu = false;
    }

    private static void destroy_gameMenu()
    {
    }

    /**
     * Returns 5 when the return-to-main-menu prompt is confirmed, -1 while that prompt is open
     * (including the tick it is cancelled), 3 on choosing resume, and 0 otherwise. Confirm is
     * handled before the up and down keys (codes 65 and 4098), which wrap over str_gameMenu's 4
     * entries.
     */
    private static int do_gameMenu()
    {
        int result = 0;
        if(isReturnMainMenu)
            if(Key.IsKeyPressed(328192))
            {
                Key.InitKey();
                isReturnMainMenu = false;
                result = 5;
            } else
            if(Key.IsKeyPressed(131072))
            {
                Key.InitKey();
                isReturnMainMenu = false;
                result = -1;
            } else
            {
                result = -1;
            }else
		if(bShowHelp)
        {
        	if(Key.IsKeyPressed(131072))
        	{
				Key.InitKey();
				bShowHelp = false;
			}
		} else
		{
			if(Key.IsKeyPressed(328192))
			{
				Key.InitKey();
				switch(gameMenu_curIndex)
				{
				case GAME_MENU_RESUME:
					return 3;

				case GAME_MENU_SOUND:
					if(CGame.soundInstance.mIsMusicOn)
					{
						CGame.soundInstance.mIsMusicOn = false;
						CGame.soundInstance.mIsSoundOn = false;
						CGame.soundInstance.StopMusic();
					} else
					{
						CGame.soundInstance.mIsMusicOn = true;
						CGame.soundInstance.mIsSoundOn = true;
						CGame.soundInstance.PlaySound(SoundID.SOUND_XUANZE);
						CGame.soundInstance.PlaySound(CGame.soundInstance.mCurMusicId);
					}
					break;

				case GAME_MENU_HELP:
					bShowHelp = true;
					timerhelp = 20;
					break;

				case GAME_MENU_RETURN_TO_MAIN_MENU:
					isReturnMainMenu = true;
					break;
				}
			}
			if(Key.IsKeyPressed(65))
			{
				Key.InitKey();
				gameMenu_curIndex--;
				if(gameMenu_curIndex < 0)
					gameMenu_curIndex = str_gameMenu.length - 1;
			}
			if(Key.IsKeyPressed(4098))
			{
				Key.InitKey();
				gameMenu_curIndex++;
				if(gameMenu_curIndex >= str_gameMenu.length)
					gameMenu_curIndex = 0;
			}
        result = 0;
        }
        return result;
	}

	/**
	 * Lays out dString.GAME_MENU.length items using CGame.fongBgArea. The sound item shows
	 * soundImg[3] when music is on and soundImg[2] when it is off.
	 */
	private static void show_gameMenu(Graphics g) {
        for(int i = 0; i < dString.GAME_MENU.length; i++)
        {
        	//取图片贴图位置的中心和锚点作为图片的位置信息
        	int cw = CGame.fongBgArea[i][0]+(CGame.fongBgArea[i][2]>>1);
        	int ch = CGame.fongBgArea[i][1]+(CGame.fongBgArea[i][3]>>1);
			g.drawImage(CGame.gameFontBg, cw, ch, 3);
			//当触屏触动，并且光标在这项时，贴列表选中效果，否则不贴。
			if(CGame.isPress&&gameMenu_curIndex == i)
            g.drawImage(CGame.fontSelect, cw, ch, 3);
			//声音按钮单独处理
        	if(i==GAME_MENU_SOUND){
        		if(CGame.soundInstance.mIsMusicOn){
            		g.drawImage(CGame.soundImg[3], cw,ch,3);
            	}else{
					g.drawImage(CGame.soundImg[2], cw,ch,3);
            	}
            }
        	else
			g.drawImage(CGame.gameMenu[i], cw, ch, 3);
        }

    }

    private static void draw_gameMenu(Graphics g)
    {
        show_gameMenu(g);
        if(bShowHelp)
            showHelpOrAbout(g, true);
        // Drawn last, so the prompt covers the menu and any help overlay.
        if(isReturnMainMenu)
        {
            g.drawImage(CGame.gameBg, 240, 160, 3);
            CGame.setColor(0xffffff);
            CGame.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", 240, 160 - g.getFont().getHeight() / 2, 17);
            CGame.drawButton(g, true, true, false);
        }

    }

    /**
     * Picks one tip for the whole loading screen. draw_gameLoading shows it each frame.
     */
    private static void init_gameLoading()
    {
        effect_timer = 0;
        tip_index = Tools.getRandomInt(dString.TIPS.length);
    }

    private static void destroy_gameLoading()
    {
    }

    /**
     * Loading never finishes through this method. The screen only shows CGame.loadShowProcess as a
     * percentage.
     */
    private static int do_gameLoading()
    {
        return 0;
    }

    private static void draw_gameLoading(Graphics g)
    {
        g.drawImage(CGame.dilog,240,160,3);        
        int block[] = new int[5];
        // Text box inside the dialog image centred at (240, 160): inset 12 pixels on each side and
        // 15 from the top, with its height cut by 5.
        block[1] = 240-(CGame.dilog).getWidth()/2+12;
        block[2] = 160-(CGame.dilog).getHeight()/2+15;
        block[3] = CGame.dilog.getWidth()-24;
        block[4] = CGame.dilog.getHeight()-5;
        tb=block;
        CGame.setColor(0xffffff);
        drawScrollString(g, dString.TIPS[tip_index], 0, tb, 20);
        effect_timer++;
        CGame.drawString("\u52a0\u8f7d " + CGame.loadShowProcess + "%",240, 300, 17);
        CGame.timmer++;
    }

    /**
     * Only the type is used: it is a packed frame position (see DLG_TYPE_LEFT), drawn centred on
     * the screen.
     */
    public static final void showDialogBoard(Graphics g, int type, XObject o, int headId, boolean showNext)
    {
        showFrameInScreenCenter(g, type);
    }

    /**
     * Returns hard-coded blocks in {type, x, y, w, h} form. The left and right layouts mirror each
     * other horizontally, and the left head block keeps x 0. The prompt layout has a content block
     * only, and its name and head blocks are all zeros. An unknown blockType gives null.
     */
    public static final int[] getDialogBlock(int type, int blockType)
    {
        int bs[][] = null;
        if(type == DLG_TYPE_LEFT)
        {
            bs = new int[4][];
            bs[0] = new int[0];
            int block[] = new int[5];
            block[1] = 15;
            block[2] = 258;
            block[3] = 211;
            block[4] = 46;
            bs[1] = block;
            int block1[] = new int[5];
            block1[1] = 10;
            block1[2] = 238;
            block1[3] = 216;
            block1[4] = 21;
            bs[2] = block1;
            int block2[] = new int[5];
            block2[2] = 107;
            block2[3] = 103;
            block2[4] = 115;
            bs[3] = block2;
        } else
        if(type == DLG_TYPE_RIGHT)
        {
            bs = new int[4][];
            bs[0] = new int[0];
            int block[] = new int[5];
            block[1] = 261;
            block[2] = 258;
            block[3] = 211;
            block[4] = 46;
            bs[1] = block;
            int block1[] = new int[5];
            block1[1] = 256;
            block1[2] = 238;
            block1[3] = 216;
            block1[4] = 21;
            bs[2] = block1;
            int block2[] = new int[5];
            block2[1] = 377;
            block2[2] = 107;
            block2[3] = 103;
            block2[4] = 115;
            bs[3] = block2;
        } else
        {
            bs = new int[4][];
            bs[0] = new int[0];
            int block[] = new int[5];
            block[1] = 136;
            block[2] = 135;
            block[3] = 220;
            block[4] = 60;
            bs[1] = block;
            bs[2] = new int[5];
            bs[3] = new int[5];
        }
        int result[] = null;
        switch(blockType)
        {
        case DLG_NAME_BLOCK:
            result = bs[2];
            break;

        case DLG_CONTENT_BLOCK:
            result = bs[1];
            break;

        case DLG_HEAD_IMAGE_BLOCK:
            result = bs[3];
            break;

        default:
            result = null;
            break;
        }
        return result;
    }

    private static void init_gameRunning()
    {
    }

    private static void destroy_gameRunning()
    {
    }

    private static int do_gameRunning()
    {
        return 0;
    }

    private static void draw_gameRunning(Graphics g)
    {
    }

    public static void showBloodNotEnoughWarn()
    {
        // Sets a 10-step counter.
        bloodNotEnoughWarn = 10;
    }

    public static void showSeriesAttackNumber(int num)
    {
        // Step 0 restarts the number with the first digit frame set.
        showSeriesAttackStep = 0;
        seriesAttackNum = num;
    }

    /**
     * Draws the hero's two bars 84 pixels wide, clipped in proportion: property[4] / property[5]
     * and property[6] / property[7]. For example, 300 of 600 shows 42 pixels. Then come the skill
     * icons with cooldown overlays, the enemy bar with its head, and the combo number.
     */
    public static void drawGameRunUI(Graphics g)
    {
        g.drawImage(CGame.heroHp1, 0, 0, 20);
        g.setClip(59, 15, 84, CGame.heroLine[2].getWidth());
        g.drawImage(CGame.heroLine[2], 59,15, 20);
        g.setClip(59, 30, 84, CGame.heroLine[2].getWidth());
        g.drawImage(CGame.heroLine[2], 59, 30, 20);
        int w = (84 * CGame.curHero.property[4]) / CGame.curHero.property[5];
        g.setClip(59, 15, w, CGame.heroLine[2].getWidth());
        g.drawImage(CGame.heroLine[0], 59, 15, 20);
        w = (84 * CGame.curHero.property[6]) / CGame.curHero.property[7];
        g.setClip(59, 30, w, CGame.heroLine[2].getWidth());
        g.drawImage(CGame.heroLine[1], 59, 30, 20);
        g.setClip(0, 0, 480, 320);
        // heroSkill[0] is drawn for an inactive skill and as the cooldown overlay. Skills start at
        // index 1 and use skillArea[i - 1].
        for(int i = 1; i < CGame.heroSkill.length; i++)
        {
        	//取图片贴图位置的中心和锚点作为图片的位置信息
        	int cW = CGame.skillArea[i - 1][0]+(CGame.skillArea[i - 1][2]>>1);
			int cH = CGame.skillArea[i - 1][1]+(CGame.skillArea[i - 1][3]>>1);
            if(CGame.skillActive[i - 1])
            {
            	g.setClip(0, 0, 480, 320);
			 	g.drawImage(CGame.heroSkill[i], cW, cH, 3);
                if(CGame.curCollTime[i - 1] > 0)
                {
                	// The overlay height is the remaining cooldown * 29 / total, and it grows up
                	// from cH + 13. At 5 of 10 the height is 14, so the strip starts at cH - 1.
                	int h = (CGame.curCollTime[i - 1] * 29) / CGame.skillCoolTime[i - 1];
                    int y = (cH + 13) - h;
                    g.setClip(CGame.skillArea[i - 1][0], y, CGame.skillArea[i - 1][2], h);
                    g.drawImage(CGame.heroSkill[0], cW, cH, 3);
                }
            }else
			{
				g.setClip(0, 0, 480, 320);
			 	g.drawImage(CGame.heroSkill[0], cW, cH, 3);
			}
        }

        int i = 0;
        int base = 0;
        for(i = 0; i < blood_bar.length; i++)
        {
            int blood[] = blood_bar[i];
            if(blood[3] == 0)
                continue;
            int totalHP = blood[2];
            int curHP = blood[1];
            int maxW = 0;
            int[] block = new int[5];
            block[1] = 366;
            block[2] = 48;
            block[3] = 73;
            block[4] = 10;
		   	tb=block;
            maxW = tb[3];
            // HP is split into tiers. Up to 2500 there is one bar, up to 5000 the bar fills twice,
            // and above that three times, with a different image for each layer. Example: total
            // 4000 and current 3000 give hpW = 3000 * 73 * 2 / 4000 = 109. Since 109 > 73,
            // bloodBar[0] is drawn full, then bloodBar[2] is clipped to 36 pixels.
            if(totalHP <= 2500)
            {
            	int hpW = (curHP * maxW) / totalHP;
                if(hpW < 0)
                    hpW = 0;
                g.setClip(0, 0, 480, 320);
            	g.drawImage(CGame.bloodBar[1], tb[1], tb[2], 20);
                g.setClip(tb[1], tb[2], hpW, tb[4]);
                g.drawImage(CGame.bloodBar[0], tb[1], tb[2], 20);
            } else
            if(totalHP <= 5000)
            {
                int hpW = (curHP * maxW * 2) / totalHP;
                if(hpW < 0)
                    hpW = 0;
                if(hpW > maxW)
                {
                    g.setClip(0, 0, 480, 320);
                	g.drawImage(CGame.bloodBar[0], tb[1], tb[2], 20);
                    g.setClip(tb[1], tb[2], hpW - maxW, tb[4]);
                    g.drawImage(CGame.bloodBar[2], tb[1], tb[2], 20);
                } else
                {
                    g.setClip(0, 0, 480, 320);
                	g.drawImage(CGame.bloodBar[1], tb[1], tb[2], 20);
                    g.setClip(tb[1], tb[2], hpW, tb[4]);
                    g.drawImage(CGame.bloodBar[0], tb[1], tb[2], 20);
                }
            } else
            {
                int hpW = (curHP * maxW * 3) / totalHP;
                if(hpW < 0)
                    hpW = 0;
                if(hpW > maxW * 2)
                {
                    g.setClip(0, 0, 480, 320);
                	g.drawImage(CGame.bloodBar[2], tb[1], tb[2], 20);
                    g.setClip(tb[1], tb[2], hpW - maxW * 2, tb[4]);
                    g.drawImage(CGame.bloodBar[3], tb[1], tb[2], 20);
                } else
                if(hpW > maxW)
                {
                    g.setClip(0, 0, 480, 320);
                    g.drawImage(CGame.bloodBar[0], tb[1], tb[2], 20);
                    g.setClip(tb[1], tb[2], hpW - maxW, tb[4]);
                    g.drawImage(CGame.bloodBar[2], tb[1], tb[2], 20);
                } else
                {
                    g.setClip(0, 0, 480, 320);
                	g.drawImage(CGame.bloodBar[1], tb[1], tb[2], 20);
                    g.setClip(tb[1], tb[2], hpW, tb[4]);
                    g.drawImage(CGame.bloodBar[0], tb[1], tb[2], 20);
                }
            }
			int block1[] = new int[5];
            block1[1] = 326;
            block1[2] = 25;
            block1[3] = 50;
            block1[4] = 50;
            tb=block1;
            
            g.setClip(tb[1], tb[2], tb[3], tb[4]);
            if(CGame.animID_bloodBarHead >= 0)
            {
                Animation anim_head = CGame.animations[CGame.animID_bloodBarHead];
				int headFrame = blood[0];
                int blockX = tb[1];
                int centerX = blockX + tb[3] / 2;
                int blockTop = tb[2];
                // The head frame from the blood row is drawn centred in a 50 by 50 box at (326,
                // 25), and only when CGame.animID_bloodBarHead is set.
                anim_head.drawFrameWithNoSuit(g, headFrame, 0, centerX, blockTop + tb[4] / 2, false);
            }
            // Counts the bar down by one per draw. When it reaches 0, the row is skipped.
            blood[3]--;
        }

        g.setClip(0, 0, 480, 320);
        if(seriesAttackNum > 0)
        {
            if(showSeriesAttackStep == 0)
                base = 12;
            else
                base = 22;
            int[] tb_tmp = new int[4];
            tb_tmp[0] = -1;
            tb_tmp[1] = 380;
            tb_tmp[2] = 100;
            tb_tmp[3] = 20;
            tb = tb_tmp;
            boolean showOver = false;
            // The digits come from CGame.curHero.seriesAttack, not from seriesAttackNum, which
            // only gates the display. The tens digit is drawn only when it is non-zero, and values
            // above 99 show their last two digits. For 27, frames base + 2 and base + 7 are drawn,
            // then frame 33.
            int num = (CGame.curHero.seriesAttack / 10) % 10;
            if(num > 0)
                CGame.drawPublicFrame(g, (byte)3, base + num, tb[1], tb[2]);
            num = CGame.curHero.seriesAttack % 10;
            showOver = CGame.drawPublicFrame(g, (byte)3, base + num, tb[1] + 30, tb[2]);
            CGame.drawPublicFrame(g, (byte)3, 33, tb[1] + 60, tb[2]);
            // Once the units digit's frame animation reports it has finished, later draws switch
            // to the base 22 frame set.
            if(showOver && showSeriesAttackStep == 0)
                showSeriesAttackStep = 1;
        }
    }

    /**
     * There is one bar slot, so each call replaces the previous enemy. A negative head id leaves
     * the bar unchanged.
     */
    public static void showEnemyBloodBar(int headID, int curHP, int totalHP, int validTime)
    {
        if(headID >= 0)
        {
            int blood[] = blood_bar[0];
            blood[0] = headID;
            blood[1] = curHP;
            blood[2] = totalHP;
            blood[3] = validTime;
        }
    }

    public static void showGoodBar(int headID, int number)
    {
    }

    private static void init_roleSelect()
    {
        role_index = 0;
        frameIndex = 0;
    }

    private static void destroy_roleSelect()
    {
    }

    /**
     * Input is ignored while a switch animation plays. Left or right (codes 260 or 1032) toggles
     * the role and starts its transition from frame 0. Confirm copies the role to CGame.role_index
     * and returns 6, and cancel returns 5.
     */
    private static int do_roleSelect()
    {
        int result = 0;
        if(bRole1To2 || bRole2To1)
            return result;
        if(Key.IsKeyPressed(260) || Key.IsKeyPressed(1032))
        {            
            Key.InitKey();
            if(role_index == 1)
            {
                role_index = 0;
                bRole2To1 = true;
                frameIndex = 0;
            } else
            {
                role_index = 1;
                bRole1To2 = true;
                frameIndex = 0;
            }
        }
        if(Key.IsKeyPressed(328192))
        {   
            Key.InitKey();
            CGame.role_index = role_index;
            result = 6;
        } else
		if(Key.IsKeyPressed(131072))
        {   
            Key.InitKey();
            result = 5;
        }
        return result;
    }

    /**
     * A transition plays once through its state's frames and then clears its flag. Otherwise the
     * current role's idle frames loop. Adding frameIndex to a packed position steps the frame
     * byte, which works while a state has at most 256 frames.
     */
    private static void draw_roleSelect(Graphics g)
    {
        if(bRole1To2)
        {
            showFrameInScreenCenter(g, FP_ROLE_1_TO_2 + frameIndex);
            frameIndex++;
            if(frameIndex >= getFrameCount(getObjID(GameUI.FP_ROLE_1_TO_2), getActionID(GameUI.FP_ROLE_1_TO_2)))
            {
                frameIndex = 0;
                bRole1To2 = false;
            }
        } else
        if(bRole2To1)
        {
            showFrameInScreenCenter(g, GameUI.FP_ROLE_2_TO_1 + frameIndex);
            frameIndex++;
            if(frameIndex >= getFrameCount(getObjID(GameUI.FP_ROLE_2_TO_1), getActionID(GameUI.FP_ROLE_2_TO_1)))
            {
                frameIndex = 0;
                bRole2To1 = false;
            }
        } else
        {
            blocks = getBlocks(GameUI.FP_ROLE_SELECT);
            int framePos = 0;
            if(role_index == 0)
                framePos = GameUI.FP_ROLE_1;
            else
                framePos = GameUI.FP_ROLE_2;
            showFrameInScreenCenter(g, frameIndex + framePos);
            frameIndex++;
            if(frameIndex >= getFrameCount(getObjID(framePos), getActionID(framePos)))
                frameIndex = 0;
        }
    }

    /**
     * Object 0 holds the photo and figure frames and object 1 the CG layout frames that
     * draw_titleCG uses.
     */
    public static void loadResWithCG()
    {
        loadResource(0, -1, -1);
        loadResource(1, -1, -1);
    }

    public static void releaseResWithCG()
    {
        releaseResource(0, -1, -1);
        releaseResource(1, -1, -1);
    }

    /**
     * Object 2 holds the main-menu frames and object 7 the role-select frames.
     */
    public static void loadResWithMainMenu()
    {
        loadResource(2, -1, -1);
        loadResource(7, -1, -1);
    }

    public static void releaseResWithMainMenu()
    {
        releaseResource(2, -1, -1);
        releaseResource(7, -1, -1);
    }

    /**
     * Objects 3 to 6 hold the game-menu frames, the dialog boards, the running HUD frames and the
     * loading frames.
     */
    public static void loadResWithGameRun()
    {
        loadResource(3, -1, -1);
        loadResource(4, -1, -1);
        loadResource(5, -1, -1);
        loadResource(6, -1, -1);
    }

    public static void releaseResWithGameRun()
    {
        releaseResource(3, -1, -1);
        releaseResource(4, -1, -1);
        releaseResource(5, -1, -1);
        releaseResource(6, -1, -1);
    }

    /**
     * Same layout as show_gameMenu, using CGame.shopFongBgArea for positions, shop_curIndex for
     * the highlight and CGame.shop for the labels.
     */
    public static void show_shop(Graphics g)
    {        
        for(int i = 0; i < dString.GAME_SHOP.length; i++)
        {
        	//取图片贴图位置的中心和锚点作为图片的位置信息
        	int cw = CGame.shopFongBgArea[i][0]+(CGame.shopFongBgArea[i][2]>>1);
        	int ch = CGame.shopFongBgArea[i][1]+(CGame.shopFongBgArea[i][3]>>1);
			g.drawImage(CGame.gameFontBg, cw, ch, 3);
			if(CGame.isPress&&shop_curIndex == i)
            g.drawImage(CGame.fontSelect, cw, ch, 3);
			g.drawImage(CGame.shop[i], cw, ch, 3);
		}
	}

	static {
		// Static initialisation: the scratch arrays, the cursor colours, the empty frame stack,
		// the menu labels and the frame positions that were not set where declared.
		blockTempList = new int[5];
		tlib = new int[5];
		blockTempSB = new int[5];
		cursor_cur_color = 0xffffff;
		cursor_dest_color = 0xff0000;
		BLOCK_POINT = new int[5];
		BLOCK_SCREEN = (new int[] {
			0, 0, 0, 480, 320
		});
		// The stack depth limit: setCurrent can hold at most 15 distinct screens at once.
		frameManager = new int[15];
		fmPointer = -1;
		tb = new int[5];
		// These lengths set the navigation wrap limits: 7 main-menu items and 4 game-menu items.
		str_mainMenu=new String[]{"新游戏","继续游戏","更多游戏","声音 开","帮助","关于","退出"};
		str_gameMenu=new String[]{"继续游戏","声音 开","帮助","返回主菜单？"};
		gameMenu_blockIDs = new int[]{1, 2, 3, 4};
		FP_GAME_LOADING = GameUI.generateFramePos(6, 0, 0);
		FP_GAME_LOADING_2 = GameUI.generateFramePos(6, 0, 1);
		FP_LOADING_EFFECT = GameUI.generateFramePos(6, 1, 0);
		FP_GAME_RUNNING = GameUI.generateFramePos(5, 0, 0);
		FP_HERO_BLOOD_RED = GameUI.generateFramePos(5, 0, 1);
		FP_ENEMY_BLOOD_BASE = GameUI.generateFramePos(5, 0, 2);
		FP_ENEMY_BLOOD_1 = GameUI.generateFramePos(5, 0, 3);
		FP_ENEMY_BLOOD_2 = GameUI.generateFramePos(5, 0, 4);
		FP_ENEMY_BLOOD_3 = GameUI.generateFramePos(5, 0, 5);
		FP_ENEMY_BLOOD_4 = GameUI.generateFramePos(5, 0, 6);
		FP_ENEMY_BLOOD_5 = GameUI.generateFramePos(5, 0, 7);
		FP_ENEMY_HEAD = GameUI.generateFramePos(5, 1, 0);
		FP_HERO_BLOOD_1 = GameUI.generateFramePos(5, 0, 8);
		FP_HERO_BLOOD_2 = GameUI.generateFramePos(5, 0, 9);
		ASC_DLG = new short[2];
		bloods = new int[]{FP_ENEMY_BLOOD_BASE, FP_ENEMY_BLOOD_5, FP_ENEMY_BLOOD_4, FP_ENEMY_BLOOD_3, FP_ENEMY_BLOOD_2,
				FP_ENEMY_BLOOD_1};
		// A single row, so only one enemy bar can be shown at a time.
		blood_bar = new int[1][4];
		FP_ROLE_SELECT = GameUI.generateFramePos(7, 0, 0);
		FP_ROLE_1 = GameUI.generateFramePos(7, 1, 0);
		FP_ROLE_1_TO_2 = GameUI.generateFramePos(7, 2, 0);
		FP_ROLE_2 = GameUI.generateFramePos(7, 3, 0);
		FP_ROLE_2_TO_1 = GameUI.generateFramePos(7, 4, 0);
	}

}
