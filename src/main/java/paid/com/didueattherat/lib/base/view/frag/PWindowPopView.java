/*
 * Inflates one layout and shows it as a floating system-level window through WindowManager, then
 * removes it with hidePop. Each show method builds a translucent LayoutParams of type
 * TYPE_SYSTEM_ERROR with its own size, gravity and focus flags, and adds the same pMainView. The
 * gravity-named helpers route to the private showWindow overloads. Every add and remove catches
 * and drops its exceptions, so a call the window manager rejects has no visible effect.
 */
package paid.com.didueattherat.lib.base.view.frag;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class PWindowPopView {

    public WindowManager pWindowManager;
    public View pMainView;
    public Context pContext;

    /**
     * Inflating with a null root means the root element's layout_ attributes are not applied; size
     * and position come only from the LayoutParams built in the show methods.
     */
    public PWindowPopView(Context _context, int _xml_id) {
        pContext = _context;
        LayoutInflater _inflater = LayoutInflater.from(_context);
        pMainView = _inflater.inflate(_xml_id, null);
        pWindowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Looks up a child in the inflated view, so it works before the view is shown.
     */
    public View pFindViewById(int _id) {
        return pMainView.findViewById(_id);
    }

    public void showDimBehind(int _gravity, int _width, int _height) {
        try {
            // FLAG_DIM_BEHIND darkens everything under the window, while FLAG_NOT_FOCUSABLE lets
            // key input keep going to the window below.
            LayoutParams _params = new LayoutParams(_width, _height, LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_DIM_BEHIND | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            _params.gravity = _gravity;
            // The pixel format is also passed as the fifth constructor argument.
            _params.format = PixelFormat.TRANSLUCENT;
            // Calling a show method again while the view is attached makes addView throw, and the
            // catch drops it, so the view is shown only once.
            pWindowManager.addView(pMainView, _params);
        } catch (Exception e) {
        }
    }

    public void hidePop() {
        try {
            // If the view is not attached, removeView throws and the catch ignores it, so hidePop
            // may be called repeatedly.
            pWindowManager.removeView(pMainView);
        } catch (Exception e) {
        }
    }

    // Full width, half the display height
    private void showWindow(int _position) {

        Display _display = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        try {
            // On a 1080 x 1920 display this gives a 1080 x 960 window.
            LayoutParams _params = new LayoutParams(_display.getWidth(), (int) (_display.getHeight() * 0.5), LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            _params.gravity = _position;
            pWindowManager.addView(pMainView, _params);
        } catch (Exception e) {

        }
    }
    
    public void showWindow(int gravity,int wid,int height){
    	Display _display = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	try{
    	LayoutParams _params = new LayoutParams(wid, height, 
    			 LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);   	
    	
    	_params.gravity = gravity;
    	// Width and height pass through unchanged, so LayoutParams.MATCH_PARENT or WRAP_CONTENT
    	// work here as well as pixel sizes.
    	pWindowManager.addView(pMainView, _params);
    	}catch(Exception e){
    		
    	}
    }
    
    public void showWindowNOTFOCUSE(int gravity,int wid,int height){
    	Display _display = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	try{
    	// FLAG_NOT_FOCUSABLE is not set here; the only flag requests hardware acceleration, so
    	// this window can take key focus.
    	LayoutParams _params = new LayoutParams(wid, height, 
    			 LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);   	
    	
    	_params.gravity = gravity;
    	pWindowManager.addView(pMainView, _params);
    	}catch(Exception e){
    		
    	}    	
    }
    
    public void showWindowKeyboardTop() {
    	 
        Display _display = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        try {
            // Flags of 0 leave the window focusable, so it receives key input; it covers the whole
            // display, anchored at the top.
            LayoutParams _params = new LayoutParams(_display.getWidth(), _display.getHeight(), LayoutParams.TYPE_SYSTEM_ERROR, 0, PixelFormat.TRANSLUCENT);

            _params.gravity = Gravity.TOP;
            pWindowManager.addView(pMainView, _params);
        } catch (Exception e) {

        }
    }
    
    // Full width with the given height; the first argument is the gravity
    private void showWindow(int _position, int _y) {

        Display _display = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        try {
            LayoutParams _params = new LayoutParams(_display.getWidth(), _y, LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

            _params.gravity = _position;
            pWindowManager.addView(pMainView, _params);
        } catch (Exception e) {

        }
    }

    /**
     * For these three methods, _y is the window height in pixels, not a position.
     */
    public void showPopTop(int _y) {
       showWindow(Gravity.TOP, _y);
    }
    
    public void showPopCenter(int _y) {
        showWindow(Gravity.CENTER, _y);
     }

    public void showPopBottom(int _y) {
        showWindow(Gravity.BOTTOM, _y);
     }
    
    public void showPopTop() {
        showWindow(Gravity.TOP);
    }

    public void showPopCenter() {
        showWindow(Gravity.CENTER);
    }

    public void showPopBottom() {
        showWindow(Gravity.BOTTOM);
    }

    /**
     * _pPosition is a Gravity value; the window is full width and half the display height.
     */
    public void showPop(int _pPosition) {
    	showWindow(_pPosition);
    }

    /**
     * Height and top margin are given as percentages of the display height.
     */
    public void showVoiceMemoWindow(int gravity,float topPercent ,int widthPx,float heightPercent) {
    	
    	Display _display = ((WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Integer division runs before the float conversion. A 1920 px display gives 19, so a
        // heightPercent of 50 yields 950 px rather than 960.
        float onePercent = _display.getHeight() / 100;
        try {
            // widthPx is the width in pixels. Only the height and y offset are
            // percentages.
            LayoutParams _params = new LayoutParams(
            	widthPx,
            	(int) (heightPercent*onePercent),
            	(LayoutParams.TYPE_SYSTEM_ERROR),
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
            _params.gravity = gravity;
            // A topPercent of 10 on a 1920 px display gives y = 190.
            _params.y=(int)(topPercent * onePercent);
            pWindowManager.addView(pMainView, _params);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
    }

}
