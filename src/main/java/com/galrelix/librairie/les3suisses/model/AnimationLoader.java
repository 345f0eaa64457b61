/*
 * Bundles a version number with a list of AnimationItem entries, which starts empty rather than
 * null.
 */
package com.galrelix.librairie.les3suisses.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class AnimationLoader {
    private int version;
    private List<AnimationItem> animationItems = new ArrayList<AnimationItem>();
}
