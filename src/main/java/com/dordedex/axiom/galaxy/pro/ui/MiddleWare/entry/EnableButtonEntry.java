/*
 * Empty class with no fields or methods; an instance carries only its type.
 */
package com.dordedex.axiom.galaxy.pro.ui.MiddleWare.entry;

public class EnableButtonEntry {
}
