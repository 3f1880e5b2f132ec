/*
 * Loads the fixed list of brush styles once and caches the result in static state shared by all
 * callers. On the first load, each brush is also sorted by getType into a basic list (type 0) or a
 * special list (any other type).
 */
package iscon.dev.magicbrush.drawing;

import android.content.Context;

import iscon.dev.magicbrush.R;

import java.util.ArrayList;
import java.util.List;

public class BrushCatalog {

	private static Brush [] brushes = null;
	
    public static Brush [] getBrushes(Context context) {
        if (brushes == null) ensureLoaded(context);
        return brushes;
    }
    
    /**
     * The order here fixes each brush's index, and the eraser style comes last.
     */
    private static int [] brushStyleIds = new int [] {
    	R.style.B1, R.style.B2, R.style.B3, R.style.B4, R.style.B5, R.style.B6, R.style.B7, R.style.B8, R.style.B9, R.style.B10,
    	R.style.Brush_HardEraser
    };
    
    private static List<Brush> specialBrushes = new ArrayList<Brush>();
    private static List<Brush> basicBrushes = new ArrayList<Brush>();
    
    public static final void ensureLoaded(Context context) {
    	// The null check makes the loading and list filling run once, so the lists receive no
    	// duplicates on later calls.
    	if (brushes == null) {
    	
	    	brushes = Brush.loadBrushes(context, brushStyleIds);
	    	
	    	for (Brush brush : brushes) {
	    		if (brush.getType() == 0) {
	    			basicBrushes.add(brush);
	    		} else {
	    			specialBrushes.add(brush);
	    		}
	    	}
    	}
    }
}
