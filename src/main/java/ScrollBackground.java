/*
 * Keeps a static list of horizontally scrolling strips, sorted by order. createNew builds a strip
 * from a level record, and paint draws every strip on the requested layer. Each strip repeats one
 * animation frame across a 480-pixel span. It then shifts offset_x, either by a fixed speed on
 * each paint or by how far the hero, the camera or a listed object has moved. The offset wraps so
 * that the row of tiles keeps covering the screen.
 */
import java.util.Enumeration;
import java.util.Vector;

import jme2droid.lcdui.Graphics;

public class ScrollBackground {

	private static final byte TYPE_REST = 0;
	private static final byte TYPE_SPEED = 1;
	private static final byte TYPE_MODULUS = 2;

	public static final byte LAYER_BACKGROUND = 0;
	public static final byte LAYER_MAP = 1;
	public static final byte LAYER_BUILD = 2;

	/**
	 * Kept in ascending order, so paint draws strips with lower order first.
	 */
	private static Vector v_sbgs = new Vector();

	private int anim_id;
	private int tile_num;		//绘制的图块总数
	private int order;

	private int offset_x,offset_y;
	private int draw_x, draw_y;

	private int vx,vy;
	private int width, height;
	private int action_id;
	private short asc[] = new short[2];

	private int type, layer;
	private int delta_x;

	private int follow_id;
	/**
	 * A value of -1 means the followed x position has not been sampled yet.
	 */
	private int old_follow_x=-1, old_follow_y=-1;

	private ScrollBackground() {
	}

	public static void createNew(short[] info) {
		ScrollBackground sbg = new ScrollBackground();

		sbg.vx 		= info[18];
		sbg.width 	= info[19];
		sbg.height 	= info[20];

		sbg.draw_x 	= 0;
		sbg.draw_y 	= info[9];

		sbg.anim_id 	= info[6];
		sbg.action_id 	= info[7];

		sbg.type 		= info[16];
		sbg.layer 		= info[17];
		sbg.order 		= info[15];

		sbg.follow_id 	= info[21];

		//according to order, put it in place
		int index=0;
		boolean bOk=false;
		Enumeration e = v_sbgs.elements();
		while(e.hasMoreElements()) {
			ScrollBackground s = (ScrollBackground)e.nextElement();
			// The strict less-than places a new strip after any existing strips of equal order, so
			// ties keep their creation order.
			if(sbg.order < s.order) {
				v_sbgs.insertElementAt(sbg, index);
				bOk=true;
				break;
			}
			index++;
		}
		if(!bOk)
        v_sbgs.addElement(sbg);
	}

	public static void removeAll() {
		v_sbgs.removeAllElements();
	}

	public static void paint(Graphics g, int layer) {
		Enumeration e = v_sbgs.elements();
		while(e.hasMoreElements()) {
			ScrollBackground sbg = (ScrollBackground)e.nextElement();
			if(sbg.layer == layer) {
				sbg.show(g);
			}
		}
	}

	private void show(Graphics g) {
		if(anim_id < 0)
			return;
		Animation anim = CGame.animations[anim_id];

		//calculate the tile_num to show
		int tiles = 480 / width;
		//one extra tile for scrolling, plus one for a partial tile
		tile_num = (480 % width > 0)?(tiles+1+1):(tiles+1);

		//for all tiles, show it
		for(int i=0; i<tile_num; i++) {
			// The tile count above is also what update uses to find the right edge of the strip.
			// For width 100, 480/100 is 4 and the remainder of 80 adds a tile, giving 6. Width 120
			// divides evenly and gives 5. The action sequence in asc advances once per tile drawn.
			anim.drawFrameWithNoSuit(
					g,
					action_id,
					asc[0],
					draw_x + width * i + offset_x + CGame.sysSSXY[0],
                    draw_y + offset_y + CGame.sysSSXY[1],
					false);
			anim.updateActionSquenceController((short)action_id, asc);
		}

		boolean bFollowCamera=false;
		switch(type) {
			case TYPE_SPEED:

				update(vx);
				break;
			case TYPE_MODULUS: {
				XObject obj = null;
				//hero
				if(follow_id == 0) {
					obj = CGame.curHero;
				}
				//camera
				if(follow_id == 1) {
					bFollowCamera = true;
				}
				//general obj
				else if(follow_id > 1){
					obj = CGame.objList[follow_id];
				}


				if(obj==null && !bFollowCamera)
					return;
				//初始位置
				if(old_follow_x < 0) {
					// The first sample only records the position, so scrolling starts on the next
					// paint.
					old_follow_x = (bFollowCamera)?CGame.cameraTX:obj.baseInfo[8];
					return;
				}

				int delta = (bFollowCamera)?(CGame.cameraTX-old_follow_x):(obj.baseInfo[8]-old_follow_x);
				old_follow_x = (bFollowCamera)?(CGame.cameraTX):(obj.baseInfo[8]);

				delta_x += delta;
				// Movement builds up in delta_x and is paid out in whole steps of vx, with the
				// remainder kept. With vx 4 and delta_x 10, the strip shifts by -2 and 2 carries
				// over. With delta_x -9, it shifts by 2 and -1 carries over.
				if(Math.abs(delta_x) >= vx) {
					update(-delta_x/vx);
					delta_x %= vx;
				}
				break;
			}
			case TYPE_REST:
				break;
		}
	}

	/**
	 * Moving right, offset_x is wrapped into the range (-width, 0], so width 100 and offset 30
	 * becomes -70. Moving left, if the right edge lx falls short of 480 it is pushed out by whole
	 * tiles. For example, width 100, 6 tiles and offset -250 give lx 350, which becomes 550, so
	 * the offset becomes -50.
	 */
	private void update(int speed) {
		offset_x += speed;
		if(speed >= 0) {
			if(offset_x > 0) {
				offset_x = offset_x % width - width;
				}
			}
		else {
			int lx = offset_x + tile_num * width;
			if(lx < 480) {
				lx = 480 - (480 - lx) % width + width;
				offset_x = lx - tile_num * width;
			}
		}
	}
}
