package com.mirevik.edit_screen

class NavigateBackClickListener(val outer: EditFragment)
