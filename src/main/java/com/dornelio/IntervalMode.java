/*
 * Two constants, Normal and Purchased, with no fields or behaviour of their own.
 */
package com.dornelio;

public enum IntervalMode {
	Normal, Purchased
}
