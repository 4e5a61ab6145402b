/*
 * Declares a class with no constructor parameters, members or state.
 */
package com.dorrorio.app.player

class PlayerStateManager
