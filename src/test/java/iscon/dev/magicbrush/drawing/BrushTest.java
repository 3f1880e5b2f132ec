/*
 * Pins down three behaviours: the brush catalogue read from style resources, the mapping between a
 * brush's width and its 0..1 progress, and PathBrush's stroke sampling. The sampling is tested
 * through empty anonymous subclasses, so only inherited code runs.
 */
package iscon.dev.magicbrush.drawing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import iscon.dev.magicbrush.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

    @Test
    public void catalogueLoadsEachStyleIntoItsFieldsOnce() {
        Brush[] brushes = BrushCatalog.getBrushes(RuntimeEnvironment.getApplication());
        assertEquals(11, brushes.length);

        Brush pencil = brushes[0];
        assertEquals(6.5f, pencil.size, 0);
        assertEquals(0.8f, pencil.hardness, 0);
        assertArrayEquals(new int[]{R.drawable.texture_hard}, pencil.textureIds);
        assertEquals(10f, pencil.maxWidth, 0);
        assertEquals(2f, pencil.minWidth, 0);
        assertEquals("pencil", pencil.textureName);
        assertEquals(6f, pencil.value, 0);
        // B1 sets the unread index 39 and the last one, 45: only 45 may land in a field.
        assertFalse(pencil.mirrored);
        assertTrue(pencil.pressureAlpha);
        assertEquals(0, pencil.getType());
        assertEquals("Brush 6.5, 0.8, 0, pencil, false, 1, " + R.drawable.texture_hard, pencil.toString());

        Brush b8 = brushes[7];
        assertArrayEquals(new int[]{R.drawable.texture_soft, R.drawable.texture_hard}, b8.textureIds);
        assertEquals(1, b8.getType());
        assertEquals(1, brushes[10].getType());
        assertEquals(10, brushes[10].index);

        // The catalogue is kept after the first load: the same array comes back even with a null
        // context.
        assertSame(brushes, BrushCatalog.getBrushes(null));

        Brush plain = Brush.loadBrushes(RuntimeEnvironment.getApplication(), new int[]{R.style.AppTheme})[0];
        assertEquals("Brush 0.0, 0.0, 0, null, false, 0, none", plain.toString());
    }

    @Test
    public void widthProgressMapsAndClamps() {
        Brush brush = new Brush(0);
        brush.minWidth = 2;
        brush.maxWidth = 10;
        brush.value = 6;
        // Progress is (value - minWidth) / (maxWidth - minWidth), so (6 - 2) / 8 = 0.5; toWidth
        // maps back, 2 + 0.25 * 8 = 4.
        assertEquals(0.5f, brush.getProgress(), 0);
        assertEquals(4f, brush.toWidth(0.25f), 0);

        // Progress is clamped to 0..1 and the result says whether value changed: 3 gives 10
        // (true), 1 gives 10 again (false), and -1 gives 2 (true).
        assertTrue(brush.setProgress(3));
        assertEquals(10f, brush.value, 0);
        assertFalse(brush.setProgress(1));
        assertTrue(brush.setProgress(-1));
        assertEquals(2f, brush.value, 0);
    }

    @Test
    public void strokeSamplesPositionsOnlyWithinItsPath() {
        PathBrush brush = new PathBrush() {};
        float[] out = new float[3];
        assertFalse(brush.onSample(0, out));
        brush.addTimedPoint(0, 0, 0);
        assertFalse(brush.onSample(0, out));

        brush.addTouchPoint(10, 0, 10, true);
        brush.addTouchPoint(30, 10, 20, true);
        // Distance 5 lies on the first segment, (0,0) to (10,0), so the point is (5, 0); 100 is
        // past the stroke's length of about 10 + 22.4.
        assertTrue(brush.onSample(5, out));
        assertEquals(5f, out[0], 1e-3);
        assertEquals(0f, out[1], 1e-3);
        assertFalse(brush.onSample(100, out));
    }

    @Test
    public void evenlySpacedStrokeInterpolatesSpeed() {
        PathBrush brush = new PathBrush() {};
        brush.addTimedPoint(0, 0, 0);
        brush.addTouchPoint(10, 0, 10, true);
        brush.addTouchPoint(20, 0, 20, true);
        brush.addTouchPoint(30, 0, 40, true);

        float[] out = new float[3];
        // Segment speeds are 1, 1 and 0.5 (10 units in 10, 10 and 20 time units). The 0.8 at
        // distance 15 lies between them, so speed is blended across points rather than read from
        // one segment.
        assertTrue(brush.onSample(15, out));
        assertEquals(15f, out[0], 1e-3);
        assertEquals(0f, out[1], 1e-3);
        assertEquals(0.8f, out[2], 1e-4);
    }
}
