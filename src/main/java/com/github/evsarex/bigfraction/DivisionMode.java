package com.github.evsarex.bigfraction;

/** Enum describing whether BigFraction should use truncated, floored,
 *  or Euclidean division. */
public enum DivisionMode {
  /** Division calculated on absolute values of its components,
   *  then sign adjusted. */
  TRUNCATED,

  /** Floored mode mimics Python's floor division operator ({@code //})
   *  and modulo operator ({@code %}). */
  FLOORED,

  /** Euclidean mode returns the result of floored division if the divisor
   *  is positive, and ceiling division if the divisor is negative. */
  EUCLIDEAN
}
