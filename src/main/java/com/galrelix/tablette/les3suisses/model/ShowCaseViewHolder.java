/*
 * One tutorial step: target view, title, text, and whether the drawer is opened first.
 */
package com.galrelix.tablette.les3suisses.model;

import android.view.View;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ShowCaseViewHolder {

    View view;
    String title;
    String description;
    boolean openDrawer;

}
