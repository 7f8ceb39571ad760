/*
 * Gives a Gallery a cover-flow look through static child transformations. For each child, effect
 * measures its signed distance from the centre as a value from -1 to 1.
 * getChildStaticTransformation turns the size of that value into alpha, Y-axis rotation and scale,
 * and pushes a saturation into the child's ItemWrapper. The wrapper, built by
 * FancyCoverFlowAdapter, measures the item plus reflectionHeight, draws through a colour-filtered
 * layer when saturation is below 1, and paints a flipped, gradient-faded copy under the item. The
 * wrappers read the reflection settings during measure, layout and draw, so each setter both
 * relayouts and redraws.
 */
package paid.com.didueattherat.lib.base.view.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.Gallery;

import paid.com.didueattherat.R;

/**
 * A Gallery whose items fade, lose colour, shrink and turn away the further they are from the
 * centre, and which can draw a fading mirror image below each item. The adapter must be a
 * FancyCoverFlowAdapter.
 *
 * Attributes (R.styleable.FancyCoverFlow): unselectedAlpha, unselectedSaturation and
 * unselectedScale (floats, the value an item reaches at actionDistance from the centre),
 * maxRotation (integer, degrees around the vertical axis at actionDistance), scaleDownGravity
 * (float, 0 shrinks towards the top, 0.5 the middle, 1 the bottom of the item) and
 * actionDistance (integer, px; 0 or absent means half the width of this view).
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private float unselectedAlpha;
	private float unselectedSaturation;
	private float unselectedScale;
	private int maxRotation;
	private float scaleDownGravity;
	private int actionDistance;

	private boolean reflectionEnabled = false;
	private float reflectionRatio = 0.4f;
	private int reflectionGap = 20;

	/**
	 * One Camera serves every child; save and restore around each rotation keep one child's
	 * rotation out of the next child's matrix.
	 */
	private final Camera camera = new Camera();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 0.3f);
		unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, 0.0f);
		unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 0.75f);
		maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, 60);
		scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, 0.5f);
		actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, 0);
		a.recycle();
		// Without this, Gallery does not call getChildStaticTransformation, and no item fades,
		// turns or shrinks.
		setStaticTransformationsEnabled(true);
	}

	public void setReflectionEnabled(boolean enabled) {
		reflectionEnabled = enabled;
		// requestLayout is needed as well as invalidate, because each wrapper's measured height
		// includes the reflection.
		requestLayout();
		invalidate();
	}

	/**
	 * The reflection's height as a part of the item's height.
	 */
	public void setReflectionRatio(float ratio) {
		reflectionRatio = ratio;
		requestLayout();
		invalidate();
	}

	/**
	 * Pixels between an item and its reflection.
	 */
	public void setReflectionGap(int gap) {
		reflectionGap = gap;
		requestLayout();
		invalidate();
	}

	/**
	 * Gap plus the scaled item height, or 0 when reflections are off. For a 100 px item with ratio
	 * 0.4 and gap 20 this is 20 + 40 = 60, so the wrapper is 160 px tall.
	 */
	int reflectionHeight(int itemHeight) {
		return reflectionEnabled ? reflectionGap + (int) (itemHeight * reflectionRatio) : 0;
	}

	/**
	 * -1 at actionDistance left of the centre, 0 at the centre, 1 at actionDistance right of it.
	 */
	private float effect(View child) {
		// Centre of the content area; with width 1000 and no padding it is 500.
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		// Math.max(1, ...) keeps the divisor above zero while the view still has width 0.
		int distance = actionDistance > 0 ? actionDistance : Math.max(1, getWidth() / 2);
		// A 200 px child at left 700 has its centre at 800, so e = 300 / 500 = 0.6. Past
		// actionDistance the clamp below holds the value at 1 or -1.
		float e = (child.getLeft() + child.getWidth() / 2 - center) / (float) distance;
		return Math.max(-1f, Math.min(1f, e));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float e = effect(child);
		float amount = Math.abs(e);
		int width = child.getWidth();
		int itemHeight = child.getHeight();
		if (child instanceof ItemWrapper) {
			ItemWrapper wrapper = (ItemWrapper) child;
			// At amount 0.6 with unselectedSaturation 0 the wrapper gets 0.4; the centred item
			// keeps 1, which is full colour.
			wrapper.setSaturation(1f - amount * (1f - unselectedSaturation));
			if (wrapper.getChildCount() > 0) {
				// Pivots use the item's own height rather than the wrapper's, so a reflection
				// below the item does not move the centre of rotation or scaling.
				itemHeight = wrapper.getChildAt(0).getHeight();
			}
		}

		// The Transformation is cleared so nothing from an earlier use carries over into this
		// child's alpha or matrix.
		t.clear();
		t.setAlpha(1f - amount * (1f - unselectedAlpha));
		Matrix m = t.getMatrix();
		camera.save();
		// The rotation has the opposite sign of e, so items on the two sides turn opposite ways.
		// At e = 0.6 and maxRotation 60 it is -36 degrees.
		camera.rotateY(-e * maxRotation);
		camera.getMatrix(m);
		camera.restore();
		// Camera rotates around the origin. Moving the item's centre to the origin first and back
		// afterwards turns the item around its own vertical centre line.
		m.preTranslate(-width / 2f, -itemHeight / 2f);
		m.postTranslate(width / 2f, itemHeight / 2f);
		// At amount 0.6 and unselectedScale 0.75: 1 - 0.6 * 0.25 = 0.85.
		float scale = 1f - amount * (1f - unselectedScale);
		m.postScale(scale, scale, width / 2f, itemHeight * scaleDownGravity);
		return true;
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}

	/**
	 * Holds one item from FancyCoverFlowAdapter.getCoverFlowItem and draws it with its saturation
	 * and, when enabled, its reflection below it.
	 */
	static class ItemWrapper extends ViewGroup {

		private final FancyCoverFlow coverFlow;
		private float saturation = 1f;
		private final Paint saturationPaint = new Paint();
		private final Paint fadePaint = new Paint();

		ItemWrapper(Context context, FancyCoverFlow coverFlow) {
			super(context);
			this.coverFlow = coverFlow;
			setWillNotDraw(false);
			// DST_IN keeps what is already drawn and multiplies its alpha by the paint's alpha.
			// Drawing the gradient over the reflection therefore fades it instead of painting over
			// it.
			fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}

		void setSaturation(float value) {
			// This runs for every child on every transformation pass; skipping an unchanged value
			// avoids building a new filter and an extra invalidate on each pass.
			if (saturation != value) {
				saturation = value;
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(value);
				saturationPaint.setColorFilter(new ColorMatrixColorFilter(cm));
				invalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (getChildCount() == 0) {
				setMeasuredDimension(0, 0);
				return;
			}
			View item = getChildAt(0);
			measureChild(item, widthMeasureSpec, heightMeasureSpec);
			int h = item.getMeasuredHeight();
			// The measured height is the item plus its reflection, for example 100 + 60 = 160.
			setMeasuredDimension(item.getMeasuredWidth(), h + coverFlow.reflectionHeight(h));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (getChildCount() == 0) {
				return;
			}
			View item = getChildAt(0);
			int h = item.getMeasuredHeight();
			// Only the item is laid out. The reflection has no view of its own and is painted in
			// dispatchDraw in the space below the item.
			item.layout(0, 0, item.getMeasuredWidth(), h);
			int top = h + coverFlow.reflectionGap;
			int bottom = h + coverFlow.reflectionHeight(h);
			// The gradient starts under the gap at alpha 0x70 and reaches transparent at the
			// wrapper's bottom. It is rebuilt at each layout because the item height and the gap
			// fix its two ends.
			fadePaint.setShader(new LinearGradient(0, top, 0, bottom,
					Color.argb(0x70, 0xff, 0xff, 0xff), Color.TRANSPARENT, Shader.TileMode.CLAMP));
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (getChildCount() == 0) {
				return;
			}
			int w = getWidth();
			int layer = -1;
			if (saturation < 1f) {
				// The whole content, reflection included, goes into an offscreen layer, which is
				// composited through the saturation colour filter when it is restored.
				layer = canvas.saveLayer(0, 0, w, getHeight(), saturationPaint);
			}
			super.dispatchDraw(canvas);

			View item = getChildAt(0);
			int h = item.getHeight();
			// Reflection pixels without the gap: 60 - 20 = 40 for a 100 px item.
			int rh = coverFlow.reflectionHeight(h) - coverFlow.reflectionGap;
			if (coverFlow.reflectionEnabled && rh > 0) {
				int top = h + coverFlow.reflectionGap;
				// Giving the reflection a layer of its own confines the DST_IN fade to it, leaving
				// the item and whatever lies under the wrapper untouched.
				int reflection = canvas.saveLayer(0, top, w, top + rh, null);
				canvas.save();
				// Mirrors the item's bottom rh pixels around the line between item and reflection.
				canvas.translate(0, top + h);
				canvas.scale(1f, -1f);
				// With h 100 and gap 20, top is 120 and rh is 40. Item rows 60 to 100 are kept;
				// row 100 lands at y 120 and row 60 at y 160.
				canvas.clipRect(0, h - rh, w, h);
				drawChild(canvas, item, getDrawingTime());
				canvas.restore();
				// Applies the fade over the mirrored pixels inside the reflection layer.
				canvas.drawRect(0, top, w, top + rh, fadePaint);
				canvas.restoreToCount(reflection);
			}
			if (layer != -1) {
				canvas.restoreToCount(layer);
			}
		}
	}
}
