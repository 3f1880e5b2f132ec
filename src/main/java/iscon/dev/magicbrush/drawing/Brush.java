/*
 * Builds brush settings from Android style resources, one style per brush. loadBrushes creates
 * each Brush, fills its public fields through readAttributes from the Brush styleable, then
 * recycles the TypedArray. Fields are read by position within R.styleable.Brush, so those
 * positions must match the styleable's attribute order. The width helpers map the stored value
 * onto the minWidth to maxWidth range as a 0 to 1 progress.
 */
package iscon.dev.magicbrush.drawing;

import android.content.Context;
import android.content.res.TypedArray;

import iscon.dev.magicbrush.R;

public class Brush {
	public final int index;
	public int slot;
	public int iconResId;

	public float minSize;
	public float maxSize;
	public float minAlpha;
	public float maxAlpha;
	public int mode;
	public float offsetX;
	public float offsetY;
	public int sampling;
	public int sortOrder;

	/**
	 * Resource ids of the brush textures, in attribute order, holding only the consecutive set
	 * entries.
	 */
	public int[] textureIds;
	
	public float maxWidth, minWidth;
	public String textureName;

	/** Styleable indices of the texture attributes, read in order until the first unset one. */
	private static int[] textureAttrIndices = null;

	/**
	 * Unset attributes take the defaults given here, so count becomes 1 and every other number,
	 * flag or id becomes 0 or false.
	 */
	private void readAttributes(TypedArray a) {
		size = a.getFloat(0, 0.0f);
		hardness = a.getFloat(1, 0.0f);
		blendMode = a.getInt(2, 0);
		spacing = a.getFloat(3, 0.0f);
		scatter = a.getFloat(4, 0.0f);
		count = a.getInt(5, 1);
		angle = a.getFloat(6, 0.0f);
		angleJitter = a.getFloat(7, 0.0f);
		type = a.getInt(8, 0);
		iconResId = a.getResourceId(9, 0);
		dynamic = a.getBoolean(10, false);
		minSize = a.getFloat(11, 0.0f);
		maxSize = a.getFloat(12, 0.0f);
		minAlpha = a.getFloat(13, 0.0f);
		maxAlpha = a.getFloat(14, 0.0f);
		mode = a.getInt(15, 0);
		offsetX = a.getFloat(16, 0.0f);
		offsetY = a.getFloat(17, 0.0f);
		sampling = a.getInt(18, 0);
		sortOrder = a.getInt(19, 0);

		// Counting stops at the first texture attribute with no resource. For example, if
		// positions 20 and 21 are set, 22 is unset and 23 is set, the array gets length 2 and 23
		// is never read.
		int count = 0;
		while (count < textureAttrIndices.length	&& a.getResourceId(textureAttrIndices[count], 0) != 0)
			count++;

		textureIds = new int[count];
		for (int i = 0; i < textureIds.length; i++)
			textureIds[i] = a.getResourceId(textureAttrIndices[i], 0);
		
		// getDimension returns these widths already converted to pixels for the current display
		// metrics.
		maxWidth = a.getDimension(30, 0f);
		minWidth = a.getDimension(31, 0f);
		// Null when the attribute is not set in the style.
		textureName = a.getString(32);
		textureResId = a.getResourceId(33, 0);
		value = a.getDimension(34, 0f);
		jitter = a.getFloat(35, 0f);
		rotation = a.getFloat(36, 0f);
		opacity = a.getFloat(37, 0f);
		tilt = a.getFloat(38, 0f);
		mirrored = a.getBoolean(40, false);
		flipped = a.getBoolean(41, false);
		randomAngle = a.getBoolean(42, false);
		randomSize = a.getBoolean(43, false);
		pressureSize = a.getBoolean(44, false);
		pressureAlpha = a.getBoolean(45, false);
	}

	static {
		// Positions 20 to 29 of the styleable, allowing at most ten textures per brush.
		textureAttrIndices = new int[] {20, 21, 22, 23, 24, 25, 26, 27, 28, 29};
	}

	public Brush(int index) {
		this.index = index;
	}

	/** Returns 0 for brushes of type 0 and 1 for all other types. */
	public int getType() {
		return type == 0 ? 0 : 1;
	}

	/**
	 * Each brush's index is its position in brushStyleIds. An empty id array yields an empty
	 * result.
	 */
	public static Brush[] loadBrushes(Context context, int[] brushStyleIds) {
		Brush[] brushes = new Brush[brushStyleIds.length];

		for (int i = 0; i < brushes.length; i++) {
			Brush brush = new Brush(i);
			TypedArray a = context.obtainStyledAttributes(brushStyleIds[i], R.styleable.Brush);
			brush.readAttributes(a);
			a.recycle();
			brushes[i] = brush;
		}

		return brushes;
	}
	
	/**
	 * Inverse of toWidth. For example, minWidth 2, maxWidth 10 and value 6 give (6 - 2) / 8 = 0.5.
	 */
	public float getProgress() {
		return (value - minWidth) / (maxWidth - minWidth);
	}

	/**
	 * Linear interpolation where progress 0 gives minWidth and 1 gives maxWidth.
	 */
	public float toWidth(final float pProgress) {
		return minWidth + (maxWidth - minWidth) * pProgress;
	}
	
	/**
	 * Returns true only when the stored width actually changes, so callers can skip redrawing on
	 * repeated equal input.
	 */
	public boolean setProgress(float progress) {
		// Clamping keeps the width inside the range. For example, 1.5 becomes 1, which gives
		// maxWidth.
		if (progress < 0) progress = 0;
		else if (progress > 1) progress = 1;
		
		final float newValue = toWidth(progress);
		
		if (value != newValue) {
			value = newValue;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only the first two texture ids are shown.
	 */
	@Override
    public String toString() {
		// Relies on textureIds being set, which readAttributes does, so brushes built only through
		// the constructor have no texture array here.
		return "Brush "
        		+ size + ", "
        		+ hardness + ", "
        		+ this.blendMode + ", "
        		+ this.textureName + ", "
        		+ this.dynamic + ", "
        		+ this.textureIds.length + ", "
        		+ (this.textureIds.length == 0
        				? "none"
        				: this.textureIds.length == 1
        				? this.textureIds[0]
        				: this.textureIds[0] + "/" + this.textureIds[1]);
    }
	
	public float size;
	
	public float hardness;
	
	public int blendMode;
	
	public float spacing;
	
	public float scatter;
	
	public int count;
	
	public float angle;
	
	public float angleJitter;
	
	public int type;
	
	public boolean dynamic;

	public boolean mirrored;

	public boolean flipped;

	public boolean randomAngle;

	public boolean randomSize;

	public boolean pressureSize;

	public boolean pressureAlpha;
	
	public float value;
	public float jitter;
	public int textureResId;

	public float rotation;
	public float opacity;
	public float tilt;
}
