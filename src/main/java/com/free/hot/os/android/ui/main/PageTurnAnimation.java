/*
 * Renders a transition between two page bitmaps, one frame per drawFrame call, with the effect
 * chosen by AnimationEffect.type. The constructor stores both bitmaps, picks a timing curve and
 * prepares per-type extras: a paint, a colour filter, a logo background or swapped bitmaps.
 * startAnimation restarts the clock and asks the view to redraw; the caller then keeps calling
 * drawFrame until isFinished is true, and finally calls release. Progress is elapsed time over
 * getDuration, passed through the interpolator; types 11, 12 and 13 restart the clock between
 * phases. A static pool lets captureView reuse bitmaps that release hands back.
 */
package com.free.hot.os.android.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.free.hot.cache.ViewerController;
import com.free.hot.core.cache.settings.AnimationEffect;
import com.free.hot.core.cache.settings.PageInfo;
import com.free.hot.os.android.ui.activity.BitmapHelper;

import java.util.ArrayList;

/**
 * A class to change page view with animation effect.
 *
 */
public final class PageTurnAnimation
{
    /**
     * Set from toBitmap's size at the origin and used as the new page's source area; for type 8 it
     * is swapped with fromRect.
     */
    protected Rect         fullRect;
    /**
     * Bounds of fromBitmap at the origin; stays null when no old page was given, unless initLayers
     * fills it in.
     */
    protected Rect         fromRect;
    
    /**
     * Scratch rectangles reused on every frame so drawing allocates no Rect objects; their
     * contents only matter within one case branch.
     */
    protected Rect         destRect = new Rect();
    protected Rect         tempRect = new Rect();
    
    protected Bitmap       fromBitmap;
    protected Bitmap       toBitmap;
    protected Bitmap       backgroundBitmap;
    protected Bitmap       shadowBitmap;
    
    /**
     * Time in milliseconds when the current phase began; zero marks a released animation, which
     * isRecycled reports.
     */
    protected long         startTime = 0;
    /**
     * Stage of the multi-phase effects: type 11 runs phases 0 and 1 and then reaches 2, while
     * types 12 and 13 run 0 to 2 and then reach 3.
     */
    private int            phase = 0;
    protected AnimationEffect  animConfig = null;
    protected Interpolator interpolator;        // Timing curve of the animation.
    protected Paint        paint = null;
    protected ViewerController reader = null;
    protected PageInfo     pageInfo;
    
    private GradientDrawable shadowDrawable = null;
    private ColorMatrixColorFilter colorFilter;
    
    /**
     * Shared by all instances: release puts page bitmaps here and captureView takes them back out,
     * last in first out.
     */
    private static ArrayList<Bitmap> sBitmapPool	= new ArrayList<Bitmap>();
    
    /**
     * Construct an animation
     *
     * @param reader    reader notified about animation refreshes
     * @param fromImage original image
     * @param toImage   target image, transfer from original image to this target.
     * @param animationEffect        current animation config
     */
    public PageTurnAnimation(ViewerController reader, Context context, Bitmap fromImage, Bitmap toImage, AnimationEffect animationEffect, PageInfo pageInfo) {
        // toImage must be non-null because its size sets fullRect; a null fromImage is replaced by
        // the app logo only in the default branch of initLayers. The clock starts here, but
        // startAnimation restarts it.
        this.reader = reader;

        this.fromBitmap = fromImage;
        this.toBitmap = toImage;
        this.animConfig = animationEffect;
        this.pageInfo = pageInfo;
        
        this.fullRect = new Rect(0, 0, toBitmap.getWidth(), toBitmap.getHeight());
        if (fromBitmap != null) {
        	this.fromRect = new Rect(0, 0, fromBitmap.getWidth(), fromBitmap.getHeight());
        }
        
        initInterpolator(animationEffect);
        initLayers(context, animationEffect);
        
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Recycle all the cached bitmaps
     * */
    public static void recycleBitmaps(){
    	// Recycles every pooled bitmap that is still alive and empties the pool, so no pooled
    	// bitmap may still be in use elsewhere.
    	for (Bitmap bm : sBitmapPool){
    		if (bm != null && !bm.isRecycled()){
    			bm.recycle();
    		}
    	}
    	sBitmapPool.clear();
    }
    
    public static void poolBitmap(Bitmap bm){
    	if (bm != null && !bm.isRecycled()){
    		sBitmapPool.add(bm);
    	}
    }
    
    public static Bitmap captureView(View view){
    	try{
			Bitmap bitmap = null;
			// Only the most recently pooled bitmap is tried; if it is dead or differs from the
			// view's size, the whole pool is recycled and a fresh bitmap is created instead.
			if (!sBitmapPool.isEmpty()){
	    		bitmap = sBitmapPool.get(sBitmapPool.size() - 1);
	    		if (bitmap == null || bitmap.isRecycled() 
	    		|| bitmap.getWidth() != view.getWidth() 
	    		|| bitmap.getHeight() != view.getHeight()){
		    		recycleBitmaps();
		    		bitmap = null;
		    	}
		    	else{
		    		sBitmapPool.remove(sBitmapPool.size() - 1);
		    	}
			}
			
			if (bitmap == null){
				Rect rc = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				// RGB_565 has no alpha channel and takes two bytes per pixel, so a 480 by 800 view
				// needs 768000 bytes.
				bitmap = Bitmap.createBitmap(rc.width(), rc.height(), Bitmap.Config.RGB_565);
			}
			
			if (bitmap != null){
				Canvas canvas = new Canvas(bitmap);
				
				if (view instanceof AndroidKJFileView){
					((AndroidKJFileView)view).drawContent(canvas);
				}
				else{
					view.draw(canvas);
				}
			}
			
			return bitmap;
    	} catch (Exception e){
		} catch (Error e){
		}
		
		// Any Exception or Error, such as running out of memory while creating the bitmap, ends
		// here with null instead of propagating.
		return null;
	}
    
    /**
     * Init an animation with animation configuration.
     */
    private final void initLayers(Context context, AnimationEffect animationEffect) {
    	// Failures during setup are swallowed and leave whatever was set so far; if loading the
    	// logo throws, for example, backgroundBitmap stays null and the effect draws without it.
    	try{
	        switch(animationEffect.type) {
	        case 7:
	        case 8:
	            // ensure the back is shown no matter what the original animation is.
	            if (animationEffect.type == 8) {
	                // switch the data of two bitmap and rect references to get original back page. 
	                Bitmap tmpBmp;
	                Rect tmpRc;
	                // Type 8 plays the curl in reverse, so the pages swap roles: the given old
	                // page becomes the one underneath and the new page the one that curls, with
	                // their bounds swapped to match.
	                tmpBmp = this.fromBitmap;
	                tmpRc = fromRect;
	                fromBitmap = toBitmap;
	                toBitmap = tmpBmp;
	                this.fromRect = fullRect;
	                // fromRect was just set to fullRect, so when no old-page bounds existed the
	                // new fullRect is a copy of the new page's bounds.
	                this.fullRect = tmpRc != null ? tmpRc : new Rect(fromRect);
	            }
	            
	            ColorMatrix cm = new ColorMatrix(); 
	            // scale the colour channels and add a fixed offset to them.
	            float opacity = 0.8f;
	            // With the 0.8 scale and 70.8 offset, a channel value of 0 becomes 70.8 and 255
	            // becomes 274.8, which is clamped to 255, so the curled page is drawn lighter and
	            // flatter; alpha is unchanged.
	            cm.set(new float[]{
	            		opacity,0,0,0,70.8f,
	            		0,opacity,0,0,70.8f,
	            		0,0,opacity,0,70.8f,
	            		0,0,0,1,0,
	            		}); 
	            colorFilter = new ColorMatrixColorFilter(cm);
	            
	            // The curl and fade types get a Paint because drawFrame changes its colour, alpha
	            // or shadow; the other types draw with a null paint.
	            paint = new Paint();
	            break;
	        case 9:
	        case 10:
	            paint = new Paint();
	            break;
	        case 11:
	        case 12:
	        case 13:
	        	// Types 11 to 13 draw this logo, sized to the page, behind the shrinking or moving
	        	// pages.
	        	backgroundBitmap = BitmapHelper.loadAppLogo(context, fullRect.width(), fullRect.height());
	        	break;
	        default:
	            if (fromBitmap == null) {
	                this.fromBitmap = BitmapHelper.loadAppLogo(context, fullRect.width(), fullRect.height());
	                this.fromRect = new Rect(fullRect);
	            }
	            break;
	        }
    	} catch (Exception e){
    	}
    }
    
    /**
     * Draw a frame of animation to canvas.
     *
     * @param canvas       the canvas to draw on
     */
    public void drawFrame(Canvas canvas) {
        // Progress is forced to 1 once time runs out or the clock is behind startTime. At 200 ms
        // into a 400 ms run the offset is 0.5, which the accelerate-decelerate curve maps to 0.5,
        // so halfWidth on a 480-wide page is 240.
        float timeOffset = (float)(System.currentTimeMillis() - startTime) / getDuration();
        if (timeOffset > 1 || timeOffset < 0) {
            timeOffset = 1f;
        }
        float complete = interpolator.getInterpolation(timeOffset);
        int width = fullRect.width();
        int height = fullRect.height();
        // halfWidth and halfHeight run from 0 at the start to the full width and height at the
        // end; each effect uses them as the distance moved so far.
        int halfWidth = (int)(width * complete);
        int halfHeight = (int)(height * complete);
        
        switch(animConfig.type) {
        case 0: {
            // Type 0 draws only the new page, and isFinished reports it done at once.
            canvas.drawBitmap(toBitmap, fullRect, fullRect, paint);
            break;
        }
        case 1: {
        	// The old page's right part slides left into a shrinking region while the new page's
        	// left part fills the strip opened on the right; at 0.5 on a 480-wide page each takes
        	// 240 pixels, and at 1 the old page is skipped because its region has no width.
        	if (complete < 1){
	        	destRect.set(fromRect.left,    fromRect.top, fromRect.right - halfWidth, fromRect.bottom);
	        	tempRect.set(fromRect.left + halfWidth, fromRect.top, fromRect.right,  fromRect.bottom);
	        	canvas.drawBitmap(fromBitmap, tempRect, destRect, paint);
        	}
        	
        	destRect.set(fromRect.right - halfWidth, fromRect.top, fromRect.right, fromRect.bottom);
        	tempRect.set(fullRect.left, fullRect.top, fullRect.left + halfWidth, fullRect.bottom);
            canvas.drawBitmap(toBitmap, tempRect, destRect, paint);
            break;
        }
        case 2:
        {
        	// Mirror of type 1: the old page moves right and the new page's right part enters from
        	// the left.
        	if (complete < 1){
	        	destRect.set(fromRect.left + halfWidth, fromRect.top, fromRect.right, fromRect.bottom);
	        	tempRect.set(fromRect.left, fromRect.top, fromRect.right - halfWidth, fromRect.bottom);
	        	canvas.drawBitmap(fromBitmap, tempRect, destRect, paint);
        	}
        	
        	destRect.set(fromRect.left, fromRect.top, fromRect.left + halfWidth, fromRect.bottom);
        	tempRect.set(fullRect.right - halfWidth, fullRect.top, fullRect.right, fullRect.bottom);
            canvas.drawBitmap(toBitmap, tempRect, destRect, paint);
            break;
        }
        case 3: {
        	// Type 1 turned vertical: both pages move up, and the new page's top part enters from
        	// the bottom.
        	if (complete < 1){
	        	destRect.set(fromRect.left,    fromRect.top, fromRect.right, fromRect.bottom - halfHeight);
	        	tempRect.set(fromRect.left, fromRect.top + halfHeight, fromRect.right, fromRect.bottom);
	        	canvas.drawBitmap(fromBitmap, tempRect, destRect, paint);
        	}
        	
        	destRect.set(fromRect.left, fromRect.bottom - halfHeight, fromRect.right,  fromRect.bottom);
        	tempRect.set(fullRect.left, fullRect.top, fullRect.right, fullRect.top + halfHeight);
            canvas.drawBitmap(toBitmap, tempRect, destRect, paint);
            break;
        }
        case 4: {
        	// Both pages move down, and the new page's bottom part enters from the top.
        	if (complete < 1){
	        	destRect.set(fromRect.left,  fromRect.top + halfHeight, fromRect.right,  fromRect.bottom);
	        	tempRect.set(fromRect.left, fromRect.top, fromRect.right, fromRect.bottom - halfHeight);
	        	canvas.drawBitmap(fromBitmap, tempRect, destRect, paint);
        	}
        	
        	destRect.set(fromRect.left, fromRect.top, fromRect.right,  fromRect.top + halfHeight);
        	tempRect.set(fullRect.left, fullRect.bottom - halfHeight, fullRect.right, fullRect.bottom);
            canvas.drawBitmap(toBitmap, tempRect, destRect, paint);
            break;
        }
        case 5:
        {
        	// The old page stays in place but is cut off from below while the new page's top part
        	// rises over it from the bottom; the shadow strip, when set, sits just above the
        	// moving edge.
        	if (complete < 1)
        	{
        		destRect.set(fromRect.left,  fromRect.top, fromRect.right,  fromRect.bottom - halfHeight);
        		canvas.drawBitmap(fromBitmap, destRect, destRect, paint);
        		
        		if (shadowBitmap != null)
        		{
            		destRect.set(fromRect.left,  fromRect.bottom - halfHeight - shadowBitmap.getScaledHeight(canvas), fromRect.right,  fromRect.bottom - halfHeight);
                	canvas.drawBitmap(shadowBitmap, null, destRect, paint);        			
        		}
        	}
        	
    		destRect.set(fromRect.left,  fromRect.bottom - halfHeight, fromRect.right,  fromRect.bottom);
    		tempRect.set(fullRect.left, fullRect.top, fullRect.right, fullRect.top + halfHeight);
            canvas.drawBitmap(toBitmap, tempRect, destRect, paint);
            break;
        }
        case 6:
        {
        	// The new page's top part is uncovered in place while the old page slides down and its
        	// bottom leaves the view; the shadow, when set, sits just above the old page's top
        	// edge.
        	destRect.set(fromRect.left, fromRect.top, fromRect.right, fromRect.top + halfHeight);
        	canvas.drawBitmap(toBitmap, destRect, destRect, paint);
        	
        	if (complete < 1)
        	{
        		destRect.set(fromRect.left,  fromRect.top + halfHeight, fromRect.right,  fromRect.bottom);
        		tempRect.set(fromRect.left, fromRect.top, fromRect.right, fromRect.bottom - halfHeight);
            	canvas.drawBitmap(fromBitmap, tempRect, destRect, paint);
            	
            	if (shadowBitmap != null){
            		destRect.set(fromRect.left, fromRect.top + halfHeight - shadowBitmap.getScaledHeight(canvas), fromRect.right, fromRect.top + halfHeight);
                	canvas.drawBitmap(shadowBitmap, null, destRect, paint);
            	}
        	}
            break;
        }
        case 7: {
            // Type 7 curls as progress grows; type 8 draws the same curl with progress reversed on
            // the swapped bitmaps, so the new page unrolls over the old one from fully curled to
            // flat.
            drawCurl(canvas, complete, true);
            break;
        }
        case 8: {
            drawCurl(canvas, 1f - complete, false);
            break;
        }
        case 9: {
            // The new page lies underneath while the old page fades and its source rectangle
            // shrinks, so it appears to zoom in. At 0.5 on a 480 by 800 page, radius is 96, the
            // source loses 48 pixels at each side and 80 at top and bottom, and alpha is 127.
            canvas.drawBitmap(toBitmap, null, fullRect, paint);
            
            paint.setAlpha((int)(255 * (1 - complete)));
            if (height >= width) {
                float ratioY = (float) height / width;
                int radius = (int) (width * complete * 0.4f);
                tempRect.set(fromRect.left + radius / 2, 
                		(int) (fromRect.top + radius * ratioY / 2), 
                		fromRect.right - radius / 2, 
                		(int) (fromRect.bottom - radius * ratioY / 2));
            } else {
                float ratioX = (float) width / height;
                int radius = (int) (height * complete * 0.4f);
                tempRect.set((int)(fromRect.left + radius * ratioX / 2) , 
                		fromRect.top + radius / 2, 
                		(int) (fromRect.right - radius * ratioX / 2), 
                		fromRect.bottom - radius / 2);
            }
            destRect.set(fromRect);
            canvas.drawBitmap(fromBitmap, tempRect, destRect, paint);
            // Alpha is restored because the same Paint draws the new page at full opacity on the
            // next frame.
            paint.setAlpha(255);
            break;
        }
        case 10: {
        	// The old page starts enlarged and fades while its destination shrinks back to its own
        	// bounds; at progress 0 on a 480 by 800 page, radius is 192 and the page reaches 96
        	// pixels past each side and 160 past top and bottom.
        	canvas.drawBitmap(toBitmap, null, fullRect, paint);
            
            paint.setAlpha((int)(255 * (1 - complete)));

            if (height >= width) {
                float ratioY = (float) height / width;
                int radius = (int) ((1 - complete) * width * 0.4f);
                destRect.set(fromRect.left - radius / 2, 
                		(int) (fromRect.top - radius * ratioY / 2), 
                		fromRect.right + radius / 2, 
                		(int) (fromRect.bottom + radius * ratioY / 2));
            } else {
                float ratioX = (float) width / height;
                int radius = (int) ((1 - complete) * height * 0.4f);
                destRect.set((int)(fromRect.left - radius * ratioX / 2) , 
                		fromRect.top - radius / 2, 
                		(int) (fromRect.right + radius * ratioX / 2), 
                		fromRect.bottom + radius / 2);
            }
            
            canvas.drawBitmap(fromBitmap, fromRect, destRect, paint);
            paint.setAlpha(255);
            break;
        }    
        case 11:
        {
        	// halfMove reaches half the width, so phase 0 squeezes the old page horizontally to
        	// nothing around the centre and phase 1 stretches the new page out from the centre;
        	// the clock restarts between them, so each phase takes the full duration.
        	int halfMove = halfWidth / 2;
        	
        	if (phase == 0)
        	{
            	if (backgroundBitmap != null)
            	{
                    canvas.drawBitmap(backgroundBitmap, fullRect, fullRect, paint);
            	}
        		
            	destRect.set(fromRect.left + halfMove, fromRect.top, fromRect.right - halfMove, fromRect.bottom);
        		canvas.drawBitmap(fromBitmap, fromRect, destRect, paint);
        		
        		// Phase changes rely on the interpolator returning exactly 1.0f once timeOffset
        		// has been clamped to 1.
        		if (complete == 1.0f)
        		{
        			phase = 1;
        			startTime = System.currentTimeMillis();
        		}
        	}
        	else
            {
                if (backgroundBitmap != null)
                {
                    canvas.drawBitmap(backgroundBitmap, fullRect, fullRect, paint);
                }
                
                destRect.set(fullRect.centerX() - halfMove, fullRect.top, fullRect.centerX() + halfMove, fullRect.bottom);
                canvas.drawBitmap(toBitmap, fullRect, destRect, paint);
                
                if (complete == 1.0f)
                {
                	phase = 2;
                }
            }
        		
        	break;
        }
        case 12:
    	case 13:
    	{
    		switch(phase)
    		{
	    		case 0:
	    		{
	            	if (backgroundBitmap != null)
	            	{
	            		canvas.drawBitmap(backgroundBitmap, fullRect, fullRect, paint);
	            	}
	            	
	            	// At the end of phase 0, mx is a quarter of the width, so the old page is left
	            	// at half size, for example 240 by 400 on a 480 by 800 page.
	            	int mx = halfWidth / 4;
	            	int my = halfHeight / 4;
	            	
	            	destRect.set(fromRect.left + mx, fromRect.top + my, fromRect.right - mx, fromRect.bottom - my);
	        		canvas.drawBitmap(fromBitmap, fromRect, destRect, paint);
	        		
	        		if (complete == 1.0f)
	        		{
	        			phase++;
	        			startTime = System.currentTimeMillis();
	        		}
	        		
	        		break;
	    		}
	    		
	    		case 1:
	    		{
	            	if (backgroundBitmap != null)
	            	{
	            		canvas.drawBitmap(backgroundBitmap, fullRect, fullRect, paint);
	            	}
	            	
	            	// Type 12 negates the offset so the half-size pages move left, and type 13
	            	// moves them right. The new page is drawn one full width behind the old one,
	            	// so it reaches the centre as the old page leaves.
	            	if (animConfig.type == 12)
	            	{
	            		halfWidth = -halfWidth;
	            	}
	            	
	            	int mx = width / 4;
	            	int my = height / 4;
	            	
	            	destRect.set(fromRect.left + mx + halfWidth, fromRect.top + my, 
	            			fromRect.right - mx + halfWidth, fromRect.bottom - my);
	            	canvas.drawBitmap(fromBitmap, fromRect, destRect, paint);
	            	
	            	// On the first frame halfWidth is 0 for both types, which places the new page
	            	// one width to the right, outside the view.
	            	if (halfWidth <= 0)
	            	{
	            		destRect.offset(width, 0);
	            	}
	            	else
	            	{
	            		destRect.offset(-width, 0);
	            	}
	            	
	            	canvas.drawBitmap(toBitmap, fullRect, destRect, paint);
	            	
	        		if (complete == 1.0f)
	        		{
	        			phase++;
	        			startTime = System.currentTimeMillis();
	        		}
	        		
	        		break;
	    		}
	    		
	    		case 2:
	    		case 3:
	    		{
	    			if (backgroundBitmap != null)
	            	{
	            		canvas.drawBitmap(backgroundBitmap, fullRect, fullRect, paint);
	            	}
	    			
	    			// Phases 2 and 3 grow the new page from half size at the centre; phase 3 keeps
	    			// the clock running, so progress stays clamped at 1 and the page is drawn at
	    			// full size until the caller stops.
	    			int cx = fullRect.centerX();
	            	int cy = fullRect.centerY();
	            	
	            	int mx = halfWidth / 4;
	            	int my = halfHeight / 4;
	            	
	            	destRect.set(cx - width / 4 - mx,
	            				 cy - height / 4 - my,
	            				 cx + width / 4 + mx,
	            				 cy + height / 4 + my);
	            	canvas.drawBitmap(toBitmap, fullRect, destRect, paint);
	            	
	            	if (complete == 1.0f)
	        		{
	        			phase = 3;
	        		}
	            	
	            	break;
	    		}
    		}
    		break;
    	}
        
        case 14:
        {
        	// Calculate the clip rect with new width and draw target bitmap
        	int clipX = fullRect.right - halfWidth;
        	
        	tempRect.set(clipX, fullRect.top, fullRect.right, fullRect.bottom);
        	canvas.drawBitmap(toBitmap, tempRect, tempRect, paint);
        	
        	// Add shadow bitmap
        	if (complete < 1)
        	{
        		// The shadow is left out for the last 5 percent of progress.
        		if (shadowBitmap != null && complete < 0.95f)
        		{
            		// Draw shadow bitmap
	    			destRect.set(clipX, fullRect.top, clipX + shadowBitmap.getScaledWidth(canvas), fullRect.bottom);
	            	canvas.drawBitmap(shadowBitmap, null, destRect, paint);
        		}
    		    
	    		tempRect.set(halfWidth, 0, fullRect.right, fullRect.bottom);
	    		destRect.set(0, fullRect.top, clipX, fullRect.bottom);
    			canvas.drawBitmap(fromBitmap, tempRect, destRect, paint);
        	}
        	
        	break;
        }
        
        case 15:
        {
        	// The new page slides in from the left over the old page, whose remaining right part
        	// stays in place; at 0.25 on a 480-wide page, clipRight is 120 and the new page's 360
        	// to 480 slice is drawn at 0 to 120.
        	int clipRight = halfWidth + fullRect.left;
        	
        	if (complete < 1)
        	{
        		// Draw the remaining right part of the original bitmap
        		tempRect.set(clipRight, 0, fullRect.right, fullRect.bottom);
        		canvas.drawBitmap(fromBitmap, tempRect, tempRect, paint);        		
        	}
        	
        	if (shadowBitmap != null && complete < 0.95f)
        	{
        		// Draw shadow bitmap
            	destRect.set(clipRight, fromRect.top, clipRight + shadowBitmap.getScaledWidth(canvas), fromRect.bottom);
            	canvas.drawBitmap(shadowBitmap, null, destRect, paint);
        	}
        	
    		// Draw new bitmap to left part of the original bitmap
    		tempRect.set(fullRect.right - clipRight, 0, fullRect.right, fullRect.bottom);
    		destRect.set(0, fullRect.top, clipRight, fullRect.bottom);
        	canvas.drawBitmap(toBitmap, tempRect, destRect, paint);
        	
        	break;
        }
        }
    }

    /**
     * Draws the new page in full. Unless complete is 1, it also draws the old page mirrored,
     * rotated and lightened inside the curled outline, then the rest of the old page where it has
     * not curled, then a shadow along the curl. offset is how far the curl has come in from the
     * right edge. Exceptions abort the frame silently.
     */
    private void drawCurl(Canvas canvas, float complete, boolean frontOrBack) {
    	Path path;
    	
    	try {
	        int height = fullRect.height();
	        int width = fullRect.width();
	        
	        float offset = width * complete;
	        
	        if (complete > 0.6) {
	            offset += 0f;
	        }
	        
	        paint.setDither(true);
	        paint.setStyle(Paint.Style.FILL);

	        paint.setColor(0xFF000000);
	        
	        // The background part, draw the covered page in full color
	        this.destRect.set(fullRect);
	        canvas.drawBitmap(toBitmap, destRect, destRect, paint);
	        
	        if (complete < 1f) {
	            Point[] points = computeCurlPoints((int)offset, width, height);
	            
	            // The front part
	            {
	                // 1. clip the curl side.
	                path = buildCurlPath(points);
	                canvas.save();
	                canvas.clipPath(path);
	                
	                // 2. rotate the front part
	                double rotateArg = -Math.atan((double)(points[2].x - points[1].x) / (points[2].y - points[1].y));
	                
	                // rotateArg is the negated angle between the vertical and the line from
	                // points[1] to points[2], the fold edge of the curled flap.
	                float cosValue = (float)Math.cos(rotateArg);
	                float sinValue = (float)Math.sin(rotateArg);
	                
	                // Maps (x, y) to (width - x, y - height), which mirrors the old page left to
	                // right and puts its bottom-right corner at the origin, ready to be rotated
	                // about that corner and then moved to points[1].
	                float[] flipV = new float[]
	                                                     {
	                                                             -1, 0, width,
	                                                             0,  1, -height,
	                                                             0,  0, 1
	                                                     };
	                float[] rotateV = new float[]
	                                                      {
	                                                              cosValue, -sinValue, 0,
	                                                              sinValue, cosValue,  0,
	                                                              0,       0,        1,
	                                                      };
	                
	                Matrix pageMatrix = new Matrix();
	                Matrix tmpMatrix = new Matrix();

	                pageMatrix.setValues(flipV);
	                tmpMatrix.setValues(rotateV);
	                
	                // postConcat applies the rotation after the flip, and postTranslate comes
	                // after both; any other order would turn the page about a different point.
	                pageMatrix.postConcat(tmpMatrix);
	                
	                // move the matrix to the curl point.
	                pageMatrix.postTranslate(points[1].x, points[1].y);
	                
	                // draw the front page.
	                paint.setColorFilter(this.colorFilter);
	                canvas.drawBitmap(fromBitmap, pageMatrix, paint);
	                
	                // The filter is cleared so the uncurled part and the shadow draw with true
	                // colours, and restore drops the curl clip.
	                paint.setColorFilter(null);
	                canvas.restore();
	            }
	            
	            // back part
	            {
	                canvas.save();
	                // Clips to the part of the old page that has not curled, so the old page shows
	                // only where it still lies flat.
	                canvas.clipPath(buildCurlBackPath(points, width, height));
	                // draw the uncovered part of the original page.
	                destRect.set(this.fromRect);
	                canvas.drawBitmap(fromBitmap, destRect, destRect, paint);
	                canvas.restore();
	            }
	            
	            // draw the shadow along the curl.
	            {
	                canvas.save();
	                // Colour 0 makes the path itself invisible, so only its shadow shows: blur
	                // radius 20, offset 30 left and 10 up.
	                paint.setColor(0); 
	                paint.setShadowLayer(20, -30, -10, 0x64000000);
	                canvas.drawPath(path, paint);
	                paint.clearShadowLayer();
	                canvas.restore();
	            }
	        }
    	} catch (Exception e){
    	}
    }
    
    /**
     * Create the curl path
     */
    private Path buildCurlPath(Point[] points) {
        // The outline runs from points[0] on the bottom edge along a quadratic curve to the curl
        // point points[1], then straight through the remaining points, and closes. The control
        // point lies 15 percent of the x gap beyond points[0], away from points[1], and 15 percent
        // of the y gap toward it; for (240, 800) and (74, 628) it is about (264.9, 774.2).
        Path path = new Path();

        float controlRatio = 0.15f;

        float ctrlX = points[0].x + ((points[0].x - points[1].x) * controlRatio);
        float ctrlY = points[0].y - ((points[0].y - points[1].y) * controlRatio);

        if (points.length == 3) {
            path.moveTo(points[0].x, points[0].y);
            path.quadTo(ctrlX, ctrlY,
                    points[1].x, points[1].y);
            path.lineTo(points[2].x, points[2].y);
        } else {
            path.moveTo(points[0].x, points[0].y);
            path.quadTo(ctrlX, ctrlY,
                    points[1].x, points[1].y);

            path.lineTo(points[2].x, points[2].y);
            path.lineTo(points[3].x, points[3].y);
        }

        path.close();

        return path;
    }

    /**
     * Create the curl back path
     */
    private Path buildCurlBackPath(Point[] points, float width, float height) {
        // Outlines the uncurled part of the old page using the same curve. With three points it
        // continues past the right-edge point to the top-right and top-left corners and down the
        // left edge; with four points it goes to the left edge at top and bottom, and points[3] is
        // not used.
        Path path = new Path();

        float controlRatio = 0.15f;

        float ctrlX = points[0].x + ((points[0].x - points[1].x) * controlRatio);
        float ctrlY = points[0].y - ((points[0].y - points[1].y) * controlRatio);

        if (points.length == 3) {
            path.moveTo(points[0].x, points[0].y);
            path.quadTo(ctrlX, ctrlY, points[1].x, points[1].y);
            path.lineTo(points[2].x, points[2].y);
            // the top right corner.
            path.lineTo(width, 0);
            // the top left point of the back page.
            path.lineTo(0, 0);
            path.lineTo(0, height);
        } else {
            // the left edge, moved out further when the curl point leaves the view.
            int rightBottomFakeX = points[1].x < 0 ? points[1].x : 0;
            path.moveTo(points[0].x, points[0].y);
            path.quadTo(ctrlX, ctrlY, points[1].x, points[1].y);
            path.lineTo(points[2].x, points[2].y);
            path.lineTo(rightBottomFakeX, 0);
            path.lineTo(rightBottomFakeX, height);
        }

        path.close();

        return path;
    }

    /**
     * Restarting the clock means the time between construction and the first frame does not count;
     * fireAniRefreshEvent(true) is paired with the false sent from release.
     */
    public void startAnimation(View view) {
        if (reader != null) {
            reader.fireAniRefreshEvent(true);
        }
        this.startTime = System.currentTimeMillis();
        view.invalidate();
    }

    /**
     * Hands both page bitmaps to the shared pool and recycles the logo background unless it is the
     * new page. Fields are nulled, so drawFrame and isFinished must not be called afterwards;
     * startTime 0 lets isRecycled report the release.
     */
    public void release()
    {
        poolBitmap(fromBitmap);
        poolBitmap(toBitmap);
        
        if (backgroundBitmap != null && backgroundBitmap != toBitmap
        	&& !backgroundBitmap.isRecycled())
        {
        	backgroundBitmap.recycle();
        }
        
        shadowBitmap = null;
        backgroundBitmap = null;
        toBitmap = null;
        fromBitmap = null;
        animConfig = null;
        startTime = 0;
        paint = null;
        pageInfo = null;
        fullRect = null;
        fromRect = null;
        
        if (reader != null)
        {
            reader.fireAniRefreshEvent(false);
        }
        
        colorFilter = null;
    }

    public boolean isRecycled() {
        return startTime == 0;
    }

    /**
     * Type 0 ends at once, and the multi-phase types end by phase because their clock restarts
     * each phase; every other type ends once the duration has passed since startTime.
     */
    public boolean isFinished() {
        boolean finished = false;
        switch(animConfig.type) {
        case 0:
            finished = true;
            break;
        case 11:
        	finished = (phase == 2);
        	break;
        case 12:
    	case 13:
    		finished = (phase == 3);
    		break;
        default:
            finished = this.startTime + getDuration() < System.currentTimeMillis();
            break;
        }
        
        return finished;
    }

    /**
     * Compute the outline points of the curl: the origin at the bottom,
     * the rotated curl point, the point on the right edge and, when the curl
     * reaches past the top, a point on the top edge.
     *
     * @param maxRadius the moving length of the page
     * @param width      full width of the view
     * @param height    full height of the view
     * @return the computed point list.
     */
    Point[] computeCurlPoints(int maxRadius, int width, int height) {
        // degree grows from 45 at maxRadius 0 to 90 at maxRadius equal to width, rounded down by
        // integer maths. For width 480 and maxRadius 240 it is 67, tan is about 2.356 and bottomY
        // is 565, so on an 800-high page three points come back, the last being (480, 235).
        int degree = 45 + maxRadius * 45 / width;

        double tan = Math.tan(degree * 3.1415925f / 180);

        int bottomY = (int) (maxRadius * tan);

        Point leftBottom = new Point(width - maxRadius, height);
        // The curl point is maxRadius from points[0] at 360 - 2 * degree degrees; in the example
        // that is 226 degrees, which with y growing downward points up and left and gives (74,
        // 628).
        Point rightBottom = rotatePoint(leftBottom, 360 - degree * 2, maxRadius);

        if (bottomY <= height) {
            return new Point[]{leftBottom, rightBottom, new Point(width, height - bottomY)};
        } else {
            // When bottomY passes the top, the fold line crosses the top edge: that crossing sits
            // excessY / tan left of the right edge, and an extra rotated point is added before it.
            int excessY = bottomY - height;
            Point rightTop = rotatePoint(new Point(width, height - bottomY),
                    90 + (90 - degree) * 2, excessY);
            int topX = width - (int)(excessY / tan);
            return new Point[]{leftBottom, rightBottom, rightTop, new Point(topX, 0)};
        }

    }

    /**
     * Compute the point lying argRadius away from oldPoint in the direction of argDegree degrees.
     */
    private Point rotatePoint(Point oldPoint, int argDegree, int argRadius) {
        // Angles are in degrees and converted to radians; offsets are truncated toward zero, and
        // since screen y grows downward, 90 degrees points down. For 226 degrees and radius 240
        // the offset is about (-166, -172).
        float arg = argDegree * 3.1415925f / 180;
        float deltaX = (float) (Math.cos(arg) * argRadius);
        float deltaY = (float) (Math.sin(arg) * argRadius);
        return new Point((int) deltaX + oldPoint.x, (int) deltaY + oldPoint.y);
    }

    /**
     * The curl types last at least 500 ms and the fade types at least 400 ms. Types 12 and 13 use
     * half the setting per phase, or 250 ms when it is 500 or less, so an 800 ms setting gives 400
     * ms per phase and 1200 ms over three timed phases.
     */
    private int getDuration() {
        int duration;

        switch (animConfig.type)
        {
	        case 7:
	        case 8:
	        {
	            duration = animConfig.duration > 500
	                    ? animConfig.duration : 500;
	            break;
	        }
	        
	        case 9:
	        case 10:
	        {
	        	duration = animConfig.duration > 400 ? animConfig.duration : 400;
	        	break;
	        }
	        
	    	case 12:
	    	case 13:
	    	{
	    		duration = animConfig.duration > 500 ? animConfig.duration / 2 : 250;
	    		break;
	    	}
	        
	        default:
	        {
	            duration = animConfig.duration;
	        }
        }

        return duration;
    }

    private void initInterpolator(AnimationEffect definition) {
        // The curl types move at constant speed, and every other type eases in and out.
        switch(definition.type) {
        case 7:
        case 8:
            interpolator = new LinearInterpolator();
            break;
        default:
            interpolator = new AccelerateDecelerateInterpolator();
            break;
        }
    }
}
