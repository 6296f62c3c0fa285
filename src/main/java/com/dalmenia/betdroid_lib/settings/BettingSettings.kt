/*
 * Holds the betting preferences that setUserSettings sends to POS as a form body.
 */
package com.dalmenia.betdroid_lib.settings

data class BettingSettings(val oddsFormat: String, val acceptOddsChanges: Boolean)
