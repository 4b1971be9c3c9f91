/**
 * Mutable integer 2D point with equality checks, strict rectangle containment and a
 * squared-distance helper.
 */
public class Point {
    public int x, y;

    public int getX() {
        
        return this.x;
    }
    public void SetX(int px)
    {
    	x = px;
    }
    
    public void SetY(int py)
    {
    	y = py;
    }


    public int getY() {

        return this.y;
    }

    public Point() {
        this.x = 0;
        this.y = 0;
    }

    public Point(int px, int py) {
        this.x = px;
        this.y = py;
    }

    public void Reset(int px, int py) {
        this.x = px;
        this.y = py;
    }


    public boolean IsInRect(Rect pRect) {
        // Borders don't count: for a rect at x 0 with width 10, x 0 and x 10 are outside and x 1
        // to 9 are inside.
        return ( x > pRect.getX() &&
                 x < (pRect.getX() + pRect.getW()) &&
                 y > pRect.getY() &&
                 y < (pRect.getY() + pRect.getH()) );
    }
    public boolean Equals(Point pPoint) {
        return (this.x == pPoint.getX()) && (this.y == pPoint.getY());

    }
    
    public boolean Equals(int px, int py) {
        return (this.x == px) && (this.y == py);

    }
    /**
     * 计算两点的距离的平方
     * @param newPoint
     * @return int
     */
    public int DistanceNoSqrt( Point newPoint ) {
        // A null point gives 0.
        if ( newPoint == null ) {
            return 0;
        }
        return CTools.power( newPoint.x - this.x, 2 ) + CTools.power( newPoint.y - this.y, 2 );
    }
}
