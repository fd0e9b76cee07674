/*
 * Declares an empty class with no fields or methods.
 */
package com.bravorio.fruitslice.fruit;

public class FruitShooter {

}
