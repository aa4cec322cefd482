/*
 * Names the three states of a touch on a crop window.
 */
package com.sysatix.sidebarlauncher.photo;

/**
 * What a touch is doing to a CropWindow: nothing, moving it, or growing it from an edge.
 */
enum ModifyMode {
    None, Move, Grow
}
