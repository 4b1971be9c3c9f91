/*
 * Keeps a draw order for objects, buildings and bullets and paints them in that order. After
 * clearObjDrawTable, each insert places its entry by sky layer, then z, then y, using
 * isDrawnBefore. drawObject then walks from the head and turns world coordinates into screen ones
 * with the camera and the screen shift. While XObject.BLACK_OPEN is on, heroes and enemies are
 * held back from that walk, buildings may blank the screen, and drawHeroAndEnemy paints them on
 * top afterwards. All state is static, so the whole program shares one list.
 */
import jme2droid.lcdui.Graphics;

/**
 * The draw list is a doubly linked list in a fixed pool of 141 nodes, kept in drawing order.
 * NODE_PREV holds the previous node's index and NODE_NEXT the next one's, and -1 ends the list in
 * either direction. Nodes are taken in pool order and never freed one at a time; clearObjDrawTable
 * empties the whole list.
 */
public class ObjectDrawer {
    
    /**
     * Pool size, so at most this many inserts fit between clears.
     */
    public static final int OBJ_DRAW_TABLE_LENGTH = 141;
    /**
     * Same value as the z of -1 that isDrawnBefore treats as the sky layer.
     */
    public static final int LAYER_SKY = -1;
    
    public static final byte NODE_TYPE_OBJ = 0;
    public static final byte NODE_TYPE_BUILD = 1;
    public static final byte NODE_TYPE_BULLET = 2;
    /**
     * drawObject has no case for this type, so the walk passes such nodes without drawing them.
     */
    public static final byte NODE_TYPE_CARTOON = 3;

    public static final int NODE_PREV = 0;//上一指针节点

    public static final int NODE_ID = 1;//id节点

    public static final int NODE_POS_X = 2;//x坐标节点
    public static final int NODE_POS_Y = 3;//y坐标节点

    public static final int NODE_POS_Z = 4;//z坐标节点
    public static final int NODE_NEXT = 5;//下一指针节点
    
    /**
     * One row per pool node, indexed by the NODE_* constants.
     */
    private static short objDrawTable[][] = new short[OBJ_DRAW_TABLE_LENGTH][6];
    /**
     * Node type for each pool slot, parallel to the objDrawTable rows; -1 until the slot is first
     * used.
     */
    private static byte objDrawTable_type[] = new byte[OBJ_DRAW_TABLE_LENGTH];
    private static int p_objDrawTable_head;

    /**
     * Next unused pool slot; it only grows until clearObjDrawTable resets it to 0.
     */
    private static int p_objDrawTable_free; 

    private static int p_objDrawTable_end;
    
    /**
     * drawHeroAndEnemyIsBalck reads this flag and sets it back to false after a walk.
     */
    public static boolean isBlack = false;

    //**************系统绘制列表******************//
    public static void initObjDrawTable() {
        // Sets every slot's type and fields to -1, then empties the list.
        for(int i = 0; i < objDrawTable.length; i ++) {
            objDrawTable_type[i] = -1;
            for(int j = 0; j < objDrawTable[i].length; j ++) {
                objDrawTable[i][j] = -1;
            }
        }
        clearObjDrawTable();
    }
    public static void clearObjDrawTable() {

        // Only the indices are reset; old node contents stay and are overwritten as slots are
        // reused.
        p_objDrawTable_head = -1;
        p_objDrawTable_end = -1;
        p_objDrawTable_free = 0;
    }

    /**
     * Inserts before the first node that isDrawnBefore says the new point precedes, or appends
     * at the tail otherwise. Ties keep insertion order. For example, with z 0 and 2 in the list, z
     * 1 lands between them. Returns false once all 141 nodes have been used since the last clear.
     */
    public static boolean insertDrawObject(short id,byte type,
                                           short x,short y, short z) {
    	boolean inserted;
        // A full pool goes to the else branch and returns false without touching the list.
        if(p_objDrawTable_free >= 0 && p_objDrawTable_free < objDrawTable.length) {
            boolean isEnd = false;
            if (p_objDrawTable_head >= 0) {

                int p_cur = p_objDrawTable_head;
                while(!isEnd) {
                    if(isDrawnBefore(x, y, z, objDrawTable[p_cur][NODE_POS_X], objDrawTable[p_cur][NODE_POS_Y], objDrawTable[p_cur][NODE_POS_Z])) {

                        // prev is p_cur's predecessor, or -1 when p_cur is the head.
                        int prev = objDrawTable[p_cur][NODE_PREV];
                        objDrawTable[p_objDrawTable_free][NODE_PREV] = (short) prev;
                        objDrawTable[p_objDrawTable_free][NODE_ID] = id;
                        objDrawTable[p_objDrawTable_free][NODE_POS_X] = x;
                        objDrawTable[p_objDrawTable_free][NODE_POS_Y] = y;
                        objDrawTable[p_objDrawTable_free][NODE_POS_Z] = z;
                        objDrawTable[p_objDrawTable_free][NODE_NEXT] = (short) p_cur;
                        objDrawTable_type[p_objDrawTable_free] = type;

                        // The old node now links back to the new one; its forward link is left
                        // unchanged.
                        objDrawTable[p_cur][NODE_PREV] = (short) p_objDrawTable_free;

                        // A predecessor of -1 means p_cur was the head, so the new node becomes
                        // the head; otherwise the predecessor's forward link is pointed at it.
                        if (objDrawTable[p_objDrawTable_free][NODE_PREV] < 0) {
                            p_objDrawTable_head = p_objDrawTable_free;
                        } else {
                            objDrawTable[prev][NODE_NEXT] = (short) p_objDrawTable_free;
                        }
                        p_objDrawTable_free++;
                        return true;
                    }
                    // Reaching the tail without finding a place appends the node there.
                    if(objDrawTable[p_cur][NODE_NEXT] == -1) {

                        objDrawTable[p_objDrawTable_free][NODE_PREV] = (short) p_cur;
                        objDrawTable[p_objDrawTable_free][NODE_ID] = id;
                        objDrawTable[p_objDrawTable_free][NODE_POS_X] = x;
                        objDrawTable[p_objDrawTable_free][NODE_POS_Y] = y;
                        objDrawTable[p_objDrawTable_free][NODE_POS_Z] = z;
                        objDrawTable[p_objDrawTable_free][NODE_NEXT] = -1;
                        objDrawTable_type[p_objDrawTable_free] = type;

                        objDrawTable[p_cur][NODE_NEXT] = (short) p_objDrawTable_free;
                        p_objDrawTable_free++;
                        return true;
                    }
                    p_cur = objDrawTable[p_cur][NODE_NEXT];
                }
                return false;
            }
            /******************初始化************************/
            objDrawTable[p_objDrawTable_free][NODE_PREV] = -1;
            // With an empty list, the node becomes the only entry, with both links -1.
            objDrawTable[p_objDrawTable_free][NODE_ID] = id;
            objDrawTable[p_objDrawTable_free][NODE_POS_X] = x;
            objDrawTable[p_objDrawTable_free][NODE_POS_Y] = y;
            objDrawTable[p_objDrawTable_free][NODE_POS_Z] = z;
            objDrawTable[p_objDrawTable_free][NODE_NEXT] = -1;
            objDrawTable_type[p_objDrawTable_free] = type;

            p_objDrawTable_head = p_objDrawTable_free;
            p_objDrawTable_free++;
            inserted =  true;
        } else {
            inserted = false;
        }
        return inserted;
    }



    /**
     *
     * @param ax, short
     * @param ay, short
     * @param az, short
     * @param bx, short
     * @param by, short
     * @param bz, short
     * z坐标为-1时 说明是在天上，在plane上面，
     * @return boolean：true-坐标点A前于坐标点B（在B前面）
     */
    private static boolean isDrawnBefore(short ax, short ay, short az, short bx, short by, short bz) {
        // Sky points (z -1) always come after non-sky points. Otherwise the lower z comes first,
        // and equal z is decided by the lower y. x never takes part. Example: (z 0, y 5) precedes
        // (z 0, y 8), while equal z and y return false. Two sky points also compare by y, since
        // their z values are equal.
        boolean result = false;
        //z为-1代表不受plane控制的物体，在系统图层-sky上（例如：天空）
        if(az == -1 && bz != -1) {
            result = false;
        } else if (az != -1 && bz == -1) {//z为-1代表不受plane控制的物体，在系统图层-sky上（例如：天空）
            result = true;
        } else {
            if (az <= bz) {
                if (az < bz) {
                    result = true;
                } else {
                    if(ay < by) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }
    /**************系统绘制列表******************/


    /**************系统顺序计算******************/
    /**
     * 根据图元表中的图元顺序来渲染对象
     *
     */
    public static void drawObject(Graphics g) {
        // An empty list paints nothing.
        if(p_objDrawTable_head >= 0) {
            boolean isEnd = false;
            int p_cur = p_objDrawTable_head;
            int x, y;
            XObject obj = null;

            while(!isEnd) {
                // The stored id is an object id, a building id or a bullet index, depending on the
                // node type.
                int id = objDrawTable[p_cur][NODE_ID];
                switch(objDrawTable_type[p_cur]) {
                    case NODE_TYPE_OBJ:
                        // Object nodes look the object up again and draw it at its baseInfo[8] and
                        // baseInfo[9], not at the coordinates stored in the node. Flag 16 must be
                        // set for it to be drawn.
                        obj = CGame.getObject(id);
                        if (obj != null && obj.checkFlag(16)) {
                            if ((obj instanceof XHero) || (obj instanceof XEnemy)) {
                                // With BLACK_OPEN on, heroes and enemies are skipped here and
                                // painted later by drawHeroAndEnemy, above the black fill.
                                if (!XObject.BLACK_OPEN) {
                                    //使用计算好的 坐标 来绘制游戏图元
                                    x = obj.baseInfo[8] - CGame.cameraTX + CGame.sysSSXY[0];
                                    // Screen y is world y minus the camera plus the screen shift:
                                    // 300 - 200 + 0 gives 100.
                                    y = obj.baseInfo[9] - CGame.cameraTY + CGame.sysSSXY[1];
                                    obj.paint(g, x, y);

                                }
                            }else {
                                //使用计算好的 坐标 来绘制游戏图元
                                x = obj.baseInfo[8] - CGame.cameraTX + CGame.sysSSXY[0];
                                y = obj.baseInfo[9] - CGame.cameraTY + CGame.sysSSXY[1];
                                obj.paint(g, x, y);
                            }

                        }
                        break;
                    case NODE_TYPE_BUILD:
                        // Building and bullet nodes use the node's stored coordinates, shifted the
                        // same way.
                        x = objDrawTable[p_cur][NODE_POS_X] - CGame.cameraTX + CGame.sysSSXY[0];
                        y = objDrawTable[p_cur][NODE_POS_Y] - CGame.cameraTY + CGame.sysSSXY[1];

                        CGame.curMap.drawBuild(g, x, y, id);

                        // obj is whatever the last object node in this walk looked up, or null if
                        // none came before. Unless that object is an XHero, the clip is reset to
                        // 480 by 320 and that whole area is filled with colour 0, covering
                        // everything painted so far.
                        if (XObject.BLACK_OPEN) {
                            if(!(obj instanceof XHero)) {
                                CGame.setColor(0);
                                g.setClip(0, 0, 480, 320);
                                g.fillRect(0, 0, 480, 320);
                            }

                        }
                        break;
                    case NODE_TYPE_BULLET:
                        x = objDrawTable[p_cur][NODE_POS_X] - CGame.cameraTX + CGame.sysSSXY[0];
                        y = objDrawTable[p_cur][NODE_POS_Y] - CGame.cameraTY + CGame.sysSSXY[1];
                        // Bullet ids index Bullet.bullets directly.
                        Bullet.bullets[id].paint(g, x, y);
                        break;
                }
                // Advancing after the switch moves the walk past every node type, handled or not;
                // a link of -1 ends it.
                p_cur = objDrawTable[p_cur][NODE_NEXT];
                if(p_cur < 0) {
                    isEnd = true;
                }
            }
        }



    }
    
    public static void drawHeroAndEnemy(Graphics g) {
        // Acts only while BLACK_OPEN is on, painting just the heroes and enemies in list order so
        // they appear above the fill drawn for buildings.
        if (XObject.BLACK_OPEN) {
            if (p_objDrawTable_head >= 0) {
                boolean isEnd = false;
                int p_cur = p_objDrawTable_head;

                while (!isEnd) {
                    int id = objDrawTable[p_cur][NODE_ID];
                    switch (objDrawTable_type[p_cur]) {
                        case NODE_TYPE_OBJ:
                            XObject obj = CGame.getObject(id);
                            if (obj != null && obj.checkFlag(16)) {
                                if ((obj instanceof XHero) || (obj instanceof XEnemy)) {
                                    int x = obj.baseInfo[8] - CGame.cameraTX + CGame.sysSSXY[0];
                                    int y = obj.baseInfo[9] - CGame.cameraTY + CGame.sysSSXY[1];
                                    obj.paint(g, x, y);
                                }
                            }
                            break;
                    }
                    p_cur = objDrawTable[p_cur][NODE_NEXT];
                    if (p_cur < 0) {
                        isEnd = true;
                    }
                }

            }
        }
    }
    
    public static void drawHeroAndEnemyIsBalck(Graphics g) {
        // Same walk as drawHeroAndEnemy, but gated by isBlack instead of BLACK_OPEN.
        if (isBlack) {
            if (p_objDrawTable_head >= 0) {
                boolean isEnd = false;
                int p_cur = p_objDrawTable_head;

                while (!isEnd) {
                    int id = objDrawTable[p_cur][NODE_ID];
                    switch (objDrawTable_type[p_cur]) {
                        case NODE_TYPE_OBJ:
                            XObject obj = CGame.getObject(id);
                            if (obj != null && obj.checkFlag(16)) {
                                if ((obj instanceof XHero) || (obj instanceof XEnemy)) {
                                    int x = obj.baseInfo[8] - CGame.cameraTX + CGame.sysSSXY[0];
                                    int y = obj.baseInfo[9] - CGame.cameraTY + CGame.sysSSXY[1];
                                    obj.paint(g, x, y);
                                }
                            }
                            break;
                    }
                    p_cur = objDrawTable[p_cur][NODE_NEXT];
                    if (p_cur < 0) {
                        isEnd = true;
                    }
                }
                // Cleared only after a walk, so with an empty list isBlack stays set until a later
                // call finds nodes.
                isBlack = false;
            }
        }
    }
}
