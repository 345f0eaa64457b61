/*
 * Each constant is a named condition check with its own apply method over three untyped operands:
 * a first operand, a second operand read only by the range checks, and the value under test.
 * Negated constants call their positive counterpart and invert its result, so editing a positive
 * check changes its negation too. Numeric checks cast to Number and compare float values (greater,
 * less, at least, at most, between) or long values (past, prior, since, until). Text checks cast
 * to String and on/off unboxes a Boolean, so an operand of the wrong type throws
 * ClassCastException. getName returns the readable label given to the constructor.
 */
package com.bridador.json;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum EOperator {
    IS_ANY("is any") {
        @Override
        public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
            // Matches every input, including null, without reading any operand.
            return true;
        }
    },
    IS_SET("is set") {
        @Override
        public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
            // Unset means null or a value whose text form is empty; a Number 0 or Boolean false
            // still counts as set because their text is "0" and "false".
            return valueToCompare != null && !valueToCompare.toString().equals("");
        }
    },
    IS_NOT_SET("is not set") {
        @Override
        public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
            return !IS_SET.apply(value1, value2, valueToCompare);
        }
    },
    IS("is") {
        @Override
        public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
            // The identity test makes two nulls equal. Otherwise the text forms are compared, so
            // Integer 5 and String "5" match, while null against any non-null value is false.
            return value1 == valueToCompare ||
                    (value1 != null &&
                    valueToCompare != null &&

                    valueToCompare.toString().equals(value1.toString()));
        }
    },
    IS_NOT("is not") {
        @Override
        public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
            return !IS.apply(value1,value2,valueToCompare);
        }
    },
	
	
    IS_GREATER_THAN("is greater than") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			Number d1 = (Number) value1;
			// The tested value is on the left: value1 = 10 and valueToCompare = 12 gives 12 > 10,
			// which is true. The comparison is done in float, so large longs that round to the
			// same float, such as 16777217 and 16777216, compare equal.
			return ((Number) valueToCompare).floatValue() > d1.floatValue(); 
		}
    	
    },
    IS_LESS_THAN("is less than") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			Number d1 = (Number) value1;
			return ((Number) valueToCompare).floatValue() < d1.floatValue(); 
		}
    	
    },
    IS_AT_LEAST("is at least") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			Number d1 = (Number) value1;
			return ((Number) valueToCompare).floatValue() >= d1.floatValue(); 
		}
    	
    },
    IS_AT_MOST("is at most") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			Number d1 = (Number) value1;
			return ((Number) valueToCompare).floatValue() <= d1.floatValue(); 
		}
    	
    },
    IS_BETWEEN("is between") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			Number d1 = (Number) value1;
			Number d2 = (Number) value2;
			Number time = (Number) valueToCompare; 
			// Both bounds are inclusive: with value1 = 5 and value2 = 10, a tested 5 or 10 passes
			// and 10.5 fails. If value1 exceeds value2, no value passes.
			return (time.floatValue() >= d1.floatValue() && time.floatValue() <= d2.floatValue());
		}
    	
    },
    IS_NOT_BETWEEN("is not between") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			// Also true for every value when the range is reversed, because IS_BETWEEN then fails
			// for all inputs.
			return !IS_BETWEEN.apply(value1, value2, valueToCompare);
		}
    	
    },

    IS_PAST("is past") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			// Operands are compared as long (millisecond times), so 5.9 is treated as 5. True when
			// valueToCompare is below value1.
			Number d1 = (Number) value1;
			return ((Number) valueToCompare).longValue() < d1.longValue();
		}
    },
    IS_PRIOR_TO("is prior to") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			Number d1 = (Number) value1;
			// True when the tested value is above value1; value1 = 1000 and valueToCompare = 1500
			// gives true. Fractions are truncated by longValue, as in IS_PAST.
			return ((Number) valueToCompare).longValue() > d1.longValue();
		}
    },
    IS_SINCE("is since") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			Number d1 = (Number) value1;
			// Inclusive form of IS_PRIOR_TO: equal long values pass here but fail there.
			return ((Number) valueToCompare).longValue() >= d1.longValue();
		}
    },
    IS_UNTIL("is until") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			Number d1 = (Number) value1;
			return ((Number) valueToCompare).longValue() <= d1.longValue();
		}
    },

    IS_NOT_UNTIL("is not until") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			return !IS_UNTIL.apply(value1, value2, valueToCompare);
		}
    },
    IS_NOT_SINCE("is not since") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			return !IS_SINCE.apply(value1, value2, valueToCompare);
		}
    },
    IS_ON("is on") {
        @Override
        public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
            // The tested value must be a Boolean; value1 and value2 are ignored.
            return (boolean) valueToCompare;
        }
    },
    IS_OFF("is off") {
        @Override
        public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
            return !IS_ON.apply(value1,value2,valueToCompare);
        }
    },
    CONTAIN("contain") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			String pattern = (String) value1;
			String val = (String) valueToCompare;
			// The first operand is a regular expression compiled on each call. matches() needs the
			// whole tested string to match, so "b" against "abc" is false while ".*b.*" is true;
			// an invalid pattern throws PatternSyntaxException.
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(val);
			return m.matches();
		}
    },
    DOES_NOT_CONTAIN("does not contain") {
		@Override
		public boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException {
			return !CONTAIN.apply(value1, value2, valueToCompare);
		}
    },
    ;

    /**
     * Label returned by getName, separate from the constant's name().
     */
    private String displayName;

    private EOperator(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return displayName;
    }

    /**
     * Applies the operator to the entered value.
     * @param value1 - The first operand of the condition
     * @param value2 - The second operand, used by range operators
     * @param valueToCompare - The value to compare
     * @return result of the operation
     */
    public abstract boolean apply(Object value1, Object value2, Object valueToCompare) throws ClassCastException;

}
