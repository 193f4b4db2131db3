/*
 * Plots one or more scrolling traces, each from its own fixed-size ring buffer. setConfig must run
 * first: it builds one paint and one path per trace and, through setSampleSize, allocates the
 * buffers. addSample then writes one value per trace at the next slot and asks for a redraw at
 * most once per updatePeriod. onDraw walks the ring from oldest to newest, left to right, scaling
 * each value into the view height between its trace's min and max, while onSizeChanged keeps
 * width, height and stroke width in step with the view's size.
 */
package com.teltator.android.blinker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TraceView extends View {
	/**
	 * One blue trace of 16 samples scaled between -8 and 264, drawn as points joined by lines.
	 */
	public static class SingleTraceConfig extends TraceConfig {
		public SingleTraceConfig() {
			super();
			backgroundColor = 0xffcccccc;
			traceCount = 1;
			sampleSize = 16;
			traceColors = new int[] {0xff0000ff};
			minValues = new float[] {-8};
			maxValues = new float[] {264};

			drawPoints = true;
			drawLines = true;
			drawBaseline = false;
		}
	}

	/**
	 * Four traces of 200 samples: the first three scaled between -π and π, the fourth between 0
	 * and 1, drawn as lines only.
	 */
	static class MultiTraceConfig extends TraceConfig {
		public MultiTraceConfig() {
			super();
			backgroundColor = 0xff000000;
			traceCount = 4;
			sampleSize = 200;
			traceColors = new int[] {
					 0xffff0000, 0xff00ff00, 0xff0000ff, 0xff00ffff
			};
			minValues = new float[] {
					-(float)Math.PI, -(float)Math.PI, -(float)Math.PI, 0f
			};
			maxValues = new float[] {
					(float)Math.PI, (float)Math.PI, (float)Math.PI, 1f
			};

			drawPoints = false;
			drawLines = true;
			drawBaseline = false;
		}
	}

	/**
	 * traceColors, minValues and maxValues need at least traceCount entries, since setConfig and
	 * onDraw index them per trace.
	 */
	public static class TraceConfig {
		int backgroundColor;
		int traceCount;
		int sampleSize;
		boolean drawPoints;
		boolean drawLines;
		boolean drawBaseline;
		int[] traceColors;
		float[] minValues;
		float[] maxValues;

		TraceConfig() {}
	}

	int width;
	int height;
	float strokeWidth = 2f;
	float[][] samples;
	TraceConfig config = null;
	int sampleIndex;
	boolean updating;
	public TraceView(Context context) {
		super(context);
	}

	public TraceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TraceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// trace paints and paths
	Paint[] tracePaints;
	Path[] tracePaths;
	// axis paint
	Paint axisPaint;
	Path axisPath;

	// minimum interval between redraws
	static final long updatePeriod = 100L;

	long lastInvalidateTime;

	/**
	 * Clamps value into [min, max] and returns its distance below max, so larger values get
	 * smaller y, nearer the top: with min -8 and max 264, 100 gives 164 and 300 gives 0.
	 */
	float clampedRange(float value, float min, float max) {

		if (value > max) {
			value = max;
		} else if (value < min) {
			value = min;
		}

		return max - value;
	}

	/**
	 * New paints start at width 2; onSizeChanged resizes them only when config is already set at
	 * the time the size changes.
	 */
	public void setConfig(TraceConfig cfg) {
		config = cfg;
		sampleIndex = 0;
		// create the trace paints
		tracePaints = new Paint[config.traceCount];
		tracePaths = new Path[config.traceCount];
		// and the axis paint
		axisPath = new Path();
		axisPaint = new Paint();
		axisPaint.setColor(Color.DKGRAY);
		axisPaint.setStyle(Paint.Style.STROKE);
		axisPaint.setAntiAlias(true);
		axisPaint.setStrokeWidth(2);
		for (int i = 0; i < config.traceCount; i++) {
			tracePaints[i] = new Paint();
			tracePaints[i].setColor(config.traceColors[i]);
			tracePaints[i].setStyle(Paint.Style.STROKE);
			tracePaints[i].setAntiAlias(true);
			tracePaints[i].setStrokeWidth(2);

			tracePaths[i] = new Path();
		}

		// allocate lines
		samples = new float[config.traceCount][];

		// also, set the sample size
		setSampleSize(config.sampleSize);
	}

	/**
	 * Advances before writing, so sampleIndex always names the newest slot: with size 16, writes
	 * go to slots 1 through 15, then 0. Values beyond traceCount are dropped, and a shorter array
	 * leaves the remaining traces' slots unchanged.
	 */
	public void addSample(double[] values) {
		sampleIndex = (sampleIndex + 1) % config.sampleSize;

		for (int i = 0; i < values.length && i < config.traceCount; i++) {
			this.samples[i][sampleIndex] = (float) values[i];
		}

		long now = System.currentTimeMillis();
		// Samples arriving within 100 ms of the last invalidate are stored but only appear at a
		// later redraw.
		if (now - lastInvalidateTime > updatePeriod) {
			lastInvalidateTime = now;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing before setConfig and while setSampleSize is reallocating the buffers.
		if (config == null || updating) {
			return;
		}

		// compute sample width
		float sampleWidth = (float)width / (float)config.sampleSize;
		// clear to the background color
		canvas.drawColor(config.backgroundColor);
		// draw the axes
		float margin = strokeWidth * 4f;

		if (config.drawBaseline) {
			// transform for the Y
			float scale = (float)height / (config.maxValues[0] - config.minValues[0]);

			axisPath.rewind();
			axisPath.moveTo(margin, margin);
			axisPath.lineTo(margin, scale * clampedRange(0, config.minValues[0], config.maxValues[0]));
			axisPath.lineTo(width - margin, scale * clampedRange(0, config.minValues[0], config.maxValues[0]));
			canvas.drawPath(axisPath, axisPaint);
		}
		// now rewind
		for (int i = 0; i < config.traceCount; i++) {
			tracePaths[i].rewind();
		}

		// start at the oldest sample
		int sampleIndex = this.sampleIndex + 1;
		// One centred column per slot: width 400 with 16 samples gives sampleWidth 25 and x at
		// 12.5, 37.5 and so on up to 387.5, reading from sampleIndex + 1, the oldest slot, round
		// to the newest.
		float x;
		// sample loop
		for (x = 0.5f * sampleWidth; x < width; x += sampleWidth) {
			int si = sampleIndex % config.sampleSize;
			float y;

			for (int i = 0; i < config.traceCount; i++) {
				// transform for the Y
				float scale = (float)height / (config.maxValues[i] - config.minValues[i]);
				y = scale * (clampedRange(samples[i][si], config.minValues[i], config.maxValues[i]));

				// Only the first column, at half a sample width, starts each path.
				if (x < sampleWidth) {
					tracePaths[i].moveTo(x, y);
				} else {
					tracePaths[i].lineTo(x, y);
				}

				if (config.drawPoints) {
					canvas.drawCircle(x, y, 2 * strokeWidth, tracePaints[i]);
				}
			}

			sampleIndex++;
		}

		// and now draw
		if (config.drawLines) {
			for (int i = 0; i < config.traceCount; i++) {
				canvas.drawPath(tracePaths[i], tracePaints[i]);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		// Width 1080 gives 5.4; width 200 gives 1, which is raised to 1.5.
		strokeWidth = BlinkerUtils.clamp((float)width/200f, 1.5f, 6f);

		super.onSizeChanged(w, h, oldw, oldh);

		if (config != null) {
			// update the paints
			for (int i = 0; i < config.traceCount; i++) {
				tracePaints[i].setStrokeWidth(strokeWidth);
			}
			if (config.drawBaseline) {
				// The axis stroke is truncated to an int, so 5.4 × 0.67 gives 3.
				axisPaint.setStrokeWidth((int)(strokeWidth * 0.67));
				axisPaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth, strokeWidth}, 0));
			}
		}
	}

	/**
	 * Resets the ring to all zeros at index 0 and writes the new size into the config object
	 * itself.
	 */
	public void setSampleSize(int sampleSize) {
		updating = true;

		this.sampleIndex = 0;

		config.sampleSize = sampleSize;

		for (int i = 0; i < config.traceCount; i++) {
			samples[i] = new float[config.sampleSize];
		}
		updating = false;
	}
}
