/*
 * Holds an abstract callback type with one failure and one success method, plus static companion
 * helpers. sortByDependency builds one graph node per Firebase component and files it under each
 * interface it provides. It then links direct-injection dependencies and peels off nodes with no
 * dependents, throwing when any remain. queryPackageInfo is the only path to PackageManager:
 * getPackageUid and getPackageVersionCode call it with a fixed flag and read one field of the
 * returned PackageDetails, and sha256Signature hashes the signatures it fetches. Lookup errors are
 * logged and swallowed, so failures show up as default field values.
 */
package app.startupmode

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.TextView
import app.listeners2.SettingsRecord
import app.util3.ScreenHolder
import appcontext.ContextProvider
import com.huawei.secure.android.common.util.SafeString
import com.google.firebase.components.Component as ComponentInfo
import com.google.firebase.components.DependencyCycleException
import components.GraphNode
import components.ProviderKey
import logging.Logger2
import packageinfo.PackageDetails
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

abstract class AppUtils {
    abstract fun onFailure(e: Throwable?)

    abstract fun onSuccess(r: ScreenHolder)

    companion object {
        @JvmStatic
        fun sortByDependency(collection: ArrayList<ComponentInfo<*>>) {
            // The count only sizes the map. The list itself is never reordered or changed; the
            // method only checks that the components can be ordered.
            val count = collection.size
            // 节点缓存
            val providers: MutableMap<ProviderKey, HashSet<GraphNode>> =
                HashMap<ProviderKey, HashSet<GraphNode>>(count)

            for (component in collection) {
                // 创建一个节点
                val node: GraphNode = GraphNode(component)
                // 初始化每个 ComponentInfo 提供的信息
                for (value in component.providedInterfaces) {
                    // The key's flag is the inverse of isValue. A component with isValue true
                    // throws if its key already holds a node, so two such components may not
                    // provide one interface. Components with isValue false may share a key, and
                    // the two kinds never meet because their keys differ.
                    val implicitProvider: Boolean = component.isValue
                    // 创建一个提供者
                    val provider = ProviderKey(value, !implicitProvider)
                    // 判断是否存在于 Map 里面
                    if (!providers.containsKey(provider)) {
                        providers[provider] = HashSet<GraphNode>()
                    }
                    val nodes: MutableSet<GraphNode> = providers[provider]!!
                    if (nodes.isNotEmpty() && implicitProvider) {
                        throw IllegalArgumentException("Multiple components provide $value.")
                    }
                    nodes.add(node)
                }
            }

            // Add dependency edges between nodes.
            for (nodes in providers.values) {
                for (node in nodes) {
                    // A dependency is looked up by its interface under the key whose flag equals
                    // isSet. Only direct-injection dependencies become edges.
                    for (edge in node.component.dependencies) {
                        val isStrongDependency = edge.isDirectInjection
                        val isDefaultProvider = edge.isSet
                        val provider = ProviderKey(edge.`interface`, isDefaultProvider)
                        // A dependency with no registered provider adds no edge and is not
                        // reported here.
                        val candidates = providers[provider] ?: continue
                        if (isStrongDependency) {
                            for (candidate in candidates) {
                                node.dependencies.add(candidate)
                                // Edges are kept in both directions so the loop below can count
                                // down each provider's dependents.
                                candidate.dependents.add(node)
                            }
                        }
                    }
                }
            }

            // Count the nodes that can be ordered; any left over belong to a cycle.
            val allNodes: MutableSet<GraphNode> = HashSet<GraphNode>()
            // A node listed under several provided interfaces enters allNodes once.
            for (nodes in providers.values) {
                allNodes.addAll(nodes)
            }
            val availableNodes: MutableSet<GraphNode> = HashSet<GraphNode>()
            for (node in allNodes) {
                // Nodes nothing depends on start the ordering.
                if (node.dependents.isEmpty()) {
                    availableNodes.add(node)
                }
            }

            var processed = 0
            // Taking a node removes it from each of its dependencies' dependents, and a dependency
            // becomes available once it has none left. For example, if A depends on B, A starts,
            // removing it empties B's dependents, B is taken, and processed ends at 2. These sets
            // are emptied as a side effect.
            while (!availableNodes.isEmpty()) {
                val node: GraphNode = availableNodes.iterator().next()
                availableNodes.remove(node)
                processed++

                for (successor in node.dependencies) {
                    successor.dependents.remove(node)
                    if (successor.dependents.isEmpty()) {
                        availableNodes.add(successor)
                    }
                }
            }
            // If A and B depend on each other, neither starts, processed stays 0 against a size of
            // 2, and both are reported.
            if (processed != collection.size) {
                val cycleNodes: MutableList<ComponentInfo<*>> = ArrayList<ComponentInfo<*>>()
                for (node in allNodes) {
                    // A node left with dependents but no dependencies of its own, such as a
                    // provider used only by cycle members, is not listed.
                    if (!node.dependents.isEmpty() && !node.dependencies.isEmpty()) {
                        cycleNodes.add(node.component)
                    }
                }
                throw DependencyCycleException(cycleNodes)
            }
        }

        /**
         * 获取包信息：uid、签名SHA256或版本信息
         *
         * @param flag     PackageManager.GET_ACTIVITIES
         * PackageManager.GET_SIGNATURES
         * PackageManager.GET_CONFIGURATIONS
         * @param packName 包名
         */
        @JvmStatic
        @Synchronized
        fun queryPackageInfo(flag: Int, packName: String?): PackageDetails {
            // @Synchronized locks the companion, so lookups run one at a time. versionCode starts
            // at -1 so a version that was never read can be told apart.
            val record = PackageDetails()
            record.versionCode = -1L
            // A null or empty name returns the blank record without querying PackageManager.
            if (TextUtils.isEmpty(packName)) {
                Logger2.log()
                return record
            }
            val pManager: PackageManager = ContextProvider.getContext().packageManager
            try {
                Logger2.log()
                // TextUtils.isEmpty is true for null, so packName is non-null past the check
                // above.
                val pkgInfo = pManager.getPackageInfo(packName!!, flag)
                if (null == pkgInfo) {
                    return record
                }
                // The flag is matched by equality, so a combination of flags ORed together fills
                // no field.
                when (flag) {
                    PackageManager.GET_SIGNATURES -> {
                        val signatures = pkgInfo.signatures
                        val arr = signatures == null || signatures.size == 0
                        if (!arr) {
                            val signature = signatures!![0]
                        }
                        // This is null when there are no signatures.
                        record.signatureSha256 = sha256Signature(signatures)
                    }

                    // A null applicationInfo throws inside the try and is caught below, leaving
                    // uid unset.
                    PackageManager.GET_ACTIVITIES -> record.uid = pkgInfo.applicationInfo!!.uid
                    PackageManager.GET_CONFIGURATIONS -> {
                        record.versionName = pkgInfo.versionName
                        // From API 28, longVersionCode gives the full 64-bit version; older
                        // devices widen the int versionCode.
                        record.versionCode =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pkgInfo.longVersionCode else pkgInfo.versionCode.toLong()
                        record.targetSdkVersion = pkgInfo.applicationInfo!!.targetSdkVersion
                    }

                    else -> {}
                }
            } catch (e: Exception) {
                // Any exception, such as an unknown package, returns the record with whatever
                // fields were already set.
                Logger2.log()
            }
            return record
        }

        /**
         * 获取签名SHA256摘要
         *
         * @param signatureArr 获取到的签名
         */
        @JvmStatic
        fun sha256Signature(signatureArr: Array<Signature>?): String? {
            // A null or empty array gives null.
            if (signatureArr == null || signatureArr.size == 0) {
                Logger2.log()
                return null
            }
            try {
                // Only the first signature is hashed.
                val all = signatureArr[0].toByteArray()
                // If no provider supports this algorithm name, the method returns null.
                val algorithmInstance = MessageDigest.getInstance(SHA_256)
                val dig = algorithmInstance.digest(all)
                val hexString = StringBuilder()
                //循环取签名字符串，固定写法
                for (b in dig) {
                    // OR-ing 0x100 forces three hex digits, and characters 1 to 3 keep a
                    // zero-padded pair. For example, byte 0x0A becomes 0x10A, then "10a", then
                    // "0A".
                    val plainText = (0xFF and b.toInt()) or 0x100
                    val hexStr = Integer.toHexString(plainText)
                    hexString.append(SafeString.substring(hexStr, 1, 3).uppercase(Locale.ROOT))
                }
                // A 32-byte digest gives 64 uppercase hex characters with no separators.
                return hexString.toString()
            } catch (e: NoSuchAlgorithmException) {
                Logger2.log()
            }
            return null
        }

        /**
         * 传入包名获取该应用的uid
         *
         * @param pName 包名
         * @return 用户的uid
         */
        @JvmStatic
        fun getPackageUid(pName: String?): Int {
            // A null or empty name gives -1 without a lookup.
            if (pName == null || pName.isEmpty()) {
                Logger2.log()
                return -1
            }
            // If the lookup fails, this is whatever uid PackageDetails was created with.
            return queryPackageInfo(PackageManager.GET_ACTIVITIES, pName).uid
        }

        //获取对应包名的版本号
        @JvmStatic
        fun getPackageVersionCode(pName: String?): Long {
            // This returns -1 for an empty name or a failed lookup, because queryPackageInfo
            // presets it.
            return queryPackageInfo(PackageManager.GET_CONFIGURATIONS, pName).versionCode
        }

        private const val SHA_256 = "SHA256"

        @JvmStatic
        fun scanParentViews(editorInfo: EditorInfo, inputConnection: InputConnection?, view: TextView) {
            if (inputConnection != null && editorInfo.hintText == null) {

                var parent = view.parent

                while (parent is View) {

                    parent = parent.parent
                }
            }
        }

        // instance 为空时创建单例并写入默认配置
        @JvmStatic
        fun getConfig(): SettingsRecord {
            // The record is built only while instance is null; later calls return that same
            // object.
            if (SettingsRecord.instance == null) {

                val updateStatus = SettingsRecord()

                updateStatus.mode = 30
                updateStatus.rate = -40
                updateStatus.channels = -40
                updateStatus.timestamp = 1200000L
                updateStatus.title = "00:00:00"
                updateStatus.label = ""
                updateStatus.tag = ""
                updateStatus.host = ""
                updateStatus.address = ""
                updateStatus.updatedAt = System.currentTimeMillis()

                // The record is stored before the second block runs, so those assignments
                // overwrite the first values on the stored object. depth, level and flags are set
                // only in the second block, and updatedAt is set only in the first.
                SettingsRecord.instance = updateStatus

                updateStatus.mode = 20
                updateStatus.rate = -60
                updateStatus.channels = 3
                updateStatus.depth = 2
                updateStatus.level = 3
                updateStatus.flags = 2
                updateStatus.timestamp = 1200000L
                updateStatus.title = "23:59:00"
                updateStatus.label = "0000852"
                updateStatus.tag = "999999"
                updateStatus.host = "HongKongProduction"
                updateStatus.address = "20220501"
            }

            return SettingsRecord.instance!!
        }
    }
}
