/*
 * Registers fields marked with the Variable annotation as variables through ABVar.define. Callers
 * pass objects, whose runtime classes are scanned, or classes directly. Each annotated public
 * static field is read, a null value is first replaced by a default of the field's type, and the
 * value is then walked so that each supported leaf inside a List or Map becomes its own variable.
 * Problems are logged, not thrown.
 */
package com.bridador.annotation;

import com.bridador.ABVar;
import com.bridador.Logger;
import com.bridador.VarHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class Parser {

	/**
	 * Only fields declared by each object's own class are scanned, not inherited ones. Any
	 * exception, including one from a null element, ends the loop, so the objects after it are
	 * skipped.
	 */
	public static void parseVariables(Object... objects) {
		if(objects != null) {
			try {
				for(Object objectInstance : objects) {
					Class<?> curClass = objectInstance.getClass();
					parseFields(objectInstance, curClass);	
				}
			} catch (Exception e) {
				Logger.e("Error parsing variable : "+e.getCause()+": "+e.getMessage());
			}
		}		
	}
	/**
	 * Passes null as the instance, which reading a static field ignores.
	 */
	public static void parseVariablesForClasses(Class<?>... classes) {
		if(classes != null) {
			try {
				for(Class<?> curClass : classes) {
					parseFields(null, curClass);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e("Error parsing variable : "+e.getCause()+": "+e.getMessage());
			}
		}		
	}

	/**
	 * Identifier rule: group "ui" with name "color" gives "ui.color", an empty group gives
	 * "color", and an empty name falls back to the field's own name.
	 */
	private static void parseFields(final Object objectInstance,
			Class<?> curClass) throws IllegalAccessException {
		Annotation curAnnotation;
		Variable variable;		
		
		for(Field f : curClass.getDeclaredFields()) {    
			curAnnotation = f.getAnnotation(Variable.class);    			
			if(curAnnotation != null) {
				variable = (Variable) curAnnotation;

				if(Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())) {
					String group = variable.group();
					String name = variable.name();
					
					if(name==null||name.length()==0) {
						name = f.getName();
					}
					
					String id;
					if(group.length()>0) {
						id = group+"."+name;
					} else {
						id = name;
					}

					Object value = f.get(objectInstance);
					
					// The field is filled in place so it can still be registered; a type with no
					// default stays null, and parseValue logs it.
					if(value==null) {
						value = initializeField(f, value);
					}
		 
					parseValue(curClass, objectInstance, value, id, f, null);
					
				} else {
					Logger.e("Value parsing failed ("+variable.name()+") : your variable may not have been initialized to public static !");						
				}
			}
		}   
	}

	/**
	 * Each check asks whether the declared type can hold the boxed class, so a field typed Object
	 * or Number gets Integer 0 and a Collection field gets an ArrayList. A final field makes set
	 * throw IllegalAccessException, and null is returned.
	 */
	private static Object initializeField(Field f, Object value) {
		try {
			Class<?> fieldType = f.getType();
			
        	if( fieldType.isAssignableFrom(Integer.class) || 
        		fieldType.isAssignableFrom(Byte.class) ||
                fieldType.isAssignableFrom(Short.class) ||
                fieldType.isAssignableFrom(Long.class) || 
                fieldType.isAssignableFrom(Float.class) ||
                fieldType.isAssignableFrom(Double.class) || 
                fieldType.isAssignableFrom(Character.class)	) {							
			
        		// The zero of the field's own boxed type; Object and Number fields get Integer 0.
        		f.set(value, fieldType.isAssignableFrom(Integer.class) ? (Object) 0 : fieldType == Long.class ? (Object) 0L
        				: fieldType == Double.class ? (Object) 0d : fieldType == Float.class ? (Object) 0f
        				: fieldType == Short.class ? (Object) (short) 0 : fieldType == Byte.class ? (Object) (byte) 0 : (Object) '\0');
			
        	} else if (fieldType.isAssignableFrom(Boolean.class)) {
        		f.set(value, false);
        		
        	} else if (fieldType.isAssignableFrom(String.class)) {
        		f.set(value, "");
        	} else if (fieldType.isAssignableFrom(List.class)) {
        		List<Object> list = new ArrayList<Object>();
        		f.set(value, list);
        	} else if (fieldType.isAssignableFrom(Map.class)) {
        		Map<Object, Object> map = new HashMap<Object, Object>();
        		f.set(value, map);
			}
        	
        	value = f.get(value);
			
        } catch (IllegalAccessException e) { 
        	e.printStackTrace();
        	Logger.printStacktrace(e);
        	return null;
        }
		return value;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void parseValue(Class<?> curClass, Object objectInstance,
			Object value, String id, Field f, Object key) throws IllegalAccessException {
		if(value != null) {
			// VarHelper.type names the values it supports directly; a null result sends the value
			// to the container handling below.
			String theType = VarHelper.type(value);
			
			if(theType!=null) {
				defineVariable(curClass, objectInstance, id, value, theType, f, key);
			} else {
				
				if(value.getClass().isPrimitive()) {
					Logger.e( "Variable "+id+"is an unsupported primitive type");
				} else if(value.getClass().isArray()) {
					Logger.e( "Variable "+id+" should be a List instead of an Array");
					
				} else if(value instanceof List) {
					// A field "items" holding [a, b] yields "items.[0]" and "items.[1]", with the
					// list passed as the instance and the index as the key.
					int index = 0;
					for(Object subValue : (List) value) {
						parseValue(curClass, value, subValue, id +".["+index+"]", f, index);
						index++;
					}					
				} else if(value instanceof Map) {
					// Key "apple" under "prices" gives "prices.apple"; the recursion nests, so a
					// List under that key gives "prices.apple.[0]".
					Map map = (Map) value;
					for(Entry<Object,Object> entry : (Set<Entry<Object,Object>>)map.entrySet()) {
						parseValue(curClass, value, entry.getValue(), id +"."+entry.getKey().toString(), f, entry.getKey());
					}					
				} else {
					System.err.println( "Variable "+id+" is an unsupported primitive type");
				}				
			}
		} else {
			Logger.e( "Variable "+id+"is an unsupported primitive type");					
		}
	}
	
	/**
	 * Only the class, identifier, value and type name are forwarded to ABVar.define.
	 */
	private static <T> void defineVariable(Class<?> curClass, Object objectInstance,
			String id, T value, String theType, Field f, Object key) {
		ABVar.define(curClass, id, value, theType);		
	}
}
