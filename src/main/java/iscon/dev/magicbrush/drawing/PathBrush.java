package iscon.dev.magicbrush.drawing;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

public abstract class PathBrush extends TouchResampler {

	private float lastTime;

	private float startSpeed;
	private float midSpeed;
	private float endSpeed;

	private float lastSpeed;

	private float endDist;
	private float midDist;
	private float startDist;
	private float lastSegLength;

	private final PathMeasure pathMeasure = new PathMeasure();
	private final Path path = new Path();

	private float[] position = new float[2];
	private PointF lastPoint = new PointF();

	/*
	 * L * (1-t)^2 + 2 * M * (1-t) * t + R * t^2 = D
	 * 
	 * L * (1-t)^2 + 2 * M * (1-t) * t + R * t^2 = (1-t)^2 * pStartDist + 2 *
	 * t * (1-t) * pCurveDist + t^2 * pDestDist L * (1-2t+t^2) + 2 * M * (1-t)
	 * * t + R * t^2 = L + (-2L + 2M) * t + (L - 2M + R) * t^2
	 * 
	 * (L - 2M + R)t^2 + (-2L + 2M)t + L - D = 0
	 */
	private static float solveRoot(final float pL, final float pM,
			                       final float pR, final float pDst) {

		// b is half the linear coefficient, so the root is (-b + sqrt(b*b - a*c)) / a. With L=0,
		// M=2, R=10, D=10: a=6, b=2, c=-10, and t=(-2+8)/6=1.
		final float a = pL - 2 * pM + pR;
		final float b = -pL + pM;
		final float c = pL - pDst;

		if (a == 0)
			return -c / (2 * b);
		else
			return (float) ((-b + Math.sqrt(b * b - a * c)) / a);
	}

	private static float solveParameter(final float pL, final float pM,
			                            final float pR, final float pFL,
			                            final float pFM, final float pFR,
			                            final float pT) {

		// Each bracket is half the t-derivative of a
		// quadratic, so this is the distance curve's derivative over the second curve's derivative
		// at t.
		return ((pL - 2 * pM + pR) * pT - (pL - pM))
				/ ((pFL - 2 * pFM + pFR) * pT - (pFL - pFM));
	}

	@Override
	protected void addTouchPoint(float x, float y, long time, boolean singular) {
		// Each segment is a quadratic with the previous raw point as control, ending midway to the
		// new point.
		path.quadTo(lastPoint.x,
				    lastPoint.y,
				   (lastPoint.x + x) / 2,
				   (lastPoint.y + y) / 2);
		
		lastPoint.set(x, y);

		// Re-measured after every append, so pathLength covers the whole stroke.
		pathMeasure.setPath(path, false);
		
		final float pathLength  = pathMeasure.getLength();
		final float averageTime = (lastTime + time) / 2;

		if (singular) {
			// An endDist of 0 marks the first segment of a stroke, as set by addTimedPoint.
			if (endDist == 0) {
				startDist = 0;
				midDist = pathLength / 4;
				endDist = pathLength / 2;

				startSpeed = 0;
				midSpeed = averageTime / 4;
				endSpeed = averageTime / 2;
			} else {
				startDist = endDist;
				midDist = lastSegLength;
				endDist = (midDist + pathLength) / 2;

				startSpeed = endSpeed;
				midSpeed = lastSpeed;
				endSpeed = (midSpeed + averageTime) / 2;
			}

			lastSegLength = pathLength;
			lastSpeed = averageTime;
			super.addTouchPoint(x, y, time, singular);
		} else {
			startDist = endDist;
			midDist = lastSegLength;
			endDist = pathLength;

			startSpeed = endSpeed;
			midSpeed = lastSpeed;
			endSpeed = lastTime;
			super.addTouchPoint(x, y, (long)lastTime, singular);
		}

		// Updated last so that averageTime above averages the previous and current times.
		lastTime = time;
	}

	@Override
	public boolean onSample(float dist, float[] outBuffer) {
		// Fails before any segment exists or past the measured end. outBuffer needs room for three
		// values.
		if (endDist == 0 || dist > endDist) return false;
		
		pathMeasure.getPosTan(dist, position, null);
		outBuffer[0] = position[0];
		outBuffer[1] = position[1];
		outBuffer[2] = solveParameter(startDist, midDist, endDist,
				                      startSpeed, midSpeed, endSpeed,
				                      solveRoot(startDist, midDist, endDist, dist));
		
		return true;
	}

	@Override
	protected void addTimedPoint(float x, float y, long timeStamp) {
		// Starts a new stroke. Clearing endDist makes the next touch point the first segment.
		path.reset();
		path.moveTo(x, y);
		
		lastPoint.set(x, y);

		startDist = 0;
		midDist = 0;
		endDist = 0;
		lastSegLength = 0;

		startSpeed = 0;
		midSpeed = 0;
		endSpeed = 0;
		lastSpeed = 0;

		lastTime = 0;

		super.addTimedPoint(x, y, timeStamp);
	}



}
