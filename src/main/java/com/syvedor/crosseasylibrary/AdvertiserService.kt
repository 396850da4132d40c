/*
 * Runs a Bluetooth LE advertising service that broadcasts a 24-byte manufacturer payload. The
 * payload is eight fixed bytes followed by one 16-byte AES block, which is keyed by deviceName and
 * carries the packed address and a three-byte prefix. Control arrives two ways: the shared
 * companion command, read in onStartCommand, and local broadcasts handled by MessageReceiver. Both
 * drive the same start, stop, insert and switch steps, which restart advertising, reschedule a
 * ten-second TaskRunnable on the main-thread handler, broadcast a status code and load an asset
 * clip. onCreate must run before any start, because it builds the settings, the handler and the
 * address bytes.
 */
package com.syvedor.crosseasylibrary

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.ParcelUuid
import android.os.PowerManager
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistry
import app.listeners2.AdvertiseResultCallback
import app.listeners2.NotificationHelper
import app.listeners2.PlaybackCompletionListener
import app.listeners2.PreparedPlayerListener
import app.listeners2.SettingsRecord
import app.startupmode.AppUtils
import app.tasks3.TaskRunnable
import com.galbefen.R
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Started service: onCreate sets up and enters the foreground, onStartCommand and MessageReceiver
 * change the working state, and onDestroy tears down and returns the companion flags to idle.
 */
class AdvertiserService : Service() {

    /**
     * Set to 1 by resetManufacturerPrefix when the prefix bytes change; startAdvertising then
     * rebuilds advertiseData once and clears it to 0, so the new prefix is encrypted into the next
     * advertisement.
     */
    private var settingsDirty: Byte = 0
    /**
     * Created lazily by playSound, and released and set back to null in onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null// audio to be played
    /**
     * Main-looper handler created in onCreate; every !! use of it assumes onCreate has already
     * run.
     */
    private var handler: Handler? = null
    private var advertiser: BluetoothLeAdvertiser? = null
    private var advertiseCallback: AdvertiseResultCallback? = null
    /**
     * Set to the current time plus 1 ms when work starts, and to 0 on stop, switch and destroy.
     */
    internal var nextTimeMillis: Long = 0
    /**
     * Its bytes are the AES key in buildAdvertiseData. The default has 16 characters, which makes
     * a 16-byte key; onCreate replaces it with a prefix plus workParam.label, so the key length
     * then depends on that label, and AES accepts only 16, 24 or 32 byte keys.
     */
    private var deviceName = "NorthcoLH0000852"
    private lateinit var messageReceiver: MessageReceiver
    private lateinit var advertiseData: AdvertiseData
    /**
     * True only between scheduleTimeout and a removeCallbacks; because scheduleTimeout creates the
     * task before setting this, a true value also means timeoutTask is non-null.
     */
    internal var timerScheduled = false
    /**
     * Created once and reused, so removeCallbacks with this same instance cancels the pending
     * post.
     */
    private var timeoutTask: TaskRunnable? = null
    private lateinit var advertiseSettings: AdvertiseSettings

    /**
     * resetManufacturerPrefix acts only while this differs from 3000, and it sets the value back
     * to 3000.
     */
    private var scanDelayMs = 3000
    /**
     * Work interval; every caller converts it to 10 000 ms before scheduleTimeout.
     */
    internal val intervalSeconds: Long = 10

    /**
     * Reference value that resetManufacturerPrefix copies into manufacturerPrefix.
     */
    val idPrefix = byteArrayOf(0x58, 0x79, 0x11)
    /**
     * Last three bytes of the plain block before encryption; changed in place by
     * resetManufacturerPrefix.
     */
    private val manufacturerPrefix = byteArrayOf(0x58, 0x79, 0x11)
    /**
     * Filled in onCreate from workParam.address, least significant byte first; before that, all
     * six bytes are zero.
     */
    private val addressBytes = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00)

    init {
        // Runs during construction, after the fields above are set but before onCreate, so this
        // first payload uses the default deviceName and the zero address; onCreate builds the
        // payload again.
        advertiseData = buildAdvertiseData()
        val scanFilters = ArrayList<ScanFilter>()// find manufacture info
        val scanFilterBuilder = ScanFilter.Builder()
        val serviceUuid = UUID.fromString("47614c69-4c65-4f20-5465-43683e42544e")
        val filterServiceUuid = ParcelUuid(serviceUuid)
        val manufacturerId = 2619
        val beforeByteDatabufData: ByteArray
        val beforeByteDatabufMask: ByteArray
        val beforeByteDataDataBuffer: ByteBuffer
        val beforeServiceUuid: UUID
        beforeServiceUuid = filterServiceUuid.uuid
        beforeByteDatabufData = ByteArray(24)
        beforeByteDataDataBuffer = ByteBuffer.wrap(beforeByteDatabufData)
        beforeByteDataDataBuffer.order(ByteOrder.BIG_ENDIAN)
        // Layout of the 24 bytes: 16 UUID bytes in big-endian order, two 0xFFFF shorts, then four
        // single bytes, giving 16 + 4 + 4 = 24.
        beforeByteDataDataBuffer.putLong(beforeServiceUuid.mostSignificantBits).putLong(
            beforeServiceUuid.leastSignificantBits
        ).putShort(0xFFFF.toShort()).putShort(0xFFFF.toShort()).put(0x70.toByte()).put(0x01.toByte())
            .put(0x02.toByte()).put(0x03.toByte())
        beforeByteDatabufMask = ByteArray(24)
        val beforeByteDataMaskBuffer = ByteBuffer.wrap(beforeByteDatabufMask)
        repeat(8) { beforeByteDataMaskBuffer.put(0x01.toByte()) }
        scanFilterBuilder.setManufacturerData(
            manufacturerId,
            beforeByteDatabufData,
            beforeByteDatabufMask
        )
        scanFilterBuilder.build().let { scanFilters.add(it) }
        val scanSettingsBuilder = ScanSettings.Builder()
        scanSettingsBuilder.setScanMode(2)// SCAN_MODE_LOW_LATENCY
        scanSettingsBuilder.setReportDelay(0)
        scanSettingsBuilder.setMatchMode(1)
        val beaconRegionScanSettings = scanSettingsBuilder.build()
        val beaconScan = HashMap<String, Any?>()
        TimeUnit.MILLISECONDS.convert(
            intervalSeconds,
            TimeUnit.SECONDS
        )
    }

    /**
     * Read at construction, after the init block; the cast throws if AppUtils.getConfig does not
     * return a SettingsRecord. onCreate reads label, depth, level and address from it.
     */
    val workParam = AppUtils.getConfig() as SettingsRecord
    /**
     * Fills a 24-byte big-endian buffer with eight fixed bytes, then the 16-byte block bb
     * encrypted as a single AES/ECB block. NoPadding works because bb is exactly 16 bytes (six
     * fixed, six address, one fixed, three prefix), so the total is 8 + 16 = 24. If key setup or
     * encryption throws, the stack trace is printed and the last 16 bytes stay zero, so a payload
     * is still returned.
     */
    private fun buildAdvertiseData(): AdvertiseData {
        val buf = ByteBuffer.wrap(ByteArray(24))
        buf.order(ByteOrder.BIG_ENDIAN)
        buf.put(0x47.toByte()).put(0x61.toByte()).put(0x4C.toByte()).put(0x69.toByte())
            .put(0x4C.toByte()).put(0x65.toByte()).put(0x4F.toByte()).put(0x20.toByte())
        val bb = byteArrayOf(
            0x54.toByte(),
            0x65.toByte(),
            0x43.toByte(),
            0x68.toByte(),
            0x3e.toByte(),
            0x5a.toByte(),
            addressBytes[0],
            addressBytes[1],
            addressBytes[2],
            addressBytes[3],
            addressBytes[4],
            addressBytes[5],
            0x70.toByte(),
            manufacturerPrefix[0],
            manufacturerPrefix[1],
            manufacturerPrefix[2]
        )
        try {
            val key = SecretKeySpec(deviceName.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/ECB/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            val encrypted = cipher.doFinal(bb)
            buf.put(encrypted)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return AdvertiseData.Builder().apply {
            // The whole 24-byte array goes out under manufacturer ID 2619, the same ID the init
            // block's filter uses; the device name is left out of the advertisement.
            addManufacturerData(2619, buf.array())
            setIncludeDeviceName(false)
        }.build()
    }

    /**
     * Loads one of three asset clips into a single lazily created player; by the callers' use, 0
     * is for insert, 1 for start and 2 for stop. While a clip is playing the request is dropped,
     * not queued. This method prepares synchronously but never calls start itself, and it catches
     * only IOException.
     */
    internal fun playSound(resIndex: Int) {
        // Get a new MediaPlayer if we need one
        if (null == mediaPlayer) {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer!!.setOnPreparedListener(PreparedPlayerListener())
            mediaPlayer!!.setOnCompletionListener(PlaybackCompletionListener())
        }
        // Do nothing if we're already playing something
        if (mediaPlayer!!.isPlaying) {
            return
        }
        var resName = ""
        when (resIndex) {
            0 -> resName = "3K_TR.wav"
            1 -> resName = "3K_OFFON.wav"
            2 -> resName = "3K_ONOFF.wav"
        }
        try {
            val fis = resources.assets.openFd(resName)
            // reset is needed because a player that has already had a source throws if
            // setDataSource is called again without it.
            mediaPlayer!!.reset()
            mediaPlayer!!.setDataSource(fis.fileDescriptor, fis.startOffset, fis.length)
            // Closing the asset descriptor right after setDataSource is allowed; the player no
            // longer needs it once that call returns.
            fis.close()
            mediaPlayer!!.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Method to schedule the task that deals with the working interval.
     * The task is instantiated (if needed) and scheduled with the handler.
     * @param intervalMs work interval in milliseconds.
     */
    internal fun scheduleTimeout(intervalMs: Long) {
        // handler must already exist; callers that may have a post pending remove it first when
        // timerScheduled is true, so only one timeout is queued.
        if (null == timeoutTask) timeoutTask = TaskRunnable(9, this)
        handler!!.postDelayed(timeoutTask!!, intervalMs)
        timerScheduled = true
    }

    /**
     * Sends an in-process local broadcast with data 1 and a status code: 1 after a start, 2 after
     * a stop or on destroy, 3 after a switch, and 4 when an insert begins while not working.
     */
    internal fun sendServiceMessage(message: Int) {
        val intent = Intent()
        intent.action = "com.Galileo.android.bluetoothadvertisements.service_message"
        intent.putExtra("com.Galileo.android.bluetoothadvertisements.data", 1)
        intent.putExtra("com.Galileo.android.bluetoothadvertisements.message", message)
        BroadcastRegistry.getInstance(baseContext).sendBroadcast(intent)
    }

    /**
     * Sets state to 2 on every call, then starts only if the shared advertising flag is false, so
     * repeated calls do not stack. If onCreate got no advertiser, one is fetched here; with no
     * adapter, only a log line is written. A pending settingsDirty rebuilds the payload first.
     * advertising becomes true as soon as the request is made, before the callback reports any
     * result. advertiseSettings is lateinit, so this must follow onCreate.
     */
    internal fun startAdvertising() {
        Log.d("AdvertiserService", "start advertising" + advertising)
        state = 2
        if (false == advertising) {
            if (advertiser == null && advertiser == null) {
                Log.d("AdvertiserService", "Call initialize ! ")
                val mBluetoothManager =
                    getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                val mBluetoothAdapter = mBluetoothManager.adapter
                if (mBluetoothAdapter != null) {
                    advertiser = mBluetoothAdapter.bluetoothLeAdvertiser
                    val scanner = mBluetoothAdapter.bluetoothLeScanner
                    Log.d("AdvertiserService", "mBluetoothLeAdvertiser inited ! ")
                } else {
                    Log.d("AdvertiserService", "initialize,but mBluetoothAdapter is null! ")
                }
            }
            if (advertiseCallback == null) {
                advertiseCallback = AdvertiseResultCallback()
            }
            if (null != advertiser) {
                if (settingsDirty.toInt() == 1) {
                    settingsDirty = 0
                    advertiseData = buildAdvertiseData()
                }
                advertiser!!.startAdvertising(advertiseSettings, advertiseData, advertiseCallback!!)
                advertising = true
            } else {
                Log.d(
                    "AdvertiserService",
                    "start advertising,but mBluetoothLeAdvertiser is null! $advertising"
                )
            }
        }
    }

    /**
     * Does nothing unless the shared flag is on and an advertiser exists, so callers can call it
     * freely before a restart.
     */
    internal fun stopAdvertising() {
        Log.d("AdvertiserService", "stop advertising" + advertising)
        if (advertising && null != advertiser) {
            advertiser!!.stopAdvertising(advertiseCallback)
            advertising = false
        }
    }

    /**
     * When any of the three prefix bytes differs from idPrefix, copies all three and marks
     * settingsDirty, so the next startAdvertising encrypts the restored prefix. Setting
     * scanDelayMs back to 3000 makes later calls do nothing until it changes again.
     */
    internal fun resetManufacturerPrefix() {
        Log.d("AdvertiserService", "stop scanfalse")
        if (scanDelayMs != 3000) {
            if (manufacturerPrefix[0] != idPrefix[0] || manufacturerPrefix[1] != idPrefix[1] || manufacturerPrefix[2] != idPrefix[2]) {
                manufacturerPrefix[0] = idPrefix[0]
                manufacturerPrefix[1] = idPrefix[1]
                manufacturerPrefix[2] = idPrefix[2]
                settingsDirty = 1
            }
            Message.obtain()
            scanDelayMs = 3000
        }
    }

    /**
     * Order matters here: deviceName and addressBytes must be set before buildAdvertiseData
     * encrypts them, and the settings built from workParam must exist before any startAdvertising.
     */
    override fun onCreate() {
        val rootSdDir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.absolutePath
        Log.d("AdvertiserService", "AdvertiserService was created")
        val bytePattern = "NorthcoLH%s"
        // The key becomes a nine-character prefix plus the label; for example, a seven-character
        // ASCII label gives 9 + 7 = 16 bytes, a valid AES-128 key.
        deviceName = java.lang.String.format(bytePattern, workParam.label)
        val advertiseSettingsBuilder = AdvertiseSettings.Builder()
        advertiseSettingsBuilder.setAdvertiseMode(workParam.depth)
        // A timeout of 0 means no time limit, so advertising runs until stopAdvertising is called.
        advertiseSettingsBuilder.setTimeout(0)
        // Non-connectable: scanners can read the payload but cannot open a connection.
        advertiseSettingsBuilder.setConnectable(false)
        advertiseSettingsBuilder.setTxPowerLevel(workParam.level)

        advertiseSettings = advertiseSettingsBuilder.build()
        running = true
        if (advertiser == null) {
            Log.d("AdvertiserService", "Call initialize ! ")
            val mBluetoothManager =
                getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            val mBluetoothAdapter = mBluetoothManager.adapter
            if (mBluetoothAdapter != null) {
                advertiser = mBluetoothAdapter.bluetoothLeAdvertiser
                val mBluetoothleScanner = mBluetoothAdapter.bluetoothLeScanner
                Log.d("AdvertiserService", "mBluetoothLeAdvertiser inited ! ")
            } else {
                Log.d("AdvertiserService", "initialize,but mBluetoothAdapter is null! ")
            }
        }
        // The timeout task runs on the main thread, the same thread as the lifecycle calls and the
        // local broadcast receiver, so they never run at the same time.
        handler = Handler(Looper.getMainLooper())

        val looper = Looper.getMainLooper()
        Handler(looper)

        // listen for messages from other sources in the app:
        messageReceiver = MessageReceiver(this)
        val msgIntentFilter = IntentFilter(
            "com.Galileo.android.bluetoothadvertisements.service_wantmessage"
        )
        val broadcastRegistry = BroadcastRegistry.getInstance(this)
        // Registered here and unregistered in onDestroy; from now on MessageReceiver can drive the
        // service.
        broadcastRegistry.registerReceiver(messageReceiver, msgIntentFilter)
        // pack the lowest 6 bytes of the address, least significant first:
        var address: Long = workParam.address!!.toLong()
        // For example, an address of 0x0A0B0C0D0E0F gives the bytes 0F 0E 0D 0C 0B 0A. Only six
        // bytes are taken, so any higher bytes are dropped, and ushr shifts in zeros even for a
        // negative value.
        for (i in 0..5) {
            addressBytes[i] = address.toByte()
            address = address ushr 8
        }
        // Rebuilt now that deviceName and addressBytes hold their real values.
        advertiseData = buildAdvertiseData()
        // Everything in this try is best effort: any exception is swallowed, and the service then
        // runs without foreground status.
        try {
            val notificationIntent = Intent(this, BleAdvertiseFragment::class.java)
            val pendingIntent: PendingIntent
            val builder: Notification.Builder

            // The PendingIntent is immutable; tapping the notification sends this intent.
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

            // Notification channels are only available in OREO and higher.
            // For older devices, the notification is built without a channel.
            builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.prepareChannel()
                val channel: NotificationChannel = NotificationHelper.createChannel()
                NotificationHelper.enableLights(channel)
                NotificationHelper.setLightColor(channel)
                NotificationHelper.enableVibration(channel)
                NotificationHelper.setVibrationPattern(channel)
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
                NotificationHelper.setChannelId(Notification.Builder(this))
            } else {
                Notification.Builder(this)
            }
            val startForeground: Notification =
                builder.setContentTitle("Cross Easy")
                    .setContentText("This device is discoverable to Cross Easy.")
                    .setSmallIcon(R.drawable.crosseasylibrary)
                    .setContentIntent(pendingIntent).build()

            // Notification ID cannot be 0.
            startForeground(1, startForeground)
        } catch (e: Exception) {
        }

        super.onCreate()
    }

    /**
     * Tears down in a fixed order. Status 2 goes out while listeners are still reachable, and the
     * receiver is removed so no request arrives mid-teardown. Then the pending timeout is
     * cancelled, advertising stops and the player is released. Finally the companion flags return
     * to idle (state 0, autoWorkState 10) for the next instance.
     */
    override fun onDestroy() {
        Log.d("AdvertiserService", "AdvertiserService was destroyed")
        sendServiceMessage(2)
        nextTimeMillis = 0
        // remove the broadcast listener:
        BroadcastRegistry.getInstance(this).unregisterReceiver(messageReceiver)
        // remove any pending timeout:
        if (timerScheduled) {
            // timeoutTask is non-null here because only scheduleTimeout sets timerScheduled, after
            // creating the task.
            handler!!.removeCallbacks(timeoutTask!!)
            timerScheduled = false
        }
        stopAdvertising()
        resetManufacturerPrefix()
        // Unload the MediaPlayer if it was being used:
        if (null != mediaPlayer) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        running = false
        state = 0
        advertising = false
        autoWorkState = 10

        // be sure to call the super class when we are done:
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Returns null, so clients cannot bind; control goes only through onStartCommand and local
     * broadcasts.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Acts on the shared command field, not on the intent, and resets it to 127 at the end, so a
     * start with no command set only stops advertising. Every call first stops advertising, and
     * branches that need it restart it. Handled codes are 0 (start), 1 (stop), 2 (insert) and 4
     * (switch); any other value matches no branch.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.e("AdvertiserService", "onstartcommand")
        stopAdvertising()
        resetManufacturerPrefix()
        var wakeLock: PowerManager.WakeLock
        when (command) {
            0 -> {// wantstart
                // Starts only from a non-working state; while already working, only a log line is
                // written.
                if (autoWorkState != 0.toByte()) {
                    val powerManager = getSystemService(POWER_SERVICE) as PowerManager
                    // A partial wake lock keeps the CPU running with the screen off.
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"AdvertiserServiceokTag")
                    wakeLock.let {
                        wakeLock.acquire()
                    }
                    Log.e("AdvertiserService", "startcmd auto work start settimer")
                    // Cancels any earlier post before scheduling, so exactly one timeout is
                    // pending.
                    if (timerScheduled) {
                        handler!!.removeCallbacks(timeoutTask!!)
                        timerScheduled = false
                    }
                    autoWorkState = 0
                    stopAdvertising()
                    startAdvertising()
                    // set the next timeout:
                    scheduleTimeout(TimeUnit.MILLISECONDS.convert(intervalSeconds.toLong(), TimeUnit.SECONDS))

                    // send a confirmation message back to listeners:
                    sendServiceMessage(1)
                    try {
                        playSound(1)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // Keeps an existing start time; only a cleared value of 0 is replaced.
                    if (nextTimeMillis == 0L) {
                        nextTimeMillis = System.currentTimeMillis() + 1
                    }
                } else {
                    Log.e("AdvertiserService", "auto work working")
                }
            }
            1 -> {//"WANTSTOP"
                // Stopping while not working changes no state, but it still broadcasts 2 and loads
                // the stop clip.
                if (autoWorkState == 0.toByte()) {
                    Log.e("AdvertiserService", "auto work stop")
                    resetManufacturerPrefix()
                    stopAdvertising()
                    autoWorkState = 10
                } else {
                    Log.e("AdvertiserService", "auto work stopping")
                }
                // send a confirmation message back to listeners:
                sendServiceMessage(2)
                try {
                    playSound(2)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                nextTimeMillis = 0
            }
            2 -> {
                // While not working, this enters insert state 1 and announces 4; while working, it
                // keeps state 0 and only restarts advertising and the timer.
                if (autoWorkState != 0.toByte()) {
                    Log.e("AdvertiserService", "insert adv start")
                    autoWorkState = 1
                    sendServiceMessage(4)
                    stopAdvertising()
                    resetManufacturerPrefix()
                    startAdvertising()
                    scheduleTimeout(TimeUnit.MILLISECONDS.convert(intervalSeconds.toLong(), TimeUnit.SECONDS))
                } else {
                    Log.e("AdvertiserService", "startcmd auto work insert adv settimer")
                    resetManufacturerPrefix()
                    stopAdvertising()
                    startAdvertising()
                    // now reset the timer:
                    if (timerScheduled) {
                        handler!!.removeCallbacks(timeoutTask!!)
                        timerScheduled = false
                    }
                    scheduleTimeout(TimeUnit.MILLISECONDS.convert(intervalSeconds.toLong(), TimeUnit.SECONDS))
                }
                try {
                    playSound(0)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            //"SWITCHTO" mode
            4 -> {
                // Like stop, but it ends in state 10 either way, sends 3 and loads no clip.
                if (autoWorkState == 0.toByte()) {
                    Log.e("AdvertiserService", "auto work stop")
                    resetManufacturerPrefix()
                    stopAdvertising()
                } else {
                    Log.e("AdvertiserService", "auto work stopping")
                }
                autoWorkState = 10
                // send an update message:
                sendServiceMessage(3)
                nextTimeMillis = 0
            }
        }
        // Cleared so that the next start does not replay this command.
        command = 127
        // The service is not restarted automatically if it gets killed.
        return Service.START_NOT_STICKY
    }

    /**
     * This class handles the control requests sent to the service through local broadcasts.
     */
    private class MessageReceiver (private val service: AdvertiserService) : BroadcastReceiver() {
        /**
         * Mirrors onStartCommand, but reads the code from the intent's message extra. A missing
         * extra defaults to 0 and so acts as a start request. Codes other than 0, 1, 2 and 4,
         * including the 3 that TimerReceiver sends, take no action here.
         */
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            when (intent.action) {
                "com.Galileo.android.bluetoothadvertisements.service_wantmessage" -> {
                    when (intent.getIntExtra("com.Galileo.android.bluetoothadvertisements.message", 0)) {
                        // request to start:
                        0 -> {
                            // The wake lock is taken on every start request, before the
                            // working-state check.
                            val powerManager = service.getSystemService(Context.POWER_SERVICE) as PowerManager
                            var wakeLock: PowerManager.WakeLock
                            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"AdvertiserServiceokTag")
                            wakeLock.let {
                                wakeLock.acquire()
                            }
                            if (autoWorkState != 0.toByte()) {
                                Log.e("AdvertiserService", "auto work start  settimer")
                                if (service.timerScheduled) {
                                    service.handler!!.removeCallbacks(service.timeoutTask!!)
                                    service.timerScheduled = false
                                }
                                autoWorkState = 0
                                service.stopAdvertising()
                                service.startAdvertising()
                                // set the next timeout:
                                service.scheduleTimeout(TimeUnit.MILLISECONDS.convert(service.intervalSeconds.toLong(), TimeUnit.SECONDS))

                                // send a confirmation message back to listeners:
                                service.sendServiceMessage(1)
                                try {
                                    service.playSound(1)
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                                // Unlike onStartCommand, this always overwrites the start time.
                                service.nextTimeMillis = System.currentTimeMillis() + 1
                            } else {
                                Log.e("AdvertiserService", "auto work working")
                            }
                        }
                        // request to stop:
                        1 -> {
                            if (autoWorkState == 0.toByte()){
                                Log.e("AdvertiserService", "auto work stop")
                                service.resetManufacturerPrefix()
                                service.stopAdvertising()
                                autoWorkState = 10
                            }else{
                                Log.e("AdvertiserService", "auto work stopping")
                            }
                            // send a confirmation message back to listeners:
                            service.sendServiceMessage(2)
                            try {
                                service.playSound(2)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            service.nextTimeMillis = 0
                        }
                        // request to set the timer:
                        2 -> {
                            // While working, restarts advertising and resets the timer; otherwise
                            // it first enters insert state 1 and announces 4, then does the same.
                            if (autoWorkState == 0.toByte()) {
                                Log.e("AdvertiserService", "auto work insert adv settimer")
                                service.resetManufacturerPrefix()
                                service.stopAdvertising()
                                service.startAdvertising()
                                // now reset the timer:
                                if (service.timerScheduled) {
                                    service.handler!!.removeCallbacks(service.timeoutTask!!)
                                    service.timerScheduled = false
                                }
                                service.scheduleTimeout(TimeUnit.MILLISECONDS.convert(service.intervalSeconds.toLong(), TimeUnit.SECONDS))
                            }else {
                                Log.e("AdvertiserService", "insert adv start")
                                service.stopAdvertising()
                                service.resetManufacturerPrefix()
                                autoWorkState = 1
                                service.sendServiceMessage(4)
                                service.startAdvertising()
                                // now reset the timer:
                                if (service.timerScheduled) {
                                    service.handler!!.removeCallbacks(service.timeoutTask!!)
                                    service.timerScheduled = false
                                }
                                service.scheduleTimeout(TimeUnit.MILLISECONDS.convert(service.intervalSeconds.toLong(), TimeUnit.SECONDS))
                            }
                            try {
                                service.playSound(0)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        // request to stop working without changing the timer:
                        4 -> {
                            // Same as stop, but it always ends in state 10, sends 3 and loads no
                            // clip.
                            if (autoWorkState == 0.toByte()){
                                Log.e("AdvertiserService", "auto work stop")
                                service.resetManufacturerPrefix()
                                service.stopAdvertising()
                            }else{
                                Log.e("AdvertiserService", "auto work stopping")
                            }
                            autoWorkState = 10
                            // send an update message:
                            service.sendServiceMessage(3)
                            service.nextTimeMillis = 0
                        }
                    }
                }
            }
        }
    }

    /**
     * This class forwards a request with code 3 to the service's control broadcast.
     */
    class TimerReceiver : BroadcastReceiver() {
        /**
         * Ignores the contents of the incoming intent and sends a new local broadcast on the
         * service's control action through the receiving context; the local variable hides the
         * parameter.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val intent = Intent().also {
                it.action = "com.Galileo.android.bluetoothadvertisements.service_wantmessage"
                it.putExtra(
                    "com.Galileo.android.bluetoothadvertisements.message",
                    3)
            }
            BroadcastRegistry.getInstance(context).sendBroadcast(intent)
        }
    }

    /**
     * Process-wide state shared by every instance and by other classes; onStartCommand reads
     * command, and onDestroy resets running, state, advertising and autoWorkState.
     */
    companion object {
        var running = false
        var command = 127 // 127 means no pending command
        /**
         * Set to 2 by startAdvertising and to 0 in onDestroy.
         */
        var state = 0
        /**
         * Guards startAdvertising and stopAdvertising; it is set when a start is requested, not
         * when the start succeeds.
         */
        var advertising = false
        /**
         * Set to 1 when an insert begins while not working, and to 10 when idle.
         */
        var autoWorkState: Byte = 10 // 0 while working
        // Status shown by BleAdvertiseFragment's label; nothing in the tree writes them yet.
        var adv_str = ""
        var g_scanStartId = 0
    }
}
