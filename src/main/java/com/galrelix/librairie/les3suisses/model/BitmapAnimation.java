/*
 * Pairs a Bitmap with an int duration; Lombok supplies both constructors, the accessors, equality
 * and toString.
 */
package com.galrelix.librairie.les3suisses.model;

import android.graphics.Bitmap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class BitmapAnimation {
    private Bitmap bitmap;
    private int duration;
}
