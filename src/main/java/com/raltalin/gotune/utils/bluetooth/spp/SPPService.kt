package com.raltalin.gotune.utils.bluetooth.spp

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.util.Log
import com.raltalin.gotune.utils.bluetooth.spp.model.BluetoothEvent
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/*
    This class does all the work for setting up and managing SPP connections.
    It initiates the connection as client and handles data transmission.
    Connection states: 0 - none, 1 - connecting, 2 - connected.
 */
class SPPService(private val source: PublishSubject<BluetoothEvent>) {

    private var mConnectThread: ConnectThread? = null
    private var mConnectedThread: ConnectedThread? = null

    private var mState: Int = 0

    /**
     * The synchronized getter makes reads from the reader, connect or caller threads see the
     * latest state.
     */
    @get:Synchronized
    val state: Int
        get() = mState

    /**
     * Set the current state of the SPP connection
     *
     * @param state An integer defining the current connection state
     */
    @Synchronized
    private fun setState(state: Int) {
        // This always logs, but a type 1 event goes out only when the value changes, so setting
        // the same state twice emits nothing.
        Log.d(TAG, "setState() $mState -> $state")
        if (mState != state) {
            mState = state
            // event type 1: state change
            source.onNext(
                BluetoothEvent(
                    1,
                    state
                )
            )
        }
    }

    /**
     * Method for the user to do specific actions with the service, such as start, connect, or stop it
     *
     * @param action 0 - stop, 1 - start, 2 - connect
     * @param device BluetoothDevice you want to connect to. Needed only if action = 2 (connect)
     * @return always true
     */
    @Synchronized
    fun doAction(action: Int, device: BluetoothDevice? = null): Boolean {
        when (action) {
            // start() only runs from state 0, and its setState(0) then emits no event.
            1 -> if (this.state == 0) start()
            2 ->
                if (this.state == 0) {
                    if (device != null) connect(device) else Log.e(TAG, "device == null!")
                } else {
                    // The current state is re-emitted so a subscriber asking to connect again
                    // still learns it.
                    Log.d(TAG, "Already connected!")
                    source.onNext(BluetoothEvent(
                            1,
                            state
                        ))
                }
            0 ->
                if (this.state != 0) stop()
        }
        // This returns true even when the action was ignored or unknown.
        return true
    }

    /**
     * Start the SPP service: cancel all running threads and reset the state to none.
     */
    @Synchronized
    fun start(): Boolean {
        Log.d(TAG, "start()")

        // Cancel any running threads
        resetThreads()

        setState(0)
        return true
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device
     *
     * @param device The BluetoothDevice to connect
     */
    @Synchronized
    fun connect(device: BluetoothDevice) {
        Log.d(TAG, "connect($device)")

        // Cancel any thread attempting to make a connection
        if (mState == 1) {
            resetConnectThread()
        }

        // Cancel any thread currently running a connection
        if (mState == 2) {
            resetConnectedThread()
        }

        // Start the thread to connect with the given device
        mConnectThread = ConnectThread(device)
        mConnectThread!!.start()
        setState(1)
    }

    /**
     * Start the ConnectedThread to begin managing a SPP connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param device The BluetoothDevice that has been connected
     */
    @Synchronized
    fun connected(socket: BluetoothSocket, device: BluetoothDevice) {
        Log.d(TAG, "Connected to $device!")

        // Cancel all running threads
        resetThreads()

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = ConnectedThread(socket)
        // The reader starts before the state becomes 2, so write() rejects data until setState(2)
        // below.
        mConnectedThread!!.start()

        // event type 4: connected device
        source.onNext(BluetoothEvent(
            4,
            null,
            null,
            device.name,
            device.address
        ))

        setState(2)
    }

    /**
     * Stop all threads
     */
    @Synchronized
    fun stop() {
        Log.d(TAG, "stop()")
        resetThreads()
        // This assigns the field directly instead of going through setState, so stopping emits no
        // state-change event.
        mState = 0
    }

    /**
     * Write to the ConnectedThread in an unsynchronized manner
     *
     * @param data The bytes to write
     * @see ConnectedThread.write
     */
    fun write(data: ByteArray) {
        // Create temporary object
        var r: ConnectedThread?
        // Synchronize a copy of the ConnectedThread
        synchronized(this) {
            // Only the reference is taken under the lock, so a blocking socket write does not hold
            // the service monitor.
            if (mState != 2) {
                Log.d(TAG, "no connection")
                return
            }
            r = mConnectedThread
        }
        // Perform the write unsynchronized
        r?.write(data)
    }

    @Synchronized
    private fun resetThreads() {
        resetConnectThread()
        resetConnectedThread()
    }

    @Synchronized
    private fun resetConnectThread() {
        if (mConnectThread != null) {
            mConnectThread?.cancel()
            mConnectThread = null
        }
    }

    @Synchronized
    private fun resetConnectedThread() {
        if (mConnectedThread != null) {
            mConnectedThread?.cancel()
            mConnectedThread = null
        }
    }

    /**
     * This thread runs while attempting to make an outgoing connection with a device. It runs straight through;
     * the connection either succeeds or fails.
     */
    private inner class ConnectThread(private val mDevice: BluetoothDevice) : Thread() {
        private var mSocket: BluetoothSocket? = null

        /**
         * If creating a secure socket throws, an insecure one is tried. If both fail, mSocket
         * stays null and run() reports the error.
         */
        init {
            Log.d(TAG, "ConnectThread($mDevice)")
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(UUID_SPP)
            } catch (e: IOException) {
                Log.e(TAG, "Failed to create a secure socket!")
                try {
                    mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(UUID_SPP)
                } catch (e: IOException) {
                    Log.e(TAG, "Failed to create an insecure socket!")
                }

            }
        }

        override fun run() {
            // With no socket, this emits type 5 and, as a failed connect does, returns the state
            // to 0.
            if (mSocket == null) {
                Log.e(TAG, "Failed to connect to the socket! Socket == null")
                cancel()
                // event type 5: connection error
                source.onNext(
                    BluetoothEvent(
                        5
                    )
                )
                reconnect()
                return
            }

            try {
                // This is a blocking call; it will return on a successful connection or an exception
                mSocket!!.connect()
            } catch (e: IOException) {
                Log.e(TAG, "Failed to connect to the socket! ${e.printStackTrace()}")
                source.onNext(
                    BluetoothEvent(
                        5
                    )
                )
                // start() cancels both threads, which closes this socket, and returns the state to
                // 0.
                reconnect()
                return
            }

            // This clears the field under the lock before connected() runs. Otherwise its
            // resetThreads would cancel this thread and close the socket that just connected.
            synchronized(this@SPPService) {
                mConnectThread = null
            }

            connected(mSocket!!, mDevice)
        }

        fun cancel() {
            try {
                mSocket?.close()
            } catch (e: IOException) {
                Log.e(TAG, "Unable to close the socket!")
            }

        }
    }

    /**
     * This thread runs during a connection with a remote device. It handles all incoming and outgoing transmissions.
     */
    private inner class ConnectedThread(private val mSocket: BluetoothSocket) : Thread() {
        private var mInputStream: InputStream? = null
        private var mOutputStream: OutputStream? = null

        init {
            Log.d(TAG, "ConnectedThread()")
            try {
                mInputStream = mSocket.inputStream
                mOutputStream = mSocket.outputStream
            } catch (e: IOException) {
                Log.e(TAG, "I/O streams cannot be created from the socket!")
            }

        }

        /**
         * Reads packets of the form: header byte 0x55, length byte, then bytes up to a total size of length + 6.
         */
        override fun run() {
            // read() gives one byte as 0..255, -1 at end of stream, or null when there is no input
            // stream. Either of the last two ends the link as a lost connection does.
            var bytes: Int?
            var l = mutableListOf<Int>()
            var isHeaderReaded = false
            var isLengthReaded = false
            var len = 0

            while (true) {
                try {
                    bytes = mInputStream?.read()
                    if (bytes == null || bytes < 0) throw IOException("End of stream")
                    // Bytes arriving before a header are dropped. Once a packet has started, a
                    // 0x55 byte is kept as ordinary data.
                    if (bytes == 0x55 && !isHeaderReaded) {
                        // header byte starts a new packet
                        l = mutableListOf()
                        l.add(0x55)
                        isHeaderReaded = true
                    } else if (isHeaderReaded && !isLengthReaded) {
                        len = bytes
                        l.add(bytes)
                        isLengthReaded = true
                    } else if (isHeaderReaded) {
                        // The total size includes the header and length bytes. For example, length
                        // 3 gives 9 bytes: 0x55, 3, then 7 more.
                        if (l.size < len + 6) l.add(bytes)
                        if (l.size == len + 6) {
                            val b = ByteArray(l.size)
                            for (i in 0 until l.size)
                                b[i] = l[i].toByte()

                            // event type 2: read data
                            source.onNext(BluetoothEvent(
                                    2,
                                    null,
                                    b
                                ))
                            // Clearing both flags makes the next 0x55 byte start a new packet.
                            isHeaderReaded = false
                            isLengthReaded = false
                        }
                    }

                } catch (e: IOException) {
                    // Closing the socket through cancel() also unblocks a pending read with
                    // IOException, so a stop or restart ends here too.
                    Log.e(TAG, "Connection lost ${e.printStackTrace()}")
                    reconnect()
                    break
                }

            }
        }

        fun write(data: ByteArray) {
            if (mOutputStream == null) {
                Log.e(TAG, "Unable to write the socket! mOutputStream == null")
                return
            }
            try {
                this.mOutputStream?.write(data)
                this.mOutputStream?.flush()
                // event type 3: written data
                source.onNext(
                    BluetoothEvent(
                        3,
                        null,
                        data
                    )
                )
            } catch (e: IOException) {
                Log.e(TAG, "Unable to write the socket!")
            }

        }

        fun cancel() {
            try {
                mSocket.close()
            } catch (e: IOException) {
                Log.e(TAG, "Unable to close the socket!")
            }
        }
    }

    private fun reconnect() {
        this.start()
    }

    companion object {
        private const val TAG = "SPPService"
        /**
         * This is the standard Bluetooth Serial Port Profile service UUID.
         */
        private val UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
