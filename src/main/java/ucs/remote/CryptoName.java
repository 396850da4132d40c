/*
 * Another ProviderNameBase subclass that supplies a single constant provider name.
 */
package ucs.remote;

import common.ProviderNameBase;

public final class CryptoName extends ProviderNameBase {

    // 重写 getName 方法，返回字符串 "crypto"
    @Override
    public final String getName() {
        return "crypto";
    }
}
