/*
 * Drawer menu entry; Lombok adds accessors and an all-fields constructor in field order.
 */
package com.galrelix.tablette.les3suisses.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class DrawerMenuItem {

    int drawable;
    String label;
    MenuType menuType;
    boolean selected;

}
