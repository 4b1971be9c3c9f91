/*
 * Checks pickup, weapon use and bullets on the level prepared by EnemyFieldTest.play, reaching
 * objects by id through o. pickAt waits until the hero stands, puts him on a goods object and
 * presses attack, which the game treats as a pickup. shoot presses attack while the hero stands
 * and returns the first live bullet of a kind two ticks later. message scans the message band for
 * an exact text colour. Tests write goods properties directly before a pickup or shot to reach
 * cases such as the last use or the last pickup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 8 on level 0: goods 30 HP, 31 MP, 32 points, 35 ammo, 34 gun, 36 grenade; bullets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class GoodsTest {

    static XObject o(int id) {
        return CGame.getObject(id);
    }

    /** Once the hero stands, he is put on g's spot and presses attack. */
    static void pickAt(Driver d, XObject g) {
        XHero h = CGame.curHero;
        // Fails the test if state 0 does not come within 30 ticks, instead of pressing attack in
        // some other state.
        assertTrue(d.until(() -> h.baseInfo[3] == 0, 30));
        // Copies both coordinates, so the hero stands exactly on the goods.
        h.baseInfo[8] = g.baseInfo[8];
        h.baseInfo[9] = g.baseInfo[9];
        d.key("ok");
    }

    /** Attack once standing; the live bullet of the kind, if any, a few ticks later. */
    static Bullet shoot(Driver d, int kind) {
        assertTrue(d.until(() -> CGame.curHero.baseInfo[3] == 0, 30));
        d.key("ok");
        // Two ticks give the attack time to spawn its bullet; the first live bullet of the kind in
        // Bullet.bullets order is returned, and null means none was fired.
        d.frames(2);
        for (Bullet b : Bullet.bullets) {
            if (b.live && b.kind == kind) {
                return b;
            }
        }
        return null;
    }

    /** A message line (y 60..90) with text of that colour is on screen. */
    static boolean message(int rgb) {
        // Rows 60 to 89 and columns 120 to 359; alpha is masked off, so rgb is passed without it.
        for (int y = 60; y < 90; y++) {
            for (int x = 120; x < 360; x++) {
                if ((CGame.getScreen().getPixel(x, y) & 0xffffff) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void itemsArePickedUpAndTheGunShootsAnEnemyDead() {
        Driver d = EnemyFieldTest.play();
        XHero h = CGame.curHero;
        // 1500 plus the 300 that item 30 gives makes the 1800 checked next.
        h.property[4] = 1500;
        pickAt(d, o(30));
        assertEquals(1800, h.property[4]);
        // The taken item carries flag 8192, and the pickup text shows in 0xfcfbba.
        assertTrue(o(30).checkFlag(8192));
        assertTrue(message(0xfcfbba));
        h.property[6] = 500;
        pickAt(d, o(31));
        // 500 plus 200 makes 700; the bound of 710 allows for the slow refill during the ticks
        // that pickAt waits.
        assertTrue(h.property[6] >= 700 && h.property[6] < 710);   // (MP also refills slowly)
        Goods gun = (Goods) o(34);
        pickAt(d, gun);
        assertSame(gun, h.weapon);
        // its head icon and uses over the HUD and the scroll layers, whole
        assertEquals(CGame.tou[0].getBitmap().getPixel(15, 15), CGame.getScreen().getPixel(165, 23));
        assertEquals(CGame.tou[0].getBitmap().getPixel(15, 27), CGame.getScreen().getPixel(165, 35));
        // Objects 11 and 14 get the same flag 8192 that taken goods get, which leaves object 10 as
        // the target.
        o(11).setFlag(8192);
        o(14).setFlag(8192);
        XObject e = o(10);
        EnemyFieldTest.enter41(d);
        // The wait ends once the enemy's y is within 4 of the hero's, level with a horizontal
        // shot.
        assertTrue(d.until(() -> Math.abs(e.baseInfo[9] - h.baseInfo[9]) <= 4, 200));
        // Up to 9 rounds, ending early at 0 HP. Each round sets baseInfo[16] and nextFace to 1,
        // fires kind 2 and waits 6 ticks. A round may fire no bullet only once the enemy's
        // property 4 is under 300.
        for (int i = 0; i < 9 && e.property[4] > 0; i++) {
            h.baseInfo[16] = h.nextFace = 1;
            assertTrue(shoot(d, 2) != null || e.property[4] < 300);
            d.frames(6);
        }
        assertEquals(0, e.property[4]);
        assertSame(gun, h.weapon);
        // A count below the full uses shows that shots were spent, and the gun is still held.
        assertTrue(gun.property[Goods.PI_USE_TIME_COUNT] < gun.property[Goods.PI_USE_TIMES]);
        assertTrue(d.until(() -> e.checkFlag(8192), 60));
    }

    @Test
    public void fullHpOrMpTurnIntoPointsPickupsAreCountedRefillsWait() {
        Driver d = EnemyFieldTest.play();
        XHero h = CGame.curHero;
        int pt = XHero.point;
        // When the hero is already full, goods turn into points: 3000 for item 30, another 2000
        // for item 31 (5000 in all) and 500 for item 32 (5500).
        pickAt(d, o(30));
        assertEquals(2000, h.property[4]);
        assertEquals(pt + 3000, XHero.point);
        pickAt(d, o(31));
        assertEquals(1000, h.property[6]);
        assertEquals(pt + 5000, XHero.point);
        pickAt(d, o(32));
        assertEquals(pt + 5500, XHero.point);
        assertTrue(o(32).checkFlag(8192));
        // ammo with no weapon held: the refill waits for the next weapon that takes refills
        pickAt(d, o(35));
        assertEquals(1, h.property[19]);
        Goods gun = (Goods) o(34), gren = (Goods) o(36);
        // The count is set 3 below full so the refill can be seen: after the pickup it equals
        // PI_USE_TIMES again.
        gun.property[Goods.PI_USE_TIME_COUNT] = 3;
        // Two pickups are left, so the gun survives being dropped when the grenade replaces it.
        gun.property[Goods.PI_PICKUP_TIMES] = 2;
        pickAt(d, gun);
        assertEquals(gun.property[Goods.PI_USE_TIMES], gun.property[Goods.PI_USE_TIME_COUNT]);
        assertEquals(0, h.property[19]);
        // another weapon replaces it; dropped with a pickup left, it lies ready again
        pickAt(d, gren);
        assertSame(gren, h.weapon);
        // The dropped gun gets flag 16 and lies in ST_ON_GROUND within 20 ticks.
        assertTrue(gun.checkFlag(16));
        assertTrue(d.until(() -> gun.baseInfo[3] == Goods.ST_ON_GROUND, 20));
        // dropped with none left (the grenade had one), it dies
        pickAt(d, gun);
        assertSame(gun, h.weapon);
        assertTrue(d.until(() -> gren.checkFlag(8192), 40));
    }

    @Test
    public void weaponUsesAreCountedThenItDropsOrIsThrown() {
        Driver d = EnemyFieldTest.play();
        XHero h = CGame.curHero;
        Goods gun = (Goods) o(34);
        pickAt(d, gun);
        // Two uses, one pickup and the drop flag: the first shot takes the count to 1 and the
        // second to 0, which drops the gun.
        gun.property[Goods.PI_USE_TIME_COUNT] = 2;
        gun.property[Goods.PI_PICKUP_TIMES] = 1;
        gun.property[Goods.PI_DROP_IF_UNUSABLE] = 1;
        assertTrue(shoot(d, 2) != null);
        assertEquals(1, gun.property[Goods.PI_USE_TIME_COUNT]);
        assertTrue(shoot(d, 2) != null);
        // used up with its drop flag: it drops and lies ready (a pickup left)
        assertNull(h.weapon);
        assertTrue(d.until(() -> gun.baseInfo[3] == Goods.ST_ON_GROUND, 20));
        pickAt(d, gun);
        assertSame(gun, h.weapon);
        // used up with its throw flag: the next attack throws it
        gun.property[Goods.PI_USE_TIME_COUNT] = 0;
        assertTrue(shoot(d, 0) != null);
        assertNull(h.weapon);
        assertTrue(gun.checkFlag(8192));
        // a grenade flies on a parabola
        pickAt(d, o(36));
        Bullet b = shoot(d, 1);
        // A z above 14 two ticks after the throw shows the grenade rising; within 30 ticks it must
        // land and stop being live.
        assertTrue(b != null && b.z > 14);
        assertTrue(d.until(() -> !b.live, 30));
    }
}
