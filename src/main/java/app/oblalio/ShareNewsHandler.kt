/*
 * Builds and launches a share chooser for a news item once its share JSON arrives. A deep link is
 * chosen by build flavor and carries the item type from ref and the newsId. The JSON supplies an
 * optional title and a required text. Each installed target for a plain-text send is checked.
 * Those judged to be email apps get an explicit intent that puts the title in the subject rather
 * than the body, and these are added as the chooser's initial intents.
 */
package app.oblalio

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import app.util2.Helpers
import com.galbefen.Main
import com.galbefen.R
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class ShareNewsHandler(
    private val ref: Ref.ObjectRef<*>,
    private val newsId: String,
    private val owner: OblaLioView
) : (Any?) -> Unit {
    override fun invoke(response: Any?) {
        val detailJson = response as String
        val buildFlavor = Main.buildFlavor
        // Flavors prod, uat and dev each pick their own host, and any other flavor falls to a
        // fourth. With ref.element 2 and newsId 15, the link ends in &type=2&id=15.
        val shareLink = if (buildFlavor == "prod") {
            "https://deeplink.transit-app.example/index.php?action=openOblaLioDetail&type=" +
                    ref.element +
                    "&id=" +
                    newsId
        } else {
            if (buildFlavor == "uat") {
                "https://staging.transit-app.example/index.php?action=openOblaLioDetail&type=" +
                        ref.element +
                        "&id=" +
                        newsId
            } else {
                if (buildFlavor == "dev") {
                    "https://testing.transit-app.example/index.php?action=openOblaLioDetail&type=" +
                            ref.element +
                            "&id=" +
                            newsId
                } else {
                    "https://deepling.transit-app.example/index.php?action=openOblaLioDetail&type=" +
                            ref.element +
                            "&id=" +
                            newsId
                }
            }
        }
        val jsonObj = JSONObject(detailJson)
        // A missing share_title gives an empty title, but a missing share_text makes getString
        // throw JSONException out of invoke.
        val title =
            if (jsonObj.has("share_title")) jsonObj.getString("share_title")
            else ""
        val body =
            jsonObj.getString("share_text")
        // With body "Road shut" and footer F, the message is "Road shut F " followed by the link,
        // so single spaces separate the parts.
        val fullMessage = listOf(
            body, " ",
            owner.activity.getString(
                R.string.traffic_news_share_footer
            ), " ", shareLink
        ).joinToString("")
        Helpers.logConcat(
            "SHARE DATA ETRAFFIC SHARING CONTENT ",
            title,
            " ",
            fullMessage
        )
        val sendIntent = Intent(
            "android.intent.action.SEND"
        ).apply {
            setType("text/plain")
            // The generic intent carries no subject, so the title leads the text and a blank line
            // separates it from the message.
            putExtra(
                "android.intent.extra.TEXT",
                "$title\n\n$fullMessage"
            )
        }
        val packageManager =
            owner.activity.packageManager
        val activities =
            packageManager.queryIntentActivities(
                sendIntent,
                0
            )
        val intentList =
            ArrayList<Intent>()
        // Email apps get a dedicated intent carrying the subject separately
        for (activityInfo in activities) {
            val packageName =
                activityInfo.activityInfo.packageName
            val lowerName =
                packageName.lowercase(
                    Locale.ROOT
                )
            // Matching is by lowercase prefix, so a package that merely extends a listed name, for
            // example with a .debug suffix, also counts as a known email app.
            val isKnownEmailApp = setOf(
                "com.google.android.gm",
                "com.android.email",
                "com.microsoft.office.outlook",
                "com.yahoo.mobile.client.android.mail",
                "com.oneplus.email",
                "com.samsung.android.email.provider",
                "com.xiaomi.email",
                "com.oppo.email",
                "com.vivo.email",
                "me.bluemail.mail",
                "org.kman.AquaMail",
                "com.fsck.k9",
                "com.edison.email",
                "com.huawei.email",
                "com.huawei.email.composer",
                "com.honor.apps",
                "com.huawei.hwmail"
            )
                .any { lowerName.startsWith(it.lowercase(Locale.ROOT)) }
            // Packages not on the list still count as email apps if they also answer a mailto:
            // SENDTO intent. Otherwise they are skipped, and only the generic intent reaches them.
            if (!isKnownEmailApp) {
                val mailtoIntent = Intent(
                    "android.intent.action.SENDTO"
                ).apply {
                    data =
                        Uri.parse("mailto:")
                }
                if (packageManager.queryIntentActivities(
                        mailtoIntent,
                        0
                    )
                        .none {
                            it.activityInfo.packageName.lowercase(Locale.ROOT) == lowerName
                        }
                ) {
                    continue
                }
            }
            val emailSendIntent =
                Intent(
                    "android.intent.action.SEND"
                ).apply {
                    // The explicit component pins this intent to the exact activity that was
                    // found. The body holds fullMessage alone, since the title travels as the
                    // subject.
                    component =
                        ComponentName(
                            activityInfo.activityInfo.packageName,
                            activityInfo.activityInfo.name
                        )
                    setType("text/plain")
                    putExtra(
                        "android.intent.extra.SUBJECT",
                        title
                    )
                    putExtra(
                        "android.intent.extra.TEXT",
                        fullMessage
                    )
                }
            intentList.add(emailSendIntent)
        }
        val chooser = Intent.createChooser(
            sendIntent,
            "Share via"
        )
        // Initial intents are attached only when at least one email target was found. With none,
        // the chooser lists just the generic send.
        if (intentList.isNotEmpty()) {
            chooser.putExtra(
                "android.intent.extra.INITIAL_INTENTS",
                intentList.toTypedArray()
            )
        }
        owner.activity.startActivity(chooser)
    }
}
