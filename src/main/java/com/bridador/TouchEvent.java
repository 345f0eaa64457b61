package com.bridador;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;

public class TouchEvent implements Timer.Callback{
    private boolean   moved;
    private boolean   fourFingers;

    private float     startX;
    private float     startY;
    private float     touchSlop = 15.0f;


    public interface OnTouchCallback {
        abstract public void onTouch(float x, float y);
        abstract public void onEditorConnect(boolean fourFingers);
    }

    private OnTouchCallback callback = null;

    ///////////////////////////// TIMER ///////////////////////////////////

    private Timer timer;
    private boolean timerRunning;

    //////////////////////////////////////////////////////////////////////

    public TouchEvent (OnTouchCallback event)
    {
        this.callback = event;
        this.moved = false;
        this.fourFingers = true;
        this.timerRunning = false;

        // Set the Touch Event timer: 4 sec hold before the editor connects
        timer = new Timer(4000, 100, this);
    }


    public void setDensity(float density)
    {
        this.touchSlop = 15.0f * density;
    }


    /**
     * Handles a touch event: reports taps and starts the editor timer on a three or four finger press.
     * @param ev the touch event
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void onTouch (MotionEvent ev)
    {
        int action = (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) ? ev.getActionMasked() : ev.getAction();
        int pcount = ev.getPointerCount();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                this.moved = false;
                this.startX = ev.getX();
                this.startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (this.moved == false && Math.abs(startX - ev.getX()) < touchSlop && Math.abs(startY - ev.getY()) < touchSlop)
                {
                    this.callback.onTouch(startX, startY);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // When more than one finger have touched the screen.
                this.moved = true;
                if (pcount == 4 || pcount == 3) { // three or four fingers.
                    this.fourFingers = pcount == 4;
                    if(!this.timerRunning)
                        this.timer.start();
                    this.timerRunning=true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:     // When a non-primary finger leaves the screen.
                if (pcount == 4 || pcount == 3) {
                    this.timerRunning=false;
                    this.timer.cancel();
                }
                break;

            case MotionEvent.ACTION_CANCEL:         // The system took the gesture over: no finger is held.
                this.timerRunning=false;
                this.timer.cancel();
                break;

            default:

        }
    }

    /////////////////////////////////////// TIMER //////////////////////////////////////////////////////////////
    @Override
    public void onTickTimer(long millisUntilFinished) {
        Logger.v("Time before enable the editor mode: " + millisUntilFinished);
    }

    @Override
    public void onFinishTimer() {
        if(this.callback != null)
        {
            this.callback.onEditorConnect(this.fourFingers);
        }
    }
}
