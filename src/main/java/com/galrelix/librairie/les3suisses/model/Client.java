/*
 * Plain customer record; Lombok generates getters, setters, equals, hashCode, toString and both
 * constructors, with boolean getters named isEmpty, isTop4E and isTopInfosCommerciales.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Client {

    private String civilite;

    private String email;

    private boolean empty;

    private String nomIndividu;

    private String numeroClient;

    private String prenomIndividu;

    private boolean top4E;

    private boolean topInfosCommerciales;
}
