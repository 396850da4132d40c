/*
 * Runs a screen with a scan button and an advertise button that control AdvertiserService through
 * its static fields (running, command, autoWorkState) and through local broadcasts carrying a
 * message code, and it redraws the buttons and status label from those same fields. onCreate must
 * run first. It may ask for the battery-optimization exemption, checks Bluetooth permissions,
 * loads or rewrites the register.data stamp, applies the chosen app language, and creates
 * messageReceiver. onCreateView binds the views, schedules the first poll and starts the service
 * with command 4 if it is not running. onResume rebuilds permission state, registers
 * messageReceiver and syncs the buttons with the service, onPause unregisters it, and onDestroy
 * cancels the poll and stops the service.
 */
package com.syvedor.crosseasylibrary

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.listeners2.LocaleMessageHandler
import app.listeners2.SettingsRecord
import app.startupmode.AppUtils
import app.tasks3.TaskRunnable

import com.galbefen.R

import locale.LocaleChangeReceiver

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Acts as its own click listener, so one onClick handles the switch, scan and advertise buttons
 * and reads the fields below to choose what to send to the service.
 */
class BleAdvertiseFragment : Fragment(), View.OnClickListener {
    /**
     * onClick reads this to choose between starting the scan (service start or message 0) and
     * stopping it (message 1). onResume sets it true when a running service reports autoWorkState
     * 0 and false otherwise.
     */
    var advertising = false
    /**
     * Set in onCreateView. The ON style makes it visible and the OFF style hides it, so the label
     * shows only while the scan button reads ON.
     */
    internal var statusView: TextView? = null
    private var handler: Handler? = null
    /**
     * Created lazily by schedulePoll together with handler, so whenever handler is non-null this
     * is non-null too, which onDestroy depends on.
     */
    private var pollRunnable: TaskRunnable? = null
    internal var pollInterval = 500f
    /**
     * Fully qualified so that it names the package-level receiver and not the private inner class
     * of the same name. It is created at the end of onCreate and registered in each onResume, so
     * onCreate must run before onResume or the !! there throws.
     */
    private var messageReceiver: com.syvedor.crosseasylibrary.ServiceMessageReceiver? = null
    /**
     * Gate for both buttons in onClick. It is cleared on every resume and becomes true only when
     * all three required permissions are held and the adapter is already enabled, or after the
     * enable dialog returns RESULT_OK.
     */
    private var permissionsGranted = false
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Keeps enableBluetooth from launching a second enable dialog while one is pending.
     * onActivityResult clears it for any request code.
     */
    private var enableRequested = false
    internal var scanButton: Button? = null
    internal var advertiseButton: Button? = null
    /**
     * Becomes true on the first service message and switches the scan button to its ON style once.
     * onDestroy resets it.
     */
    internal var serviceActive = false
    private var voiceEnableFrame: RelativeLayout? = null
    /**
     * Non-null only when onCreate registered a locale receiver on the activity, so onDestroy
     * unregisters only what was registered.
     */
    private var localeChangeReceiver: BroadcastReceiver? = null

    /**
     * Binds the views that onResume and the receivers later dereference with !!, so those must not
     * run before this. It also starts the poll, and the service if it is not running yet.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.listitem_scanresult, container, false)

        val frm = view.findViewById<LinearLayout>(R.id.btnfrm) as LinearLayout

        voiceEnableFrame = view.findViewById<RelativeLayout>(R.id.voiceenableFrm) as RelativeLayout

        var voicesw: Switch? = view.findViewById<Switch>(R.id.voiceEnableSwitch) as Switch
        voicesw!!.setOnClickListener(this)

        scanButton = view.findViewById<Button>(R.id.scan) as Button
        scanButton!!.setOnClickListener(this)

        advertiseButton = view.findViewById<Button>(R.id.advertise_switch) as Button
        advertiseButton!!.setOnClickListener(this)

        statusView = view.findViewById<TextView>(R.id.textView3) as TextView

        // The conversion is from milliseconds to milliseconds, so the value stays 100 and the
        // first poll runs 100 ms after the view is created.
        val interval_millis = 100
        schedulePoll(TimeUnit.MILLISECONDS.convert(interval_millis.toLong(), TimeUnit.MILLISECONDS))

        // Hide the voice enable frame by default
        voiceEnableFrame!!.visibility = View.INVISIBLE

        // The command is stored in the static field before startService so that the service can
        // read it when it starts. startService returns null when the service cannot be found, and
        // only that case shows the toast.
        if (!AdvertiserService.running) {
            AdvertiserService.command = 4
            val context = activity!!
            val intent = Intent(context, AdvertiserService::class.java)
            if (context.startService(intent) == null) Toast.makeText(activity, "run service fault.", Toast.LENGTH_LONG).show()
        }

        return view
    }

    /**
     * Nothing extra is needed after inflation, since onCreateView already binds every view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = Unit

    /**
     * Stores the config's updatedAt in the same format that onCreate parses. For example,
     * updatedAt 12345 is written as "Verified;galileo;12345" followed by a newline, because
     * trimIndent drops the blank first and last lines of the raw string.
     */
    private fun writeRegisterData() {
        val fileroot = activity!!.filesDir.absolutePath + "/"
        // The cast throws ClassCastException if the config is not a SettingsRecord, and that is
        // not caught by the IOException handler.
        val program_config = AppUtils.getConfig() as SettingsRecord
        try {
            // 創建檔案
            val rootfile: File = File(fileroot)
            if (!rootfile.exists()) {
                rootfile.mkdirs()
            }
            val regfile: File = File(fileroot + "register.data")
            if (!regfile.exists()) {
                regfile.createNewFile()
            }
            // A FileOutputStream opened without append replaces whatever the file held, so each
            // call leaves exactly one record.
            val fos = FileOutputStream(regfile)
            val outputStreamWriter = OutputStreamWriter(fos)
            val writer = BufferedWriter(outputStreamWriter)
            val str = """
                Verified;galileo;${program_config.updatedAt}
                
                """.trimIndent()
            writer.write(str)
            writer.flush()
            outputStreamWriter.close()
            fos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Each call posts the runnable once more on the handler. The no-argument Handler binds to the
     * calling thread's Looper, and that is the main thread when the call comes from onCreateView.
     * removeCallbacks in onDestroy clears every pending post of this runnable.
     */
    internal fun schedulePoll(interval: Long) {
        if (pollRunnable == null) {
            pollRunnable = TaskRunnable(10, this)
        }
        if (handler == null) {
            handler = Handler()
        }
        handler!!.postDelayed(pollRunnable!!, interval)
    }

    /**
     * Runs only when the bundle is null: onCreate passes its own bundle, so a recreated fragment
     * skips it there, while onResume passes null so it runs on every resume. If all three
     * permissions for this SDK level are already held, it goes on to enableBluetooth. Otherwise it
     * requests them, and the answer arrives in onRequestPermissionsResult under the same request
     * code.
     */
    private fun checkBluetoothPermissions(savedInstanceState: Bundle?) {
        /*
         *  This method is going to help you with checking and requesting permissions.
         */

        if (savedInstanceState == null) {
            // The adapter is null on a device without Bluetooth. enableBluetooth handles that case
            // with a toast.
            val bluetoothManager = activity!!.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager.adapter

            // Check SDK version
            if (Build.VERSION.SDK_INT >= 31) {
                // SDK >= 31
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_ADVERTISE)
                    && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_SCAN)
                    && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT)
                ) permissionsGranted = true else {
                    // Request code 2 selects the runtime-Bluetooth branch of
                    // onRequestPermissionsResult.
                    requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT), 2)
                }
            } else {
                // SDK < 31
                if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH)
                    && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_ADMIN)
                    && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                ) permissionsGranted = true else {
                    // Request code 1 selects the legacy Bluetooth/location branch of
                    // onRequestPermissionsResult.
                    requestPermissions(arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.ACCESS_FINE_LOCATION), 1)
                }
            }

            // Enable bluetooth devices
            if (permissionsGranted) if (enableBluetooth() == false) permissionsGranted = false
        }
    }

    /**
     * Returns true only when the adapter exists and is already on. An adapter that is off leads to
     * the system enable dialog on the first call and returns false. Its answer comes back in
     * onActivityResult with request code 1, which sets permissionsGranted on success.
     */
    private fun enableBluetooth():Boolean {
        val retval = false;
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter!!.isEnabled) return true else {
                // not requested yet
                if (!enableRequested) {
                    // ask user to enable Bluetooth
                    val broadcastBluetoothOn =
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    // Set before launching, so another call made before onActivityResult does not
                    // open a second dialog.
                    enableRequested = true
                    startActivityForResult(broadcastBluetoothOn, 1)
                }
            }
        } else if (bluetoothAdapter == null) {
            // Device doesn't support Bluetooth
            Toast.makeText(activity, getString(R.string.bt_not_supported), Toast.LENGTH_SHORT).show()
        }

        // retval is a val initialised to false, so every path that reaches here returns false.
        return retval;
    }


    /**
     * true shows the pressed "ON" scan button with the status label and hides the advertise
     * button. false restores the selector drawable and "OFF" text on both buttons, hides the label
     * and shows the advertise button. onResume and the inner receiver repeat these same blocks
     * inline.
     */
    private fun setStartBgBtnStyle(on_state: Boolean) {
        if (on_state) {
            val drawable = requireContext().getDrawable(R.drawable.btn_pressed)
            scanButton!!.background = drawable
            scanButton!!.text = "ON"
            scanButton!!.contentDescription = getString(R.string.ON_btn_desc)
            statusView!!.visibility = View.VISIBLE
            advertiseButton!!.visibility = View.INVISIBLE
            scanButton!!.setTextColor(Color.rgb(0, 0, 0))
        } else {
            val drawable = requireContext().getDrawable(R.drawable.crosseasyliabrary_btn_selector)
            scanButton!!.background = drawable
            advertiseButton!!.background = drawable
            scanButton!!.text = "OFF"
            scanButton!!.contentDescription = getString(R.string.Off_btn_desc)
            statusView!!.visibility = View.INVISIBLE
            advertiseButton!!.visibility = View.VISIBLE
            val colorStateList =
                ContextCompat.getColorStateList(requireContext(), R.color.crosseasyliabrary_btn_color_selector)
            scanButton!!.setTextColor(colorStateList)
            advertiseButton!!.setTextColor(colorStateList)
        }
    }

    /**
     * Builds the same label as the inner receiver but with a fixed count of "0". With
     * autoWorkState 1 it reads bg_label_on + " (0)" + adv_label_on + adv_str, and otherwise it
     * ends with adv_label_off. Nothing here posts to the main thread, so callers must already be
     * on it.
     */
    fun receiveCallback() {
        run { // UI updates must run on MainThread
            // after first notification, we know service must have been set up correctly
            if (!serviceActive) {
                serviceActive = true
                setStartBgBtnStyle(true)
            }
            var labelText: String? = getString(R.string.bg_label_on) + " (" + "0" + ")"
            if (AdvertiserService.autoWorkState.toInt() == 1) {
                labelText += getString(R.string.adv_label_on)
                labelText += AdvertiserService.adv_str

            } else labelText += getString(R.string.adv_label_off)
            statusView!!.text = labelText
        }
    }

    /**
     * Both buttons do nothing while permissionsGranted is false, so a tap before the permission
     * and enable flow finishes is ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Scan button: while advertising is false it starts the service with command 0 or, if
            // the service is running, sends message 0. While advertising is true it sends message
            // 1.
            R.id.scan -> {
                if (permissionsGranted) {
                    var checkService = false
                    if (!advertising) /* start onscanning service off checking off state */
                    {
                        if (!AdvertiserService.running) { // service is off whether it is in running state(on scanning or idle scan)
                            AdvertiserService.command = 0
                            val context = activity!!
                            val intent = Intent(context, AdvertiserService::class.java)
                            if (context.startService(intent) == null) Toast.makeText(
                                activity,
                                "run service fault.",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            // Records whether the running service was in autoWorkState 1 before
                            // message 0 was sent. Only this branch can set it, so the
                            // advertise-button restyle below happens only for a running service.
                            checkService =
                                if (1 == AdvertiserService.autoWorkState.toInt()) {
                                    true
                                } else {
                                    false
                                }
                            // sending a activity broadcast to notify service
                            val state_update_intent = Intent()
                            // The service side listens for this action, and the extra under this
                            // key carries the message code (0 here).
                            state_update_intent.action = "com.Galileo.android.bluetoothadvertisements.service_wantmessage"
                            state_update_intent.putExtra("com.Galileo.android.bluetoothadvertisements.message", 0)

                            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(state_update_intent)
                        }
                        // Restores the advertise button's selector drawable and colours after
                        // message 0 reached a service that was in autoWorkState 1.
                        if (checkService) {
                            // recolor the advertise button
                            val drawadvbtn = requireContext().getDrawable(R.drawable.crosseasyliabrary_btn_selector)
                            advertiseButton!!.background = drawadvbtn
                            val advcolorStateList =
                                ContextCompat.getColorStateList(requireContext(), R.color.crosseasyliabrary_btn_color_selector)
                            advertiseButton!!.setTextColor(advcolorStateList)

                        }
                    } else  // start onscanning service off checking on state
                    {
                        // Message 1 is sent only while advertising is true, whether or not the
                        // service is running.
                        val state_update_intent = Intent()
                        state_update_intent.action = "com.Galileo.android.bluetoothadvertisements.service_wantmessage"
                        state_update_intent.putExtra("com.Galileo.android.bluetoothadvertisements.message", 1)
                        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(state_update_intent)
                    }
                }
            }
            // Advertise button: a stopped service is started with command 2. A running one with
            // nonzero autoWorkState gets message 2 and a 200 ms vibration. A running one with
            // autoWorkState 0 gets nothing.
            R.id.advertise_switch -> {
                if (permissionsGranted) {
                    var checkService = false
                    if (!AdvertiserService.running) {
                        // service is off, launch it
                        AdvertiserService.command = 2
                        val context = activity!!
                        val intent = Intent(context, AdvertiserService::class.java)
                        if (context.startService(intent) == null) Toast.makeText(
                            activity,
                            "run service fault.",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        if (AdvertiserService.autoWorkState.toInt() != 0) {
                            // service is on, notify it
                            val state_update_intent = Intent()
                            state_update_intent.action = "com.Galileo.android.bluetoothadvertisements.service_wantmessage"
                            state_update_intent.putExtra("com.Galileo.android.bluetoothadvertisements.message", 2)
                            LocalBroadcastManager.getInstance(activity!!).sendBroadcast(state_update_intent)
                            checkService = true
                        } else {
                            checkService = false
                        }
                    }
                    // checkService is true only after message 2 was broadcast, so the vibration
                    // confirms a message sent and not a service start.
                    if (checkService) {
                        val vibra = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        // Vibrate for 200 milliseconds
                        vibra.vibrate(200)
                    }
                }
            }
        }
    }

    /**
     * Request code 1 here is the enable dialog started by enableBluetooth, which is separate from
     * permission request code 1. Any result other than RESULT_OK closes the host activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("a", "Bluetooth is now Enabled! ")
                permissionsGranted = true
                // Bluetooth has been enabled
            } else {
                Toast.makeText(activity, R.string.bt_not_enabled_error, Toast.LENGTH_SHORT).show()
                // force exit
                activity!!.finish()
            }
        }
        // Cleared for every request code, so a later enableBluetooth call may open the enable
        // dialog again.
        enableRequested = false
    }

    /**
     * Codes 1 and 2 match the requests in checkBluetoothPermissions. An empty permissions array
     * leaves permissionsGranted unchanged. Otherwise any denied entry, or a false return from
     * enableBluetooth, shows BLE_UNAUTH and finishes the host activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        //check failing command
        when (requestCode) {
            1 -> { // register location / bluetooth opening check result.
                if (permissions.size > 0) {
                    permissionsGranted = true
                    for (i in permissions.indices) {
                        // An empty grantResults skips this test, so every permission then counts
                        // as granted.
                        if (grantResults.size > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            val permission = permissions[i]
                            // The rationale toast appears only when the system reports that a
                            // rationale should be shown for the denied permission. The permission
                            // still counts as denied either way.
                            if (shouldShowRequestPermissionRationale(permission)) {
                                // Display rationale
                                Toast.makeText(activity, "APP cann't get location permission!Scan functiong will disable!", Toast.LENGTH_SHORT).show()
                            }
                            permissionsGranted = false
                        }
                    }

                    // Enable bluetooth devices
                    if (permissionsGranted) if (enableBluetooth() == false) permissionsGranted = false
                    if (!permissionsGranted) {
                        Toast.makeText(activity, R.string.BLE_UNAUTH, Toast.LENGTH_SHORT).show()
                        activity!!.finish()
                    }
                }
            }
            2 -> { // register location / bluetooth opening check result.
                if (permissions.size > 0) {
                    permissionsGranted = true
                    for (i in permissions.indices) {
                        // Any denied entry triggers the checks below. They test BLUETOOTH_SCAN
                        // first and BLUETOOTH_ADVERTISE second, whichever permission this entry
                        // is, so each denied entry shows at most one toast.
                        if (grantResults.size > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // 处理未授予的权限
                            if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)) {
                                // Display rationale
                                Toast.makeText(activity, "APP need Bluetooth scan permission to enable bluetooth scan!", Toast.LENGTH_SHORT).show()
                            } else if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_ADVERTISE)) {
                                Toast.makeText(activity, "APP need Bluetooth ADVERTISE permission to enable bluetooth ADVERTISE!", Toast.LENGTH_SHORT).show()
                            }

                            permissionsGranted = false
                        }
                    }

                    // Enable bluetooth devices
                    if (permissionsGranted) if (enableBluetooth() == false) permissionsGranted = false
                    if (!permissionsGranted) {
                        Toast.makeText(activity, R.string.BLE_UNAUTH, Toast.LENGTH_SHORT).show()
                        activity!!.finish()
                    }
                }
            }

        }
    }

    // Sends a message through broadcast to the service depending on the current service state.
    override fun onResume() {
        super.onResume()
        // check the permissions again
        permissionsGranted = false

        // Clearing the flag and passing null forces a full re-check on every resume, so a
        // permission revoked while paused disables the buttons again and may bring the request
        // dialog back.
        checkBluetoothPermissions(null)

        val intentFilter = IntentFilter("com.Galileo.android.bluetoothadvertisements.service_message")
        // Paired with the unregister in onPause, so the receiver is registered only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(messageReceiver!!, intentFilter)

        // before making any related callback, check the permission again
        if (permissionsGranted) {
            /* common handling for multiple commands*/
            if (!AdvertiserService.running) { // service is off whether it is in running state(on scanning or idle scan) in different command mode
                // advertising survives pause and resume on the same instance, so a scan that was
                // ON when the service stopped is restarted with command 0.
                if (advertising) { // we are currently advertising, only Scan button is ON and advertise is OFF but AdvertiserService.running is false.
                    AdvertiserService.command = 0
                    val context = activity!!
                    val intent = Intent(context, AdvertiserService::class.java)
                    if (context.startService(intent) == null) Toast.makeText(activity, "run service fault.", Toast.LENGTH_LONG).show()
                }
            } else {

                // A running service with autoWorkState 0 is shown as scan ON, and any other state
                // as scan OFF. The two blocks match setStartBgBtnStyle(true) and (false), plus the
                // advertising update.
                if (0 == AdvertiserService.autoWorkState.toInt()) {
                    advertising = true
                    val drawable = requireContext().getDrawable(R.drawable.btn_pressed)
                    scanButton!!.background = drawable
                    scanButton!!.text = "ON"
                    scanButton!!.contentDescription = getString(R.string.ON_btn_desc)
                    statusView!!.visibility = View.VISIBLE
                    advertiseButton!!.visibility = View.INVISIBLE
                    scanButton!!.setTextColor(Color.rgb(0, 0, 0))
                } else {
                    advertising = false
                    val drawable = requireContext().getDrawable(R.drawable.crosseasyliabrary_btn_selector)
                    scanButton!!.background = drawable
                    advertiseButton!!.background = drawable
                    scanButton!!.text = "OFF"
                    scanButton!!.contentDescription = getString(R.string.Off_btn_desc)
                    statusView!!.visibility = View.INVISIBLE
                    advertiseButton!!.visibility = View.VISIBLE
                    val colorStateList =
                        ContextCompat.getColorStateList(requireContext(), R.color.crosseasyliabrary_btn_color_selector)
                    scanButton!!.setTextColor(colorStateList)
                    advertiseButton!!.setTextColor(colorStateList)
                }
            }
        } else {
            // if the service is already running, notify it,
            // else (new launch) clear the screen (set default to false)

            if (!AdvertiserService.running) { // service is off
                // Without permissions and with no service, the screen falls back to the OFF style
                // and advertising is cleared.
                advertising = false

                val drawable = requireContext().getDrawable(R.drawable.crosseasyliabrary_btn_selector)
                scanButton!!.background = drawable
                advertiseButton!!.background = drawable
                scanButton!!.text = "OFF"
                scanButton!!.contentDescription = getString(R.string.Off_btn_desc)
                statusView!!.visibility = View.INVISIBLE
                advertiseButton!!.visibility = View.VISIBLE
                val colorStateList =
                    ContextCompat.getColorStateList(requireContext(), R.color.crosseasyliabrary_btn_color_selector)
                scanButton!!.setTextColor(colorStateList)
                advertiseButton!!.setTextColor(colorStateList)
            } else  // service is still on
            {
                // A running service in autoWorkState 0 is sent message 1 even without permissions.
                // Message 1 is the same code the scan button sends to stop while advertising.
                if (0 == AdvertiserService.autoWorkState.toInt()) {
                    val state_update_intent = Intent()
                    state_update_intent.action = "com.Galileo.android.bluetoothadvertisements.service_wantmessage"
                    state_update_intent.putExtra("com.Galileo.android.bluetoothadvertisements.message", 1)
                    LocalBroadcastManager.getInstance(activity!!).sendBroadcast(state_update_intent)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(messageReceiver!!)
    }

    /**
     * pollRunnable!! cannot fail here because schedulePoll creates it before the handler. Stopping
     * the service here ties the service's life to this fragment.
     */
    override fun onDestroy() {
        handler?.removeCallbacks(pollRunnable!!)
        serviceActive = false
        val context = activity!!
        val intent = Intent(context, AdvertiserService::class.java)
        context.stopService(intent)
        // Unregisters from the same activity context that onCreate registered on.
        localeChangeReceiver?.let { context.unregisterReceiver(it) }
        localeChangeReceiver = null
        super.onDestroy()
    }

    /**
     * Reads no message code and never sets advertising, so onCreate registers the package's
     * ServiceMessageReceiver instead. The block given to run executes inline and does not switch
     * threads.
     */
    private inner class ServiceMessageReceiver : BroadcastReceiver() {
        /**
         * The label carries g_scanStartId as its count. With autoWorkState 1 the buttons get the
         * OFF style and the label ends with adv_label_on + adv_str. Otherwise the style follows
         * advertising and the label ends with adv_label_off.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            run { // UI updates must run on MainThread
                // after first notification, we know service must have been set up correctly
                if (!serviceActive) {
                    serviceActive = true
                    setStartBgBtnStyle(true)
                }

                // Double check the service and buttons.
                var display: String? = getString(R.string.bg_label_on) + " (" + AdvertiserService.g_scanStartId + ")"
                if (AdvertiserService.autoWorkState.toInt() == 1) {
                    val drawable = requireContext().getDrawable(R.drawable.crosseasyliabrary_btn_selector)
                    scanButton!!.background = drawable
                    advertiseButton!!.background = drawable
                    scanButton!!.text = "OFF"
                    scanButton!!.contentDescription = getString(R.string.Off_btn_desc)
                    advertiseButton!!.visibility = View.VISIBLE
                    statusView!!.visibility = View.INVISIBLE
                    val colorStateList =
                        ContextCompat.getColorStateList(requireContext(), R.color.crosseasyliabrary_btn_color_selector)
                    scanButton!!.setTextColor(colorStateList)
                    advertiseButton!!.setTextColor(colorStateList)
                } else {
                    // Either branch reapplies a style, so the buttons match advertising after
                    // every message, not just the first.
                    if (advertising) {
                        setStartBgBtnStyle(true)
                    } else {
                        setStartBgBtnStyle(false)
                    }
                }
                if (AdvertiserService.autoWorkState.toInt() == 1) {
                    display += getString(R.string.adv_label_on)
                    display += AdvertiserService.adv_str
                } else display += getString(R.string.adv_label_off)
                statusView!!.text = display
            }
        }
    }

    /**
     * The battery prompt runs only on first creation, while the permission check, register-file
     * check, language setup and messageReceiver creation run on every onCreate.
     */
    @SuppressLint("all")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        if (savedInstanceState  == null) {
            // 檢查應用是否已被系統忽略電池優化。
            val powerManager = activity!!.getSystemService(Context.POWER_SERVICE) as PowerManager
            // The settings screen is opened only when the package is not yet exempt from battery
            // optimization. A missing screen throws, and the catch below just prints the
            // exception.
            if (!powerManager.isIgnoringBatteryOptimizations(activity!!.packageName)) {
                // 創建一個Intent來請求用戶在系統設置中啟用應用的忽略後台限制選項。
                try {
                    val intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                    intent.data = Uri.parse("package:" + activity!!.packageName)
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The bundle is passed on, so a recreated fragment leaves the permission check to
        // onResume.
        checkBluetoothPermissions(savedInstanceState)

        // ------- Verify Start -------------------------------------------------------------------
        // Set register data.

        val program_config = AppUtils.getConfig() as SettingsRecord

        // 取得目錄路徑名稱
        val path = activity!!.filesDir.absolutePath + "/"
        // 與註冊目錄關係的路徑
        val fileName = "register.data"
        // A missing file is created with the current time. For an existing file, only its first
        // line is read and split on ';' with trailing empty fields dropped.
        // "Verified;galileo;12345;;" becomes ["Verified","galileo","12345"], so updatedAt becomes
        // 12345. Any other non-empty first line is rewritten with the current time.
        try {
            val checkFile = File(path + fileName)
            if (!checkFile.exists()) {
                // 顯示參考註冊時間格式
                val objCalendar = Calendar.getInstance()
                val nRegisterYear = objCalendar[Calendar.YEAR]
                val nRegisterMonth = objCalendar[Calendar.MONTH]
                val nRegisterDay = objCalendar[Calendar.DAY_OF_MONTH]
                val nRegisterHour = objCalendar[Calendar.HOUR_OF_DAY]
                val nRegisterMinute = objCalendar[Calendar.MINUTE]
                val nRegisterSecond = objCalendar[Calendar.SECOND]
                // updatedAt must be set before writeRegisterData, because the writer reads it from
                // the same config object.
                program_config.updatedAt = System.currentTimeMillis()

                // 註冊資料
                writeRegisterData()
            } else {
                // 註冊檔案存在時，讀入檔案內容
                val fis = FileInputStream(checkFile)
                val isr = InputStreamReader(fis)
                val buffreader = BufferedReader(isr)
                var line: String? = ""
                // An empty file makes readLine return null, so nothing is parsed or rewritten and
                // updatedAt keeps its previous value.
                if (buffreader.readLine().also { line = it } != null) {
                    val regsrt = line
                    val tempstr = regsrt!!.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()

                    // ----- 逐字唯讀檔案內容 -----
                    if (tempstr.size >= 3 && tempstr[0] == "Verified" && tempstr[1] == "galileo") // 比對資料
                    {
                        // 實例解碼後的日期物件
                        program_config.updatedAt = tempstr[2].toLong()
                    } else if (regsrt.isEmpty()) {
                        // regsrt字串長度為0
                        // 如果註冊資料有誤，則重設註冊時間。
                        program_config.updatedAt = System.currentTimeMillis()
                        writeRegisterData()
                    } else {
                        // 如果註冊資料有誤，則重設註冊時間。
                        program_config.updatedAt = System.currentTimeMillis()
                        writeRegisterData()
                    }
                }
                fis.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // ------ end check register -----
        // Locate to app language.
        if (CrossEasyManager.getInstance() != null && (CrossEasyManager.getInstance()!!.g_iLanguage == 0 || CrossEasyManager.getInstance()!!.g_iLanguage == 1  || CrossEasyManager.getInstance()!!.g_iLanguage == 2  ))
        {
            // 1) get context
            val context: FragmentActivity? = activity
            val clientLocale: Locale
            if (CrossEasyManager.getInstance() != null) {
                clientLocale = when (CrossEasyManager.getInstance()!!.g_iLanguage) {
                    1 -> Locale("zh", "HK")
                    2 -> Locale("zh", "CN")
                    else -> Locale("en", "US")
                }
            }
            else {
                clientLocale = Locale("en", "US")
            }
            // 2) update resource configuration
            applyAppLanguage(context, clientLocale)
            // 3) updating platform BroadcastReceiver
            val ifilter = IntentFilter(Intent.ACTION_LOCALE_CHANGED)
            // Registered on the activity so that onDestroy can unregister it through the same
            // context.
            localeChangeReceiver = LocaleChangeReceiver(this,clientLocale)
            context!!.registerReceiver(localeChangeReceiver, ifilter)
            // 4) updating handler.callback
            val localeMessageHandler = LocaleMessageHandler(this ,context, clientLocale)
            // Looks up the class named by the string, calls its static currentActivityThread,
            // reads its mH Handler and sets that Handler's mCallback to localeMessageHandler.
            // Handler.dispatchMessage offers each message to mCallback first, so
            // localeMessageHandler sees that handler's messages before the handler does. Any
            // reflection failure is only printed, and the locale already applied above stays in
            // place.
            try {
                val activityThreadClass = Class.forName(".ActivityThread")
                val getCurrentActivityThreadMethod =
                    activityThreadClass.getDeclaredMethod("currentActivityThread")
                getCurrentActivityThreadMethod.isAccessible = true
                val activityThreadObject = getCurrentActivityThreadMethod.invoke(null)
                val mHField = activityThreadClass.getDeclaredField("mH")
                mHField.isAccessible = true
                val handler = mHField[activityThreadObject] as Handler
                val mCallbackField = Handler::class.java.getDeclaredField("mCallback")
                mCallbackField.isAccessible = true
                mCallbackField[handler] = localeMessageHandler
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // Establish instance of class: the package's receiver, which sets advertising from the
        // service's message codes (onClick reads it to start or stop the scan).
        messageReceiver = com.syvedor.crosseasylibrary.ServiceMessageReceiver(this)
    }

    companion object {
        /**
         * Kept in the companion so that it can be called without a fragment instance. It changes
         * the configuration of the given context's resources and also the JVM default locale, so
         * later Locale-based formatting follows the chosen language.
         */
        fun applyAppLanguage(context: Context?, locale: Locale) {
            if (context != null) {
                val resources = context.resources
                val config = resources.configuration
                config.setLocale(locale)
                resources.updateConfiguration(config, resources.displayMetrics)
                Locale.setDefault(locale)
            } else {
                // A null context throws right away instead of being skipped, so onCreate fails if
                // activity is null when it applies the language.
                throw NullPointerException("loadAppLanguage failed because context is null")
            }
        }
    }
}
