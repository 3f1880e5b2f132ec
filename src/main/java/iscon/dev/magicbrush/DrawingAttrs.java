package iscon.dev.magicbrush;

/**
 * Attribute arrays for obtainStyledAttributes. Unlike aapt's R.styleable, which sorts by id, these
 * keep the fixed index order that Brush.readAttributes reads.
 */
public final class DrawingAttrs {

    public static final class BrushStyleable {

        public static final int[] Brush = {
                R.attr.size, R.attr.hardness, R.attr.blendMode, R.attr.spacing, R.attr.scatter,
                R.attr.count, R.attr.angle, R.attr.angleJitter, R.attr.type, R.attr.iconResId,
                R.attr.dynamic, R.attr.minSize, R.attr.maxSize, R.attr.minAlpha, R.attr.maxAlpha,
                R.attr.mode, R.attr.offsetX, R.attr.offsetY, R.attr.sampling, R.attr.sortOrder,
                R.attr.texture0, R.attr.texture1, R.attr.texture2, R.attr.texture3, R.attr.texture4,
                R.attr.texture5, R.attr.texture6, R.attr.texture7, R.attr.texture8, R.attr.texture9,
                R.attr.maxWidth, R.attr.minWidth, R.attr.textureName, R.attr.textureResId, R.attr.value,
                R.attr.jitter, R.attr.rotation, R.attr.opacity, R.attr.tilt, R.attr.reserved,
                R.attr.mirrored, R.attr.flipped, R.attr.randomAngle, R.attr.randomSize, R.attr.pressureSize,
                R.attr.pressureAlpha
        };
    }
}
