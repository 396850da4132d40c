package com.syvedor.crosseasylibrary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Vibrator
import android.view.View
import com.galbefen.R
import androidx.core.content.ContextCompat

class ServiceMessageReceiver(val fragment: BleAdvertiseFragment) : BroadcastReceiver() {


    override fun onReceive(context: Context, intent: Intent) {

        val action = intent.action
        when (action) {
            "com.Galileo.android.bluetoothadvertisements.service_message" -> if (intent.getIntExtra(
                    "com.Galileo.android.bluetoothadvertisements.data",
                    0
                ) == 1
            ) {
                when (intent.getIntExtra(
                    "com.Galileo.android.bluetoothadvertisements.message",
                    -1
                )) {
                    1 -> {
                        var AdvertiseBtnDrawable: Drawable?
                        fragment.advertising = true
                        run {
                            AdvertiseBtnDrawable = context.getDrawable(R.drawable.btn_pressed)
                            fragment.scanButton!!.background = AdvertiseBtnDrawable
                        }
                        fragment.scanButton!!.text = ""
                        fragment.scanButton!!.setContentDescription(fragment.getString(R.string.ON_btn_desc))
                        fragment.statusView!!.visibility = View.VISIBLE
                        fragment.advertiseButton!!.visibility = View.INVISIBLE
                        fragment.scanButton!!.setTextColor(Color.rgb(0, 0, 0))
                        val v =
                            fragment.activity!!
                                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        v.vibrate(longArrayOf(), -1)
                    }

                    2 -> {
                        var BTBtnDrawable: Drawable?
                        fragment.advertising = false
                        run {
                            BTBtnDrawable =
                                context.getDrawable(R.drawable.crosseasyliabrary_btn_selector)
                            fragment.scanButton!!.background = BTBtnDrawable
                        }
                        fragment.scanButton!!.text = "OFF"
                        fragment.scanButton!!.setContentDescription(fragment.getString(R.string.Off_btn_desc))
                        fragment.statusView!!.visibility = View.INVISIBLE
                        fragment.advertiseButton!!.visibility = View.VISIBLE
                        val csl =
                            ContextCompat.getColorStateList(
                                context,
                                R.color.crosseasyliabrary_btn_color_selector
                            )
                        fragment.scanButton!!.setTextColor(csl)
                        val v =
                            fragment.activity!!
                                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        v.vibrate(longArrayOf(), -1)
                    }

                    3 -> {
                        var BTBtnDrawable1: Drawable?
                        fragment.advertising = false
                        run {
                            BTBtnDrawable1 =
                                context.getDrawable(R.drawable.crosseasyliabrary_btn_selector)
                            fragment.scanButton!!.background = BTBtnDrawable1
                        }
                        fragment.scanButton!!.text = "OFF"
                        fragment.scanButton!!.setContentDescription(fragment.getString(R.string.Off_btn_desc))
                        val csl =
                            ContextCompat.getColorStateList(
                                context,
                                R.color.crosseasyliabrary_btn_color_selector
                            )
                        fragment.scanButton!!.setTextColor(csl)
                        val v =
                            fragment.activity!!
                                .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                        v.vibrate(longArrayOf(), -1)
                    }

                    4 -> {
                        var AdvBtnDrawable: Drawable?
                        run {
                            AdvBtnDrawable = context.getDrawable(R.drawable.btn_pressed)
                            fragment.advertiseButton!!.background = AdvBtnDrawable
                        }
                        fragment.advertiseButton!!.setTextColor(Color.rgb(0, 0, 0))
                    }

                    5 -> {
                        var AdvBtnDrawable1: Drawable?
                        run {
                            AdvBtnDrawable1 =
                                context.getDrawable(R.drawable.crosseasyliabrary_btn_selector)
                            fragment.advertiseButton!!.background = AdvBtnDrawable1
                        }
                        val csl1 =
                            ContextCompat.getColorStateList(
                                context,
                                R.color.crosseasyliabrary_btn_color_selector
                            )
                        fragment.advertiseButton!!.setTextColor(csl1)
                    }

                    6 -> {
                        var BTBtnDrawable2: Drawable?
                        fragment.advertising = false
                        run {
                            BTBtnDrawable2 =
                                context.getDrawable(R.drawable.crosseasyliabrary_btn_selector)
                            fragment.scanButton!!.background = BTBtnDrawable2
                        }
                        fragment.scanButton!!.text = "OFF"
                        fragment.statusView!!.visibility = View.INVISIBLE
                        fragment.advertiseButton!!.visibility = View.VISIBLE
                        fragment.scanButton!!.setContentDescription(fragment.getString(R.string.Off_btn_desc))
                        val csl2 =
                            ContextCompat.getColorStateList(
                                context,
                                R.color.crosseasyliabrary_btn_color_selector
                            )
                        fragment.scanButton!!.setTextColor(csl2)
                    }

                    else -> {}
                }
            }
        }
    }

}
