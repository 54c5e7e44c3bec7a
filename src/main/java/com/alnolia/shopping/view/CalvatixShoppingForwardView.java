package com.alnolia.shopping.view;

/**
 * Declares a class with no fields, constructors or methods of its own.
 */
public class CalvatixShoppingForwardView {

}
