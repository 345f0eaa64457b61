/*
 * Carries one or more (segmentId, groupConditionId) pairs inside a NoSuchElementException, so a
 * catcher can read every failing pair through getExceptions.
 */
package com.bridador;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An exception which embeds pairs of segmentId and groupConditionId.
 */
public class ABNoSuchElementException extends NoSuchElementException {
    private List<Pair<Integer, Integer>> exceptions;

    public ABNoSuchElementException(int segmentId, int groupConditionId){
        exceptions = new ArrayList<>();
        exceptions.add(new Pair<>(segmentId, groupConditionId));
    }

    /**
     * Keeps the given list itself, so the caller and this exception share it.
     */
    public ABNoSuchElementException(List<Pair<Integer, Integer>> exceptions){
        this.exceptions = exceptions;
    }

    public List<Pair<Integer, Integer>> getExceptions(){
        return exceptions;
    }
}
