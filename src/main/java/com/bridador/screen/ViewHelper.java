/*
 * Builds the list of Android framework view ids, the split action bar and the action bar
 * container, that the screen description skips.
 */
package com.bridador.screen;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class ViewHelper {

    public static List<Integer> getExceptionComponent() {
        List<Integer> exceptionList = new ArrayList<Integer>();
        int id = Resources.getSystem().getIdentifier("split_action_bar","id","android");
        // getIdentifier returns 0 when the platform lacks the id, so the list can hold zero, one
        // or two ids.
        if (id != 0 ) {
            exceptionList.add(id);
        }
        id = Resources.getSystem().getIdentifier("action_bar_container","id","android");
        if (id != 0) {
            exceptionList.add(id);
        }
        return exceptionList;
    }
}
