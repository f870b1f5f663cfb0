/*
 * Declares an empty class with no fields or methods.
 */
package com.midanor.ermalu.ui.view;

public class MyRecyclerView {
}
