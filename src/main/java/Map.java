/*
 * Loads one tiled level from map.bin, made of ground, building, physics and bullet byte layers
 * plus item and module tables, and reads into the static mapMLGs array only the module sets that
 * the level references. Ground tiles are drawn into an off-screen buffer a little larger than the
 * 480x320 screen, in which a world pixel maps to its coordinates modulo the buffer size; paint
 * copies that buffer to the screen in up to four pieces, and then queues building cells with
 * ObjectDrawer. updateBuffer redraws only the tile columns and rows newly exposed since its last
 * call. loadMap must run before paint, because its call to initMap sets the static screen tile
 * counts, allocates the buffer and requests a full redraw. Most rendering state is static and
 * shared by every Map instance.
 */
import java.io.DataInputStream;

import jme2droid.lcdui.Graphics;
import jme2droid.lcdui.Image;

public class Map {
	/**
	 * One byte per cell in row-major order (row*widthByTile+col), read unsigned: 255 means an
	 * empty cell, and any other value indexes a (module entry, flip) pair in mi_itemData.
	 */
	private byte[] groundData;
	/**
	 * Signed per-cell value: -1 is empty, 0 and above is a building queued for drawing, and -2
	 * down to -122 selects shell slot -value-2 in objDrawShellIDList.
	 */
	private byte[] buildData;
	/**
	 * Physics code per cell: isCollision treats 1 as blocked, and isCameraCollision treats 13 as
	 * blocked.
	 */
	private byte[] phyData;
	/**
	 * Same size as phyData; it is allocated zero-filled at load and not read from the file.
	 */
	private byte[] bulletData;

	/**
	 * Byte pairs (index into mapMLGs, module index inside that set), read unsigned, addressed by
	 * entry*2.
	 */
	private byte[] mi_moduleData;
	/**
	 * Byte pairs (module entry, flip) addressed by groundData value*2.
	 */
	private byte[] mi_itemData;
	private short[] mi_mlg;
	private short[][] mi_moduleID;
	private byte mi_mlgCount;

	private byte[] bi_moduleData;
	/**
	 * One array per building, holding 4-byte records (module entry, flip, dx, dy).
	 */
	private byte[][] bi_itemData;
	private short[] bi_mlg;
	private short[][] bi_moduleID;
	private byte bi_mlgCount;

	/** 地图总宽度 */
	private short width;
	/** 地图总高度 */
	private short height;
	/** 地图某一行的单元数 */
	private short widthByTile;
	/** 地图某一列的单元数 */
	private short heightByTile;
	private byte cellWidth, cellHeight;
	private byte mapItemIndex;
	private byte buildItemIndex;
	private String name;
	/** 屏幕区的列数，在此处取一屏的宽度 */
	private static byte screenWidthByTile;
	/** 屏幕区的行数，在此处取一屏的高度 */
	private static byte screenHeightByTile;
	/**
	 * Wrap-around ground cache; world pixel (x,y) lives at (x % bufferWidth, y % bufferHeight).
	 */
	public static Image buffer;
	private static Graphics bg;
	private static int topLeftX, topLeftY;
	public static int bufferWidth, bufferHeight;
	/**
	 * Recomputed from the camera on every paint; drawBuildLevel then widens the row and column
	 * range in place.
	 */
	private static int startRow, startCol, endRow, endCol, offsetX, offsetY;
	/**
	 * Inclusive tile range that the buffer currently holds, as last drawn by updateBuffer.
	 */
	private static int m_prevX0, m_prevX1, m_prevY0, m_prevY1;
	public static ContractionMLG[] mapMLGs;
	/**
	 * Bitset of the MLG indices that releaseAllMLG freed, so that loadMLG can read the same set
	 * again.
	 */
	private static long[] currentLoadFlag;
	public final static byte MAP_LAYER_GROUND = 0;
	public final static byte MAP_LAYER_BUILD = 1;
	public final static byte MAP_LAYER_DATA = 2;
	public final static byte MAP_LAYER_BULLET = 3;
	/** 人物剪影图 */
	public static final byte OBJ_IN_BUILD_DATA_BASE = -2;
	/**
	 * 是否需要整体重绘地图缓冲
	 */
	private static boolean redraw;
	private static final int CAMERA_LEFT = 0;
	private static final int CAMERA_TOP = 0;

	/**
	 * 121 shell slots with 5 ids each; objDrawShellIDListOffsets[slot] holds the number of ids in
	 * use.
	 */
	public static short[] objDrawShellIDList = new short[121 * 5];

	public static byte[] objDrawShellIDListOffsets = new byte[121];

	/**
	 * phyData indices that clearBuildDrawPosInfo resets to 0; objPositionIndex counts them.
	 */
	public static short[] objPositionList = new short[121];

	public static byte objPositionIndex;

	private static int[] bulletInSky = new int[15 * 3];
	private static short bulletInSkyPointer;

	private static short[] midLayer = new short[3 * 40];
	private static short[] topLayer = new short[3 * 40];
	private static short pMidLayer;
	private static short pTopLayer;

	public Map() {

	}

	/**
	 * rangeSTX/rangeEDX walk rows and rangeSTY/rangeEDY walk columns. A row past the map ends the
	 * whole draw, while a column past the map ends only that row.
	 */
	private void drawGroundLevel(Graphics g, int rangeSTX, int rangeEDX, int rangeSTY, int rangeEDY) {
		int dataIndex, temp, id, moduleID, flip, draw_sx, draw_sy, moduleIndex;

		for (int j = rangeSTX; j < rangeEDX; j++) {
			if (j < 0) {
				continue;
			}
			if (j >= heightByTile) {
				return;
			}
			dataIndex = j * widthByTile;
			for (int i = rangeSTY; i < rangeEDY; i++) {
				if (i < 0) {
					continue;
				}
				if (i >= widthByTile) {
					break;
				}
				temp = groundData[dataIndex + i] & 0xFF;

				draw_sx = (i - rangeSTY) * cellWidth + offsetX;
				draw_sy = (j - rangeSTX) * cellHeight + offsetY;
				if (temp != 255) {
					id = mi_itemData[temp << 1] & 0xFF;
					flip = mi_itemData[(temp << 1) + 1] & 0xFF;
					moduleIndex = id << 1;
					mapMLGs[mi_moduleData[moduleIndex++] & 0xFF].drawModule(g,
							mi_moduleData[moduleIndex] & 0xFF, draw_sx, draw_sy, Graphics.LEFT | Graphics.TOP, flip);
				}
			}
		}
	}

	/**
	 * Widens the visible range by 4 cells on every side, so buildings anchored up to 4 cells off
	 * screen are still queued. paint recomputes the range each frame, so the widening does not
	 * build up.
	 */
	private void drawBuildLevel(Graphics g) {
		int dataIndex;
		startRow -= 4;
		startCol -= 4;
		endRow += 4;
		endCol += 4;
		// These counters are reset on every frame before any object is queued.
		bulletInSkyPointer = 0;// 重置飞出屏幕显示之外的子弹
		pMidLayer = 0;
		pTopLayer = 0;
		// 建筑层中非负值为动画帧，按格子插入绘制队列
		for (int j = startRow; j < endRow; j++) {
			if (j < 0) {
				continue;
			}
			if (j >= heightByTile) {
				break;
			}
			dataIndex = j * widthByTile;

			for (int i = startCol; i < endCol; i++) {
				if (i < 0) {
					continue;
				}
				if (i >= widthByTile) {
					break;
				}
				byte buildID = buildData[dataIndex + i];
				if (buildID > -1) {// 普通animation frame
					// The world pixel position of the cell is taken from CGame.curMap, not from
					// this instance.
					int baseX = i * CGame.curMap.getCellWidth();
					int baseY = j * CGame.curMap.getCellHeight();
					ObjectDrawer.insertDrawObject(buildID,
							ObjectDrawer.NODE_TYPE_BUILD,
							(short) baseX, (short) baseY,
							(short) 0);
				}
			}
		}
		// Queued buildings are drawn first, then hero and enemies, then their silhouette pass on
		// top.
		ObjectDrawer.drawObject(g);
		ObjectDrawer.drawHeroAndEnemy(g);
		ObjectDrawer.drawHeroAndEnemyIsBalck(g);
	}

	private void drawObj(Graphics g) {
		int sx, sy;
		XObject o;
		for (int i = 0; i < CGame.vObjDrawPos.size(); i++) {
			o = (XObject) CGame.vObjDrawPos.elementAt(i);
			// The screen position is the world position in baseInfo[8] and [9] minus the camera.
			sx = o.baseInfo[8] - CGame.cameraTX;
			sy = o.baseInfo[9] - CGame.cameraTY;
			o.paint(g, sx, sy);
		}
	}

	/**
	 * bi_itemData[bID].length>>2 gives the record count, so 8 bytes mean 2 modules. Each module is
	 * drawn at (x+dx, y+dy), and the record's first byte is resolved through bi_moduleData to an
	 * MLG index and a module.
	 */
	public void drawBuild(Graphics g, int x, int y, int bID) {
		int mlgId;
		int offsetID;
		int flip;
		int dx;
		int dy;
		int itemLen = bi_itemData[bID].length >> 2;
		for (int i = 0, offset; i < itemLen; i++) {
			offset = (i << 2);
			mlgId = bi_itemData[bID][offset++];
			flip = bi_itemData[bID][offset++];
			dx = bi_itemData[bID][offset++];
			dy = bi_itemData[bID][offset++];
			int moduleIndex = mlgId << 1;
			mlgId = bi_moduleData[moduleIndex++];
			offsetID = bi_moduleData[moduleIndex];

			mapMLGs[mlgId].drawModule(g, offsetID, x + dx, y + dy, Graphics.LEFT | Graphics.TOP, flip);
		}
	}

	/**
	 * Example with 24x16 cells, so a 504x352 buffer: camera x=100 gives bufX0=100 and
	 * bufX1=580%504=76. Because 76 is not above 100 the span wraps, and the buffer is copied in
	 * two pieces: 404 pixels from x=100 to screen x=0, then 76 pixels from x=0 to screen x=404.
	 */
	public void paint(Graphics g, int cameraTX, int cameraTY) {
		topLeftX = cameraTX;
		topLeftY = cameraTY;
		startRow = topLeftY / cellHeight;
		startCol = topLeftX / cellWidth;
		endRow = startRow + screenHeightByTile;
		endCol = startCol + screenWidthByTile;
		offsetY = -(topLeftY % cellHeight);
		offsetX = -(topLeftX % cellWidth);
		int bufX0 = topLeftX % bufferWidth;
		int bufY0 = topLeftY % bufferHeight;
		int bufX1 = (topLeftX + 480) % bufferWidth;
		int bufY1 = (topLeftY + 320) % bufferHeight;
		// The buffer is rebuilt here only when redraw is set; otherwise it shows whatever
		// updateBuffer last drew.
		if (redraw) {
			updateBuffer(topLeftX, topLeftY, redraw);
			// Clears the flag, so only the first paint after initMap does a full rebuild.
			redraw = !redraw;
		}

		if (bufX1 > bufX0) {
			if (bufY1 > bufY0) {
				copyFromBackImage(g, bufX0, bufY0, 480, 320, 0, 0);
			} else {
				copyFromBackImage(g, bufX0, bufY0, 480, 320 - bufY1, 0, 0);
				copyFromBackImage(g, bufX0, 0, 480, bufY1, 0, 320 - bufY1);
			}
		} else {
			if (bufY1 > bufY0) {
				copyFromBackImage(g, bufX0, bufY0, 480 - bufX1, 320, 0, 0);
				copyFromBackImage(g, 0, bufY0, bufX1, 320, 480 - bufX1, 0);
			} else {
				copyFromBackImage(g, bufX0, bufY0, 480 - bufX1, 320 - bufY1, 0, 0);
				copyFromBackImage(g, bufX0, 0, 480 - bufX1, bufY1, 0, 320 - bufY1);
				copyFromBackImage(g, 0, bufY0, bufX1, 320 - bufY1, 480 - bufX1, 0);
				copyFromBackImage(g, 0, 0, bufX1, bufY1, 480 - bufX1, 320 - bufY1);
			}
		}

		// 全屏黑屏
		if (XObject.BLACK_OPEN) {
			CGame.setColor(0);
			g.setClip(0, 0, 480, 320);
			g.fillRect(0, 0, 480, 320);
		}

		// 全屏红屏，按gameStateTimer奇偶闪烁
		if (XObject.RED_OPEN && (CGame.gameStateTimer % 2 == 0)) {
			CGame.setColor(0xFF0000);
			g.setClip(0, 0, 480, 320);
			g.fillRect(0, 0, 480, 320);
		}

		// 全屏白屏，按gameStateTimer奇偶闪烁
		if (XObject.WHITE_OPEN && (CGame.gameStateTimer % 2 == 0)) {
			CGame.setColor(0xFFFFFF);
			g.setClip(0, 0, 480, 320);
			g.fillRect(0, 0, 480, 320);
		}

		drawBuildLevel(g);
	}

	/**
	 * When 480 divides evenly, 24-pixel cells give 480+24=504; otherwise 50-pixel cells give
	 * (9+2)*50=550. A height of 320 divisible by 16 gives 320+32=352. The image is only
	 * reallocated when the size changes.
	 */
	private void initBuffer() {
		int bw;
		if (480 % cellWidth == 0) {
			bw = 480 + cellWidth;
		} else {
			bw = (480 / cellWidth + 2) * cellWidth;
		}
		int bh;
		if (320 % cellHeight == 0) {
			bh = 320 + (cellHeight << 1);
		} else {
			bh = (320 / cellHeight + 2) * cellHeight;
		}
		if (bw != bufferWidth || bh != bufferHeight) {
			bufferWidth = bw;
			bufferHeight = bh;
			buffer = Image.createImage(bufferWidth, bufferHeight);
			bg = buffer.getGraphics();
			CGame.setColor(0);
			bg.fillRect(0, 0, bufferWidth, bufferHeight);

		}
	}

	public void clearBuffer() {
		bg = buffer.getGraphics();
		CGame.setColor(0);
		bg.fillRect(0, 0, bufferWidth, bufferHeight);
	}

	/**
	 * Zeroing the sizes makes the next initBuffer call allocate a new image.
	 */
	public void destoryBuffer() {
		bufferWidth = bufferHeight = 0;
		bg = null;
		buffer = null;
	}

	/**
	 * Columns minTX..maxTX and rows minTY..maxTY are inclusive. With 24x16 cells and the camera at
	 * (100,0), columns run 4..24 (21 cells, 504 px) and rows 0..21 (22 cells, 352 px), which
	 * exactly fill the buffer.
	 */
	public void updateBuffer(int cameraTX, int cameraTY, boolean bRedraw) {
		int minTX = cameraTX / cellWidth;
		int maxTX = minTX + (480 + cellWidth - 1) / cellWidth;
		int minTY = cameraTY / cellHeight;
		int maxTY = minTY + 320 / cellHeight + 1;
		if (bRedraw) {
			drawBuffer(minTX, minTY, maxTX, maxTY);
			m_prevX0 = minTX;
			m_prevY0 = minTY;
			m_prevX1 = maxTX;
			m_prevY1 = maxTY;
		}
		// Draws only the newly exposed columns over all rows: moving from 4..24 to 5..25 draws
		// column 25 alone, and moving left draws from minTX up to the old m_prevX0-1.
		if ((m_prevX0 != minTX) || (m_prevX1 != maxTX)) {
			int x1;
			int x2;
			if (m_prevX0 < minTX) {
				x1 = m_prevX1 + 1;
				x2 = maxTX;
			} else {
				x1 = minTX;
				x2 = m_prevX0 - 1;
			}
			drawBuffer(x1, minTY, x2, maxTY);
			m_prevX0 = minTX;
			m_prevX1 = maxTX;
		}
		// Runs after the horizontal step and uses the new column range, so corner cells exposed by
		// a diagonal move are drawn here.
		if ((m_prevY0 != minTY) || (m_prevY1 != maxTY)) {
			int y1;
			int y2;
			if (m_prevY0 < minTY) {
				y1 = m_prevY1 + 1;
				y2 = maxTY;
			} else {
				y1 = minTY;
				y2 = m_prevY0 - 1;
			}
			drawBuffer(minTX, y1, maxTX, y2);
			m_prevY0 = minTY;
			m_prevY1 = maxTY;
		}
	}

	/**
	 * Clamps the inclusive range to the map, then starts at the cell's pixel position modulo the
	 * buffer size. Column 25 with 24-pixel cells starts at 600%504=96, and drawX wraps back to 0
	 * past the right edge.
	 */
	private void drawBuffer(int x1, int y1, int x2, int y2) {
		if (x1 < 0) {
			x1 = 0;
		}
		if (y1 < 0) {
			y1 = 0;
		}
		if (x2 >= widthByTile) {
			x2 = widthByTile - 1;
		}
		if (y2 >= heightByTile) {
			y2 = heightByTile - 1;
		}
		int drawY = cellHeight * y1 % bufferHeight;
		for (int j = y1; j <= y2; j++) {
			int drawX = cellWidth * x1 % bufferWidth;
			for (int i = x1; i <= x2; i++) {
				int id = groundData[j * widthByTile + i] & 0xFF;
				if (id != 255) {
					int moduleID = mi_itemData[id << 1] & 0xFF;
					int flip = mi_itemData[(id << 1) + 1] & 0xFF;
					int moduleIndex = moduleID << 1;
					mapMLGs[mi_moduleData[moduleIndex++] & 0xFF].drawModule(bg, mi_moduleData[moduleIndex] & 0xFF,
							drawX, drawY, Graphics.LEFT | Graphics.TOP, flip);
				}
				drawX += cellWidth;
				if (drawX >= bufferWidth) {
					drawX -= bufferWidth;
				}
			}
			drawY += cellHeight;
			if (drawY >= bufferHeight) {
				drawY -= bufferHeight;
			}
		}
	}

	/**
	 * Clips to the target rectangle and draws the whole buffer shifted so that bufX0,bufY0 lands
	 * at toX,toY, then restores the full-screen clip.
	 */
	private void copyFromBackImage(Graphics g, int bufX0, int bufY0, int copyWidth, int copyHeight, int toX, int toY) {
		g.setClip(toX, toY, copyWidth, copyHeight);
		g.drawImage(buffer, toX - bufX0, toY - bufY0, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 480, 320);
	}

	public int getMapWidth() {
		return width;
	}

	public int getMapHeight() {
		return height;
	}

	/**
	 * Converts pixels to a cell index: with 24x16 cells and 100 columns, (50,40) gives row 2,
	 * column 2, index 202.
	 */
	public int getLayerData(byte layerIndex, int x, int y) {
		return getLayerData(layerIndex, y / cellHeight * widthByTile + x / cellWidth);
	}

	public int gerLayerDataByGrid(final byte layerIndex, int gridX, int gridY) {
		return getLayerData(layerIndex, widthByTile * gridY + gridX);
	}

	/**
	 * Ground is returned unsigned (0..255) and the other layers signed; an unknown layer gives -1.
	 * The index is not range-checked.
	 */
	public int getLayerData(final byte layerIndex, final int arrayIndex) {
		int data;
		switch (layerIndex) {
		case MAP_LAYER_GROUND:
			data = groundData[arrayIndex] & 0xFF;
			break;
		case MAP_LAYER_BUILD:
			data = buildData[arrayIndex];
			break;
		case MAP_LAYER_DATA:
			data = phyData[arrayIndex];
			break;
		case MAP_LAYER_BULLET:
			data = bulletData[arrayIndex];
			break;
		default:
			data = -1;
			break;

		}
		return data;
	}

	public short setLayerData(byte layerIndex, int x, int y, byte data) {
		int temp = (y / cellHeight * widthByTile + (x / cellWidth));
		setLayer(layerIndex, data, temp);
		return (short) temp;
	}

	public short setLayerDataByGrid(byte layerIndex, int gridX, int gridY, byte data) {
		int temp = (widthByTile * gridY + gridX);
		setLayer(layerIndex, data, temp);
		return (short) temp;
	}

	public short setLayerData(byte layerIndex, short arrayIndex, byte data) {
		setLayer(layerIndex, data, arrayIndex);
		return arrayIndex;
	}

	/**
	 * An unknown layer index leaves every layer unchanged.
	 */
	private void setLayer(byte layerIndex, byte data, int index) {
		switch (layerIndex) {
		case MAP_LAYER_GROUND:
			groundData[index] = data;
			break;
		case MAP_LAYER_BUILD:
			buildData[index] = data;
			break;
		case MAP_LAYER_DATA:
			phyData[index] = data;
			break;
		case MAP_LAYER_BULLET:
			bulletData[index] = data;
			break;
		}
	}

	/**
	 * 
	 * @param x
	 *           像素坐标
	 * @param y
	 *           像素坐标
	 * @return true -有障碍物,false - 无障碍物.
	 */
	public boolean isCollision(int x, int y) {
		boolean isCollision = true;
		int index = y / cellHeight * widthByTile + x / cellWidth;
		if (index < 0 || index >= groundData.length)
			return isCollision;
		int phy = phyData[index];
		if (phy != 1) {
			byte build = buildData[index];
			if (build == -1)
				return false;
			int shellSlot;
			// Here build is 0 or above, because -1 has already returned, so the cell stays
			// blocked.
			if (build > -2) {

			} else if (build > -123) {
				shellSlot = -build - 2;
				if (objDrawShellIDListOffsets[shellSlot] != 5) {
					for (int i = 0; i < objDrawShellIDListOffsets[shellSlot]; i++) {
						XObject head;
						int shellID = objDrawShellIDList[shellSlot * 5 + i];
						// Ids below 120 go through actorShells into objList, and 120 and above
						// index heros at id-120.
						if (shellID < 120)
							head = CGame.objList[CGame.actorShells[shellID]];
						else {
							head = CGame.heros[shellID - 120];
						}
						if (head == null)
							return false;
						else if ((head.baseInfo[4] != 0)
								&& (head.baseInfo[4] != 100)) {
							return isCollision;
						}
					}
					isCollision = false;
				}
			}
		}
		return isCollision;
	}

	/**
	 * Takes grid coordinates, not pixels; a cell outside the map or physics code 13 blocks the
	 * camera.
	 */
	public boolean isCameraCollision(int x, int y) {

		int index = y * widthByTile + x;
		if (index < 0 || index >= groundData.length)
			return true;
		else if (phyData[index] == 13)
			return true;
		return false;
	}

	/**
	 * The static buffer and mapMLGs are left untouched.
	 */
	public void destroy() {
		groundData = null;
		buildData = null;
		phyData = null;
		bulletData = null;
		mi_mlg = null;
		mi_moduleID = null;
		mi_moduleData = null;
		mi_itemData = null;
		bi_mlg = null;
		bi_moduleID = null;
		bi_moduleData = null;
		bi_itemData = null;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void clearBuildDrawPosInfo() {
		int i = objPositionIndex;
		// Walks the recorded positions from last to first; objPositionIndex itself is not reset.
		while (--i >= 0) {
			setLayerData(MAP_LAYER_DATA, objPositionList[i], (byte) 0);
		}
	}

	/**
	 * 
	 * @param indexOfMapData
	 *           关卡在map.bin中的索引
	 * @return 读取失败时返回null
	 */
	public static Map loadMap(int indexOfMapData) {
		// Each section is a count byte, count+1 int offsets, then data, and skip() moves relative
		// to the end of the offset table. Reading entry k must consume exactly
		// offset[k+1]-offset[k] bytes, so the closing skip of offset[count]-offset[k+1] lands on
		// the next section.
		Map map = null;
		try {
			// Bitset of the MLG ids this level needs: id 70 sets bit 6 of word 1.
			long[] mapMlgFlag = new long[CGame.mapMLGCount / 64 + 1];
			DataInputStream dis = CGame.getFileStream("map.bin");
			// These offsets are read only to move the stream past the table.
			int resCount = dis.readByte();
			int[] buf = new int[resCount + 1];
			for (int i = 0; i < buf.length; i++) {
				buf[i] = dis.readInt();
			}
			int count = dis.readByte();
			int[] mapOffset = new int[count + 1];// 获取map文件的存储偏移

			for (int i = 0; i < mapOffset.length; i++) {
				mapOffset[i] = dis.readInt();
			}
			dis.skip(mapOffset[indexOfMapData]);// 根据关卡获取此关卡的存储偏移

			// 读取单元格数据及长相关信息
			map = new Map();
			// Read unsigned, so up to 255 cells per side; cell sizes are read signed.
			map.widthByTile = (short) (dis.readByte() & 0xFF);
			map.heightByTile = (short) (dis.readByte() & 0xFF);
			map.cellWidth = dis.readByte();
			map.cellHeight = dis.readByte();
			map.width = (short) (map.widthByTile * map.cellWidth);
			map.height = (short) (map.heightByTile * map.cellHeight);
			map.mapItemIndex = dis.readByte();
			map.buildItemIndex = dis.readByte();

			map.groundData = new byte[map.widthByTile * map.heightByTile];
			dis.readFully(map.groundData);
			map.buildData = new byte[map.widthByTile * map.heightByTile];
			dis.readFully(map.buildData);
			map.phyData = new byte[map.widthByTile * map.heightByTile];
			dis.readFully(map.phyData);
			map.bulletData = new byte[map.phyData.length];

			dis.skip(mapOffset[count] - mapOffset[indexOfMapData + 1]);

			// 读取元素内容
			int mapItemCount = dis.readByte() & 0xFF;
			int[] mapItemOffset = new int[mapItemCount + 1];

			for (int i = 0; i < mapItemOffset.length; i++) {
				mapItemOffset[i] = dis.readInt();
			}
			dis.skip(mapItemOffset[map.mapItemIndex]);

			// 获取地图群元素
			map.mi_mlgCount = dis.readByte();
			map.mi_mlg = new short[map.mi_mlgCount];
			map.mi_moduleID = new short[map.mi_mlgCount][];
			int count1;
			for (int i = 0; i < map.mi_mlgCount; i++) {
				map.mi_mlg[i] = dis.readShort(); // mlg_resID
				mapMlgFlag[map.mi_mlg[i] / 64] |= 1l << (map.mi_mlg[i] % 64);
			}
			for (int i = 0, i2; i < map.mi_mlgCount; i++) {
				count1 = dis.readShort();

				map.mi_moduleID[i] = new short[count1];

				for (i2 = 0; i2 < count1; i2++) {
					map.mi_moduleID[i][i2] = dis.readShort(); // mlg_moduleID
				}
			}

			count = dis.readByte() & 0xFF;
			map.mi_moduleData = new byte[count << 1];

			dis.readFully(map.mi_moduleData);
			count = dis.readByte() & 0xFF;
			map.mi_itemData = new byte[count << 1];
			dis.readFully(map.mi_itemData);
			dis.skip(mapItemOffset[mapItemCount] - mapItemOffset[map.mapItemIndex + 1]);

			// 读取建筑物数据
			int buildItemCount = dis.readByte();
			int[] buildItemOffset = new int[buildItemCount + 1];
			for (int i = 0; i < buildItemOffset.length; i++) {
				buildItemOffset[i] = dis.readInt();
			}
			dis.skip(buildItemOffset[map.buildItemIndex]);

			// mapData bi mlg
			map.bi_mlgCount = dis.readByte();
			map.bi_mlg = new short[map.bi_mlgCount];
			map.bi_moduleID = new short[map.bi_mlgCount][];
			for (int i = 0; i < map.bi_mlgCount; i++) {
				map.bi_mlg[i] = dis.readShort(); // mlg_resID
				mapMlgFlag[map.bi_mlg[i] / 64] |= 1l << (map.bi_mlg[i] % 64);
			}
			for (int i = 0, i2; i < map.bi_mlgCount; i++) {
				count = dis.readShort();

				map.bi_moduleID[i] = new short[count];

				for (i2 = 0; i2 < count; i2++) {
					map.bi_moduleID[i][i2] = dis.readShort(); // mlg_moduleID
				}
			}

			// mapData bi module
			count = dis.readByte();
			map.bi_moduleData = new byte[count << 1];
			dis.readFully(map.bi_moduleData);

			// mapData bi item
			count1 = dis.readByte();
			map.bi_itemData = new byte[count1][];
			for (int i = 0, count2; i < count1; i++) {
				count2 = dis.readByte();
				map.bi_itemData[i] = new byte[count2 << 2];
				dis.readFully(map.bi_itemData[i]);
			}
			dis.skip(buildItemOffset[buildItemCount] - buildItemOffset[map.buildItemIndex + 1]);

			// Every MLG is either read or skipped by its offset span, which keeps the stream
			// aligned. Unflagged entries in mapMLGs keep whatever they already held.
			int[] mlgOs = new int[CGame.mapMLGCount + 1];
			for (int i = 0; i < mlgOs.length; i++) {
				mlgOs[i] = dis.readInt();
			}

			// 只读取本地图用到的MLG，其余跳过
			for (int i = 0; i < CGame.mapMLGCount; i++) {
				if ((mapMlgFlag[i / 64] & (1l << (i % 64))) != 0) {
					mapMLGs[i] = ContractionMLG.read(dis);
				} else {
					dis.skip(mlgOs[i + 1] - mlgOs[i]);
				}
			}

			dis.close();
			map.initMap();
			return map;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}

	/**
	 * Frees every loaded MLG and records its index in a new currentLoadFlag, which loadMLG needs
	 * set first.
	 */
	public final static void releaseAllMLG() {
		currentLoadFlag = new long[CGame.mapMLGCount / 64 + 1];
		for (int i = 0; i < CGame.mapMLGCount; i++) {
			if (mapMLGs[i] != null) {
				mapMLGs[i].destroy();
				mapMLGs[i] = null;
				currentLoadFlag[i / 64] |= 1l << (i % 64);
			}
		}
	}

	public final static void loadMLG() {
		try {
			DataInputStream dis = CGame.getFileStream("map.bin");
			int resCount = dis.readByte();
			int[] buf = new int[resCount + 1];
			for (int i = 0; i < buf.length; i++) {
				buf[i] = dis.readInt();

			}
			// Skips by the fourth header offset, then reads the MLG offset table and the flagged
			// sets.
			dis.skip(buf[3]);

			int[] mlgOs = new int[CGame.mapMLGCount + 1];
			for (int i = 0; i < mlgOs.length; i++) {
				mlgOs[i] = dis.readInt();
			}
			for (int i = 0; i < CGame.mapMLGCount; i++) {
				if ((currentLoadFlag[i / 64] & (1l << (i % 64))) != 0) {
					mapMLGs[i] = ContractionMLG.read(dis);
				} else {
					dis.skip(mlgOs[i + 1] - mlgOs[i]);
				}
			}

			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initMap() {
		// With 24x16 cells this gives 20 and 20 tiles, each with no remainder, then +1 each, so
		// 21x21. 50-pixel cells would give 9+1+1=11 columns.
		screenWidthByTile = (byte) (480 / cellWidth);
		screenHeightByTile = (byte) (320 / cellHeight);
		if (480 % cellWidth != 0) {
			screenWidthByTile++;
		}
		if (320 % cellHeight != 0) {
			screenHeightByTile++;
		}
		screenWidthByTile++;
		screenHeightByTile++;

		redraw = true;
		initBuffer();
	}
}
