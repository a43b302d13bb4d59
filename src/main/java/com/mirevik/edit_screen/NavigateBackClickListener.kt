/*
 * Keeps the EditFragment it is created with in fragment.
 */
package com.mirevik.edit_screen

class NavigateBackClickListener(val fragment: EditFragment)
