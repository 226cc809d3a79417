/*
 * Line segment between two FloatPoint ends, with its length from GeometryFunctions.len and its
 * signed horizontal and vertical extents.
 */
package ixmetec.chronicbrowser.helpers;

public class FloatLine {
	
	private FloatPoint start;
	
	private FloatPoint end;

	public FloatLine(FloatPoint start, FloatPoint end) {
		super();
		this.start = start;
		this.end = end;
	}

	public FloatPoint getStart() {
		return start;
	}

	public void setStart(FloatPoint start) {
		this.start = start;
	}

	public FloatPoint getEnd() {
		return end;
	}

	public void setEnd(FloatPoint end) {
		this.end = end;
	}
	
	public float len() {
		return GeometryFunctions.len(start, end);
	}
	
	/**
	 * Signed: negative when end lies left of start, e.g. start x 5 and end x 2 give -3; getHeight
	 * works the same way on y.
	 */
	public float getWidth() {
		return end.getX() - start.getX();
	}
	
	public float getHeight() {
		return end.getY() - start.getY();
	}
}
