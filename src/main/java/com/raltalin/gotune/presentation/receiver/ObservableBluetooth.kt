/*
 * A single shared java.util.Observable that relays each updateValue argument to its observers;
 * setChanged comes first, since notifyObservers otherwise notifies nobody.
 */
package com.raltalin.gotune.presentation.receiver

import java.util.Observable

class ObservableBluetooth private constructor() : Observable() {


    fun updateValue(data: Any) {
        synchronized(this) {
            setChanged()
            notifyObservers(data)
        }
    }

    companion object {

        val instance = ObservableBluetooth()
    }

}
