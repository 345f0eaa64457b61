/*
 * One FAQ entry with title, content and an expand flag; Lombok generates accessors and
 * constructors.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Faq {

    String title;
    String content;
    boolean expand;
}
