package iscon.dev.magicbrush.drawing;

/**
 * Base of the stroke smoothers. A stroke starts with addTimedPoint and goes on with addTouchPoint;
 * subclasses build the stroke from those points and answer onSample.
 */
public abstract class TouchResampler {

	/** Starts a new stroke at (x, y). */
	protected void addTimedPoint(float x, float y, long timeStamp) {
	}

	/** Adds the next point of the current stroke. */
	protected void addTouchPoint(float x, float y, long time, boolean singular) {
	}

	/**
	 * Writes the position at distance dist along the stroke, and the stroke's speed there
	 * (distance per unit of time), into outBuffer. Returns false where the stroke has no such
	 * point.
	 */
	public abstract boolean onSample(float dist, float[] outBuffer);
}
