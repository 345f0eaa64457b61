/*
 * Value-change handler that copies a source ABVar's current value back to where it came from: a
 * list slot, a map entry or a field.
 */
package com.bridador.callbacks;

import com.bridador.ABVar;
import com.bridador.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class VariableCallbackOverride<T> extends VariableCallback<T> {

	private WeakReference wrKey;
	private boolean isNull;
	private java.lang.reflect.Field field;
	private ABVar sourceVariable;
	private Object key;

	@SuppressWarnings({ "rawtypes" })
	public VariableCallbackOverride(WeakReference wrKey, boolean isNull, java.lang.reflect.Field field, ABVar sourceVariable, Object key) 
	{
		super();
		this.wrKey = wrKey;
		this.isNull = isNull;
		this.field = field;
		this.sourceVariable = sourceVariable;
		this.key = key;
	}
	
	/**
	 * The weakly held owner decides the target. A List is set at the Integer index in key, which
	 * must already exist, a Map is put under key, and anything else, including null for a static
	 * field, has the field written by reflection.
	 */
	@SuppressWarnings("unchecked")
	@Override
	/**
	 * Called when a new value is assigned to the variable
	 */
	public void onNewValue(ABVar<T> variable) {				
		Object objInstance = wrKey.get();
		
		if(objInstance instanceof List) {
			((List) objInstance).set((Integer)key, sourceVariable.value());
		} else if (objInstance instanceof Map) {
			((Map) objInstance).put(key, sourceVariable.value());
		} else {		
			try {
				
				// Access is opened only for this write and closed again if it was closed before.
				boolean wasAccessible = field.isAccessible();

				if(!wasAccessible) {
					field.setAccessible(true);
				}
				
				field.set(objInstance, sourceVariable.value());
				
				if(!wasAccessible) {
					field.setAccessible(false);
				}
				
			} catch (IllegalArgumentException | NullPointerException e) {
				// NullPointerException: the owner of an instance field has been collected.
				Logger.e( "Invalid value "+sourceVariable.stringValue()+" for field " + sourceVariable.identifier()+".");
			} catch (IllegalAccessException e) {
				Logger.e( "Error setting value for field " + sourceVariable.identifier()+".");
			}
			
	
			// Only the field path removes this handler from the source variable; the list and map
			// paths leave it registered.
			sourceVariable.removeValueChangeHandler(this);
		}
	}
}
