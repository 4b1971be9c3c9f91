/**
 * Texts the game shows.
 */
public class dString {

    /** Game-menu rows; their images are CGame.gameMenu and, for row 1, CGame.soundImg. */
    public static final String[] GAME_MENU = {"继续游戏", "音效", "帮助", "返回主菜单"};

    /** Shop entries: CGame.shop images, bought through the pay manager. */
    public static final String[] GAME_SHOP = {"生命+1", "元气全满", "生命全满"};

    /** Tips shown while a level loads. */
    public static final String[] TIPS = {
        "连续点击两次方向键可以跑动，跑动中点击攻击可发动跑动攻击。",
        "走近敌人会抓住他，抓住后点击攻击可以连打或摔出。",
        "技能消耗元气，元气不足时无法释放。",
        "站在物品上点击攻击即可拾取，武器的弹药用完会被扔出。",
        "每得到60000分奖励一条生命。",
    };

    /** Heads of CGame.intGetMessage by message id; the caller's text follows. */
    public static final String[] MESSAGE = {
        "", "生命", "", "生命", "", "没有坐骑", "无法切换", "", "元气未满", "元气", ""
    };

    /**
     * Reads "not paid, purchase failed", the text for a shop purchase that does not go through.
     */
    public static final String NOT_PAID = "未付费，购买失败";
    /**
     * Reads "game over"; like the arrays above, the wording lives only in these literals.
     */
    public static final String GAME_OVER = "游戏结束";
}
