/*
 * Decides whether a targeting condition holds by applying a named operator to two operands, and
 * returns false rather than throwing for anything it cannot handle. Numeric operators first turn
 * each operand into a long; if that fails, they fall back to equals or compareTo on Comparable
 * operands. Collection operators test whether one collection is a subset of the other. String
 * operators do case-insensitive prefix, suffix and substring matching. Any exception that escapes
 * a branch, including one from a null operatorString, is printed by the outer catch and yields
 * false.
 */
package com.igaworks.liveops.livepopup;

import android.content.Context;

import java.util.Collection;

public class ConditionEvaluator {
    /**
     * Operator names are matched exactly and case-sensitively against operatorString; a name that
     * matches none of them reaches the final else and yields false.
     */
    public static final String containsOperator = "contains";
    public static final String equalOperator = "equal";
    public static final String greaterOperator = "greater";
    public static final String greaterOrEqualOperator = "greater_or_equal";
    public static final String hasOperator = "has";
    public static final String infixOperator = "infix";
    public static final String lessOperator = "less";
    public static final String lessOrEqualOperator = "less_or_equal";
    public static final String notContainsOperator = "not_contains";
    public static final String notEqualOperator = "not_equal";
    public static final String notInfixOperator = "not_infix";
    public static final String notPostfixOperator = "not_postfix";
    public static final String notPrefixOperator = "not_prefix";
    public static final String postfixOperator = "postfix";
    public static final String prefixOperator = "prefix";

    /**
     * Returns true only when the named relation holds between opLeft and opRight. If either
     * operand is null the result is false, even for the negated operators, so not_equal(null, 5)
     * is false.
     */
    public static boolean evaluate(Context context, String operatorString, Object opLeft, Object opRight) {
        Long lOpLeft;
        Long lOpRight;
        if (opRight == null || opLeft == null) {
            return false;
        }
        try {
            if (operatorString.equals(equalOperator)) {
                try {
                    // Conversion to Long: a String is parsed as a whole number, a Double is
                    // truncated toward zero, an Integer is widened, and anything else must already
                    // be a Long. "7.5" fails parsing and a Float fails the cast, and both land in
                    // the catch below.
                    if (opLeft instanceof String) {
                        lOpLeft = Long.valueOf(Long.parseLong((String) opLeft));
                    } else if (opLeft instanceof Double) {
                        lOpLeft = Long.valueOf(((Double) opLeft).longValue());
                    } else if (opLeft instanceof Integer) {
                        lOpLeft = Long.valueOf(((Integer) opLeft).longValue());
                    } else {
                        lOpLeft = (Long) opLeft;
                    }
                    if (opRight instanceof String) {
                        lOpRight = Long.valueOf(Long.parseLong((String) opRight));
                    } else if (opRight instanceof Double) {
                        lOpRight = Long.valueOf(((Double) opRight).longValue());
                    } else if (opRight instanceof Integer) {
                        lOpRight = Long.valueOf(((Integer) opRight).longValue());
                    } else {
                        lOpRight = (Long) opRight;
                    }
                    // A mismatch does not return here; it falls through to the final return false.
                    // Example: "5" and 5.7 both become 5, so they count as equal.
                    if (lOpLeft.longValue() == lOpRight.longValue()) {
                        return true;
                    }
                } catch (Exception e) {
                    // The fallback is exact and case-sensitive, so "abc" equals "abc" but not
                    // "ABC", unlike the string operators below.
                    if ((opLeft instanceof Comparable) && (opRight instanceof Comparable)) {
                        return opLeft.equals(opRight);
                    }
                    return false;
                }
            } else if (operatorString.equals(containsOperator)) {
                // True when every element of opLeft is in opRight, so [1,2] against [1,2,3] is
                // true, and an empty opLeft always passes. Membership goes through element equals,
                // so an Integer 1 does not match a Long 1.
                if ((opLeft instanceof Collection) && (opRight instanceof Collection)) {
                    return ((Collection) opRight).containsAll((Collection) opLeft);
                }
                return false;
            } else if (operatorString.equals(notEqualOperator)) {
                try {
                    // Uses the same conversion as equal, so not_equal(3.9, 3) is false because 3.9
                    // truncates to 3.
                    Long lOpLeft2 = opLeft instanceof String ? Long.valueOf(Long.parseLong((String) opLeft)) : opLeft instanceof Double ? Long.valueOf(((Double) opLeft).longValue()) : opLeft instanceof Integer ? Long.valueOf(((Integer) opLeft).longValue()) : (Long) opLeft;
                    Long lOpRight2 = opRight instanceof String ? Long.valueOf(Long.parseLong((String) opRight)) : opRight instanceof Double ? Long.valueOf(((Double) opRight).longValue()) : opRight instanceof Integer ? Long.valueOf(((Integer) opRight).longValue()) : (Long) opRight;
                    if (lOpLeft2.longValue() != lOpRight2.longValue()) {
                        return true;
                    }
                } catch (Exception e2) {
                    if ((opLeft instanceof Comparable) && (opRight instanceof Comparable)) {
                        return !opLeft.equals(opRight);
                    }
                    return false;
                }
            } else if (operatorString.equals(notContainsOperator)) {
                // Non-collection operands return false here too, so not_contains is not the plain
                // negation of contains.
                if ((opLeft instanceof Collection) && (opRight instanceof Collection)) {
                    return !((Collection) opRight).containsAll((Collection) opLeft);
                }
                return false;
            } else if (operatorString.equals(prefixOperator)) {
                // Both sides are lower-cased with the default locale before matching. An empty
                // opRight is a prefix of any string, so prefix is true and not_prefix is false.
                if ((opLeft instanceof String) && (opRight instanceof String)) {
                    return ((String) opLeft).toLowerCase().startsWith(((String) opRight).toLowerCase());
                }
                return false;
            } else if (operatorString.equals(postfixOperator)) {
                if ((opLeft instanceof String) && (opRight instanceof String)) {
                    return ((String) opLeft).toLowerCase().endsWith(((String) opRight).toLowerCase());
                }
                return false;
            } else if (operatorString.equals(infixOperator)) {
                if ((opLeft instanceof String) && (opRight instanceof String)) {
                    return ((String) opLeft).toLowerCase().contains(((String) opRight).toLowerCase());
                }
                return false;
            } else if (operatorString.equals(notPrefixOperator)) {
                if ((opLeft instanceof String) && (opRight instanceof String)) {
                    // As with the collection pair, non-String operands give false for the negated
                    // forms as well.
                    return !((String) opLeft).toLowerCase().startsWith(((String) opRight).toLowerCase());
                }
                return false;
            } else if (operatorString.equals(notPostfixOperator)) {
                if ((opLeft instanceof String) && (opRight instanceof String)) {
                    return !((String) opLeft).toLowerCase().endsWith(((String) opRight).toLowerCase());
                }
                return false;
            } else if (operatorString.equals(notInfixOperator)) {
                if ((opLeft instanceof String) && (opRight instanceof String)) {
                    return !((String) opLeft).toLowerCase().contains(((String) opRight).toLowerCase());
                }
                return false;
            } else if (operatorString.equals(greaterOperator)) {
                try {
                    // greater(10.5, 10) is false because the Double truncates to 10 before the
                    // comparison; greater("10", 9) is true because the string parses to 10.
                    Long lOpLeft3 = opLeft instanceof String ? Long.valueOf(Long.parseLong((String) opLeft)) : opLeft instanceof Double ? Long.valueOf(((Double) opLeft).longValue()) : opLeft instanceof Integer ? Long.valueOf(((Integer) opLeft).longValue()) : (Long) opLeft;
                    Long lOpRight3 = opRight instanceof String ? Long.valueOf(Long.parseLong((String) opRight)) : opRight instanceof Double ? Long.valueOf(((Double) opRight).longValue()) : opRight instanceof Integer ? Long.valueOf(((Integer) opRight).longValue()) : (Long) opRight;
                    if (lOpLeft3.longValue() > lOpRight3.longValue()) {
                        return true;
                    }
                } catch (Exception e3) {
                    if ((opLeft instanceof Comparable) && (opRight instanceof Comparable)) {
                        // compareTo across unrelated types, such as a String against an Integer,
                        // throws ClassCastException from inside this catch; the outer catch turns
                        // that into false.
                        return ((Comparable) opLeft).compareTo(opRight) > 0;
                    }
                    return false;
                }
            } else if (operatorString.equals(greaterOrEqualOperator)) {
                try {
                    Long lOpLeft4 = opLeft instanceof String ? Long.valueOf(Long.parseLong((String) opLeft)) : opLeft instanceof Double ? Long.valueOf(((Double) opLeft).longValue()) : opLeft instanceof Integer ? Long.valueOf(((Integer) opLeft).longValue()) : (Long) opLeft;
                    Long lOpRight4 = opRight instanceof String ? Long.valueOf(Long.parseLong((String) opRight)) : opRight instanceof Double ? Long.valueOf(((Double) opRight).longValue()) : opRight instanceof Integer ? Long.valueOf(((Integer) opRight).longValue()) : (Long) opRight;
                    if (lOpLeft4.longValue() >= lOpRight4.longValue()) {
                        return true;
                    }
                } catch (Exception e4) {
                    if ((opLeft instanceof Comparable) && (opRight instanceof Comparable)) {
                        return ((Comparable) opLeft).compareTo(opRight) >= 0;
                    }
                    return false;
                }
            } else if (operatorString.equals(lessOperator)) {
                try {
                    Long lOpLeft5 = opLeft instanceof String ? Long.valueOf(Long.parseLong((String) opLeft)) : opLeft instanceof Double ? Long.valueOf(((Double) opLeft).longValue()) : opLeft instanceof Integer ? Long.valueOf(((Integer) opLeft).longValue()) : (Long) opLeft;
                    Long lOpRight5 = opRight instanceof String ? Long.valueOf(Long.parseLong((String) opRight)) : opRight instanceof Double ? Long.valueOf(((Double) opRight).longValue()) : opRight instanceof Integer ? Long.valueOf(((Integer) opRight).longValue()) : (Long) opRight;
                    if (lOpLeft5.longValue() < lOpRight5.longValue()) {
                        return true;
                    }
                } catch (Exception e5) {
                    if ((opLeft instanceof Comparable) && (opRight instanceof Comparable)) {
                        return ((Comparable) opLeft).compareTo(opRight) < 0;
                    }
                    return false;
                }
            } else if (operatorString.equals(lessOrEqualOperator)) {
                try {
                    Long lOpLeft6 = opLeft instanceof String ? Long.valueOf(Long.parseLong((String) opLeft)) : opLeft instanceof Double ? Long.valueOf(((Double) opLeft).longValue()) : opLeft instanceof Integer ? Long.valueOf(((Integer) opLeft).longValue()) : (Long) opLeft;
                    Long lOpRight6 = opRight instanceof String ? Long.valueOf(Long.parseLong((String) opRight)) : opRight instanceof Double ? Long.valueOf(((Double) opRight).longValue()) : opRight instanceof Integer ? Long.valueOf(((Integer) opRight).longValue()) : (Long) opRight;
                    if (lOpLeft6.longValue() <= lOpRight6.longValue()) {
                        return true;
                    }
                } catch (Exception e6) {
                    if ((opLeft instanceof Comparable) && (opRight instanceof Comparable)) {
                        return ((Comparable) opLeft).compareTo(opRight) <= 0;
                    }
                    return false;
                }
            } else if (operatorString.equals(hasOperator)) {
                try {
                    // Example for the bit test below: left 5 (binary 101) and right 7 (binary 111)
                    // give 7 & 5 = 5, so the result is true. A left of 0 is true for any right.
                    Long lOpLeft7 = opLeft instanceof String ? Long.valueOf(Long.parseLong((String) opLeft)) : opLeft instanceof Double ? Long.valueOf(((Double) opLeft).longValue()) : opLeft instanceof Integer ? Long.valueOf(((Integer) opLeft).longValue()) : (Long) opLeft;
                    Long lOpRight7 = opRight instanceof String ? Long.valueOf(Long.parseLong((String) opRight)) : opRight instanceof Double ? Long.valueOf(((Double) opRight).longValue()) : opRight instanceof Integer ? Long.valueOf(((Integer) opRight).longValue()) : (Long) opRight;
                    // True when every bit of the left operand is set in the right operand.
                    if ((lOpRight7.longValue() & lOpLeft7.longValue()) == lOpLeft7.longValue()) {
                        return true;
                    }
                } catch (Exception e7) {
                    if ((opLeft instanceof Comparable) && (opRight instanceof Comparable)) {
                        // Non-numeric operands fall back to plain equality, so has("a", "a") is
                        // true.
                        return opLeft.equals(opRight);
                    }
                    return false;
                }
            } else {
                return false;
            }
            // Reached when a numeric comparison was computed but did not hold.
            return false;
        } catch (Exception e8) {
            // Reached for a null operatorString or for an exception thrown inside a fallback
            // catch; the stack trace is printed and the result is false.
            e8.printStackTrace();
            return false;
        }
    }
}
