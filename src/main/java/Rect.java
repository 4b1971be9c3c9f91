/*
 * Axis-aligned rectangle stored as a short origin x0, y0 and size w, h, plus a cached far corner
 * x1, y1. Every constructor and reset keeps that corner equal to the origin plus the size. The
 * point tests use x1 and y1 with strict bounds, getXY picks an anchor point on the edges or
 * centre, and showRect draws the rectangle with an optional fill.
 */
import jme2droid.lcdui.Graphics;

public class Rect {
    short flag;

    public short getX() {
        
        return this.x0;
    }

    public short getY() {

        return this.y0;
    }


    public short getW() {

        return this.w;
    }

	public short getH() {

	    return this.h;
	}
    //判断是否包含某个点
    public boolean ContainPoint(int x, int y)
    {
    	// Strict on all four sides, so points on the border are outside.
    	return ( (x > this.x0) &&
    			 (y > this.y0) &&
    	         (x < this.x1) &&
    	         (y < this.y1) );

    }
    public boolean ContainPoint(Point p)
    {
    	return ( (p.x > this.x0) &&
      			 (p.y > this.y0) &&
      	         (p.x < this.x1) &&
      	         (p.y < this.y1));
    }
    
    public Rect(int x0, int y0, int w, int h) {
        // Every value is cast to a short, so inputs beyond -32768..32767 wrap: 40000 becomes
        // -25536.
        this.x0 = (short)x0;
       	this.y0 = (short)y0;

        this.x1 = (short)(x0 + w);
        this.y1 = (short)(y0 + h);
        this.w = (short)w;
        this.h = (short)h;
    }

    public Rect(Rect pRect) {
        this.x0 = pRect.x0;
        this.y0 = pRect.y0;
        // x1 and y1 are recomputed from the source's origin and size rather than copied.
        this.x1 = (short)(pRect.x0 + pRect.w);
        this.y1 = (short)(pRect.y0 + pRect.h);
        this.w = pRect.w;
        this.h = pRect.h;
    }

    public Rect(short[] rect) {
    	this.x0 = rect[0];
    	this.y0 = rect[1];

    	this.x1 = (short)(rect[0] + rect[2]);
    	this.y1 = (short)(rect[1] + rect[3]);
    	this.w = rect[2];
        this.h = rect[3];
    }

    public void ResetX(int x) {
        this.x0 = (short)x;
        // Moves the rectangle horizontally while keeping its width; the far edge follows.
        this.x1 = (short)(this.x0 + this.w);
    }

    public void ResetW(int w) {
        this.w = (short)w;
        this.x1 = (short)(this.x0 + this.w);
    }

    public void ResetRect(int _x, int _y, int _w, int _h) {
        this.x0 = (short)_x;
        this.y0 = (short)_y;
        this.w = (short)_w;
        this.h = (short)_h;

        this.x1 = (short)(_x + _w);
        this.y1 = (short)(_y + _h);
    }


	public void ResetRect(Rect pRect)
	{
		// A null argument leaves this rectangle unchanged.
		if(pRect != null)
		{
			this.x0 = pRect.x0;
			this.y0 = pRect.y0;
			this.w = pRect.w;
			this.h = pRect.h;
			this.x1 = pRect.x1;
			this.y1 = pRect.y1;
		}
	}
	
    //按锚点取矩形上的坐标
    public short[] getXY(int anchor) {
        // Anchors not listed, including 0, return the top-left corner. For example, 3 gives the
        // centre, 40 the bottom-right corner and 36 the bottom-left corner. 65 gives the centre
        // moved down by dConfig.SF_DELTA_BASELINE.
        short[] p = new short[] {this.x0, this.y0};

        switch(anchor) {
            case 3:
                p[0] = (short)(p[0] + (this.w >> 1));
                p[1] = (short)(p[1] + (this.h >> 1));
                break;
            case 6:
                p[1] = (short)(p[1] + (this.h >> 1));
                break;
            case 10:
            	p[0]= (short)(p[0] + (this.w ));
            	 p[1] = (short)(p[1] + (this.h >> 1));
                break;
            case 17:
            	p[0]= (short)(p[0] + (this.w >> 1));
                break;
            case 24:
            	p[0]= (short)(p[0] + (this.w ));
                break;
            case 33:

            	 p[1] = (short)(p[1] + (this.h ));
            	 p[0]= (short)(p[0] + (this.w >> 1));
                break;
            case 36:
                p[1] = (short)(p[1] + (this.h ));
                break;
            case 40:
            	p[0]= (short)(p[0] + (this.w ));
            	p[1]= (short)(p[1] + (this.h ));
                break;
            case 65:
            	 p[0]= (short)(p[0] + (this.w >> 1));
            	 p[1]= (short)(p[1] + (this.h >> 1) + dConfig.SF_DELTA_BASELINE);
               
                break;
        }
        return p;
    }

    public void showRect(Graphics g, int color, int alphaColor) {

        // An alphaColor of -1 skips the fill; any other value goes to Tools.fillPolygon for the
        // interior.
        if (alphaColor != -1) {
            Tools.fillPolygon(g, x0, y0, w, h, alphaColor);
        }
        g.setColor(color);
        // The outline sits one pixel outside: with x0 10 and w 20, drawRect covers x 9 to 30, so
        // pixels 10 to 29 stay inside it.
        g.drawRect(x0 - 1, y0 - 1, w + 1, h + 1);
    }

	/**
	 * x1 and y1 must equal x0 + w and y0 + h, so set these fields only through the constructors or
	 * reset methods.
	 */
	short x0, y0, x1, y1, w, h;



}
