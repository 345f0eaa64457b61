/*
 * Cart summary with line count, total gross price and the lines, exposed read-only.
 */
package com.galrelix.librairie.les3suisses.model;

import java.util.List;

import lombok.Getter;

@Getter
public class MiniPanier {

	private int nbLignes;
	private float totalPrixBrut;

	private List<LignePanier> lignePanier;
}
