/*
 * Checks how level 0's enemies, bird, dinosaur and battle fields 41 and 42 behave, with each test
 * starting a fresh game through Driver and play(). The tests move the hero by writing its
 * baseInfo[8], the x that the assertions compare with field and camera bounds. They then run
 * frames so the game reacts and read the outcome from statics of CGame, XHero and GameUI and from
 * objects fetched by id. Some tests cut straight to a case by calling vanish or setState, or by
 * editing a field's timers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 6 and 7 on level 0: enemies, the dinosaur and the battle fields 41 and 42. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class EnemyFieldTest {

    /** New game, the opening scene and its field (40) over: field 41 comes next. */
    static Driver play() {
        Driver d = new Driver().start().toMainMenu().toPlay();
        assertTrue(o(40).checkFlag(8192));
        return d;
    }

    static XObject o(int id) {
        return CGame.getObject(id);
    }

    /** The hero steps into field 41 (x 700..1180). */
    static XBattleField enter41(Driver d) {
        // 760 lies inside 41's span of 700..1180, and the two frames let the game see the move and
        // make 41 current.
        CGame.curHero.baseInfo[8] = 760;
        d.frames(2);
        assertSame(o(41), CGame.curBF);
        return (XBattleField) o(41);
    }

    @Test
    public void enemyComesAttacksIsBeatenAndDies() {
        Driver d = play();
        XHero h = CGame.curHero;
        XObject e = o(10), ammo = o(33);
        // Flag 8192, the mark this test waits for on a beaten enemy, is set on 11 and 14 so that
        // 10 is the foe met in 41.
        o(11).setFlag(8192);
        o(14).setFlag(8192);
        enter41(d);
        // Waits up to 400 frames for the hero's property[4], the value a blood bar shows, to fall
        // under 2000; the enemy must then be within 90 of the hero's x.
        assertTrue(d.until(() -> h.property[4] < 2000, 400));
        assertTrue(e.baseInfo[8] - h.baseInfo[8] < 90);
        int point = XHero.point;
        // Each press of ok takes two frames; pressing stops once enemy 10's property[4] leaves its
        // starting 300, or after 100 presses.
        for (int i = 0; i < 100 && e.property[4] == 300; i++) {
            d.key("ok");
        }
        // its blood bar with its head (baseInfo[10] = 0), and the hero's combo count
        assertEquals(0, GameUI.blood_bar[0][0]);
        assertEquals(e.property[4], GameUI.blood_bar[0][1]);
        // Row 0 holds the head, the current value and the 300 it started from.
        assertEquals(300, GameUI.blood_bar[0][2]);
        assertTrue(GameUI.seriesAttackNum > 0);
        // its digits play their drop-in action through before the count stands
        assertEquals(0, GameUI.showSeriesAttackStep);
        assertTrue(d.until(() -> GameUI.showSeriesAttackStep == 1, 20));
        for (int i = 0; i < 150 && !e.checkFlag(8192); i++) {
            d.key("ok");
        }
        assertTrue(e.checkFlag(8192));
        d.frames(1);
        // One frame after vanishing, none of the first pActorInScreen entries of actorInScreen may
        // be id 10.
        for (int i = 0; i < CGame.pActorInScreen; i++) {
            assertTrue(CGame.actorInScreen[i] != 10);   // out of the lists
        }
        // Exactly 1000 more points, so nothing else scored while it was beaten.
        assertEquals(point + 1000, XHero.point);
        // the goods its baseInfo[27] names drop where it vanished
        assertTrue(ammo.checkFlag(8) && ammo.checkFlag(16));
        assertTrue(Math.abs(ammo.baseInfo[8] - e.baseInfo[8]) <= 32);
    }

    @Test
    public void birdTakesOffWhenTheHeroComesNearAndLeaves() {
        Driver d = play();
        XObject b = o(20);
        // 600 lies left of the bird's box, so five frames leave it standing.
        CGame.curHero.baseInfo[8] = 600;
        d.frames(5);
        assertEquals(XBird.ST_OBJ_STAND, b.baseInfo[3]);
        CGame.curHero.baseInfo[8] = 930;                // in its box (920..1160), on its left
        d.frames(1);
        assertEquals(XBird.ST_OBJ_FLY, b.baseInfo[3]);
        int x = b.baseInfo[8];
        d.frames(5);
        assertTrue(b.baseInfo[8] > x);
        assertEquals(0, b.baseInfo[16]);                // its left-facing art drawn mirrored
        assertTrue(d.until(() -> !b.checkFlag(8) && !b.checkFlag(16), 100));
    }

    @Test
    public void fieldLocksCameraEndsOnPassAndTheNextFollows() {
        Driver d = play();
        XHero h = CGame.curHero;
        XBattleField f = enter41(d);
        // With the hero at 760, the camera's left edge sits 240 to its left at 520, so the view
        // spans 520..1000.
        assertEquals(520, CGame.cameraTX);
        // the camera follows up to the field's right edge (1180) and never goes back
        h.baseInfo[8] = 1100;
        d.frames(2);
        // 1100 - 240 = 860 would pass the field's edge, so the camera stops at 1180 - 480 = 700.
        assertEquals(700, CGame.cameraTX);
        h.baseInfo[8] = 600;
        d.frames(2);
        assertEquals(700, CGame.cameraTX);
        // Walking back to 600 leaves the camera at 700 and puts the hero at 716, 16 inside the
        // camera's left edge.
        assertEquals(716, h.baseInfo[8]);
        XEnemy.vanish(o(10));
        d.frames(1);
        // With key actor 10 gone, one frame gives FOT_PASS and flag 16384, and enemy 14, already
        // met by the camera, is set dying.
        assertEquals(XBattleField.FOT_PASS, f.fieldOverType);
        assertTrue(f.checkFlag(16384));
        assertEquals(XEnemy.ST_DIE, o(14).baseInfo[3]);
        assertTrue(d.until(() -> CGame.curBF == null, 20));
        assertTrue(f.checkFlag(8192));
        h.baseInfo[8] = 600;
        d.frames(2);
        assertTrue(CGame.cameraTX < 700);
        h.baseInfo[8] = 1500;
        d.frames(2);
        assertSame(o(42), CGame.curBF);
    }

    @Test
    public void fieldEndTypesAndTheirOrder() {
        Driver d = play();
        XBattleField f = enter41(d);
        short[] p = f.property;
        p[XBattleField.PRO_HERO_TIME] = p[XBattleField.PRO_LIVE_TIME] = 100;
        p[XBattleField.PRO_HERO_TIME_COUNT] = p[XBattleField.PRO_LIVE_TIME_COUNT] = 50;
        assertFalse(f.isFieldOver());
        p[XBattleField.PRO_LIVE_TIME_COUNT] = 0;
        assertTrue(f.isFieldOver());
        // The live-time count reaching 0 alone ends it as FOT_FIELD_DIE.
        assertEquals(XBattleField.FOT_FIELD_DIE, f.fieldOverType);
        p[XBattleField.PRO_HERO_TIME_COUNT] = 0;
        assertTrue(f.isFieldOver());
        // With the hero's count also at 0, FOT_HERO_DIE is chosen over FOT_FIELD_DIE.
        assertEquals(XBattleField.FOT_HERO_DIE, f.fieldOverType);
        p[XBattleField.PRO_HERO_TIME] = p[XBattleField.PRO_LIVE_TIME] = 0;
        assertFalse(f.isFieldOver());                   // timers of 0 never end it
        p[XBattleField.PRO_HERO_TIME] = 100;            // key actor down: passes before any timer
        XEnemy.vanish(o(10));
        assertTrue(f.isFieldOver());
        assertEquals(XBattleField.FOT_PASS, f.fieldOverType);
        // ended by a timer while ticking: its actors die with it
        f = (XBattleField) o(42);
        // Moving to 1300 and running frames lets the game close field 41, which the isFieldOver
        // call above ended outside the loop.
        CGame.curHero.baseInfo[8] = 1300;
        assertTrue(d.until(() -> CGame.curBF == null, 20));
        CGame.curHero.baseInfo[8] = 1500;
        d.frames(2);
        assertSame(f, CGame.curBF);
        // A count of 2 runs out within the three frames that follow.
        f.property[XBattleField.PRO_LIVE_TIME_COUNT] = 2;
        d.frames(3);
        assertEquals(XBattleField.FOT_FIELD_DIE, f.fieldOverType);
        assertEquals(XDinosuar.ST_DIE, o(12).baseInfo[3]);
    }

    @Test
    public void actorsActivateByTheirTriggerType() {
        Driver d = play();
        XObject e11 = o(11), e14 = o(14), dino = o(12), e13 = o(13), e15 = o(15);
        enter41(d);                                     // camera 520..1000
        assertTrue(o(10).checkFlag(8));                 // 0: with the field
        assertFalse(e14.checkFlag(8));                  // 1: when the camera meets it (1160..1180)
        // At 930 the camera's left edge moves to 690 and its right edge to 1170, which reaches 14
        // at 1160..1180.
        CGame.curHero.baseInfo[8] = 930;
        d.frames(2);
        assertTrue(e14.checkFlag(8) && e14.checkFlag(16));
        // Twenty frames are too few for trigger 3's two seconds, while the 15 that follow are
        // enough.
        d.frames(20);
        assertFalse(e11.checkFlag(8));                  // 3: after 2 s
        assertTrue(d.until(() -> e11.checkFlag(8), 15));
        XEnemy.vanish(o(10));
        assertTrue(d.until(() -> CGame.curBF == null, 20));
        CGame.curHero.baseInfo[8] = 1500;
        d.frames(2);
        assertTrue(dino.checkFlag(8));
        assertFalse(e13.checkFlag(8));                  // 4: when the dinosaur's HP < 500
        dino.property[4] = 499;
        d.frames(1);
        assertTrue(e13.checkFlag(8));
        assertFalse(e15.checkFlag(8));                  // 2: when 13 is dead
        XEnemy.vanish(e13);
        d.frames(1);
        assertTrue(e15.checkFlag(8));
        assertSame(o(42), CGame.curBF);                 // the dinosaur, a key actor, lives
    }

    @Test
    public void enemiesReactToTheStatesTheHeroSets() {
        Driver d = play();
        enter41(d);
        XEnemy e = (XEnemy) o(10);
        e.goState(XEnemy.ST_STAND);
        e.setState((short) 1);                          // a release counts only when grabbed
        assertEquals(XEnemy.ST_STAND, e.baseInfo[3]);
        e.setState((short) 10);
        assertEquals(XEnemy.ST_GRABBED, e.baseInfo[3]);
        d.frames(1);                                    // nobody holds it: released
        assertEquals(XEnemy.ST_WALK, e.baseInfo[3]);
        e.setState((short) 9);
        // State 9 runs out within 30 frames, after which the enemy's pause is down to 0 or 1.
        assertTrue(d.until(() -> e.baseInfo[3] != 9, 30));
        assertTrue(e.pause <= 1);                       // strikes back after a resisted blow
        e.for_dir = 0;
        int x = e.baseInfo[8];
        e.setState((short) 14);                         // hurt id 1 + 13, pushed along for_dir
        d.frames(4);
        assertEquals(14, e.baseInfo[3]);
        // for_dir 0 pushes it toward larger x, while for_dir 1 further down throws it toward
        // smaller x.
        assertTrue(e.baseInfo[8] > x);
        e.setState((short) 27);
        e.setState((short) 0);                          // no standing while lying
        assertEquals(27, e.baseInfo[3]);
        e.setState((short) 15);                         // hurt id 2 on a lying target
        assertEquals(15, e.baseInfo[3]);
        e.setState((short) 27);
        assertTrue(d.until(() -> e.baseInfo[3] == XEnemy.ST_RISE, 40));
        x = e.baseInfo[8];
        e.for_dir = 1;
        e.setState((short) 20);                         // thrown: flies, then lies
        assertTrue(d.until(() -> e.baseInfo[3] == 27, 20));
        // Thrown at least 40 to the left before it lies.
        assertTrue(e.baseInfo[8] <= x - 40);
        e.setState((short) 12);                         // its field ends: dies and goes
        // State 12 at once blocks both hurting and chucking, and flag 8192 follows within 60
        // frames.
        assertFalse(e.canBeHurt() || e.canBeChucked());
        assertTrue(d.until(() -> e.checkFlag(8192), 60));
        XObject dino = o(12);                           // the dinosaur maps them on its own
        dino.setState((short) 14);
        assertEquals(XDinosuar.ST_HURT, dino.baseInfo[3]);
        dino.setState((short) 27);
        assertEquals(XDinosuar.ST_KNOCKED, dino.baseInfo[3]);
    }
}
