/*
 * Maps a title code, given either as a constant name or as a numeric id, to one of five constants,
 * and tells whether it denotes a man or a woman.
 */
package com.galrelix.librairie.les3suisses.model.scan;

import android.text.TextUtils;

public enum Civilite {
    M(1), MME(2), MLLE(3), SOCIETE(0), UNKNOW(-1);

    private int id;

    Civilite(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An empty or unmatched code gives UNKNOW; for a code that is not a number, parseInt throws
     * and is caught for each constant, so only the name match can succeed.
     */
    public static Civilite find(String code) {
        if (TextUtils.isEmpty(code)) return UNKNOW;
        for (Civilite civ : Civilite.values()) try {
            if (civ.name().equals(code)) return civ;
            if (civ.getId() == Integer.parseInt(code)) return civ;
        } catch (NumberFormatException ignored) {
        }
        return UNKNOW;
    }

    public boolean isMan() {
        return this.equals(M);
    }

    public boolean isWoman() {
        return this.equals(MME) || this.equals(MLLE);
    }
}
