/*
 * Turns touch and drag input into presses and releases of game key codes through on-screen virtual
 * buttons, and draws those buttons. The constructor records itself as the instance that
 * GetInstance returns. It also loads the button images and lays out the hit rectangles and the
 * four pad corners from the image sizes, so it must run before getDir or any static touch query.
 * Each call to run advances the touch counters. In GS_PLAY, run also calls CheckTouchInArrowVB,
 * which maps the static touch point to a key through PressVirtualKey. The Touch* flags that
 * PressVirtualKey sets are what paintVirtualButton reads to overlay pressed images.
 */
import java.util.Vector;

import jme2droid.lcdui.Graphics;
import jme2droid.lcdui.Image;

public class UITouchManager {

	// ////////////////////////////////////////////////////////////////////
	// 单例
	// ////////////////////////////////////////////////////////////////////
	private static UITouchManager mInstance;

	/**
	 * The static points and corners assigned here are shared by every instance, so a second
	 * construction replaces the ones the static methods use.
	 */
	public UITouchManager() {
		mInstance = this;
		sTouchPoint = new Point(0, 0);
		sTouchSrcPoint = new Point(0, 0);
		sTouchLastPoint = new Point(0, 0);
		mImageArrow = CTools.loadImage("arrow_btn");

		mImageSureBtn = CTools.loadImage("button1");

		mImagePush = CTools.loadImage("button4");

		mImageArrow_Up = CTools.loadImage("arrow_btn_up");

		mImageArrow_Down = CTools.loadImage("arrow_btn_down");

		mImageArrow_Left = CTools.loadImage("arrow_btn_left");

		mImageArrow_Right = CTools.loadImage("arrow_btn_right");

		// The pad is drawn at (20,170) at the arrow image's size, and the touch area below it
		// grows by 10 px on each side; for a 100x100 image, touches from (10,160) to (130,280)
		// count.
		Vb_Arrow_Rect = new Rect(20, 170, mImageArrow.getWidth(),
				mImageArrow.getHeight());

		Vb_Arrow_Touch_Rect = new Rect(10, 160, mImageArrow.getWidth() + 20,
				mImageArrow.getHeight() + 20);

		Vb_Sure_Rect = new Rect(400, 240, mImageSureBtn.getWidth(),
				mImageSureBtn.getHeight());
		// The return button is the size of the confirm button, placed at x = 500 plus half its
		// width and y = 218 plus its height; an 80x40 image gives (540,258).
		Vb_Return_Rect = new Rect(
		500 + (mImageSureBtn.getWidth() >> 1), 218 + mImageSureBtn.getHeight(),
				mImageSureBtn.getWidth(), mImageSureBtn.getHeight());

		for (int i = 0; i < Vb_Arrow_Points.length; i++) {
			Vb_Arrow_Points[i] = new Point();
		}
		// Points 0 to 5 trace a six-sided outline of the pad: the left edge one fifth down, the
		// top edge a quarter in from each side, the right edge one fifth down, then the two bottom
		// corners.
		Vb_Arrow_Points[0].x = Vb_Arrow_Rect.x0;
		Vb_Arrow_Points[0].y = Vb_Arrow_Rect.y0 + Vb_Arrow_Rect.h / 5;
		Vb_Arrow_Points[1].x = Vb_Arrow_Rect.x0 + (Vb_Arrow_Rect.w >> 2);
		Vb_Arrow_Points[1].y = Vb_Arrow_Rect.y0;
		Vb_Arrow_Points[2].x = Vb_Arrow_Rect.x1 - (Vb_Arrow_Rect.w >> 2);
		Vb_Arrow_Points[2].y = Vb_Arrow_Rect.y0;
		Vb_Arrow_Points[3].x = Vb_Arrow_Rect.x1;
		Vb_Arrow_Points[3].y = Vb_Arrow_Rect.y0 + Vb_Arrow_Rect.h / 5;
		Vb_Arrow_Points[4].x = Vb_Arrow_Rect.x1;
		Vb_Arrow_Points[4].y = Vb_Arrow_Rect.y1;
		Vb_Arrow_Points[5].x = Vb_Arrow_Rect.x0;
		Vb_Arrow_Points[5].y = Vb_Arrow_Rect.y1;

		Vb_UiReturn_Rect = new Rect(320, 210, 60, 60);
		Vb_ShowMenu_Rect = new Rect(0, 330, 50, 30);
		Vb_ShowTaskMenu_Rect = new Rect(600, 330, 50, 30);

		// Eight cells of a 3x3 grid over the pad with the centre left out: 0 to 2 are the top row
		// from left to right, 3 and 4 the middle left and right, 5 to 7 the bottom row from left
		// to right.
		mArrowRects = new Rect[8];
		mArrowRects[0] = new Rect(Vb_Arrow_Rect.x0, Vb_Arrow_Rect.y0,
				Vb_Arrow_Rect.w / 3, Vb_Arrow_Rect.h / 3);
		mArrowRects[1] = new Rect(Vb_Arrow_Rect.x0 + Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.y0, Vb_Arrow_Rect.w / 3, Vb_Arrow_Rect.h / 3);
		mArrowRects[2] = new Rect(Vb_Arrow_Rect.x1 - Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.y0, Vb_Arrow_Rect.w / 3, Vb_Arrow_Rect.h / 3);

		mArrowRects[3] = new Rect(Vb_Arrow_Rect.x0, Vb_Arrow_Rect.y0
				+ Vb_Arrow_Rect.h / 3, Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.h / 3);
		mArrowRects[4] = new Rect(Vb_Arrow_Rect.x1 - Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.y0 + Vb_Arrow_Rect.h / 3, Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.h / 3);

		mArrowRects[7] = new Rect(Vb_Arrow_Rect.x1 - Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.y1 - Vb_Arrow_Rect.h / 3, Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.h / 3);
		mArrowRects[5] = new Rect(Vb_Arrow_Rect.x0, Vb_Arrow_Rect.y1
				- Vb_Arrow_Rect.h / 3, Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.h / 3);
		mArrowRects[6] = new Rect(Vb_Arrow_Rect.x0 + Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.y1 - Vb_Arrow_Rect.h / 3, Vb_Arrow_Rect.w / 3,
				Vb_Arrow_Rect.h / 3);
		// getDir measures against these corners of the drawn pad, not of the larger touch area.
		leftUp = new Point(Vb_Arrow_Rect.x0, Vb_Arrow_Rect.y0);
		rightUp = new Point(Vb_Arrow_Rect.x0 + Vb_Arrow_Rect.w,
				Vb_Arrow_Rect.y0);
		leftDown = new Point(Vb_Arrow_Rect.x0, Vb_Arrow_Rect.y0
				+ Vb_Arrow_Rect.h);
		rightDown = new Point(Vb_Arrow_Rect.x0 + Vb_Arrow_Rect.w,
				Vb_Arrow_Rect.y0 + Vb_Arrow_Rect.h);

	}

	/**
	 * Clears the UI object list and ends any drag, leaving the touch points and counters as they
	 * are.
	 */
	public void ResetUITouchManager() {
		mUIObjectVec.removeAllElements();
		sDrag = false;
	}

	/**
	 * Afterwards the vector and the touch and source points are null, so the methods that read
	 * them depend on a new instance setting them again.
	 */
	public void Release() {
		mUIObjectVec.removeAllElements();
		mUIObjectVec = null;

		sTouchPoint = null;
		sTouchSrcPoint = null;

	}

	/**
	 * Returns the most recently constructed instance, or null before the first one.
	 */
	public static UITouchManager GetInstance() {
		return mInstance;
	}

	// ////////////////////////////////////////////////////////////////////
	// User Function
	// ////////////////////////////////////////////////////////////////////

	public void run() {
		// sDoubleTouchTimer counts every call, while sTouchTime and sDragTime count only calls
		// made while touching or dragging; none of them is reset here.
		sDoubleTouchTimer++;
		if (sTouch) {
			sTouchTime++;
		}
		if (sDrag) {
			sDragTime++;
		}
		if (CGame.gameState == CGame.GS_PLAY) {
			CheckTouchInArrowVB();
		}
	}

	/**
	 * Offset from where the drag began. Example: start (100,50), now (130,40) gives 30 here and
	 * -10 in GetDragDisY. It is 0 when not dragging.
	 */
	public int GetDragDisX() {
		if (sDrag) {
			return sTouchPoint.x - sTouchSrcPoint.x;
		}
		return 0;
	}

	public int GetDragDisY() {

		if (sDrag) {
			return sTouchPoint.y - sTouchSrcPoint.y;
		}
		return 0;
	}

	public void CheckTouchInSureVB() {
	}

	public static boolean IsTouchScreen() {
		// 1048576 is the key code read here as a screen touch; IsTouchDragScreen also counts a
		// drag in progress.
		return Key.IsKeyPressed(1048576);
	}

	public static boolean IsDragScreen() {
		return sDrag;
	}

	public static boolean IsTouchDragScreen() {
		return Key.IsKeyPressed(1048576) || sDrag;
	}

	public static boolean IsTouchDragInRect(Rect pRect) {
		// Tests the stored touch point whether or not a touch is in progress.
		return pRect.ContainPoint(sTouchPoint);
	}

	// releases all virtual keys, then presses the given game key
	public void PressVirtualKey(int pCurKey) {
		// Because every code is released first, calling this each frame while the finger stays on
		// one button keeps only the new one of these six keys down, and sliding to another
		// direction swaps keys in a single call.
		TouchUpArrow = false;
		TouchRightArrow = false;
		TouchLeftArrow = false;
		TouchDownArrow = false;
		TouchSureBtn = false;
		CGame.releasedGameKey(1);
		CGame.releasedGameKey(8);
		CGame.releasedGameKey(4);
		CGame.releasedGameKey(2);
		CGame.releasedGameKey(262144);
		CGame.releasedGameKey(131072);
		// Only codes 1, 2, 4, 8 and 262144 have a flag for paintVirtualButton; any other code,
		// such as 131072 from the return button, is pressed with no overlay.
		switch (pCurKey) {
		case 1:
			TouchUpArrow = true;
			break;
		case 2:
			TouchDownArrow = true;
			break;
		case 4:
			TouchLeftArrow = true;
			break;
		case 8:
			TouchRightArrow = true;
			break;
		case 262144:
			TouchSureBtn = true;
			break;
		}
		CGame.pressedGameKey(pCurKey);

		// In GS_PLAY the hero re-reads its action once the new key is down.
		if (CGame.gameState == CGame.GS_PLAY) {
			CGame.curHero.updataActionOreder();
		}
	}

	public void CheckTouchInArrowVB() {
		// This is reset on each call, so it is true only after a call that pressed an arrow
		// direction.
		mIsImageMoveBtnPress = false;
		if (sTouch || sDrag) {
			// In GS_PLAY a touch on the confirm button wins and ends the check, so the menu areas
			// and the pad are not tested on that call.
			if (CGame.gameState == CGame.GS_PLAY)
				if (Vb_Sure_Rect.ContainPoint(sTouchPoint)) {
					PressVirtualKey(262144);
					return;
				}

			if (CGame.gameState == CGame.GS_PLAY) {
				// These press 65536 and 131072 directly, without the release step of
				// PressVirtualKey, and the pad is still tested afterwards on the same call.
				if (Vb_ShowMenu_Rect.ContainPoint(sTouchPoint)) {
					CGame.pressedGameKey(65536);
				}
				if (Vb_ShowTaskMenu_Rect.ContainPoint(sTouchPoint)) {
					CGame.pressedGameKey(131072);
				}
			}
			// The return button acts only outside GS_PLAY, so it never fires when reached from
			// run; the pad test is an else branch, so the two are never handled together.
			if (Vb_Return_Rect.ContainPoint(sTouchPoint)
					&& CGame.gameState != CGame.GS_PLAY)
				PressVirtualKey(131072);
			else if (Vb_Arrow_Touch_Rect.ContainPoint(sTouchPoint)) {
				// A touch in the 10 px margin of the touch area still goes through getDir, which
				// measures against the inner pad corners.
				int dir = getDir(sTouchPoint);
				switch (dir) {
				case UP:
					PressVirtualKey(1);
					mIsImageMoveBtnPress = true;
					break;

				case RIGHT:
					PressVirtualKey(8);
					mIsImageMoveBtnPress = true;
					break;
				case LEFT:
					PressVirtualKey(4);
					mIsImageMoveBtnPress = true;
					break;
				case DOWN:
					PressVirtualKey(2);
					mIsImageMoveBtnPress = true;
					break;

				// getDir gave -1, so every virtual key is released as in PressVirtualKey but
				// nothing is pressed.
				default:
					TouchUpArrow = false;
					TouchRightArrow = false;
					TouchLeftArrow = false;
					TouchDownArrow = false;
					TouchSureBtn = false;
					CGame.releasedGameKey(1);
					CGame.releasedGameKey(8);
					CGame.releasedGameKey(4);
					CGame.releasedGameKey(2);
					CGame.releasedGameKey(262144);
					CGame.releasedGameKey(131072);
					break;
				}
			}

		} else {

			// With no touch and no drag, only the keys flagged as virtually pressed are released,
			// along with 128 on every such call, and all flags are cleared so the overlays
			// disappear.
			if (TouchUpArrow) {
				CGame.releasedGameKey(1);
			}
			if (TouchRightArrow) {
				CGame.releasedGameKey(8);
			}
			if (TouchLeftArrow) {
				CGame.releasedGameKey(4);
			}
			if (TouchDownArrow) {
				CGame.releasedGameKey(2);
			}
			CGame.releasedGameKey(128);
			if (TouchSureBtn) {
				CGame.releasedGameKey(262144);
			}
			TouchSureBtn = false;
			TouchUpArrow = false;
			TouchRightArrow = false;
			TouchLeftArrow = false;
			TouchDownArrow = false;

		}
	}

	public void paintVirtualButton(Graphics g) {
		// Anchor 0 places each image's top-left corner at the rectangle origin.
		g.drawImage(mImageArrow, Vb_Arrow_Rect.x0, Vb_Arrow_Rect.y0, 0);
		g.drawImage(mImageSureBtn, Vb_Sure_Rect.x0, Vb_Sure_Rect.y0, 0);

		// Each pressed overlay sits just outside its side of the pad, 8 px to the left or right or
		// 11 px above or below, and is centred on the pad along the other axis.
		if (TouchLeftArrow) {
			g.drawImage(mImageArrow_Left, Vb_Arrow_Rect.x0 - 8, Vb_Arrow_Rect.y0
					+ Vb_Arrow_Rect.h / 2, Graphics.LEFT | Graphics.VCENTER);

		}
		if (TouchUpArrow) {
			g.drawImage(mImageArrow_Up,
					Vb_Arrow_Rect.x0 + Vb_Arrow_Rect.w / 2 + 1,
					Vb_Arrow_Rect.y0 - 11, Graphics.HCENTER | Graphics.TOP);
		}
		if (TouchRightArrow) {
			g.drawImage(mImageArrow_Right, Vb_Arrow_Rect.x0 + Vb_Arrow_Rect.w
					+ 8, Vb_Arrow_Rect.y0 + Vb_Arrow_Rect.h / 2, Graphics.RIGHT
					| Graphics.VCENTER);
		}
		if (TouchDownArrow) {
			g.drawImage(mImageArrow_Down,
					Vb_Arrow_Rect.x0 + Vb_Arrow_Rect.w / 2 + 1,
					Vb_Arrow_Rect.y0 + Vb_Arrow_Rect.h + 11, Graphics.HCENTER
							| Graphics.BOTTOM);
		}
		if (TouchSureBtn) {
			g.drawImage(mImagePush, Vb_Sure_Rect.x0
					+ (Vb_Sure_Rect.w >> 1), Vb_Sure_Rect.y0
					+ (Vb_Sure_Rect.h >> 1), Graphics.HCENTER
					| Graphics.VCENTER);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// external parameter
	// ////////////////////////////////////////////////////////////////////
	public static boolean sTouch = false;
	/**
	 * Nothing in this class sets sTouch or sDrag to true; GetDragDisX/Y measure sTouchPoint
	 * against sTouchSrcPoint, the point where the drag began.
	 */
	public static boolean sDrag = false;
	public static Point sTouchSrcPoint;
	public static Point sTouchPoint;
	public static Point sTouchLastPoint;
	public static int sTouchTime = 0;
	public static int sDragTime = 0;
	public static int sDoubleTouchTime = 0;
	public static int sDoubleTouchTimer = 0;

	private static final short DOUBLETOUCH_TIME = 3;
	// ////////////////////////////////////////////////////////////////////
	// Member
	// ////////////////////////////////////////////////////////////////////
	public boolean TouchUpArrow = false;
	public boolean TouchDownArrow = false;
	public boolean TouchRightArrow = false;
	public boolean TouchLeftArrow = false;
	public boolean TouchSureBtn = false;

	/**
	 * True only after a CheckTouchInArrowVB call that pressed an arrow direction.
	 */
	public boolean mIsImageMoveBtnPress = false;

	/**
	 * Emptied by ResetUITouchManager and dropped by Release.
	 */
	public Vector mUIObjectVec = new Vector();
	public Image mImageMove;
	public Image mImageReturn;
	public Image mImageArrow;

	public Image mImageSureBtn;
	public Image mImagePush;

	public Image mImageArrow_Up;

	public Image mImageArrow_Down;

	public Image mImageArrow_Left;

	public Image mImageArrow_Right;

	public Rect Vb_Arrow_Rect, Vb_Arrow_Touch_Rect;
	public Rect Vb_Sure_Rect, Vb_Return_Rect, Vb_UiReturn_Rect,
			Vb_ShowMenu_Rect, Vb_ShowTaskMenu_Rect;
	public Rect[] mArrowRects;
	/**
	 * Replaced on every getDir call and left holding that call's four corner distances.
	 */
	public static int[] len;
	public static int g_TempDis[] = new int[6];
	public static Point leftUp;

	public static Point rightUp;

	public static Point leftDown;

	public static Point rightDown;

	public static Point curPoint;
	/**
	 * Eight slots, of which the constructor positions 0 to 5.
	 */
	public static Point[] Vb_Arrow_Points = new Point[8];
	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	// direction is decided by the two corners of the arrow pad nearest to the point
	public static int getDir(Point point) {
		// The nearest corner is found first, then the nearest of the rest; strict comparisons keep
		// the lower index on ties. For example, a touch centred horizontally just below the top
		// edge is equally near leftUp and rightUp, so 0 is nearest and 1 second, giving UP.
		len = new int[4];
		len[0] = point.DistanceNoSqrt(leftUp);
		len[1] = point.DistanceNoSqrt(rightUp);
		len[2] = point.DistanceNoSqrt(leftDown);
		len[3] = point.DistanceNoSqrt(rightDown);
		// Both searches start from 0xFFFFFF, so if every distance is at least that, both indices
		// stay 0 and the result is -1.
		int secondNum = 0xFFFFFF, smallNum = 0xFFFFFF;
		int secondIndex = 0, smallIndex = 0;
		for (int i = 0; i < len.length; i++) {
			if (smallNum > len[i]) {
				smallNum = len[i];
				smallIndex = i;
			}
		}
		for (int i = 0; i < len.length; i++) {
			if (secondNum > len[i] && i != smallIndex) {
				secondNum = len[i];
				secondIndex = i;
			}
		}

		// Each adjacent pair names the side it shares: 0 and 1 top, 0 and 2 left, 1 and 3 right, 2
		// and 3 bottom; diagonal pairs fall through to -1.
		if ((smallIndex == 0 && secondIndex == 1)
				|| (smallIndex == 1 && secondIndex == 0)) {
			return UP;
		} else if ((smallIndex == 0 && secondIndex == 2)
				|| (smallIndex == 2 && secondIndex == 0)) {
			return LEFT;
		} else if ((smallIndex == 3 && secondIndex == 1)
				|| (smallIndex == 1 && secondIndex == 3)) {
			return RIGHT;
		} else if ((smallIndex == 3 && secondIndex == 2)
				|| (smallIndex == 2 && secondIndex == 3)) {
			return DOWN;
		} else {

			return -1;
		}
	}
}
