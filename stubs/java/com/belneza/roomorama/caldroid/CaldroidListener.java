// Stand-in for the older Caldroid API under com.belneza.roomorama.caldroid, written from its callers
// (the calendar activities): com.roomorama:caldroid:3.0.1's listener under the old name.
package com.belneza.roomorama.caldroid;

public abstract class CaldroidListener extends com.roomorama.caldroid.CaldroidListener {
}
