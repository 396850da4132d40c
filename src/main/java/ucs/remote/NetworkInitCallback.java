package ucs.remote;

import com.huawei.hms.network.NetworkKit;

/**
 * 网络初始化回调
 *
 */
public final class NetworkInitCallback extends NetworkKit.Callback {
    // 暂无实现
}
