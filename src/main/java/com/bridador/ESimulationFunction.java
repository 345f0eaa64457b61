/*
 * Replays user actions on views or the activity from JSON instructions, one constant per short
 * action key. The keys c, lc, b, se, f, sc and t match the same-named constants in EViewAttribute,
 * so one JSON object can carry both attributes and actions. Every apply first checks value with
 * ViewAttributesHelper.isObjectValid, parses the value's string form, and then acts on the view or
 * context. Any exception raised during the action, such as a failed cast or number parse, is
 * caught and logged through Logger.printStacktrace, so a bad entry does nothing rather than
 * throwing.
 */
package com.bridador;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

/**
 * Is the enum that represents all the kind of simulation functions.
 *
 * Implements the corresponding code of the simulation function.
 */
public enum ESimulationFunction {

    /**
     * The simulation function c <=> click.
     */
    CLICK("c"){

        @Override
        public void apply(Context context, final View view, Object value) {
            if (ViewAttributesHelper.isObjectValid(value)){
                try {
                    // Boolean.parseBoolean is true only for the text true, ignoring case, so any
                    // other value, including a number, performs no click.
                    if (Boolean.parseBoolean(value.toString()) && view != null){
                        view.performClick();
                    }
                } catch (Exception e){
                    Logger.printStacktrace(e);
                }
            }
        }
    },

    /**
     * The simulation function b <=> back.
     */
    BACK("b"){

        @Override
        public void apply(Context context, View view, Object value) {
            // The context is cast to Activity; any other Context throws ClassCastException, which
            // is caught and logged without going back.
            if (ViewAttributesHelper.isObjectValid(value)) {
                try {
                    if (Boolean.parseBoolean(value.toString())) {
                        ((Activity) context).onBackPressed();
                    }
                } catch (Exception e) {
                    Logger.printStacktrace(e);
                }
            }
        }
    },

    /**
     * The simulation function se <=> selected.
     */
    SELECTED("se"){

        @Override
        public void apply(Context context, View view, Object value) {
            if (ViewAttributesHelper.isObjectValid(value) && view != null){
                try {
                    // True enables the view before selecting it, so a disabled view still ends up
                    // selected; false only clears the selection and leaves the enabled state
                    // unchanged.
                    boolean selected = Boolean.parseBoolean(value.toString());
                    if (selected){
                        view.setEnabled(true);
                        view.setSelected(true);
                    } else if (!selected){
                        view.setSelected(false);
                    }
                } catch (Exception e){
                    Logger.printStacktrace(e);
                }
            }
        }
    },

    /**
     * The simulation function f <=> focused.
     */
    FOCUSED("f"){

        @Override
        public void apply(Context context, View view, Object value) {
            if (ViewAttributesHelper.isObjectValid(value) && view != null){
                try {
                    // Enabling and making the view focusable, including in touch mode, comes
                    // before requestFocus, which otherwise does not give focus to a view that
                    // cannot take it.
                    boolean focused = Boolean.parseBoolean(value.toString());
                    if (focused){
                        view.setEnabled(true);
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                    } else if (!focused){
                        view.clearFocus();
                    }
                } catch (Exception e){
                    Logger.printStacktrace(e);
                }
            }
        }
    },

    /**
     * The simulation function sc <=> scroll.
     */
    SCROLL("sc"){

        @Override
        public void apply(Context context, View view, Object value) {
            // Only list, grid and recycler views are scrolled; other views are ignored without
            // logging.
            if (ViewAttributesHelper.isObjectValid(value) && view != null
                    && (view instanceof ListView || view instanceof GridView || view instanceof RecyclerView)){
                try {
                    // Non-integer text makes parseInt throw, which is caught and logged. Each step
                    // is one twentieth of the view height: for a height of 800, direction 3 gives
                    // dY = 40, and an unlisted direction leaves both deltas at 0.
                    int direction = Integer.parseInt(value.toString());
                    int dX = 0;
                    int dY = 0;
                    if (direction == 0){
                        dX = -(view.getHeight()/20);
                    }
                    else if (direction == 1){
                        dX = view.getHeight()/20;
                    } if (direction == 2){
                        dY = -(view.getHeight()/20);
                    }  else if (direction == 3){
                        dY = view.getHeight()/20;
                    }
                    ViewHelper.scroll(view, dX, dY);
                } catch (Exception e){
                    Logger.printStacktrace(e);
                }
            }
        }

    },

    /**
     * The simulation function t <=> text.
     */
    TEXT("t"){

        @Override
        public void apply(Context context, View view, Object value) {
            if (ViewAttributesHelper.isObjectValid(value) && view != null){
                try {
                    // Views that are not EditText are skipped, so the text is not set on them.
                    if (view instanceof EditText){
                        ((EditText) view).setText(value.toString());
                    }
                } catch (Exception e){
                    Logger.printStacktrace(e);
                }
            }
        }
    },

    /**
     * The simulation function lc <=> longClick.
     */
    LCLICK("lc"){

        @Override
        public void apply(Context context, final View view, Object value) {
            if (ViewAttributesHelper.isObjectValid(value)){
                try {
                    if (Boolean.parseBoolean(value.toString()) && view != null){

                        // Sends a press at point (1, 1) in the view's coordinates now, then posts
                        // the matching release two seconds later, so the view sees a press held
                        // long enough for a long click. new Handler() uses the calling thread's
                        // Looper, so this must run on a thread that has one.
                        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 2000, MotionEvent.ACTION_DOWN, 1f,1f,0));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                MotionEvent me = android.view.MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 1f,1f,0);
                                view.dispatchTouchEvent(me);
                            }
                        }, 2000);

                    }
                } catch (Exception e){
                    Logger.printStacktrace(e);
                }
            }
        }
    };

    // The name of the simulation function (key of the JSON)
    private String functionName;

    /**
     * Build the simulation function.
     *
     * @param functionName The name of the function.
     */
    ESimulationFunction(String functionName){
        // Stores the JSON key that getName later returns.
        this.functionName = functionName;
    }

    /**
     * Get the name of the simulation function.
     *
     * @return The function name.
     */
    public String getName(){
        return functionName;
    }

    /**
     * The method used to apply the action of the simulation function.
     *
     * @param context The context.
     * @param view The view to apply action on.
     * @param value The value of the action.
     */
    abstract public void apply(Context context, View view, Object value);
}
