/*
 * Models a map item that is either a one-shot consumable or a weapon a hero can carry.
 * initProperty copies its settings from baseInfo into the short property array, and setXY must
 * then place it, which nudges it out of walls and starts it in the drop state. Each frame,
 * action() moves it from dropping to on-ground or dying, counts down its life and follows its
 * holder. pickup() either applies a stat change and removes the item, or links it to the hero
 * through both hero.weapon and this.hero. attack(), drop() and hurt() spend uses or break that
 * two-way link.
 */
import jme2droid.lcdui.Graphics;

public class Goods extends XObject {

    public static final byte PI_TYPE = 0;                  //类型
    public static final byte PI_LIVE_TIME = 1;             //存在时间(秒),存活多长时间后自动消失，-1为不消失
    public static final byte PI_PICKUP_TIMES = 2;          //可拾取次数,-1表示无限
    public static final byte PI_USE_TIMES = 3;             //可使用次数
    public static final byte PI_DROP_AFTER_ATTACKED = 4;   //被攻击时掉地上
    public static final byte PI_RESET_PICKUP_AFTER_DROPED = 5;  //掉地后恢复可拾取次数
    public static final byte PI_DROP_IF_UNUSABLE = 6;     //无法使用时掉地
    public static final byte PI_RESET_PICKUP_IF_UNUSABLE = 7; //无法使用时恢复可拾取次数
    public static final byte PI_CAN_SUPPLY_USE_TIMES = 8;  //允许补充子弹次数
    public static final byte PI_CAN_THROW_DIRECTLY = 9;  //可以直接扔出去
    public static final byte PI_PARABOLA = 10;            //是否具有抛物线
    public static final byte PI_PRO_KEY_0 = 11;          //拾取属性方式0(PRO_KEY_LIST的索引)
    public static final byte PI_PRO_VALUE_0 = 12;       //0属性方式的参数值
    public static final byte PI_BULLET_ID = 13;         //子弹ID
    public static final byte PI_LIVE_TIME_COUNT = 14;            //存在时间计算
    public static final byte PI_USE_TIME_COUNT = 15;             //可使用次数统计
    public static final byte PI_BASE_ACTION = 16;         //基础动作
    public static final byte PRO_LENGHT = 17;

    public static final byte TYPE_EXPENDABLE = 0;//消耗品
    public static final byte TYPE_SHOOTABLE_WEAPON = 1;//可发射武器
    public static final byte TYPE_DIRECTLY_WEAPON = 2;//直接性武器（近身武器）

    public static final byte ACTION_ID_ON_GROUND = 0;//在地面上
    public static final byte ACTION_ID_DROP = 1;//掉地（待拾取）
    public static final byte ACTION_ID_DIE = 2;//死亡
    public static final byte ACTION_ID_THROW = 3;//抛掷

    public static final byte ST_ON_GROUND = 0;
    public static final byte ST_DROP = 1;
    public static final byte ST_DIE = 2;
    public static final byte ST_PICKUP = 3;


    public final static byte B_FALSE = 0;
    public final static byte B_TRUE = 1;

    XHero hero;

    public String name;
    public String desc;

    //拾取属性方式对应的属性键，100为金钱
    public static final byte[] PRO_KEY_LIST = {-1, 20, 4, 5, 100, 19, 6};


    /**
     * Must run before any other method, because every other method reads the property array it
     * allocates.
     */
    public void initProperty() {
        property = new short[PRO_LENGHT];
        property[PI_TYPE] = baseInfo[21];
        property[PI_LIVE_TIME] = baseInfo[22];
        property[PI_PICKUP_TIMES] = baseInfo[23];
        property[PI_USE_TIMES] = baseInfo[24];
        property[PI_DROP_AFTER_ATTACKED] = baseInfo[29];
        property[PI_RESET_PICKUP_AFTER_DROPED] = baseInfo[30];
        property[PI_DROP_IF_UNUSABLE] = baseInfo[25];
        property[PI_RESET_PICKUP_IF_UNUSABLE] = baseInfo[26];
        property[PI_CAN_SUPPLY_USE_TIMES] = baseInfo[28];
        property[PI_CAN_THROW_DIRECTLY] = baseInfo[27];
        property[PI_PARABOLA] = baseInfo[31];
        property[PI_PRO_KEY_0] = baseInfo[33];
        property[PI_PRO_VALUE_0] = baseInfo[34];
        property[PI_BULLET_ID] = baseInfo[32];
        if(property[PI_LIVE_TIME] >= 0) {
            //秒换算为逻辑帧数(每帧70毫秒)
            property[PI_LIVE_TIME_COUNT] = (short)(property[PI_LIVE_TIME] * 1000 / CGame.FPS_RATE);
        } else {
            // -1 marks an item that never expires; action() only counts down values above zero.
            property[PI_LIVE_TIME_COUNT] = -1;
        }
        // PI_USE_TIMES keeps the full capacity so refills can restore it, and PI_USE_TIME_COUNT is
        // the part that gets spent.
        property[PI_USE_TIME_COUNT] = property[PI_USE_TIMES];

        setLayer((short) 0);

        addCartoonControl(CGame.systemFaceAniID, (short) 31, 450, 35, 0, 0, false, (byte) 0, 100);

        //不同角色使用不同的动画
        if(CGame.role_index == 0) {
            this.baseInfo[6] = CGame.actorAnimationIDs[this.baseInfo[35]];
        } else if(CGame.role_index == 1) {
            this.baseInfo[6] = CGame.actorAnimationIDs[this.baseInfo[36]];
        }
    }

    public byte[][] getSaveInfo() {
        return null;
    }

    /**
     * Clamps the point to the map, keeps items that land just outside the viewport visible, and
     * moves the point off blocked cells before storing it. It ends with drop(), so every placed
     * item starts in ST_DROP.
     */
    public void setXY(short x, short y) {
        //校正位置
        if (x < 0) {
            x = (short) (CGame.curMap.getCellWidth() >> 1);
        }

        if (x > CGame.curMap.getMapWidth()) {
            x = (short) (CGame.curMap.getMapWidth() - (CGame.curMap.getCellWidth() >> 1));
        }

        if (y < 0) {
            y = (short) (CGame.curMap.getCellHeight() >> 1);
        }

        if (y > CGame.curMap.getMapHeight()) {
            y = (short) (CGame.curMap.getMapHeight() - (CGame.curMap.getCellHeight() >> 1));
        }

        int cw = CGame.curMap.getCellWidth();
        int ch = CGame.curMap.getCellHeight();
        //防止视口外的掉落
        if(x <= CGame.cameraTX && x > CGame.cameraTX - (cw << 1)) {
            //掉到左边了，移动到视口最左边
            x = (short) (CGame.cameraTX + (cw >> 1));
        } else if(x >= CGame.cameraTX + 480 && x < CGame.cameraTX + 480 + (cw << 1)) {
            //掉到右边了，移动到视口最右边
            x = (short) (CGame.cameraTX + 480 - (cw >> 1));
        }

        //是否和障碍物重叠
        if(CGame.curMap.isCollision(x, y)) {
            //如果和障碍区域重叠，那么在周围3x3范围内寻找空位
            int startX = x + cw;
            y += ch;
            boolean has_safe_position = false;
            for(int k = 0 ; k < 3 ; k ++) {
                x = (short) startX;
                for(int j = 0 ; j < 3 ; j ++) {
                    //中心点忽略
                    if (!((k == 1) && (j == 1)) && !CGame.curMap.isCollision(x, y)) {
                        has_safe_position = true;
                        break;
                    }
                    x -= cw;
                }
                if(has_safe_position) {
                    break;
                }
                y -= ch;
            }
        }

        super.setXY(x, y);
        setFlag(8);
        setFlag(16);
        drop(2, 2, 10);
    }

    /**
     * Maps the state in baseInfo[3] to an animation id. ST_PICKUP and any unknown state return
     * early, so a carried weapon keeps whatever animation it already had.
     */
    public void setAction() {
        int action;
        switch (baseInfo[3]) {
            case ST_ON_GROUND: {
                action = ACTION_ID_ON_GROUND;
            }
            break;
            case ST_DROP: {
                action = ACTION_ID_DROP;
            }
            break;
            case ST_DIE: {
                action = ACTION_ID_DIE;
            }
            break;
            default:
                return;
        }
        //处理动作
        if(ST_PICKUP != baseInfo[3]) {
            setAnimationAction((short) action);
        }
    }

    public void setState(short state) {
        super.setState(state);
    }

    //拾取物品
    public void pickup(XHero obj) {

        //如果可以拾取或者次数为无限大
        if (property[PI_PICKUP_TIMES] == -1 || property[PI_PICKUP_TIMES] > 0) {
            if (property[PI_PICKUP_TIMES] > 0) {
                property[PI_PICKUP_TIMES]--;
            }
            //消耗品属性拾取
            if (property[PI_TYPE] == TYPE_EXPENDABLE) {
                // The switch requires XHero.PRO_CARTRIDGE_CLIP to be a constant different from -1
                // and 100.
                final int index = PRO_KEY_LIST[property[PI_PRO_KEY_0]];
                switch (index) {
                    case -1:
                        break;
                    case XHero.PRO_CARTRIDGE_CLIP:
                        //自动填弹药的属性,每次拾取都装一次弹药.
                        if(obj.weapon != null && obj.weapon.property[PI_CAN_SUPPLY_USE_TIMES] == 1 ) {
                            // A refillable weapon refills at once. Otherwise the hero is flagged,
                            // and a later weapon pickup consumes that flag.
                            obj.property[XHero.PRO_CARTRIDGE_CLIP] = 0;
                            obj.weapon.property[PI_USE_TIME_COUNT] = obj.weapon.property[PI_USE_TIMES];
                        } else {
                            //否则标记为待填装弹药
                            obj.property[XHero.PRO_CARTRIDGE_CLIP] = 1;
                        }
                        break;
                    case 100:
                        XHero.point += property[PI_PRO_VALUE_0];
                        break;
                    default:
                        if(index == 4) {
                            if(obj.property[4] >= obj.property[5]) {
                                //血是满的，转换为分数
                                XHero.point += property[PI_PRO_VALUE_0] * 10;
                            } else {
                                obj.addHP(property[PI_PRO_VALUE_0]);
                                CGame.intGetMessage(3,":"+property[PI_PRO_VALUE_0],0xfcfbba,0x613205);
                            }
                        } else if(index == 6) {
                            if(obj.property[6] >= obj.property[7]) {
                                //蓝是满的，转换为分数
                                XHero.point += property[PI_PRO_VALUE_0] * 10;
                            } else {
                                obj.addMP(property[PI_PRO_VALUE_0]);
                                CGame.intGetMessage(9,":"+property[PI_PRO_VALUE_0],0xfcfbba,0x613205);
                            }
                        } else {
                            // Any other key adds the value straight to the hero's property, with
                            // no upper bound.
                            obj.property[index] += property[PI_PRO_VALUE_0];
                        }
                        break;
                }
                // The same flag sequence removes the item in attack() and in action()'s death
                // branch.
                clearFlag(16);
                clearFlag(8);//拾取后即无效
                setFlag(8192);//拾取以后消失
            } else {
                //武器的拾取，替换人物手中的武器
                //如果有原武器，丢弃掉
                if (obj.weapon != null) {
                    int tx;
                    if (obj.baseInfo[16] == 0) {
                        tx = -2;
                    } else {
                        tx = 2;
                    }

                    //直接扔掉武器
                    obj.weapon.drop(tx, 2, 7);
                }
                //换武器
                obj.weapon = this;
                this.hero = obj;
                //捡到武器，就把存在时间调整为无限大
                property[PI_LIVE_TIME_COUNT] = -1;

                //如果武器是可补充的，并且填弹药标志有了，那么直接填上。
                if(obj.weapon != null && obj.weapon.property[PI_CAN_SUPPLY_USE_TIMES] == 1
                        && obj.property[XHero.PRO_CARTRIDGE_CLIP] > 0) {
                    obj.property[XHero.PRO_CARTRIDGE_CLIP] = 0;
                    obj.weapon.property[PI_USE_TIME_COUNT] = obj.weapon.property[PI_USE_TIMES];
                }

                clearFlag(16);
                // ST_PICKUP makes action() follow the holder and makes paint() draw the use
                // counter instead of the sprite.
                setState(ST_PICKUP);
            }
        }
    }

    //掉地
    public void drop(int vx, int vy, int vz) {
        if (hero != null) {
            hero.weapon = null;
            hero = null;
        }
        setFlag(16);
        setState(ST_DROP);
    }

    //使用武器攻击
    public void attack(boolean mirror, int tx, int ty, int tz) {
        //使用次数已经耗尽
        if (property[PI_USE_TIME_COUNT] <= 0 && property[PI_USE_TIME_COUNT] != -1) {
            //子弹用完后，如果可以直接扔出去，那么把武器自身作为子弹投出
            if (property[PI_USE_TIME_COUNT] == 0
                    && property[PI_CAN_THROW_DIRECTLY] == B_TRUE) {
                // Both branches fire the weapon's own baseInfo[6] animation as the projectile.
                // Only the parabola branch passes PI_PRO_VALUE_0 to it.
                if (property[PI_PARABOLA] == 0) {
                    Bullet.add("selfBullet", mirror ? 57 : 25,
                            baseInfo[6], 3, -1,
                            tx, ty, tz,
                            mirror ? 10 : -10,
                            0, 0, -1, hero, 100);
                } else {
                    //抛物线投掷
                    Bullet.add("grenade", mirror ? 57 : 25,
                            baseInfo[6], 3, -1,
                            tx, ty, tz,
                            mirror ? -7 : 7,
                            0, 18, property[PI_PRO_VALUE_0], hero, 100);
                }
                //武器不再属于人物
                if (hero != null) {
                    hero.weapon = null;
                    hero = null;
                }
                clearFlag(16);
                clearFlag(8);
                setFlag(8192);
            }
        } else {
            //进行子弹攻击
            if (property[PI_BULLET_ID] >= 0) {
                Bullet.add("bulletName", property[PI_BULLET_ID], mirror, tx, ty, tz, hero);
            }
            //-1表示无限次数
            if (property[PI_USE_TIME_COUNT] > 0) {
                //使用一次
                property[PI_USE_TIME_COUNT]--;
                if (property[PI_USE_TIME_COUNT] <= 0) {
                    // This check runs before the drop check, so a weapon that resets its pickups
                    // is dropped and then set to ST_DIE instead of becoming pickable again.
                    if (property[PI_RESET_PICKUP_IF_UNUSABLE] == 1) {
                        property[PI_PICKUP_TIMES] = 0;
                    }
                    if (property[PI_DROP_IF_UNUSABLE] == 1) {
                        if (property[PI_PICKUP_TIMES] == 0) {
                            //不能再拾取，掉地后死掉
                            drop(hero.baseInfo[16] == 0 ? -2 : 2, 2, 7);
                            setState(ST_DIE);
                        } else {
                            drop(hero.baseInfo[16] == 0 ? -2 : 2, 2, 7);
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops the weapon to the side opposite to the one pickup() uses for a replaced weapon.
     * Resetting PI_PICKUP_TIMES to 0 makes action() turn the finished drop into ST_DIE.
     */
    public void hurt() {
        //被打时掉地
        if (property[PI_DROP_AFTER_ATTACKED] == 1) {
            int tx;
            if (hero.baseInfo[16] == 0) {
                tx = 2;
            } else {
                tx = -2;
            }
            this.drop(tx, 2, 7);
        }
        if (property[PI_RESET_PICKUP_AFTER_DROPED] == 1) {
            property[PI_PICKUP_TIMES] = 0;
        }
    }

    public boolean canBeChucked() {
        return false;
    }

    /**
     * Only an item lying idle can be taken, and only when the other object's baseInfo[8] and [9]
     * position lies inside this item's collision box.
     */
    public boolean canBePickup(XObject obj) {

        return baseInfo[3] == ST_ON_GROUND && Tools.isPointInRect(obj.baseInfo[8], obj.baseInfo[9], getCollisionBox());
    }

    public int getActionIDBase() {
        return 4;
    }

    public boolean canBeHurt() {
        return false;
    }

    /**
     * Runs once per logic frame and always returns false. The life countdown runs before the state
     * switch, so an item whose count hits 0 already takes the ST_DIE branch in that same call.
     */
    public boolean action() {
        //存在时间倒计时，到时死亡
        if (property[PI_LIVE_TIME_COUNT] > 0) {
            property[PI_LIVE_TIME_COUNT]--;
            // A count of 1 reaches 0 here and kills the item. Counts of 0 or -1 are never touched.
            if (property[PI_LIVE_TIME_COUNT] <= 0) {
                setState(ST_DIE);
            }
        }

        switch (baseInfo[3]) {
            case ST_DROP: {
                if(isActionOver()) {
                    // A drop that used up the pickups ends in death; anything else lands and
                    // becomes pickable through canBePickup.
                    if (property[PI_PICKUP_TIMES] == 0) {
                        setState(ST_DIE);
                    } else {
                        setState(ST_ON_GROUND);
                    }
                }
            }
            break;
            case ST_DIE: {
                //死亡一段时间后消失
                if (logicRunTime++ > 10) {
                    if(isActionOver()) {
                        clearFlag(16);
                        clearFlag(8);
                        setFlag(8192);
                    }
                }
            }
            break;
            case ST_PICKUP: {
                //跟随拾取者
                baseInfo[8] = hero.baseInfo[8];
                baseInfo[9] = hero.baseInfo[9];
            }
            break;
        }
        //检测物体是否在水中
        int wl = CGame.curMap.getLayerData(Map.MAP_LAYER_DATA, baseInfo[8], baseInfo[9]);
        if(wl == 3){
            // isShowWater makes the effect start only when the item enters the water. Outside
            // water, the slot is reset on every frame.
            if(!isShowWater)
            {
                isWater = true;
                isShowWater = true;
                updataCartoonControl(0, CGame.systemFaceAniID, (short) 6, baseInfo[8], baseInfo[9], false, (byte) -1);
            }
        } else {
            isWater = false;
            isShowWater = false;
            updataCartoonControl(0, CGame.systemFaceAniID, (short) 6, baseInfo[8],baseInfo[9], false, (byte) 0);
        }
        return false;
    }


    /**
     * Each state decides whether the base sprite is drawn, and effect slot 0, which action()
     * updates, is painted in every state.
     */
    public void paint(Graphics g,int PX,int PY) {
        switch(baseInfo[3]) {
            case Goods.ST_ON_GROUND: {
                super.paint(g,PX,PY);
                //显示剩余存在时间(秒)
                if(property[PI_LIVE_TIME_COUNT] >= 0) {
                    CGame.setColor(0xff0000);
                    // This reverses the frame conversion with integer division, so 142 frames at
                    // 70 ms shows as 9 seconds.
                    CGame.drawString(String.valueOf((property[PI_LIVE_TIME_COUNT] * CGame.FPS_RATE) / 1000),
                            PX, PY - 10, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
            break;
            case Goods.ST_DROP: {
                super.paint(g,PX,PY);
            }
            break;
            case Goods.ST_DIE: {
                //即将消失，闪烁显示
                if (logicRunTime % 3 == 0) {
                    super.paint(g,PX,PY);
                }
            }
            break;
            case Goods.ST_PICKUP: {
                //已经拾取，画头像
                CGame.drawTou(g, baseInfo[0], property[PI_USE_TIME_COUNT],
                              property[PI_USE_TIMES], false);
            }
            break;
        }
        cartoonControl[0].paint(g,PX, PY,100);
    }
}
