/*
 * Cart line with labels, prices, quantity, reference and URLs; only getters and a no-arg
 * constructor exist, so a new instance holds nulls and zeros.
 */
package com.galrelix.librairie.les3suisses.model;

import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Getter
public class LignePanier {

	private String libelle;
	private float prixBarreTotal;
	private float prixBrut;
	private float prixBarre;
	private float prixBrutTotal;
	private float quantite;
	private String referenceCommerciale;
	private String urlFicheProduit;
	private String urlVisuel;

	private String libelleColoris;
	private String libelleTaille;
}
